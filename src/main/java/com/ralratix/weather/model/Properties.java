/*
 * Widget settings as a list of name/value rows, in the order of the property_names array, which
 * also gives each setting's position for get and setViewItem. Each instance reads the database
 * when it is built. setViewItem changes only the in-memory row and updateSettingData writes one
 * value, so a change kept only in memory is lost with the instance.
 */
package com.ralratix.weather.model;

import android.content.Context;

import com.ralratix.lib.DatabaseQuery;
import com.ralratix.lib.Settings;
import com.ralratix.weather.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The widget settings that the settings editor lists. Names, defaults and value lists come from
 * the resources; the values are stored in the app's database.
 */
public class Properties {
	public static final String TABLE_NAME = "properties";
	private final Context context;
	private final String[] names;
	private final ArrayList<HashMap<String, String>> settings = new ArrayList<HashMap<String, String>>();

	public Properties(Context context, boolean reset) {
		this.context = context.getApplicationContext();
		// Read once; the rows are added in this order, so a name's index here is also its row's
		// index.
		names = context.getResources().getStringArray(R.array.property_names);
		setup(reset);
	}

	/** Builds the rows from the stored values, the defaults where none is stored; reset writes the defaults back. */
	public void setup(boolean reset) {
		DatabaseQuery query = new DatabaseQuery(context);
		Map<String, String> stored = query.getValues(TABLE_NAME);
		String[] defaults = context.getResources().getStringArray(R.array.property_defaults);
		settings.clear();
		for (int i = 0; i < names.length; i++) {
			String value = reset || !stored.containsKey(names[i]) ? defaults[i] : stored.get(names[i]);
			if (reset) {
				// Unlike Options, reset writes each default to the database at once, so the next
				// instance reads the defaults too.
				query.setValue(TABLE_NAME, names[i], value);
			}
			settings.add(Settings.row(names[i], value));
		}
	}

	public ArrayList<HashMap<String, String>> getSettings() {
		return settings;
	}

	/** The value of the named setting. */
	public String get(String name) {
		// Finds the row by the name's index in names, so the name must be one of property_names.
		return getViewItem(Arrays.asList(names).indexOf(name), 1);
	}

	/** column 0 is the setting's name, 1 its value */
	public String getViewItem(int position, int column) {
		return settings.get(position).get(column == 0 ? Settings.COL_1_NAME : Settings.COL_2_NAME);
	}

	public void setViewItem(String name, String value) {
		// Changes the value in memory only.
		settings.get(Arrays.asList(names).indexOf(name)).put(Settings.COL_2_NAME, value);
	}

	public void updateSettingData(Context context, String name, String value) {
		new DatabaseQuery(context).setValue(TABLE_NAME, name, value);
	}

	/** The array resource of the setting's values. */
	public int settingValueList(String name) {
		return Settings.valueList(context, R.array.property_value_lists, names, name);
	}

	public String getTableName() {
		return TABLE_NAME;
	}
}
