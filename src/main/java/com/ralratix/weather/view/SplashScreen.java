/*
 * Shows R.layout.splash and closes itself the first time it is paused.
 */
package com.ralratix.weather.view;

import android.app.Activity;
import android.os.Bundle;

import com.ralratix.weather.R;

/**
 * Shows the app's splash until the editor covers it, then closes, so that Main receives the
 * editor's result.
 */
public class SplashScreen extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// isFinishing is already true when the screen is closing anyway, for example on Back, so
		// finish is not called twice.
		if (!isFinishing()) {
			finish();
		}
	}
}
