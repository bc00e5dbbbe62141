package com.valrebex.android.util;

import android.content.Intent;
import android.provider.MediaStore;

import com.valrebex.android.base.ActivityResultHandler;
import com.valrebex.android.base.BaseActivity;

/**
 * Manage the launch of the camera.
 *
 */
public class NativeCamera {

    /** Start the video camera with a result handler. */
    public static void startVideoCamera(BaseActivity parent, ActivityResultHandler rh) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // BaseActivity routes the camera's result to rh.
        parent.startActivityForResult(intent, rh);
    }

    /** Start the video camera withOUT a result handler. */
    public static void startVideoCamera(BaseActivity parent) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Started without a result, so the captured video is not returned to this activity.
        parent.startActivity(intent);
    }

}
