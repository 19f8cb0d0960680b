/*
 * Offers two image utilities: asking for the large size of a profile picture URL, and softening a
 * bitmap in place.
 */
package com.seltarex.lettersforfriends.multimedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.seltarex.lettersforfriends.view.ViewUtil;

public class ImageHelper {
  public static String makeLargeImageUrl(String url) {
    // Only an exact http graph picture URL with a numeric id matches; https or an existing query
    // leaves the URL unchanged.
    boolean matches = url.matches("^http://graph\\.facebook\\.com/\\d+/picture$");

    if (matches) {
      // append type
      url = url + "?type=large";
    }

    return url;
  }

  /**
   * Draws the bitmap onto itself at alpha 70, shifted 3 dp each way, so edges smear; bmp must be
   * mutable.
   */
  public static void blur(Context c, Bitmap bmp) {
    final int m = ViewUtil.dpToPx(c, 3);

    Paint pt = new Paint();
    pt.setAlpha(70);

    Canvas gc = new Canvas(bmp);
    gc.drawBitmap(bmp, 0, 0, null);
    gc.drawBitmap(bmp, m, 0, pt);
    gc.drawBitmap(bmp, -m, 0, pt);
    gc.drawBitmap(bmp, 0, m, pt);
    gc.drawBitmap(bmp, 0, -m, pt);
  }
}
