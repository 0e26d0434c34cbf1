package com.altero.pugpigbolt.net.analytics;

import com.google.firebase.messaging.RemoteMessage;

/** A handler of push events that the app's messaging service hands on. */
public interface Push {
	void onNewToken(String token);

	void onMessageReceived(RemoteMessage remoteMessage);
}
