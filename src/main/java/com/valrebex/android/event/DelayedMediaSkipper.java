package com.valrebex.android.event;

import android.view.View;

import com.sileria.android.event.AbstractDelayedCallback;
import com.sileria.android.event.ActionListener;
import com.valrebex.android.player.VimeoVideoPlayer;

/**
 * Utility class that seeks the {@link VimeoVideoPlayer} to an accumulated
 * position after a short delay.
 * 
 * A reference to this object can keep being fired and every call moves the
 * target position further. The caller must call onRelease after they are
 * done firing actions in order to release the hold on {@link VimeoVideoPlayer}.
 * 
 */
public final class DelayedMediaSkipper extends AbstractDelayedCallback implements ActionListener {

	private static final int SKIP_MILLIS = 10000;

	private VimeoVideoPlayer player;

	private int              duration,
			position;
	private boolean          active;

	public DelayedMediaSkipper (VimeoVideoPlayer host) {
		super(null, 100);
		player = host;
		action = this;
	}

	/**
	 * moving the player 10 seconds forward or to the end of movie.
	 */
	public void forward () {
		if (init()) {
			position = Math.min(duration, position + SKIP_MILLIS);
			updateTimer(player);
		}
	}

	/**
	 * Moving the player back 10 seconds or to the beginning of the movie.
	 */
	public void rewind () {
		if (init()) {
			position = Math.max(0, position - SKIP_MILLIS);
			updateTimer(player);
		}
	}

	/**
	 * skip 10% of the movie forward
	 */
	public void fforward () {
		if (init()) {
			position = Math.min(duration, position + (int) (duration * .10f));
			updateTimer(player);
		}
	}

	/**
	 * skip 10% of the movie back
	 */
	public void frewind () {
		if (init()) {
			position = Math.max(0, position - (int) (duration * .10f));
			updateTimer(player);
		}
	}

	private boolean init () {
		if (!active && player.isPlaying()) {
			position = player.getCurrentPosition();
			duration = player.getControlBar().getDuration();
			active = true;
		}

		return active;
	}

	@Override
	protected void updateTimer (View v) {
		/**
		 * Reset timer only if we aren't currently holding the viewset. This
		 * allows for constant firing, but property only resets after release.
		 */
		if (viewset.isEmpty()) super.updateTimer(v);
	}

	public void onRelease () {
		active = false;
	}

	@Override
	public void onAction () {
		player.seekTo(position);

	}

}
