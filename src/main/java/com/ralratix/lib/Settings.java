/*
 * Shared helpers for the settings models: rows for two-column list adapters, keyed by COL_1_NAME
 * and COL_2_NAME, and look-ups that turn a setting's name or value into a position or an array
 * resource. The look-ups rely on parallel arrays, where names[i] pairs with entry i of the typed
 * array.
 */
package com.ralratix.lib;

import android.content.Context;
import android.content.res.TypedArray;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Keys of the two-column list rows, and positions in value lists.
 */
public class Settings {
	public static final String COL_1_NAME = "name";
	public static final String COL_2_NAME = "value";

	/** The value's position in the string array, or -1 where it is not there. */
	public static int getSettingPos(Context context, int arrayId, String value) {
		// indexOf compares with equals, so the match is exact and case-sensitive, and a duplicate
		// value gives its first position.
		return Arrays.asList(context.getResources().getStringArray(arrayId)).indexOf(value);
	}

	/** A two-column list row. */
	public static HashMap<String, String> row(String name, String value) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put(COL_1_NAME, name);
		row.put(COL_2_NAME, value);
		return row;
	}

	/** The array resource that the typed array of value lists holds at the name's position. */
	public static int valueList(Context context, int listsId, String[] names, String name) {
		TypedArray lists = context.getResources().obtainTypedArray(listsId);
		int id = lists.getResourceId(Arrays.asList(names).indexOf(name), 0);
		// A TypedArray must be recycled after use, so the id is read before recycle is called.
		lists.recycle();
		return id;
	}
}
