// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.util;

/**
 * Null-safe helpers.
 */
public final class Utils {

    private Utils() {}

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static <T> T defaultIfNull(T value, T def) {
        return value == null ? def : value;
    }

    public static String defaultIfEmpty(String value, String def) {
        return isEmpty(value) ? def : value;
    }
}
