package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.view.ViewUtil;

/**
 * A narrow custom view displaying the elapsed hours since startTimestamp with the maximum
 * number of hours maxHours.<br>
 * <br>
 * Small number + "h"<br>
 * <br>
 * The view automatically changes color from grey to red when the elapsed hours are
 * < 12 hours from maxHours.<br>
 * <br>
 * In edit mode the view updates startTimestamp to 71 hours ago
 *
 */
public class ElapsedHoursView extends View {

	private Paint paint, smallPaint;
	private Rect smallTextBounds, textBounds;
	private String hours = "0";
	private float textWidth, smallTextWidth;
	private int maxHours;
	private int colorRed;
	private int colorGrey;

	private static final String UNIT_STRING = " h "; // including padding
	private static final float HEIGHT_DP = 31.5f;
	private static final float WIDTH_DP = 31f;
	private static final int FONT_SIZE_DP = 15;
	private static final int SMALL_FONT_SIZE_DP = 8;
	private static final int MAX_HOURS = 99;
	private static final int ENDING_SOON_THRESHOLD = 12;

	public ElapsedHoursView(Context context) {
		super(context);
		init();
	}

	public ElapsedHoursView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ElapsedHoursView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setTextSize(ViewUtil.dpToPx(getContext(), FONT_SIZE_DP));
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);

		smallPaint = new Paint();
		smallPaint.setTextSize(ViewUtil.dpToPx(getContext(), SMALL_FONT_SIZE_DP));
		smallPaint.setTypeface(Typeface.DEFAULT_BOLD);
		smallPaint.setAntiAlias(true);

		colorGrey = getContext().getResources().getColor(R.color.darkGrey);
		colorRed = getContext().getResources().getColor(R.color.elapsedHoursRed);

		textBounds = new Rect();
		smallTextBounds = new Rect();

		// Measures the initial "0" so onDraw has valid widths even if no timestamp is ever set.
		measureTextBounds();

		// Must follow the color lookups above, because setEndingSoon reads colorGrey and colorRed.
		setEndingSoon(false);

		if (isInEditMode()) {
			setMaxHours(72);
			// With maxHours 72, a start 71 hours ago gives 71 > 72 - 12 = 60, so the editor
			// preview shows the red "71 h" state.
			setStartTimestamp((int) (System.currentTimeMillis() / 1000) - 71 * 3600);
		}
	}

	/**
	 * Set the maximum hours for a turn.
	 *
	 * @param maxHours
	 */
	public void setMaxHours(final int maxHours) {
		this.maxHours = maxHours;
	}

	/**
	 * Set the unix timestamp (UTC) of the start of a turn in seconds.
	 *
	 * @param startTimestamp
	 */
	public void setStartTimestamp(final int startTimestamp) {
		int elapsedHours = elapsedHours(startTimestamp);

		// Red once elapsed hours exceed maxHours - 12, e.g. maxHours 72 turns red from 61 hours.
		// Call setMaxHours first: while maxHours is 0 the limit is -12 and every value is red.
		setEndingSoon(elapsedHours > maxHours - ENDING_SOON_THRESHOLD);

		hours = String.valueOf(elapsedHours);

		// re-measure because glyph width could have changed
		measureTextBounds();
		invalidate();
	}

	private void setEndingSoon(final boolean endingSoon) {
		if(endingSoon) {
			paint.setColor(colorRed);
			smallPaint.setColor(colorRed);
		} else {
			paint.setColor(colorGrey);
			smallPaint.setColor(colorGrey);
		}
	}

	private static int elapsedHours(final int timestampSeconds) {
		int now = (int) (System.currentTimeMillis() / 1000);
		// Future timestamps give 0, whole hours are floored (7199 s gives 1), and the result is
		// capped at 99 so the label stays at most two digits.
		return Math.min(MAX_HOURS, Math.max(0, now - timestampSeconds) / 3600);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(final int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// EXACTLY uses the given size; otherwise the fixed 31dp, capped only under AT_MOST, so
		// UNSPECIFIED always gets the full default.
		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// fixed default width
			result = ViewUtil.dpToPx(getContext(), WIDTH_DP);
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(final int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// fixed default height
			result = ViewUtil.dpToPx(getContext(), HEIGHT_DP);
			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private void measureTextBounds() {
		paint.getTextBounds(hours, 0, hours.length(), textBounds);
		smallPaint.getTextBounds(UNIT_STRING, 0, UNIT_STRING.length(), smallTextBounds);

		textWidth = paint.measureText(hours);
		smallTextWidth = smallPaint.measureText(UNIT_STRING);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		// ascent is negative, so subtracting half of descent + ascent moves the baseline down far
		// enough to center the glyphs vertically.
		float y = getHeight() / 2f
				- (paint.descent() + paint.ascent()) / 2;
		// Right-aligned: the number ends where the unit starts, and the unit ends 1px from the
		// right edge. The unit's trailing space adds further right padding.
		canvas.drawText(hours, getWidth() - smallTextWidth - textWidth - 1, y, paint);
		canvas.drawText(UNIT_STRING, getWidth() - smallTextWidth - 1, y, smallPaint);
	}
}
