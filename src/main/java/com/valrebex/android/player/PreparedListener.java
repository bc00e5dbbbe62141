package com.valrebex.android.player;

/**
 * PreparedListener
 * Interface to listen to the video Prepared event
 *
 */
public interface PreparedListener {
    
    /**
     * Notification that the video is prepared and playback is about to 
     * begin.
     */
    public void prepared();
}
