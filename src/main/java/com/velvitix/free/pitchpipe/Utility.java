/*
 * Drives the pitch pipe: it maps a touch angle on the wheel to one of thirteen notes, plays that
 * note through SoundManager and shows its note tile, and it can chain a third and a fifth after
 * the note to sound a triad. applyPreferences must run before any note is played, because it finds
 * the views, sets the colour images and key offset, loads the chosen voice on a worker thread and
 * starts the watcher thread. The watcher counts mTileDisplayTimer down in 100 ms steps; when the
 * timer reaches zero with a note still selected, it posts mComplete to the UI handler, whose
 * onCompletion plays the next chord tone or blanks the tile. Pause and Destroy end the watcher
 * loop.
 */
package com.velvitix.free.pitchpipe;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.HashMap;

public class Utility implements Runnable {

	/**
	 * Message codes for handler: run sends mSOUNDS_LOADED once the voice is registered, and the
	 * watcher sends mComplete when a note's display time runs out.
	 */
	private final int mSOUNDS_LOADED = 5;
	private final int mComplete = 2;
	
	
	private SoundManager mSoundManager;
    private ProgressDialog mProgressDialog;
    
    private Context mCtx;
    private Activity mAct;
    
    private ImageView mMajorButtonIV;
    private ImageView mMinorButtonIV;
    private ImageView mPitchPipeIV;
    
    private int mMinorUpR;
    private int mMinorDownR;
    private int mMajorUpR;
    private int mMajorDownR;
    
    private ImageView mTileIV;
       
	
	private String mVoice;
    private String mColorScheme;
    private String mPitchPipe;
    /**
     * Maps note index (1..25) to a tile image; addTiles fills it once in the constructor, and it
     * is read each time a note is shown.
     */
    private HashMap<Integer, Integer> mTileToneMap;
    
    /**
     * Index of the note now showing, 0 when none; the watcher posts a completion only while this
     * is nonzero, and resets it to 0 before posting.
     */
    private int mSelected = 0;
    /**
     * Added to the wheel position to pick a sound index: 0 for the C to C wheel and 5 for the F to
     * F wheel, so position 1 plays index 6 on the latter.
     */
    private int mOffset = 0;
    /**
     * Triad toggle states, 0 for up and 1 for down; buttonPressed keeps at most one of them at 1.
     */
    private int mMinorTrdBtnStatus = 0;
    private int mMajorTrdBtnStatus = 0;
	
    /**
     * Milliseconds left before the watcher reports the current tone finished; each play sets it to
     * mDelay, and every watcher tick lowers it by 100.
     */
    private int mTileDisplayTimer = 0;
	
	private int mRoot = 0;
	private int mMajThird = 0;
	private int mMinThird = 0;
	private int mFifth = 0;
	
	/**
	 * Set to 1 once the third, or the fifth, of the current chord has played; playSound clears
	 * both, so a new root starts the chain again.
	 */
	private int mThirdPlayed = 0;
	private int mFifthPlayed = 0;
	
	/**
	 * Voice whose sounds were last registered; applyPreferences compares it with the chosen voice,
	 * so sounds load only when that choice changes.
	 */
	private String mVoiceLoaded = "Not Loaded";
	
	public static final String PREFS_NAME = "pitchPipePrefereces";
	
	private int mDelay = 1000;
	private HashMap<Integer, Integer> mToneMap; 
	
	/**
	 * True while a watcher thread is looping; applyPreferences starts a new watcher only when this
	 * is false.
	 */
	private boolean mRunning = false;
	/**
	 * The watcher thread now counting; an older watcher that wakes to find another here ends, so a
	 * quick pause and resume leaves only one running.
	 */
	private volatile Thread mWatcher;
	
	
	/**
	 * Registers the tile images at once but no sounds; those come from run, on the thread that
	 * applyPreferences starts.
	 */
	public Utility(Context ctx, Activity vAct) {
		super();
		mCtx = ctx;
		mAct = vAct;
		
		mToneMap = new HashMap<Integer, Integer> ();
		mTileToneMap = new HashMap<Integer, Integer> ();
		mSoundManager = new SoundManager();
        
		mSoundManager.initSounds(ctx);
		
		addTiles();
	}
	
