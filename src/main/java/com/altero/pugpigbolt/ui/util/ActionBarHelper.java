/*
 * Puts a logo in an action bar's home area; the logo only shows when both logo use and the home
 * area are enabled.
 */
package com.altero.pugpigbolt.ui.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;

public class ActionBarHelper {
	/** Shows the logo in the activity's action bar. */
	public static void setLogoForActionBar(Activity activity, ActionBar actionBar, Drawable logo) {
		actionBar.setLogo(logo);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
	}
}
