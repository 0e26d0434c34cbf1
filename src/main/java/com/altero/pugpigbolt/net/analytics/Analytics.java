/*
 * Provider contract: enabling, screen views, events with their story parameter, and getting a deep
 * link from a Bundle; AnalyticsManager calls sendEvent on each provider.
 */
package com.altero.pugpigbolt.net.analytics;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;

/** An analytics provider that the app builds from settings. */
public interface Analytics {
	void setEnabled(boolean option);

	void setScreen(Activity activity, String screenName, Map<String, String> screenConfig);

	void sendEvent(String category, String action, AnalyticsParam param, Map<String, String> config);

	Uri getDeeplinkfromBundle(Bundle bundle);
}
