/*
 * Drives the library's session, download, player, camera, image and error parts from a Robolectric
 * host activity, against the local API server that ServiceTestCase starts before each test. Each
 * test makes a real library call and then waits with await while the main looper runs, because the
 * library does network work on its own threads and posts results back to the main thread. Several
 * tests stop or restart the server part way to see how the library reacts to an unknown token or a
 * missing network. newProcess and newSession replace singletons through reflection, so state can
 * only come back from what the library saved.
 */
package com.valrebex.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.valrebex.android.base.ActivityResultHandler;
import com.valrebex.android.base.AppImage;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.event.VideoDownloader;
import com.valrebex.android.model.AppSession;
import com.valrebex.android.player.NativeVideoPlayer;
import com.valrebex.android.util.AndroidLogDisplay;
import com.valrebex.android.util.AsyncAction;
import com.valrebex.android.util.GlobalExceptionHandler;
import com.valrebex.android.util.ImageCache;
import com.valrebex.android.util.NativeCamera;
import com.valrebex.api.model.UserData;
import com.valrebex.api.service.VimeoService;
import com.valrebex.api.support.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The shared library's parts as their callers use them: session, download, players, camera, images, errors. */
@RunWith(RobolectricTestRunner.class)
public class SharedLibraryTest extends ServiceTestCase {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own set-up activity;
     * the errors test later pauses it through this controller.
     */
    private final ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
    private final BaseActivity activity = controller.get();

