/*
 * Operations for querying and driving a player: play state, seeking, play and pause, full-screen
 * toggle, progress, and the current video data and stream URL. VimeoVideoPlayer implements all of
 * them.
 */
package com.valrebex.android.player;

import com.valrebex.android.base.BaseActivity;
import com.valrebex.api.model.VideoData;

public interface VimeoVideoPlayerActions {

    BaseActivity getActivity();

    void startPlayback(int startPosition);

    boolean isPlaying();

    boolean isPaused();

    boolean isFullScreen();

    void seekTo(int milliseconds);

    void togglePlayPause();

    int getCurrentPosition();

    int getBufferPercent();

    boolean isSupportingAllShare();

    void toggleFullScreen();

    VideoData getVideoData();

    String getStreamUrl();

    void startSeeking();

    void stopProgress();

}
