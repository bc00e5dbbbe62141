package com.valrebex.android.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.valrebex.android.Basekit;
import com.valrebex.android.player.ViewFactory;
import com.valrebex.android.util.ErrorMessage;
import com.valrebex.api.support.Verifier;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public abstract class BaseActivity extends Activity {

	protected ActivityResultHandler activityResultHandler;

	public boolean showingPopupWindow;

	private final WeakHashMap<ActivityStateListener, Boolean> stateListeners   = new WeakHashMap<ActivityStateListener, Boolean>();

	private static BaseActivity                               currentActivity;

	private Toast                                             userMessage;

	protected static final int                                RESULT_REQUEST   = 1;

	protected List<Dialog>                                    hiddenBusyIndicators;

	// LIFECYCLE

	@Override
	protected void onCreate (Bundle savedState) {
		currentActivity = this;

		super.onCreate(savedState);
	}

	@Override
	protected void onPause () {
		for (ActivityStateListener l : stateListeners.keySet()) {
			l.onActivityPaused(this);
		}

		super.onPause();

		currentActivity = null;
	}

	@Override
	protected void onResume () {
		currentActivity = this;

		super.onResume();

		for (ActivityStateListener l : stateListeners.keySet()) {
			l.onActivityResumed(this);
		}

		showingPopupWindow = false;
	}

	public boolean isPhoneLayout () {
		return !isLargeLayout();
	}

	public boolean isLargeLayout () {
		return Basekit.getInstance().getScreenSize() > 7.5f;
	}

	public boolean isLargeDisplay () {
		return Basekit.getInstance().getScreenSize() > 6.5f;
	}

	@Deprecated
	public boolean useTabletSizing () {
		return isLargeDisplay();
	}

	public void startActivityForResult (Intent intent, ActivityResultHandler resultHandler) {
		if (resultHandler == null) {
			startActivity(intent);
		}
		else {
			activityResultHandler = resultHandler;

			startActivityForResult(intent, RESULT_REQUEST);
		}
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		try {
			// must always call this to create a new menu for this activity!
			recreateOptionsMenu();

			if (requestCode == RESULT_REQUEST) {
				ActivityResultHandler resultHandler = activityResultHandler;

				activityResultHandler = null;

				if (data != null && resultHandler != null) {
					resultHandler.processResult(data);
				}
			}
		}
		catch (final Throwable e) {
			ErrorMessage.show(this, e);
		}
	}

	protected boolean shouldShowOptionsMenu () {
		return true;
	}

	protected void recreateOptionsMenu () {}

	public ViewFactory getViewFactory () {
		return Basekit.getInstance();
	}

	public static BaseActivity getCurrentActivity () {
		return currentActivity;
	}

	public static BaseActivity getActivityOf (View view) {
		return getActivityOf(view.getContext());
	}

	public static BaseActivity getActivityOf (Context context) {
		BaseActivity activity;

		if (context instanceof BaseActivity) {
			activity = (BaseActivity) context;
		}
		else if (context instanceof ContextThemeWrapper) {
			ContextThemeWrapper wrapper = (ContextThemeWrapper) context;

			activity = getActivityOf(wrapper.getBaseContext());
		}
		else {
			activity = getCurrentActivity();

			Verifier.check(activity != null, "no application activity found!");
		}

		return activity;
	}

	public void addStateListener (ActivityStateListener listener) {
		stateListeners.put(listener, true);
	}

	public void cancelUserMessage () {
		if (userMessage != null) {
			userMessage.cancel();
			userMessage = null;
		}
	}

	public void showUserMessage (int res) {
		userMessage = Toast.makeText(this, res, Toast.LENGTH_LONG);
		userMessage.show();
	}

	public void showUserMessage (String text) {
		userMessage = Toast.makeText(this, text, Toast.LENGTH_LONG);
		userMessage.show();
	}

	// Checks if a volume containing external storage is available
	public boolean isExternalMediaAvailable () {
		String state = Environment.getExternalStorageState();

		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public void setResult (Intent data) {
		setResult(Activity.RESULT_OK, data);
	}

	public void refreshAfterLogin() {

	}

	public boolean showingPopupWindow () {
		return showingPopupWindow;
	}

	public boolean shouldHideBusyIndicators () {
		return hiddenBusyIndicators != null;
	}

	public void queueBusyIndicator (Dialog busy) {
		if (hiddenBusyIndicators == null) hiddenBusyIndicators = new ArrayList<Dialog>();

		if (!hiddenBusyIndicators.contains(busy)) {
			hiddenBusyIndicators.add(busy);
		}
	}

	public void removeBusyIndicator (Dialog busy) {
		if (hiddenBusyIndicators != null) {
			hiddenBusyIndicators.remove(busy);
		}
	}

	public void gotoDashboard () {}
}
