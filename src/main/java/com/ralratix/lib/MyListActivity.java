/*
 * Base for the list-based editor screens, mirroring MyActivity for a ListActivity: it reuses
 * MyActivity's title setup and adds fields that the subclasses' touch handling shares. Subclasses
 * supply onInit, onTouch and launchFunction, and they read state or set it through setScreenState
 * as a gesture moves on. The width and height helpers take the full display size in pixels from
 * SystemManager, so lists sized with them fill the display, not their parent.
 */
package com.ralratix.lib;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of the editor screens: a custom title bar over the list, gesture state, and dialog and
 * toast helpers.
 */
public abstract class MyListActivity extends ListActivity {
	/** x of the last press on the list */
	protected float screenX = 0;
	/** gesture state: -1 pressed, 1 a row was opened, 2 a long press opened the menu */
	protected int state = -1;
	protected int style_2 = 0;

	public abstract void onInit(int status);

	public abstract boolean onTouch(View v, MotionEvent event);

	protected abstract void launchFunction(Class<?> c, String[] data, int opt);

	protected TextView[] customTitleView(int contentLayout, TextView leftText, TextView rightText, int containerId, int titleLayout, int leftId, int rightId) {
		return MyActivity.customTitleView(this, contentLayout, titleLayout, leftId, rightId);
	}

	public void setListViewHeight(ListView listView) {
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.height = windowHeight();
		listView.setLayoutParams(lp);
	}

	public void setListViewWidth(ListView listView) {
		ViewGroup.LayoutParams lp = listView.getLayoutParams();
		lp.width = windowWidth();
		listView.setLayoutParams(lp);
	}

	/**
	 * Writes the shared state field; the values in use are the ones listed on that field.
	 */
	public void setScreenState(int screenState) {
		state = screenState;
	}

	public int windowWidth() {
		return SystemManager.getDisplaySize(this).x;
	}

	public int windowHeight() {
		return SystemManager.getDisplaySize(this).y;
	}

	/** Shows the icon and the text, with the toast's top left at (x, y). */
	public void showToast(String text, int drawable, int x, int y, int duration) {
		// The toast's view is a new LinearLayout, horizontal by default, holding the icon and then
		// the text.
		LinearLayout layout = new LinearLayout(this);
		ImageView icon = new ImageView(this);
		icon.setImageResource(drawable);
		layout.addView(icon);
		TextView textView = new TextView(this);
		textView.setText(text);
		layout.addView(textView);
		Toast toast = new Toast(this);
		toast.setView(layout);
		// TOP|LEFT makes x and y offsets from the screen's top-left corner, so (0, 100) puts the
		// toast at the left edge, 100 pixels down.
		toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);
		// duration is passed straight through, so it takes Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setDuration(duration);
		toast.show();
	}

	public void dismissDialog(DialogInterface dialog) {
		dialog.dismiss();
	}

	/** Sizes the dialog's window; the caller shows it. */
	public Dialog setDialogSize(Dialog dialog, int width, int height) {
		// setLayout takes pixels or the LayoutParams constants; returning the dialog lets a call
		// chain into show().
		dialog.getWindow().setLayout(width, height);
		return dialog;
	}
}