    /**
     * Nulls the private static "_instance" field so the next getInstance builds a fresh session,
     * which has to read back what the earlier one saved rather than what it held in memory; a
     * rename of that field makes this throw NoSuchFieldException.
     */
    private static AppSession newSession() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = AppSession.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return AppSession.getInstance();
    }

    /**
     * The result is the label of whichever callback ran first; revalidation goes over the network,
     * so await turns the main looper until a callback has run, and fails the test after ten
     * seconds if none does.
     */
    private String revalidate(AppSession session) {
        List<String> ran = new ArrayList<>();
        session.revalidateCurrentUser(activity, () -> ran.add("valid"), () -> ran.add("invalid"));
        await(() -> !ran.isEmpty());
        return ran.get(0);
    }

    @Test
    public void theSessionKeepsTheUserAndTheRecentSearches() throws Exception {
        // The user is logged in and stored, then newProcess drops the model and the service's
        // token, so getSavedUser can only succeed from stored data.
        AppSession.getInstance().setCurrentUser(activity, VimeoService.Auth.login("alice@example.com", "secret"));
        newProcess();
        UserData saved = newSession().getSavedUser(activity);
        assertEquals("1", saved.id);
        assertNotNull(saved.getAccessToken());
        assertEquals("valid", revalidate(AppSession.getInstance()));
        assertEquals("Alice Example", AppSession.getInstance().getCurrentUser().getDisplayTitle());

        // A newly started server has no record of tokens issued before, so the saved user's token
        // now fails revalidation.
        service.stop();
        service = standin.VimeoApiStandIn.start(0);
        System.setProperty("vimeo.api.url", service.url);
        newProcess();
        assertEquals("a token the service rejects", "invalid", revalidate(newSession()));

        // Checked through a new session, so only the stored state counts, not a field of the old
        // one.
        AppSession.getInstance().logout(activity);
        assertNull(newSession().getSavedUser(activity));

        // Three searches go in and the same three come back in the same order from a new session.
        AppSession.getInstance().saveRecentSearches(activity, List.of("cats", "boats", "alps"));
        assertEquals(List.of("cats", "boats", "alps"), newSession().loadRecentSearches(activity));
    }

    @Test
    public void aDownloadIsEnqueuedAndItsCompletionShown() {
        // Registers the extension in Robolectric's MimeTypeMap so a lookup of "mp4" finds
        // "video/mp4" during this test.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // The downloader gets the stream on a background thread, so the test polls until exactly
        // one request is enqueued.
        new VideoDownloader(VimeoService.Videos.getInfo("101")).run(activity);
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        await(() -> shadowOf(downloads).getRequestCount() == 1);

        // The query holds the single enqueued download; its id finds the shadow request and
        // addresses the completion broadcast.
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        enqueued.moveToFirst();
        long id = enqueued.getLong(enqueued.getColumnIndex(DownloadManager.COLUMN_ID));
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The request points at the server's stream path for video 101 with a consumer key in the
        // query, and the file is saved as 101.mp4.
        assertTrue(shadowOf(request).getUri().toString().startsWith(service.url + "/streams/101.mp4?oauth_consumer_key="));
        assertTrue(shadowOf(request).getDestination().toString().endsWith("/101.mp4"));
        // Enqueuing also starts the system's downloads screen.
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());

        // The request is marked successful before the broadcast for its id is sent; the toast
        // naming the video's title is then awaited.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        await(() -> "Downloading 'Morning Light' completed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void externalPlayersAndTheCameraAreStartedByIntents() throws Exception {
        // playVideo looks the stream up asynchronously, so the test waits for a started activity;
        // the intent must be ACTION_VIEW with the stream address and the video/mp4 type.
        NativeVideoPlayer.playVideo(VimeoService.Videos.getInfo("102"), activity);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(service.url + "/streams/102.mp4", view.getDataString());
        assertEquals("video/mp4", view.getType());

        // A plain address needs no lookup, so the view intent is already started on return and no
        // await is used.
        NativeVideoPlayer.playVideoUrl("http://example.com/clip.mp4", activity);
        assertEquals("http://example.com/clip.mp4", shadowOf(activity).getNextStartedActivity().getDataString());

        // receiveResult delivers the recorded intent as the result of the capture intent; the
        // handler must get exactly that one result.
        List<Intent> results = new ArrayList<>();
        NativeCamera.startVideoCamera(activity, new ActivityResultHandler() {
            @Override
            public void processResult(Intent result) {
                results.add(result);
            }
        });
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Intent recorded = new Intent().setData(android.net.Uri.parse("content://media/video/7"));
        shadowOf(activity).receiveResult(capture, BaseActivity.RESULT_OK, recorded);
        assertEquals(List.of(recorded), results);
    }

    @Test
    public void imagesAreSizedAndServedAgainFromTheCache() {
        ImageCache cache = new ImageCache(activity, 0);
        String url = service.url + "/images/v101_640.png";
        // The view is attached to the activity's content before loading.
        AppImage first = new AppImage(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(first);
        first.setImageCache(cache);
        // The server's 640-named image comes back scaled to exactly the requested 320 by 180.
        first.loadImage(url, 320, 180, false);
        await(first::hasImage);
        assertEquals(320, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
        assertEquals(180, ((BitmapDrawable) first.getDrawable()).getBitmap().getHeight());
        assertEquals(url, first.getImageUrl());

        // Two loads in a row on the same view: the later one, the first address at 160 by 90, must
        // stay shown even though the other address's image finishes later; the await lasts until
        // that image is in the cache, so its late arrival has happened before the width is
        // checked.
        String other = service.url + "/images/v102_640.png";
        first.loadImage(other, 320, 180, false);
        first.loadImage(url, 160, 90, false);
        await(() -> cache.getImage(other) != null);
        assertEquals("the image of the address it left came too late", 160, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        // With the server stopped, a new view asking for the cached address at 160 by 90 must have
        // its image on return, without await.
        service.stop();
        AppImage second = new AppImage(activity);
        second.setImageCache(cache);
        second.loadImage(url, 160, 90, false);
        assertTrue("served at once from the cache, with the service gone", second.hasImage());
        assertEquals(160, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void errorsAreShownWithTheirRootCause() throws Exception {
        // Registers the Android log display, so logged errors reach the log that ShadowLog
        // records.
        Log.register(new AndroidLogDisplay());
        // The server is stopped before the action runs, so its background call cannot connect; the
        // action then shows an alert whose message contains "Connection refused" and logs the
        // ConnectException.
        service.stop();
        new AsyncAction<Object>(activity, false) {
            @Override
            protected Object backgroundAction() {
                return VimeoService.Videos.getInfo("101");
            }
        }.execute();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Connection refused"));
        assertTrue(ShadowLog.getLogsForTag("Vimeo").stream().anyMatch(l -> l.throwable instanceof java.net.ConnectException));
        dialog.dismiss();

        // The handler gets a delegate that records what it hands on; an exception from a worker
        // thread while the activity is showing is shown in a new dialog with the root cause's
        // message, "broken" rather than "wrapper", and is not handed on.
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = new GlobalExceptionHandler((t, e) -> handedOn.add(e));
        handler.uncaughtException(new Thread("worker"), new RuntimeException("wrapper", new IllegalStateException("broken")));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        assertEquals("broken", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(handedOn.isEmpty());

        // An exception on the main looper's thread goes to the delegate at once.
        handler.uncaughtException(Looper.getMainLooper().getThread(), new IllegalStateException("the UI thread's"));
        assertEquals("the UI thread's", handedOn.get(0).getMessage());

        // Once the activity is paused, a worker thread's exception is also handed on, as there is
        // no screen to show it.
        controller.pause();
        handler.uncaughtException(new Thread("worker"), new IllegalStateException("no screen"));
        assertEquals("no screen", handedOn.get(1).getMessage());
    }
}
