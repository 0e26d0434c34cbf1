/*
 * Turns content and navigator actions into category and action events, logs each one, then passes
 * it with an empty config map to each provider in its list, in order. With no providers
 * configured, events are only logged.
 */
package com.altero.pugpigbolt.net.analytics;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.Story;

import java.util.Collections;
import java.util.List;

/** Sends each tracked event to every analytics provider that the app built from settings. */
public class AnalyticsManager {
	private final List<Analytics> providers;

	public AnalyticsManager(List<Analytics> providers) {
		this.providers = providers;
	}

	public void trackSwipeForward(Story story) {
		sendEvent("Content", "Swipe forward", new AnalyticsParam(story, -1));
	}

	public void trackSwipeBackward(Story story) {
		sendEvent("Content", "Swipe backward", new AnalyticsParam(story, -1));
	}

	public void trackNavigatorOpen() {
		sendEvent("Navigator", "Open", new AnalyticsParam(null, -1));
	}

	public void trackNavigatorClose() {
		sendEvent("Navigator", "Close", new AnalyticsParam(null, -1));
	}

	public void trackNavigatorItemSelected(Story story, int index) {
		sendEvent("Navigator", "Item selected", new AnalyticsParam(story, index));
	}

	private void sendEvent(String category, String action, AnalyticsParam param) {
		// The story's feed/id is appended only when there is a story, and the index only when it
		// is not -1, e.g. "Navigator: Item selected feed/id at 3".
		App.getLog().d("Analytics: " + category + ": " + action + (param.story != null ? " " + param.story.getXId() : "") + (param.index >= 0 ? " at " + param.index : ""));
		for (Analytics provider : providers) {
			provider.sendEvent(category, action, param, Collections.emptyMap());
		}
	}
}