	/**
	 * Turns the stored length setting into milliseconds: the default 5 gives (5 + 5) * 100 = 1000,
	 * and 0 gives 500. The result is a multiple of 100, so the watcher's 100 ms decrements land
	 * exactly on zero.
	 */
	public void setDelay(int pDelay) {
		mDelay = (pDelay + 5) * 100;
	}
	
	/**
	 * Must run again after every setContentView, because the image views held here belong to the
	 * inflated layout.
	 */
	private void setUpViews() {
		mPitchPipeIV = (ImageView)mAct.findViewById(R.id.PitchWheel);
		mMinorButtonIV = (ImageView)mAct.findViewById(R.id.MinorTriad);
		mMajorButtonIV = (ImageView)mAct.findViewById(R.id.MajorTriad);
		mTileIV = (ImageView)mAct.findViewById(R.id.Selectedtile); 
	}
	
	
	/**
	 * Called on resume and on configuration change, and it re-reads the saved settings each time,
	 * so changes made on the settings screen take effect on return.
	 */
	public void applyPreferences() {
		
		setUpViews();
		SharedPreferences settings = mCtx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		mColorScheme = settings.getString("ColorScheme", "Red");
		mVoice = settings.getString("Voice", "Piano");
		mPitchPipe = settings.getString("PitchPipe", "C to C");
		setDelay(settings.getInt("SoundLength", 5));  
		
		// Clears the triad toggles and chord progress, so a resumed or rotated screen starts with
		// both buttons up and no chord in progress.
		mMinorTrdBtnStatus = 0;
		mMajorTrdBtnStatus = 0;

		mRoot = 0;
		mMajThird = 0;
		mMinThird = 0;
		mFifth = 0;

		mThirdPlayed = 0;
		mFifthPlayed = 0;

		mSelected = 0;
		
		
		// Any scheme other than Red or Blue falls through to the black images, and any pitch pipe
		// other than C to C selects the F wheel with an offset of 5.
		if (mColorScheme.equals("Red")) {
			mMinorUpR   = R.drawable.red_minor_triad_up;
			mMinorDownR = R.drawable.red_minor_triad_down;
			mMinorButtonIV.setImageResource(mMinorUpR);
			
			mMajorUpR   = R.drawable.red_major_triad_up;
			mMajorDownR = R.drawable.red_major_triad_down;
			mMajorButtonIV.setImageResource(mMajorUpR);
			
			if (mPitchPipe.equals("C to C")) {
				mPitchPipeIV.setImageResource(R.drawable.red_c_c_chromatic);
				mOffset = 0;
			} else {
				mPitchPipeIV.setImageResource(R.drawable.red_f_f_chromatic);
				mOffset = 5;
			}
			
		} else if (mColorScheme.equals("Blue")) {
			mMinorUpR   = R.drawable.blue_minor_triad_up;
			mMinorDownR = R.drawable.blue_minor_triad_down;
			mMinorButtonIV.setImageResource(mMinorUpR);
			
			mMajorUpR   = R.drawable.blue_major_triad_up;
			mMajorDownR = R.drawable.blue_major_triad_down;
			mMajorButtonIV.setImageResource(mMajorUpR);
			
			if (mPitchPipe.equals("C to C")) {
				mPitchPipeIV.setImageResource(R.drawable.blue_c_c_chromatic);
				mOffset = 0;
			} else {
				mPitchPipeIV.setImageResource(R.drawable.blue_f_f_chromatic);
				mOffset = 5;
			}
		} else {
			mMinorUpR   = R.drawable.black_minor_triad_up;
			mMinorDownR = R.drawable.black_minor_triad_down;
			mMinorButtonIV.setImageResource(mMinorUpR);
			
			mMajorUpR   = R.drawable.black_major_triad_up;
			mMajorDownR = R.drawable.black_major_triad_down;
			mMajorButtonIV.setImageResource(mMajorUpR);
			
			if (mPitchPipe.equals("C to C")) {
				mPitchPipeIV.setImageResource(R.drawable.black_c_c_chromatic);
				mOffset = 0;
			} else {
				mPitchPipeIV.setImageResource(R.drawable.black_f_f_chromatic);
				mOffset = 5;
			}
		}
		
		// mVoiceLoaded is updated before the thread starts, so a second call made while loading
		// does not start another load.
		if (!mVoice.equals(mVoiceLoaded)) {
	        mProgressDialog = ProgressDialog.show(mAct, 
		       	       			 "Loading...", "Loading Preferences");
			
			Thread lThread = new Thread(this);
			
			mVoiceLoaded = mVoice;
			lThread.start();	
		}
		
		if (mRunning == false) {
			WatchForCompletion();
		}

	}	
	
