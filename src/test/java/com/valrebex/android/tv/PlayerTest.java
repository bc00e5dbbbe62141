/*
 * Tests drive FullScreenVideoPlayer under Robolectric, starting from the home screen that
 * HomeTestCase sets up and reaching the player by clicking a row item or by a bare stream address.
 * Every media source is given a five-minute length, so a ten-second skip always has room. play()
 * stops the home activity, builds the player activity, takes its VimeoVideoPlayer and waits for
 * playback. Each test then presses keys or sends a broadcast and checks the player, the toasts,
 * the Model's lists or the home rows. The @After hook destroys any player still alive, so tests do
 * not share a running player.
 */
package com.valrebex.android.tv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.valrebex.android.model.Model;
import com.valrebex.android.player.FullScreenVideoPlayer;
import com.valrebex.android.player.VimeoVideoPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The full-screen player: its keys, like and watch later, the remote's media buttons, and a refused stream. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends HomeTestCase {

    private ActivityController<FullScreenVideoPlayer> playerController;
    private FullScreenVideoPlayer playerPage;

    @Before
    public void videosLast5Minutes() {
        // Each data source gets a 300 000 ms (5 minute) duration and a preparation delay of 0, so
        // the player can start at once in every test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300_000, 0));
    }

    /** Stops a player left playing: its progress task would hold up the tasks of the tests after it. */
    @After
    public void stopPlayer() {
        // playerPage stays null in a test that never calls play(). A test that already called
        // stopPlayer() has a destroyed page, and the guard keeps it from being destroyed a second
        // time.
        if (playerPage != null && !playerPage.isDestroyed())
            playerController.pause().stop().destroy();
    }

    /** Leaves the home screen for the player, as Android does, and waits until it plays (with the video's info, when it has an id). */
    private VimeoVideoPlayer play(Intent intent) {
        // The home activity is paused and stopped first, in the same order Android uses when
        // another activity covers it.
        controller.pause().stop();
        playerController = Robolectric.buildActivity(FullScreenVideoPlayer.class, intent).setup();
        playerPage = playerController.get();
        // The player is taken as the first child of the content view, so this cast depends on the
        // player activity putting a VimeoVideoPlayer there.
        VimeoVideoPlayer player = (VimeoVideoPlayer) ((ViewGroup) playerPage.findViewById(android.R.id.content)).getChildAt(0);
        // An intent with a videoId extra must also have loaded its video data. A bare stream
        // address, as in aStreamAddressAlonePlaysAndSkips, has no id and only has to be playing.
        await(() -> player.isPlaying() && (player.getVideoData() != null || !intent.hasExtra("videoId")));
        return player;
    }

    @Test
    public void keysPlayPauseSkipAndGoBack() {
        startHome();
        Intent intent = clickItem(1, 0);
        VimeoVideoPlayer player = play(intent);
        // The item at row 1, column 0 is expected to stream video 101 from the test service.
        assertEquals(service.url + "/streams/101.mp4", player.getVideoUrl());

        // Centre pauses a playing video, and the media play/pause key on the next line starts it
        // again.
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player.isPaused());
        press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(player.isPlaying());

        // The position is read before the skip, so the await checks a forward move of at least 10
        // 000 ms from that point rather than from zero.
        int before = player.getCurrentPosition();
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        await(() -> player.getCurrentPosition() >= before + 10_000);

        press(KeyEvent.KEYCODE_BACK);
        // Back ends the player activity instead of only pausing it.
        assertTrue(playerPage.isFinishing());
    }

    @Test
    public void aStreamAddressAlonePlaysAndSkips() {
        startHome();
        // playVideoUrl only records a start on home. getNextStartedActivity hands that recorded
        // intent to play(), which builds the activity.
        FullScreenVideoPlayer.playVideoUrl(service.url + "/streams/101.mp4", home);
        VimeoVideoPlayer player = play(shadowOf(home).getNextStartedActivity());
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // Playback starts from 0, so one right press must reach at least 10 000 ms.
        await(() -> player.getCurrentPosition() >= 10_000);
    }

    @Test
    public void likeAndWatchLaterReachTheServiceAndTheRows() {
        startHome();
        Model.getInstance().doLogin("alice@example.com", "secret");
        // After login the home screen must show five rows before the player opens, with the user's
        // own videos in row 1.
        await(() -> rows().size() == 5 && rows().get(1).equals("My Videos: Night Drive, Bass Line"));
        VimeoVideoPlayer player = play(clickItem(1, 0));

        // Down likes the playing video and up adds it to Watch Later, each confirmed by a toast.
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("Liked", ShadowToast.getTextOfLatestToast());
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("Added to Watch Later", ShadowToast.getTextOfLatestToast());
        // Each list ends with two items: it already held one, and Night Drive is added. This
        // matches the rows checked at the end.
        await(() -> Model.getInstance().getLikes().size() == 2 && Model.getInstance().getWatchLater().size() == 2);
        assertTrue("they reach the service while the video plays", player.isPlaying());

        press(KeyEvent.KEYCODE_BACK);
        // The player is destroyed at once rather than in @After, so the home activity can be
        // restarted below while the player no longer exists.
        stopPlayer();
        // Restarting and resuming home stands for returning from the player, and the rows then
        // show the changed lists.
        controller.restart().resume();
        await(() -> rows().contains("Likes: Night Drive, Morning Light") && rows().contains("Watch Later: Night Drive, Bass Line"));
    }

    @Test
    public void theRemotesPlayPauseButtonReachesThePlayer() {
        startHome();
        VimeoVideoPlayer player = play(clickItem(1, 0));

        // The media button arrives as an application-wide broadcast carrying a key-down event, not
        // as a key press on the activity.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        await(player::isPaused);
    }

    @Test
    public void aRefusedStreamShowsTheErrorAndALaterVideoStillPlays() {
        startHome();
        Model.getInstance().doLogin("alice@example.com", "secret");
        // Row 4 is the feed row, and the test waits for it before it moves focus.
        await(() -> rows().size() == 5 && rows().get(4).equals("My Feed: Clay Town, Line Dance"));
        // Four down presses move the focus from row 0 to row 4.
        for (int i = 0; i < 4; i++)
            press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // The refused stream is reported in an alert dialog, whose message is checked and which is
        // then dismissed.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This video is private and cannot be played here",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Left goes back to the previous item in the row. Pressing centre there must still start a
        // player, with stream 201.
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        // peek only waits for the start without taking it; the next line takes it and reads its
        // videoUrl extra.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(service.url + "/streams/201.mp4", shadowOf(home).getNextStartedActivity().getStringExtra("videoUrl"));
    }
}
