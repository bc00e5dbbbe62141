package com.valrebex.android.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sileria.android.Kit;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.lib.R;
import com.valrebex.android.util.DateUtils;
import com.valrebex.android.util.ErrorMessage;
import com.valrebex.android.util.VimeoAllShareService;
import com.valrebex.android.view.RoundedRectangle;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VideoProfile;
import com.valrebex.api.model.VideoStreamData;

public class VimeoControlBar extends ViewGroup {

    private final static int VIMEO_DARK = Color.argb(179, 25, 33, 41);

    protected final VimeoVideoPlayerActions owner;

    private boolean showFullScreenControl = false;

    private RoundedRectangle controlBarRect;
    protected ImageButton fullScreenToggle;
    private TextView timeLabel;
    private LinearLayout playPause;

    private ImageButton allShareButton;

    private SeekBar timelineBar;

    private ImageView playPauseImage;
    private int durationMillis;
    private int timelinePadding;
    private int gap;

    /**
     * constructor, VimeoVideoPlayer owner is required because we need to notify it when
     * user performs specific actions
     * @param owner player that receives the control bar actions
     */
    public VimeoControlBar(VimeoVideoPlayerActions owner) {
        super(owner.getActivity());
        this.owner = owner;
        gap = Kit.px(5);

        this.createContent();
    }

