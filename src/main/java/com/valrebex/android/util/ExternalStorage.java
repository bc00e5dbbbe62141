package com.valrebex.android.util;

import android.os.Environment;

import com.valrebex.api.support.VimeoError;

import java.io.File;

/**
 * Access files and directories on the external storage.
 *
 */
public class ExternalStorage {

    /**
     * @return the movie storage dir.
     */
    public static File getMovieStorage() {
        return getStorageDir(Environment.DIRECTORY_MOVIES);
    }

    /**
     * Return the storage dir of the specified type.
     * @throws VimeoError if external storage is not mounted
     */
    public static File getStorageDir(String type) {
        String mediaState = Environment.getExternalStorageState();
        // The path is computed in every state but returned only when the media is mounted.
        File mediaDir = Environment.getExternalStoragePublicDirectory(type);
        String errorMessage = "Could not access media storage directory: " + type +
                "\nIt is in state: " + mediaState;
        // Only read-write mounting is accepted; a read-only mount falls through to the error.
        if (Environment.MEDIA_MOUNTED.equals(mediaState)) {
            return mediaDir;

        } else if (Environment.MEDIA_SHARED.equals(mediaState)) {
            errorMessage = "The external media is currently being shared. Please disconnect the USB cable.";
        }
        // VimeoError is unchecked here, since this method declares no throws; ErrorMessage shows
        // the title set below.
        VimeoError e = new VimeoError(errorMessage);
        e.setTitle("Storage Media Unavailable");
        throw e;
    }

}
