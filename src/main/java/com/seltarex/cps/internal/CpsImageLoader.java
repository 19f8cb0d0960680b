/*
 * Fetches app icons through its own Volley request queue and sets each decoded bitmap on its
 * target view when the response arrives; failures are only logged.
 */
package com.seltarex.cps.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * Loads the icons of promoted apps into image views.
 */
public class CpsImageLoader {

	private final RequestQueue queue;

	public CpsImageLoader(Context context) {
		queue = Volley.newRequestQueue(context);
	}

	/**
	 * An empty url leaves the view as it is.
	 */
	public void load(String url, final ImageView view) {
		if (url == null || url.length() == 0) {
			return;
		}
		// A maximum width and height of 0 keep the bitmap at full decoded size, and ARGB_8888 uses
		// four bytes per pixel.
		queue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				view.setImageBitmap(bitmap);
			}
		}, 0, 0, ImageView.ScaleType.FIT_CENTER, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				L.e("icon not loaded: " + url);
			}
		}));
	}
}
