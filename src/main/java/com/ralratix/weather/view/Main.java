/*
 * Entry screen: sets the database name, loads options and records the device language and locale,
 * then gates startup on the agreement. With a "data0" extra in the launch intent, start is called
 * directly and takes no action. Otherwise launch opens Eula unless it was already accepted, and
 * start opens the splash screen and schedules an editor. Results from Eula and both editors arrive
 * in onActivityResult, where OK runs start again and cancel finishes the screen.
 */
package com.ralratix.weather.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralratix.lib.DatabaseQuery;
import com.ralratix.lib.MyActivity;
import com.ralratix.lib.SystemManager;
import com.ralratix.weather.R;
import com.ralratix.weather.model.Options;

import java.util.Locale;

public class Main	extends MyActivity {
	/**
	 * Request codes passed to launchFunction and matched in onActivityResult.
	 */
	private static final int ACTIVITY_EULA = 0;
	private static final int ACTIVITY_OPTIONS = 1;
	private static final int ACTIVITY_SETTINGS = 2;

	private static final int DIALOG_SYSTEM_LOGIN = 0;
	/** Holds the delayed editor start; onDestroy drops it, so a closed screen opens no editor. */
	private final Handler taskHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The database name is set before any other setup that may query it.
		DatabaseQuery.setDatabaseName(getResources().getString(R.string.appName));
		Locale locale = getApplicationContext().getResources().getConfiguration().locale;
		Options.setup(this,false);
		// Language and locale come from the current configuration, so getHelpFile in Help and Eula
		// looks in that language's asset folder.
		Options.setLanguage(locale.getLanguage());
		Options.setLocale(locale);		
		setContentView(R.layout.main);
		if((getIntent().getExtras() != null) && ((getIntent().getExtras().getString("data0"))!=null)){
			start();
		}else{
			launch();
		}
	}
	//************************************************************
	private void launch() {
		if(Eula.accepted(this,getString(R.string.appName))){
			start();
		}else{
			// Starting Eula with request code 0 routes its accept or refuse result back to
			// onActivityResult.
			launchFunction(Eula.class,new String[]{""},ACTIVITY_EULA);
		}
	}
	public static void windowAnimation(ViewGroup panel){
		Animation a = new AlphaAnimation(1.0f, 0.0f);
		a.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation) {}
		});
		// The panel fades from fully opaque to transparent over 1500 ms through its layout
		// animation.
		a.setDuration(1500);// in ms
		panel.setAnimation(a);
		panel.startLayoutAnimation();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	@Override
	public void onInit(int status) {
	}
	public void onEulaAgreedTo() {
		start();
	}
	//************************************************************
	private void start(){
		if((getIntent().getExtras() != null) && ((getIntent().getExtras().getString("data0"))!=null)){
		}else{
			launchFunction(SplashScreen.class,new String[]{""},-1);
			Runnable updateGui = new Runnable() {
				public void run() {
					if(!SystemManager.isFreeware()){
						launchFunction(OptionEditor.class,new String[]{"0"},ACTIVITY_OPTIONS);
					}else{
						launchFunction(PropertyEditor.class,new String[]{"",Main.class.getName()},ACTIVITY_SETTINGS);
					}
				}
			};
			// Full version: OptionEditor after 3.6 s; freeware: PropertyEditor after 10 s, given
			// Main's class name as the second argument.
			if(!SystemManager.isFreeware()){
				taskHandler.postDelayed(updateGui, 3600);
			}else{
				taskHandler.postDelayed(updateGui, 10000);
			}
		}
	}

	//*****************************************************************
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITY_EULA:
			switch (resultCode) {
			case RESULT_OK:
				// RESULT_OK from any of the three screens runs start again, which shows the splash
				// screen and schedules the editor anew.
				start();
				break;
			case RESULT_CANCELED:
				terminate();
				break;
			}
			break;
		case ACTIVITY_OPTIONS:
			switch (resultCode) {
			case RESULT_OK:
				start();
				break;
			case RESULT_CANCELED:
				terminate();
				break;
			}
			break;
		case ACTIVITY_SETTINGS:
			switch (resultCode) {
			case RESULT_OK:
				start();
				break;
			case RESULT_CANCELED:
				terminate();
				break;
			}
			break;
		}
	}
	public void terminate(){
		finish();
	}
	@Override
	protected void onDestroy() {
		taskHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		// Every dialog gets the same window background before the per-id handling.
		dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.metal));
		switch (id) {
		case DIALOG_SYSTEM_LOGIN:
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);//okay
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);//cancel
			break;
		}
	}
}
