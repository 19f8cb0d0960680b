/*
 * Dims a view's drawable with a gray multiply filter on press, clears the filter on release or
 * cancel, and then redraws the view. onTouch always returns false, so the touch still goes on to
 * other handlers such as click listeners.
 */
package com.seltarex.graphic.diming;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that dims the drawable of a view while the view is pressed. The touch is not
 * consumed, so click listeners still get it.
 */
public abstract class DimingTouchAdapter implements View.OnTouchListener {

    /**
     * @return the drawable of the touched view that is dimmed
     */
    public abstract Drawable getDrawable(View v);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Multiplying by gray scales every color channel down, which darkens the drawable
                // while keeping its hues.
                getDrawable(v).setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getDrawable(v).clearColorFilter();
                break;
            default:
                // Moves and other actions change nothing, so they return before the invalidate.
                return false;
        }
        v.invalidate();
        return false;
    }
}
