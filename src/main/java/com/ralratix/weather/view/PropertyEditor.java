/*
 * Shows the app's settings as a two-column list and lets the user edit each value in a dialog.
 * onCreate builds the title bar and list, loads Properties and binds its settings to the list.
 * Tapping a row copies that row's name and value into currentProperty and currentPropertyValue,
 * which onCreateDialog, onPrepareDialog and their listeners read to choose a spinner, an
 * autocomplete box or a colour picker. Each accepted edit goes through Properties.setViewItem and
 * updateSettingData, and then showProperties rebuilds the list. Swipes and long presses on the
 * list turn pages or open an action menu, and onDestroy broadcasts a settings-update intent to
 * WidgetWeather.
 */
package com.ralratix.weather.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ralratix.lib.DatabaseQuery;
import com.ralratix.lib.MyLicense;
import com.ralratix.lib.MyListActivity;
import com.ralratix.lib.MyMenu;
import com.ralratix.lib.Settings;
import com.ralratix.lib.SystemManager;
import com.ralratix.lib.TextFile;
import com.ralratix.lib.animation.Rotate3dAnimation;
import com.ralratix.weather.R;
import com.ralratix.weather.controller.WidgetWeather;
import com.ralratix.weather.model.Properties;
import com.ralratix.weather.model.WeatherPreferences;
import com.ralratix.weather.service.CalendarService;
import com.ralratix.weather.service.YahooLocationService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * List activity that also handles raw touches on its own list, so that gestures can be read
 * alongside ordinary row clicks.
 */
public class PropertyEditor extends MyListActivity implements View.OnTouchListener {
	/**
	 * Row names that get free-text entry, checked through CalendarService or the online location
	 * service, instead of a picker list.
	 */
	private static final String TEMPERATURE_LOCATION_LABEL = "Place";
	private static final String TIME_LOCATION_LABEL = "TimeZone";
	/**
	 * Ids passed to showDialog. DIALOG_TEXT_ENTRY and DIALOG_SYSTEM_RESET share one layout and one
	 * code path in onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_TEXT_ENTRY = 0;
	private static final int DIALOG_LIST = 2;
	private TextView leftText;
	/**
	 * Action codes for menuDialogAction. showMenuDialog passes a clicked item's list position
	 * straight in as the code, so position 0 means reset, 1 the weather view, and so on.
	 */
	private static final int MENU_RESET_SYSTEM = 0;
	private static final int MENU_WEATHER_VIEW = 1;
	private static final int MENU_EULA = 2;
	private static final int MENU_HELP = 3;
	private static final int MENU_EXIT = 4;
	private static final int DIALOG_SYSTEM_RESET = 1;
	private static final int DIALOG_SHORTCUTS = 3;
	/**
	 * Selectors for animateListView. The values 3 (fade) and 4 (shrink) are used as bare numbers
	 * elsewhere.
	 */
	private static final int ANIMATION_ROTATE_Y = 1;
	private static final int ANIMATION_ROTATE_X = 2;
	/**
	 * Request codes that launchFunction passes to startActivityForResult.
	 */
	private static final int ACTIVITY_WEATHER_VIEW = 0;
	private static final int ACTIVITY_EULA = 1;
	private static final int ACTIVITY_HELP = 2;
	private static final int DIALOG_SYSTEM_REGISTER = 4;
	private Activity activity;
	private ListView listView;
	private Properties properties;
	/**
	 * The row being edited. onListItemClick sets it, and the dialog listeners and the colour
	 * picker overwrite the value before saving it back.
	 */
	private String currentProperty = "";
	private String currentPropertyValue = "";
	/**
	 * Page index, kept in 0..3 by wrapShowIndex. getTitle and setListView ignore it, so each page
	 * shows the same title and rows.
	 */
	private int showIndex;
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * True when the activity runs as a widget configuration screen. It decides whether
	 * setupWidgetId reads a widget id.
	 */
	private boolean widgetConfig = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Bundle bundle = getIntent().getExtras();

		if (null != bundle) {
			// Extras without a "data1" string mark a widget configuration launch. An intent with
			// no extras at all leaves the flag false.
			widgetConfig = bundle.getString("data1") == null;
		}

