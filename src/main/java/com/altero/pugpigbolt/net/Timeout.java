package com.altero.pugpigbolt.net;

/** How long a download may take, in seconds. */
public class Timeout {
	private final int seconds;

	public Timeout(int seconds) {
		this.seconds = seconds;
	}

	public int getMillis() {
		return seconds * 1000;
	}
}
