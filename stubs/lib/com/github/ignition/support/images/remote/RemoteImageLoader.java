// Replacement for the ignition RemoteImageLoader: loads images by URL off the main thread.
package com.github.ignition.support.images.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteImageLoader {

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** Keeps the last loaded images in memory. */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);

	/**
	 * context and useCache are ignored. The in-memory cache of 50 bitmaps is always used and
	 * nothing is cached on disk, while ignition's loader can also cache on disk.
	 */
	public RemoteImageLoader(Context context, boolean useCache) {
	}

	/**
	 * Loads the image and sets it, or noImage if it fails, on the main thread, unless the view's tag
	 * no longer holds this URL by then.
	 */
	public void loadImage(final String url, final ImageView view, final Drawable noImage) {
		view.setTag(url);
		Bitmap cached = cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		executor.execute(() -> {
			Bitmap bitmap = null;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try (InputStream in = connection.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					connection.disconnect();
				}
			} catch (IOException e) {
				Log.w("RemoteImageLoader", url + ": " + e);
			}
			final Bitmap loaded = bitmap;
			handler.post(() -> {
				if (loaded != null)
					cache.put(url, loaded);
				if (!url.equals(view.getTag()))
					return;
				if (loaded != null)
					view.setImageBitmap(loaded);
				else
					view.setImageDrawable(noImage);
			});
		});
	}
}
