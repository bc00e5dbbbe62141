package com.valrebex.android.base;

public interface ActivityStateListener {
	public void onActivityPaused (BaseActivity activity);

	public void onActivityResumed (BaseActivity activity);
}
