/*
 * Finds a playable stream for one video in the background and hands it to the subclass's
 * consumeStream on completion. backgroundAction first loads the video's details when none were
 * given or their duration is missing. It then picks a profile from the display size unless one was
 * supplied, and asks the service for the best stream. When no stream comes back, or the background
 * call fails, the launching flag in Basekit is cleared so a later launch can proceed.
 */
package com.valrebex.android.player;

import com.valrebex.android.Basekit;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.util.AsyncAction;
import com.valrebex.android.util.ErrorMessage;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VideoProfile;
import com.valrebex.api.model.VideoStreamData;
import com.valrebex.api.service.VimeoService;

/**
 * GetVideoStream
 * Helper to retrieve video stream from a video.
 */
public abstract class GetVideoStream extends AsyncAction<VideoStreamData>
{
    private final String videoId;
    private final BaseActivity activity;
    /**
     * Package-private. When left null, backgroundAction picks hd for large displays and mobile
     * otherwise.
     */
    VideoProfile videoProfile;
    
    private VideoData videoData;
    
    public GetVideoStream(VideoData video, BaseActivity activity)
    {
        // Chains to the id constructor, then keeps the given data so consumeStream receives it
        // back.
        this(video.id, activity);
        this.videoData = video;
    }
    
    public GetVideoStream(String videoId, BaseActivity activity)
    {
        super(activity, true);
        this.activity = activity;
        this.videoId = videoId;
    }
    
    
    public GetVideoStream(String videoId, BaseActivity activity, VideoProfile videoProfile)
    {
        super(activity, true);
        this.activity = activity;
        this.videoId = videoId;
        this.videoProfile = videoProfile;
    }
    
    public GetVideoStream(VideoData video, BaseActivity activity, VideoProfile videoProfile)
    {
        this(video.id, activity);
        this.videoData = video;
        this.videoProfile = videoProfile;
    }
    
    
    
    @Override
    protected VideoStreamData backgroundAction() throws Exception
    {
        try
        {
            // don't have video data or video data duration is not set
            if (videoData == null || videoData.duration <= 0)
            {
                //# attempt load video
                final VideoData fullVideoData = VimeoService.Videos.getInfo(this.videoId);
            
                // An existing VideoData has only its duration overwritten, so the caller's object
                // is updated in place. With none, the loaded object is used whole.
                if (videoData != null)
                    videoData.duration = fullVideoData.duration;
                else
                    videoData = fullVideoData;
            }
        
            // pick profile based on device (if none set)
            if (videoProfile == null)
                videoProfile = (activity.isLargeDisplay() ? VideoProfile.hd : VideoProfile.mobile);

            //# get stream
            VideoStreamData streamData = VimeoService.Videos.getBestStream(videoId, videoProfile);
            return streamData;
        }
        catch (Exception e)
        {
            // the error is shown instead of the player, so a later video may launch
            Basekit.getInstance().setPlayerLaunching(false);
            // Rethrown after clearing the flag so the failure still propagates.
            throw e;
        }
    }
    
    
    @Override
    protected void afterAction(VideoStreamData stream) throws Exception
    {
        // consumeStream receives videoData, which may be the object loaded in backgroundAction.
        if (stream == null)
        {
            Basekit.getInstance().setPlayerLaunching(false);
            ErrorMessage.show(ctx, "Video not supported", "A video stream compatible with this device was not available");
        }
        else
            consumeStream(videoData, stream);
    }
    
    
    
    public abstract void consumeStream(VideoData video, VideoStreamData stream);
}
