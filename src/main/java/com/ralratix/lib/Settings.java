package com.ralratix.lib;

import android.content.Context;

import java.util.Arrays;

/**
 * Keys of the two-column list rows, and positions in value lists.
 */
public class Settings {
	public static final String COL_1_NAME = "name";
	public static final String COL_2_NAME = "value";

	/** The value's position in the string array, or -1 where it is not there. */
	public static int getSettingPos(Context context, int arrayId, String value) {
		return Arrays.asList(context.getResources().getStringArray(arrayId)).indexOf(value);
	}
}
