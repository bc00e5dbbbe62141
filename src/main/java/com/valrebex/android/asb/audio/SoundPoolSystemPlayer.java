package com.valrebex.android.asb.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Playback of short sound fragments. Handles loading and queuing of sounds.
 */
public class SoundPoolSystemPlayer implements SoundPool.OnLoadCompleteListener {

    private static final String TAG = SoundPoolSystemPlayer.class.getSimpleName();

    /**
     * SoundPool mixes at most this many streams at once.
     */
    public static final int AUDIO_MAX_CHANNELS = 4;
    private static final int AUDIO_PRIORITY = 1;

    private Context mContext;

    private SoundPool mShortPlayer = null;
    // Map that associate a sound resource Id with a sound file descriptor
    private SparseIntArray mSounds;
    // the stream each sound last played on, which stop takes
    private SparseIntArray mStreams = new SparseIntArray();

    // records the sounds loaded by fd
    private ConcurrentHashMap<Integer, Boolean> mSoundsLoaded;
    // records the queued sounds
    private ConcurrentHashMap<Integer, QueuedSound> mSoundsQueued;

    /**
     * A play request for a sample that is still loading. Only the latest request per sample is
     * kept, because the map replaces on put.
     */
    class QueuedSound {
        public int id;
        public float frequency;
        public QueuedSound(int id, float frequency) {
            this.id = id;
            this.frequency = frequency;
        }
    }

    /**
     * Construye el sistema de audio
     * @param context Contexto de la aplicacion
     */
    public SoundPoolSystemPlayer(Context context) {
        mContext = context;
        mSounds = new SparseIntArray();
        mSoundsLoaded = new ConcurrentHashMap<Integer, Boolean>();
        mSoundsQueued = new ConcurrentHashMap<Integer, QueuedSound>();
    }

    /** Initialize (if it didn't before) and return the sound player */
    private SoundPool getShortPlayer() {
        if (mShortPlayer == null) {
            // The player is created lazily. The listener is attached before any load call, so no
            // load completion is missed.
            mShortPlayer = new SoundPool(AUDIO_MAX_CHANNELS, AudioManager.STREAM_SYSTEM, 0);
            mShortPlayer.setOnLoadCompleteListener(this);
        }

        return mShortPlayer;
    }

    /**
     * Get the corresponding integer identifier associated with the sound given its Android resource id
     * @param soundResource id of the sound resource
     * @return integer identifier assigned to that sound resource
     */
    private synchronized int getSoundId(int soundResource) {
        // Optimization. Dont load the sound multiple times.
        Integer fd = Integer.valueOf(mSounds.get(soundResource));
        // SparseIntArray returns 0 for a missing key, and that 0 is treated as "not loaded yet".
        if (fd == 0) {
            SoundPool player = getShortPlayer();
            fd = Integer.valueOf(player.load(mContext, soundResource, 1));
            // This sound hasn't finished loading yet.
            mSoundsLoaded.put(fd, false);
            mSounds.append(soundResource, fd);
            Log.d(TAG, "Loaded sound: id=" + soundResource + ", fd=" + fd.intValue());
        }

        return fd.intValue();
    }

    /** Start playing a sound with the configured volume */
    private synchronized void playSoundId(int fd, float frequency) {
        // mShortPlayer is non-null here only because getSoundId has already created it. The stream
        // id is kept so that a later stop targets the last play of this sample. Volumes are read
        // on every play, and a loop value of 0 plays the sound once.
        mStreams.put(fd, mShortPlayer.play(fd,
                SampleAudioManager.getManager().getConfigFloatValue(SampleAudioManager.AUDIO_LEFT_VOLUME),
                SampleAudioManager.getManager().getConfigFloatValue(SampleAudioManager.AUDIO_RIGHT_VOLUME),
                AUDIO_PRIORITY,
                0,
                frequency));
    }

    /** Stop a sound that might be playing */
    private synchronized void stopSoundId(int fd) {
        // For a sample that was never played, the stream lookup yields 0.
        mShortPlayer.stop(mStreams.get(fd));
    }

    /**
     * Play the audio of a short sound resource.
     * @param soundResource Id of the sound resource
     */
    public void playShortResource(int soundResource, float frequency) {
        int fd = getSoundId(soundResource);
        // An already-loaded sound is stopped and then restarted, so repeated triggers do not stack
        // streams.
        if (mSoundsLoaded.get(fd) != null && mSoundsLoaded.get(fd).booleanValue() == true ) {
            stopSoundId(fd);
            playSoundId(fd, frequency);
            Log.d(TAG, "Played sound " + soundResource);
        } else {
            // A later request for the same sample overwrites an earlier one, so only its frequency
            // is used.
            mSoundsQueued.put(fd, new QueuedSound(fd,frequency));
            Log.d(TAG, "Sound " + soundResource + " queued for later play (fd=" + fd + ")");
        }
    }


    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        Log.d(TAG, "Sound with fd=" + sampleId + " finished loading");
        mSoundsLoaded.replace(sampleId, true);
        // A request queued while the sample was loading is played as soon as the load completes.
        QueuedSound sound = mSoundsQueued.remove(sampleId);
        if (sound != null) {
            playSoundId(sound.id, sound.frequency);
            Log.d(TAG, "Played sound with fd=" + sound.id);
        } else {
            Log.e(TAG, "Received a load completion for a sound that was not loaded by this class");
        }
    }
}
