/*
 * Fills options menus from string-array resources and maps a chosen item back to its position;
 * items get ids counting up from Menu.FIRST and keep the array's order.
 */
package com.ralratix.lib;

import android.app.Activity;
import android.graphics.Point;
import android.view.Menu;

/**
 * Options menus built from string arrays; an item's id gives its 1-based position.
 */
public class MyMenu {

	public static Menu createMenu(Activity activity, Menu menu, int arrayId) {
		String[] items = activity.getResources().getStringArray(arrayId);
		for (int i = 0; i < items.length; i++) {
			menu.add(Menu.NONE, Menu.FIRST + i, i, items[i]);
		}
		return menu;
	}

	/**
	 * Reverses createMenu's numbering: the item made at index 2 has id Menu.FIRST + 2 and gives 3.
	 */
	public static int getMenuItemOrder(int itemId) {
		return itemId - Menu.FIRST + 1;
	}

	/** A light theme on large displays, a dark one on small ones. */
	public static int getMenuTheme(Point size) {
		// The smaller side decides, so rotating the device changes nothing: 480x800 gives the
		// light theme and 320x480 the dark one.
		return Math.min(size.x, size.y) >= 480 ? android.R.style.Theme_Light : android.R.style.Theme_Black;
	}
}
