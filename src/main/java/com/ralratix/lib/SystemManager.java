/*
 * Static helpers shared across the app: display size, network and device checks, the app edition,
 * number checking and a plain-text log. The edition is a single static field for the whole
 * process; MyLicense sets it and isShareware and isFreeware read it, and REGISTERED answers false
 * to both. The log methods build the file name from a string resource and append through TextFile.
 */
package com.ralratix.lib;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device facts, the app's edition and its log file.
 */
public class SystemManager {
	public static final int SHAREWARE = 0;
	public static final int FREEWARE = 1;
	public static final int REGISTERED = 2;
	/** The app ships as the unregistered shareware edition; only the licence check changes it. */
	private static int appType = SHAREWARE;

	/** A point that also answers getY(). */
	public static class Size extends Point {
		public Size(int x, int y) {
			super(x, y);
		}

		public int getY() {
			return y;
		}
	}

	public static Size getDisplaySize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Pixels from the resources' display metrics, with the width in x and the height in y.
		return new Size(metrics.widthPixels, metrics.heightPixels);
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}

	public static void setAppType(int type) {
		appType = type;
	}

	public static boolean isShareware() {
		return appType == SHAREWARE;
	}

	public static boolean isFreeware() {
		return appType == FREEWARE;
	}

	/** The device id, or "" where the platform refuses it. */
	public static String getIMEI(Context context) {
		try {
			// A null id from the platform also becomes "".
			String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static boolean isInteger(String text) {
		try {
			// The text is trimmed first, so " 42 " passes; "4.2" and values past the int range,
			// such as "3000000000", throw NumberFormatException and give false.
			Integer.parseInt(text.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** The log is the internal file named after the app name without its spaces. */
	private static String logName(Context context, int appNameId) {
		// replaceAll takes a regular expression, here one space, so "My App" gives "MyApp"; tabs
		// and other whitespace stay.
		return context.getString(appNameId).replaceAll(" ", "");
	}

	public static void log(Context context, int appNameId, String text) {
		// Each call appends one line, and the file keeps growing until clearLog deletes it.
		TextFile.appendInternalStorageFile(context, logName(context, appNameId), text + "\n");
	}

	public static void clearLog(Context context, int appNameId) {
		context.deleteFile(logName(context, appNameId));
	}
}
