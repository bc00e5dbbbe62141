/*
 * A ViewGroup that stacks a video view, a poster image, a transparent tap catcher, a control bar
 * and optional overlay buttons, and drives playback from a video id, a VideoData or a stream URL.
 * Play requests without a stream URL first fetch one in the background, then go through
 * loadVideoUrl, which prepares the video view and seeks and plays once it reports prepared. The
 * fields video, videoStreamUrl, videoView and playProgress are shared state that every playback
 * path reads and replaces. Activity pause and resume hooks snapshot the position and playing flag
 * and reload from them. Full-screen playback launches FullScreenVideoPlayer and exchanges state
 * through the Intent extra keys declared here.
 */
package com.valrebex.android.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sileria.android.Kit;
import com.sileria.util.Cancellable;
import com.valrebex.android.Basekit;
import com.valrebex.android.base.ActivityResultHandler;
import com.valrebex.android.base.ActivityStateListener;
import com.valrebex.android.base.AppImage;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.util.AsyncAction;
import com.valrebex.android.util.ErrorMessage;
import com.valrebex.android.util.ImageCache;
import com.valrebex.api.model.ImageData;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VideoStreamData;
import com.valrebex.api.service.VimeoService;
import com.valrebex.api.support.Log;
import com.valrebex.api.support.StringUtils;
import com.valrebex.api.support.Verifier;

public class VimeoVideoPlayer extends ViewGroup implements ActivityStateListener, VimeoVideoPlayerActions, Cancellable {

    /**
     * Intent extra keys. Among them, setPlaybackResult writes position, playing, liked and
     * watch-later, and toggleFullScreen and refreshPlayerButtonsFrom read those same keys back
     * from the full-screen activity's result.
     */
    public static final String VIDEO_URL = "videoUrl";
    public static final String VIDEO_MIME_TYPE = "videoMimeType";
    public static final String VIDEO_ID = "videoId";
    public static final String VIDEO_POSITION = "videoPosition";
    public static final String VIDEO_IS_LIKED = "videoIsLiked";
    public static final String VIDEO_IS_PLAYING = "videoIsPlaying";
    public static final String VIDEO_WATCH_LATER = "videoWatchLater";
    public static final String VIDEO_DATA = "videoData";
    public static final String VIDEO_DURATION = "duration";
    public static final String VIDEO_LANDSCAPE = "landscape";

    /**
     * Delay in milliseconds between a startFade call and the moment the control fade-out begins.
     */
    private static final int FADE_DELAY = 3000;

    /**
     * Read only by cancel(), the Cancellable hook; this player is passed as the cancel target when
     * the busy dialog is created.
     */
    public boolean finishActivityOnCancel;

    /**
     * Stays null until loadVideoUrl stores a URL. Whether it is null decides if play actions must
     * fetch a stream first, and if setVideo shows the poster or only refreshes it.
     */
    private String videoStreamUrl;
    private AppImage poster;
    /**
     * When set, it takes precedence over choosing a thumbnail from the video data in the poster's
     * onLayout.
     */
    private String videoPosterUrl;
    private final ImageCache posterCache;
    /**
     * The single live progress task; a running task compares itself to this field and stops once
     * it has been replaced or cleared.
     */
    private ProgressAnimator playProgress;
    private VimeoControlBar controlBar;
    private View clickMe;
    protected VideoData video;
    /**
     * Snapshot taken in onActivityPaused and consumed, then zeroed, in onActivityResumed.
     */
    private int lastPosition;
    private boolean wasPlaying;
    @SuppressWarnings({"FieldCanBeLocal"})
    private VimeoVideoView videoView;
    protected final BaseActivity activity;
    private AlphaAnimation fade;
    /**
     * Changed only through showFullScreenControl; it picks the bottom margin and which branch
     * toggleFullScreen takes.
     */
    private boolean isFullScreen;
    private View overlayButtons;
    private Dialog busySpinner;
    private ViewFactory.Overlays overlaysFactory;
    /**
     * Computed in onMeasure and reused by onLayout, so layout relies on a preceding measure pass.
     */
    private int margin;
    private int bottomMargin;
    private boolean forceFullScreenPlayback;

