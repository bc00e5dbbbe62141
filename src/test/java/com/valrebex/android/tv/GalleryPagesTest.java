/*
 * Exercises the gallery page and the channel page directly, building each activity with
 * Robolectric instead of going through the home screen. Galleries are collected depth-first from
 * the view tree, and the assertions show the order: index 0 is the feed next to the login panel, 1
 * the staff picks and 2 the channels. The channel page is reached either from the Intent the
 * gallery page records or from an Intent built with a channel extra. BrowseFragment is also added
 * on its own to a Host activity, and the watermark is checked on its own.
 */
package com.valrebex.android.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sileria.android.adapter.AbstractListAdapter;
import com.sileria.android.view.HorzListView;
import com.valrebex.android.asb.carousel.list.CarouselView;
import com.valrebex.android.model.Model;
import com.valrebex.android.player.FullScreenVideoPlayer;
import com.valrebex.android.tv.activities.BrowsePage;
import com.valrebex.android.tv.activities.CarouselPage;
import com.valrebex.android.tv.adapters.ImageBlurFilter;
import com.valrebex.android.tv.fragments.BrowseFragment;
import com.valrebex.android.tv.fragments.JoinFragment;
import com.valrebex.android.tv.fragments.LoginFragment;
import com.valrebex.api.model.VimeoItem;
import com.valrebex.api.service.VimeoService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gallery page (CarouselPage) and the channel page (BrowsePage). */
@RunWith(RobolectricTestRunner.class)
public class GalleryPagesTest extends HomeTestCase {

    /**
     * Adds every HorzListView depth-first, a parent before its children, to found and returns that
     * same list.
     */
    private static List<HorzListView> galleries(View root, List<HorzListView> found) {
        if (root instanceof HorzListView)
            found.add((HorzListView) root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            galleries(((ViewGroup) root).getChildAt(i), found);
        return found;
    }

    /** The display titles of a gallery's items (its title cell left out). */
    private static String titles(HorzListView gallery) {
        // Joined with ", " and no leading space, unlike the inherited titles(BaseCarouselView).
        // The adapter has to be an AbstractListAdapter, or the cast throws.
        List<String> titles = new ArrayList<>();
        AbstractListAdapter<?> items = (AbstractListAdapter<?>) gallery.getAdapter();
        for (int i = 0; i < items.size(); i++)
            titles.add(((VimeoItem) items.get(i)).getDisplayTitle());
        return String.join(", ", titles);
    }

    private static void click(HorzListView gallery, int position) {
        // Uses the child at the same index as the position for the clicked view, which lines up
        // only while child 0 shows item 0. The position is also passed as the id.
        gallery.performItemClick(gallery.getChildAt(position), position, position);
    }

    /** Clicks the picture of a box of the login panel; returns the dialog it shows. */
    private static Fragment clickBox(Activity page, ViewFlipper feed, String box) {
        ((ViewGroup) findText(feed.getChildAt(0), box).getParent()).getChildAt(0).performClick();
        // Idling runs the pending main-thread work so the dialog fragment is added before the tag
        // lookup.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) page.getFragmentManager().findFragmentByTag("dialog");
        // Dismissing clears the page for the next box; the fragment is returned so its type can
        // still be checked.
        dialog.dismiss();
        return dialog;
    }

    @Test
    public void theGalleryPageFillsLogsInAndOpensChannels() {
        Activity page = Robolectric.buildActivity(CarouselPage.class, new Intent().setClassName(
                "com.valrebex.android.tv", CarouselPage.class.getName())).setup().get();
        List<HorzListView> galleries = galleries(page.getWindow().getDecorView(), new ArrayList<>());
        // Galleries 1 and 2 fill from the service after setup, so the test waits for both.
        await(() -> !titles(galleries.get(1)).isEmpty() && !titles(galleries.get(2)).isEmpty());
        assertEquals("Morning Light, Paper Boats, Night Drive", titles(galleries.get(1)));
        assertEquals("Animation, Music Videos, Travel", titles(galleries.get(2)));

        // The login panel and the feed share a ViewFlipper two levels above gallery 0. Child 0 is
        // the panel with the Log In and Join boxes; child 1 is the feed, which shows after login.
        ViewFlipper feed = (ViewFlipper) galleries.get(0).getParent().getParent();
        assertTrue(clickBox(page, feed, "Log In") instanceof LoginFragment);
        assertTrue(clickBox(page, feed, "Join") instanceof JoinFragment);

        Model.getInstance().doLogin("alice@example.com", "secret");
        await(() -> feed.getDisplayedChild() == 1 && titles(galleries.get(0)).equals("Clay Town, Line Dance"));

        // Clicking the second channel starts BrowsePage. Robolectric only records the Intent, so
        // the test builds the channel page from it.
        click(galleries.get(2), 1);
        Intent browse = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowsePage.class.getName(), browse.getComponent().getClassName());
        Activity channel = Robolectric.buildActivity(BrowsePage.class, browse).setup().get();
        HorzListView videos = galleries(channel.getWindow().getDecorView(), new ArrayList<>()).get(0);
        await(() -> titles(videos).equals("Clay Town, Line Dance"));

        click(videos, 0);
        // The player Intent appears only after the click's work runs, so the test waits for it
        // before taking it.
        await(() -> shadowOf(channel).peekNextStartedActivity() != null);
        Intent player = shadowOf(channel).getNextStartedActivity();
        assertEquals(FullScreenVideoPlayer.class.getName(), player.getComponent().getClassName());
        // The expected URL is the test service's base address followed by the clicked video's
        // stream path.
        assertEquals(service.url + "/streams/201.mp4", player.getStringExtra("videoUrl"));
    }

