/*
 * Checks the home screen's rows, the zoom of a single row into one carousel, and what a click on
 * an item does, driving the screen with key presses from the base class. Pressing center on a row
 * hides the list and puts that row's own CarouselView into carousel_container, with a breadcrumb
 * counting the selected item; back ends the zoom and brings the list back. zoomed() and
 * breadcrumb() read this zoom state, and rows() reads the home model.
 */
package com.valrebex.android.tv;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valrebex.android.asb.carousel.list.CarouselView;
import com.valrebex.android.model.Model;
import com.valrebex.android.player.FullScreenVideoPlayer;
import com.valrebex.android.tv.fragments.JoinFragment;
import com.valrebex.android.tv.fragments.LoginFragment;
import com.valrebex.android.tv.view.CoverItemDetail;
import com.valrebex.api.service.VimeoService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home screen's rows, their zoom into the one-row carousel, and what a click on an item does. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends HomeTestCase {

    private CarouselView zoomed() {
        // Returns null when no carousel sits in the container, which is how the tests tell that
        // the zoom has ended.
        return (CarouselView) home.findViewById(R.id.carousel_container).findViewById(R.id.carousel);
    }

    private String breadcrumb() {
        // The item counter is the breadcrumb's third child, and its text reads like "2 of 3".
        TextView number = (TextView) ((android.view.ViewGroup) home.findViewById(R.id.breadcrumb)).getChildAt(2);
        return number.getText().toString();
    }

    @Test
    public void rowsShowTheirTitlesAndItems() {
        startHome();
        assertEquals(List.of("null: Log In, Join Vimeo", "Staff Picks: Morning Light, Paper Boats, Night Drive",
                "Featured: Animation, Music Videos, Travel"), rows());
        assertEquals(View.VISIBLE, findText(home.getWindow().getDecorView(), "Watch Vimeo on your TV").getVisibility());
    }

    @Test
    public void rowsOfFeedsThatFillLaterShowTheirItemsOnce() {
        startHome();
        Model model = Model.getInstance();
        model.doLogin("bob@example.com", "hunter2");
        // For this user the rows first settle at three, with the feed row still empty. Setting a
        // like and a watch-later entry on the service, then reloading, adds their rows.
        await(() -> rows().size() == 3 && rows().get(2).equals("My Feed:"));

        VimeoService.Videos.setLike("101", true);
        VimeoService.Albums.addToWatchLater("102");
        model.loadLikes();
        model.loadWatchLater();
        await(() -> rows().contains("Likes: Morning Light") && rows().contains("Watch Later: Paper Boats"));

        // The zoomed row stays open while the watch-later feed empties and fills again. After
        // back, that row must appear once, not once for each refill.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(zoomed());
        VimeoService.Albums.removeFromWatchLater("102");
        model.loadWatchLater();
        await(() -> model.getWatchLater().isEmpty());
        VimeoService.Albums.addToWatchLater("102");
        model.loadWatchLater();
        await(() -> !model.getWatchLater().isEmpty());
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(1, rows().stream().filter(row -> row.equals("Watch Later: Paper Boats")).count());
    }

    @Test
    public void downMovesBetweenRowsAndRightWithinARow() {
        startHome();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Row 1 keeps its selection of 2 after focus moves down, so each carousel holds its own
        // selected position.
        assertEquals(2, fragment().getListAdapter().getCarousel(1).getSelectedItemPosition());
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, fragment().getListAdapter().getCarousel(2).getSelectedItemPosition());
        assertEquals(2, fragment().getListAdapter().getCarousel(1).getSelectedItemPosition());
    }

    @Test
    public void centerZoomsARowAndBackReturnsToTheList() {
        startHome();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Down then right selects index 1 of row 1. Center zooms that same carousel, and the
        // breadcrumb counts from 1, so index 1 reads "2 of 3".
        assertSame(fragment().getListAdapter().getCarousel(1), zoomed());
        assertEquals(View.GONE, home.findViewById(android.R.id.list).getVisibility());
        await(() -> "2 of 3".equals(breadcrumb()));

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("3 of 3", breadcrumb());
        CoverItemDetail details = (CoverItemDetail) home.findViewById(R.id.carousel_item_detail);
        assertNotNull(findText(details, "Night Drive"));
        assertNotNull(findText(details, "Lights on the motorway."));
        // The detail panel follows the selection: after one more right it shows the third video's
        // title, description and byline.
        assertNotNull(find(details, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("by Alice Example · 1m 4s")));

        press(KeyEvent.KEYCODE_BACK);
        assertNull(zoomed());
        assertEquals(View.VISIBLE, home.findViewById(android.R.id.list).getVisibility());
        // The carousel returns to its row only after back has finished, hence the wait for it to
        // have a parent again.
        await(() -> fragment().getListAdapter().getCarousel(1).getParent() != null);
        assertFalse(home.isFinishing());
    }

    @Test
    public void aVideoCoverPlaysItsStream() {
        startHome();
        // Row 1, item 1 is video 102, so the player gets that video's stream URL.
        Intent player = clickItem(1, 1);
        assertEquals(FullScreenVideoPlayer.class.getName(), player.getComponent().getClassName());
        assertEquals(service.url + "/streams/102.mp4", player.getStringExtra("videoUrl"));
    }

    @Test
    public void aChannelCoverOpensTheChannelAndBackRestoresTheRow() {
        startHome();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        // Two downs reach the channel row. The first center zooms it, and the second opens the
        // selected channel's videos inside the same zoomed view, while the detail still names the
        // channel.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        await(() -> titles(zoomed()).equals(" Clay Town, Line Dance"));
        assertEquals("Animation", ((TextView) ((CoverItemDetail) home.findViewById(R.id.carousel_item_detail)).getTitleView()).getText().toString());

        // The first back returns from the channel's videos to the channel row, and the second ends
        // the zoom.
        press(KeyEvent.KEYCODE_BACK);
        assertEquals(" Animation, Music Videos, Travel", titles(zoomed()));
        press(KeyEvent.KEYCODE_BACK);
        assertNull(zoomed());
    }

    @Test
    public void theLoginAndJoinTilesOpenTheirDialogs() {
        startHome();
        // The first row starts on its Log In tile, and center there opens the dialog instead of
        // zooming.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull("the login row does not zoom: its tile opens the dialog", dialog(LoginFragment.class));
        dialog(LoginFragment.class).dismiss();

        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNotNull(dialog(JoinFragment.class));
    }
}
