/*
 * Replaces Activity.showDialog in Robolectric runs. For each id, the first call reaches the
 * activity's onCreateDialog by reflection, builds the dialog with create() and caches it. Every
 * call then runs onPrepareDialog on the cached dialog and shows it.
 */
package com.ralratix.weather;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Managed dialogs as Android runs them: a dialog is created once, then onPrepareDialog runs
 * before every show. Robolectric's own showDialog prepares a dialog before its content exists
 * and only once.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	@RealObject
	private Activity activity;
	/**
	 * Keyed by dialog id. Each activity has its own shadow, so each activity has its own cache.
	 */
	private final Map<Integer, Dialog> dialogs = new HashMap<>();

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		try {
			Dialog dialog = dialogs.get(id);
			if (dialog == null) {
				Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class);
				create.setAccessible(true);
				dialog = (Dialog) create.invoke(activity, id);
				// A null dialog is not cached, so the next showDialog with this id asks
				// onCreateDialog again.
				if (dialog == null) {
					return false;
				}
				// create() builds the content views, so that findViewById inside onPrepareDialog
				// finds them.
				dialog.create();
				dialogs.put(id, dialog);
			}
			Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class);
			prepare.setAccessible(true);
			prepare.invoke(activity, id, dialog);
			dialog.show();
			return true;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e.getCause());
		}
	}
}
