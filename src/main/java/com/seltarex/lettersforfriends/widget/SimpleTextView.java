/*
 * Draws one line of text with a single anti-aliased Paint, centred both ways in the view's bounds.
 * Every setter invalidates, so a change shows on the next draw.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Light view that draws one line of text centred in its bounds.
 */
public class SimpleTextView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts empty, so onDraw has text to draw before setText is called.
	 */
	private String text = "";

	public SimpleTextView(Context context) {
		super(context);
		// Centre alignment makes the x passed to drawText the middle of the text, so half the
		// width centres it horizontally.
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public void setTextColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setTextSizePx(int size) {
		paint.setTextSize(size);
		invalidate();
	}

	/**
	 * For example, height 100, ascent -30 and descent 8 give baseline 61, so the text spans 31 to
	 * 69, leaving 31 px above and below.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// drawText takes the baseline; ascent is negative, so this centres the text vertically.
		canvas.drawText(text, getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
	}
}