	/**
	 * Maps the wheel angle, in degrees clockwise from straight up within -180..180, onto thirteen
	 * sectors about 26 degrees wide starting at 12. For example, -90 becomes 270 and falls in
	 * sector 10; with offset 5 that plays index 15 and makes 15 the chord root. An angle exactly
	 * on a boundary such as 38, or one at or below 12 or at or above 347, selects no sector and
	 * plays nothing.
	 */
	public void playSound(int Degrees) {
		
		int lPending = mSelected;
		mSelected = 0;
		    		
	    if(Degrees < 0)
	         Degrees += 360;
	    
		if (Degrees > 12 && Degrees < 38) {
			
			mSelected = 1;
			
		} else if (Degrees > 38 && Degrees < 64) {
			
			mSelected = 2;
						
		} else if(Degrees > 64 && Degrees < 90) {
			
			mSelected = 3;
			
		} else if(Degrees > 90 && Degrees < 116) {
			
			mSelected = 4;
			
		} else if(Degrees > 116 && Degrees < 141) {
			
			mSelected = 5;
			
		} else if(Degrees > 141 && Degrees < 167) {
			
			mSelected = 6;
			
		} else if(Degrees > 167 && Degrees < 193) {
			
			mSelected = 7;
			
		} else if(Degrees > 193 && Degrees < 219) {
			
			mSelected = 8;
			
		} else if(Degrees > 219 && Degrees < 245) {
			
			mSelected = 9;
			
		} else if(Degrees > 245 && Degrees < 271) {
			
			mSelected = 10;
			
		} else if(Degrees > 271 && Degrees < 297) {
			
			mSelected = 11;
			
		} else if(Degrees > 297 && Degrees < 322) {
			
			mSelected = 12;
			
		} else if(Degrees > 322 && Degrees < 347) {
			
			mSelected = 13;
			
		} else {
			
			// A note still in progress keeps its completion; with none, the watcher posts nothing.
			mSelected = (lPending != 0) ? -1 : 0;
		}
		
		// The highest root is 5 + 13 = 18, and its fifth is 25, the last registered index, so
		// chained tones stay within the 25 sounds and tiles.
		if (mSelected > 0) {
			
			mTileDisplayTimer = mDelay;
			
			mSoundManager.playSound(mOffset + mSelected)	;
			mTileIV.setImageResource(mTileToneMap.get(mOffset + mSelected));
			mRoot = mOffset + mSelected;
			
			mThirdPlayed = 0;
			mFifthPlayed = 0;
			
		}
		
	}
	
