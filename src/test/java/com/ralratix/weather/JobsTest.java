/*
 * Walks each user job end to end under Robolectric. Activities are built with Robolectric or
 * AppTest's start, then driven by key presses, menu items, row taps and dialog buttons. Each test
 * checks the intents an activity starts, the result it returns, and the values read back from
 * Properties or from the widget's views. The main looper only moves when idle is called, so the
 * timed starts are pinned to the millisecond. Tests that need another edition set SystemManager's
 * app type first; the rest run as shareware, where OptionEditor opens with the register dialog on
 * top.
 */
package com.ralratix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextClock;
import android.widget.TextView;

import com.ralratix.lib.SystemManager;
import com.ralratix.weather.controller.WidgetWeather;
import com.ralratix.weather.model.Properties;
import com.ralratix.weather.model.WeatherPreferences;
import com.ralratix.weather.view.ColorPickerDialog;
import com.ralratix.weather.view.Eula;
import com.ralratix.weather.view.Help;
import com.ralratix.weather.view.Main;
import com.ralratix.weather.view.OptionEditor;
import com.ralratix.weather.view.PropertyEditor;
import com.ralratix.weather.view.SplashScreen;
import com.ralratix.weather.view.WeatherView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** One short test a job of ../shared/jobs.md, through the app's own classes. */
public class JobsTest extends AppTest {

