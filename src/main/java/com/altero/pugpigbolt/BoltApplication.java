package com.altero.pugpigbolt;

import android.app.Application;

/** The app's start: hands its context to App, which sets the app up. */
public class BoltApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		App.setup(this);
	}
}
