/*
 * Loads one web page into the web view of the help_text layout: the weather_map string with the
 * WOEID stored for Properties.TABLE_NAME appended.
 */
package com.ralratix.weather.view;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralratix.lib.MyActivity;
import com.ralratix.weather.R;
import com.ralratix.weather.model.Properties;
import com.ralratix.weather.model.WeatherPreferences;

/**
 * Shows the weather map page of the place whose WOEID is stored for the widget settings.
 */
public class WeatherView extends MyActivity {
	WebView webview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView[] tv = customTitleView(R.layout.help_text, null, new TextView(this), R.id.container, R.layout.custom_title, R.id.leftText, R.id.rightText);
		tv[0].setText(getString(R.string.appName));
		webview = (WebView) findViewById(R.id.helpview);
		// getLocation gives an empty string when nothing is stored, and then the page is the
		// weather_map URL alone.
		webview.loadUrl(getString(R.string.weather_map) + WeatherPreferences.getInstance(this).getLocation(Properties.TABLE_NAME));
	}

	/**
	 * onInit and onTouch are required by MyActivity; this screen does nothing in them.
	 */
	@Override
	public void onInit(int status) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
}
