package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.content.SharedPreferences;

import com.altero.pugpigbolt.App;

import java.util.HashSet;
import java.util.Set;

/**
 * A metered paywall: a paywalled story is locked once the free allowance of paywalled stories
 * is used, unless it was read before. There is no purchase, so no reader is subscribed.
 */
public class PaywallManager {
	private final int freeStories;
	private final SharedPreferences preferences = App.getContext().getSharedPreferences("paywall", Context.MODE_PRIVATE);

	public PaywallManager(int freeStories) {
		this.freeStories = freeStories;
	}

	/** Counts a paywalled story the first time it is read within the allowance. */
	public void read(Story story) {
		if (story.isPaywalled() && !isLocked(story)) {
			Set<String> read = new HashSet<>(getRead());
			if (read.add(story.getXId())) {
				preferences.edit().putStringSet("read", read).apply();
			}
		}
	}

	public boolean isLocked(Story story) {
		Set<String> read = getRead();
		return story.isPaywalled() && !read.contains(story.getXId()) && read.size() >= freeStories;
	}

	private Set<String> getRead() {
		return preferences.getStringSet("read", new HashSet<>());
	}
}
