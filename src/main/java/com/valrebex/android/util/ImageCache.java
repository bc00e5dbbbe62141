package com.valrebex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.valrebex.android.base.BaseActivity;
import com.valrebex.api.service.VimeoService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Manage a cache of images with a fixed timeout or no timeout at all (timeout=0)
 * This cache is tied to an Android context which is checked periodically to determine
 * whether the cache should be cleared, thus avoiding memory leaks.
 *
 */
public class ImageCache {

	/**
	 * 10 seconds: both the age at which an unused image is evicted and the period of the prune
	 * thread.
	 */
	private static int DEFAULT_IMAGE_TIMEOUT = 1000 * 10;

	private Map<String, ImageEntry> cachedImages = new HashMap<String, ImageEntry>();
	private final int timeout;  // timeout for cached images, 0=no timeout
	private final BaseActivity appContext; // owner of this cache
	private PruneThread pruneThread;
	
	/**
	 * Construct an ImageCache with a given context and timeout.
	 * @param ctx owner application context
	 * @param timeout timeout for pruning cached images in milliseconds
	 */
	public ImageCache(Context ctx, int timeout) {
		this.timeout = timeout;
		// ctx must be a BaseActivity, or this cast throws ClassCastException.
		this.appContext = (BaseActivity)ctx;
	}
	
	/**
	 * Construct with a given context and default timeout.
	 * @param ctx owner application context
	 */
	public ImageCache(Context ctx) {
		this(ctx, DEFAULT_IMAGE_TIMEOUT);
	}
	
	/**
	 * Retrieve an image from the cache, if present; never retrieve from the server.
	 * @param url
	 * @return the image, if present in the cache, null otherwise
	 */
	public synchronized Bitmap getImage(String url) {
		if (url != null) {
			ImageEntry entry = cachedImages.get(url);
			// Null means either not cached or still loading, since a pending entry has no image
			// yet.
			if (entry != null) return entry.image;
		}
		return null;
	}
	
	/**
	 * Set or replace an image in the cache.
	 * This will also reset the elapsed time since last use.
	 * @param url image URL
	 * @param image
	 */
	public synchronized void setImage(String url, Bitmap image) {
		if (url != null) {
			ImageEntry entry = cachedImages.get(url);
			if (entry == null) {
				entry = new ImageEntry();
				cachedImages.put(url, entry);
				entry.url = url;
			}
			entry.timestamp = System.currentTimeMillis();
			entry.image = image;
		}
	}
	
	/**
	 * Request an image either out of the cache or from the server.
	 * If retrieved from the cache, the image is passed to the {@link Receiver} immediately.
	 * If not in the cache, a server request is made and the image comes back 
	 * via the provided {@link Receiver} interface.
	 * This operation is opportunistic and the image might never come back if an error occurs.
	 * @param url the image URL
	 * @param receiver object interested in receiving this image 
	 */
	public synchronized void requestImage(String url, Receiver receiver) {
		if (url != null) {
			ImageEntry entry = cachedImages.get(url);
			// Only the first request for a URL starts a download; later requests join the existing
			// loader's receivers instead of fetching again.
			if (entry == null) {
				entry = new ImageEntry();
				cachedImages.put(url, entry);
				entry.url = url;
				entry.loader = new ImageLoader(entry, appContext);
				entry.loader.addReceiver(receiver);
				entry.loader.start();
				// The prune thread starts lazily, only when a timeout is set, and only one runs at
				// a time.
				if (timeout > 0 && pruneThread == null) {
					pruneThread = new PruneThread();
					pruneThread.start();
				}
			}
			else if (entry.image != null)
				entry.receiveImage(receiver, entry.image, true);
			else
				entry.loader.addReceiver(receiver);
		}
	}
	
	/**
	 * Flush the cache.
	 */
	protected synchronized void clear() {
		// The map is replaced rather than emptied; loaders still running keep delivering to their
		// receivers, but their entries are no longer cached.
		cachedImages = new HashMap<String, ImageEntry>();
	}
	
	/**
	 * Stop operation of the cache, including the pruning thread (although any image loading threads are left alone at this point...)
	 */
	public synchronized void stop() {
		clear();
		if (pruneThread != null) {
			pruneThread.interrupt();
			pruneThread = null;
		}
	}
	
