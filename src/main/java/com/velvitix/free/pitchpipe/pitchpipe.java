/*
 * Main screen: it inflates the layout, sends wheel touches and triad button clicks to a Utility,
 * and forwards lifecycle events so preferences are applied on resume and the watcher stops on
 * pause or destroy. It also adds a banner ad that is loaded only when FreeVersion is set, starts
 * an analytics session, routes the volume keys to the music stream, and offers settings, help and
 * about screens from the options menu.
 */
package com.velvitix.free.pitchpipe;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class pitchpipe extends Activity  {
	
	private AudioManager audio;    
    private ImageView pitchWheelIV;
    private ImageView vMajorTriad;
    private ImageView vMinorTriad;

    private Utility mUtility;
    
    GoogleAnalyticsTracker tracker;
    private AdView adView;
    private final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
        
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	    	
    	setContentView(R.layout.main);
    	    	
    	Eula.show(this);
    	    	    	
    	// Utility looks up its views only in applyPreferences, which onResume calls after this, so
    	// constructing it here before the views are wired is enough.
    	mUtility = new Utility(getBaseContext(), this);  
    	
        setUpItems();
        
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.startNewSession("YOUR_ANALYTICS_ID", this);
        
        // Create the adView
        adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);

        AdRequest adRequest = new AdRequest();
        
        LinearLayout layout = (LinearLayout) findViewById(R.id.adviewLayout);
        
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        
        layout.addView(adView);
 
        // The ad view is added either way; only the ad request depends on the flag.
        if (pitchPipeGlobals.FreeVersion == true) {
        	
        	adView.loadAd(adRequest);	
        	
        }
     
        tracker.trackPageView("/PitchPipe (free)");
        tracker.dispatch();
        
    }
    
    public void setUpItems() {
    	
       	pitchWheelIV = (ImageView)findViewById(R.id.PitchWheel);
       	vMajorTriad = (ImageView)findViewById(R.id.MajorTriad);
    	vMinorTriad = (ImageView)findViewById(R.id.MinorTriad);

    	audio = (AudioManager)getSystemService(AUDIO_SERVICE);
    	

    	vMajorTriad.setOnClickListener(new View.OnClickListener() {
    	         int Status = 0;		 
    	         public void onClick (View v) {
    	        	          	        	 
    	        	mUtility.buttonPressed("Major");
    	         }
    	});
    	
    	vMinorTriad.setOnClickListener(new View.OnClickListener() {
    	         int Status = 0;		 
    	         public void onClick (View v) {
    	        	          	        	 
     	        	mUtility.buttonPressed("Minor");
    	         }
    	});

		pitchWheelIV.setOnTouchListener(new View.OnTouchListener() { 
                 public boolean onTouch( View v, MotionEvent e) 
                 { 
                         //read the x,y coordinates of the motion                         
                         float  x = e.getX();
                         float  y = e.getY();
                              
                         // Only the initial press plays a note; moves and releases are consumed
                         // but ignored.
                         if(e.getAction() == MotionEvent.ACTION_DOWN) {
                        	                        	 
                           // Angle of the touch from the view's centre, measured clockwise from
                           // straight up: atan2 gets the horizontal offset first and the upward
                           // offset second, so a touch right of centre gives 90 and one left of
                           // centre gives -90. Both centre coordinates use the width, which places
                           // the centre correctly when the view is square.
                           double r = Math.atan2(x-v.getWidth()/2, v.getWidth()/2-y);
                           int rotation = (int)Math.toDegrees(r);
                           
                           mUtility.playSound(rotation);
                         }
						return true; 
                 } 
        }); 
    }
    
    @Override
    protected void onPause() {
    
    	super.onPause();
    	mUtility.Pause();
    	
    }
    
    @Override
     protected void onDestroy()
     {
       super.onDestroy();
       adView.destroy();
       tracker.stopSession();
       mUtility.Destroy();
     }

    /**
     * Re-inflating the layout creates new views, so this activity's listeners and Utility's view
     * references must both be set again; that is why setUpItems and applyPreferences follow. The
     * banner moves from the old layout to the new one.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	
    	super.onConfigurationChanged(newConfig);
    	
        setContentView(R.layout.main);
        ((LinearLayout) adView.getParent()).removeView(adView);
        ((LinearLayout) findViewById(R.id.adviewLayout)).addView(adView);
        setUpItems();
        mUtility.applyPreferences();
    	
	}

    @Override
    protected void onStop() {
    	
    	super.onStop();
    	
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Item ids 1 to 3 are the cases handled in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.SettingText).setIcon(R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.helpText).setIcon(R.drawable.ic_menu_help);
		menu.add(Menu.NONE, 3, Menu.NONE, "About").setIcon(R.drawable.ic_menu_info_details);
		
		return true;
		
	}
	   
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{            
		// Back closes the activity, and the volume keys adjust the music stream with the system
		// volume UI shown. Other keys return false and are left unhandled.
		switch(keyCode) 
		{                   
			case KeyEvent.KEYCODE_BACK: 
		        finish();                       
		        return true;    
			case KeyEvent.KEYCODE_VOLUME_UP: 
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				return true;    
			
			case KeyEvent.KEYCODE_VOLUME_DOWN: 
				audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				return true;    
	    }
		
		return false;
		       
	}
	
    @Override
    protected void onResume() {
    	// Runs after onCreate and on every return from the settings screen, so saved changes are
    	// applied here and the watcher stopped by onPause starts again.
    	super.onResume();
    	mUtility.applyPreferences();
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:

            Intent mPreference = new Intent(pitchpipe.this, preferences.class);
            startActivity(mPreference);
            break;

        case 2:

            Intent mHelp = new Intent(pitchpipe.this, help.class);
            startActivity(mHelp);
            
            break;        
        case 3:

            Intent mAbout = new Intent(pitchpipe.this, About.class);
            startActivity(mAbout);
            break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    
	/**
	 * Opens the store listing through a market URI.
	 */
	public void goPro(View v) {

		Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse("market://details?id=com.velvitix.pro.pitchpipe"));
		startActivity(goToMarket);
	}

}
