/*
 * Wraps an Android MediaPlayer in a SurfaceView and tracks its lifecycle in the private State
 * enum, whose flags decide which calls reach the player. setURI loads a data source (IDLE to
 * INITIALIZED), startPreparing starts asynchronous preparation, and the inner listener then moves
 * to PREPARED, passes the duration to the owning player and fires the prepared callback on the UI
 * thread. play and pause switch between PLAYING and PAUSED. One listener object receives every
 * callback registered in the constructor: it resizes the view on video size changes and routes
 * completion and errors back to the owner. releaseMedia ends the lifecycle in STOPPED.
 */
package com.valrebex.android.player;

import static com.valrebex.android.player.VimeoVideoView.State.*;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.valrebex.api.model.Size;
import com.valrebex.api.support.Log;
import com.valrebex.api.support.Verifier;

import java.io.IOException;

// hide underlying impl and general MediaPlayer complexity
@SuppressWarnings("PMD.AccessorMethodGeneration")
public class VimeoVideoView extends SurfaceView {
    /**
     * The state is set to IDLE before anything else, so the query methods never see a null state.
     * A single MediaPlayerListener serves as the surface callback and as every player listener.
     */
    public VimeoVideoView(VimeoVideoPlayer owner) {
        super(owner.getActivity());
        this.owner = owner;
        setState(State.IDLE);
        media = new MediaPlayer();
        holder = getHolder();
        listener = new MediaPlayerListener();
        holder.addCallback(listener);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        media.setOnCompletionListener(listener);
        media.setOnErrorListener(listener);
        media.setOnInfoListener(listener);
        media.setOnPreparedListener(listener);
        media.setOnVideoSizeChangedListener(listener);
        media.setOnSeekCompleteListener(listener);
        media.setOnBufferingUpdateListener(listener);
    }
    
    private void setState(State value) {
        Verifier.check(value != null, "null state");
        state = value;
    }
    
    public boolean isIdle() {
        return state==IDLE;
    }
    
    public boolean isPlaying() {
        return state.isPlaying;
    }
    
    public boolean isPaused() {
        return state==PAUSED;
    }
    
    public boolean isActive() {
        return state.isActive;
    }
    
    public boolean canSeek() {
        return state.canSeek;
    }
    
    public boolean canStop() {
        return state.canStop;
    }
    
    private void setVideoSize(int width,int height) {
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }
    
    public int getVideoWidth() {
        return videoWidth;
    }
    
    public int getVideoHeight() {
        return videoHeight;
    }
    
    public int getDuration() {
        return durationMillis;
    }
    
    public void setDuration(int millis) {
        durationMillis = millis;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }
    
    public Uri getURI() {
        return uri;
    }
    
    /**
     * Passing the same non-null URI again does nothing. A different URI first resets any non-idle
     * player, because MediaPlayer accepts setDataSource only while idle. A null URI leaves the
     * view reset in IDLE. An IOException resets the player to IDLE and reports the failure to the
     * owner.
     */
    public void setURI(Uri uri) {
        if (this.uri != null && this.uri.equals(uri)) {
            return;
        }
        this.uri = uri;
        
        if (state!=IDLE) {
            reset();
        }
        
        if (uri!=null) try {
            media.setDataSource(getContext(), uri);
            setState(INITIALIZED);
        } catch(IOException err) {
            reset();
            owner.reportCannotPlay(err);
        }
    }
    
    /**
     * Pause playback on a playing movie, otherwise has no effect.
     */
    public void pause() {
        if (state==PLAYING) {
            // pause playback
            media.pause();
            setState(PAUSED);
        }
    }
    
    public void startPreparing() {
        if (state==INITIALIZED) {
            media.prepareAsync();
            setState(PREPARING);
        }
    }
    
    /**
     * There is no state check here: the state becomes PLAYING whatever state the player was in.
     */
    public void play() {
        media.start();
        setState(PLAYING);
    }
    
    /**
     * Errors from the player are swallowed, so the view always ends in IDLE after this call.
     */
    public void reset() {
        try {
            media.reset();
        } catch(Throwable ignored) {
            // ignore at reset
        }
        setState(IDLE);
    }

    /**
     * A seek within 200 ms of the end counts as completion. For example, with a duration of 60000,
     * endLimit is 59800, so a seek to 59850 calls complete instead of seeking. Until setDuration
     * is called the duration is 0, which gives an endLimit of -200, so any seek in an active state
     * completes.
     */
    public void seekTo(int milliseconds) {
        int endLimit = getDuration() - 200;
        if (isActive() && milliseconds>=endLimit ) {
            complete();
        } else if (canSeek()) {
            media.seekTo(milliseconds);
        }
    }
    
    /**
     * Returns 0 when the state is not active, and also when the player throws.
     */
    public int getCurrentPosition() {
        try {
            if (isActive()) {
                return media.getCurrentPosition();
            }
        } catch(Throwable ignored) {
            // assume 0 for media error
        }
        return 0;
    }
    
    public void setSeekCompleteListener(SeekCompleteListener listener) {
        this.seekListener = listener;
    }
    
    /**
     * pause only has an effect when PLAYING. notifyComplete then sets COMPLETED, which can seek
     * but is not active. Because of that, the following seekTo(0) cannot recurse into complete and
     * instead rewinds through media.seekTo. The activity is finished only for the full-screen
     * player.
     */
    private void complete() {
        try {
            pause();
            notifyComplete();
            seekTo(0);
            Activity activity = owner.getActivity();
            if (owner.getActivity() instanceof FullScreenVideoPlayer) {
                activity.finish();
            }
        } catch(Throwable err) {
            owner.reportVideoError(err, "Could not complete video");
        }
    }
    
