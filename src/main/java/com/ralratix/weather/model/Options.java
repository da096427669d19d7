/*
 * Holds the options in static state shared by every instance: a name-to-value map for look-ups and
 * a list of rows for a list adapter, both rebuilt by setup. setup(Context, boolean) must run
 * first, because setup(boolean), the value-list look-ups and names() use the static context it
 * saves. Edits go into memory through setViewItem and reach the database only through
 * storeSettings or updateOptionData; clearSettings empties the table, so the next setup falls back
 * to the defaults.
 */
package com.ralratix.weather.model;

import android.content.Context;

import com.ralratix.lib.DatabaseQuery;
import com.ralratix.lib.Settings;
import com.ralratix.weather.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The options editor's data. Names, defaults and value lists come from the resources; the values
 * are stored in the app's database.
 */
public class Options {
	private static final String TABLE_NAME = "options";
	/**
	 * The application context, kept so that the static methods can reach resources and the
	 * database after the calling screen is gone.
	 */
	private static Context context;
	/**
	 * Set from the default locale when the class loads; setLanguage replaces it.
	 */
	private static String language = Locale.getDefault().getLanguage();
	private static Locale locale = Locale.getDefault();
	private static final Map<String, String> settings = new LinkedHashMap<String, String>();
	private static final ArrayList<HashMap<String, String>> options = new ArrayList<HashMap<String, String>>();

	public Options(Context context, boolean reset) {
		setup(context, reset);
	}

	public static void setup(Context context, boolean reset) {
		Options.context = context.getApplicationContext();
		setup(reset);
	}

	/** Loads the stored values, or the defaults where none is stored and on reset, and builds the rows. */
	public static void setup(boolean reset) {
		Map<String, String> stored = new DatabaseQuery(context).getValues(TABLE_NAME);
		String[] names = names();
		String[] defaults = context.getResources().getStringArray(R.array.option_defaults);
		// The map and the list are cleared in place, not replaced, so references already handed
		// out by getSettings and getOptions see the new values.
		settings.clear();
		options.clear();
		for (int i = 0; i < names.length; i++) {
			// defaults[i] pairs with names[i] by position. reset takes every default but writes
			// nothing to the database, so the stored values come back on the next setup without
			// reset unless storeSettings runs first.
			String value = reset || !stored.containsKey(names[i]) ? defaults[i] : stored.get(names[i]);
			settings.put(names[i], value);
			options.add(Settings.row(names[i], value));
		}
	}

	private static String[] names() {
		return context.getResources().getStringArray(R.array.option_names);
	}

	public static Map<String, String> getSettings() {
		return settings;
	}

	public static ArrayList<HashMap<String, String>> getOptions() {
		return options;
	}

	/** column 0 is the option's name, 1 its value */
	public String getViewItem(int position, int column) {
		return options.get(position).get(column == 0 ? Settings.COL_1_NAME : Settings.COL_2_NAME);
	}

	public void setViewItem(String name, String value) {
		// A name that has no row still enters the map, and storeSettings then writes it; every row
		// with the name is updated, so duplicate names stay in step.
		settings.put(name, value);
		for (HashMap<String, String> row : options) {
			if (row.get(Settings.COL_1_NAME).equals(name)) {
				row.put(Settings.COL_2_NAME, value);
			}
		}
	}

	public static void updateOptionData(Context context, String name, String value) {
		// Writes at once, opening and closing the database for each call.
		new DatabaseQuery(context).setValue(TABLE_NAME, name, value);
	}

	public void storeSettings(Context context, int appNameId) {
		// Writes every value in the map's order, changed or not.
		for (Map.Entry<String, String> entry : settings.entrySet()) {
			updateOptionData(context, entry.getKey(), entry.getValue());
		}
	}

	public static void clearSettings(Context context, int appNameId) {
		new DatabaseQuery(context).clear(TABLE_NAME);
	}

	/** The array resource of the option's values. */
	public static int optionValueList(String name) {
		return Settings.valueList(context, R.array.option_value_lists, names(), name);
	}

	public static int getOptionValuePos(String name, String value) {
		// Gives -1 when the value is not one of the option's listed values.
		return Settings.getSettingPos(context, optionValueList(name), value);
	}

	public static void setLanguage(String language) {
		Options.language = language;
	}

	public static String getLanguage() {
		return language;
	}

	public static void setLocale(Locale locale) {
		Options.locale = locale;
	}
}