    public VimeoVideoPlayer(BaseActivity activity) {
        super(activity);
        this.activity = activity;
        
        // This factory supplies the overlay buttons and their refresh. The control bar instead
        // comes from the app-wide Basekit factory below.
        overlaysFactory = activity.getViewFactory().createOverlayFactory(activity);

        setBackgroundColor(Color.BLACK);
        // Registers for the pause and resume callbacks that save and restore playback.
        activity.addStateListener(this);

        // The poster chooses its image at layout time because the best thumbnail depends on the
        // laid-out size; an explicit videoPosterUrl wins over the thumbnails.
        poster = new AppImage(activity) {
            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                super.onLayout(changed, left, top, right, bottom);

                int layoutWidth = right - left;
                int layoutHeight = bottom - top;
                // Nothing is loaded while hidden or at zero size, since there is no size to match
                // a thumbnail against.
                if (getVisibility() == VISIBLE && layoutWidth > 0 && layoutHeight > 0) {
                    String url = videoPosterUrl;
                    if (url == null && video != null && video.thumbnails != null) {
                        ImageData image = ImageData.getBestImage(layoutWidth, layoutHeight, video.thumbnails);
                        if (image != null) url = image.url;
                    }
                    loadImage(url, layoutWidth, layoutHeight, false);
                }
            }
        };
        // The poster starts black, empty and GONE; showPoster makes it visible only when there is
        // an image source.
        poster.setUnloadedBackgroundColor(Color.BLACK);
        poster.clearImage();
        poster.setVisibility(GONE);

        posterCache = new ImageCache(activity, 0);
        poster.setImageCache(posterCache);
        
        Basekit rootFactories = Basekit.getInstance();
        ViewFactory.Overlays overlays = rootFactories.createOverlayFactory(activity);
        // Uses the app-wide overlay factory's media controller when that factory exists, otherwise
        // the default control bar.
        controlBar = (overlays == null) ? new VimeoControlBar(this) : overlays.createMediaController(this);

