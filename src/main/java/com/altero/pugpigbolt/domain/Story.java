package com.altero.pugpigbolt.domain;

import android.graphics.Color;
import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.util.IRunnableWith;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A story of a feed, kept as its JSON object; toString() gives that JSON back. */
public class Story {
	private final JSONObject json;

	public Story(String json) {
		try {
			this.json = new JSONObject(json);
		} catch (JSONException e) {
			throw new IllegalArgumentException("Story: not a JSON object: " + json, e);
		}
	}

	public String getId() {
		return json.optString("id");
	}

	public String getFeedId() {
		return json.optString("feedId");
	}

	/** Feed id and id together, so stories of two feeds never clash. */
	public String getXId() {
		return getFeedId() + "/" + getId();
	}

	public String getPartition() {
		return json.optString("partition");
	}

	public String getTitle() {
		return json.optString("title");
	}

	public String getAbsoluteUrl() {
		return json.optString("url");
	}

	public String getAlternateUrl() {
		return json.optString("alternateUrl");
	}

	public String getAlternateThumbnailUrl() {
		return json.optString("alternateThumbnailUrl");
	}

	public boolean isShareable() {
		return json.optBoolean("shareable");
	}

	public boolean isPaywalled() {
		return json.optBoolean("paywall");
	}

	public HeaderStyle getHeaderStyle() {
		JSONObject style = json.optJSONObject("headerStyle");
		return new HeaderStyle(style != null ? style : new JSONObject());
	}

	@Override
	public String toString() {
		return json.toString();
	}

	/**
	 * Calls back with the story whose URL equals the given one, looking across the feeds and
	 * downloading those not loaded yet; with null when no feed has it.
	 */
	public static void retrieveStoryByUrl(String url, IRunnableWith<Story> callback) {
		retrieveStoryByUrl(url, new ArrayList<>(App.getFeedTimelines()), callback);
	}

	private static void retrieveStoryByUrl(String url, List<FeedTimeline> feeds, IRunnableWith<Story> callback) {
		if (feeds.isEmpty()) {
			callback.run(null);
			return;
		}
		FeedTimeline feed = feeds.remove(0);
		Runnable search = () -> {
			Optional<Story> found = feed.getArticles().stream()
					.filter(story -> url.equals(story.getAbsoluteUrl()))
					.findFirst();
			if (found.isPresent()) {
				callback.run(found.get());
			} else {
				retrieveStoryByUrl(url, feeds, callback);
			}
		};
		if (feed.getArticles().isEmpty()) {
			feed.downloadContent(new Timeout(2), bundle -> search.run());
		} else {
			search.run();
		}
	}

	/** The toolbar's look for a story; colours that the story lacks come from the theme. */
	public static class HeaderStyle {
		private final JSONObject json;

		HeaderStyle(JSONObject json) {
			this.json = json;
		}

		public String getDisplay() {
			return json.optString("display");
		}

		public int getTintColour() {
			return colour("tintColour", App.getTheme().getContent_toolbar_tintColour());
		}

		public int getBackgroundColour() {
			return colour("backgroundColour", App.getTheme().getContent_toolbar_backgroundColour());
		}

		private int colour(String key, int themeColour) {
			String colour = json.optString(key);
			return TextUtils.isEmpty(colour) ? themeColour : Color.parseColor(colour);
		}
	}
}
