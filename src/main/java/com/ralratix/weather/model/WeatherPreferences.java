/*
 * Wraps one private SharedPreferences file for small values that outlive the process. getInstance
 * makes a new wrapper on every call, but all of them read and write the same named file, so values
 * set through one are seen through the others.
 */
package com.ralratix.weather.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences: the WOEID of each settings table's place, and the time the
 * widget last drew itself.
 */
public class WeatherPreferences {
	private static final String PREFERENCES = "weather";
	private static final String TIME_UPDATE = "timeUpdate";
	private final SharedPreferences preferences;

	private WeatherPreferences(Context context) {
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static WeatherPreferences getInstance(Context context) {
		return new WeatherPreferences(context);
	}

	/** Stores the place's WOEID for the table; true once it is saved. */
	public boolean setLocation(String tableName, String WOEID) {
		// commit writes synchronously and reports whether it succeeded, unlike the apply used for
		// the update time, which writes in the background.
		return preferences.edit().putString(tableName, WOEID).commit();
	}

	public String getLocation(String tableName) {
		// Gives an empty string when nothing is stored for the table.
		return preferences.getString(tableName, "");
	}

	public long getTimeUpdate() {
		// 0 until the widget has drawn once.
		return preferences.getLong(TIME_UPDATE, 0);
	}

	public void setTimeUpdate(long time) {
		preferences.edit().putLong(TIME_UPDATE, time).apply();
	}
}
