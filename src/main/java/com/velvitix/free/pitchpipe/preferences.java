/*
 * Shows a settings screen that loads the stored color scheme, voice, pitch pipe range, sound
 * length and splash-screen choice into its widgets, then writes them back when Back is pressed.
 * onCreate reads the private preferences file named by PREFS_NAME and then opens a notice dialog.
 * savePreferences writes the same keys, commits them and closes the activity. getPro opens a store
 * listing.
 */
package com.velvitix.free.pitchpipe;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

public class preferences extends Activity{

	private Spinner mColor,mVoice,mPitchPipe;
	private SeekBar mSoundLengthSB;
	private CheckBox mCheckBox;
	public static final String PREFS_NAME = "pitchPipePrefereces";
	/**
	 * Dialog id passed to showDialog; onCreateDialog ignores the id, so any id yields the same
	 * notice.
	 */
	private final int mFreeDialog = 1;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    switch (keyCode) {

	    // Back saves and finishes here; returning true consumes the key, so the default Back
	    // handling never runs.
	    case KeyEvent.KEYCODE_BACK:
	    	savePreferences();
	    	return true;
	    }
	    // Every other key returns false, reporting it unhandled without calling the superclass.
	    return false;
	}	
	
	@Override
    protected Dialog onCreateDialog(int id) {
        return new AlertDialog.Builder(this)
            
            .setTitle(R.string.freeTitle)
            .setMessage(R.string.feeVersion)
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                // Empty listener: the button only dismisses the dialog.
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })

            .create();
    }
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preferences);
		mColor = (Spinner) findViewById(R.id.ColorSchemeSP);
		mVoice = (Spinner) findViewById(R.id.VoiceSP);
		mPitchPipe = (Spinner) findViewById(R.id.PitchPipeSP);
		mSoundLengthSB = (SeekBar) findViewById(R.id.SoundLength);
		mCheckBox = (CheckBox) findViewById(R.id.showSplashScreen);
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		ArrayAdapter mColorArray = (ArrayAdapter) mColor.getAdapter();
		// Spinners store strings, so the saved text is mapped back to an index through the
		// adapter; a missing key falls back to "Red".
		int position = mColorArray.getPosition(settings.getString("ColorScheme", "Red"));
		mColor.setSelection(position);
		ArrayAdapter mVoiceArray = (ArrayAdapter) mVoice.getAdapter();
		int position2 = mVoiceArray.getPosition(settings.getString("Voice", "Piano"));
		mVoice.setSelection(position2);
		ArrayAdapter mPitchPipeArray = (ArrayAdapter) mPitchPipe.getAdapter();
		int position3 = mPitchPipeArray.getPosition(settings.getString("PitchPipe", "C To C"));
		mPitchPipe.setSelection(position3);
		mCheckBox.setChecked(settings.getBoolean("SplashScreen", false));
		mSoundLengthSB.setProgress(settings.getInt("SoundLength", 5));
		// Runs on every creation, so the notice appears each time the screen opens.
		showDialog(mFreeDialog);
	}

	public void savePreferences(){
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Keys must match those read in onCreate; the cast assumes the spinner adapters hold
		// String items.
		String selected = (String) mColor.getSelectedItem();
		editor.putString("ColorScheme", selected);
		String selectedVoice = (String) mVoice.getSelectedItem();
		editor.putString("Voice", selectedVoice);
		String selectedPitchPipe = (String) mPitchPipe.getSelectedItem();
		editor.putString("PitchPipe", selectedPitchPipe);
		int length = mSoundLengthSB.getProgress();
		editor.putInt("SoundLength", length);
		editor.putBoolean("SplashScreen", mCheckBox.isChecked());
		// Commit the edits!
		editor.commit(); 
		finish();
	}
	
	/**
	 * The View parameter fits Android's signature for an onClick handler declared in a layout.
	 */
	public void getPro(View v){
		Intent goToMarket = new Intent(Intent.ACTION_VIEW)
			                .setData(Uri.parse("market://details?id=com.velvitix.pro.pitchpipe"));
			startActivity(goToMarket);
	}
}
