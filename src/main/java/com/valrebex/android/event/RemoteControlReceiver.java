/*
 * Forwards the key event of a media-button broadcast to the activity that BaseActivity reports as
 * current. The event is dropped when either the event or the activity is missing.
 */
package com.valrebex.android.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.valrebex.android.base.BaseActivity;

/**
 * Hands the media buttons of a remote control to the activity in front.
 */
public class RemoteControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other broadcast actions are ignored.
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            BaseActivity activity = BaseActivity.getCurrentActivity();
            if (event != null && activity != null)
                activity.dispatchKeyEvent(event);
        }
    }
}