    /**
     * Creates the player child views and adds them to this ViewGroup
     */
    protected void createContent() {
        Context ctx = this.getContext();

        controlBarRect = new RoundedRectangle(ctx, VIMEO_DARK, true, gap);
        this.addView(controlBarRect);

        /*
         Create a View with a Vimeo Dark rounded rect background, drawn by a LinearLayout
         that also holds the play/pause image
         */
        playPause = new LinearLayout(ctx) {
            @Override
            protected void onDraw(Canvas canvas) {
                Paint p = new Paint();
                p.setColor(VIMEO_DARK);
                p.setStyle(Paint.Style.FILL);
                p.setAntiAlias(true);

                canvas.drawRoundRect(new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight()), gap, gap, p);
            }
        };
        playPause.setPadding(0, 0, 0, 0);
        playPause.setGravity(Gravity.CENTER);
        // A ViewGroup skips onDraw until it has a background. Setting a transparent colour enables
        // the custom rounded-rect drawing without painting anything else.
        playPause.setBackgroundColor(Color.TRANSPARENT);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.togglePlayPause();
            }
        });
        this.addView(playPause);

        playPauseImage = new ImageView(ctx);
        playPauseImage.setImageResource(R.drawable.play_btn_small_normal);
        playPause.addView(playPauseImage);

        timelineBar = new SeekBar(ctx);
        timelineBar.setFocusable(false);
        timelineBar.setOnSeekBarChangeListener(new SeekListener());

        timelineBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.progress_track));
        timelineBar.setThumb(new HiddenDrawable());
        this.addView(timelineBar);


        fullScreenToggle = new ImageButton (ctx);
        fullScreenToggle.setImageResource(R.drawable.player_expand_normal);
        fullScreenToggle.setBackgroundColor(Color.TRANSPARENT);
        fullScreenToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                owner.toggleFullScreen();

            }
        });

        this.addView(fullScreenToggle);

        //Only add all share button if the player is full screen
        if (this.getContext() instanceof FullScreenVideoPlayer) {
            allShareButton = new ImageButton(ctx);
            allShareButton.setImageResource(R.drawable.allshare_change_device_button);
            allShareButton.setBackgroundColor(Color.TRANSPARENT);
            allShareButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {

                    //Only if fullscreen should we swap to all share
                    if (v.getContext() instanceof FullScreenVideoPlayer) {
                        VideoData videoData = owner.getVideoData();

                        GetVideoStream getStream = new GetVideoStream(videoData.id, (BaseActivity) getContext(), VideoProfile.hd) {
                            @Override
                            public void consumeStream(VideoData forVideo, VideoStreamData stream) {
                                ((FullScreenVideoPlayer) v.getContext()).showAllShareDeviceList(VimeoControlBar.this.owner.getVideoData(), stream, VimeoControlBar.this.owner.getCurrentPosition());

                            }
                        };
                        getStream.execute();
                    }
                }
            });
            this.addView(allShareButton);
        }


        timeLabel = new TextView(ctx);
        timeLabel.setBackgroundResource(R.drawable.bubble);
        timeLabel.setTextColor(Color.BLACK);
        timeLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        setTimeLabel(0);
        this.addView(timeLabel);

    }

    public void showFullScreenControl(boolean display, boolean fullScreen){
        showFullScreenControl = display;
        fullScreenToggle.setVisibility(showFullScreenControl ? View.VISIBLE : View.GONE);
        fullScreenToggle.setImageResource(fullScreen ? R.drawable.player_collapse_normal : R.drawable.player_expand_normal);
        // onLayout reserves space for the toggle only when showFullScreenControl is set, so a new
        // layout pass is required.
        requestLayout();
    }

    /**
     * Get the video duration that has been set
     * @return millisecond duration of the video.
     */
    public int getDuration() {
        return durationMillis;
    }

    /**
     * Set's the time length of this control bar will allow the control bar to show the total
     * time of the video as well as set the seekbar to that number of milliseconds
     * @param millis milliseconds of the video being controlled by this control bar
     */
    public void setDuration(int millis) {
        durationMillis = millis;
        // The seekbar works in milliseconds, so its max is the duration.
        timelineBar.setMax(durationMillis);
        // The label is refreshed because at zero progress it shows the duration, which just
        // changed.
        this.setTimeLabel(timelineBar.getProgress());
    }

    /**
     * Get the current playing progress of the video
     * @return milliseconds of the current video progress
     */
    public int getProgress() {
        return timelineBar.getProgress();
    }

    /**
     * Set the video playing progress, this should be used
     * every time the video progresses but especially when
     * the user has interacted with the seekbar
     *
     * @param position video progress in milliseconds, negative values are treated as 0
     */
    public void setProgress(int position) {
        if (position < 0) {
            position = 0;
        }
        timelineBar.setProgress(position);
        this.setTimeLabel(position);
    }

    /**
     * Refresh the progress and any current buffering progress indicator.
     */
    public void refreshProgress() {
        // Progress and buffer are only refreshed while playing, so a paused bar keeps its last
        // position.
        if (owner.isPlaying()) {
            this.setProgress(owner.getCurrentPosition());
            // Converts buffered percent into the seekbar's millisecond units: 40% of 90000 ms
            // gives a secondary progress of 36000.
            int percentage = (owner.getBufferPercent()*durationMillis)/100;
            timelineBar.setSecondaryProgress(percentage);
        }

    }

    /**
     * show this control bar as if the player was playing video
     * @param playing pass true if the video is playing, otherwise
     *                pass false
     */
    public void showAsPlaying(boolean playing) {
        if (playing) {
            playPauseImage.setImageResource(R.drawable.pause_btn_small_normal);
        } else {
            playPauseImage.setImageResource(R.drawable.play_btn_small_normal);
        }
    }

    /**
     * setTimeLabel should be called internally for any change of time position, it will
     * automatically set the correct child view location, and update text fields.
     *
     * @param progress updates the time label text to a description of the time;
     *                 the duration is shown when it is not positive
     */
    private String setTimeLabel(int progress) {
        int shownValue = progress;
        // A progress of zero or less shows the total duration as text, but the position below
        // still uses the raw progress.
        if (shownValue <= 0) {
            shownValue = durationMillis;
        }
        String display = DateUtils.getTimeLineDescription(shownValue);
        timeLabel.setText(display);
        timeLabel.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int labelWidth = timeLabel.getMeasuredWidth();
        int labelHeight = timeLabel.getMeasuredHeight();
        int barWidth  = timelineBar.getMeasuredWidth();

        // The label is centred on the bar's left edge, then shifted by progress as a share of the
        // bar width. With a 600 px bar, progress 30000 and max 120000, the shift is 600 * 30000 /
        // 120000 = 150 px.
        int barXStart = timelineBar.getLeft() - (labelWidth/2);
        int barMax    = timelineBar.getMax();
        // The product is taken as a long because pixel width times milliseconds can exceed the int
        // range for long videos.
        long positionTimelineBarWidth = barWidth * (long) progress;
        // While the max is 0 (no duration set yet), no shift is applied and the label stays
        // centred on the bar start.
        if (barMax > 0) {
            positionTimelineBarWidth = positionTimelineBarWidth / barMax;
            barXStart = barXStart + (int)positionTimelineBarWidth;
        }
        // The label sits above the bar and overlaps it by gap pixels. onMeasure reserves the
        // label's height above the bar for this.
        int yStart = timelineBar.getTop() - labelHeight + gap;
        timeLabel.layout(barXStart, yStart,  barXStart + labelWidth, yStart + labelHeight);

        return display;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = MeasureSpec.getSize(widthMeasureSpec);
        //let's measure the required space for the timelineBar and fake play button

        int zero = MeasureSpec.makeMeasureSpec (0, MeasureSpec.UNSPECIFIED);
        // Children are measured unconstrained first, so the bar and label heights are available
        // for the sizes below.
        this.measureChildren(zero, zero);
        BaseActivity activity = owner.getActivity();
        boolean largeControls = activity.isLargeLayout() || owner.isFullScreen();


        timelinePadding = largeControls ? Kit.px (8): gap;
        int barHeight = timelineBar.getMeasuredHeight() + (timelinePadding * 2);

        int barHeightSpec = MeasureSpec.makeMeasureSpec (barHeight, MeasureSpec.EXACTLY);
        controlBarRect.measure(zero, barHeightSpec);

        int timeHeight = timeLabel.getMeasuredHeight();

        // Small controls keep the play button at a 16:9 ratio
        int buttonHeight;
        int buttonWidth;
        if (largeControls) {
            buttonHeight = Kit.px (45);
            buttonWidth  = Kit.px (72);
        } else {
            buttonHeight = barHeight + gap;
            // With barHeight 30 and gap 5, the button is 35 high and 35 * 16 / 9 = 62 wide
            // (integer division).
            buttonWidth  = buttonHeight * 16 / 9;
        }

        int buttonWidthSpec  = MeasureSpec.makeMeasureSpec (buttonWidth, MeasureSpec.EXACTLY);
        int buttonHeightSpec = MeasureSpec.makeMeasureSpec (buttonHeight, MeasureSpec.EXACTLY);
        playPause.measure (buttonWidthSpec, buttonHeightSpec);

        // The view must fit the bar plus the label above it, or the taller play button, whichever
        // is larger.
        int height = Math.max(buttonHeight, barHeight + timeHeight);

        this.setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width  = right - left;
        int height = bottom - top;

        //ensure our fake play button is laid out on the bottom left
        int buttonWidth   = playPause.getMeasuredWidth();
        int buttonHeight  = playPause.getMeasuredHeight();
        int buttonLeft    = 0;
        // Despite the name, this is the top edge. It keeps the button flush with the bottom of the
        // view.
        int buttonYCenter = height - buttonHeight;
        playPause.layout(buttonLeft, buttonYCenter, buttonLeft + buttonWidth, buttonYCenter + buttonHeight);

        int endPadding = gap*2;
        int rectRight  = width - endPadding;
        int barHeight  = controlBarRect.getMeasuredHeight();
        int rectLeft   = playPause.getRight() + (2*gap);
        // The rect's bottom lines up with the play button's bottom, leaving the space above for
        // the time label.
        int rectY      = playPause.getBottom() - barHeight;
        controlBarRect.layout (rectLeft, rectY, rectRight, rectY + barHeight);

        //ensure our allshare button fits on the view
        int timelineBarRight = rectRight - gap*2;
        int buttonsWidth = 0;
        if (allShareButton != null) {

            // If these conditions fail, the share button gets no layout call here, and no space is
            // reserved for it.
            if (VimeoAllShareService.hasAllShareService && owner.isSupportingAllShare() && owner.getVideoData() != null) {
                buttonsWidth = allShareButton.getMeasuredWidth();
                buttonHeight = allShareButton.getMeasuredHeight();
                int allShareButtonLeft = rectRight - buttonsWidth - gap;
                int toggleButtonY = rectY + (barHeight - buttonHeight)/2;
                timelineBarRight = timelineBarRight - buttonsWidth - (gap*2);

                allShareButton.layout(allShareButtonLeft, toggleButtonY, allShareButtonLeft + buttonsWidth, toggleButtonY + buttonHeight);
            }
        }

        if (showFullScreenControl) {

            int buttonHeightFullScreen = fullScreenToggle.getMeasuredHeight();
            int buttonWidthFullScreen = fullScreenToggle.getMeasuredWidth();

            // The toggle goes left of the share button when that button is shown, and against the
            // rect's right edge otherwise.
            int fullScreenButtonX = rectRight - buttonWidthFullScreen - (buttonsWidth == 0 ? 0 : buttonsWidth + 2 * gap);
            int fullScreenButtonY = rectY + (barHeight - buttonHeightFullScreen)/2;

            timelineBarRight = timelineBarRight - buttonWidthFullScreen - (gap*2);


            fullScreenToggle.layout(fullScreenButtonX, fullScreenButtonY, fullScreenButtonX + buttonWidthFullScreen, fullScreenButtonY + buttonHeightFullScreen);
        }


        height = timelineBar.getMeasuredHeight();
        int timelineBarTop  = rectY + timelinePadding;
        int timelineBarLeft = rectLeft + gap*2;
        int timelineBarWidth = timelineBarRight - timelineBarLeft;
        // The bar's width is known only after the buttons have taken their space, so it is
        // measured again here with an exact width.
        int widthSpec = MeasureSpec.makeMeasureSpec(timelineBarWidth, MeasureSpec.EXACTLY);
        int zero      = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        timelineBar.measure(widthSpec, zero);
        timelineBar.layout(timelineBarLeft, timelineBarTop, timelineBarRight, timelineBarTop + height);
        // The label position depends on the bar's left edge and measured width, so it can only be
        // placed after the bar is laid out above.
        this.setTimeLabel(timelineBar.getProgress()); //ensure the timeLabel is positioned correctly
    }

    /**
     * Listens for user interactions on the timeline seek bar
     */
    private class SeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            try {
                // Progress updates are stopped while the user drags, so refreshProgress does not
                // fight the thumb position. Errors are shown to the user rather than thrown out of
                // the touch handler.
                owner.startSeeking();
                owner.stopProgress();
            } catch (Throwable err) {
                ErrorMessage.show(VimeoControlBar.this.getContext(), err);
            }
        }
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                // Playback resumes from the position where the user released the thumb.
                owner.startPlayback(seekBar.getProgress());
            } catch (Throwable err) {
                ErrorMessage.show(VimeoControlBar.this.getContext(), err);
            }
        }
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek the player. Progress set through setProgress must not call
            // seekTo back into the player.
            if (fromUser) {
                VimeoControlBar.this.setTimeLabel(progress);
                owner.seekTo(progress);
            }
        }
    } // SeekListener
}
