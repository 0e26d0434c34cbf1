package com.altero.pugpigbolt.ui.util;

import com.altero.pugpigbolt.App;

public class Display {
	/** The device pixels for density-independent pixels. */
	public static int dpToPixels(int dp) {
		return Math.round(dp * App.getContext().getResources().getDisplayMetrics().density);
	}
}
