/*
 * Runs one upload through the queue against the local server while the file's first read fails
 * part way, so the queue has to resume. The content resolver hands out a cut-off stream first and
 * the whole file afterwards; the second stream's skip records the resume offset and waits until
 * the progress bar has been seen part way. The listener copies progress into the bar, draws it to
 * a bitmap and records where it should and does split done from undone. After completion, the new
 * video's details and bytes are read back from the server and compared.
 */
package com.valrebex.android.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.valrebex.android.ServiceTestCase;
import com.valrebex.android.base.BaseActivity;
import com.valrebex.android.event.UploadListener;
import com.valrebex.android.view.VimeoProgressBar;
import com.valrebex.api.model.PagedVideoData;
import com.valrebex.api.model.UploadData;
import com.valrebex.api.model.VideoData;
import com.valrebex.api.model.VideoPrivacy;
import com.valrebex.api.model.VideoProfile;
import com.valrebex.api.model.VideoSortKind;
import com.valrebex.api.service.VimeoService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** A caller queues an upload of a local video file for the logged in user; the progress bar shows it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadQueueTest extends ServiceTestCase {

    @Test
    public void anUploadCutOffPartWayResumesAndBecomesTheVideo() throws Exception {
        // The test sets Robolectric's external storage state to mounted before the activity and
        // queue are created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BaseActivity activity = Robolectric.buildActivity(Host.class).setup().get();
        AppSession.getInstance().setCurrentUser(activity, VimeoService.Auth.login("alice@example.com", "secret"));

        // Seed 7 gives the same 200,000 bytes on every run.
        byte[] video = new byte[200_000];
        new Random(7).nextBytes(video);
        File file = new File(activity.getCacheDir(), "holiday.mp4");
        Files.write(file.toPath(), video);
        Uri uri = Uri.fromFile(file);
        long[] resumedAt = {-1};
        int[] opened = {0};
        CountDownLatch partWayShown = new CountDownLatch(1);
        // The supplier counts opens: the first gets a stream that fails after 120,000 bytes, every
        // later one the whole file, whose skip records the offset and then holds for up to ten
        // seconds until the bar has been drawn part way, so a part-way draw happens before the
        // upload finishes.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> opened[0]++ == 0
                ? new CutOff(video, 120_000)
                : new ByteArrayInputStream(video) {
                    @Override
                    public synchronized long skip(long n) {
                        resumedAt[0] = n;
                        try {
                            partWayShown.await(10, TimeUnit.SECONDS); // the rest goes once the bar has shown the part done
                        }
                        catch (InterruptedException e) {
                            throw new AssertionError(e);
                        }
                        // Skipping the n bytes the server already has makes the resumed read start
                        // at the right byte.
                        return super.skip(n);
                    }
                });

        UploadData upload = new UploadData();
        upload.localUrl = uri.toString();
        upload.localFileName = "holiday.mp4";
        // The size is the file's full length, 200,000 bytes.
        upload.size = video.length;
        upload.newTitle = "Holiday";
        upload.newTags = "sea,sun";
        upload.newDescription = "Two weeks by the sea";
        upload.newPrivacy = VideoPrivacy.nobody;

        // The queue belongs to the session of the user logged in just above.
        UploadQueue queue = AppSession.getInstance().getUploadQueue(activity);
        VimeoProgressBar bar = new VimeoProgressBar(activity);
        List<String> heard = new ArrayList<>();
        List<String> drawn = new ArrayList<>();
        queue.setListener(new UploadListener() {
            public void onUploadsRefreshed(UploadData u) {}
            // Each progress event copies the queue's overall progress into the bar. For a value
            // strictly between 0 and max, the expected boundary is 5 + 190 * progress / max, as
            // the fill spans 190 pixels inside a 5 pixel frame; progress 60 of 100 gives 5 + 114 =
            // 119. It is stored beside the boundary found in the drawn picture, and the latch
            // releases the held resume.
            public void onUploadProgressed(UploadData u) {
                queue.setOverallProgress(bar);
                heard.add("progress " + bar.getPercent());
                if (bar.getProgress() > 0 && bar.getProgress() < bar.getMax()) {
                    drawn.add(5 + 190 * bar.getProgress() / bar.getMax() + " " + undoneStart(bar));
                    partWayShown.countDown();
                }
            }
            public void onUploadComplete(UploadData u) { heard.add("complete " + u.newVideoId); }
            public void onUploadError(UploadData u) { heard.add("error " + u.lastError); }
            public void onAllUploadsComplete() { heard.add("all complete"); }
        });
        queue.addNewUpload(activity, upload);
        // The wait ends on completion or on the first error, so a failed upload stops early and
        // the next assert prints what was heard.
        await(() -> heard.contains("all complete") || heard.stream().anyMatch(h -> h.startsWith("error")));

        assertTrue(heard.toString(), heard.contains("complete " + upload.newVideoId));
        // The offset must be above 0 and at most the 120,000 bytes read before the failure; the
        // server may report fewer bytes held.
        assertTrue("resumed part way, where the service said: " + resumedAt[0], resumedAt[0] > 0 && resumedAt[0] <= 120_000);
        assertFalse("the bar showed the upload part way", drawn.isEmpty());
        // Every part-way picture must split done from undone within 2 pixels of the expected
        // place.
        for (String pair : drawn) {
            String[] doneAndDrawn = pair.split(" ");
            assertEquals("the bar draws the fraction done", Integer.parseInt(doneAndDrawn[0]), Integer.parseInt(doneAndDrawn[1]), 2);
        }

        // The first page of uploads sorted newest first has the new video at index 0.
        PagedVideoData mine = VimeoService.Videos.getUploaded(null, 0, VideoSortKind.newest);
        VideoData made = mine.pageItems.get(0);
        assertEquals("Holiday", made.title);
        assertEquals("Two weeks by the sea", made.description);
        assertEquals(VideoPrivacy.nobody, made.privacy);
        assertEquals("sea,sun", made.tags[0].displayLabel + "," + made.tags[1].displayLabel);
        // The sd stream must equal the original bytes, which only holds if the resumed part was
        // joined at the right offset.
        try (InputStream in = new URL(VimeoService.Videos.getBestStream(made.id, VideoProfile.sd).url).openStream()) {
            assertArrayEquals(video, in.readAllBytes());
        }
    }

    /** Where the bar's undone part starts, in its 200 pixel wide picture (its frame is 5 pixels). */
    private static int undoneStart(VimeoProgressBar bar) {
        // The bar is laid out at 200 by 50 and drawn over black; the scan counts pixels along row
        // 8 whose red value is below 0x80, stopping at the first one that is not, and returns 200
        // if there is none.
        bar.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 200, 50);
        Bitmap picture = Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        bar.draw(new Canvas(picture));
        int x = 0;
        while (x < 200 && Color.red(picture.getPixel(x, 8)) < 0x80) // above the label
            x++;
        return x;
    }

    /** A file whose reading fails part way, as when the storage is pulled. */
    private static class CutOff extends InputStream {
        private final ByteArrayInputStream bytes;
        /**
         * Bytes still allowed before reads start failing.
         */
        private int left;

        CutOff(byte[] bytes, int failAt) {
            this.bytes = new ByteArrayInputStream(bytes);
            this.left = failAt;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // A single-byte read goes through the array read, so the same limit holds, and the
            // byte is masked to 0 to 255.
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            // Once the allowance is used up every read throws; before that each read is capped to
            // what is left, so no read crosses the cut point.
            if (left == 0)
                throw new IOException("storage removed");
            int n = bytes.read(b, off, Math.min(len, left));
            left -= n;
            return n;
        }
    }
}
