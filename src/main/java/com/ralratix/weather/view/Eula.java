/*
 * Shows the agreement text in a WebView, scrolls it slowly, and stores the user's accept or refuse
 * choice in app-scoped shared preferences. onCreate builds the title and calls setup, which
 * configures the WebView and hands the page name to loadText; loadText resolves it through
 * getHelpFile and starts autoScroll. Touches, Enter, Menu and a 20-second timer open
 * ShowReturnDialog, whose choice ends in accept or refuse, and both set the activity result
 * through backToCaller. The static stopRun flag is shared by the scroll loop and every input
 * handler, so any touch or key press halts scrolling. accepted is static so other screens can read
 * the stored choice without starting this activity.
 */
package com.ralratix.weather.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralratix.lib.MyActivity;
import com.ralratix.lib.MyMenu;
import com.ralratix.lib.SystemManager;
import com.ralratix.lib.TextFile;
import com.ralratix.weather.R;
import com.ralratix.weather.model.Options;

import java.util.ArrayList;

public class Eula extends MyActivity implements View.OnTouchListener {
	/**
	 * Page name given to loadText; getHelpFile tries it under the language folder first, then as
	 * is.
	 */
	private static final String ASSET_EULA = "EULA";
	/**
	 * accepted and accept must use the same file name (appName + "eula") and this key, or a stored
	 * acceptance would never be read back.
	 */
	private static final String PREFERENCE_EULA_ACCEPTED = "eula.accepted";
	private static final String PREFERENCES_EULA = "eula";
	/**
	 * Static, so the index survives across instances in the same process; only getPageIndex
	 * changes it.
	 */
	private static int pageIndex = 0;
	/**
	 * Static because the static autoScroll runnable reads and advances it.
	 */
	private static int scrollOffset = 0;
	private ArrayList<String> helpUrls;
	private TextView leftText;
	private static String appName;
	/**
	 * Static so autoScroll can see it; touches, key presses, accept and refuse set it to halt
	 * scrolling, and loadText clears it.
	 */
	private static boolean stopRun = false;
	WebView webview;
	/**
	 * Prepended to a resolved asset path to form the URL the WebView loads.
	 */
	private String prefix = "file:///android_asset/";
	/**
	 * Coordinates recorded on ACTION_DOWN and compared on ACTION_UP to classify the gesture.
	 */
	private float screenX = 0;
	private float screenY = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView[] tv = customTitleView(R.layout.help_text,leftText,new TextView(this),R.id.container,R.layout.custom_title,R.id.leftText,R.id.rightText);
		leftText = tv[0];
		setTheme(R.style.optionTheme);
		// Stored statically because the preference file name used by accepted depends on it.
		appName = getString(R.string.appName);
		leftText.setText(appName);
		setup();
		// The timer is armed only before acceptance; tag "1" means no choice yet, and backToCaller
		// sets "0", so the delayed runnable does nothing once a choice was made.
		if(!Eula.accepted(this,appName)){
			leftText.setTag("1");
			leftText.postDelayed(new Runnable() {
				public void run() {
					if(leftText.getTag().equals("1")){
						// menu_id is evaluated when the timer fires, so the menu matches the
						// stored state at that moment.
						ShowReturnDialog(menu_id(leftText.getContext()));
					}
				}
			}, 20000);//show the return dialog after 20 seconds if nothing was chosen yet
		}
	}
	/**
	 * commit writes the flag synchronously before the result is set, so Main's accepted check sees
	 * the new value on return.
	 */
	private void accept(boolean acceptIt){
		SharedPreferences preferences = getSharedPreferences(appName + PREFERENCES_EULA, MODE_PRIVATE);
		preferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, acceptIt).commit();
		backToCaller(RESULT_OK);
		stopRun=true;
	}
	/**
	 * No preference is written here, so the stored flag keeps its earlier value; RESULT_CANCELED
	 * makes Main terminate.
	 */
	private void refuse(){
		stopRun=true;
		backToCaller(RESULT_CANCELED);
		finish();
	}
	/**
	 * Setting tag "0" disarms the pending 20-second dialog; the result Intent only names this
	 * class.
	 */
	private void backToCaller(int Result){
		leftText.setTag("0");
		Intent intent = new Intent(this,getClass());
		setResult(Result,intent);
	}
	/**
	 * Returns false when the key is missing, so a first run counts as not accepted.
	 */
	public static boolean accepted(Context context, String appName) {
		return context.getSharedPreferences(appName + PREFERENCES_EULA, MODE_PRIVATE).getBoolean(PREFERENCE_EULA_ACCEPTED, false);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		   super.onConfigurationChanged(newConfig);
		   // New content replaces the views, so setup must run again to rebind webview; the page
		   // reloads and scrolls from its top.
		   setContentView(R.layout.help_text);
		   setup();
	}
	private void setup(){
		webview = (WebView) findViewById(R.id.helpview);
		webview.setContentDescription(getString(R.string.eula_desc));
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setOnTouchListener(this);
		webview.setVerticalScrollBarEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.setBackgroundDrawable(getResources().getDrawable(R.drawable.agreement_bg));
		WebChromeClient wc = new WebChromeClient() {
			public void onReceivedTitle(WebView view, String sTitle) {
				super.onReceivedTitle(view, sTitle);
				if(sTitle != null && sTitle.length() > 0){
					setTitle(sTitle);
				}
			}
		};
		webview.setWebChromeClient(wc);
		webview.invalidate();
		loadText(webview,ASSET_EULA);
	}
	private int menu_id(Context context){
		// Already accepted gives the back/cancel menu, otherwise accept/refuse; ShowReturnDialog
		// branches on which array it got.
		return accepted(context,appName)?R.array.back_cancel_menu:R.array.accept_refuse_menu;
	}
	@Override
	public void onInit(int status) {
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onListViewTouch(event);
		stopRun=true;
		// Returning false lets the WebView still handle the touch, so manual scrolling and links
		// keep working.
		return false;
	}
	/**
	 * Steps and wraps the index: with 3 pages, 2 + 1 gives 0 and 0 - 1 gives 2; with no list the
	 * index is returned unchanged.
	 */
	private int getPageIndex(int direction) {
		if (helpUrls != null) {
			pageIndex += direction;
			if (pageIndex < 0) {
				pageIndex = helpUrls.size() - 1;
			} else if (pageIndex >= helpUrls.size()) {
				pageIndex = 0;
			}
		}
		return pageIndex;
	}
	private void onListViewTouch(MotionEvent event){
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			screenX = event.getX();
			screenY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
			float xGap = event.getX() - screenX;
			float yGap = event.getY() - screenY;
			// A small diagonal drag, with both offsets strictly between 5 and 100 px, is ignored;
			// for example (50,50) to (80,80) returns here.
			if (Math.abs(xGap) < 100 && Math.abs(xGap) > 5 && Math.abs(yGap) < 100 && Math.abs(yGap) > 5) {
				return;
			}
			// A swipe right of more than 100 px closes the screen; a swipe left of more than 100
			// px does nothing.
			if (event.getX() - screenX > 100) {
				finish();
			} else if (!(event.getX() - screenX < -100)) {
				int optionTime = 2000;
				if (optionTime == 0) {
					return;
				} else if (event.getEventTime() - event.getDownTime() > optionTime) {
					if (event.getX() < 10 && event.getRawY() > (SystemManager.getDisplaySize(this).getY() - 10)) {
						finish();
					} else {
						ShowReturnDialog(menu_id(this));
					}
				}
			}
			break;
		default:
			return;
		}
	}

	/**
	 * On first use, when the resolved page exists, the page is read, its linked pages are
	 * collected into helpUrls, and the main page is reloaded; later calls load the page at index.
	 */
	void showPage(int index) {
		TextFile helpText = new TextFile(getResources());
		String fileName = ASSET_EULA;
		String url = getHelpFile(fileName);
		if (helpUrls == null && helpText.assetExists(url)) {
			try {
				String text = helpText.getAssetFileText(this, url);
				helpUrls = getUrls(text);
				loadText(webview, fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadText(webview, helpUrls.get(index));
		}
	}
	ArrayList<String> getUrls(String text) {
		String startWith = "/android_asset/";
		String endWith = ".html";
		ArrayList<String> al = new ArrayList<String>();
		int i = text.indexOf(startWith);
		int j = 0;
		if (i > 0) {
			j = text.indexOf(endWith, i);
		}
		while (i > 0 && j > 0) {
			String url = text.substring(i + startWith.length(), j + endWith.length());
			al.add(url);
			i = text.indexOf(startWith, i + 1);
			if (i > 0) {
				j = text.indexOf(endWith, i);
			}
		}
		return al;
	}
	/**
	 * Resolution order: language folder (for example "de/EULA"), then the plain name, then the
	 * website string when online, else the help_main string.
	 */
	String getHelpFile(String page) {
		TextFile helpText = new TextFile(getResources());
		String url = Options.getLanguage() + "/" + page;
		if (helpText.assetExists(url)) {
			page = url;// try locale help page
		} else {
			url = page;
			if (helpText.assetExists(url)) {
				page = url;// try default help page
			} else {
				if (SystemManager.isOnline(this)) {
					page = getString(R.string.website);
				} else {
					page = getString(R.string.help_main);
				}
			}
		}
		return page;
	}
	@Override
	protected void onPause() {
		super.onStop();
		// Leaving the screen finishes it, so it does not stay in the back stack.
		if (!isFinishing()) {
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key halts scrolling; Back walks WebView history when possible and otherwise falls
		// through to the default handling.
		stopRun=true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				ShowReturnDialog(menu_id(this));
				return true;
			case KeyEvent.KEYCODE_MENU:
				ShowReturnDialog(menu_id(this));
				return true;
			case KeyEvent.KEYCODE_BACK:
				if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
					webview.goBack();
					return true;
				}
			default:
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private void loadText(WebView web, String page) {
		String htmldata = getString(R.string.no_help);
		try {
			String url = page;
			// Only http URLs load directly, and only when online; all other names go through
			// getHelpFile.
			if (SystemManager.isOnline(this) && url.startsWith("http://")) {
				web.loadUrl(url);
			}else{
				url = getHelpFile(page);
				// When resolution falls back to the website, a no-help toast is shown and that
				// string is loaded without the asset prefix.
				if (url.equals(getString(R.string.website))) {
					showToast(htmldata);
					web.loadUrl(url);
				} else {
					web.loadUrl(prefix + url);
				}
			}
			// Clearing the flag and the offset lets each newly loaded page scroll again from its top.
			stopRun = false;
			scrollOffset = 0;
			autoScroll(web);
		} catch (Exception e) {
			showToast(htmldata);
			// A load failure shows the no-help toast and closes the screen.
			finish();
		}
	}

	/**
	 * Moves 1 px every 3 ms by reposting itself until the offset reaches the view's bottom or
	 * stopRun is set. scrollOffset is static.
	 */
	private static void autoScroll(final WebView tv) {
		// A Handler made without a Looper binds to the calling thread's looper; since each step
		// reposts from its own runnable, every step stays on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				int j = tv.getBottom();
				// getBottom is the view's bottom edge in its parent, not the content height; with
				// a bottom of 800 the loop stops after 800 steps, at least 2.4 s.
				if (scrollOffset < j && !stopRun) {
					scrollOffset++;
					tv.scrollTo(0, scrollOffset);
					autoScroll(tv);
				}
			}
		}, 3);
	}
	private void ShowReturnDialog(final int menu) {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.agreement)
				.setTitle(R.string.eula_title)
				.setItems(menu, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On the back/cancel menu only item 1 returns RESULT_OK and closes; on the
						// accept/refuse menu item 0 accepts, item 1 refuses, and any choice then
						// closes the screen.
						if (menu == R.array.back_cancel_menu) {
							switch (which) {
							case 1:
								backToCaller(RESULT_OK);
								finish();
								break;
							default:
								break;
							}
						} else {
							switch (which) {
							case 0:
								accept(true);
								break;
							case 1:
								refuse();
								break;
							default:
								break;
							}
							finish();
						}
					}
				}).create();
		// Any exception thrown by setDialogSize is printed and ignored.
		dialog.getListView().setBackgroundColor(getResources().getColor(R.color.light_yellow));
		try{
			setDialogSize(dialog);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	// ************************Menu**************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Point p = SystemManager.getDisplaySize(this);
		// The menu theme is chosen from the display size before the back/cancel items are added.
		setTheme(MyMenu.getMenuTheme(p));
		return super.onCreateOptionsMenu(MyMenu.createMenu(this, menu, R.array.back_cancel_menu));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (MyMenu.getMenuItemOrder(item.getItemId())) {
		// The item whose order is 2 returns RESULT_OK and closes the screen, like item 1 of the
		// dialog.
		case 2:
			backToCaller(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
