/*
 * Registers the app through SystemManager when check accepts the code; otherwise the edition is
 * left unchanged.
 */
package com.ralratix.lib;

/**
 * Registration. Its licence check is a stand-in that always refuses: the real check is not part
 * of this source, so no code registers the app and the edition stays as it is.
 */
public class MyLicense {

	public static void setAppType(int appNameId, String code) {
		if (check(code)) {
			SystemManager.setAppType(SystemManager.REGISTERED);
		}
	}

	/** Stand-in for the licence check: it refuses every code. */
	private static boolean check(String code) {
		return false;
	}
}
