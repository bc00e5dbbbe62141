/*
 * Full-screen activity that plays one video from a stream URL or a video id, both passed as intent
 * extras built by its static launch methods. onCreate reads those extras (or saved state), fixes
 * the screen orientation on phones, builds a VimeoVideoPlayer as the content view and wraps it in
 * a DelayedMediaSkipper for seek keys. Audio focus and the media-button receiver are taken on
 * create and resume, and given up on pause, destroy and permanent focus loss. onSaveInstanceState
 * stores position and play state under the same keys that onCreate reads.
 */
package com.valrebex.android.player;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.valrebex.android.Basekit;
import com.valrebex.android.base.ActivityResultHandler;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.event.DelayedMediaSkipper;
import com.valrebex.android.event.RemoteControlReceiver;
import com.valrebex.android.util.MediaShareIntent;
import com.valrebex.api.model.UploadData;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VideoStreamData;
import com.valrebex.api.support.Verifier;

/**
 * FullScreenVideoPlayer
 * Full screen video players that either provides pre-populated metadata about 
 * a video or a raw video stream url.
 */
public class FullScreenVideoPlayer extends BaseActivity implements AudioManager.OnAudioFocusChangeListener {
    
    //# FINALS
    private static final boolean useNativePlayer = false;
    
    //# internals
    private AudioManager am;
    
    /**
     * Playback state is read from the inputs in onCreate and refreshed from the player in
     * onSaveInstanceState. The defaults are playing true, position 0 and duration 0.
     */
    private boolean isPlaying;
    private int duration;
    private int lastPosition;
    private DelayedMediaSkipper mediaSkip;
    
    //# video info
    private ComponentName remoteControlResponder;
    private String videoUrl;
    /**
     * Null means no orientation was given or the device is not a phone layout. In that case no
     * orientation is forced, and phones get auto-orientation instead.
     */
    private Boolean landscape = null;
    private String videoId;
    
    //# player
    private VimeoVideoPlayer player;
    
    
    //# ----------------------------------------------------------------------------------------------------------
    //#  
    //#  S T A T I C   P L A Y   M E T H O D S
    //#
    //# ----------------------------------------------------------------------------------------------------------
    
    /**
     * playVideo - launches video player handler video play.
     * @param video
     * @param fromActivity
     */
    public static void playVideo(VideoData video, final int fromPosition, final BaseActivity fromActivity, final ActivityResultHandler resultHandler){
        // The stream lookup runs asynchronously, and the player activity starts only from
        // consumeStream once a stream exists. The intent carries the stream URL, video id,
        // duration, start position and an orientation derived from the stream size.
        GetVideoStream loadVideo = new GetVideoStream(video, fromActivity)
        {
            @Override
            public void consumeStream(VideoData video, VideoStreamData stream)
            {
                Intent intent = new Intent(fromActivity, FullScreenVideoPlayer.class);
                intent.putExtra(VimeoVideoPlayer.VIDEO_URL, stream.url);
                intent.putExtra(VimeoVideoPlayer.VIDEO_ID, video.id);
                intent.putExtra(VimeoVideoPlayer.VIDEO_DURATION, video.duration);
                intent.putExtra(VimeoVideoPlayer.VIDEO_POSITION, fromPosition);
                // For example, a 1280x720 stream gives true (landscape) and a 720x1280 stream
                // gives false (portrait).
                intent.putExtra(VimeoVideoPlayer.VIDEO_LANDSCAPE, useLandscape(stream.width, stream.height));
                
                // Uses the BaseActivity overload that takes a result handler, so the caller is
                // told when the player activity returns.
                fromActivity.startActivityForResult(intent, resultHandler);
            }
        };
        
        loadVideo.execute();
    }
    
    
    
    /**
     * playLocalVideo - launches video player for local video upload file.
     * @param video
     * @param fromActivity
     */
    public static void playLocalVideo(UploadData video, BaseActivity fromActivity)
    {
        Intent intent = new Intent(fromActivity, FullScreenVideoPlayer.class);
        intent.putExtra(VimeoVideoPlayer.VIDEO_URL, video.localUrl);
        intent.putExtra(VimeoVideoPlayer.VIDEO_DURATION, video.duration);
        // The landscape extra is added only when the width is known. With width 0 it is absent, so
        // on phones onCreate leaves landscape null and auto-orientation is used.
        if (video.width > 0)
            intent.putExtra(VimeoVideoPlayer.VIDEO_LANDSCAPE, useLandscape(video.width, video.height));
        
        fromActivity.startActivity(intent);
    }
    
    
    
    /**
     * playVideoUrl - launch video player for raw url
     * @param videoUrl
     * @param fromActivity
     */
    public static void playVideoUrl(String videoUrl, BaseActivity fromActivity)
    {
        // Only the URL is passed, so onCreate falls back to position 0, duration 0, playing true
        // and no video id.
        Intent intent = new Intent(fromActivity, FullScreenVideoPlayer.class);
        intent.putExtra(VimeoVideoPlayer.VIDEO_URL, videoUrl);
        fromActivity.startActivity(intent);
    }
    
    
    
