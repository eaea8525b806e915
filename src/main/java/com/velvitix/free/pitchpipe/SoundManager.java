package com.velvitix.free.pitchpipe;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Wraps one SoundPool and maps caller-chosen indexes to the sample IDs that load returns.
 * initSounds must run first, because mSoundPoolMap, mAudioManager and mContext are only set there.
 */
public class SoundManager
{ 
   private SoundPool mSoundPool; 
   private HashMap<Integer, Integer> mSoundPoolMap; 
   private AudioManager  mAudioManager;
   private Context mContext;
   
   /** State Variables
    * We use this variable to know if the class has been initialized with Samples(Sounds).
    * 
    * @var boolean mSoundPoolInit
    */
   // Flag to check if it has been initialized
   private boolean mSoundPoolInit = false;
   /** State Variables
    * Hold the current stream value.
    * 
    * @var int mCurrentStream
    */
   // The Current Stream
   private int mCurrentStream;
      

/** Initialize SoundManager
 * This must be called before anything else.
 * 
 * @param theContext The application's context.
 */
   public void initSounds(Context theContext) { 
	mContext = theContext;
	//Setup the SoundPool for a single stream on the music stream.
	mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); 
    mSoundPoolMap = new HashMap<Integer, Integer>(); 
    mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE); 
    mSoundPoolInit=true;
   } 
   
   /** Add sound to SoundPool
    * Adds the sample file to the SoundPool using the provided index and resource.
    * 
    * @param Index The store index of the sample.
    * @param SoundID The source of the audio.  Ex: R.raw.audio
    */
   public void addSound(int Index,int SoundID)
   {
	   if (!mSoundPoolInit){
		   //In case we need to re-init for any reason.
		   mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		   mSoundPoolInit=true;}
	   // An index added twice keeps only the newest sample ID. After cleanUp, the new pool is
	   // empty while the map still holds IDs from the released pool, so every sound needs to be
	   // added again.
	   mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
	}
   /**
    * Plays the sound with 0: No repeat, a 1: default priority, and a rate of 1.0
    * by using the given index to retrieve the sample from the SoundPoolMap.
    * 
    * @param index Index of the stored sample.
    */
   public void playSound(int index) 
   {   
	   int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
	   // An index never added gives null here, and unboxing it throws. The value of
	   // getStreamVolume is passed on unchanged as the left and right volume.
	   mCurrentStream=mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f);  
   } 
   
   /**
    * Plays the sound with -1: Continuous repeat, a 1: default priority, and a rate of 1.0.
    * This is used for the Pitch pipe function.  
    * 
    * @param index Index of the stored sample.
    */
   public void playLoopedSound(int index) 
   {   
	   int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
	   // The loop's stream ID is kept, so stopSound halts it.
	   mCurrentStream=mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f);  
   } 
   /**
    * This function will release the SoundPool for all of the samples (sounds) and reset the state of SoundManager.
    * <p>
    * <b><i>Warning: All samples will be unloaded from memory.</i></b></p>
    */
   public void cleanUp()
   {
	  mSoundPool.release();
	  // Any play or stop call after this, before initSounds or addSound, throws because the pool
	  // is null.
	  mSoundPool=null;
	  mSoundPoolInit=false;
   } 
   
   public void stopSound()
   {
	   // This stops only the stream last started by playSound or playLoopedSound.
	   mSoundPool.stop(mCurrentStream);
   }
}
