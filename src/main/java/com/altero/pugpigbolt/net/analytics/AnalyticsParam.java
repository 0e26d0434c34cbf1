package com.altero.pugpigbolt.net.analytics;

import com.altero.pugpigbolt.domain.Story;

/** An event's story and its index, -1 when the event has none. */
public class AnalyticsParam {
	public final Story story;
	public final int index;

	public AnalyticsParam(Story story, int index) {
		this.story = story;
		this.index = index;
	}
}
