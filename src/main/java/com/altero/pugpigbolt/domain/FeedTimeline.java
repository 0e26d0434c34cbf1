package com.altero.pugpigbolt.domain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.util.IRunnableWith;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The stories of one feed of the settings, downloaded from its URL. */
public class FeedTimeline extends Timeline {
	private final String id;
	private final String url;
	private final boolean navigator;

	public FeedTimeline(JSONObject settings) {
		id = settings.optString("id");
		url = settings.optString("url");
		navigator = settings.optBoolean("navigator");
	}

	@Override
	public boolean allowNavigator() {
		return navigator;
	}

	@Override
	public String getFeedId() {
		return id;
	}

	public Story getFirstArticle() {
		return articles.isEmpty() ? null : articles.get(0);
	}

	/**
	 * Fetches the feed document within the timeout and keeps its stories, then calls back on the
	 * main thread; after a failure too, keeping the stories it had.
	 */
	public void downloadContent(Timeout timeout, IRunnableWith<Bundle> callback) {
		new Thread(() -> {
			List<Story> stories = null;
			try (InputStream in = EditionLibrary.open(url, timeout)) {
				JSONArray array = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("stories");
				stories = new ArrayList<>();
				for (int i = 0; i < array.length(); i++) {
					stories.add(new Story(array.getJSONObject(i).toString()));
				}
			} catch (IOException | JSONException e) {
				App.getLog().w("FeedTimeline " + id + ": download failed: " + e);
			}
			List<Story> downloaded = stories;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (downloaded != null) {
					articles.clear();
					articles.addAll(downloaded);
				}
				callback.run(new Bundle());
			});
		}).start();
	}
}
