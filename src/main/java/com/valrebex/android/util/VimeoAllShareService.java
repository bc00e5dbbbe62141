/*
 * Shared flag for AllShare availability, plus a check requiring Ice Cream Sandwich or newer.
 */
package com.valrebex.android.util;

import android.os.Build;

/**
 * Support for the AllShare service.
 *
 */
public class VimeoAllShareService {

    public static boolean hasAllShareService = false;

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
