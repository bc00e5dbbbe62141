/*
 * Hosts a CarouselFragment and decides, from the left margin width carried by each intent, whether
 * the activity holds control. onNewIntent sets that flag, onResume uses it to either enter or
 * reset the fragment, and onPause drops it. Key events go to the fragment first and reach the
 * default handling only when the fragment does not consume them.
 */
package com.valrebex.android.asb.carousel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.sileria.android.Resource;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.tv.R;

public class BaseCarouselActivity extends BaseActivity {

	protected CarouselFragment fragment;
	private static final String LEFT_MARGIN_WIDTH_IN_DP = "left_margin_width_in_dp";
	private static final String TAG = BaseCarouselActivity.class.getSimpleName();

	private int mExpandedGutterSize;
	private boolean mHasControl = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mExpandedGutterSize = (int) (Math.floor(Resource.getDimension(R.dimen.left_nav_expanded_width)));
		// The launch intent goes through the same control logic as later intents. This must follow
		// the gutter size lookup, or the comparison would run against 0.
		onNewIntent(getIntent());

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fragment != null)
			if (mHasControl) {
				fragment.fragmentEntered(fragment);
			} else {
				fragment.fragmentReset();
			}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Control is cleared here, so a resume with no new intent resets the fragment.
		mHasControl = false;
	}

	public CarouselFragment getFragment() {
		return fragment;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		super.onNewIntent(intent);
		int newSize = intent.getIntExtra(LEFT_MARGIN_WIDTH_IN_DP, -1);
		// With an expanded width of 300, an extra of 100 takes control, while 300 or a missing
		// extra (-1) does not.
		mHasControl = newSize == -1 ? false : newSize < mExpandedGutterSize;
		Log.i(TAG, (mHasControl ? "Taking" : "Giving up") + " controll of activity");

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Center presses are offered to the fragment before normal dispatch, so it can consume
		// them ahead of focused views.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (fragment != null && fragment.onKeyDown(event.getKeyCode(), event))
				return true;
		}

		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return fragment != null && fragment.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return fragment != null && fragment.onKeyUp(keyCode, event) ? true : super.onKeyUp(keyCode, event);
	}
	
	public boolean hasControl()
	{
		// Control of the activity only counts while the fragment is not visible
		return mHasControl && ((fragment == null) || (!fragment.isVisible()));
	}
}