	/**
	 * A major third is four semitones above the root, so root 15 plays index 19. Setting mSelected
	 * and the timer makes the watcher fire again when the tone ends, which moves onCompletion on
	 * to the fifth.
	 */
	private void playMajorThird() {
		
		mMajThird = mRoot + 4;
		mSelected = mMajThird;
		
		mTileDisplayTimer = mDelay;
		
		mTileIV.setImageResource(mTileToneMap.get(mMajThird));
		mSoundManager.playSound(mMajThird);
		
	}
	
	/**
	 * Three semitones above the root, so root 15 plays index 18.
	 */
	private void playMinorThird() {
		
		mMinThird = mRoot + 3;
		mSelected = mMinThird;
		
		mTileDisplayTimer = mDelay;
		
		mTileIV.setImageResource(mTileToneMap.get(mMinThird));
		mSoundManager.playSound(mMinThird);
	
	}
	
	/**
	 * Seven semitones above the root; this is the last tone of the chain, and the next
	 * onCompletion blanks the tile.
	 */
	private void playFifth() {
		
		mFifth = mRoot + 7;
		mSelected = mFifth;

		mTileDisplayTimer = mDelay;
		
		mTileIV.setImageResource(mTileToneMap.get(mFifth));
		mSoundManager.playSound(mFifth);
		
	}
	
	/**
	 * Registers indices 1 to 25 as two chromatic octaves plus a top note, matching the numbering
	 * used by addTiles and by the root arithmetic.
	 */
	private void addPianoSounds() {
    	
    	mSoundManager.addSound(1, 	R.raw.c5);
    	mSoundManager.addSound(2, 	R.raw.c5s_db);
    	mSoundManager.addSound(3, 	R.raw.d);
    	mSoundManager.addSound(4, 	R.raw.d5s_e5b);
    	mSoundManager.addSound(5, 	R.raw.e5);
    	mSoundManager.addSound(6, 	R.raw.f5);
    	mSoundManager.addSound(7, 	R.raw.f5s_g5b);
    	mSoundManager.addSound(8, 	R.raw.g5);
    	mSoundManager.addSound(9, 	R.raw.g5s_a5b);
    	mSoundManager.addSound(10, 	R.raw.a5);
    	mSoundManager.addSound(11, 	R.raw.a5s_b5b);
    	mSoundManager.addSound(12, 	R.raw.b5);
    	
    	mSoundManager.addSound(13,	R.raw.c6);
    	mSoundManager.addSound(14, 	R.raw.c6s_d6b);
    	mSoundManager.addSound(15, 	R.raw.d6);
    	mSoundManager.addSound(16, 	R.raw.d6s_e6b);
    	mSoundManager.addSound(17, 	R.raw.e6);
    	mSoundManager.addSound(18, 	R.raw.f6);
    	mSoundManager.addSound(19, 	R.raw.f6s_g6b);
    	mSoundManager.addSound(20, 	R.raw.g6);
    	mSoundManager.addSound(21, 	R.raw.g6s_a6b);
    	mSoundManager.addSound(22, 	R.raw.a6);
    	mSoundManager.addSound(23, 	R.raw.a6s_b6b);
    	mSoundManager.addSound(24, 	R.raw.b6);
    	mSoundManager.addSound(25, 	R.raw.c7);
	
    	mVoiceLoaded = "Piano";
    	
	}
		
