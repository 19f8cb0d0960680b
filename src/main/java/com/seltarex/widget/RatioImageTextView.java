/*
 * Draws one line of text centred over a RatioImageView, sized as large as fits inside the view
 * minus a margin fraction. setText, setTextMargin and a changed layout recompute the size.
 * Typeface and color come from XML attributes or setters, and each setter triggers a redraw.
 */
package com.seltarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.seltarex.R;
import com.seltarex.util.TypefaceFactory;

public class RatioImageTextView extends RatioImageView {

	public static final float MIN_TEXTSIZE = 1f;

	private Paint paintText;
	private String text = "";
	private float textMargin = 0f;

	public RatioImageTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatioImageTextView(Context context, Drawable backgroundDrawable) {
		super(context, backgroundDrawable);
		init(context);
	}

	public RatioImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.RatioImageTextView, defStyle, 0);

		// Width and height are still zero during construction, so any size set by setText here is
		// replaced when onLayout runs with changed set.
		if (ta.hasValue(0))
			setTypeface(ta.getString(0));

		if (ta.hasValue(2))
			setText(ta.getString(2));

		if (ta.hasValue(1))
			setTextColor(ta.getColor(1,
					Color.BLACK));

		if (ta.hasValue(3))
			setTextMargin(ta.getFloat(
					3, 0));

		invalidate();

		ta.recycle();
	}

	private void init(Context context) {
		paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintText.setAntiAlias(true);
		paintText.setTextAlign(Paint.Align.CENTER);

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Size is recomputed when the layout changes, and by setText and setTextMargin.
		if (changed) {
			calcTextSize();
		}
	}

	private void calcTextSize() {
		// Blank text keeps the previous size.
		if (text.trim().length() == 0)
			return;

		// textMargin is a fraction taken off each dimension: 0.2 on a 200 by 100 view leaves 160
		// by 80.
		final int realWidth = (int) (getWidth() * (1f - textMargin));
		final int realHeight = (int) (getHeight() * (1f - textMargin));

		paintText.setTextSize(MIN_TEXTSIZE);

		Rect bounds = new Rect();

		// Grows the size from 1 in steps of 5 and stops at the first size whose bounds reach the
		// width or height limit. On a zero-sized view the loop still runs once, giving 6.
		do {
			float sizeNew = paintText.getTextSize() + 5f;
			paintText.setTextSize(sizeNew);
			paintText.getTextBounds(text, 0, text.length(), bounds);

		} while (bounds.width() < realWidth && bounds.height() < realHeight);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect bounds = new Rect();
		paintText.getTextBounds(text, 0, text.length(), bounds);

		// The paint centres text horizontally, so x is the middle. y places the baseline half the
		// bounds height below the middle.
		int t_x = (getWidth()) / 2;
		int t_y = (getHeight() + bounds.height()) / 2;

		canvas.drawText(text, t_x, t_y, paintText);
	}

	public void setTypeface(String font) {
		Typeface tf;

		if (!isInEditMode()) {
			tf = TypefaceFactory.createFontFromAssets(getContext(), font);

			paintText.setTypeface(tf);
		} else
			paintText.setTypeface(Typeface.MONOSPACE);

		invalidate();
	}

	public void setTextColor(int color) {
		paintText.setColor(color);

		invalidate();
	}

	public void setTextMargin(float marginInPercent) {
		this.textMargin = marginInPercent;

		calcTextSize();
		invalidate();
	}

	public void setText(String text) {
		this.text = text;

		calcTextSize();
		invalidate();
	}

	public String getText() {
		return text;
	}

}
