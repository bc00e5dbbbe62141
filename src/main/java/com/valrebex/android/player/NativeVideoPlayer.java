/*
 * Plays videos in whichever app the system picks for a view intent, rather than the in-app player.
 * playVideoUrl sends a raw URL directly. playVideo first fetches the best stream in the
 * background, then starts a view intent with the stream's URL and MIME type, or shows an error
 * message when no usable stream exists.
 */
package com.valrebex.android.player;

import android.content.Intent;
import android.net.Uri;

import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.util.AsyncAction;
import com.valrebex.android.util.ErrorMessage;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VideoProfile;
import com.valrebex.api.model.VideoStreamData;
import com.valrebex.api.service.VimeoService;

import java.util.Date;

/**
 * NativeVideoPlayer
 * Plays videos through the device's own video player via a view intent.
 */
public class NativeVideoPlayer {
    
    public static void playVideoUrl(String videoUrl, BaseActivity appContext)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(videoUrl));
        appContext.startActivity(intent);
    }
    
    
    //# ----------------------------------------------------------------------------------------------------------
    //#  
    //#  S T A T I C   P L A Y   M E T H O D S
    //#
    //# ----------------------------------------------------------------------------------------------------------
    
    /**
     * playVideo - launch native player with video
     * @param video
     * @param activity
     */
    public static void playVideo(final VideoData video, final BaseActivity activity)
    {
        AsyncAction<VideoStreamData> load = new AsyncAction<VideoStreamData>(activity, true)
        {
            @Override
            protected VideoStreamData backgroundAction() throws Exception
            {
                // Large layouts request the sd profile and all others mobile, unlike
                // GetVideoStream, which chooses between hd and mobile.
                VideoProfile profile = (activity.isLargeLayout() ? VideoProfile.sd : VideoProfile.mobile);
                VideoStreamData streamData = VimeoService.Videos.getBestStream(video.id, profile);
                return streamData;
            }
            
            
            @Override
            protected void afterAction(VideoStreamData stream) throws Exception
            {
                // A stream without a URL is treated the same as no stream. An upload date after
                // the current time gives the not-yet-ready text; a null or past date gives the
                // generic one.
                if (stream == null || stream.url == null)
                {
                    Date now = new Date();
                    String message = (video.upload_date != null && video.upload_date.after(now) ? 
                            "Video is not yet ready for playback. Please try again later." :
                            "Video is not available for playback.");
                    
                    ErrorMessage.show(activity, "Video not available", message);
                }
                else
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Giving the MIME type along with the URI lets the system choose a handling
                    // app by type.
                    intent.setDataAndType(Uri.parse(stream.url), stream.mime_type);
                    activity.startActivity(intent);
                }
            }
        };
        
        load.execute();
    }
}
