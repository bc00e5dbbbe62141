/*
 * Checks the Model singleton and the Requests toggles against the local server that
 * ServiceTestCase starts. Each test registers a listener that stores the latest argument per event
 * in changed, or the error in failed, and then awaits the event its load or login produces. Tests
 * needing a user log in first and clear changed, so later waits only see newer events. Token loss
 * is imitated by restarting the server, which knows no token issued before.
 */
package com.valrebex.android.net;

import static org.junit.Assert.*;

import com.valrebex.android.Basekit;
import com.valrebex.android.ServiceTestCase;
import com.valrebex.android.model.Model;
import com.valrebex.api.model.ChannelData;
import com.valrebex.api.model.PagedVideoData;
import com.valrebex.api.model.UserData;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.service.VimeoService;
import com.valrebex.api.support.AuthenticationFailure;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.VimeoApiStandIn;

/** Model and Requests load the service's feeds, log in and toggle likes and watch later, as the app calls them. */
@RunWith(RobolectricTestRunner.class)
public class ModelRequestsTest extends ServiceTestCase {

    /**
     * EnumMaps keep one entry per event, so a repeated event replaces its earlier value.
     */
    private final Map<Model.Event, Object> changed = new EnumMap<>(Model.Event.class);
    private final Map<Model.Event, Throwable> failed = new EnumMap<>(Model.Event.class);

    /**
     * A new listener is added on each call; the Model instance is new for each test because
     * ServiceTestCase replaces it before the test. A null argument is stored as the event itself,
     * so every recorded event has a non-null value.
     */
    private Model model() {
        Model model = Model.getInstance();
        model.addListener(new Model.ModelListener() {
            @Override
            public void onModelChanged(Model source, Model.Event e, Object arg) {
                changed.put(e, arg == null ? e : arg);
            }

            @Override
            public void onModelFailure(Model source, Model.Event e, Throwable error) {
                failed.put(e, error);
            }
        });
        return model;
    }

    /**
     * Clearing after the User event keeps the login's own event from satisfying a later await.
     */
    private Model loggedIn() {
        Model model = model();
        model.doLogin("alice@example.com", "secret");
        await(() -> changed.containsKey(Model.Event.User));
        changed.clear();
        return model;
    }

    private static List<String> titles(List<VideoData> videos) {
        List<String> titles = new ArrayList<>();
        for (VideoData v : videos)
            titles.add(v.title);
        return titles;
    }

    /**
     * Both loads run at the same time; the wait lasts until both events have arrived, in either
     * order.
     */
    @Test
    public void staffPicksAndFeaturedReachTheListener() {
        Model model = model();
        model.loadStaffPicks();
        model.loadFeatured();
        await(() -> changed.containsKey(Model.Event.StaffPicks) && changed.containsKey(Model.Event.Featured));

        assertEquals(List.of("Morning Light", "Paper Boats", "Night Drive"), titles(model.getStaffPicks()));
        List<String> channels = new ArrayList<>();
        for (ChannelData c : model.getFeatured())
            channels.add(c.getDisplayTitle());
        assertEquals(List.of("Animation", "Music Videos", "Travel"), channels);
    }

    @Test
    public void loginGivesTheUserAndTheUserFeeds() {
        Model model = loggedIn();
        UserData user = model.getUser();
        assertEquals("Alice Example", user.getDisplayTitle());
        assertNotNull(user.getAccessToken());

        model.loadUploadedFeed();
        model.loadUserFeed();
        await(() -> changed.containsKey(Model.Event.UploadedFeed) && changed.containsKey(Model.Event.UserFeed));
        assertEquals(List.of("Night Drive", "Bass Line"), titles(model.getUploadedFeed()));
        assertEquals(List.of("Clay Town", "Line Dance"), titles(model.getUserFeed()));
    }

    /**
     * A rejected password arrives as an AuthenticationFailure carrying the server's message and
     * leaves no user logged in.
     */
    @Test
    public void aWrongPasswordFailsWithTheServicesMessage() {
        Model model = model();
        model.doLogin("alice@example.com", "wrong");
        await(() -> failed.containsKey(Model.Event.User));

        assertTrue(failed.get(Model.Event.User) instanceof AuthenticationFailure);
        assertEquals("Invalid email or password", failed.get(Model.Event.User).getMessage());
        assertFalse(model.isLoggedIn());
    }

    /**
     * Toggling like and watch later on the second staff pick puts it first in both lists on the
     * next load and sets both flags on the same VideoData.
     */
    @Test
    public void likeAndWatchLaterTogglesShowInTheNextLoad() {
        Model model = loggedIn();
        model.loadStaffPicks();
        await(() -> changed.containsKey(Model.Event.StaffPicks));
        VideoData video = model.getStaffPicks().get(1);

        new Requests.LikeToggle().execute(video);
        new Requests.WatchLaterToggle().execute(video);
        model.loadLikes();
        model.loadWatchLater();
        await(() -> changed.containsKey(Model.Event.Likes) && changed.containsKey(Model.Event.WatchLater));
        assertEquals(List.of("Paper Boats", "Morning Light"), titles(model.getLikes()));
        assertEquals(List.of("Paper Boats", "Bass Line"), titles(model.getWatchLater()));
        assertTrue(video.is_like && video.is_watchlater);

        // Clearing lets the await see only the Likes event from the new load.
        changed.clear();
        new Requests.LikeToggle().execute(video);
        model.loadLikes();
        await(() -> changed.containsKey(Model.Event.Likes));
        assertEquals(List.of("Morning Light"), titles(model.getLikes()));
    }

    /**
     * With 52 videos added to channel 13, the channel totals 53; page index 1 holds the last
     * three, so the first page took 50.
     */
    @Test
    public void theSecondPageOfAChannelHoldsTheNextVideos() {
        for (int i = 1; i <= 52; i++)
            service.addVideo("13", "Extra " + i, "2");

        PagedVideoData page = VimeoService.Channels.getVideos("13", 1);
        assertEquals(1, page.pageIndex);
        assertEquals(53, page.total);
        assertEquals(List.of("Extra 50", "Extra 51", "Extra 52"), titles(page.pageItems));
    }

    /**
     * After the restart the server does not know the token, so loading likes fails with "Invalid
     * token"; autoLogin then drops the saved login, leaving no user in the model or in the app
     * settings.
     */
    @Test
    public void aTokenTheServiceDoesNotKnowFailsAsAuthenticationFailure() throws Exception {
        Model model = loggedIn();
        service.stop();
        service = VimeoApiStandIn.start(0);
        System.setProperty("vimeo.api.url", service.url);

        model.loadLikes();
        await(() -> failed.containsKey(Model.Event.Likes));
        assertTrue(failed.get(Model.Event.Likes) instanceof AuthenticationFailure);
        assertEquals("Invalid token", failed.get(Model.Event.Likes).getMessage());

        model.autoLogin();
        await(() -> changed.containsKey(Model.Event.User));
        assertFalse("a saved login that the service rejects is forgotten", model.isLoggedIn());
        assertNull(Basekit.getAppSettings().loadUser());
    }
}
