// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.sileria.android.Kit;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;

/**
 * Images by URL: a memory LRU bounded in bytes over a disk cache, bounded in bytes, in the app's cache dir.
 */
public class ImageCache {

    private final LruCache<String, Bitmap> memory;
    private final File dir;
    private final long diskBytes;

    private ImageCache(int memBytes, long diskBytes, File dir) {
        this.memory = new LruCache<String, Bitmap>(memBytes) {
            @Override
            protected int sizeOf(String url, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
        this.diskBytes = diskBytes;
        this.dir = dir;
    }

    public static ImageCache createHybridCache(int memBytes, int diskBytes) {
        return new ImageCache(memBytes, diskBytes, new File(Kit.getAppContext().getCacheDir(), "images"));
    }

    /** The image from memory, or from disk, or null. */
    Bitmap get(String url) throws IOException {
        Bitmap bitmap = memory.get(url);
        File file = fileOf(url);
        if (bitmap == null && file.exists()) {
            byte[] data = Files.readAllBytes(file.toPath());
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null)
                memory.put(url, bitmap);
        }
        return bitmap;
    }

    /** Keeps the image's bytes on disk and the decoded image in memory; null if they are no image. */
    synchronized Bitmap put(String url, byte[] data) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(fileOf(url))) {
                out.write(data);
            }
            trimDisk();
            memory.put(url, bitmap);
        }
        return bitmap;
    }

    private void trimDisk() {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File f : files)
            total += f.length();
        for (int i = 0; i < files.length && total > diskBytes; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileOf(String url) {
        return new File(dir, UUID.nameUUIDFromBytes(url.getBytes()).toString());
    }
}
