/*
 * Gives the dimming touch adapter the ratio drawable of a RatioImageTextView; the cast throws
 * ClassCastException for any other view.
 */
package com.seltarex.graphic.diming;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.seltarex.widget.RatioImageTextView;

/**
 * {@link DimingTouchAdapter} for a {@link RatioImageTextView}.
 */
public class RatioImageTextViewDimingTouchAdapter extends DimingTouchAdapter {
    @Override
    public Drawable getDrawable(View v) {
        RatioImageTextView ritv = (RatioImageTextView) v;
        return ritv.getRatioDrawable();
    }
}
