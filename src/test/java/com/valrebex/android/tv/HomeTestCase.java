package com.valrebex.android.tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.valrebex.android.ServiceTestCase;
import com.valrebex.android.asb.carousel.list.BaseCarouselView;
import com.valrebex.android.tv.activities.HomePage;
import com.valrebex.android.tv.adapters.HomeModel;
import com.valrebex.android.tv.fragments.HomeFragment;
import com.valrebex.api.model.VimeoItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowUiAutomation;

/**
 * Starts HomePage as a launcher does, against the API stand-in, and drives it with key presses.
 */
public abstract class HomeTestCase extends ServiceTestCase {

    /**
     * Set by startHome; null before it.
     */
    protected ActivityController<HomePage> controller;
    protected HomePage home;

    /** Starts the home screen and waits until its rows hold the service's items. */
    protected HomePage startHome() {
        controller = Robolectric.buildActivity(HomePage.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        home = controller.get();
        // An empty row reads "Title:", so a last row ending in ":" means its items have not
        // arrived.
        await(() -> rows().size() >= 3 && !rows().get(rows().size() - 1).endsWith(":"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a second after the start, HomePage selects the first item
        return home;
    }

    protected HomeFragment fragment() {
        return (HomeFragment) home.getFragment();
    }

    /** Each row as "Title: item, item, ...". */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Gives an empty list until the fragment exists.
        HomeModel model = home.getFragment() == null ? null : fragment().getAdapter();
        for (int i = 0; model != null && i < model.getCount(); i++)
            rows.add(model.getTitleAt(i) + ":" + titles(model.getCarousel(i)));
        return rows;
    }

    protected static String titles(BaseCarouselView<?> carousel) {
        StringBuilder titles = new StringBuilder();
        Adapter adapter = carousel.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            titles.append(i == 0 ? " " : ", ").append(((VimeoItem) adapter.getItem(i)).getDisplayTitle());
        return titles.toString();
    }

    /** Zooms into a row, clicks one of its items, and returns the intent of the activity it starts. */
    protected Intent clickItem(int row, int item) {
        // Assumes the selection is at row 0, item 0, as startHome leaves it.
        for (int i = 0; i < row; i++)
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        for (int i = 0; i < item; i++)
            press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // peek leaves the intent in place for getNextStartedActivity to take.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Presses and releases a key in the window in front, as a remote does. */
    protected static void press(int keyCode) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // Each event is handled and the looper drained before the next, so UP never overtakes
            // DOWN.
            long now = SystemClock.uptimeMillis();
            ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, action, keyCode, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The dialog fragment of this type that shows, or null. */
    protected <F extends Fragment> F dialog(Class<F> type) {
        // Drains pending work so that a dialog shown by the last key is committed.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = home.getFragmentManager().findFragmentByTag("dialog");
        if (f == null)
            f = home.getFragmentManager().findFragmentByTag("menu");
        // A fragment still found by its tag but no longer added counts as not showing.
        return type.isInstance(f) && f.isAdded() ? type.cast(f) : null;
    }

    /** The first view under the root with this text, or null. */
    protected static View findText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The first view under the root that matches, or null. */
    protected static View find(View root, Predicate<View> match) {
        // The root is tested first, then its children depth-first.
        if (match.test(root))
            return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), match);
            if (found != null)
                return found;
        }
        return null;
    }
}
