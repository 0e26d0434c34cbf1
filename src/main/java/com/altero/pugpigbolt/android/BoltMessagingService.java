/*
 * Forwards each new token and each incoming message to every handler in App's push-handler list,
 * in list order; before setup has built that list it is empty, so events reach no handler.
 */
package com.altero.pugpigbolt.android;

import androidx.annotation.NonNull;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.analytics.Push;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/** The app's Firebase messaging service: hands push events to the app's push handlers. */
public class BoltMessagingService extends FirebaseMessagingService {
	@Override
	public void onNewToken(@NonNull String token) {
		for (Push handler : App.getPushHandlers()) {
			handler.onNewToken(token);
		}
	}

	@Override
	public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
		for (Push handler : App.getPushHandlers()) {
			handler.onMessageReceived(remoteMessage);
		}
	}
}
