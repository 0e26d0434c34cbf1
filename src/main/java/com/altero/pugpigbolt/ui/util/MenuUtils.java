package com.altero.pugpigbolt.ui.util;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

public class MenuUtils {
	/** Adds an item with its icon, shown as an action. */
	public static MenuItem addMenuItem(Menu menu, int id, String title, Drawable icon) {
		MenuItem item = menu.add(Menu.NONE, id, Menu.NONE, title).setIcon(icon);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return item;
	}
}
