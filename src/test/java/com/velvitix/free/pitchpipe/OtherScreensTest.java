/*
 * Robolectric tests of the screens around the main one: settings, help, about, and the links to
 * the paid version in the store. follow turns the intent that a screen last started into a running
 * activity, as the system would. Values stored through Screens.store are checked on the settings
 * screen, and the choices Back stores are read back from the same preferences and applied when the
 * main screen resumes.
 */
package com.velvitix.free.pitchpipe;

import static com.velvitix.free.pitchpipe.Screens.image;
import static com.velvitix.free.pitchpipe.Screens.openMain;
import static com.velvitix.free.pitchpipe.Screens.settings;
import static com.velvitix.free.pitchpipe.Screens.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/** Starts the screen that the activity last asked for, as the system would. */
	private static Activity follow(Activity from, Class<? extends Activity> expected) {
		// Takes the next intent off the shadow's queue of started activities, so each call sees a
		// later one.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private static void assertOpensStore(Activity activity, View link) {
		// performClick returns true only when a click listener is set, so this also checks that
		// the link is wired.
		assertTrue(link.performClick());
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.velvitix.pro.pitchpipe", market.getDataString());
	}

	@Test
	public void settingsScreenShowsStoredValuesAndBackStoresTheChoice() {
		store("Blue", "F to F", "Piano", 3);
		ActivityController<pitchpipe> mainController = Robolectric.buildActivity(pitchpipe.class).setup();
		pitchpipe main = mainController.get();
		// Menu item 1 opens settings; 2 and 3 open help and about in the test below.
		shadowOf(main).clickMenuItem(1);
		Activity screen = follow(main, preferences.class);

		// The free-version notice shows as soon as the settings screen opens, and its OK button
		// closes it.
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals(screen.getString(R.string.freeTitle), shadowOf(notice).getTitle());
		assertEquals(screen.getString(R.string.feeVersion), shadowOf(notice).getMessage());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());

		Spinner color = screen.findViewById(R.id.ColorSchemeSP);
		Spinner pitchPipe = screen.findViewById(R.id.PitchPipeSP);
		Spinner voice = screen.findViewById(R.id.VoiceSP);
		SeekBar length = screen.findViewById(R.id.SoundLength);
		CheckBox splash = screen.findViewById(R.id.showSplashScreen);
		assertEquals("Blue", color.getSelectedItem());
		assertEquals("F to F", pitchPipe.getSelectedItem());
		assertEquals("Piano", voice.getSelectedItem());
		assertEquals(3, length.getProgress());
		assertFalse(splash.isChecked());

		// By index: 2 is Black, 0 is C to C and 1 is Reed Organ, as the stored values below
		// confirm.
		color.setSelection(2);
		pitchPipe.setSelection(0);
		voice.setSelection(1);
		length.setProgress(0);
		splash.setChecked(true);
		// Back alone stores the choices; the screen finishes with them already in preferences.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
		assertEquals("Black", settings().getString("ColorScheme", null));
		assertEquals("C to C", settings().getString("PitchPipe", null));
		assertEquals("Reed Organ", settings().getString("Voice", null));
		assertEquals(0, settings().getInt("SoundLength", -1));
		assertTrue(settings().getBoolean("SplashScreen", false));

		// Resuming the main screen applies the new scheme and pipe to the wheel.
		mainController.pause().resume();
		assertEquals(R.drawable.black_c_c_chromatic, image(main, R.id.PitchWheel));
	}

	@Test
	public void helpAndAboutShowTheirPages() throws Exception {
		pitchpipe main = openMain();
		shadowOf(main).clickMenuItem(2);
		assertPage(follow(main, help.class), "help.html", "Help");
		shadowOf(main).clickMenuItem(3);
		assertPage(follow(main, About.class), "about.html", "Version");
	}

	/**
	 * The URL is checked on the web view, while the text is checked in the asset file itself,
	 * since the check does not depend on the web view rendering.
	 */
	private static void assertPage(Activity screen, String page, String text) throws Exception {
		WebView webview = screen.findViewById(R.id.webview);
		assertEquals("file:///android_asset/" + page, shadowOf(webview).getLastLoadedUrl());
		try (InputStream in = screen.getAssets().open(page)) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains(text));
		}
	}

	@Test
	public void storeLinksOpenThePaidVersion() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		assertOpensStore(splash, splash.findViewById(R.id.ImageView01));
		splash.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));

		pitchpipe main = openMain();
		ViewGroup root = main.findViewById(R.id.RelativeLayout01);
		// The link has no id, so it is found as the last child of the root layout, and the NO_ID
		// check confirms it is that unnamed view.
		View goPro = root.getChildAt(root.getChildCount() - 1);
		assertEquals(View.NO_ID, goPro.getId());
		assertOpensStore(main, goPro);

		preferences screen = Robolectric.buildActivity(preferences.class).setup().get();
		assertOpensStore(screen, screen.findViewById(R.id.button1));
	}
}