    private void notifyComplete() {
        setState(COMPLETED);
        owner.showAsStopped();
    }
    
    /**
     * stop is attempted only in states whose canStop flag is set, and errors are logged rather
     * than thrown. The state becomes STOPPED before release, so later position and seek queries
     * treat the player as inactive.
     */
    public void releaseMedia() {
        if (canStop()) try {
            media.stop();
        } catch(Throwable err) {
            Log.warn("release: media error on stop: {0}", err);
        }
        setState(STOPPED);
        try {
            media.release();
        } catch(Throwable err) {
            Log.warn("release: media error on release: {0}", err);
        }
    }

    public void setPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }
    
    public void setAutoOrient(boolean value) {
        autoOrient = value;
    }

    /**
     * When both video dimensions are known, the video size is scaled against the parent's
     * measure-spec size; otherwise the view takes the spec sizes whatever the spec mode.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Size parentSize = new Size(
                View.MeasureSpec.getSize(widthMeasureSpec),
                View.MeasureSpec.getSize(heightMeasureSpec)
        );
        
        Size size = new Size(getVideoWidth(), getVideoHeight());
        if (size.width>0 && size.height>0) {
            size = size.scaleTo(parentSize,false);
        } else {
            size = parentSize;
        }
        
        setMeasuredDimension(size.width, size.height);
    }


    /**
     * These stay 0 until the first size-changed callback, and while either is 0 onMeasure fills
     * the parent.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    /**
     * Updated only by the buffering callback.
     */
    private int bufferPercent = 0;
    private int durationMillis;
    private Uri uri; // current media uri
    
    private boolean autoOrient;

    private final VimeoVideoPlayer owner;
    private MediaPlayer media;
    private SurfaceHolder holder;
    private MediaPlayerListener listener;
    private PreparedListener preparedListener;

    private SeekCompleteListener seekListener;
    private State state;
    
    /**
     * The constructor arguments are, in order, canStart, canStop, canSeek, isPlaying and isActive.
     * These flags are what the public query methods return, so editing a row changes what seekTo,
     * releaseMedia and getCurrentPosition pass to the player. Only PLAYING reports isPlaying.
     * COMPLETED allows seek and stop but is not active.
     */
    enum State {
        IDLE(false,false,false,false,false),
        INITIALIZED(false,false,false,false,true),
        PREPARING(false,false,false,false,true),
        PREPARED(true,true,true,false,true),
        PLAYING(true,true,true,true,true),
        PAUSED(true,true,true,false,true),
        COMPLETED(true,true,true,false,false),
        STOPPED(false,false,false,false,false);
        
        public final boolean canStart;
        public final boolean canStop;
        public final boolean canSeek;
        public final boolean isPlaying;
        public final boolean isActive;
        
        State(boolean canStart,boolean canStop,boolean canSeek, boolean isPlaying,boolean isActive) {
            this.canStart = canStart;
            this.canStop = canStop;
            this.canSeek = canSeek;
            this.isPlaying = isPlaying;
            this.isActive = isActive;
        }
    }

    private class MediaPlayerListener implements
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnSeekCompleteListener,
        SurfaceHolder.Callback
    {
        // for surface callback
        @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
        /**
         * Attaches the new surface as the player's display. Failures are only logged.
         */
        @Override public void surfaceCreated(SurfaceHolder holder) {
            try {
                media.setDisplay(holder);
            } catch(Throwable mediaError) {
                Log.warn("ignored media error: {0}",mediaError);
            }
        }
        @Override public void surfaceDestroyed(SurfaceHolder holder) {}

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            setVideoSize(width, height);
            // Auto-orientation applies once: the flag is cleared at the first size report. A
            // 720x1280 video requests portrait, while 1280x720 or a square video requests
            // landscape. The request is made only when it differs from the current one.
            if (autoOrient) {
                autoOrient = false;
                Activity activity = owner.getActivity();
                int orientation = (width<height)
                        ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                if (activity.getRequestedOrientation()!=orientation) {
                    activity.setRequestedOrientation(orientation);
                }
            }
        }
        
        /**
         * The prepared callback is posted to the UI thread instead of running inside this player
         * callback.
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            setState(PREPARED);
            owner.setDuration(mp.getDuration());
            if (preparedListener!=null) {
                owner.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        preparedListener.prepared();
                    }
                });
            }
        }
        
        /**
         * Returning true marks the info as handled; the only action is logging.
         */
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            Log.info("video info: {0} {1}", what, extra);
            return true;
        }
        
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
        
        /**
         * The owner releases playback, the view is marked COMPLETED, and a message is chosen by
         * error type. Returning true tells MediaPlayer the error was handled, so it does not also
         * call onCompletion.
         */
        @Override
        public boolean onError(MediaPlayer mp,int whatInfo,int extra) {
            owner.release();
            notifyComplete();
            if (whatInfo==MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                owner.reportVideoError("The video server is no longer available.");
            } else {
                owner.reportVideoError("An unknown playback error has occurred.");
            }
            return true;
        }
        
        @Override
        public void onCompletion(MediaPlayer mp) {
            VimeoVideoView.this.complete();
        }
        
        /**
         * The position is read after the seek finishes and passed to the listener if one is set.
         * Any failure is reported to the owner.
         */
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            try {
                int position = mp.getCurrentPosition();
                if (seekListener!=null) {
                    seekListener.seekComplete(position);
                }
            } catch(Throwable err) {
                owner.reportVideoError(err, "Could not complete seek action");
            }
        }
        
    }
}
