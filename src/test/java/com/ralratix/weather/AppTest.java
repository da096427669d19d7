/*
 * Base class for the Robolectric tests of the app: its static helpers start screens, drive
 * touches, keys, menus and dialogs, and read back the values shown. The main looper runs only when
 * idled, so each helper that acts on the UI calls idle(0) to run the work the action posted before
 * the test checks any state. Dialogs are found as the latest AlertDialog, so a helper must run
 * right after the action that opens its dialog.
 */
package com.ralratix.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratix.lib.SystemManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** Runs the app under Robolectric and acts on it as a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowManagedDialogs.class)
public abstract class AppTest {

	/**
	 * The edition is static in SystemManager; resetting it after each test keeps one test's
	 * edition from reaching the next.
	 */
	@After
	public void shareware() {
		SystemManager.setAppType(SystemManager.SHAREWARE);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle(long millis) {
		// Advances the main looper's clock by millis and runs the tasks that fall due, so
		// idle(250) runs a task posted with a 200 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Starts the screen as the app does, with the extras data0, data1, ... */
	static <T extends Activity> T start(Class<T> screen, String... data) {
		Intent intent = new Intent(context(), screen);
		for (int i = 0; i < data.length; i++) {
			intent.putExtra("data" + i, data[i]);
		}
		// setup() takes the screen through create, start, resume and becoming visible, as a launch
		// does.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The URL that the screen's web view loaded last. */
	static String loadedUrl(Activity screen) {
		return shadowOf((WebView) screen.findViewById(R.id.helpview)).getLastLoadedUrl();
	}

	/** A press at (50, 300) held for the given time, released dx and dy away. */
	static void touch(View view, float dx, float dy, long heldMillis) {
		long down = SystemClock.uptimeMillis();
		// Both events share the down time, and the up event comes heldMillis later, so touch(list,
		// 200, 0, 100) is a quick 200-pixel swipe to the right.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMillis, MotionEvent.ACTION_UP, 50 + dx, 300 + dy, 0));
		idle(0);
	}

	static void press(Activity activity, int keyCode) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(0);
	}

	static void tapRow(ListActivity editor, int position) {
		ListView list = editor.getListView();
		// The adapter builds a new view for the row, and the position is also passed as the row
		// id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle(0);
	}

	/** Presses MENU and picks the item of the menu dialog that opens. */
	static void menuItem(Activity screen, int item) {
		press(screen, KeyEvent.KEYCODE_MENU);
		// item is the index in the dialog's list of items.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	/** Picks Reset in the editor's menu and confirms it; the editor closes 200 ms later. */
	static void reset(Activity editor) throws InterruptedException {
		menuItem(editor, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// Thread.sleep passes real time, which idle does not; the second idle(0) then runs
		// whatever was posted to the main looper in that time.
		Thread.sleep(400);
		idle(0);
	}

	/** The value that the editor's list shows in the row. */
	static String rowValue(ListActivity editor, int position) {
		ListView list = editor.getListView();
		// Reads col2 from a newly built row view, so it shows what the adapter's data holds now.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.col2)).getText().toString();
	}

	/** Taps the row, types the text in its entry dialog and presses OK. */
	static AlertDialog enterText(ListActivity editor, int position, String text) {
		tapRow(editor, position);
		// The dialog that the tap opened is the latest AlertDialog, and its text field has the id
		// R.id.text; the dialog is returned so that a test can check it after OK.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.text)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		return dialog;
	}
}
