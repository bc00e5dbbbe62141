// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Static access to the application's resources and package version.
 */
public final class Resource {

    private Resource() {}

    public static Resources getResources() {
        return Kit.getAppContext().getResources();
    }

    public static String getString(int id) {
        return getResources().getString(id);
    }

    public static int getDimenSize(int id) {
        return getResources().getDimensionPixelSize(id);
    }

    public static float getDimension(int id) {
        return getResources().getDimension(id);
    }

    public static int getColor(int id) {
        return getResources().getColor(id, null);
    }

    public static Drawable getImage(int id) {
        return getResources().getDrawable(id, null);
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    private static PackageInfo packageInfo() {
        try {
            return Kit.getAppContext().getPackageManager().getPackageInfo(Kit.getAppContext().getPackageName(), 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
