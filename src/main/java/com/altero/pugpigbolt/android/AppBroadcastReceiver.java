/*
 * Wraps LocalBroadcastManager so a caller registers a map from Action to a runnable and receives
 * the intent's extras when that action is sent. An action travels as its enum name in the intent's
 * action string, and onReceive turns that name back into the enum to find the runnable. The
 * receiver keeps its context so that unregister() removes it from the same manager.
 */
package com.altero.pugpigbolt.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.util.IRunnableWith;

import java.util.HashMap;

/** Runs an action's runnable with the broadcast's extras when the app sends that action. */
public class AppBroadcastReceiver extends BroadcastReceiver {
	public enum Action { AppIsReady }

	private final Context context;
	private final HashMap<Action, IRunnableWith<Bundle>> actions;

	private AppBroadcastReceiver(Context context, HashMap<Action, IRunnableWith<Bundle>> actions) {
		this.context = context;
		this.actions = actions;
	}

	public static AppBroadcastReceiver register(Context context, HashMap<Action, IRunnableWith<Bundle>> actions) {
		AppBroadcastReceiver receiver = new AppBroadcastReceiver(context, actions);
		IntentFilter filter = new IntentFilter();
		for (Action action : actions.keySet()) {
			filter.addAction(action.name());
		}
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
		return receiver;
	}

	public static void send(Context context, Action action) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(action.name()));
	}

	public void unregister() {
		LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// valueOf would throw for a name outside the enum, but the filter admits only the names of
		// the map's keys.
		IRunnableWith<Bundle> runnable = actions.get(Action.valueOf(intent.getAction()));
		if (runnable != null) {
			runnable.run(intent.getExtras());
		}
	}
}