	@Test
	public void startGatesOnEulaThenOpensTheEditor() {
		// setup() takes Main through create, start and resume. By then Main has already asked for
		// the Eula screen for a result, which the next line picks up.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		IntentForResult eula = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Eula.class.getName(), eula.intent.getComponent().getClassName());
		// Clearing the queue here means the next started activity can only be one launched in
		// answer to the EULA result.
		shadowOf(main).clearNextStartedActivities();
		shadowOf(main).receiveResult(eula.intent, Activity.RESULT_OK, new Intent());
		assertEquals(SplashScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Idling 3599 ms and then 1 ms pins the editor's start to exactly 3600 ms after the
		// splash: none has started one millisecond earlier, and one has by 3600.
		idle(3599);
		assertNull(shadowOf(main).getNextStartedActivity());
		idle(1);
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(OptionEditor.class.getName(), editor.getComponent().getClassName());
		// the editor starts from Main's intent
		Robolectric.buildActivity(OptionEditor.class, editor).setup();
		// A cancelled editor ends the app. RulesTest shows that an OK result restarts the splash
		// instead.
		shadowOf(main).receiveResult(editor, Activity.RESULT_CANCELED, new Intent());
		assertTrue(main.isFinishing());
	}

	@Test
	public void eulaAcceptStoresTheFlagAndReturnsOk() {
		Eula eula = start(Eula.class, "");
		assertEquals("file:///android_asset/EULA", loadedUrl(eula));
		// The menu key brings up the Accept / Refuse dialog. Accept is item 0.
		press(eula, KeyEvent.KEYCODE_MENU);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Accept", shadowOf(dialog).getItems()[0].toString());
		shadowOf(dialog).clickOnItem(0);
		// Accepting persists the flag under the app's name, read back through Eula.accepted, as
		// well as returning OK.
		assertTrue(Eula.accepted(context(), context().getString(R.string.appName)));
		assertEquals(Activity.RESULT_OK, shadowOf(eula).getResultCode());
		assertTrue(eula.isFinishing());
	}

	@Test
	public void helpShowsIndexAndItsDialogClearsTheLog() {
		Help help = start(Help.class, "help");
		// The log file already exists once Help has started. Help menu item 1 deletes it and
		// closes the screen.
		File log = new File(context().getFilesDir(), "MyWeather");
		assertTrue(log.exists());
		assertEquals("file:///android_asset/index.html", loadedUrl(help));
		menuItem(help, 1);
		assertFalse(log.exists());
		assertTrue(help.isFinishing());
	}

	@Test
	public void optionsEditorSavesASpinnerChoice() {
		// Under the registered edition the editor opens with no register dialog in front, so row 1
		// can be tapped at once.
		SystemManager.setAppType(SystemManager.REGISTERED);
		OptionEditor editor = start(OptionEditor.class, "0");
		tapRow(editor, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Spinner spinner = dialog.findViewById(R.id.spinner);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// Spinner selection callbacks are delivered through the looper, so idle(0) is needed
		// before the row shows the new value.
		spinner.setSelection(1);
		idle(0);
		assertEquals("Fahrenheit", rowValue(editor, 1));
		// A second editor reading "Fahrenheit" proves the choice was stored, not only shown in the
		// first editor's list.
		OptionEditor again = start(OptionEditor.class, "0");
		assertEquals("Fahrenheit", rowValue(again, 1));
	}

	@Test
	public void optionsMenuResetGivesSharewareTheToast() {
		OptionEditor editor = start(OptionEditor.class, "0");
		// In shareware the register dialog covers the editor on start, so it is dismissed before
		// the menu is used.
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		menuItem(editor, 0);
		assertNotNull(ShadowToast.getLatestToast());
		// Shareware gets a toast instead of a reset, and the editor stays open.
		assertFalse(editor.isFinishing());
	}

	@Test
	public void resetRestoresTheDefaultsAndReturnsOk() throws Exception {
		SystemManager.setAppType(SystemManager.REGISTERED);
		OptionEditor editor = start(OptionEditor.class, "0");
		// Fahrenheit is picked first so that the reset has a non-default value to undo.
		tapRow(editor, 1);
		((Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner)).setSelection(1);
		idle(0);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		reset(editor);
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertTrue(editor.isFinishing());
		// A fresh editor reading "Celsius" shows the defaults were written back, not only redrawn.
		assertEquals("Celsius", rowValue(start(OptionEditor.class, "0"), 1));
	}

	@Test
	public void registrationIsRefusedAndShowsTheMenu() {
		OptionEditor editor = start(OptionEditor.class, "0");
		AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
		// The register dialog's IMEI line starts with three spaces and the "IMEI: " label.
		assertTrue(((TextView) register.findViewById(R.id.IMEI)).getText().toString().startsWith("   IMEI: "));
		((TextView) register.findViewById(R.id.rego)).setText("1234");
		// The positive button refuses the code 1234: a file named after the code is written, the
		// app stays shareware, and the dialog gives way to the menu, whose item 4 still reads
		// "Register".
		register.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(new File(context().getFilesDir(), R.string.appName + "1234").exists());
		assertTrue(SystemManager.isShareware());
		assertNotEquals(register, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Register", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[4].toString());
	}

	@Test
	public void settingsEditorStoresAnExactTimeZone() {
		PropertyEditor editor = start(PropertyEditor.class, "", OptionEditor.class.getName());
		// Row 1 is the time zone. An exact zone ID closes the dialog and is both shown in the row
		// and stored.
		AlertDialog dialog = enterText(editor, 1, "Asia/Tokyo");
		assertFalse(dialog.isShowing());
		assertEquals("Asia/Tokyo", rowValue(editor, 1));
		assertEquals("Asia/Tokyo", new Properties(context(), false).get("TimeZone"));
	}

	@Test
	public void settingsMenuOpensTheWeatherView() {
		PropertyEditor editor = start(PropertyEditor.class, "", OptionEditor.class.getName());
		menuItem(editor, 1);
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(WeatherView.class.getName(), next.getComponent().getClassName());
		// WeatherView is opened with "webmap" as its data0 extra. That is the same value the next
		// test passes to start the map directly.
		assertEquals("webmap", next.getStringExtra("data0"));
	}

	@Test
	public void weatherViewLoadsTheMapOfTheStoredPlace() {
		WeatherPreferences.getInstance(context()).setLocation(Properties.TABLE_NAME, "615702");
		WeatherView view = start(WeatherView.class, "webmap");
		// The loaded URL is the weather_map string with the stored WOEID appended, so it changes
		// with every stored place.
		assertEquals(context().getString(R.string.weather_map) + "615702", loadedUrl(view));
	}

	@Test
	public void widgetDrawsThePlaceAndTheConfigureScreenReturnsItsId() {
		AppWidgetManager manager = AppWidgetManager.getInstance(context());
		// createWidget runs the provider's update, so the placed view already carries the default
		// place, colour and size.
		int id = shadowOf(manager).createWidget(WidgetWeather.class, R.layout.widget_weather);
		TextView place = shadowOf(manager).getViewFor(id).findViewById(R.id.widgetPlace);
		assertEquals("London", place.getText().toString());
		assertEquals(Color.WHITE, place.getCurrentTextColor());
		// The default 16 is in sp, so the pixel size scales with the font density; at a scaled
		// density of 1.5 it would be 24 px.
		assertEquals(16 * context().getResources().getDisplayMetrics().scaledDensity, place.getTextSize(), 0.01);
		Intent configure = new Intent(context(), PropertyEditor.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		PropertyEditor editor = Robolectric.buildActivity(PropertyEditor.class, configure).setup().get();
		// Started with a widget id, the editor answers OK during setup and hands the same id back
		// in its result intent.
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		assertEquals(id, shadowOf(editor).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// leaving the editor broadcasts UPDATE_SETTING, which redraws every placed widget
		ActivityController<PropertyEditor> settings = Robolectric.buildActivity(PropertyEditor.class,
				new Intent().putExtra("data0", "").putExtra("data1", OptionEditor.class.getName())).setup();
		// Setting the zone to Asia/Tokyo gives the redrawn clock a value that differs from the
		// default, so the redraw can be seen.
		enterText(settings.get(), 1, "Asia/Tokyo");
		settings.pause().stop().destroy();
		// idle(0) delivers the broadcast sent on destroy, so the widget is redrawn before its
		// clock is read.
		idle(0);
		assertEquals("Asia/Tokyo", ((TextClock) shadowOf(manager).getViewFor(id).findViewById(R.id.widgetClock)).getTimeZone());
	}

	@Test
	public void colourPickerStoresThePickedColourAsASignedInt() {
		PropertyEditor editor = start(PropertyEditor.class, "", OptionEditor.class.getName());
		tapRow(editor, 3);
		((Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spinner)).setSelection(3);
		idle(0);
		ColorPickerDialog picker = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		ViewGroup colors = (ViewGroup) picker.findViewById(android.R.id.content);
		((ViewGroup) colors.getChildAt(0)).getChildAt(0).performClick();
		assertFalse(picker.isShowing());
		// The colour is stored as the decimal text of a Java int. 0xFFFF0000 has its top bit set,
		// so String.valueOf gives "-65536", not "ffff0000".
		assertEquals(String.valueOf(0xFFFF0000), new Properties(context(), false).get("Text Color"));
	}

	@Test
	public void splashClosesWhenTheEditorCoversIt() {
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		// Pausing the splash, as happens when the editor opens over it, finishes it.
		splash.pause();
		assertTrue(splash.get().isFinishing());
	}
}
