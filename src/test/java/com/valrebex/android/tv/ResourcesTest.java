/*
 * One test reads resources of each kind (string, dimension, colour, drawable, animation) through
 * the app's Resources under Robolectric. It also checks that an id from the library's R class
 * resolves in the same Resources.
 */
package com.valrebex.android.tv;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Resources resolve by the ids of tv/R.java from the apk that aapt built. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void resourcesResolveByTheirRIds() {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();

        assertEquals("Log In", res.getString(R.string.login));
        // The scale is stored as a string resource, so it comes back as text rather than a float.
        assertEquals("0.6", res.getString(R.string.carousel_unzoomed_item_scale));
        assertEquals(240, res.getDimensionPixelSize(R.dimen.box_width));
        // The colour comes back as a packed ARGB int, with alpha 0xFF (opaque).
        assertEquals(0xFF1AB7EA, res.getColor(R.color.link));
        assertTrue(res.getDrawable(R.drawable.logo) instanceof BitmapDrawable);
        assertTrue(AnimationUtils.loadAnimation(app, R.anim.fade_in) instanceof AlphaAnimation);
        // This id comes from the library module's R class, not tv's.
        assertEquals("drawable", res.getResourceTypeName(com.valrebex.android.lib.R.drawable.bubble));
    }
}
