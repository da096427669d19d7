package com.ralratix.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ralratix.weather.view.Eula;
import com.ralratix.weather.view.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void firstStartOpensEula() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(Eula.class.getName(), next.getComponent().getClassName());
		Eula eula = Robolectric.buildActivity(Eula.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
