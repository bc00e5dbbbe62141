/*
 * Static shortcuts that activities use to open other screens, launch the full-screen player once,
 * and report errors, plus the key strings used for intent extras.
 */
package com.valrebex.android.tv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.player.FullScreenVideoPlayer;
import com.valrebex.android.tv.activities.BrowsePage;
import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.VideoData;

public final class Helper {
    
    public static final String MENU = "menu";
    public static final String NAME = "name";
    public static final String DIALOG = "dialog";
    public static final String ACTION = "action";
    public static final String CHANNEL = "channel";
    
    public static void startActivity(Activity ctx, Actions action) {
        ctx.startActivity(new Intent(ctx.getApplicationContext(), action.CLASS));
    }
    
    public static void startVideoPlayer(Activity ctx, VideoData video) {
        // Toolkit's launching flag blocks a second launch while one is pending, and it is set only
        // after playVideo returns; ctx must be a BaseActivity because of the cast.
        if(!Toolkit.getInstance().isPlayerLaunching()) {
            FullScreenVideoPlayer.playVideo(video, 0, (BaseActivity)ctx, null);
            Toolkit.getInstance().setPlayerLaunching(true);
        }        
    }
    
    public static void startBrowsePage(Activity ctx, ChannelData channel, String name) {
        Intent in = new Intent(ctx, BrowsePage.class);
        in.putExtra(CHANNEL, channel);
        // The name extra is left out when null, so the receiving page must cope with its absence.
        if(name != null) in.putExtra(Helper.NAME, name);
        ctx.startActivity(in);
    }
    
    public static void showError(Fragment ctx, Throwable e) {
        showError(ctx.getActivity(), e);
    }
    
    /**
     * Logs the exception with its stack trace under the "VimeoTv" tag, then shows the same
     * localized message as a long toast.
     */
    public static void showError(Activity ctx, Throwable e) {
        Log.e("VimeoTv", e.getLocalizedMessage(), e);
        Toast.makeText(ctx.getBaseContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }
}