    @Test
    public void theChannelFragmentListsItsVideosUnderTheChannelsName() {
        Activity host = Robolectric.buildActivity(Host.class).setup().get();
        BrowseFragment fragment = new BrowseFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("channel", VimeoService.Channels.getInfo("staffpicks"));
        fragment.setArguments(arguments);
        // commitNow adds the fragment synchronously, so its view exists on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        CarouselView videos = (CarouselView) find(fragment.getView(), v -> v instanceof CarouselView);
        // This uses the inherited titles, which puts a space before the first title, hence the
        // leading space.
        await(() -> titles(videos).equals(" Morning Light, Paper Boats, Night Drive"));
        assertNotNull(findText(fragment.getView(), "Staff Picks"));
    }

    @Test
    public void theWatermarkClearsWhenNoImageIsSelected() {
        Activity host = Robolectric.buildActivity(Host.class).setup().get();
        ImageSwitcher watermark = UIFactory.createWatermark(host);
        new ImageBlurFilter(watermark).setBitmapLater(null); // as a gallery does when its selection goes
        // With no image selected, the watermark must still end up with a drawable; the wait lets
        // the deferred set run.
        await(() -> ((ImageView) watermark.getCurrentView()).getDrawable() != null);
    }

    @Test
    public void theChannelPageListsItsVideosAndDetailsFollowTheSelection() {
        Intent intent = new Intent().setClassName("com.valrebex.android.tv", BrowsePage.class.getName())
                .putExtra("channel", VimeoService.Channels.getInfo("staffpicks"));
        Activity page = Robolectric.buildActivity(BrowsePage.class, intent).setup().get();
        HorzListView videos = galleries(page.getWindow().getDecorView(), new ArrayList<>()).get(0);
        await(() -> titles(videos).equals("Morning Light, Paper Boats, Night Drive"));
        View details = page.findViewById(R.id.carousel_item_detail);
        // At the start the details describe the first video; after one right press in the focused
        // gallery they describe the second.
        assertNotNull(findText(details, "Morning Light"));

        videos.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertNotNull(findText(details, "Paper Boats"));
        // startsWith checks only the byline's opening (author, duration, plays) and ignores
        // whatever follows it.
        assertNotNull(find(details, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("by Bob Builder · 5m 5s · 830 plays")));
    }
}
