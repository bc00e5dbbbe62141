// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.util;

/**
 * I/O helpers.
 */
public final class IO {

    private IO() {}

    /**
     * Human readable byte size, such as "512 B", "8 KB" or "40 MB".
     */
    public static String formatByteUnit(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        double size = bytes;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return (size == Math.floor(size) ? String.valueOf((long) size) : String.format("%.1f", size)) + " " + units[unit];
    }
}
