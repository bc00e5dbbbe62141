package com.valrebex.android.tv.vender;

/**
 * The API credentials that the device's vendor (TV store) was issued for this app.
 */
public interface VenderAgent {

    /** The application's consumer key. */
    String getAuthKey();

    /** The application's consumer secret. */
    String getAccessToken();
}
