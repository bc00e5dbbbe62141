// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * Static access to the application context, its display and its preferences.
 */
public final class Kit {

    private static Context appContext;

    private Kit() {}

    public static void init(Context ctx) {
        appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static void destroy() {
        appContext = null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Display getDisplay() {
        return ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /** Physical diagonal of the screen in inches. */
    public static double calcDisplaySize() {
        DisplayMetrics dm = new DisplayMetrics();
        getDisplay().getRealMetrics(dm);
        return Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
    }

    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /** Converts density independent pixels to pixels. */
    public static int px(float dips) {
        return (int) (dips * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
