/*
 * Starts the app the way a launcher does: it asks the package manager for the launch intent and
 * builds whatever activity that intent names. It checks that this first screen is the splash and
 * that it writes its default settings over values already stored. A tap then ends the splash wait
 * early. The test polls in real time for the main-screen intent, builds the main screen from it,
 * and checks that the agreement shows.
 */
package com.velvitix.free.pitchpipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start, as the README's start command runs it: the manifest's launcher, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashWithDefaultsThenMainScreenWithAgreement() throws Exception {
		// Sends the app's log output to standard output so it shows in the test run.
		ShadowLog.stream = System.out;
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences settings = Screens.settings();
		// Blue and 0 are stored first; the splash replaces them with Red and 5, as the checks
		// below show.
		settings.edit().putString("ColorScheme", "Blue").putInt("SoundLength", 0).commit();

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(splash instanceof SplashScreen);
		System.out.println("Started " + splash.getClass().getSimpleName());

		assertEquals("Red", settings.getString("ColorScheme", null));
		assertEquals("Piano", settings.getString("Voice", null));
		assertEquals("C to C", settings.getString("PitchPipe", null));
		assertEquals(5, settings.getInt("SoundLength", 0));
		assertFalse(settings.getBoolean("SplashScreen", true));
		assertEquals(R.drawable.red_c_c_chromatic, Screens.image(splash, R.id.SPpitchWheelIV));

		// A tap ends the 5-second wait early.
		long tapped = System.currentTimeMillis();
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent next = null;
		// Polls with real sleeps, because the start happens after the tap without the test running
		// the looper. A limit of 3 s is under the 5-second wait, so a hit proves the tap cut the
		// wait short.
		while (next == null && System.currentTimeMillis() - tapped < 3000) {
			Thread.sleep(20);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertTrue(splash.isFinishing());
		assertEquals(pitchpipe.class.getName(), next.getComponent().getClassName());

		// Builds the main screen from the very intent the splash sent.
		Activity main = Robolectric.buildActivity(pitchpipe.class, next).setup().get();
		System.out.println("Started " + main.getClass().getSimpleName());
		assertTrue(Screens.agreement().isShowing());
	}
}
