package com.valrebex.android.asb.audio;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

/**
 * Class that manages background and other system sounds.
 *
 * Implements a singleton pattern. Usage:
 *  Initialize the audio context with SampleAudioManager.initializeAudioContext(someContext).
 *  Get the singleton and play sounds with SampleAudioManager.getManager().someMethod()
 */
public class SampleAudioManager
{
    private static final String TAG = SampleAudioManager.class.getSimpleName();
    private static SampleAudioManager sInstance = null;
    private static Context sAppContext = null;

    private SoundPoolSystemPlayer mProcessManager;


    private static final float DEFAULT_AUDIO_LEFT_VOLUME = 1.0f;
    private static final float DEFAULT_AUDIO_RIGHT_VOLUME = 1.0f;
    /**
     * This is passed to SoundPool as the playback rate; 1.0 means normal speed.
     */
    private static final float DEFAULT_AUDIO_FREQUENCY = 1.0f;

    public static final int AUDIO_LEFT_VOLUME = 0;
    public static final int AUDIO_RIGHT_VOLUME = 1;

    private SparseArray<Number> mSoundConfig;


    /** Set the app context to be used for sound configuration. Must be called before using the singleton. */
    public static synchronized void initializeAudioContext(Context context) {
        // Only the first call takes effect. The application context is stored rather than the
        // caller's, so no activity is retained.
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
            Log.d(TAG, "Audio Context initialized with application context");
        }
    }

    /** Get singleton instance of audio manager. Cannot be obtained before audio context is initialized */
    public static synchronized SampleAudioManager getManager() {
        // If the audio context was never set, the constructor throws and sInstance stays null. A
        // later call made after initialization can still succeed.
        if (sInstance == null) {
            sInstance = new SampleAudioManager(sAppContext);
            Log.d(TAG, "Audio Manager Singleton initialized");
        }
        return sInstance;
    }

    /** Creates the manager with its sound playing engine and default settings */
    private SampleAudioManager(Context context) {
        if (sAppContext == null) {
            throw new IllegalStateException("Cannot initialize LauncherAudioManager without an audio context! Did you called LauncherAudioManager.initializeAudioContext(someContext) previously?");
        }

        // Basic sound engine
        mProcessManager = new SoundPoolSystemPlayer(context);

        // Fill initial values to the default sound settings
        mSoundConfig = new SparseArray<Number>();
        // Keys are appended as 0 and 1 in ascending order, so each key equals its index.
        // setConfigValue relies on this because it writes by index.
        mSoundConfig.append(AUDIO_LEFT_VOLUME, DEFAULT_AUDIO_LEFT_VOLUME);
        mSoundConfig.append(AUDIO_RIGHT_VOLUME, DEFAULT_AUDIO_RIGHT_VOLUME);
    }


    /** Set a configuration value by its preference id. Will be a float value between 1.0 and 0.0 */
    public void setConfigValue(int type, Number value) {
        // A type outside 0 to size-1 is silently ignored. The value itself is not range-checked.
        if (type >= 0 && type < mSoundConfig.size()) {
            mSoundConfig.setValueAt(type, value);
        }
    }

    /** Get a configuration value by its preference id. Will be a float value between 1.0 and 0.0 */
    public Number getConfigValue(int type) {
        // An unknown type returns null, so getConfigFloatValue would throw for it.
        return mSoundConfig.get(type);
    }

    public float getConfigFloatValue(int type) {
        return getConfigValue(type).floatValue();
    }

    /** Play a specified sound resource with the specified frequency */
    public void playResourceSound(int soundResource, float frequency)
    {
        mProcessManager.playShortResource(soundResource, frequency);
    }

    /** Play a specified sound resource with default frequency */
    public void playResourceSound(int soundResource)
    {
        playResourceSound(soundResource, DEFAULT_AUDIO_FREQUENCY);
    }


    /** Play the sound of navigatint the UI */
    public void playNavigationSound() { }

    /** Play the sound of closing the speech command interface */
    public void playVoiceOffSound() { }

    /** Play the sound of opening the speech command interface */
    public void playVoiceOnSound() { }

    /** Play the sound of an erroneous action */
    public void playErrorSound() { }

    /** Play the sound of a successful action */
    public void playSuccessSound() { }
}