		// Set up activity layout
		TextView titleLeftText = new TextView(this);
		// Only the first returned view is kept. It is the left title text that showProperties
		// fills through getTitle.
		TextView[] tv = customTitleView(R.layout.option_editor, this.leftText,
				titleLeftText, R.id.container, R.layout.custom_title,
				R.id.leftText, R.id.rightText);
		this.leftText = tv[0];
		// setup sizes the list and sets the custom title feature before any adapter is attached.
		setup();
		showIndex = 0;
		this.setTheme(R.style.propertyTheme);

		listView = this.getListView();

		// Properties must exist before showProperties, because setListView reads its settings to
		// build the adapter.
		properties = new Properties(this, false);
		setWindowBackground();
		showProperties(showIndex);

		// Runs last, so a widget update or an early finish sees a fully built screen.
		setupWidgetId(widgetConfig);
	}

	/**
	 * Treats a positive update interval in WeatherPreferences as the sign that the widget is
	 * active.
	 */
	private boolean isWidgetRunning(Context context) {
		WeatherPreferences sp = WeatherPreferences.getInstance(context);
		return sp.getTimeUpdate() > 0;
	}

	/**
	 * In configuration mode, reads the widget id from the launch intent. A missing or invalid id
	 * closes the activity; a valid one gets the widget drawn and RESULT_OK set.
	 */
	private void setupWidgetId(boolean widgetConfig) {

		if (widgetConfig) {
			Intent intent = getIntent();
			Bundle extras = intent.getExtras();
			if (extras != null) {
				mAppWidgetId = extras.getInt(
						AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}
			// Without a valid id there is no widget to configure, so the screen closes at once.
			if (widgetConfig
					&& mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
				finish();
			} else {

				launchWidget();
			}

		} else if (widgetConfig) {

			launchWidget();
		}
	}

	/**
	 * Draws the widget once through WidgetWeather, then returns RESULT_OK carrying the same widget
	 * id, which is what the widget host expects from a configuration activity.
	 */
	private void launchWidget() {

		if (mAppWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
			final AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(this);
			WidgetWeather.updateWeatherWidget(this, appWidgetManager,
					mAppWidgetId);

			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);

		}
	}

	private void setWindowBackground() {

		getWindow().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.notepad_bg1));
	}

	/**
	 * Prepares the list view and window title. listView is assigned here and assigned again in
	 * onCreate after the title is set up.
	 */
	private void setup() {

		// Set up activity layout
		listView = getListView();
		setListViewHeight(listView);
		setListViewWidth(listView);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.custom_title);
		listView.setEnabled(true);
		setScreenState(1);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Point windowSize = SystemManager.getDisplaySize(this);
		// Picks a menu theme from the display size before the menu is built.
		this.setTheme(MyMenu.getMenuTheme(windowSize));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MyMenu maps the item id to a 1-based order. For example, order 3 opens the weather view,
		// and orders 5 and 6 both exit.
		switch (MyMenu.getMenuItemOrder(item.getItemId())) {
		case 1:
			menuDialogAction(MENU_RESET_SYSTEM);

			break;
		case 2:
			menuDialogAction(MENU_EULA);

			break;
		case 3:
			menuDialogAction(MENU_WEATHER_VIEW);

			break;
		case 4:
			menuDialogAction(MENU_HELP);

			break;
		case 5:
			menuDialogAction(MENU_EXIT);

			break;
		case 6:
			menuDialogAction(MENU_EXIT);

			break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case ACTIVITY_EULA:
			switch (resultCode) {
			}

			break;

		case ACTIVITY_HELP:

			switch (resultCode) {
			}
			break;
		}

		switch (resultCode) {

		}
	}

	/**
	 * Returns the trimmed settings title for every index.
	 */
	private String getTitle(int showIndex) {
		return getApplicationContext().getString(R.string.settings).trim();

	}

	/**
	 * Builds a fresh adapter from the current settings list, mapping each row's COL_1_NAME and
	 * COL_2_NAME values into col1 and col2. Calling it again after a save shows the new value.
	 */
	private void setListView(ListView listView) {
		SimpleAdapter adapter = new SimpleAdapter(this,
				properties.getSettings(),
				R.layout.two_columns, new String[] { Settings.COL_1_NAME,
						Settings.COL_2_NAME }, new int[] { R.id.col1, R.id.col2 });
		listView.setAdapter(adapter);
	}

	/**
	 * Re-applies list behaviour and adapter on every call, so it serves both first display and
	 * refresh after an edit or a page turn.
	 */
	private void showProperties(int showIndex) {

		// Set up list touch and choice behaviour
		ListView listView = this.getListView();
		listView.setClickable(true);
		listView.setItemsCanFocus(true);
		// Routes raw touches to onTouch, which feeds the swipe and long-press logic.
		listView.setOnTouchListener(this);
		// Rows are never marked as checked; a click only opens the editor.
		listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

		leftText.setText(getTitle(showIndex));

		// Add a list adapter
		setListView(listView);

		Drawable divider = getResources().getDrawable(R.drawable.divider);
		listView.setDivider(divider);
		listView.setDividerHeight(1);
	}

	/**
	 * Any exception from gesture handling is dropped. Returning false leaves the event unconsumed,
	 * so the list still scrolls and delivers row clicks.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		try {
			onListViewTouch(event);
		} catch (Exception ex) {
		}
		return false;
	}

	/**
	 * ACTION_DOWN records the start x. ACTION_UP compares the end x with it: moving from 50 to 170
	 * (+120) turns to the next page, and moving from 170 to 50 (-120) turns to the previous one.
	 * Smaller moves held longer than 2000 ms count as a long press.
	 */
	private void onListViewTouch(MotionEvent event) {

		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:

			screenX = event.getX();

			// Clearing state to -1 lets a fresh tap open an editor in onListItemClick and re-arms
			// the long-press check.
			state = -1;

			break;

		case MotionEvent.ACTION_UP:

			int optionTime = 2000;

			// if move >100, then right
			if (event.getX() - screenX > 100) {
				// The list is disabled while the page animation starts and re-enabled at the end
				// of this method.
				listView.setEnabled(false);
				showNextList();

			} else
			// if move<-100, then left
			if (event.getX() - screenX < -100) {
				listView.setEnabled(false);
				showPrevList();

			} else if ((state != 1)
					&& (optionTime != 0)
					&& ((event.getEventTime() - event.getDownTime()) > optionTime)) {
				// if press longer than optionTime ms, then show menu
				listView.setEnabled(false);
				state = 2;

				// A long press within 10 px of the left edge and of the bottom of the display
				// closes the screen with backToCaller's result. For example, with a reported
				// display y of 800, a release at (5, 795) exits; any other spot opens the menu.
				float upperLeftX = 10;
				float upperLeftY = 10;
				if ((event.getX() < upperLeftX)
						&& (event.getRawY() > SystemManager.getDisplaySize(activity)
								.getY() - upperLeftY)) {
					backToCaller();
					finish();
				} else {

					showMenuDialog();
				}

			}
			break;
		}
		// Re-enabled after every event, including the swipes that disabled it above.
		listView.setEnabled(true);
	}

	/**
	 * Places the spinner 200 px wide against the parent's right edge, y pixels from the top.
	 */
	private void setSpinnerPosition(Spinner spinner, int y) {
		RelativeLayout.LayoutParams spinnerLayoutParams = new RelativeLayout.LayoutParams(
				200, ViewGroup.LayoutParams.WRAP_CONTENT);
		spinnerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		spinnerLayoutParams.topMargin = y;
		spinner.setLayoutParams(spinnerLayoutParams);
	}

	/**
	 * Builds each managed dialog once per id. Per-use contents are set in onPrepareDialog, which
	 * runs before every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;

		AlertDialog.Builder builder = null;
		LayoutInflater factory = LayoutInflater.from(this);

		switch (id) {
		case DIALOG_TEXT_ENTRY:
		case DIALOG_SYSTEM_RESET:

			final View textEntryView = factory.inflate(R.layout.option_item_entry,
					null);
			textEntryView.getContext().setTheme(R.style.listDialogTheme);

			// The OK button is given no listener here because onShow replaces its click handler.
			// That keeps the dialog open when input is rejected instead of closing it
			// automatically.
			builder = new AlertDialog.Builder(PropertyEditor.this)
					.setIcon(R.drawable.configure)
					.setView(textEntryView)
					.setTitle(" ")
					.setPositiveButton(R.string.ok, null)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {

						@Override
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							// Menu, search and back keys dismiss the dialog. Returning false still
							// lets default key handling run.
							switch (event.getAction()) {
							case KeyEvent.ACTION_DOWN:
								// if back press
								switch (keyCode) {
								case KeyEvent.KEYCODE_MENU:
								case KeyEvent.KEYCODE_SEARCH:
									dismissDialog(dialog);
									break;
								case KeyEvent.KEYCODE_BACK:
									dismissDialog(dialog);
									break;
								}
								break;
							}

							return false;
						}
					})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Cancel sends the whole task to the background instead of
									// just closing the dialog.
									moveTaskToBack(false);
								}
							});

			final AlertDialog dialogSave = builder.create();

			dialogSave.setOnShowListener(new DialogInterface.OnShowListener() {

				public void onShow(final DialogInterface dialog) {

					Button okButton = ((AlertDialog) dialog)
							.getButton(DialogInterface.BUTTON_POSITIVE);
					okButton.setOnClickListener(new View.OnClickListener() {

						public void onClick(View view) {
							AutoCompleteTextView textView = (AutoCompleteTextView) ((Dialog) dialog)
									.findViewById(R.id.text);

							// Time zone entry works only when the text changed since the last OK;
							// pressing OK on unchanged text does nothing and the dialog stays
							// open. Exactly one match saves that zone's ID. No match shows the
							// fail toast. Several matches, for example three, fill the dropdown
							// with their names so the user can narrow the choice.
							if (currentProperty.equals(TIME_LOCATION_LABEL)) {
								String prevPropertyValue = currentPropertyValue;
								currentPropertyValue = textView
										.getEditableText().toString();
								if (!currentPropertyValue
										.equals(prevPropertyValue)) {

									TimeZone[] tz = CalendarService
											.getTimeZone(currentPropertyValue);
									if (tz.length == 1) {
										showSavedToast("");

										// The matched zone's ID is stored, not the text as typed.
										currentPropertyValue = tz[0].getID();
										properties.setViewItem(
												currentProperty,
												currentPropertyValue);
										properties.updateSettingData(
												getApplicationContext(),
												currentProperty,
												currentPropertyValue);
										dismissDialog(dialog);
										showProperties(showIndex);

									} else if (tz.length == 0) {
										showFailToast("");

									} else {
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												textEntryView.getContext(),
												R.layout.property_item,
												CalendarService
														.TimeZoneName(tz));
										textView.setAdapter(adapter);
										textView.showDropDown();
									}
								}

							} else if (currentProperty
									.equals(TEMPERATURE_LOCATION_LABEL)) {

								String prevPropertyValue = currentPropertyValue;
								currentPropertyValue = textView
										.getEditableText().toString();
								if (!currentPropertyValue
										.equals(prevPropertyValue)) {
									String[] locations = null;
									if (SystemManager
											.isOnline(getApplicationContext())) {
										YahooLocationService p = new YahooLocationService(
												textEntryView.getContext());
										locations = p
												.getPlaces(currentPropertyValue);

									}

									if (locations != null
											&& locations.length > 1
											&& !currentPropertyValue
													.contains(")")) {
										ArrayAdapter<String> adapter = new ArrayAdapter<String>(
												textEntryView.getContext(),
												R.layout.property_item,
												locations);

										textView.setAdapter(adapter);
										textView.showDropDown();
									} else {

										// setWOEID may replace currentPropertyValue with a
										// resolved place name before the value is saved below.
										if (setWOEID(textEntryView.getContext())) {
											showSavedToast("");

											properties.setViewItem(
													currentProperty,
													currentPropertyValue);
											properties.updateSettingData(
													getApplicationContext(),
													currentProperty,
													currentPropertyValue);
											dismissDialog(dialog);
											showProperties(showIndex);
										} else {
											showFailToast("");

										}
									}
								}
							} else {

								// Only font size reads the typed text. For spinner-backed
								// properties, currentPropertyValue was already set by the spinner
								// listener.
								if (isFontSizeProperty(currentProperty)) {

									currentPropertyValue = textView
											.getEditableText().toString();
								}

								properties.setViewItem(currentProperty,
										currentPropertyValue);
								properties
										.updateSettingData(
												getApplicationContext(),
												currentProperty,
												currentPropertyValue);
								dismissDialog(dialog);
								showProperties(showIndex);
							}
						}
					});
				}
			});
			dialog = dialogSave;

			break;

		// The registration dialog appends a timestamp followed by "<br>" to an internal storage
		// file. Its name is the integer R.string.appName id followed by the entered code. The code
		// is then passed to MyLicense, and the action menu reopens.
		case DIALOG_SYSTEM_REGISTER:
			final View registerView = factory.inflate(R.layout.register_system, null);
			registerView.getContext().setTheme(R.style.listDialogTheme);
			final EditText rego = (EditText) registerView.findViewById(R.id.rego);

			dialog = new AlertDialog.Builder(this).setIcon(R.drawable.register)
					.setTitle(getString(R.string.register_system)).setView(registerView)
					.setPositiveButton(R.string.ok,

					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog,
								int whichButton) {

							TextFile.appendInternalStorageFile(
									getApplicationContext(),
									(new StringBuilder())
											.append(R.string.appName)
											.append(rego.getText().toString())
											.toString(),
									(new StringBuilder())
											.append(new SimpleDateFormat(
													"yyyyMMdd_HHmmss")
													.format(Calendar
															.getInstance()
															.getTime()))
											.append("<br>").toString());

							MyLicense.setAppType(R.string.appName, rego
									.getText().toString());

							dismissDialog(dialog);

							showMenuDialog();
						}
					})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									moveTaskToBack(false);
								}
							}).create();

			break;
		}
		return dialog;
	}

	/**
	 * Resolves the location in either direction while online. An integer value is taken as a WOEID
	 * and swapped for its place name when the lookup finds one. Any other value is looked up for
	 * its WOEID. For example, "12345" resolving to "Town" stores WOEID 12345 and leaves "Town" as
	 * the value. Offline, or when nothing resolves, it returns false.
	 */
	private boolean setWOEID(Context c) {

		boolean bRet = false;

		YahooLocationService p = new YahooLocationService(c);
		String WOEID = null;
		String location = null;
		if (SystemManager.isOnline(this)
				&& SystemManager.isInteger(currentPropertyValue)) {

			location = p.getLocationByWOEID(currentPropertyValue);
			if (location != null && !location.isEmpty()) {
				WOEID = currentPropertyValue;
				currentPropertyValue = location;
			}

		} else {

			if (SystemManager.isOnline(this)) {
				WOEID = p.getWOEIDByLocation(currentPropertyValue);
			}
		}

		// The WOEID is saved under the properties table name. The result is true only if
		// WeatherPreferences accepts it.
		if (WOEID != null) {
			WeatherPreferences weatherPreferences = WeatherPreferences
					.getInstance(c);
			bRet = weatherPreferences
					.setLocation(properties.getTableName(), WOEID);

		}
		return bRet;
	}

	/**
	 * Runs before each show, so the same cached dialog is reconfigured for whichever row
	 * currentProperty now names.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// A local, so the dialog's list never replaces the activity's listView field.
		ListView listView = ((AlertDialog) dialog).getListView();

		switch (id) {

		case DIALOG_TEXT_ENTRY:
		case DIALOG_SYSTEM_RESET:

			// The layout's own list replaces the dialog list and is hidden. Input goes through
			// either the spinner or the text box.
			listView = (ListView) dialog.findViewById(R.id.list);

			listView.setVisibility(View.INVISIBLE);

			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					200, 200);

			String title = getString(R.string.choose) + " " + currentProperty;
			dialog.setTitle(title);

			final Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
			final AutoCompleteTextView textView = (AutoCompleteTextView) dialog
					.findViewById(R.id.text);

			// The allowed values for the current property come from the array resource returned by
			// settingValueList.
			ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(this,
					properties.settingValueList(currentProperty),
					R.layout.dialog);

			// Time zone and place use free text, with the allowed-values array as suggestions,
			// prefilled with the current value.
			if (currentProperty.equals(TIME_LOCATION_LABEL)
					|| currentProperty.equals(TEMPERATURE_LOCATION_LABEL)) {
				textView.setInputType(InputType.TYPE_CLASS_TEXT);
				textView.setAdapter(adapter);
				textView.setVisibility(View.VISIBLE);
				spinner.setVisibility(View.INVISIBLE);
				textView.setText(currentPropertyValue);

			} else {

				// Font size uses free text with the font_size array as suggestions. Threshold 1
				// starts suggestions after one typed character.
				if (isFontSizeProperty(currentProperty)) {

					adapter = new ArrayAdapter<String>(
							textView.getContext(),
							android.R.layout.simple_list_item_1,
							this.getResources().getStringArray(
									R.array.font_size));
					spinner.setVisibility(View.INVISIBLE);
					textView.setVisibility(View.VISIBLE);
					textView.setInputType(InputType.TYPE_CLASS_TEXT);
					textView.setAdapter(adapter);
					textView.setText(currentPropertyValue);
					textView.setThreshold(1);

					adapter.setNotifyOnChange(true);
				} else {
					// Every other property uses the spinner, preselected at the current value's
					// position in the allowed-values array.
					spinner.setVisibility(View.VISIBLE);
					textView.setVisibility(View.INVISIBLE);

					spinner.setLayoutParams(layoutParams);

					try {

						spinner.setAdapter(adapter);

						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								new ViewGroup.LayoutParams(
										ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
						layoutParams2.height = 100;
						layoutParams2.width = 200;
						spinner.setLayoutParams(layoutParams2);
						spinner.setSelection(Settings.getSettingPos(
								PropertyEditor.this.getApplicationContext(),
								properties.settingValueList(currentProperty),
								currentPropertyValue));
						// Each selection is saved immediately. An item containing "Color" is first
						// saved as its text, then the dialog closes and the colour picker opens,
						// and the chosen colour overwrites it.
						spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							public void onItemSelected(
									AdapterView<?> mylistview, View view,
									int pos, long id) {
								String selectItem = (String) mylistview
										.getItemAtPosition(pos);
								String neverItem = "";
								currentPropertyValue = selectItem;

								if (currentPropertyValue
										.equals(neverItem) == false
										&& selectItem.equals(neverItem)) {
									PropertyEditor.this.dismissDialog(dialog);
								} else {
									String color = "Color";
									if (selectItem.contains(color)) {
										dismissDialog(dialog);
										pickColor();
									} else {
										currentPropertyValue = selectItem;
									}
								}

								properties.setViewItem(currentProperty,
										currentPropertyValue);
								properties
										.updateSettingData(
												getApplicationContext(),
												currentProperty,
												currentPropertyValue);

							}

							public void onNothingSelected(
									AdapterView<?> mylistview) {
							}

						});
					} catch (Exception ex) {

					}

				}
			}

			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);

			setDialogSize(dialog, 300, 250);
			break;

		// Fills the registration dialog with the device IMEI from SystemManager.
		case DIALOG_SYSTEM_REGISTER:

			TextView IMEI = (TextView) dialog.findViewById(R.id.IMEI);
			IMEI.setText("   IMEI: "
					+ (SystemManager.getIMEI(this)));

			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
			((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);

			break;
		}
	}

	/**
	 * Matches any property whose name contains "Font Size", so several font-size rows share this
	 * handling.
	 */
	private boolean isFontSizeProperty(String propertyName) {
		return propertyName.contains("Font Size");
	}

	/**
	 * Opens the picker starting at transparent. The chosen colour is stored as its signed decimal
	 * int; for example, opaque red 0xFFFF0000 is saved as "-65536". The list then refreshes.
	 */
	public void pickColor() {
		ColorPickerDialog colorDialog = new ColorPickerDialog(activity,
				new ColorPickerDialog.OnColorChangedListener() {
					public void colorChanged(int color) {

						currentPropertyValue = String.valueOf(color);
						properties.setViewItem(currentProperty,
								currentPropertyValue);
						properties.updateSettingData(getApplicationContext(),
								currentProperty, currentPropertyValue);
						showProperties(showIndex);
					}
				}, Color.TRANSPARENT);

		colorDialog.show();

	}

	/**
	 * All toasts are centred on the window and shown with the long duration; only the icon
	 * differs.
	 */
	private void showFreeWareToast(String msg) {

		showToast(msg, R.drawable.sorry, windowWidth() / 2,
				windowHeight() / 2, Toast.LENGTH_LONG);
	}

	private void showSavedToast(String msg) {

		showToast(msg, R.drawable.pencil, windowWidth() / 2,
				windowHeight() / 2, Toast.LENGTH_LONG);
	}

	private void showFailToast(String msg) {

		showToast(msg, R.drawable.sorry, windowWidth() / 2,
				windowHeight() / 2, Toast.LENGTH_LONG);
	}

	/**
	 * Runs a menu action by code. Reset is refused with a toast for shareware, and the other codes
	 * either open an activity or close this one.
	 */
	private void menuDialogAction(int which) {
		switch (which) {
		case MENU_RESET_SYSTEM:
			if (SystemManager.isShareware()) {
				String sorry = getApplicationContext().getString(
						R.string.not_available);

				showFreeWareToast(sorry);
			} else {
				resetSystem();
			}
			break;

		case MENU_WEATHER_VIEW:
			launchFunction(WeatherView.class, new String[] { "webmap" },
					ACTIVITY_WEATHER_VIEW);

			break;
		case MENU_EULA:
			launchFunction(Eula.class, new String[] { "eula" }, ACTIVITY_EULA);

			break;
		case MENU_HELP:
			launchFunction(Help.class, new String[] { "help" }, ACTIVITY_HELP);
			break;
		case MENU_EXIT:
			finish();
			break;

		}

	}

	/**
	 * Puts each string in as extras data0, data1, and so on. For example, {"help"} gives
	 * data0="help" before the activity starts.
	 */
	protected void launchFunction(Class<?> c, String[] data, int opt) {
		Intent intent = new Intent(this, c);
		for (int i = 0; i < data.length; i++)
			intent.putExtra(("data" + i), data[i]);
		startActivityForResult(intent, opt);
	}

	// check whether service is running or not
	private boolean isServiceRunning(String serviceName) {
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am
				.getRunningServices(Integer.MAX_VALUE);

		for (ActivityManager.RunningServiceInfo service : services) {

			if (serviceName.equals(service.service.getClassName())) {

				return true;
			}

		}

		return false;
	}

	private void showMenuDialog() {
		// A dialog to show actions
		final AlertDialog.Builder menuPropertyDialog = new AlertDialog.Builder(
				PropertyEditor.this);
		int arrID;
		// The menu array depends on the license type: shareware gets the registration menu,
		// freeware a reduced one, and other builds the full one.
		if (SystemManager.isShareware()) {

			arrID = R.array.property_operation_registration_menu;
		} else {
			if (SystemManager.isFreeware()) {

				arrID = R.array.freeware_property_operation_menu;
			} else {
				arrID = R.array.property_operation_menu;
			}
		}
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,
				R.layout.system_dialog,
				getResources().getStringArray(arrID));

		menuPropertyDialog.setIcon(R.drawable.configure)
				.setTitle(R.string.settings)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					// The clicked position is used directly as the MENU_ action code.
					public void onClick(DialogInterface dialog, int which) {
						menuDialogAction(which);
					}
				});
		final AlertDialog dialog = menuPropertyDialog.create();

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (event.getAction()) {
				case KeyEvent.ACTION_DOWN:
					// if back press
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						dismissDialog(dialog);
						break;
					case KeyEvent.KEYCODE_MENU:

						dismissDialog(dialog);
						break;
					}
					break;
				}

				return false;
			}
		});
		dialog.getListView();

		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

	}

	/**
	 * Wraps the page index around four pages: -1 becomes 3, and 4 becomes 0.
	 */
	private int wrapShowIndex(int showIndex) {
		if (showIndex < 0)

			showIndex = 3;
		else if (showIndex > 3)
			showIndex = 0;
		return showIndex;
	}

	private void showPrevList() {
		showIndex = wrapShowIndex(--showIndex);
		showProperties(showIndex);
		// The page turns in from 90 degrees to flat. showNextList uses -90 to turn in from the
		// other side.
		animateListView(getListView(), 90, 0, ANIMATION_ROTATE_Y);
	}

	private void showNextList() {

		showIndex = wrapShowIndex(++showIndex);
		showProperties(showIndex);
		animateListView(getListView(), -90, 0, ANIMATION_ROTATE_Y);
	}

	/**
	 * Back and search close the screen, menu opens the action menu, and the Alt keys turn pages.
	 * Alt keys return false, so they are also passed on. Search returns result code KEYCODE_SEARCH
	 * with the launch intent.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			// if back press
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				finish();
				bRet = true;
				break;
			case KeyEvent.KEYCODE_ALT_LEFT:

				showPrevList();
				bRet = false;
				break;
			case KeyEvent.KEYCODE_ALT_RIGHT:

				showNextList();
				bRet = false;
				break;
			case KeyEvent.KEYCODE_MENU:
				showMenuDialog();
				bRet = true;
				break;
			case KeyEvent.KEYCODE_SEARCH: {
				// if search press
				setResult(KeyEvent.KEYCODE_SEARCH, getIntent());
				finish();
				bRet = true;
			}
				break;
			}
			break;
		default:
			bRet = false;
		}
		return bRet;
	}

	/**
	 * Rotations pivot on the list centre with depth 310 and, like the other effects, last 1500 ms.
	 * Option 3 fades from transparent to half opacity, and option 4 shrinks the list to its
	 * centre.
	 */
	public void animateListView(ListView listView, int fromDegree,
			int toDegree, int opt) {
		// Find center of listview
		float centerX = listView.getWidth() / 2.0f;
		float centerY = listView.getHeight() / 2.0f;

		// Create the animation selected by opt
		Animation rotation = null;
		switch (opt) {
		case ANIMATION_ROTATE_Y:
			rotation = new Rotate3dAnimation(fromDegree, toDegree, centerX,
					centerY, 310.0f, false);
			rotation.setDuration(1500);
			break;
		case ANIMATION_ROTATE_X:
			rotation = new Rotate3dAnimation(fromDegree, toDegree, centerX,
					centerY, 310.0f, false);
			((Rotate3dAnimation) rotation).setRotateDir(2);
			rotation.setDuration(1500);
			break;
		case 3:

			rotation = new AlphaAnimation(0.0f, 0.5f);
			rotation.setDuration(1500);
			break;
		case 4:
			rotation = new ScaleAnimation(1.0f, 0.0f, 1.0f,
					0.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			rotation.setDuration(1500);
			break;

		}

		// Start the animation on the listview
		listView.startAnimation(rotation);
	}

	/**
	 * State 2 means a long press just opened the menu, so the click is ignored. Otherwise the
	 * row's name and value are loaded and the editor opens. State 1 then blocks the long-press
	 * branch until the next ACTION_DOWN.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (state == 2) {

		} else {

			currentProperty = properties.getViewItem(position, 0);
			currentPropertyValue = properties.getViewItem(position, 1);
			showDialog(DIALOG_TEXT_ENTRY);
			state = 1;
		}
	}

	/**
	 * Asks for confirmation before resetting. On OK it runs the shrink animation, drops the
	 * database only for freeware, clears and reloads the settings, sets RESULT_OK, and closes the
	 * screen 200 ms later.
	 */
	public void resetSystem() {

		int msgResId = R.string.dialog_reset_system_message;
		if (SystemManager.isShareware()) {

			msgResId = R.string.dialog_reload_property_message;
		}
		ArrayAdapter<Object> adapter = new ArrayAdapter<Object>(this,
				R.layout.system_dialog,

				new String[] { (getString(msgResId)) });
		final AlertDialog alertDialog = new AlertDialog.Builder(this).setIcon(
				R.drawable.alert).setTitle(R.string.dialog_reset_system)
				.setAdapter(adapter, null).create();
		setDialogSize(alertDialog, 300, 250);

		alertDialog.setButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						animateListView(getListView(), 90, 0, 4);
						getListView().refreshDrawableState();
						DatabaseQuery query = new DatabaseQuery(
								getApplicationContext());
						if (SystemManager.isFreeware()) {
							query.dropDB();
						}
						properties.getSettings().clear();
						properties.setup(true);

						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						// The timer closes the screen 200 ms after OK, while the shrink animation
						// runs. Cancelling inside run stops the 1 ms repeat after its first call.
						final Timer myTimer = new Timer();

						myTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								backToCaller();
								finish();
								myTimer.cancel();
							}
						}, 200, 1);

					}
				});

		alertDialog.setButton2(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		// The message row sits in the dialog's list, which is disabled so it cannot be tapped or
		// highlighted.
		ListView listView = alertDialog.getListView();
		listView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.metal));
		listView.setSelector(R.color.transparent);
		listView.setDivider(null);
		listView.setEnabled(false);
		listView.getContext().setTheme(R.style.propertyTheme);
		alertDialog.getContext().setTheme(R.style.propertyTheme);
		alertDialog.show();
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);

	}

	private Button setButtonWidth(Button btn) {
		btn.setWidth(2);
		return btn;
	}

	/**
	 * Sends an explicit broadcast with the UPDATE_SETTING action to the WidgetWeather receiver.
	 */
	private void notifyUpdateTime() {
		Intent intent = new Intent(PropertyEditor.this, WidgetWeather.class);
		intent.setAction("com.ralratix.weather.widget.UPDATE_SETTING");
		sendBroadcast(intent);
	}

	@Override
	public void onPause() {

		super.onPause();
	}

	@Override
	public void onInit(int status) {

	}

	@Override
	public void onDestroy() {
		// Broadcasts on every close, whether through back, exit, reset or the corner long press,
		// before the activity is torn down.
		notifyUpdateTime();
		super.onDestroy();
	}

	/**
	 * Sets RESULT_OK with extra "data" set to "*". Callers use it before finish, so the launching
	 * activity receives this result.
	 */
	private void backToCaller() {
		Intent i = new Intent(PropertyEditor.this, this.getClass());
		i.putExtra("data", "*");
		setResult(RESULT_OK, i);
	}
}
