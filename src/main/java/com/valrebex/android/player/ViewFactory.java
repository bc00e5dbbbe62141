package com.valrebex.android.player;

import android.app.Dialog;
import android.view.View;

import com.sileria.util.Cancellable;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.api.model.VideoData;

/**
 * ViewFactory
 * Factory for component views
 */
public interface ViewFactory 
{
    //# determines overlay view creation for player (buttons, control bar, etc.)
    public static interface Overlays
    {
        public View createOverlayButtons(VideoData videoData);
        /**
         * The control bar receives the player actions it should drive.
         */
        public VimeoControlBar createMediaController(VimeoVideoPlayerActions player);
        public void refresh();
    }
    
    //# determines dialog view creation
    public static interface Dialogs
    {
        public Dialog createBusyDialog(String message, Cancellable cancel);
    }
    
    //# creates the view factory objects
    Overlays createOverlayFactory(BaseActivity activity);
    /**
     * Both factories are created per activity, so the views and dialogs they make belong to that
     * activity.
     */
    Dialogs createDialogsFactory(BaseActivity activity);
}
