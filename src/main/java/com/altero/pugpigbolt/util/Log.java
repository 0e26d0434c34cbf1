package com.altero.pugpigbolt.util;

/** The app's logger, over android.util.Log under one tag. */
public class Log {
	public static final String TAG = "PugpigBolt";

	public void d(String message) {
		android.util.Log.d(TAG, message);
	}

	public void w(String message) {
		android.util.Log.w(TAG, message);
	}

	public void i(String format, Object... args) {
		android.util.Log.i(TAG, String.format(format, args));
	}
}
