/*
 * Draws an activity's whole window, decor view included, into a new ARGB_8888 bitmap of the view's
 * current size.
 */
package com.seltarex.lettersforfriends.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Captures the window of an activity.
 */
public class Screenshot {

	private final Activity activity;

	public Screenshot(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @return a new mutable bitmap of the window as it is drawn now
	 */
	public Bitmap snap() {
		View view = activity.getWindow().getDecorView();
		// A width or height of 0, as before the first layout, makes createBitmap throw
		// IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
