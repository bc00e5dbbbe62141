/*
 * Carousel fragment whose hooks do nothing. Its key handlers return false, so BaseCarouselActivity
 * always falls back to the default key handling.
 */
package com.valrebex.android.asb.carousel;

import android.app.Fragment;
import android.view.KeyEvent;

import com.valrebex.api.model.ChannelData;

public class CarouselFragment extends Fragment {

	public void showChannel(ChannelData channel) {
	}

	void fragmentEntered(Fragment fragment) {
	}

	void fragmentReset() {
	}

	boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void loadData()
	{
	}
}
