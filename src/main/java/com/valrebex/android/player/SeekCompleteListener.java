package com.valrebex.android.player;

/**
 * SeekCompleteListener
 * Interface to listen to the seek complete event
 *
 */
public interface SeekCompleteListener 
{
    /**
     * Called after a seek finishes, with the delta the player supplies.
     */
    public void seekComplete(int delta);
}
