/*
 * Helpers shared by the screen tests. They store settings in the same preferences file the app
 * reads, open the main screen the way a user gets past the agreement, and then wait for loading.
 * Other helpers read back which images show and which sounds played, reaching private fields by
 * reflection. startMain depends on order: setup first, then accept the agreement, then wait on the
 * newest dialog to close.
 */
package com.velvitix.free.pitchpipe;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test helpers: open the main screen as the app does, and read what it shows and plays. */
final class Screens {

	static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(SplashScreen.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static void store(String colorScheme, String pitchPipe, String voice, int soundLength) {
		// commit writes before returning, so a screen opened straight after sees these values.
		settings().edit().putString("ColorScheme", colorScheme).putString("PitchPipe", pitchPipe)
				.putString("Voice", voice).putInt("SoundLength", soundLength).commit();
	}

	static pitchpipe openMain() {
		return startMain().get();
	}

	/** Opens the main screen, accepts the agreement when it shows and waits for the voice to load. */
	static ActivityController<pitchpipe> startMain() {
		ActivityController<pitchpipe> main = Robolectric.buildActivity(pitchpipe.class).setup();
		AlertDialog agreement = agreement();
		// The dialog shows only while acceptance is not stored, so after the first acceptance in a
		// test this click is skipped.
		if (agreement != null && agreement.isShowing()) {
			agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		waitUntilLoaded();
		return main;
	}

	static void waitUntilLoaded() {
		// Takes whatever dialog was shown most recently, so this must run right after the screen
		// has shown its loading dialog.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	/** The newest agreement dialog shown, or null. */
	static AlertDialog agreement() {
		AlertDialog found = null;
		String title = RuntimeEnvironment.getApplication().getString(R.string.eula_title);
		// Keeps the last match in the shown order, which is the newest agreement dialog.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && title.equals(String.valueOf(((ShadowAlertDialog) shadowOf(dialog)).getTitle()))) {
				found = (AlertDialog) dialog;
			}
		}
		return found;
	}

	/** Runs the main looper until the condition holds, while the app's own threads keep time. */
	static void waitFor(BooleanSupplier condition) {
		long start = System.currentTimeMillis();
		// Gives up after 10 seconds. Each pass runs posted UI work, then sleeps 10 ms so the app's
		// background timing can move on.
		while (System.currentTimeMillis() - start < 10000) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	static int image(Activity activity, int id) {
		// Compares resource ids rather than drawables, since the shadow records which resource
		// each drawable was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static Utility utility(pitchpipe main) {
		return (Utility) field(main, "mUtility");
	}

	static SoundPool soundPool(pitchpipe main) {
		// Follows main, then mUtility, then mSoundManager, then mSoundPool.
		return (SoundPool) field(field(utility(main), "mSoundManager"), "mSoundPool");
	}

	static boolean played(pitchpipe main, int sound) {
		return shadowOf(soundPool(main)).wasResourcePlayed(sound);
	}

	static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the object's own class, so a field declared in a
			// superclass is not found.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
