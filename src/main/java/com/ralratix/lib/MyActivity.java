/*
 * Base for the app's plain screens, bundling window-title setup, screen launching, and dialog and
 * toast helpers that subclasses call from onCreate and their handlers. Subclasses must supply
 * onInit and onTouch. Sizes come from SystemManager.getDisplaySize, the display in pixels, so the
 * helpers that size views or dialogs follow the whole display, not the parent view.
 */
package com.ralratix.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Base of the app's plain screens: a custom title bar, launching screens with string extras
 * data0, data1, ... and dialog helpers.
 */
public abstract class MyActivity extends Activity {

	public abstract void onInit(int status);

	public abstract boolean onTouch(View v, MotionEvent event);

	/**
	 * Asks for the custom title, sets the content and the title layout, and returns the title's
	 * left and right text views.
	 */
	protected TextView[] customTitleView(int contentLayout, TextView leftText, TextView rightText, int containerId, int titleLayout, int leftId, int rightId) {
		return customTitleView(this, contentLayout, titleLayout, leftId, rightId);
	}

	/**
	 * Static so that MyListActivity can share it. requestWindowFeature must come before
	 * setContentView, because Android refuses window features once content is added; setFeatureInt
	 * then puts the title layout in place. The returned views are looked up by id, so either is
	 * null when the layouts lack that id.
	 */
	static TextView[] customTitleView(Activity activity, int contentLayout, int titleLayout, int leftId, int rightId) {
		activity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		activity.setContentView(contentLayout);
		activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayout);
		return new TextView[] { (TextView) activity.findViewById(leftId), (TextView) activity.findViewById(rightId) };
	}

	/**
	 * opt becomes the request code that onActivityResult gets back; each string goes in as extra
	 * dataN by its index, e.g. {"a", "b"} gives data0 = a and data1 = b.
	 */
	protected void launchFunction(Class<?> c, String[] data, int opt) {
		Intent intent = new Intent(this, c);
		for (int i = 0; i < data.length; i++) {
			intent.putExtra("data" + i, data[i]);
		}
		startActivityForResult(intent, opt);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/** Makes the view as tall as the display. */
	public void setListViewHeight(View view) {
		// The view must already have layout params, as it does once it is inflated inside a
		// parent.
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		lp.height = SystemManager.getDisplaySize(this).y;
		view.setLayoutParams(lp);
	}

	public void dismissDialog(DialogInterface dialog) {
		dialog.dismiss();
	}

	/** Shows the dialog at nine tenths of the display's width. */
	public void setDialogSize(Dialog dialog) {
		// The dialog is shown before its window layout is set; a 1080-pixel-wide display gives
		// 1080 * 9 / 10 = 972 pixels in integer arithmetic.
		dialog.show();
		Point size = SystemManager.getDisplaySize(this);
		dialog.getWindow().setLayout(size.x * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