    private static boolean useLandscape(int w, int h)
    {
        // Square frames count as landscape because the test is w >= h; for example, 640x640
        // returns true.
        return (w >= h); 
    }
    
    
    
    //# ----------------------------------------------------------------------------------------------------------
    //#  
    //#  O V E R R I D E   M E T H O D S
    //#
    //# ----------------------------------------------------------------------------------------------------------
    
    /**
     * onCreate - activity initialization
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        //# retrieve inputs
        Bundle input = getVideoInputs(savedInstanceState);
        // Stops creation when there are neither intent extras nor saved state, since every later
        // step reads from input.
        Verifier.check(input != null, "no inputs");
        
        //# audio
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The AudioManager is kept for focus requests and media-button registration in the
        // lifecycle methods.
        am = (AudioManager)getSystemService(AUDIO_SERVICE);
        // Names RemoteControlReceiver as the component that gets hardware media-button events
        // while it is registered.
        remoteControlResponder = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
        
        //# video properties
        videoUrl = input.getString(VimeoVideoPlayer.VIDEO_URL);
        videoId = input.getString(VimeoVideoPlayer.VIDEO_ID);
        lastPosition = input.getInt(VimeoVideoPlayer.VIDEO_POSITION, 0);
        isPlaying = input.getBoolean(VimeoVideoPlayer.VIDEO_IS_PLAYING, true);
        duration = input.getInt(VimeoVideoPlayer.VIDEO_DURATION, 0);
        // On non-phone layouts the orientation extra is ignored entirely, so landscape stays null.
        if (isPhoneLayout() && input.containsKey(VimeoVideoPlayer.VIDEO_LANDSCAPE))
            landscape = input.getBoolean(VimeoVideoPlayer.VIDEO_LANDSCAPE);
        
        //# configure
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These window settings come before createPlayer calls setContentView, because Android
        // requires requestWindowFeature to be called before content is added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //# Set the orientation to match the video
        int orientation = (landscape == null || landscape ? 
                           ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : 
                           ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // When landscape is null, the computed landscape value is never applied. The orientation
        // changes only when one was given and it differs from the current request; for example,
        // landscape false on a landscape request switches to portrait.
        if (landscape != null && getRequestedOrientation() != orientation)
           setRequestedOrientation(orientation);
        
        
        //# create UI
        player = createPlayer();
        // The skipper needs the player, so it is created right after createPlayer.
        mediaSkip = new DelayedMediaSkipper(player);
        
        //# external media activity is no longer launching 
        requestAudioFocus();
        // requestAudioFocus runs after createPlayer because a denied request pauses the player.
        // Clearing Basekit's player-launching flag marks that the player screen now exists.
        Basekit.getInstance().setPlayerLaunching(false);
     }
    
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Focus and media buttons are released whenever the activity leaves the foreground, and
        // taken again in onResume.
        am.abandonAudioFocus(this);
        am.unregisterMediaButtonEventReceiver(remoteControlResponder);
    }
    
    
    @Override
    protected void onResume()
    {
        super.onResume();
        requestAudioFocus();
        // Registers the receiver even when focus was not granted; when it was granted,
        // requestAudioFocus has already registered it once.
        am.registerMediaButtonEventReceiver(remoteControlResponder); 
    }
    
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        am.abandonAudioFocus(this);
        am.unregisterMediaButtonEventReceiver(remoteControlResponder);
    }
    
    
    //# ----------------------------------------------------------------------------------------------------------
    //#  
    //#  I N T E R N A L   H E L P E R   M E T H O D S
    //#
    //# ----------------------------------------------------------------------------------------------------------
    
    protected Bundle getVideoInputs(Bundle savedInstanceState)
    {
        // Intent extras take precedence. savedInstanceState is used only when the intent carries
        // none, so the result can be null when both are absent.
        Bundle input = getIntent().getExtras();
        if (input == null)
            input = savedInstanceState;
        
        return input;
    }
    
    
    
    private VimeoVideoPlayer createPlayer()
    {
        //# player
        VimeoVideoPlayer player = new VimeoVideoPlayer(this);
        
        //# player configuration
        player.setDuration(duration); 
        player.showFullScreenControl(isLargeLayout(), true);
        
        // Auto-orientation is enabled only on phones with no orientation input, which is the same
        // case where onCreate forced no orientation.
        if (landscape == null && isPhoneLayout())
            player.setAutoOrient(true);
        
        
        //# set view
        setContentView(player);
        
        //# load video for video
        player.finishActivityOnCancel = true;
        
        // A URL wins over an id. With both, the id is only attached via setVideo and the URL is
        // loaded. With only an id, the player loads by id. With neither, Verifier.check is given
        // false and reports the missing input.
        if (videoUrl != null)
        {
            if (videoId != null)
                player.setVideo(videoId);
            
            player.loadVideoUrl(videoUrl, lastPosition, isPlaying);
        }
        else if (videoId != null)
            player.loadVideo(videoId, lastPosition, isPlaying);
        else 
            Verifier.check(videoUrl != null, "no video url or id specified");
        
        return player;
    }
    
    
    private void requestAudioFocus()
    {
        // On grant, the media-button receiver is registered. On denial, the player is paused,
        // which requires player to be already set.
        int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            am.registerMediaButtonEventReceiver(remoteControlResponder);
        else
            player.pause();
    }
    
    

    //# ----------------------------------------------------------------------------------------------------------
    //#  
    //#  A C T I O N   M E T H O D S
    //#
    //# ----------------------------------------------------------------------------------------------------------
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Looked up before the switch, though only the up and down cases use it.
        VimeoControlBar controlBar = player.getControlBar();
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK: 
                // Back sets the playback result on key down; the activity is finished from
                // onKeyUp.
                player.setPlaybackResult();
                break;
                
            // Dpad navigation
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN: 
                controlBar.onKeyDown(keyCode, event);
                break; 
                
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Left and right start a skip through the skipper, and the matching key-up calls
                // onRelease.
                mediaSkip.rewind();
                break;
                
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mediaSkip.forward();
                break;
                
            case KeyEvent.KEYCODE_DPAD_CENTER:
                player.togglePlayPause();
                break;
                
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BUTTON_Y: 
                player.showHideControls();
                break;
                
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_BUTTON_X:
                player.togglePlayPause();
                break;
                
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_BUTTON_L2:
                // Media and shoulder skip keys first show the controls with a fade, unlike the
                // d-pad skips.
                player.showControlsWithFade();
                mediaSkip.rewind();
                break;
                
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_BUTTON_R2:
                player.showControlsWithFade();
                mediaSkip.forward();
                break;
                
            case KeyEvent.KEYCODE_BUTTON_L1:
                player.showControlsWithFade();
                mediaSkip.frewind();
                break;
                
            case KeyEvent.KEYCODE_BUTTON_R1:
                player.showControlsWithFade();
                mediaSkip.fforward();
                break;
        }
        
        // Every key, handled or not, is reported as unhandled.
        return false;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) 
    {
        boolean processed = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Calls the superclass directly, bypassing this class's onBackPressed, so the
                // playback result set on key down is not set a second time.
                super.onBackPressed();
                break;
                
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_R1:
            case KeyEvent.KEYCODE_BUTTON_L2:
            case KeyEvent.KEYCODE_BUTTON_R2:
                // No break here: after releasing the skip, control falls into default, so
                // super.onKeyUp also runs and its return value is used.
                mediaSkip.onRelease();
                
            default:
                processed = super.onKeyUp(keyCode, event);
        }
        
        return processed;
    }
    
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        super.onConfigurationChanged(newConfig);
        // Guards against a configuration change that arrives before createPlayer has set player.
        if (player != null)
            player.onOrientationChange();
    }
    
    
    @Override
    protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        
        // Position and play state are taken from the live player and written under the keys that
        // onCreate reads back.
        lastPosition = player.getCurrentPosition();
        outState.putInt(VimeoVideoPlayer.VIDEO_POSITION, lastPosition);
        
        isPlaying = player.isPlaying();
        outState.putBoolean(VimeoVideoPlayer.VIDEO_IS_PLAYING, isPlaying);
    }
    
    
    @Override
    protected void onStop() 
    {
        // The player is released before the superclass onStop runs.
        player.release();
        super.onStop();
    }

    
    @Override
    public void onBackPressed()
    {
        player.setPlaybackResult();
        super.onBackPressed();
    }
    
    
    /**
     * showAllshareDeviceList - launches the allshare video player
     * @param videoData
     * @param videoStreamData
     * @param currentPosition
     */
    public void showAllShareDeviceList(VideoData videoData, VideoStreamData videoStreamData, int currentPosition)
    {
        Intent intent = new Intent(MediaShareIntent.ACTION_REQUEST_AVPLAYER_LIST);
        
        // Video data is sent as XML under the root name videoData, along with the stream URL,
        // position and MIME type.
        String videoDataXml = videoData.toXml("videoData");

        intent.putExtra(VimeoVideoPlayer.VIDEO_DATA, videoDataXml);
        intent.putExtra(VimeoVideoPlayer.VIDEO_URL, videoStreamData.url);
        intent.putExtra(VimeoVideoPlayer.VIDEO_POSITION, currentPosition);
        intent.putExtra(VimeoVideoPlayer.VIDEO_MIME_TYPE, videoStreamData.mime_type);
        
        player.pause();
        // Uses request code 0. onActivityResult does not check the code and finishes this activity
        // on any RESULT_OK.
        startActivityForResult(intent, 0);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(resultCode == RESULT_OK) { //finish this avplayer
            finish();
        }
    }
    
    
    @Override
    public void onAudioFocusChange(int focusChange) 
    {
        // Transient loss only pauses, keeping focus and the media-button registration. Permanent
        // loss also abandons focus and unregisters. Other changes, such as regaining focus, are
        // ignored, so playback does not resume on its own.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
        {
            player.pause();
        }
        else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
        {
            am.abandonAudioFocus(this);
            am.unregisterMediaButtonEventReceiver(remoteControlResponder);
            player.pause();
        }
    }
}
