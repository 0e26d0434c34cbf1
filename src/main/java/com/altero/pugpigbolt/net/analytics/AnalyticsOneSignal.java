/*
 * Connects OneSignal push to the app's deep-link handling; its analytics and push callbacks only
 * log or do nothing. The constructor reads the `settings` JSON, optionally turns on verbose
 * logging, then initialises the SDK with the app context and `appId`. It registers a handler for
 * notification taps. When a tapped notification has a launch URL, the handler opens it at once if
 * the app is ready, or else waits for the next AppIsReady broadcast.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.onesignal.OneSignal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AnalyticsOneSignal implements Analytics, Push {
	public AnalyticsOneSignal(JSONObject settings) {
		boolean logging = settings.optBoolean("logging");
		if (logging) {
			App.getLog().d("AnalyticsOneSignal: logging enabled");
			// The first argument is the logcat level and the second is the on-screen alert level,
			// so output goes only to the log.
			OneSignal.setLogLevel(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.LOG_LEVEL.NONE);
		}
		String appId = settings.optString("appId");
		if (TextUtils.isEmpty(appId)) {
			App.getLog().w("AnalyticsOneSignal: could not initialise, missing 'appId'.");
			// Returning here leaves the object usable but OneSignal uninitialised, so no tap
			// handler is registered and notification taps open no deep link.
			return;
		}
		OneSignal.initWithContext(App.getContext());
		OneSignal.setAppId(appId);
		OneSignal.setNotificationOpenedHandler(result -> {
			String launchURL = result.getNotification().getLaunchURL();
			if (!TextUtils.isEmpty(launchURL)) {
				// The deep-link work is wrapped in one Runnable so the ready and not-yet-ready
				// paths run exactly the same code.
				Runnable task = () -> {
					App.getLog().d("AnalyticsOneSignal: handling deep link " + launchURL);
					App.handleDeepLink(App.getContext(), Uri.parse(launchURL), true);
				};

				if (App.isReady()) {
					task.run();
				} else {
					HashMap<AppBroadcastReceiver.Action, IRunnableWith<Bundle>> actions = new HashMap<>();
					// A one-element array lets the lambda below reach the receiver, which is only
					// assigned after the lambda is created, because captured locals must be
					// effectively final.
					AppBroadcastReceiver[] receiver = new AppBroadcastReceiver[1];
					IRunnableWith<Bundle> appIsReadyAction = bundle -> {
						// Each tap unregisters its own receiver before running, so a later AppIsReady
						// broadcast cannot open the same link again.
						receiver[0].unregister();
						task.run();
					};
					actions.put(AppBroadcastReceiver.Action.AppIsReady, appIsReadyAction);
					receiver[0] = AppBroadcastReceiver.register(App.getContext(), actions);
				}
			}
		});
		App.getLog().d("AnalyticsOneSignal: Set up complete");
	}

	@Override
	public void setEnabled(boolean option) {
	}

	@Override
	public void setScreen(Activity activity, String screenName, Map<String, String> screenConfig) {
	}

	@Override
	public void sendEvent(String category, String action, AnalyticsParam param, Map<String, String> config) {
	}

	@Override
	public Uri getDeeplinkfromBundle(Bundle bundle) {
		return null;
	}

	@Override
	public void onNewToken(String token) {
		App.getLog().w("AnalyticsOneSignal: new token "+token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		App.getLog().w("AnalyticsOneSignal: message received "+(remoteMessage != null ? remoteMessage.getData().toString() : "null"));
	}
}
