/*
 * Runs the settings editor's Place look-up over real HTTP. A PlacesServer process is launched once
 * for the whole class, and the class waits until it is listening. One test then enters names and
 * WOEIDs in row 0 and checks both the row's text and the WOEID that WeatherPreferences keeps for
 * Properties.TABLE_NAME. Each step builds on the WOEID left by the step before it.
 */
package com.ralratix.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;

import com.ralratix.weather.model.Properties;
import com.ralratix.weather.model.WeatherPreferences;
import com.ralratix.weather.view.OptionEditor;
import com.ralratix.weather.view.PropertyEditor;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** The settings editor's Place look-up against the places stand-in server in stubs/. */
public class PlacesTest extends AppTest {
	/**
	 * One server process is shared by every test in the class and killed after the last one.
	 */
	private static Process server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The JDK's java launcher runs the single source file directly on port 8765. Stderr is
		// merged into stdout so the readiness line below can be read from one stream.
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/PlacesServer.java", "8765").redirectErrorStream(true).start();
		// The server prints its listening line only after start(), so reading that one line blocks
		// until the port accepts connections.
		new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
	}

	@AfterClass
	public static void stopServer() {
		server.destroy();
	}

	private static String woeid() {
		return WeatherPreferences.getInstance(context()).getLocation(Properties.TABLE_NAME);
	}

	@Test
	public void placeLookUps() {
		PropertyEditor editor = start(PropertyEditor.class, "", OptionEditor.class.getName());
		// several matches fill the drop-down; a picked entry stores the place and its WOEID
		AlertDialog dialog = enterText(editor, 0, "lon");
		AutoCompleteTextView text = dialog.findViewById(R.id.text);
		// "lon" is only part of a name, so the server returns every place containing it; here that
		// is two. Their "name (WOEID)" entries fill the drop-down.
		assertEquals(2, text.getAdapter().getCount());
		assertTrue(dialog.isShowing());
		text.setText(text.getAdapter().getItem(1).toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFalse(dialog.isShowing());
		// The picked entry is shown whole, and its WOEID in brackets is what gets stored.
		assertEquals("London, Canada (4063)", rowValue(editor, 0));
		assertEquals("4063", woeid());
		// one match stores the typed name and its WOEID
		enterText(editor, 0, "paris");
		// When exactly one place matches, the Place property keeps the text as typed, in lower
		// case, not the server's name for it.
		assertEquals("paris", new Properties(context(), false).get("Place"));
		assertEquals("615702", woeid());
		// a WOEID is stored with its place's name
		enterText(editor, 0, "1118370");
		assertEquals("Tokyo, Japan", rowValue(editor, 0));
		assertEquals("1118370", woeid());
		// no match shows the fail toast and keeps the dialog open
		ShadowToast.reset();
		dialog = enterText(editor, 0, "Atlantis");
		assertTrue(dialog.isShowing());
		assertEquals(1, ShadowToast.shownToastCount());
		// A failed look-up leaves the WOEID from the previous step in place.
		assertEquals("1118370", woeid());
	}
}
