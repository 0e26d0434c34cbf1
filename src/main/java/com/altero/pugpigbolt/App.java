/*
 * Holds the app's shared parts as static state, built from settings.json by setup(). setup()
 * parses the settings and builds the theme on the calling thread, builds the feeds, saved list,
 * edition library, paywall and bundle on a worker thread, then on the main thread builds analytics
 * and push handlers and downloads each feed. When every download has called back, ready turns true
 * and AppIsReady is broadcast. Until their part is built, the getters give null or the initial
 * empty lists, so code that reads them earlier must allow for that.
 */
package com.altero.pugpigbolt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.FeedTimeline;
import com.altero.pugpigbolt.domain.PaywallManager;
import com.altero.pugpigbolt.domain.SavedTimeline;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.net.Timeout;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsManager;
import com.altero.pugpigbolt.net.analytics.AnalyticsOneSignal;
import com.altero.pugpigbolt.net.analytics.Push;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.altero.pugpigbolt.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The app's static state, set up from settings.json; ready once its feeds are loaded. */
public class App {
	private static final Log log = new Log();
	/**
	 * Set by setup(); other classes read it through getContext() for resources and shared
	 * preferences.
	 */
	private static Context context = null;
	/**
	 * False from the start of each setup() until every feed download has answered.
	 */
	private static boolean ready = false;
	private static BoltTheme theme = null;
	/**
	 * Replaced whole rather than filled in place, so a reader sees either the empty list or the
	 * complete one.
	 */
	private static List<FeedTimeline> feedTimelines = new ArrayList<>();
	private static SavedTimeline savedTimeline = null;
	private static EditionLibrary editionLibrary = null;
	private static PaywallManager paywallManager = null;
	private static AnalyticsManager analytics = null;
	private static List<Push> pushHandlers = new ArrayList<>();

	/**
	 * Loads the settings and builds the app's parts on a background thread; then, on the main
	 * thread, loads the feeds, becomes ready and sends AppIsReady. The theme is built at once,
	 * since a screen shows it before the app is ready.
	 */
	public static void setup(Context appContext) {
		context = appContext;
		// Reset so that a repeated setup reads as not ready until its own feeds answer.
		ready = false;
		JSONObject settings;
		try (InputStream in = context.getAssets().open("settings.json")) {
			// The \\A delimiter matches only at the start of input, so next() returns the whole
			// stream as one token.
			settings = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (IOException | JSONException e) {
			// Without settings nothing else can be built, so a missing or malformed file is thrown
			// out of setup() instead of going on with defaults.
			throw new IllegalStateException("App: could not read settings.json", e);
		}
		theme = new BoltTheme(settings.optJSONObject("theme"));
		new Thread(() -> {
			List<FeedTimeline> feeds = new ArrayList<>();
			JSONArray feedSettings = settings.optJSONArray("feeds");
			// A missing feeds array leaves the list empty, which still reaches ready through the
			// empty-list check below.
			for (int i = 0; feedSettings != null && i < feedSettings.length(); i++) {
				feeds.add(new FeedTimeline(feedSettings.optJSONObject(i)));
			}
			feedTimelines = feeds;
			savedTimeline = new SavedTimeline();
			editionLibrary = new EditionLibrary(new File(context.getFilesDir(), "editions"));
			paywallManager = new PaywallManager(settings.optJSONObject("paywall").optInt("freeStories"));
			BoltBundle.activeBundle = new BoltBundle();
			// The rest runs on the main thread, where FeedTimeline also posts its callbacks, so
			// the pending count is only touched from one thread.
			new Handler(Looper.getMainLooper()).post(() -> {
				List<Analytics> providers = new ArrayList<>();
				List<Push> handlers = new ArrayList<>();
				// A provider is added only when analytics has a onesignal block; the one object
				// serves as both analytics provider and push handler.
				JSONObject oneSignalSettings = settings.optJSONObject("analytics").optJSONObject("onesignal");
				if (oneSignalSettings != null) {
					AnalyticsOneSignal oneSignal = new AnalyticsOneSignal(oneSignalSettings);
					providers.add(oneSignal);
					handlers.add(oneSignal);
				}
				analytics = new AnalyticsManager(providers);
				pushHandlers = handlers;
				// Ready once every feed has answered, loaded or not.
				int[] pending = {feeds.size()};
				for (FeedTimeline feed : feeds) {
					// A failed download still calls back, so a dead feed delays readiness by at
					// most its two-second timeout instead of blocking it.
					feed.downloadContent(new Timeout(2), bundle -> {
						if (--pending[0] == 0) {
							becomeReady();
						}
					});
				}
				// With no feeds no callback would ever fire, so readiness is reached here
				// directly.
				if (feeds.isEmpty()) {
					becomeReady();
				}
			});
		}).start();
	}

	private static void becomeReady() {
		ready = true;
		log.d("App: ready");
		// Sent through LocalBroadcastManager, so only receivers registered in this process through
		// AppBroadcastReceiver get it.
		AppBroadcastReceiver.send(context, AppBroadcastReceiver.Action.AppIsReady);
	}

	public static Log getLog() {
		return log;
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isReady() {
		return ready;
	}

	public static BoltTheme getTheme() {
		return theme;
	}

	public static PaywallManager getPaywallManager() {
		return paywallManager;
	}

	public static AnalyticsManager getAnalytics() {
		return analytics;
	}

	public static List<Push> getPushHandlers() {
		return pushHandlers;
	}

	public static SavedTimeline getSavedTimeline() {
		return savedTimeline;
	}

	public static EditionLibrary getEditionLibrary() {
		return editionLibrary;
	}

	public static List<FeedTimeline> getFeedTimelines() {
		return feedTimelines;
	}

	/**
	 * Matches by the story's feedId; null when no loaded feed has that id.
	 */
	public static FeedTimeline getTimelineByStory(Story story) {
		return getTimelineByFeedIdSynchronously(story.getFeedId());
	}

	/**
	 * Linear search of the current feed list; null for an unknown id, and always null before setup
	 * has filled the list.
	 */
	public static FeedTimeline getTimelineByFeedIdSynchronously(String feedId) {
		for (FeedTimeline feed : feedTimelines) {
			if (feed.getFeedId().equals(feedId)) {
				return feed;
			}
		}
		return null;
	}

	/** Opens the link in the content screen; newTask starts it as a new task, as a call from the application context needs. */
	public static void handleDeepLink(Context from, Uri link, boolean newTask) {
		Intent intent = new Intent(from, ContentActivity.class)
				.putExtra(ContentActivity.DEEP_LINK, link.toString())
				.putExtra(ContentActivity.SOURCE_SCREEN, "");
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		from.startActivity(intent);
	}
}
