package com.valrebex.android.tv.vender;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sileria.android.Kit;

/**
 * Picks the vendor agent for the device. The keys ship with the app as manifest meta-data.
 */
public final class VenderFactory {

    private static final String AUTH_KEY = "VIMEO_AUTH_KEY";
    private static final String ACCESS_TOKEN = "VIMEO_ACCESS_TOKEN";

    public static VenderAgent getVenderAgent() {
        return new ManifestAgent(Kit.getAppContext());
    }

    /** The agent of every device: the keys of the app's manifest. */
    private static final class ManifestAgent implements VenderAgent {

        private final Bundle keys;

        private ManifestAgent(Context ctx) {
            try {
                ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                keys = info.metaData == null ? new Bundle() : info.metaData;
            }
            catch (PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public String getAuthKey() {
            return keys.getString(AUTH_KEY);
        }

        @Override
        public String getAccessToken() {
            return keys.getString(ACCESS_TOKEN);
        }
    }
}
