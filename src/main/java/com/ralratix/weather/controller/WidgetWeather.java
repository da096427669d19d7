/*
 * Redraws the widgets from the stored Properties. updateWeatherWidget reads the settings from the
 * database, parses the font size and colour, sets the place text, the clock's zone, the colour and
 * the size on a RemoteViews, pushes it to one widget and then records the draw time in
 * WeatherPreferences. Both the platform's update and UPDATE_SETTING end in onUpdate, which draws
 * each id in turn.
 */
package com.ralratix.weather.controller;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;

import com.ralratix.weather.R;
import com.ralratix.weather.model.Properties;
import com.ralratix.weather.model.WeatherPreferences;
import com.ralratix.weather.view.MyRemoteViews;

/**
 * The home-screen widget: the place name and a clock in the chosen time zone, in the chosen font
 * size and colour. The editors' UPDATE_SETTING broadcast redraws every placed widget.
 */
public class WidgetWeather extends AppWidgetProvider {
	public static final String UPDATE_SETTING = "com.ralratix.weather.widget.UPDATE_SETTING";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (UPDATE_SETTING.equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// The broadcast carries no widget ids, so every id placed for this provider is fetched
			// and redrawn.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, WidgetWeather.class)));
		} else {
			// Other actions go to AppWidgetProvider, which calls onUpdate for APPWIDGET_UPDATE.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int id : appWidgetIds) {
			updateWeatherWidget(context, appWidgetManager, id);
		}
	}

	public static void updateWeatherWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// With reset false this only reads the stored values and writes no defaults back.
		Properties properties = new Properties(context, false);
		// A font size or colour that does not parse is drawn with that setting's default.
		String[] defaults = context.getResources().getStringArray(R.array.property_defaults);
		int color;
		float size;
		try {
			color = parseColor(properties.get("Text Color"));
		} catch (IllegalArgumentException e) {
			color = parseColor(defaults[3]);
		}
		try {
			size = Float.parseFloat(properties.get("Font Size"));
		} catch (NumberFormatException e) {
			size = Float.parseFloat(defaults[2]);
		}
		MyRemoteViews views = new MyRemoteViews(context.getPackageName(), R.layout.widget_weather);
		views.setTextViewText(R.id.widgetPlace, properties.get("Place"));
		// RemoteViews calls setTimeZone(String) on the clock view by name, so the view in the
		// layout must have that method.
		views.setString(R.id.widgetClock, "setTimeZone", properties.get("TimeZone"));
		for (int id : new int[] { R.id.widgetPlace, R.id.widgetClock }) {
			views.setTextColor(id, color);
			// COMPLEX_UNIT_SP reads size as scaled pixels, so the text follows the user's font
			// scale.
			views.setTextViewTextSize(id, TypedValue.COMPLEX_UNIT_SP, size);
		}
		appWidgetManager.updateAppWidget(appWidgetId, views);
		// Recorded after the push, so the time marks the last draw handed to the manager.
		WeatherPreferences.getInstance(context).setTimeUpdate(System.currentTimeMillis());
	}

	/** A colour is a name from the setting's list or the signed int that the picker stores. */
	private static int parseColor(String setting) {
		try {
			// Whole numbers are taken as the colour int itself; other text, such as "red" or
			// "#FF0000", goes to Color.parseColor.
			return Integer.parseInt(setting);
		} catch (NumberFormatException e) {
			return Color.parseColor(setting);
		}
	}
}
