/*
 * Keeps the reader's saved stories in memory and mirrors them to shared preferences as a JSON
 * array of each story's JSON text. The constructor loads that array; add() and remove() rewrite
 * the whole array after each change; stories match by feed id and id together.
 */
package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.content.SharedPreferences;

import com.altero.pugpigbolt.App;

import org.json.JSONArray;
import org.json.JSONException;

/** The stories that the reader saved, kept across starts. */
public class SavedTimeline extends Timeline {
	private final SharedPreferences preferences = App.getContext().getSharedPreferences("saved", Context.MODE_PRIVATE);

	public SavedTimeline() {
		try {
			// A missing key reads as an empty array; a JSONException stops the load but keeps the
			// stories added before it.
			JSONArray saved = new JSONArray(preferences.getString("stories", "[]"));
			for (int i = 0; i < saved.length(); i++) {
				articles.add(new Story(saved.getString(i)));
			}
		} catch (JSONException e) {
			App.getLog().w("SavedTimeline: could not read saved stories: " + e);
		}
	}

	@Override
	public boolean allowNavigator() {
		return true;
	}

	/** Saved stories come from any feed. */
	@Override
	public String getFeedId() {
		return null;
	}

	public void add(Story story) {
		if (!isSaved(story.getXId())) {
			articles.add(story);
			persist();
		}
	}

	public void remove(Story story) {
		articles.removeIf(saved -> saved.getXId().equals(story.getXId()));
		persist();
	}

	public boolean isSaved(String xid) {
		return articles.stream().anyMatch(saved -> saved.getXId().equals(xid));
	}

	private void persist() {
		JSONArray saved = new JSONArray();
		for (Story story : articles) {
			saved.put(story.toString());
		}
		preferences.edit().putString("stories", saved.toString()).apply();
	}
}