	/**
	 * Uses the same index layout as the piano set, so switching voices needs no change to the note
	 * arithmetic.
	 */
	private void addOrganSounds() {
    	
    	mSoundManager.addSound(1, 	R.raw.ro_c5);
    	mSoundManager.addSound(2, 	R.raw.ro_c5s_d5f);
    	mSoundManager.addSound(3, 	R.raw.ro_d5);
    	mSoundManager.addSound(4, 	R.raw.ro_d5s_e5f);
    	mSoundManager.addSound(5, 	R.raw.ro_e5);
    	mSoundManager.addSound(6, 	R.raw.ro_f5);
    	mSoundManager.addSound(7, 	R.raw.ro_f5s_g5f);
    	mSoundManager.addSound(8, 	R.raw.ro_g5);
    	mSoundManager.addSound(9, 	R.raw.ro_g5s_a5f);
    	mSoundManager.addSound(10, 	R.raw.ro_a5);
    	mSoundManager.addSound(11, 	R.raw.ro_a5s_b5f);
    	mSoundManager.addSound(12, 	R.raw.ro_b5);
    	
    	mSoundManager.addSound(13,	R.raw.ro_c6);
    	mSoundManager.addSound(14, 	R.raw.ro_c6s_d6f);
    	mSoundManager.addSound(15, 	R.raw.ro_d6);
    	mSoundManager.addSound(16, 	R.raw.ro_d6s_e6f);
    	mSoundManager.addSound(17, 	R.raw.ro_e6);
    	mSoundManager.addSound(18, 	R.raw.ro_f6);
    	mSoundManager.addSound(19, 	R.raw.ro_f6s_g6f);
    	mSoundManager.addSound(20, 	R.raw.ro_g6);
    	mSoundManager.addSound(21, 	R.raw.ro_g6s_a6f);
    	mSoundManager.addSound(22, 	R.raw.ro_a6);
    	mSoundManager.addSound(23, 	R.raw.ro_a6s_b6f);
    	mSoundManager.addSound(24, 	R.raw.ro_b6);
    	mSoundManager.addSound(25, 	R.raw.ro_c7);
	
    	mVoiceLoaded = "Reed Organ";
    	
	}

	/**
	 * Indices twelve apart share an image, so 13 and 25 reuse the image of 1.
	 */
	private void addTiles() {
		
		
		addTile(1, R.drawable.c_tile);
		addTile(2, R.drawable.csdf_tile);
		addTile(3, R.drawable.d_tile);
		addTile(4, R.drawable.dsef_tile);
		addTile(5, R.drawable.e_tile);
		addTile(6, R.drawable.f_tile);
		addTile(7, R.drawable.fsgf_tile);
		addTile(8, R.drawable.g_tile);
		addTile(9, R.drawable.gsaf_tile);
		addTile(10, R.drawable.a_tile);
		addTile(11, R.drawable.asbf_tile);
		addTile(12, R.drawable.b_tile);
	
		addTile(13, R.drawable.c_tile);
		addTile(14, R.drawable.csdf_tile);
		addTile(15, R.drawable.d_tile);
		addTile(16, R.drawable.dsef_tile);
		addTile(17, R.drawable.e_tile);
		addTile(18, R.drawable.f_tile);
		addTile(19, R.drawable.fsgf_tile);
		addTile(20, R.drawable.g_tile);
		addTile(21, R.drawable.gsaf_tile);
		addTile(22, R.drawable.a_tile);
		addTile(23, R.drawable.asbf_tile);
		addTile(24, R.drawable.b_tile);
		addTile(25, R.drawable.c_tile);
		
	}
	
	/**
	 * The major and minor buttons act as mutually exclusive toggles: pressing one releases the
	 * other and flips itself. Any string other than Major is treated as minor.
	 */
	public void buttonPressed(String xBtn) {
		
		if (xBtn.equals("Major")) {
			if (mMinorTrdBtnStatus != 0) {
				mMinorTrdBtnStatus = 0;
				mMinorButtonIV.setImageResource(mMinorUpR);
			}
			
			if (mMajorTrdBtnStatus != 0) {
				mMajorTrdBtnStatus = 0;
				mMajorButtonIV.setImageResource(mMajorUpR);
			} else {
				mMajorTrdBtnStatus = 1;
				mMajorButtonIV.setImageResource(mMajorDownR);
			}
			
		} else {
			if (mMajorTrdBtnStatus != 0) {
				mMajorTrdBtnStatus = 0;
				mMajorButtonIV.setImageResource(mMajorUpR);
			}
			
			if (mMinorTrdBtnStatus != 0) {
				mMinorTrdBtnStatus = 0;
				mMinorButtonIV.setImageResource(mMinorUpR);
			} else {
				mMinorTrdBtnStatus = 1;
				mMinorButtonIV.setImageResource(mMinorDownR);						
			}
		}		
	}

