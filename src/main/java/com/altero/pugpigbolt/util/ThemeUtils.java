package com.altero.pugpigbolt.util;

import android.view.Window;

public class ThemeUtils {
	/** Colours the status bar to match the toolbar. */
	public static void themeStatusBar(Window window, int colour) {
		window.setStatusBarColor(colour);
	}
}
