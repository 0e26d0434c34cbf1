/*
 * Tests how AnalyticsOneSignal sets up OneSignal, turns a tapped notification's launch URL into a
 * content screen's deep link, and gets tokens and messages through BoltMessagingService. A tap is
 * simulated by building OneSignal's NotificationOpenedReceiver activity with a notification's
 * payload, and the screens it opens are read back from Robolectric's record of started activities.
 * Log lines, checked with TestContent.logged, show what the analytics class did.
 */
package com.altero.pugpigbolt.net.analytics;

import static com.altero.pugpigbolt.TestContent.logged;
import static com.altero.pugpigbolt.TestContent.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.TestContent;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.android.BoltMessagingService;
import com.altero.pugpigbolt.ui.ContentActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.onesignal.NotificationOpenedReceiver;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsOneSignalTest {
	private static final String APP_ID = "11111111-2222-3333-4444-555555555555";

	@Before
	public void serve() throws Exception {
		TestContent.serve();
	}

	/** Taps a notification with the launch URL, as its PendingIntent opens OneSignal's receiver. */
	private static void tap(String notificationId, String launchUrl) throws Exception {
		JSONObject custom = new JSONObject().put("i", notificationId).put("u", launchUrl);
		Intent tap = new Intent(App.getContext(), NotificationOpenedReceiver.class)
				.putExtra("onesignalData", new JSONObject().put("alert", "Body").put("title", "Title").put("custom", custom.toString()).toString())
				.putExtra("androidNotificationId", 42);
		Robolectric.buildActivity(NotificationOpenedReceiver.class, tap).create();
	}

	/** The deep links of the screens started since the last call; null for any other screen. */
	private static List<String> openedDeepLinks() {
		List<String> links = new ArrayList<>();
		// getNextStartedActivity consumes each recorded start, so a later call only sees starts
		// made after this one.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			links.add(intent.getStringExtra(ContentActivity.DEEP_LINK));
		}
		return links;
	}

	@Test
	public void withAppIdInitialisesOneSignal() throws Exception {
		new AnalyticsOneSignal(new JSONObject().put("appId", APP_ID).put("logging", true));
		assertTrue(logged("AnalyticsOneSignal: Set up complete"));
		assertNotNull(OneSignal.getDeviceState());
	}

	@Test
	public void withoutAppIdAppOnlyLogsAWarning() throws Exception {
		// Readiness alone produces the warning, so the app's own setup reaches AnalyticsOneSignal
		// without an appId.
		waitFor(App::isReady);
		assertTrue(logged("AnalyticsOneSignal: could not initialise, missing 'appId'."));
		assertFalse(logged("AnalyticsOneSignal: Set up complete"));
	}

	@Test
	public void tappedNotificationOpensItsLinkOnceTheAppIsReady() throws Exception {
		new AnalyticsOneSignal(new JSONObject().put("appId", APP_ID));
		String link = "http://localhost:8765/news/4.html";
		// A tap before readiness opens nothing; the link is held back and opened once AppIsReady
		// arrives.
		assertFalse(App.isReady());
		tap("aaaaaaaa-0000-0000-0000-000000000001", link);
		assertTrue(openedDeepLinks().isEmpty());

		waitFor(App::isReady);
		assertEquals(List.of(link), openedDeepLinks());
		// A second AppIsReady broadcast opens nothing more, so the held link is only used once.
		AppBroadcastReceiver.send(App.getContext(), AppBroadcastReceiver.Action.AppIsReady);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(openedDeepLinks().isEmpty());

		// Once the app is ready, a tap opens its link straight away.
		tap("aaaaaaaa-0000-0000-0000-000000000002", link);
		assertEquals(List.of(link), openedDeepLinks());
	}

	@Test
	public void pushTokenAndMessageReachOneSignalThroughTheMessagingService() throws Exception {
		waitFor(App::isReady);
		// The service passes its new token and each message's data on to AnalyticsOneSignal, which
		// logs them; the data map prints as {story=news/1}.
		BoltMessagingService service = Robolectric.setupService(BoltMessagingService.class);
		service.onNewToken("token-1");
		service.onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("story", "news/1").build());
		assertTrue(logged("AnalyticsOneSignal: new token token-1"));
		assertTrue(logged("AnalyticsOneSignal: message received {story=news/1}"));
	}
}
