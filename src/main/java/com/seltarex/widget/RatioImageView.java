/*
 * Measures itself so its height keeps the drawable's aspect ratio at the width it is given,
 * ignoring the height spec. Drawables without a size fall back to normal ImageView measuring.
 */
package com.seltarex.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width in the width/height ratio of its drawable.
 */
public class RatioImageView extends ImageView {

    public RatioImageView(Context context, Drawable drawable) {
        super(context);
        setImageDrawable(drawable);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @return the drawable whose ratio gives the size of this view
     */
    public Drawable getRatioDrawable() {
        return getDrawable();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        // Drawables without an intrinsic size (e.g. colours) have no ratio.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // With an UNSPECIFIED width the drawable's own width is used. EXACTLY and AT_MOST both
        // take the full spec size.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? d.getIntrinsicWidth() : MeasureSpec.getSize(widthMeasureSpec);
        // Integer math truncates: a 400x300 drawable at width 200 gives a height of 200*300/400 =
        // 150.
        setMeasuredDimension(width, width * d.getIntrinsicHeight() / d.getIntrinsicWidth());
    }
}
