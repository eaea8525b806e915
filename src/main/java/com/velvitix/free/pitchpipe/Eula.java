/*
 * Licence agreement shown by the main screen: until the user accepts it, each open brings the
 * dialog back with the text of assets/EULA. Accept records the acceptance; Refuse, or Back, closes
 * the activity.
 */
package com.velvitix.free.pitchpipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Eula {

	private static final String ASSET_EULA = "EULA";
	private static final String PREFS_NAME = "eula";
	private static final String ACCEPTED = "eula.accepted";

	/**
	 * Returns at once when the flag is stored; otherwise it builds a new dialog on each call, so
	 * every open before acceptance shows the agreement again. There is no path that dismisses the
	 * dialog without either storing the flag or finishing the activity.
	 */
	public static void show(final Activity activity) {
		final SharedPreferences settings = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (settings.getBoolean(ACCEPTED, false)) {
			return;
		}
		new AlertDialog.Builder(activity)
			.setTitle(R.string.eula_title)
			.setMessage(readEula(activity))
			.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// commit writes before returning, so a show call that follows straight after
					// already finds the flag and skips the dialog.
					settings.edit().putBoolean(ACCEPTED, true).commit();
				}
			})
			.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					activity.finish();
				}
			})
			.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Back cancels the dialog and lands here, so Back ends the activity just as Refuse
				// does.
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			})
			.show();
	}

	/**
	 * Reads the whole asset as UTF-8. A missing or unreadable asset becomes an unchecked
	 * exception, so show fails instead of showing an empty agreement.
	 */
	private static String readEula(Activity activity) {
		try (InputStream in = activity.getAssets().open(ASSET_EULA)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException("The agreement is missing from assets", e);
		}
	}
}