	/**
	 * This runs on the UI thread, posted by the loader; a receiver that throws does not stop the
	 * others.
	 */
	protected synchronized void saveImage(ImageEntry entry, Bitmap image, List<Receiver> receivers) {
		entry.image = image;
		entry.timestamp = System.currentTimeMillis();
		entry.loader = null; // will soon be terminated...
		// Receivers are notified from last registered to first.
		for (int i = receivers.size()-1; i >= 0; i--) {
			Receiver r = receivers.get(i);
			try { entry.receiveImage(r, image, false); }
			catch (Throwable e) {}
		}
	}

	/**
	 * While timeout for cached images is greater than 0, evict stale entries NOT in use.
	 * An entry is in use while any client object returned by a {@link Receiver} is still
	 * weakly referenced by it. Stale entries still in use are renewed by updating their
	 * timestamp, otherwise they are simply evicted.
	 */
	public synchronized void prune() {
		if (timeout > 0) {
			long now = System.currentTimeMillis();
			// With timeout 10000 and now 50000, the threshold is 40000, so entries last touched at
			// or before 40000 are stale.
			long threshold = now - timeout;
			List<String> oldImages = new ArrayList<String>();
			for (String url : cachedImages.keySet()) {
				ImageEntry entry = cachedImages.get(url);
				// Entries still loading have no image and are never pruned.
				if (entry.image != null && entry.timestamp <= threshold) {
					if (entry.isInUse())
						// still referenced: keep it for another period
						entry.timestamp = now; 
					else
						oldImages.add(url);
				}
			}
			// Removal happens after the iteration, because removing during the keySet loop would
			// throw ConcurrentModificationException.
			for (String url : oldImages)
				cachedImages.remove(url);
		}
	}
	
	private class ImageLoader extends Thread {
		public final ImageEntry entry;
		private final List<Receiver> receivers = new ArrayList<Receiver>();
		private final BaseActivity appContext;
		public ImageLoader(ImageEntry entry, BaseActivity appContext) {
			this.entry = entry;
			this.appContext = appContext;
		}
		public void addReceiver(Receiver receiver) {
			if (receiver != null) receivers.add(receiver);
		}
		@Override public void run() {
			try {
				byte[] data = VimeoService.Misc.getImageBytes(entry.url);
				// An undecodable image yields null; a null data array throws and is caught. Either
				// way the entry is dropped and its receivers are never called.
				final Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (image != null)
					appContext.runOnUiThread(new Runnable() {
						public void run() {
							ImageCache.this.saveImage(entry, image, receivers);
						}
					});
				else
					forget(entry);
			}
			catch (Exception e) { forget(entry); }
		}
		/** A failed image leaves the cache, so that a later request tries it again. */
		private void forget(ImageEntry entry) {
			synchronized (ImageCache.this) { cachedImages.remove(entry.url); }
		}
	}
	
	private static class ImageEntry {
		public long timestamp;
		public String url;
		public Bitmap image;
		public ImageLoader loader;
		/**
		 * Weak keys mean client objects never keep an entry alive; once they are collected, the
		 * entry no longer counts as in use.
		 */
		private WeakHashMap<Object, Boolean> clientsMap;
		public boolean isInUse() {
			return clientsMap != null && clientsMap.size() > 0;  
		}
		
		public void receiveImage(Receiver r, Bitmap image, boolean reusedFromCache) {
			// Every delivery renews the entry, delaying its eviction by a full timeout.
			timestamp = System.currentTimeMillis();
			Object client = r.receiveImage(url, image, reusedFromCache); // might merely store the image
			if (client != null) {
				if (clientsMap == null)
					clientsMap = new WeakHashMap<Object, Boolean>();
				clientsMap.put(client, Boolean.TRUE);
			}
		}
	}
	
	private class PruneThread extends Thread {
		@Override public void run() {
			try {
				while (true) {
					sleep(timeout);
					// Once the owning activity is no longer current, the thread clears the cache
					// and ends without being interrupted.
					if (BaseActivity.getCurrentActivity() != appContext) { // this thread is no longer needed
						pruneThread = null;
						clear();
						return;
					}
					prune();
				}
			}
			catch (InterruptedException e) {}
		}
	}
	
	public interface Receiver {
		/**
		 * Receive the requested image either from the cache or from the server.
		 * The image is set on a timestamp of current time.
		 * In all cases, this method should store the image for latest use.
		 * @param url image URL
		 * @param image 
		 * @param reusedFromCache true when image is coming from cache
		 * @return a client object that may be referenced by the image cache
		 */
		public Object receiveImage(String url, Bitmap image, boolean reusedFromCache);
	}
	
}
