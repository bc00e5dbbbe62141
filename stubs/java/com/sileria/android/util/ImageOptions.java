// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.util;

/**
 * How a loaded image is put into its view.
 */
public class ImageOptions {

    /** Make the view visible when its image arrives. */
    public boolean makeVisible;

    /** Whether views showing the same image may share one drawable (this loader gives each view its own). */
    public boolean shareDrawable = true;
}
