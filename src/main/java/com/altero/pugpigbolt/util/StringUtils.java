package com.altero.pugpigbolt.util;

import com.altero.pugpigbolt.App;

public class StringUtils {
	/** The string resource in the app's current locale. */
	public static String getLocalisableString(int id) {
		return App.getContext().getString(id);
	}
}
