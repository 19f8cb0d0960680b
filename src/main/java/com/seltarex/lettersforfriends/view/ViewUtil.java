/*
 * Static view helpers; the private constructor keeps the class from being instantiated.
 */
package com.seltarex.lettersforfriends.view;

import android.content.Context;

public final class ViewUtil {

    private ViewUtil() {
    }

    /**
     * @return the number of pixels for dp density-independent pixels on this screen
     */
    public static int dpToPx(Context context, float dp) {
        // Scales dp by the display density and rounds; at density 1.5, 10 dp gives 15 px and 3 dp
        // gives 4.5, rounded to 5 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
