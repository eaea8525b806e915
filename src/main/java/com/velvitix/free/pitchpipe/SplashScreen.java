package com.velvitix.free.pitchpipe;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/** The SplashScreen is the first activity of the whole application and will introduce the 
 * paid app as well as perform any other splash screen operations including default settings.
 * <p>
 * The SplashScreen preference is reset to false on every start, so the splash screen is always shown.
 * </p>*/
public class SplashScreen extends Activity {
	
    public static final String PREFS_NAME = "pitchPipePrefereces";
    protected volatile boolean _active = true;
    protected int _splashTime = 5000;
    private ImageView mWheelColor;
    private String mColorScheme;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	 	// Every launch overwrites these preferences with the values below, so choices saved by the
	 	// user do not outlast a restart.
	 	SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    
	    // Reset the preferences to their default values
	    editor.putString("ColorScheme", "Red");
	    editor.putString("Voice", "Piano");
	    editor.putString("PitchPipe", "C to C");
	    editor.putInt("SoundLength", 5);
	    editor.putBoolean("SplashScreen", false);
        // Commit the edits!
        editor.commit();
	    // SplashScreen was just committed as false, so this branch never runs and the splash is
	    // always shown.
	    if(settings.getBoolean("SplashScreen", false) == true)
	    {
	    	finish();
            startActivity(new Intent(this, pitchpipe.class));
	    }else{
	    	setContentView(R.layout.splashscreen);
	    	
	    	mWheelColor=(ImageView)findViewById(R.id.SPpitchWheelIV);
	        mColorScheme = settings.getString("ColorScheme", "Red");
	        // A scheme that is not Red, Blue or Black leaves the image as the layout sets it.
	        if (mColorScheme.equals("Red")){
	          mWheelColor.setImageResource(R.drawable.red_c_c_chromatic);}
	          else if(mColorScheme.equals("Blue"))
	          {
	        	mWheelColor.setImageResource(R.drawable.blue_c_c_chromatic);
	          }else if(mColorScheme.equals("Black"))
	          {mWheelColor.setImageResource(R.drawable.black_c_c_chromatic);}
	    	// Each tick adds 100 ms, so 5000 ms gives up to 50 sleeps. A tap sets _active to
	    	// false, and the loop exits within about 100 ms.
	    	Thread splashThread = new Thread() {
	    		    @Override
	    		    public void run() {
	    		        try {
	    		            int waited = 0;
	    		        // Splash screen pauses for the total amount of time specific or when the screen is tapped. 
	    		        // The loop ends when a screen tap is detected.
	    		            while(_active && (waited < _splashTime)) {
	    		                sleep(100);
	    		                if(_active) {
	    		                    waited += 100;
	    		                }
	    		            }
	    		        } catch(InterruptedException e) {
	    		            // do nothing ***
	    		        } finally {
	    		            // This runs in finally, so the main screen opens whether the wait
	    		            // times out, is tapped away, or is interrupted, unless back has left.
	    		            if (!isFinishing()) {
	    		                finish();
	    		                startActivity(new Intent(SplashScreen.this, pitchpipe.class));
	    		            }
	    		        }
	    		    }
	    		};
	    		splashThread.start();
    	}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	    if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        // Written on the UI thread and read by the splash thread, so the field is volatile.
	        _active = false;
	    }
	    return true;
	}
	/** Android market tap listener.
	 * <p>
	 * Allows the Android Market to be accessed by a tap on the logo.
	 * This is used to provide an image/text link to the paid version of the app.
	 * </p>
	 * @param v The tapped view
	 * */
	public void getPro(View v) {
	    Intent goToMarket = new Intent(Intent.ACTION_VIEW)
	        .setData(Uri.parse("market://details?id=com.velvitix.pro.pitchpipe"));
	    startActivity(goToMarket);
	}

}
