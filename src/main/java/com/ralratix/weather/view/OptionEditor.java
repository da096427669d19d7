/*
 * Shows the app's options as a two-column name and value list and lets the user edit each one in a
 * dialog. Each edit is written to the Options view and through Options.updateOptionData. A tap on
 * a row stores its name and value in currentOption and currentOptionValue. showDialog then builds
 * the entry dialog once and prepares it before each show, offering either a free-text field or a
 * spinner of allowed values. Horizontal swipes and the Alt keys cycle showIndex through four pages
 * with a 3D rotation, and a long press opens a settings menu whose positions map straight onto the
 * MENU_ constants. Destroying the activity broadcasts a settings update to the weather widget.
 */
package com.ralratix.weather.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ralratix.weather.model.Options;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the list's touch listener, so swipe and long-press gestures are read before
 * the list's own click handling; that handling still runs because onTouch returns false.
 */
public class OptionEditor extends MyListActivity implements View.OnTouchListener {
    /**
     * Ids passed to showDialog; DIALOG_TEXT_ENTRY and DIALOG_SYSTEM_RESET share one dialog layout,
     * and DIALOG_LIST and DIALOG_SHORTCUTS build nothing.
     */
    private static final int DIALOG_TEXT_ENTRY = 0;
    private static final int DIALOG_SYSTEM_RESET = 1;
    private static final int DIALOG_LIST = 2;
    private static final int DIALOG_SHORTCUTS = 3;
    private static final int DIALOG_SYSTEM_REGISTER = 4;
    /**
     * MENU_ values double as list positions in the settings menu dialog, so their order from 0 to
     * 5 must match the order of entries in both menu string arrays.
     */
    private static final int MENU_RESET_SYSTEM = 0;
    /**
     * Request codes for startActivityForResult, handed back to onActivityResult.
     */
    private static final int ACTIVITY_PROPERTY_EDITOR = 0;
    private static final int ACTIVITY_EULA = 1;
    private static final int ACTIVITY_HELP = 2;
    private static final int MENU_PROPERTY_EDITOR = 1;
    private static final int MENU_EULA = 2;
    private static final int MENU_HELP = 3;
    private static final int MENU_REGISTER = 4;
    private static final int MENU_EXIT = 5;
    /**
     * Animation kinds for animateListView, which also accepts 3 for a fade and 4 for a shrink.
     */
    private static final int ANIMATION_ROTATE_Y = 1;
    private static final int ANIMATION_ROTATE_X = 2;
    /**
     * Name and value of the row last tapped; onPrepareDialog reads them to fill the entry dialog,
     * and the OK button and spinner write the edited value back under this name.
     */
    private String currentOption = "";
    private String currentOptionValue = "";
    /**
     * Kept so the anonymous dialog listeners can reach the activity.
     */
    private Activity activity;
    private Options options;
    private ListView listView;
    private TextView leftText;
    /**
     * Page index shown, kept in the range 0 to 3 by wrapShowIndex.
     */
    private int showIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;

