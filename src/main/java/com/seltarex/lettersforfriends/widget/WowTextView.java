/*
 * Draws one line of outlined text by drawing the same string twice: first with a stroke paint for
 * the outline, then with a fill paint on top. Every setter goes through invalidate, which this
 * class overrides to recompute the text bounds from the outline paint, so onMeasure and onDraw
 * work from current bounds. Sizes are given in dp and converted to pixels through ViewUtil. The
 * measured size is the text bounds plus one outline width on each side.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.seltarex.lettersforfriends.view.ViewUtil;

public class WowTextView extends View {

	private static final int DEFAULT_OUTLINE_WIDTH_DP = 7;
	private static final int DEFAULT_TEXT_SIZE_DP = 25;
	
	private Paint outlinePaint;
	private Paint paint;
	
	private String text = "Just... WOW!";
	private float outlineWidthPx;
	
	private Rect bounds;
	
	public WowTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle); 
		init();
	}
	
	public WowTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WowTextView(final Context context) {
		super(context); 
		init();
	}

	private void init() {
        outlinePaint = new Paint();
        outlinePaint.setColor(Color.GREEN);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setTextAlign(Paint.Align.LEFT);
        outlinePaint.setAntiAlias(true);
        // Round joins keep the wide stroke from forming sharp spikes at glyph corners.
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        
        // One Rect, reused by every bounds update.
        bounds = new Rect();
        
        // Both paints and the bounds must exist before these setters run, since each calls
        // invalidate, which measures the text into bounds.
        setOutlineWidthDp(DEFAULT_OUTLINE_WIDTH_DP);
        setTextSizeDp(DEFAULT_TEXT_SIZE_DP);
        updateBounds();
	}
	
    public void setOutlineWidthDp(final int outlineDp) {
        // The stroke width and outlineWidthPx, used for measuring and positioning, are both in
        // pixels.
        outlineWidthPx = ViewUtil.dpToPx(getContext(), outlineDp);
        outlinePaint.setStrokeWidth(outlineWidthPx);
        invalidate();
        requestLayout();
    }
	
    public void setText(final String text) {
        this.text = text;
        invalidate();
        requestLayout();
    }
	
    public void setTextSizeDp(final int textSizeDp) {
        final int textSizePx = ViewUtil.dpToPx(getContext(), textSizeDp);
        // Both paints get the same size so the fill lines up inside the outline.
        outlinePaint.setTextSize(textSizePx);
        paint.setTextSize(textSizePx);
        invalidate();
        requestLayout();
    }
    
    public void setTextColor(final int textColor) {
        paint.setColor(textColor);
        // A color change leaves the size alone, so no layout request is needed.
        invalidate();
    }
	
    public void setOutlineColor(final int outlineColor) {
        outlinePaint.setColor(outlineColor);
        invalidate();
    }
	
    @Override
    public void invalidate() {
        // Updating bounds here means any invalidate, including the one in each setter, refreshes
        // the text measurements before the next measure or draw.
        updateBounds();
        super.invalidate();
    }
    
    private void updateBounds() {
        // Bounds come from the outline paint, which always has the same text size as the fill
        // paint.
        outlinePaint.getTextBounds(text, 0, text.length(), bounds);
    }
	
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        
        int width;
        int height;

        // Measure Width
        if (widthMode == MeasureSpec.EXACTLY) {
            // Must be this size
            width = widthSize;
        } else {
            // Use text size (plus outline) if it's less than the maximum available
            width = (int)(bounds.width() + outlineWidthPx * 2);
            // For example, text 100 px wide with a 14 px outline gives 100 + 28 = 128; under
            // AT_MOST 120 it is cut to 120.
            width = Math.max(getSuggestedMinimumWidth(), width);

            if (widthMode == MeasureSpec.AT_MOST) {
                width = Math.min(widthSize, width);
            }
        }

        // Measure Height
        if (heightMode == MeasureSpec.EXACTLY) {
            // Must be this size
            height = heightSize;
        } else {
            // Use text size (plus outline) if it's less than the maximum available
            height = (int)(bounds.height() + outlineWidthPx * 2);
            // Height adds one outline width above and below the text bounds, in the same way as
            // width.
            height = Math.max(getSuggestedMinimumHeight(), height);

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(heightSize, height);
            }
        }

        // Finally, set the measured dimension
        setMeasuredDimension(width, height);
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
    	// Width 200 and text 100 give x = 100 - 50 = 50.
    	final int x = getWidth() / 2 - bounds.width() / 2;
        // The baseline sits one text-bounds height plus one outline width below the top, leaving
        // room for the stroke above the glyphs; the outline is drawn first so the fill covers its
        // inner half.
        canvas.drawText(text, x, bounds.height() + outlineWidthPx, outlinePaint);
        canvas.drawText(text, x, bounds.height() + outlineWidthPx, paint);
    }
}
