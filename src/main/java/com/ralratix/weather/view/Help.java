/*
 * Shows the app's help pages in a WebView, scrolling each one slowly and letting horizontal swipes
 * flip between pages. onCreate configures the WebView and loads help_main through loadHelpText,
 * which resolves the name with getHelpFile and restarts autoScroll. The first swipe makes showPage
 * read index.html and build helpUrls from the asset pages it links to, the index itself and a
 * downloaded help file if one exists; later swipes step through that list with wraparound from
 * getPageIndex. The static stopRun flag is shared by the scroll loop and all input handlers. A
 * long press, Enter or Menu opens a dialog whose second item clears the app log and closes the
 * screen.
 */
package com.ralratix.weather.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

import java.io.File;
import java.util.ArrayList;

public class Help extends MyActivity implements View.OnTouchListener {
	/**
	 * Static, so the page position persists across Help instances in the same process.
	 */
	private static int pageIndex = 0;
	private static int scrollOffset = 0;
	private ArrayList<String> helpUrls;
	private TextView leftText;
	/**
	 * Static so the static autoScroll can read it; input handlers set it, and loadHelpText clears
	 * it.
	 */
	private static boolean stopRun = false;
	WebView webview;
	private String prefix = "file:///android_asset/";
	private float screenX = 0;
	private float screenY = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView[] tv = customTitleView(R.layout.help_text,leftText,new TextView(this),R.id.container,R.layout.custom_title,R.id.leftText,R.id.rightText);
		leftText = tv[0];
		setTheme(R.style.optionTheme);
		leftText.setText(getString(R.string.appName) + " " + getString(R.string.help));
		webview = (WebView) findViewById(R.id.helpview);
		webview.setContentDescription(getString(R.string.help_desc));
		webview.setBackgroundColor(Color.TRANSPARENT);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setBackgroundDrawable(getResources().getDrawable(R.color.light_green));
		webview.setOnTouchListener(this);
		webview.setVerticalScrollBarEnabled(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.invalidate();
		WebChromeClient wc = new WebChromeClient() {
			public void onReceivedTitle(WebView view, String sTitle) {
				super.onReceivedTitle(view, sTitle);
				if(sTitle != null && sTitle.length() > 0){
					setTitle(sTitle);
				}
			}
		};
		webview.setWebChromeClient(wc);
        SystemManager.log(this,R.string.appName,"*********************");
		// The first page shown is help_main; helpUrls stays null until a swipe calls showPage.
		loadHelpText(webview,getString(R.string.help_main));
		setListViewHeight(webview);
	}
	@Override
	public void onInit(int status) {
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		onListViewTouch(event);
		stopRun=true;
		// Returning false keeps the WebView's own scrolling and link handling.
		return false;
	}
	/**
	 * Wraps around: with 4 pages, 3 + 1 gives 0 and 0 - 1 gives 3; before helpUrls exists the
	 * index does not move.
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
			// A small diagonal drag, both offsets strictly between 5 and 100 px, is ignored.
			if (Math.abs(xGap) < 100 && Math.abs(xGap) > 5 && Math.abs(yGap) < 100 && Math.abs(yGap) > 5) {
				return;
			}
			// A swipe right of more than 100 px shows the next page, a swipe left of more than 100
			// px the previous one.
			if (event.getX() - screenX > 100) {
				showPage(getPageIndex(1));
			} else if (event.getX() - screenX < -100) {
				showPage(getPageIndex(-1));
			} else {
				int optionTime = 2000;
				if (optionTime == 0) {
					return;
				} else if (event.getEventTime() - event.getDownTime() > optionTime) {
					if (event.getX() < 10 && event.getRawY() > (SystemManager.getDisplaySize(this).getY() - 10)) {
						finish();
					} else {
						ShowReturnDialog();
					}
				}
			}
			break;
		default:
			return;
		}
	}

	/**
	 * The first call builds the list and shows entry 0; for example, an index linking en/a.html
	 * and en/b.html gives [en/a.html, en/b.html, resolved index, downloaded file URL if present].
	 */
	void showPage(int index) {
		TextFile helpText = new TextFile(getResources());
		String fileName = "index.html";
		String url = getHelpFile(fileName);
		if (helpUrls == null) {
			try {
				String text = helpText.getAssetFileText(this, url);
				helpUrls = getUrls(text);
				helpUrls.add(url);
				File newFilePath = getFilesDir();
				// The downloaded help file is named after the app name with spaces removed and
				// sits in the app's files directory.
				String appName = getResources().getString(R.string.appName).replaceAll(" ", "");
				if (TextFile.fileExists(newFilePath, appName)) {
					url = "file:///" + newFilePath + "/" + appName;
					helpUrls.add(url);
				}
				loadHelpText(webview, helpUrls.get(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			loadHelpText(webview, helpUrls.get(index));
		}
	}
	/**
	 * Extracts each path from just after "/android_asset/" through the next ".html"; a marker at
	 * position 0 stops the scan because the loop needs i > 0.
	 */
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
	String getHelpFile(String page) {
		TextFile helpText = new TextFile(getResources());
		String url = Options.getLanguage() + "/" + page;
		if (helpText.assetExists(url)) {
			page = url;// try locale help page
		} else if (page.indexOf(getResources().getString(R.string.appName).replaceAll(" ", "")) > 0) {
			// downloaded help file: keep the page as given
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
		// Leaving the screen finishes it instead of keeping it paused.
		if (!isFinishing()) {
			finish();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key halts scrolling; Back steps through WebView history before falling through to
		// the default handling.
		stopRun=true;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				ShowReturnDialog();
				return true;
			case KeyEvent.KEYCODE_MENU:
				ShowReturnDialog();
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
	private void loadHelpText(WebView web, String page) {
		String htmldata = getString(R.string.no_help);
		try {
			String url = page;
			// Only http URLs load directly, and only while online; all other names are resolved
			// first.
			if (SystemManager.isOnline(this) && url.startsWith("http://")) {
				web.loadUrl(url);
			}else{
				url = getHelpFile(page);
				if (url.equals(getString(R.string.website))) {
					showToast(htmldata);
					web.loadUrl(url);
				} else if (url.indexOf("file://") == 0) {
					System.out.println("file111==" + url);
					web.loadUrl(url);
				} else {
					System.out.println("file==" + prefix + url);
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
	 * Moves 1 px every 3 ms until the offset reaches the view's bottom or stopRun is set.
	 * scrollOffset is static.
	 */
	private static void autoScroll(final WebView tv) {
		// A new Handler is made for each step and bound to the calling thread's looper, so the
		// reposted steps stay on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				int j = tv.getBottom();
				// Stops when the offset reaches the view's bottom edge in its parent, or as soon
				// as stopRun is set.
				if (scrollOffset < j && !stopRun) {
					scrollOffset++;
					tv.scrollTo(0, scrollOffset);
					autoScroll(tv);
				}
			}
		}, 3);
	}
	private void ShowReturnDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.help).setTitle(R.string.help).setItems(R.array.back_cancel_menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed for every choice; only item 1 also clears the log and
				// closes the screen.
				dismissDialog(dialog);
				switch (which) {
				case 1:
					SystemManager.clearLog(getApplicationContext(),R.string.appName);
					finish();
					break;
				default:
					break;
				}
			}
		}).create();
		dialog.getListView().setBackgroundColor(getResources().getColor(R.color.light_yellow));
		dialog.show();
	}
	// ************************Menu**************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Point p = SystemManager.getDisplaySize(this);
		setTheme(MyMenu.getMenuTheme(p));
		// The menu theme is picked from the display size before the back/cancel items are added.
		return super.onCreateOptionsMenu(MyMenu.createMenu(this, menu, R.array.back_cancel_menu));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (MyMenu.getMenuItemOrder(item.getItemId())) {
		// The item whose order is 2 closes the screen without setting a result.
		case 2:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
