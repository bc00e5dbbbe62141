// Replacement for the sileria toolkit: only the members this project calls.
package com.sileria.android.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.sileria.util.Content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL through an {@link ImageCache} on a small thread pool and delivers them on the UI thread.
 * For an ImageView the latest request wins, and a null URL clears the view.
 */
public class CachedImageLoader {

    private final ImageCache cache;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();
    private int poolSize = 1;
    private ExecutorService pool;

    public CachedImageLoader(ImageCache cache) {
        this.cache = cache;
    }

    public void setPoolSize(int n) {
        poolSize = n;
    }

    public void get(String url, ImageView view) {
        get(url, view, new ImageOptions());
    }

    public void get(final String url, final ImageView view, ImageOptions opt) {
        requests.put(view, url);
        if (url == null) {
            view.setImageDrawable(null);
            return;
        }
        get(url, opt, new BitmapCallback() {
            @Override
            public void onContentLoad(Content<Bitmap, ImageOptions> content) {
                if (url.equals(requests.get(view))) {
                    requests.remove(view);
                    view.setImageDrawable(new BitmapDrawable(view.getResources(), content.content));
                    if (content.options.makeVisible)
                        view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onContentFail(Content<Throwable, ImageOptions> error) {
            }
        });
    }

    public void get(final String url, final ImageOptions opt, final BitmapCallback callback) {
        pool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = cache.get(url);
                    if (bitmap == null)
                        bitmap = cache.put(url, fetch(url));
                    if (bitmap == null)
                        throw new IOException("Not an image: " + url);
                    final Bitmap loaded = bitmap;
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onContentLoad(new Content<Bitmap, ImageOptions>(loaded, opt));
                        }
                    });
                }
                catch (final Exception e) {
                    ui.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onContentFail(new Content<Throwable, ImageOptions>(e, opt));
                        }
                    });
                }
            }
        });
    }

    private synchronized ExecutorService pool() {
        if (pool == null)
            pool = Executors.newFixedThreadPool(poolSize, r -> {
                Thread thread = new Thread(r, "image-loader");
                thread.setDaemon(true);
                return thread;
            });
        return pool;
    }

    private static byte[] fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