        // Full-size transparent view above the video and poster but below the controls, so
        // background taps reach toggleControls.
        clickMe = new View(activity);
        clickMe.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });

        /*
                    Fade animation for hiding controls
                */
        fade = createFade();

        // Inserts the video view at index 0, keeping it at the back of the drawing order.
        recreateVideoView();

        // Child order sets drawing order: the video view, then the poster, the tap catcher and the
        // control bar. Overlay buttons are appended later in setVideo and draw on top.
        addView(poster, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(clickMe, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(controlBar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * @return the BaseActivity instance this player currently belongs to
     */
    @Override
    public BaseActivity getActivity() {
        return activity;
    }

    /**
     * assign touch listener to the transparent view under the controls
     * @param touchListener listener to set
     */
    public void setBackgroundTouchListener(View.OnTouchListener touchListener) {
        clickMe.setOnTouchListener(touchListener);
    }

    /**
     * Returns the current instance; release() replaces it with a new view.
     */
    VimeoVideoView getVideoView() {
        return videoView;
    }

    public void setOverlaysFactory(ViewFactory.Overlays overlaysFactory) {
        this.overlaysFactory = overlaysFactory;
    }

    public void forceFullScreenPlayback(boolean value) {
        forceFullScreenPlayback = value;
    }

    /**
     * @return true if the video is set to be played in a FullScreenVideoPlayer activity regardless
     */
    private boolean requiresFullScreenPlayback() {
        // Forcing applies only once a video is set; with just a stream URL, playback stays inline.
        return video != null && forceFullScreenPlayback;
    }

    /**
     * invoke FullScreenVideoPlayer activity for the current video
     * @param fromPosition position to start playback from
     */
    private void invokeForcedFullScreenPlayback(int fromPosition) {
        // On return, the liked and watch-later flags are refreshed and the inline player is reset
        // to stopped. Unlike toggleFullScreen, the returned position is not restored.
        FullScreenVideoPlayer.playVideo(video, fromPosition, activity, new ActivityResultHandler() {
            @Override
            public void processResult(Intent result) throws Exception {
                refreshPlayerButtonsFrom(result);
                showAsStopped();
            }
        });
    }

    /**
     * Clearing the poster makes its next layout load an image sized for the new orientation.
     */
    public void onOrientationChange() {
        poster.clearImage();
        showControlsWithFade();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /*
            set self size to full size of parent
        */
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int selfWidth = getMeasuredWidth();
        int selfHeight = getMeasuredHeight();
        int selfWidthSpec = MeasureSpec.makeMeasureSpec(selfWidth, MeasureSpec.EXACTLY);
        int selfHeightSpec = MeasureSpec.makeMeasureSpec(selfHeight, MeasureSpec.EXACTLY);

        /*
            default sizes for items with computed sizes
        */
        poster.measure(selfWidthSpec, selfHeightSpec);

        videoView.measure(selfWidthSpec, selfHeightSpec);
        clickMe.measure(selfWidthSpec, selfHeightSpec);

        margin = Kit.px(10.0F);
        // The bottom margin is doubled only in full screen on a large layout.
        bottomMargin = (isFullScreen() && activity.isLargeLayout()) ? margin*2 : margin;

        // UNSPECIFIED lets the control bar choose its own height and the overlay buttons their own
        // size.
        int w = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int pbWidth = selfWidth - margin*2;
        int pbWidthExact = MeasureSpec.makeMeasureSpec(pbWidth, MeasureSpec.EXACTLY);
        controlBar.measure(pbWidthExact, w);

        if (overlayButtons != null) {
            overlayButtons.measure(w, w);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The video view is centred at its measured size. The control bar is centred horizontally
        // and sits bottomMargin above the bottom edge; overlay buttons go top-right, inset by
        // margin. Example: in a 1080x1920 player with a 1020x150 bar and bottomMargin 30, the bar
        // is placed at x=30, y=1920-150-30=1740.
        int selfWidth = r - l;
        int selfHeight = b - t;


        /*
            layout all children going front to back
        */

        if (poster.getVisibility() == View.VISIBLE) {
            poster.layout(0, 0, selfWidth, selfHeight);
        }

        int videoWidth = videoView.getMeasuredWidth();
        int videoHeight = videoView.getMeasuredHeight();
        int xPos = (selfWidth - videoWidth) / 2;
        int yPos = (selfHeight - videoHeight) / 2;
        videoView.layout(xPos, yPos, xPos + videoWidth, yPos + videoHeight);

        clickMe.layout(0, 0, selfWidth, selfHeight);

        int w = controlBar.getMeasuredWidth();
        int h = controlBar.getMeasuredHeight();
        xPos = (selfWidth - w) / 2;
        yPos = selfHeight - h - bottomMargin;
        controlBar.layout(xPos, yPos, xPos + w, yPos + h);

        if (overlayButtons != null) {
            w = overlayButtons.getMeasuredWidth();
            h = overlayButtons.getMeasuredHeight();
            xPos = selfWidth - w - margin;
            yPos = margin;
            overlayButtons.layout(xPos, yPos, xPos + w, yPos + h);
        }
    }

    /**
     * The background fetch runs only when the id differs from the loaded video's id; the same id
     * does nothing. The result is handed to setVideo(VideoData).
     */
    public void setVideo(final String videoId) {
        if (video == null || !StringUtils.equals(video.id, videoId)) {
            AsyncAction<VideoData> loadTask = new AsyncAction<VideoData>(activity, true) {
                @Override
                protected VideoData backgroundAction() throws Exception {
                    return VimeoService.Videos.getInfo(videoId);
                }

                @Override
                protected void afterAction(VideoData video) throws Exception {
                    setVideo(video);
                }
            };
            loadTask.execute();
        }
    }

    public void setVideo(VideoData v) {
        // Null and the identical instance are ignored. The check compares references, so a new but
        // equal VideoData is still applied.
        if (video != v && v != null) {
            video = v;
            // A zero or negative duration leaves the previously set duration in place.
            if (video.duration > 0) {
                setDuration(video.duration);
            }

            // Old overlay buttons are removed before a fresh set is created for the new video, so
            // only one set is ever attached.
            if (overlayButtons != null) {
                removeView(overlayButtons);
                overlayButtons = null;
            }
            if (overlaysFactory != null) {
                overlayButtons = overlaysFactory.createOverlayButtons(video);
            }
            if (overlayButtons != null) {
                addView(overlayButtons, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }

            // With no stream loaded yet the poster is shown; otherwise it is only refreshed, which
            // does nothing while it is hidden.
            if (videoStreamUrl == null) {
                showPoster();
            } else {
                refreshPoster();
            }

            requestLayout();
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void showFullScreenControl(boolean visible, boolean forFullScreen) {
        isFullScreen = forFullScreen;
        controlBar.showFullScreenControl(visible, forFullScreen);
    }

    public void setPlaybackResult() {
        Intent result = new Intent();
        // Position comes from the control bar's displayed progress, not from the video view.
        int displayedPos = controlBar.getProgress();
        result.putExtra(VIDEO_POSITION, displayedPos);
        result.putExtra(VIDEO_IS_PLAYING, videoView.isPlaying());
        result.putExtra(VIDEO_IS_LIKED, (video != null && video.is_like));
        result.putExtra(VIDEO_WATCH_LATER, (video != null && video.is_watchlater));
        activity.setResult(result);
    }

    /**
     * Works in two directions. In full screen it publishes the result and finishes the activity.
     * Inline, it releases the media, opens the full-screen activity at the displayed position, and
     * on return either resumes or shows stopped at the returned position. With no video and not
     * full screen, nothing happens.
     */
    public void toggleFullScreen() {
        int displayedPos = controlBar.getProgress();
        if (isFullScreen) {
            setPlaybackResult();
            release();
            activity.finish();
        } else if (video != null) {
            release();
            FullScreenVideoPlayer.playVideo(video, displayedPos, activity, new ActivityResultHandler() {
                @Override
                public void processResult(Intent result) throws Exception {
                    refreshPlayerButtonsFrom(result);
                    // Missing extras default to position 0 and not playing.
                    int newPosition = result.getIntExtra(VIDEO_POSITION, 0);
                    boolean wasPlaying = result.getBooleanExtra(VIDEO_IS_PLAYING, false);
                    if (wasPlaying) {
                        startPlayback(newPosition);
                    } else {
                        showAsStopped();
                        controlBar.setProgress(newPosition);
                    }
                }
            });
        }
    }

    private void refreshPlayerButtonsFrom(Intent result) {
        if (video != null) {
            // A missing extra keeps the current flag.
            video.is_like = result.getBooleanExtra(VIDEO_IS_LIKED, video.is_like);
            video.is_watchlater = result.getBooleanExtra(VIDEO_WATCH_LATER, video.is_watchlater);
            if (overlaysFactory != null) overlaysFactory.refresh();
        }
    }

    public void setPosterUrl(String url) {
        videoPosterUrl = url;
        refreshPoster();
    }

    public void showPoster() {
        // Shows the poster only when it is hidden and there is a source (an explicit URL or
        // thumbnails); otherwise it stays GONE.
        if (poster.getVisibility() != VISIBLE && (videoPosterUrl != null || (video != null && video.thumbnails != null))) {
            poster.setVisibility(VISIBLE);
            refreshPoster();
        }
    }

    public void hidePoster() {
        if (poster.getVisibility() == VISIBLE) {
            poster.setVisibility(GONE);
            // Clearing the image ensures the next showPoster loads a fresh one.
            poster.clearImage();
        }
    }

    /**
     * Forces a measure and layout pass on the poster, which fires its onLayout override to choose
     * and load an image. Before this player has a width, it requests a later layout instead.
     */
    private void refreshPoster() {
        if (poster.getVisibility() == VISIBLE) {

            if (getWidth() > 0) {
                final int width = getWidth();
                final int height = getHeight();
                poster.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
                poster.layout(0, 0, width, height);
            } else {
                poster.invalidate();
                poster.requestLayout();
            }

        }
    }

    public void setAutoOrient(boolean autoOrient) {
        videoView.setAutoOrient(autoOrient);
    }

    public String getVideoUrl() {
        return videoStreamUrl;
    }

    public void playVideo(String videoUrl, int fromPosition) {
        loadVideoUrl(videoUrl, fromPosition, true);
    }

    public void loadVideoUrl(String videoUrl, final int fromPosition, final boolean andPlay) {

        // Forced full-screen playback takes over before any URL check or state change.
        if (requiresFullScreenPlayback()) {
            invokeForcedFullScreenPlayback(fromPosition);
            return;
        }

        Verifier.check(videoUrl != null, "null video url");

        // Order matters: the poster is hidden, the URL stored, the progress shown and a busy
        // dialog raised before preparing. The prepared listener is attached before startPreparing
        // is called.
        setKeepScreenOn(true);
        hidePoster();

        videoStreamUrl = videoUrl;

        videoView.setURI(null);

        videoView.requestFocus();

        controlBar.setProgress(fromPosition);

        // A busy dialog is created only when none is showing and the factory provides one. It is
        // dismissed on prepared or on failure, and gets this player as its cancel target.
        if (busySpinner == null) {
            ViewFactory.Dialogs dlgFactory = activity.getViewFactory().createDialogsFactory(activity);
            if (dlgFactory!=null) {
                busySpinner = dlgFactory.createBusyDialog(null, this);
                if (busySpinner != null) busySpinner.show();
            }
        }

        videoView.setPreparedListener(new PreparedListener() {
            @Override
            public void prepared() {
                // The prepared work is run through runOnUiThread because it touches views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        stopBusySpinner();
                        try {
                            videoView.seekTo(fromPosition);
                            // Playback starts even when andPlay is false; the pause is posted to
                            // run afterwards, leaving the video paused at fromPosition.
                            videoView.play();

                            if (andPlay) {
                                setKeepScreenOn(true);
                                controlBar.showAsPlaying(true);
                                startProgress();
                                startFade();
                            } else {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pause();
                                    }
                                });
                            }
                        } catch (Throwable err) {
                            reportCannotPlay(err);
                        }
                    }
                });
            }
        });

        // Failures from parsing the URI or preparing dismiss the spinner and show the cannot-play
        // error.
        try {
            videoView.setURI(Uri.parse(videoStreamUrl));
            videoView.startPreparing();
        } catch (Throwable err) {
            stopBusySpinner();
            reportCannotPlay(err);
        }

    }

    /**
     * plays the specified video instance
     *
     * @param videoId id of the video to retrieve the stream url for
     * @param fromPosition playback offset
     */
    public void loadVideo(final String videoId, final int fromPosition, final boolean andPlay) {
        // GetVideoStream resolves both the video data and its stream; setVideo runs before loading
        // so the poster and overlays match the video.
        GetVideoStream task = new GetVideoStream(videoId, activity) {
            @Override
            public void consumeStream(VideoData v, VideoStreamData stream) {
                setVideo(v);
                loadVideoUrl(stream.url, fromPosition, andPlay);
            }
        };
        task.execute();

    }

    /**
     * Sets the known video immediately, before the stream is fetched, so the poster and overlays
     * appear while it loads.
     */
    private void loadVideo(final VideoData v, final int fromPosition, final boolean andPlay) {
        setVideo(v);
        GetVideoStream task = new GetVideoStream(v, activity) {
            @Override
            public void consumeStream(VideoData forVideo, VideoStreamData stream) {
                loadVideoUrl(stream.url, fromPosition, andPlay);
            }
        };
        task.execute();
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    @Override
    public void onActivityPaused(BaseActivity activity) {
        // If a popup window is showing, playback is only paused; otherwise the media is released
        // entirely and must be reloaded on resume.
        wasPlaying = isPlaying();
        lastPosition = getCurrentPosition();

		if (activity.showingPopupWindow()) {
			if (wasPlaying) pause();
		} else {
			release();
		}
    }

    @Override
    public void onActivityResumed(BaseActivity activity) {
        // Acts only when there is something to restore: not playing at position 0 does nothing.
        // Without a popup it reloads from the video (fetching the stream again) or from the stored
        // URL at the saved position, playing only if it was playing before.
        if (wasPlaying || lastPosition > 0) {
			if (activity.showingPopupWindow()) {
				if (wasPlaying) resume();
			} else {
				if (video != null) {
					loadVideo(video, lastPosition, wasPlaying);
				} else if (videoStreamUrl != null) {
					loadVideoUrl(videoStreamUrl, lastPosition, wasPlaying);
				}
			}
            // Clearing the snapshot keeps a later resume from replaying stale state.
            wasPlaying = false;
            lastPosition = 0;
        }

    }

    protected void reportVideoError(String error) {
        reportVideoError(null, error);
    }

    /**
     * Errors are always logged; the dialog appears only when this player's activity is the current
     * one.
     */
    protected void reportVideoError(Throwable err, String message) {
        String title = "Video Error";

        if (err == null) {
            Log.error("{0}: {1}", title, message);
        } else {
            Log.error(title + ": " + message, err);
        }

        if (activity == BaseActivity.getCurrentActivity()) {
            ErrorMessage.show(activity, title, message);
        }
    }

    protected void reportCannotPlay(Throwable err) {
        reportVideoError(err, "Sorry, this video cannot be played");
    }

    /**
     * Start playback if it hadn't started yet; seek to the given position otherwise
     *
     * @param startPosition time to start playback from
     */
    public void startPlayback(int startPosition) {
        if (requiresFullScreenPlayback()) {
            invokeForcedFullScreenPlayback(startPosition);
            return;
        }

        setKeepScreenOn(true);
        hidePoster();
        controlBar.setProgress(startPosition);

        /*
            change playback depending on player state; handle any exceptions gracefully
        */
        try {
            if (videoStreamUrl == null && video != null) {
                loadVideo(video, startPosition, true);
            } else if (videoStreamUrl != null && videoView.isIdle()) {
                playVideo(videoStreamUrl, startPosition);
            } else if (!videoView.isActive()) {
                videoView.seekTo(startPosition);
                videoView.play();
                controlBar.showAsPlaying(true);
            } else if (videoView.isPaused()) {
                videoView.seekTo(startPosition);
                if (videoView.isActive()) {
                    resume();
                }
            } else if (videoView.isPlaying()) {
                videoView.seekTo(startPosition);
            }
            if (videoView.isPlaying()) {
                startProgress();
                startFade();
            }
        } catch (Throwable err) {
            reportCannotPlay(err);
        }
    }

    /**
     * While controls are visible a tap toggles play and pause; while they are hidden, the first
     * tap only reveals them.
     */
    public void toggleControls() {
        if (controlBar.isShown()) {
            togglePlayPause();
        } else {
            showControlsWithFade();
        }
    }

    public void showHideControls() {
        if (controlBar.isShown()) {
            hideControls();
        } else {
            showControlsWithFade();
        }
    }

    /**
     * Priority: forced full screen, then fetching a missing stream, then pause, resume, or a fresh
     * start from the displayed progress.
     */
    public void togglePlayPause() {
        try {
            int fromPosition = controlBar.getProgress();
            if (requiresFullScreenPlayback()) {
                invokeForcedFullScreenPlayback(fromPosition);
            } else if (videoStreamUrl == null && video != null) {
                loadVideo(video, fromPosition, true);
            } else if (videoView.isPlaying()) {
                pause();
            } else if (videoView.isPaused()) {
                resume();
            } else {
                startPlayback(fromPosition);
            }
        } catch (Throwable err) {
            reportCannotPlay(err);
        }
    }

    /**
     * Restarts the progress task and reschedules the control fade along with playback.
     */
    public void resume() {
        setKeepScreenOn(true);
        videoView.play();
        startProgress();
        controlBar.showAsPlaying(true);
        startFade();
    }

    private void stopBusySpinner() {
        if (busySpinner != null) {
            busySpinner.dismiss();
            busySpinner = null;
        }
    }

    /**
     * reorient the screen to match the current video
     */
    protected void reorient() {
        Context context = getContext();
        if (context instanceof BaseActivity) {
            BaseActivity app = (BaseActivity) context;
            int vh = videoView.getVideoHeight();
            int vw = videoView.getVideoWidth();
            int orientation;
            if (vw > vh) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            app.setRequestedOrientation(orientation);
        }
    }

    protected void startFade() {
        // Cancel and reset make repeated calls restart the delay. The same animation instance is
        // shared by the control bar and the overlay buttons.
        fade.cancel();
        fade.reset();
        fade.setStartTime(AnimationUtils.currentAnimationTimeMillis() + FADE_DELAY);
        controlBar.setAnimation(fade);
        if (overlayButtons != null) overlayButtons.setAnimation(fade);
    }

    public void stopFade() {

        fade.cancel();

    }

    /**
     * Called through the Cancellable hook; it does nothing unless finishActivityOnCancel is set.
     */
    public void cancel() {
        if (finishActivityOnCancel)
            activity.finish();
    }

    public VimeoControlBar getControlBar() {
        return controlBar;
    }

    /**
     * A 500 ms fade from opaque to transparent. Hiding happens in onAnimationEnd, which sets the
     * controls GONE.
     */
    protected AlphaAnimation createFade() {
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(500);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                hideControls();
            }
        });
        return fadeOut;
    }

    private void hideControls() {
        controlBar.setVisibility(GONE);
        if (overlayButtons != null) overlayButtons.setVisibility(GONE);
    }

    public void showControlsWithFade() {
        showControls(videoView.isPlaying());
    }

    /**
     * The fade is rescheduled only while playing, so controls stay up when paused or stopped.
     */
    private void showControls(boolean shouldKeepPlaying) {
        stopFade();
        controlBar.setVisibility(VISIBLE);
        if (overlayButtons != null) overlayButtons.setVisibility(VISIBLE);

        if (shouldKeepPlaying) {
            startFade();
        }
    }

    /**
     * Replacing the field also ends the old task's loop through its identity check, not only
     * through cancel.
     */
    protected void startProgress() {
        if (playProgress != null) {
            playProgress.cancel(true);
        }
        playProgress = new ProgressAnimator();
        playProgress.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); // it runs while the video plays: not on the serial executor the other tasks wait on
    }

    public void stopProgress() {
        if (playProgress != null) {
            playProgress.cancel(true);
            playProgress = null;
        }
    }

    /**
     * The duration is kept in both the video view and the control bar so they agree.
     */
    public void setDuration(int duration) {
        videoView.setDuration(duration);
        controlBar.setDuration(duration);
    }

    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    public int getBufferPercent() {
        return videoView.getBufferPercent();
    }

    /**
     * Lets the screen sleep, keeps the controls up without fading, and stops progress updates.
     */
    public void pause() {
        setKeepScreenOn(false);
        videoView.pause();
        controlBar.showAsPlaying(false);
        showControls(false);
        stopProgress();
    }

    public void seekTo(int milliseconds) {
        videoView.seekTo(milliseconds);
    }

    /**
     * The media is torn down and the video view replaced with a fresh one, but videoStreamUrl is
     * kept so resume can reload it.
     */
    public void release() {
        stopProgress();
        videoView.releaseMedia();
        removeView(videoView);
        recreateVideoView();
    }

    private void recreateVideoView() {
        VimeoVideoView old = videoView;
        videoView = new VimeoVideoView(this);
        // porting duration from previous video to this one
        if (old != null) videoView.setDuration(old.getDuration());
        // add new video view but at the same place where old is
        LayoutParams layout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(videoView, 0, layout);
    }

    /**
     * Returns to the initial look: progress 0, controls shown without fading, poster back if it
     * has a source.
     */
    public void showAsStopped() {
        setKeepScreenOn(false);
        stopBusySpinner();
        controlBar.setProgress(0);
        controlBar.showAsPlaying(false);
        showControls(false);
        showPoster();
    }

    public boolean isPaused() {
        return videoView.isPaused();
    }

    @Override
    public void startSeeking() {
        // Stops the fade so the controls stay visible while the user drags.
        stopFade();
    }

    @Override
    public boolean isSupportingAllShare() {
        return true;
    }

    @Override
    public VideoData getVideoData() {
        return video;
    }

    @Override
    public String getStreamUrl() {
        return videoStreamUrl;
    }


    /*
        ProgressAnimator - update play progress in the progress bar
    */

    private class ProgressAnimator extends AsyncAction<Void> {
        public ProgressAnimator() {
            super(activity, false);
        }

        @Override
        protected Void backgroundAction() throws Exception {
            try {
                while (!isCancelled() &&
                        this == VimeoVideoPlayer.this.playProgress &&
                        videoView.isActive()
                    ) {

                    publishProgress();
                    Thread.sleep(100);

                }
            } catch (InterruptedException e) {
            }
            return null;
        }

        @Override
        protected void progressUpdate() throws Exception {
            // Updates from a replaced task are ignored, so only the current task moves the bar.
            if (this == VimeoVideoPlayer.this.playProgress) {
                controlBar.refreshProgress();
            }
        }
    }

}