        // When extras are present, data0 must hold a decimal integer string, or Integer.valueOf
        // throws and creation fails.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            style_2 = Integer.valueOf(extras.getString("data0"));
        }

        // leftText is still null when passed here; only the first view of the returned array is
        // used, and it must be assigned before showOptions writes the title into it.
        TextView[] tv = customTitleView(R.layout.option_editor,leftText,new TextView(this),R.id.container,R.layout.custom_title,R.id.leftText,R.id.rightText);
        leftText = tv[0];

        setup();
        showIndex = 0;

        setTheme(R.style.optionTheme);
        listView = getListView();
        // Must exist before any row is tapped, since onListItemClick and the dialog handlers read
        // and write through this instance.
        options = new Options(this,false);

        setWindowBackground();

        // Shows page 0 once leftText, listView and options are all ready.
        showOptions(showIndex);

        if(SystemManager.isShareware()){
            // This shows the registration dialog on every create while the build is shareware.
            menuDialogAction(MENU_REGISTER);
        }
    }

    private void setWindowBackground() {
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.notepad_bg1));
    }

    private void setup() {
        listView = getListView();
        // Sizes the list through the superclass helpers before the custom title feature is set.
        setListViewHeight(listView);
        setListViewWidth(listView);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);
        // Be aware, the application developer/you can change the behaviour with this parameters.
        // 1. User is able to make a scroll action during the items are being processed.
        listView.setEnabled(true);

        setScreenState(1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Picks the menu theme from the display size before the superclass builds the menu.
        Point size = SystemManager.getDisplaySize(this);
        setTheme(MyMenu.getMenuTheme(size));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // getMenuItemOrder gives the item's order from 1 to 6, which is one above the matching
        // MENU_ constant; any other order does nothing.
        switch (MyMenu.getMenuItemOrder(item.getItemId())) {
            case 1:
                menuDialogAction(MENU_RESET_SYSTEM);
                break;
            case 2:
                menuDialogAction(MENU_PROPERTY_EDITOR);
                break;
            case 3:
                menuDialogAction(MENU_EULA);
                break;
            case 4:
                menuDialogAction(MENU_HELP);
                break;
            case 5:
                menuDialogAction(MENU_REGISTER);
                break;
            case 6:
                menuDialogAction(MENU_EXIT);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The EULA and help results are ignored, and the property editor's falls through.
        switch (requestCode) {
            case ACTIVITY_EULA:
                switch (resultCode) {
                    default:
                }
                break;
            case ACTIVITY_HELP:
                switch (resultCode) {
                    default:
                }
                break;
        }
    }

    /**
     * Returns the same trimmed options title for every index.
     */
    private String getTitle(int showIndex){
        return getApplicationContext().getString(R.string.options).trim();
    }

    private void setListView(ListView listView) {
        // ArrayList.clone is shallow, so the adapter gets its own list but shares each row's map
        // with Options.
        ArrayList<HashMap<String, String>> showOptions = (ArrayList<HashMap<String, String>>)
                Options.getOptions().clone();

        // Each row map supplies its name under COL_1_NAME and its value under COL_2_NAME, shown in
        // col1 and col2 of the two_columns layout.
        SimpleAdapter adapter = new SimpleAdapter(
                this,
                showOptions,
                R.layout.two_columns,
                new String[]{Settings.COL_1_NAME,Settings.COL_2_NAME},
                new int[]{R.id.col1,R.id.col2}
        );

        listView.setAdapter(adapter);
    }

    /**
     * Rebuilds the adapter on every call, which is how an edited value becomes visible after the
     * OK button.
     */
    private void showOptions(int showIndex) {
        ListView listView = getListView();
        listView.setClickable(true);
        listView.setItemsCanFocus(true);
        listView.setOnTouchListener(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        leftText.setText(getTitle(showIndex));
        setListView(listView);

        Drawable divider =getResources().getDrawable(R.drawable.divider);
        listView.setDivider(divider);
        listView.setDividerHeight(1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Exceptions from the gesture code are swallowed, and returning false lets the list still
        // handle the same event as a tap.
        try{
            onListViewTouch(event);
        }catch (Exception e){

        }
        return false;
    }

    /**
     * Uses state as a gesture flag: -1 after each touch down, 1 once a tap has opened the entry
     * dialog, and 2 once a long press has been handled, so the click that ends a long press is
     * ignored by onListItemClick.
     */
    private void onListViewTouch(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                screenX = event.getX();
                state = -1;
                break;
            case MotionEvent.ACTION_UP:
                // Horizontal travel of more than 100 pixels turns the page: down at x 50 and up at
                // x 180 gives 130 and the next page, while down at x 200 and up at x 60 gives -140
                // and the previous page.
                if (event.getX() - screenX > 100) {
                    listView.setEnabled(false);
                    showNextList();
                } else if (event.getX() - screenX < -100) {
                    listView.setEnabled(false);
                    showPrevList();
                } else {
                    // Shorter moves count as a long press only when held longer than 2000 ms and
                    // no tap has already opened the entry dialog in this gesture.
                    int optionTime = 2000;
                    if (state != 1 && optionTime != 0 && event.getEventTime() - event.getDownTime() > optionTime) {
                        listView.setEnabled(false);
                        state = 2;
                        // long press in the bottom-left corner leaves the editor
                        if(event.getX()<10 && event.getRawY() > SystemManager.getDisplaySize(this).getY()-10 ){
                            // The corner is within 10 pixels of the left edge and of the display's
                            // bottom, using raw screen Y; backToCaller saves settings and sets
                            // RESULT_OK before finish closes the activity.
                            backToCaller();
                            finish();
                        }
                        else {
                            showMenuDialog();
                        }
                    }
                }
                break;
        }
        // Re-enabled after every event, so the disabling above only lasts while the page change or
        // menu is handled.
        listView.setEnabled(true);
    }

    /**
     * Fixed width of 200 pixels, pinned to the parent's right edge, y pixels from the top.
     */
    private void setSpinnerPosition(Spinner spinner, int y){
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(200, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = y;
        spinner.setLayoutParams(lp);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls this once per id the first time showDialog is used and caches the result;
        // content that changes per show is set in onPrepareDialog.
        AlertDialog dialog = null;
        LayoutInflater factory = LayoutInflater.from(this);

        switch (id) {
            case DIALOG_TEXT_ENTRY:
            case DIALOG_SYSTEM_RESET:

                final View textEntryView = factory.inflate(R.layout.option_item_entry, null);
                textEntryView.getContext().setTheme(R.style.listDialogTheme);

                // The title is a placeholder space that onPrepareDialog replaces with the option's
                // name.
                dialog = new AlertDialog.Builder(this).setIcon(R.drawable.configure)
                        .setView(textEntryView)
                        .setTitle(" ")
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Menu, Search and Back on key down all close the dialog;
                                // returning false still lets the dialog run its own key handling.
                                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                                    switch (keyCode) {
                                        case KeyEvent.KEYCODE_MENU:
                                        case KeyEvent.KEYCODE_SEARCH:
                                            dismissDialog(dialog);
                                            break;
                                        case KeyEvent.KEYCODE_BACK:
                                            dismissDialog(dialog);
                                            break;
                                    }
                                }
                                return false;
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                AutoCompleteTextView textView = (AutoCompleteTextView)((Dialog) dialog).findViewById(R.id.text);
                                // The text field is visible only for free-text options; for
                                // spinner options currentOptionValue was already set by the
                                // spinner listener.
                                if(textView.getVisibility()== View.VISIBLE){
                                    currentOptionValue = textView.getEditableText().toString();
                                }
                                // Updates the in-memory row first, then the stored data, then
                                // rebuilds the list so the new value shows.
                                options.setViewItem(currentOption, currentOptionValue);
                                Options.updateOptionData(getApplicationContext(), currentOption, currentOptionValue);
                                dismissDialog(dialog);
                                showOptions(showIndex);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Cancel sends the whole task to the background rather than only
                                // closing the dialog.
                                activity.moveTaskToBack(false);
                            }
                        })
                        .create();
                break;
            case DIALOG_LIST:
            // No dialog is built for these ids, so null is returned.
            case DIALOG_SHORTCUTS:
                break;
            case DIALOG_SYSTEM_REGISTER:
                final View textEntryView1 = factory.inflate(R.layout.register_system, null);
                textEntryView1.getContext().setTheme(R.style.listDialogTheme);
                final EditText rego = (EditText) textEntryView1.findViewById(R.id.rego);

                dialog = new AlertDialog.Builder(this).setIcon(R.drawable.register)
                        .setTitle(getString(R.string.register_system))
                        .setView(textEntryView1)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Appends a yyyyMMdd_HHmmss timestamp followed by <br> to an
                                // internal-storage file whose name joins the numeric app name
                                // resource id and the entered code.
                                TextFile.appendInternalStorageFile(getApplicationContext(),String.valueOf(R.string.appName)+rego.getText().toString(),
                                        new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime())+"<br>");
                                // The entered code is then handed to MyLicense with the app name
                                // id, and the settings menu is reopened.
                                MyLicense.setAppType(R.string.appName,rego.getText().toString());
                                dismissDialog(dialog);
                                showMenuDialog();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                activity.moveTaskToBack(false);
                            }
                        })
                        .create();
                break;
        }
        return dialog;
    }

    /**
     * Runs before every show of a managed dialog, so it refreshes title, input mode and value for
     * whichever option was tapped last.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        // A local, so the dialog's list never replaces the activity's listView field that
        // onListViewTouch enables and disables.
        ListView listView = ((AlertDialog) dialog).getListView();
        dialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.metal));

        switch (id) {
            case DIALOG_TEXT_ENTRY:
            case DIALOG_SYSTEM_RESET:

                int layout = R.layout.dialog;
                // The dialog's own list view is hidden and shrunk to zero size so only the spinner
                // or the text field takes space.
                listView = (ListView) dialog.findViewById(R.id.list);
                listView.setVisibility(ListView.INVISIBLE);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0,0);
                listView.setLayoutParams(lp);

                // The option name is appended so the substring checks below match on it.
                String title = getString(R.string.choose) + " " + currentOption;
                dialog.setTitle(title);

                Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
                AutoCompleteTextView textView = (AutoCompleteTextView) dialog.findViewById(R.id.text);

                ArrayAdapter<?> adapter = ArrayAdapter.createFromResource(this, Options.optionValueList(currentOption), layout);
                // free-text options get a text field, all others a spinner
                if(title.indexOf("Location")>0 || title.indexOf("Greeting")>0){
                    // Password masking is reached only for titles that also contain Location or
                    // Greeting; each indexOf must return more than 0, so a match at the very start
                    // of the title would not count.
                    if(title.indexOf("Password")>0){
                        textView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                    else{
                        textView.setInputType(InputType.TYPE_CLASS_TEXT );
                    }
                    // The same value list feeds the text field's suggestions, and the current
                    // value is shown for editing.
                    textView.setAdapter(adapter);
                    textView.setVisibility(AutoCompleteTextView.VISIBLE);
                    spinner.setVisibility(Spinner.INVISIBLE);
                    textView.setText(currentOptionValue);
                }
                else{
                    spinner.setVisibility(Spinner.VISIBLE);
                    textView.setVisibility(AutoCompleteTextView.INVISIBLE);
                    // lp is still the zero-size params from above; inside the try it is replaced
                    // by full-width params.
                    spinner.setLayoutParams(lp);

                    // Any failure while wiring the spinner is swallowed, so the dialog still
                    // shows.
                    try {
                        spinner.setAdapter(adapter);
                        lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        spinner.setLayoutParams(lp);
                        // Starts on the position of the current value within the option's value
                        // list.
                        spinner.setSelection(Options.getOptionValuePos(currentOption, currentOptionValue));
                        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Each selection is saved at once, in the Options view and in
                                // stored data, without waiting for OK, and is also copied into the
                                // hidden text field.
                                String value = (String) parent.getItemAtPosition(position);
                                String checkValue = "";

                                currentOptionValue = value;
                                if(!currentOptionValue .equals(checkValue)&& value.equals(checkValue)) {
                                    dismissDialog(dialog);
                                }

                                AutoCompleteTextView textView = (AutoCompleteTextView) dialog.findViewById(R.id.text);
                                textView.setText(currentOptionValue);
                                options.setViewItem(currentOption, currentOptionValue);
                                Options.updateOptionData(getApplicationContext(), currentOption, currentOptionValue);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                    } catch (Exception e) {
                    }
                }
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                break;
            case DIALOG_SYSTEM_REGISTER:
                // Shows the device IMEI from SystemManager next to the code entry field.
                TextView IMEI = (TextView)dialog.findViewById(R.id.IMEI);
                IMEI.setText("   IMEI: "+ SystemManager.getIMEI(this));
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                break;
        }
    }

    private void showFreeWareToast(String msg){
        // Centers the toast at half the window's width and height, with the sorry icon and long
        // duration.
        showToast(msg,R.drawable.sorry,windowWidth()/2,windowHeight()/2, Toast.LENGTH_LONG);
    }

    /**
     * which is either a MENU_ constant from the options menu or a list position from
     * showMenuDialog; values outside 0 to 5 do nothing.
     */
    private void menuDialogAction(int which){
        switch (which){
            case MENU_RESET_SYSTEM:
                // Reset is refused with a toast in shareware builds.
                if(SystemManager.isShareware()){
                    showFreeWareToast(getApplicationContext().getString(R.string.not_available));
                }
                else{
                    resetSystem();
                }
                break;
            case MENU_EULA:
                launchFunction(Eula.class,new String[]{"eula"},ACTIVITY_EULA);
                break;
            case MENU_HELP:
                launchFunction(Help.class, new String[]{"help"}, ACTIVITY_HELP);
                break;
            case MENU_REGISTER:
                // In non-shareware builds the register entry closes the editor with
                // RESULT_CANCELED instead.
                if(SystemManager.isShareware()) {
                    showDialog(DIALOG_SYSTEM_REGISTER);
                }
                else{
                    setResult(RESULT_CANCELED, getIntent());
                    finish();
                }
                break;
            case MENU_PROPERTY_EDITOR:
                // PropertyEditor receives data0 as an empty string and data1 as this class's name.
                launchFunction(PropertyEditor.class, new String[]{"",OptionEditor.class.getName()}, ACTIVITY_PROPERTY_EDITOR);
                break;
            case MENU_EXIT:
                setResult(RESULT_CANCELED, getIntent());
                finish();
                break;
        }

    }

    @Override
    protected void launchFunction(Class<?> fun,String [] data,int opt){
        // Each array element becomes an extra named data plus its index, so {"eula"} arrives as
        // data0 equal to eula.
        Intent i = new Intent(this,fun);
        for(int j=0;j<data.length;j++){
            i.putExtra("data"+j,data[j]);
        }
        startActivityForResult(i, opt);
    }

    /**
     * Asks for all running services, using Integer.MAX_VALUE as the limit, and compares each one's
     * class name with the given name exactly.
     */
    private boolean isServiceRunning(String serviceClassName){
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (serviceClassName.equals(runningServiceInfo.service.getClassName())){
                return true;
            }
        }
        return false;
    }

    private void showMenuDialog() {
        // The shareware and full menus come from different string arrays, but both are read by
        // position as MENU_ constants in menuDialogAction.
        int menuId = 0;
        if(SystemManager.isShareware()) {
            menuId = R.array.option_operation_registration_menu;
        }else{
            menuId = R.array.option_operation_menu;
        }
        ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(this, R.layout.system_dialog, getResources().getStringArray(menuId));
        AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.configure).setTitle(R.string.settings).setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                menuDialogAction(which);
            }
        }).create();
        // Menu only closes the menu; Back also stores the settings before closing.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_MENU:
                            dismissDialog(dialog);
                            break;
                        case KeyEvent.KEYCODE_BACK:
                            dismissDialog(dialog);
                            options.storeSettings(getApplicationContext(), R.string.appName);
                            break;
                    }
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
     * Wraps the page index around four pages: -1 becomes 3 and 4 becomes 0; only a step of one
     * past either end is handled.
     */
    private int wrapShowIndex(int showIndex){
        if (showIndex < 0) {
            showIndex = 3;
        } else if (showIndex > 3) {
            showIndex = 0;
        }
        return showIndex;
    }

    private void showPrevList(){
        // The pre-decrement changes showIndex before wrapping, so from page 0 it goes to -1 and
        // wraps to 3.
        showIndex=wrapShowIndex(--showIndex);
        showOptions(showIndex);
        // Starting at 90 or -90 degrees and ending at 0 sets the direction the page turns in.
        animateListView(getListView(), 90, 0, ANIMATION_ROTATE_Y);
    }

    private void showNextList(){
        showIndex=wrapShowIndex(++showIndex);
        showOptions(showIndex);
        // Starting at -90 turns the page the opposite way from showPrevList.
        animateListView(getListView(), -90, 0, ANIMATION_ROTATE_Y);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Alt keys change page and fall through to return false; Search finishes with
        // KEYCODE_SEARCH as the result code; Back stores settings and finishes but returns false
        // so default handling also runs; every other key is consumed.
        boolean done = true;
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ALT_LEFT:
                    showPrevList();
                    break;
                case KeyEvent.KEYCODE_ALT_RIGHT:
                    showNextList();
                    break;
                case KeyEvent.KEYCODE_SEARCH:
                    setResult(KeyEvent.KEYCODE_SEARCH, getIntent());
                    finish();
                    return done;
                case KeyEvent.KEYCODE_MENU:
                    showMenuDialog();
                    return done;
                case KeyEvent.KEYCODE_BACK:
                    options.storeSettings(this, R.string.appName);
                    finish();
                    return false;
                default:
                    return done;
            }
        }
        return false;
    }

    public void animateListView(ListView listView, int start, int end, int opt) {
        // The pivot is the list's center, for example 240 and 400 for a 480 by 800 list; the
        // rotations use depth 310 and every kind lasts 1500 ms.
        float centerX = listView.getWidth() / 2.0f;
        float centerY = listView.getHeight() / 2.0f;
        Animation animation = null;
        switch (opt) {
            case ANIMATION_ROTATE_Y:
                animation = new Rotate3dAnimation(start, end,
                        centerX, centerY, 310.0f, false);
                animation.setDuration(1500);
                break;
            case ANIMATION_ROTATE_X:
                animation = new Rotate3dAnimation(start, end,
                        centerX, centerY, 310.0f, false);
                ((Rotate3dAnimation) animation).setRotateDir(2);
                animation.setDuration(1500);
                break;
            // Fades from transparent to half opacity; start and end are not used by this case or
            // the next.
            case 3:
                animation = new AlphaAnimation(0.0f, 0.5f);
                animation.setDuration(1500);
                break;
            case 4:
                // Shrinks to nothing around the list's center.
                animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(1500);
                break;
        }
        listView.startAnimation(animation);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A tap that ends a long press is ignored; otherwise the row's name and value are loaded
        // and the entry dialog opens, and state becomes 1 so the same gesture cannot also count as
        // a long press.
        if (state != 2) {

            currentOption = options.getViewItem(position, 0);
            currentOptionValue = options.getViewItem(position, 1);

            showDialog(DIALOG_TEXT_ENTRY);
            state = 1;
        }
    }

    public void resetSystem() {
        // Asks for confirmation first; nothing changes unless OK is pressed.
        String [] text ={getString(R.string.dialog_reset_system_message)};

        ArrayAdapter<Object> arrayAdapter = new ArrayAdapter<Object>(this, R.layout.message_box, text);
        AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.drawable.alert).setTitle(R.string.dialog_reset_system).setAdapter(arrayAdapter, null).create();
        dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                /* User clicked Yes so do some stuff */
                animateListView(getListView(), 90, 0, 4);
                getListView().refreshDrawableState();
                // Drops the database, clears stored settings and the in-memory settings map, then
                // rebuilds defaults with Options.setup(true), in that order so the rebuild starts
                // from empty.
                DatabaseQuery query = new DatabaseQuery(getApplicationContext());
                query.dropDB();
                Options.clearSettings(getApplicationContext(), R.string.appName);
                Options.getSettings().clear();
                Options.setup(true);
                Intent data = new Intent();
                setResult(RESULT_OK, data);

                // leave the editor shortly after the reset
                Timer myTimer = new Timer();
                // Fires after 200 ms with a 1 ms repeat period; cancelling inside run stops it
                // after the first run, and backToCaller saves the freshly reset settings.
                myTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        backToCaller();
                        finish();
                        myTimer.cancel();
                    }
                }, 200, 1);
            }
        }
        );
        dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }
        );
        // The message list is disabled and given a transparent selector so the text reads as a
        // message rather than a choice; the window is 400 by 300 pixels.
        ListView listView = dialog.getListView();
        listView.setBackgroundDrawable(getResources().getDrawable(R.drawable.metal));
        listView.setSelector(R.color.transparent);
        listView.setDivider(null);
        listView.setEnabled(false);
        listView.getContext().setTheme(R.style.optionTheme);
        dialog.getContext().setTheme(R.style.optionTheme);
        dialog.getWindow().setLayout(400,300);
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Saves settings and sets RESULT_OK with extra data equal to *, leaving finish to the caller
     * of this method.
     */
    private void backToCaller(){
        options.storeSettings(this,R.string.appName);
        Intent i = new Intent(this, this.getClass());
        i.putExtra("data","*");
        setResult(RESULT_OK,i);
    }

    private void notifyUpdateTime() {
        // Explicit broadcast to WidgetWeather with the UPDATE_SETTING action.
        Intent intent = new Intent(this, WidgetWeather.class);
        intent.setAction("com.ralratix.weather.widget.UPDATE_SETTING");
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Runs on every destroy, so the widget is told to refresh its settings whether or not any
        // were changed.
        notifyUpdateTime();
        super.onDestroy();
    }

    /**
     * No initialisation work is done for any status.
     */
    @Override
    public void onInit(int status) {
    }
}
