package com.altero.pugpigbolt.ui.util;

/** The app's screens, named in a content screen's SOURCE_SCREEN as "/" + name. */
public enum ScreenType {
	SavedTimeline
}