	private void addTile(int Index, int TileID) {
		mTileToneMap.put(Index, TileID);
	}
	
    /**
     * Runs on the UI thread each time the watcher reports a tone finished. With a triad button
     * down, the first call plays the third, the second plays the fifth and the third blanks the
     * tile; with no button down, the tile is blanked at once.
     */
    public void onCompletion() {
   	 
   	 mSoundManager.stopSound();
   	 
   	 if (mMinorTrdBtnStatus + mMajorTrdBtnStatus > 0) {
   		 
   		 if (mThirdPlayed == 0) {
   			 
   			 mThirdPlayed = 1;
   			 
   			 // A nonzero sum with the major status not 1 means the minor button is down.
   			 if (mMajorTrdBtnStatus == 1)
   				 playMajorThird();
   			 else
   				 playMinorThird();
   			 
   		 } else if (mFifthPlayed == 0) {
   			 
   			 mFifthPlayed = 1;
   			 
    			 playFifth();
    			 
   		 } else {
   			 
   			 mTileIV.setImageResource(R.drawable.blank_tile);
   			 
   		 }
   		 
   	 } else {
   		 mTileIV.setImageResource(R.drawable.blank_tile);
   	 }
    
     }
	
  
 	/**
 	 * Runs on the loader thread that applyPreferences starts: it registers the voice's sounds,
 	 * then posts mSOUNDS_LOADED so the UI thread dismisses the progress dialog. A voice other than
 	 * the two known names registers nothing but still dismisses the dialog.
 	 */
 	@Override
 	public void run() {
 		
		if (mVoice.equals("Piano")) {
			
			addPianoSounds();
			
		} else if (mVoice.equals("Reed Organ")) {
			
			addOrganSounds();
			
		}
		
		handler.sendMessage(Message.obtain(handler, mSOUNDS_LOADED));

	}
		
	/**
	 * Created when Utility is constructed, so it delivers messages on that thread's looper; the
	 * activity builds Utility in onCreate, so onCompletion and the dialog dismissal run on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				case mComplete:
					
					onCompletion();
					break;
					
				case mSOUNDS_LOADED:
										
					mProgressDialog.dismiss();
					break;
			}
		}
	};

	
   /**
    * Ends the watcher loop only after its current sleep; applyPreferences starts a fresh watcher
    * on resume.
    */
   void Pause() {
	    	mRunning = false;
	    	
	}
   
  /**
   * Stops the watcher, then releases the sounds through SoundManager.
   */
  void Destroy() {
 	 	mRunning = false;
 	 	mSoundManager.cleanUp();
 	 	
  }

  
	/**
	 * Each 100 ms tick lowers the timer by 100. When the timer is zero with a note selected, the
	 * watcher clears mSelected and posts mComplete once, so the next post waits for another note
	 * to play; clearing first keeps the selection that onCompletion sets for the next chord tone.
	 */
	void WatchForCompletion() {

		mRunning = true;
		
		Thread t = new Thread() {

			public void run() {
								
				while(mRunning && mWatcher == this) {
					 
					 try {
						 
						 sleep(100);
						 
						 if (mTileDisplayTimer == 0 && mSelected != 0) {
							 
							 mSelected = 0;
							 handler.sendMessage(Message.obtain(handler, mComplete));
							 
						 } else if (mTileDisplayTimer != 0) {
							 
							 mTileDisplayTimer = mTileDisplayTimer - 100;
							 
						 }
						 
					 } catch (InterruptedException e) {
						 e.printStackTrace();
					 }
				}
					
			
			}
		};

		mWatcher = t;
		t.start();
	}  
}
