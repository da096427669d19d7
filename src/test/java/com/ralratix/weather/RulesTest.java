/*
 * Covers the branches and error paths behind JobsTest's jobs. These include EULA refusal and
 * re-entry, the timed starts per edition, and the EULA and Help gesture thresholds. They also
 * include menu positions per edition, time-zone matching, look-ups with no places server running,
 * resets, and the widget's configure and redraw cases. startMain and next keep intent checks to
 * what an activity started after a given point. As in JobsTest, time moves only through idle, and
 * the app type defaults to shareware unless a test sets it.
 */
package com.ralratix.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextClock;
import android.widget.TextView;

import com.ralratix.lib.SystemManager;
import com.ralratix.weather.controller.WidgetWeather;
import com.ralratix.weather.model.Properties;
import com.ralratix.weather.service.CalendarService;
import com.ralratix.weather.view.Eula;
import com.ralratix.weather.view.Help;
import com.ralratix.weather.view.Main;
import com.ralratix.weather.view.OptionEditor;
import com.ralratix.weather.view.PropertyEditor;
import com.ralratix.weather.view.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

/** The rules, branches and error paths that the jobs rest on. */
public class RulesTest extends AppTest {

	/**
	 * Drops the Eula request Main makes on start, so later checks see only what Main starts in
	 * answer to a result.
	 */
	private static Main startMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(main).clearNextStartedActivities();
		return main;
	}

	/**
	 * Gives null when nothing has started, so a test can tell "nothing yet" apart from a wrong
	 * activity.
	 */
	private static String next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void startBranches() {
		// refusing the EULA closes the app
		Main main = startMain();
		// Robolectric matches a result to its pending request by an equal intent, so a new intent
		// for Eula answers Main's EULA request.
		shadowOf(main).receiveResult(new Intent(context(), Eula.class), Activity.RESULT_CANCELED, new Intent());
		assertTrue(main.isFinishing());
		// an accepted EULA is not asked again; an editor's OK runs the start again
		context().getSharedPreferences("My Weathereula", 0).edit().putBoolean("eula.accepted", true).commit();
		main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(SplashScreen.class.getName(), next(main));
		idle(3600);
		// Answering the editor that started at 3600 ms with OK runs the start again: a new splash,
		// and Main stays open.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
		assertEquals(SplashScreen.class.getName(), next(main));
		assertFalse(main.isFinishing());
		// freeware opens the settings editor after 10 s, as OptionEditor opens it
		SystemManager.setAppType(SystemManager.FREEWARE);
		main = startMain();
		shadowOf(main).receiveResult(new Intent(context(), Eula.class), Activity.RESULT_OK, new Intent());
		// Freeware waits 10000 ms, not 3600. Clearing at 9999 drops the splash, so the next start
		// must come at exactly 10000 ms.
		idle(9999);
		shadowOf(main).clearNextStartedActivities();
		idle(1);
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(PropertyEditor.class.getName(), editor.getComponent().getClassName());
		PropertyEditor settings = Robolectric.buildActivity(PropertyEditor.class, editor).setup().get();
		// The editor built from Main's intent stays open, so that intent carries what
		// PropertyEditor needs. Compare an invalid widget id, which closes it.
		assertFalse(settings.isFinishing());
	}

	@Test
	public void eulaDialogBranches() {
		// 20 s without a choice opens Accept / Refuse; Refuse returns CANCELED
		Eula eula = start(Eula.class, "");
		// Twenty seconds with no choice opens the dialog unasked. Refuse is item 1.
		idle(20000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Refuse", shadowOf(dialog).getItems()[1].toString());
		shadowOf(dialog).clickOnItem(1);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(eula).getResultCode());
		assertTrue(eula.isFinishing());
		// once accepted: Back / Cancel, where Cancel returns OK
		context().getSharedPreferences("My Weathereula", 0).edit().putBoolean("eula.accepted", true).commit();
		eula = start(Eula.class, "");
		// Once the EULA is accepted, Enter gives Back / Cancel instead. Back (item 0) only closes
		// the dialog.
		press(eula, KeyEvent.KEYCODE_ENTER);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(0);
		assertFalse(eula.isFinishing());
		press(eula, KeyEvent.KEYCODE_ENTER);
		// Cancel (item 1) returns OK, because the EULA was already accepted.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
		assertTrue(eula.isFinishing());
		// options-menu item 2 returns OK
		eula = start(Eula.class, "");
		shadowOf(eula).clickMenuItem(2);
		assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
	}

	@Test
	public void eulaGestureThresholds() {
		Eula eula = start(Eula.class, "");
		View page = eula.findViewById(R.id.helpview);
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		touch(page, 30, 40, 3000); // a drag of 6 to 99 px on both axes is ignored
		touch(page, 0, 0, 2000); // a press not held over 2 s does nothing
		touch(page, -150, 0, 3000); // a swipe left does nothing
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(eula.isFinishing());
		// A dx of 30 with a dy of 2 is not a drag, because dy is under 6. Held 3 s, it counts as a
		// long press.
		touch(page, 30, 2, 3000); // a long press opens the dialog
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		touch(page, 150, 0, 0); // a swipe right closes the screen
		assertTrue(eula.isFinishing());
	}

	@Test
	public void helpSwipesWrapRoundThePages() {
		Help help = start(Help.class, "help");
		View page = help.findViewById(R.id.helpview);
		// After the first swipe the order is options, settings, …, then the log file last. Two
		// left swipes from options step back past the first page to the log file, and one right
		// swipe wraps round to options.
		touch(page, 150, 0, 0); // the first swipe lists the pages and shows the first link
		assertEquals("file:///android_asset/options.html", loadedUrl(help));
		touch(page, 150, 0, 0);
		assertEquals("file:///android_asset/settings.html", loadedUrl(help));
		touch(page, -150, 0, 0);
		touch(page, -150, 0, 0); // before the first page comes the last, the log file
		assertTrue(loadedUrl(help).endsWith("/MyWeather"));
		touch(page, 150, 0, 0);
		assertEquals("file:///android_asset/options.html", loadedUrl(help));
	}

	@Test
	public void optionsEditorTextEntryGesturesAndBack() {
		SystemManager.setAppType(SystemManager.REGISTERED);
		OptionEditor editor = start(OptionEditor.class, "0");
		// Row 0 takes free text in this editor; no look-up is made.
		enterText(editor, 0, "Paris");
		assertEquals("Paris", rowValue(editor, 0));
		// a swipe turns the page; a long press opens the menu
		Object page = editor.getListView().getAdapter();
		touch(editor.getListView(), 150, 0, 0);
		// A new adapter object shows that the page was turned.
		assertNotSame(page, editor.getListView().getAdapter());
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		touch(editor.getListView(), 0, 0, 3000);
		// In the registered edition, menu item 4 reads "Registered"; shareware shows "Register" at
		// the same place.
		assertEquals("Registered", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[4].toString());
		assertFalse(before == ShadowAlertDialog.getLatestAlertDialog());
		// Back stores the settings and closes
		press(editor, KeyEvent.KEYCODE_BACK);
		assertTrue(editor.isFinishing());
		// Back saves before closing, so a new editor still reads "Paris".
		assertEquals("Paris", rowValue(start(OptionEditor.class, "0"), 0));
	}

	@Test
	public void menuPositionsPerEdition() {
		// registered: the register entry closes the editor with CANCELED
		SystemManager.setAppType(SystemManager.REGISTERED);
		OptionEditor editor = start(OptionEditor.class, "0");
		menuItem(editor, 4);
		// In the registered edition the register entry closes the editor with CANCELED rather than
		// opening a dialog.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		// the entries open the settings editor, the EULA and help
		String[] opened = new String[3];
		for (int item = 1; item <= 3; item++) {
			// A new editor is made for each item, so that each next() sees only the start caused
			// by that one item.
			editor = start(OptionEditor.class, "0");
			menuItem(editor, item);
			opened[item - 1] = next(editor);
		}
		assertArrayEquals(new String[] { PropertyEditor.class.getName(), Eula.class.getName(), Help.class.getName() }, opened);
		// shareware: the register entry opens the register dialog
		SystemManager.setAppType(SystemManager.SHAREWARE);
		editor = start(OptionEditor.class, "0");
		// The register dialog shown on start is dismissed so that the one opened by item 4 can be
		// told apart by its rego field.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		menuItem(editor, 4);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.rego));
		assertFalse(editor.isFinishing());
	}

	@Test
	public void sharewareGesturesAfterTheRegisterDialog() {
		OptionEditor editor = start(OptionEditor.class, "0");
		// Cancelling the register dialog, rather than dismissing it, still leaves the swipe and
		// long-press gestures working.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Object page = editor.getListView().getAdapter();
		touch(editor.getListView(), 150, 0, 0);
		assertNotSame(page, editor.getListView().getAdapter());
		touch(editor.getListView(), 0, 0, 3000);
		assertEquals("Register", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[4].toString());
	}

	@Test
	public void timeZoneMatches() {
		assertEquals(1, CalendarService.getTimeZone("Europe/Paris").length);
		assertEquals(0, CalendarService.getTimeZone("Atlantis").length);
		// The lower-case "america/" still matches, so matching ignores case, and a prefix gives
		// several zones.
		TimeZone[] several = CalendarService.getTimeZone("america/");
		assertTrue(several.length > 1);
		assertTrue(CalendarService.TimeZoneName(several)[0].startsWith("America/"));
		// in the editor: none shows the fail toast and keeps the dialog, several fill the drop-down
		PropertyEditor editor = start(PropertyEditor.class, "", OptionEditor.class.getName());
		AlertDialog dialog = enterText(editor, 1, "Atlantis");
		assertTrue(dialog.isShowing());
		assertNotNull(ShadowToast.getLatestToast());
		enterText(editor, 1, "America/");
		AutoCompleteTextView text = dialog.findViewById(R.id.text);
		assertTrue(text.getAdapter().getCount() > 1);
		assertTrue(text.isPopupShowing());
		// Neither the failed look-up nor the list of several matches stores anything, so the
		// default zone remains.
		assertEquals("Europe/London", new Properties(context(), false).get("TimeZone"));
	}

	@Test
	public void placeWithoutServiceFails() {
		PropertyEditor editor = start(PropertyEditor.class, "", OptionEditor.class.getName());
		// This class starts no places server, so the look-up fails. It shows a toast, keeps the
		// dialog, and leaves Place at "London".
		AlertDialog dialog = enterText(editor, 0, "Paris");
		assertTrue(dialog.isShowing());
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals("London", new Properties(context(), false).get("Place"));
	}

	@Test
	public void settingsResetForFreewareRestoresDefaults() throws Exception {
		SystemManager.setAppType(SystemManager.FREEWARE);
		PropertyEditor editor = start(PropertyEditor.class, "", OptionEditor.class.getName());
		enterText(editor, 2, "28");
		assertEquals("28", new Properties(context(), false).get("Font Size"));
		// Freeware may reset the settings, unlike shareware in OptionEditor, which only gets a
		// toast.
		reset(editor);
		assertTrue(editor.isFinishing());
		assertEquals("16", new Properties(context(), false).get("Font Size"));
	}

	@Test
	public void widgetDrawsAnUnparsableFontSizeAtTheDefault() {
		AppWidgetManager manager = AppWidgetManager.getInstance(context());
		int id = shadowOf(manager).createWidget(WidgetWeather.class, R.layout.widget_weather);
		ActivityController<PropertyEditor> settings = Robolectric.buildActivity(PropertyEditor.class,
				new Intent().putExtra("data0", "").putExtra("data1", OptionEditor.class.getName())).setup();
		enterText(settings.get(), 1, "Asia/Tokyo");
		// An empty font size is accepted by the editor and saved. The widget must then fall back
		// when it parses the value.
		enterText(settings.get(), 2, "");
		press(settings.get(), KeyEvent.KEYCODE_BACK);
		assertTrue(settings.get().isFinishing());
		settings.pause().stop().destroy();
		idle(0);
		View widget = shadowOf(manager).getViewFor(id);
		// The new zone shows that the redraw really ran, so the 16 sp size below comes from the
		// fallback and not from a stale view.
		assertEquals("Asia/Tokyo", ((TextClock) widget.findViewById(R.id.widgetClock)).getTimeZone());
		TextView place = widget.findViewById(R.id.widgetPlace);
		assertEquals(16 * context().getResources().getDisplayMetrics().scaledDensity, place.getTextSize(), 0.01);
	}

	@Test
	public void widgetConfigureWithoutValidIdCloses() {
		Intent configure = new Intent(context(), PropertyEditor.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		PropertyEditor editor = Robolectric.buildActivity(PropertyEditor.class, configure).setup().get();
		// An invalid widget id makes the configure screen answer CANCELED and close during setup.
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
	}
}
