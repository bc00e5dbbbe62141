/*
 * Hosts the home carousel fragment in a single frame with id home, and ties the activity to audio
 * focus, media-button events and a Localytics analytics session. onCreate sets the volume keys to
 * the music stream, opens and uploads the session, and starts auto-login if enabled. It then
 * either adds a new HomeFragment or looks up the one restored by the fragment manager. Only on
 * first creation does it load data and, one second later, select the first item. Resume reopens
 * the session and claims focus and the media-button receiver; pause and destroy release them.
 */
package com.valrebex.android.tv.activities;

import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.localytics.android.LocalyticsSession;
import com.sileria.android.ReflectiveAction;
import com.sileria.android.Tools;
import com.valrebex.android.Basekit;
import com.valrebex.android.asb.carousel.BaseCarouselActivity;
import com.valrebex.android.asb.carousel.CarouselFragment;
import com.valrebex.android.event.RemoteControlReceiver;
import com.valrebex.android.model.AppSettings;
import com.valrebex.android.model.Model;
import com.valrebex.android.tv.R;
import com.valrebex.android.tv.fragments.HomeFragment;

/**
 * Main Activity hosting HomeFragment.
 */
public class HomePage extends BaseCarouselActivity implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager am;
    private ComponentName remoteControlResponder;
    private LocalyticsSession localyticsSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("VimeoTv", "Created Main Activity...");
        super.onCreate(savedInstanceState);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        am = (AudioManager) getSystemService(AUDIO_SERVICE);

        // This names the broadcast receiver that gets media-button events while it is registered
        // with the AudioManager.
        remoteControlResponder = new ComponentName(this.getPackageName(),
                RemoteControlReceiver.class.getName());

        localyticsSession = new LocalyticsSession(this.getApplicationContext());
        localyticsSession.open();
        localyticsSession.upload();

        AppSettings prefs = Basekit.getAppSettings();
        if ( prefs.isAutoLogin() ) {
            Model.getInstance().autoLogin();
        }

        View layout = createContent();
        setContentView(layout);

        if (savedInstanceState == null ) {
            HomeFragment mainFragment = new HomeFragment();
            // fragment is not declared in this class. Both branches assign it, so the loadData and
            // evSelectFirst calls below have a target.
            fragment = mainFragment;
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.home, mainFragment).commit();
        } else {
            // After a restore the framework has already re-added the fragment under R.id.home, so
            // it is looked up rather than added a second time.
            fragment = (CarouselFragment) getFragmentManager().findFragmentById(R.id.home);
        }

        // Load data and select the first item only on first creation
        if ( savedInstanceState == null ) {
            fragment.loadData();
            // After 1000 ms, evSelectFirst is called on the fragment by name, so that method has
            // to keep its name.
            layout.postDelayed(new ReflectiveAction(fragment, "evSelectFirst"), 1000);
        }

    }

    private View createContent() {
        FrameLayout layout=new FrameLayout(this);
        Tools.id(layout, R.id.home);
        return layout;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The session is closed before upload, so the pause sends the data of the session that
        // just ended.
        localyticsSession.close();
        localyticsSession.upload();
        am.abandonAudioFocus(this);
        am.unregisterMediaButtonEventReceiver(remoteControlResponder);
    }

    @Override
    protected void onResume() {
        super.onResume();
        localyticsSession.open();
        // requestAudioFocus registers the receiver only when focus is granted, and the next line
        // registers it again whatever the result.
        requestAudioFocus();
        am.registerMediaButtonEventReceiver(remoteControlResponder);
    }

    private void requestAudioFocus() {
        int result = am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            am.registerMediaButtonEventReceiver(remoteControlResponder);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Focus and the receiver are released here as well, even though onPause has already done
        // so.
        am.abandonAudioFocus(this);
        am.unregisterMediaButtonEventReceiver(remoteControlResponder);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only permanent loss is handled; transient loss codes leave focus and the media-button
        // receiver in place.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            am.abandonAudioFocus(this);
            am.unregisterMediaButtonEventReceiver(remoteControlResponder);
        }
    }
}
