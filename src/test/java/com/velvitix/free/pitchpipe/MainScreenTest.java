/*
 * Robolectric tests of the main screen: the agreement dialog, wheel touches and the notes they
 * play, the triad buttons, settings applied on resume, and rotation. Screens opens the screen as
 * the app does, accepting the agreement and waiting for the voice to load. What played is read
 * from the SoundPool shadow, and what shows is read as the resource each ImageView's drawable came
 * from. Timed steps go through Screens.waitFor, which idles the main looper while real time
 * passes, so elapsed-time checks compare wall-clock milliseconds.
 */
package com.velvitix.free.pitchpipe;

import static com.velvitix.free.pitchpipe.Screens.agreement;
import static com.velvitix.free.pitchpipe.Screens.field;
import static com.velvitix.free.pitchpipe.Screens.image;
import static com.velvitix.free.pitchpipe.Screens.openMain;
import static com.velvitix.free.pitchpipe.Screens.played;
import static com.velvitix.free.pitchpipe.Screens.soundPool;
import static com.velvitix.free.pitchpipe.Screens.startMain;
import static com.velvitix.free.pitchpipe.Screens.store;
import static com.velvitix.free.pitchpipe.Screens.utility;
import static com.velvitix.free.pitchpipe.Screens.waitFor;
import static com.velvitix.free.pitchpipe.Screens.waitUntilLoaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** The piano sounds by note index, 1 = C5 to 25 = C7. */
	private static final int[] PIANO = { R.raw.c5, R.raw.c5s_db, R.raw.d, R.raw.d5s_e5b, R.raw.e5, R.raw.f5,
			R.raw.f5s_g5b, R.raw.g5, R.raw.g5s_a5b, R.raw.a5, R.raw.a5s_b5b, R.raw.b5, R.raw.c6, R.raw.c6s_d6b,
			R.raw.d6, R.raw.d6s_e6b, R.raw.e6, R.raw.f6, R.raw.f6s_g6b, R.raw.g6, R.raw.g6s_a6b, R.raw.a6,
			R.raw.a6s_b6b, R.raw.b6, R.raw.c7 };

	/**
	 * Sends only an ACTION_DOWN, in the wheel's own pixel coordinates, with no UP after it. The
	 * tests therefore expect the note to play on the down event alone.
	 */
	private static void touch(pitchpipe main, float x, float y) {
		main.findViewById(R.id.PitchWheel).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** The piano note that the wheel plays at this angle, or 0 for none. */
	private static int noteAt(pitchpipe main, int degrees) {
		// wasResourcePlayed remembers every play since the last clear, so clearing first means
		// only this angle's play is counted.
		shadowOf(soundPool(main)).clearPlayed();
		// Calls playSound with an angle directly, skipping the touch geometry, so sector edges can
		// be tested degree by degree.
		utility(main).playSound(degrees);
		return playedNote(main);
	}

	/**
	 * Checks PIANO in order and returns the resource id of the first one played, or 0 if none was.
	 * If several were played, the lowest one wins.
	 */
	private static int playedNote(pitchpipe main) {
		for (int sound : PIANO) {
			if (played(main, sound)) {
				return sound;
			}
		}
		return 0;
	}

	@Test
	public void agreementShowsUntilAcceptedAndRefusingClosesTheScreen() {
		// setup runs the activity through resume, so the agreement is already showing.
		pitchpipe refused = Robolectric.buildActivity(pitchpipe.class).setup().get();
		AlertDialog agreement = agreement();
		assertTrue(agreement.isShowing());
		assertEquals(refused.getString(R.string.eula_accept),
				agreement.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The message comes from assets/EULA, so finding this phrase shows the asset was read.
		assertTrue(String.valueOf(shadowOf(agreement).getMessage()).contains("License Agreement"));
		agreement.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Runs the click work the dialog has posted before finishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refused.isFinishing());

		pitchpipe backedOut = Robolectric.buildActivity(pitchpipe.class).setup().get();
		// Refusing stored nothing, so the next screen builds a fresh agreement dialog.
		assertNotSame(agreement, agreement());
		agreement().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(backedOut.isFinishing());

		// openMain accepts the agreement. The second openMain then shows no new agreement, so
		// agreement() still returns the same last dialog.
		pitchpipe accepted = openMain();
		assertFalse(accepted.isFinishing());
		AlertDialog last = agreement();
		openMain();
		assertEquals(last, agreement());
	}

	@Test
	public void touchOnWheelPlaysSectorNoteAndBlanksTileAfterSoundLength() {
		pitchpipe main = openMain();
		// Neither point falls in a sector, so nothing plays and the tile stays blank.
		touch(main, 150, 10);
		touch(main, 290, 150);
		assertEquals(0, playedNote(main));
		assertEquals(R.drawable.blank_tile, image(main, R.id.Selectedtile));

		touch(main, 250, 50);
		assertTrue(played(main, R.raw.c5s_db));
		assertEquals(R.drawable.csdf_tile, image(main, R.id.Selectedtile));
		touch(main, 150, 290);
		// The time is taken right after the touch, so the check below measures from the play.
		long played = System.currentTimeMillis();
		assertTrue(played(main, R.raw.f5s_g5b));
		assertEquals(R.drawable.fsgf_tile, image(main, R.id.Selectedtile));
		// With no stored length, the tile blanks at least 1000 ms after the note starts.
		waitFor(() -> image(main, R.id.Selectedtile) == R.drawable.blank_tile);
		assertTrue(System.currentTimeMillis() - played >= 1000);
	}

	@Test
	public void wheelSectorsSkipTheirBoundaries() {
		pitchpipe main = openMain();
		// Worked edges: 12 and 38 play nothing, 13 through 37 play C5, and 39 starts C sharp.
		// Negative angles are accepted as well.
		assertEquals(0, noteAt(main, 0));
		assertEquals(0, noteAt(main, 12));
		assertEquals(R.raw.c5, noteAt(main, 13));
		assertEquals(R.raw.c5, noteAt(main, 37));
		assertEquals(0, noteAt(main, 38));
		assertEquals(R.raw.c5s_db, noteAt(main, 39));
		assertEquals(0, noteAt(main, 90));
		assertEquals(R.raw.a5, noteAt(main, -90));
		assertEquals(R.raw.c6, noteAt(main, -14));
		assertEquals(0, noteAt(main, 347));
	}

	@Test
	public void triadButtonsToggleAndExcludeEachOther() {
		pitchpipe main = openMain();
		View major = main.findViewById(R.id.MajorTriad);
		View minor = main.findViewById(R.id.MinorTriad);
		major.performClick();
		assertEquals(R.drawable.red_major_triad_down, image(main, R.id.MajorTriad));
		minor.performClick();
		assertEquals(R.drawable.red_major_triad_up, image(main, R.id.MajorTriad));
		assertEquals(R.drawable.red_minor_triad_down, image(main, R.id.MinorTriad));
		minor.performClick();
		assertEquals(R.drawable.red_minor_triad_up, image(main, R.id.MinorTriad));
		major.performClick();
		major.performClick();
		assertEquals(R.drawable.red_major_triad_up, image(main, R.id.MajorTriad));
	}

	@Test
	public void triadsPlayRootThirdAndFifthASoundLengthApart() {
		// A length of 0 gives a 500 ms step between chord notes, as the mDelay check in
		// settingsAreAppliedOnResume shows.
		store("Red", "C to C", "Piano", 0);
		pitchpipe main = openMain();
		main.findViewById(R.id.MajorTriad).performClick();
		assertChord(main, R.raw.e5, R.drawable.e_tile);
		// This lifts major and presses minor, so the next chord has the minor third D sharp in
		// place of E.
		main.findViewById(R.id.MinorTriad).performClick();
		assertChord(main, R.raw.d5s_e5b, R.drawable.dsef_tile);
	}

	private static void assertChord(pitchpipe main, int third, int thirdTile) {
		shadowOf(soundPool(main)).clearPlayed();
		// On the C to C wheel this point plays C5; on the F to F wheel in
		// settingsAreAppliedOnResume the same point plays F5.
		touch(main, 200, 40);
		long root = System.currentTimeMillis();
		assertTrue(played(main, R.raw.c5));
		assertEquals(R.drawable.c_tile, image(main, R.id.Selectedtile));
		waitFor(() -> played(main, third));
		assertTrue(System.currentTimeMillis() - root >= 500);
		assertEquals(thirdTile, image(main, R.id.Selectedtile));
		// The fifth has not played yet while the third shows, so the notes come one after another,
		// not together.
		assertFalse(played(main, R.raw.g5));
		waitFor(() -> played(main, R.raw.g5));
		assertEquals(R.drawable.g_tile, image(main, R.id.Selectedtile));
		waitFor(() -> image(main, R.id.Selectedtile) == R.drawable.blank_tile);
	}

	@Test
	public void settingsAreAppliedOnResume() {
		ActivityController<pitchpipe> controller = startMain();
		pitchpipe main = controller.get();

		store("Blue", "F to F", "Reed Organ", 0);
		// Resuming reads the stored settings again and shows a "Loading..." dialog while the new
		// voice loads.
		controller.pause().resume();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("Loading...", String.valueOf(shadowOf(loading).getTitle()));
		waitUntilLoaded();
		assertEquals(R.drawable.blue_f_f_chromatic, image(main, R.id.PitchWheel));
		assertEquals(R.drawable.blue_minor_triad_up, image(main, R.id.MinorTriad));
		main.findViewById(R.id.MajorTriad).performClick();
		assertEquals(R.drawable.blue_major_triad_down, image(main, R.id.MajorTriad));
		touch(main, 200, 40);
		assertTrue(played(main, R.raw.ro_f5));
		assertEquals(R.drawable.f_tile, image(main, R.id.Selectedtile));
		// A stored length of 0 gives 500; the length of 5 below gives 1000.
		assertEquals(500, field(utility(main), "mDelay"));

		store("Black", "C to C", "Reed Organ", 5);
		// There is no wait here: the wheel and button images are checked straight after resume.
		controller.pause().resume();
		assertEquals(R.drawable.black_c_c_chromatic, image(main, R.id.PitchWheel));
		assertEquals(R.drawable.black_major_triad_up, image(main, R.id.MajorTriad));
		assertEquals(1000, field(utility(main), "mDelay"));
	}

	@Test
	public void rotationRewiresTheNewViewsWithoutRestarting() {
		store("Blue", "C to C", "Piano", 5);
		ActivityController<pitchpipe> controller = startMain();
		pitchpipe main = controller.get();
		View wheel = main.findViewById(R.id.PitchWheel);
		// The land qualifier plus configurationChange keeps the same activity instance, yet a new
		// wheel view is in place; the touch below shows the new view responds.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(main, controller.get());
		assertNotSame(wheel, main.findViewById(R.id.PitchWheel));
		assertEquals(R.drawable.blue_c_c_chromatic, image(main, R.id.PitchWheel));
		touch(main, 250, 50);
		assertEquals(R.drawable.csdf_tile, image(main, R.id.Selectedtile));
	}
}
