package com.valrebex.android.tv.view;

import android.view.KeyEvent;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.sileria.android.ReflectiveAction;
import com.valrebex.android.model.Model;
import com.valrebex.android.net.Requests;
import com.valrebex.android.player.VimeoControlBar;
import com.valrebex.android.player.VimeoVideoPlayerActions;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.UIFactory;
import com.valrebex.api.model.VideoData;

/**
 * Define the content and behavior of the control bar below the video when in TV mode. 
 *
 */
public class TvControlBar extends VimeoControlBar {

	private ToggleButton like, watchLater;
	
	public TvControlBar(VimeoVideoPlayerActions video) {
		super(video);
	}
	
	/**
     * Build the content of the control bar.
     */
	@Override protected void createContent() {
		super.createContent();
		
		// This must follow super.createContent(), which builds fullScreenToggle; TV mode drops it
		// and appends the like and watch-later toggles after the base content.
		removeView(fullScreenToggle);
		
		like = new ToggleButton(getContext());
		like.setBackgroundResource(R.drawable.btn_like);
		like.setPadding(UIFactory.xtra, 0, UIFactory.xtra, 0);
		// ReflectiveAction calls the method by its name, so evLike must stay public and keep this
		// exact name, or the click does nothing.
		like.setOnClickListener(new ReflectiveAction(this, "evLike"));
		addView(like);
		
		watchLater = new ToggleButton(getContext());
		watchLater.setBackgroundResource(R.drawable.btn_watch_later);
		watchLater.setPadding(UIFactory.xtra, 0, UIFactory.xtra, 0);
		watchLater.setOnClickListener(new ReflectiveAction(this, "evWatchLater"));
		addView(watchLater);
	}
	
	/** 
	 * Reflectively called when the "like" button is pressed.
	 */
	public void evLike() {
		VideoData video = owner.getVideoData();
		if (Model.getInstance().isLoggedIn() && video != null) {
            // The toast reflects the state before the toggle request is sent, so "unliked" is
            // shown when the video was liked.
            if (video.is_like) { Toast.makeText(getContext(), R.string.unliked, Toast.LENGTH_SHORT).show(); }
            else { Toast.makeText(getContext(), R.string.liked, Toast.LENGTH_SHORT).show(); }
               
			new Requests.LikeToggle().execute(video);
			Model.getInstance().loadLikes();
		}
	}
	
	/** 
	 * Reflectively called when the "watch later" button is pressed.
	 */
	public void evWatchLater() {
		VideoData video = owner.getVideoData();
		if (Model.getInstance().isLoggedIn() && video != null) {
            if (video.is_watchlater) { Toast.makeText(getContext(), R.string.removed_from_watchlater, Toast.LENGTH_SHORT).show(); }
            else { Toast.makeText(getContext(), R.string.added_to_watchlater, Toast.LENGTH_SHORT).show(); }
            
			new Requests.WatchLaterToggle().execute(video);
			Model.getInstance().loadWatchLater();
		}
	}
	
	/**
	 * Unlike the handlers, this does not check for a logged-in user or a null video, so call it
	 * only once the owner has video data.
	 */
	public void refresh() {
		VideoData video = owner.getVideoData();
	    like.setChecked(video.is_like);
        watchLater.setChecked(video.is_watchlater);
	}
	
	/** 
	 * Respond to key events handled by the control bar directly:
	 * up toggles "watch later", down toggles "like".
	 */
	@Override public boolean onKeyDown(int key, KeyEvent ev) {
		switch (key) {
			case KeyEvent.KEYCODE_DPAD_UP: evWatchLater(); break;
			case KeyEvent.KEYCODE_DPAD_DOWN: evLike(); break;
		}
		// Returning false even for the handled keys lets the same event reach other handlers and
		// the default focus navigation.
		return false;
	}

}
