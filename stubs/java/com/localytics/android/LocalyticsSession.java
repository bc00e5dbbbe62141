// Stand-in for the Localytics analytics service: it keeps the session state and logs what it would send; it sends nothing.
package com.localytics.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class LocalyticsSession {

    private static final String TAG = "Localytics";

    private final String appKey;
    private boolean open;
    private int pendingEvents;

    /** Reads the app key from the manifest's LOCALYTICS_APP_KEY meta-data. */
    public LocalyticsSession(Context ctx) {
        String key = null;
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            key = info.metaData == null ? null : info.metaData.getString("LOCALYTICS_APP_KEY");
        }
        catch (PackageManager.NameNotFoundException ignored) {
        }
        appKey = key;
    }

    public void open() {
        if (!open) {
            open = true;
            pendingEvents++;
            Log.i(TAG, "session open (app key " + appKey + ")");
        }
    }

    public void close() {
        if (open) {
            open = false;
            pendingEvents++;
            Log.i(TAG, "session close");
        }
    }

    public void upload() {
        Log.i(TAG, "would upload " + pendingEvents + " session events; sent nothing");
        pendingEvents = 0;
    }
}
