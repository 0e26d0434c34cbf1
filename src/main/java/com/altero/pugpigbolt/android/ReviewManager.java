package com.altero.pugpigbolt.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.altero.pugpigbolt.App;

/** Keeps the reader's total time on content screens, towards asking for a review. */
public class ReviewManager {
	public static final String TIME_INTERACTED = "timeInteracted";

	public static void addTimeInteracted(long milliseconds) {
		SharedPreferences preferences = App.getContext().getSharedPreferences("review", Context.MODE_PRIVATE);
		preferences.edit().putLong(TIME_INTERACTED, preferences.getLong(TIME_INTERACTED, 0) + milliseconds).apply();
	}
}
