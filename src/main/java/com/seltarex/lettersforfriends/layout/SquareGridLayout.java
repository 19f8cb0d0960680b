/*
 * Lays out children as an mSize by mSize grid of square cells, centred inside the view's padding.
 * onMeasure picks the square's side from the constrained axes, measures each child against its
 * cell, and stores the side in mSquareDimensions. onLayout reads that stored value, so it depends
 * on a measure pass having run first. Children at index mSize squared or beyond are neither
 * measured nor laid out.
 */
package com.seltarex.lettersforfriends.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SquareGridLayout extends ViewGroup
{

	private static final int SIZE = 4;

	/**
	 * Starts at 1; only the AttributeSet constructor switches it to SIZE, so a layout built with
	 * the one-argument constructor shows a single cell until setSize is called.
	 */
	private int mSize = 1;
	private int mSquareDimensions;

	public SquareGridLayout(Context context)
	{
		super(context);
	}

	public SquareGridLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setSize(SIZE);
	}

	/**
	 * Rejects values below 1 and requests a new layout only when the size actually changes.
	 */
	public void setSize(int size)
	{
		if (size < 1)
		{
			throw new IllegalArgumentException("size must be positive");
		}
		if (mSize != size)
		{
			mSize = size;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		final int hpadding = getPaddingLeft() + getPaddingRight();
		final int vpadding = getPaddingTop() + getPaddingBottom();

		if (widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED)
		{
			throw new IllegalArgumentException("Layout must be constrained on at least one axis");
		}

		// The square's side is the padded extent of the single constrained axis, or the smaller of
		// the two when both are constrained; e.g. width 400 and height 600 with 10 px padding on
		// every side give min(380, 580) = 380.
		int dimensions = widthMode == MeasureSpec.UNSPECIFIED ? heightSize - vpadding
				: heightMode == MeasureSpec.UNSPECIFIED ? widthSize - hpadding : widthSize - hpadding < heightSize
						- vpadding ? widthSize - hpadding : heightSize - vpadding;

		// children are measured with a non-negative size, the layout itself keeps the raw value
		final int childDimensions = Math.max(dimensions, 0);

		for (int r = 0; r < mSize; r++)
		{
			for (int c = 0; c < mSize; c++)
			{
				final View child = getChildAt(r * mSize + c);

				if (child != null)
				{
					// Adding the column or row index before dividing spreads the remainder over
					// the cells: a side of 10 with 4 cells gives 10/4=2, 11/4=2, 12/4=3 and
					// 13/4=3, which sum to 10.
					measureChildWithMargins(child, MeasureSpec.makeMeasureSpec((childDimensions + c) / mSize,
							MeasureSpec.EXACTLY), 0, MeasureSpec.makeMeasureSpec((childDimensions + r) / mSize,
							MeasureSpec.EXACTLY), 0);
				}
			}
		}

		int width = widthSize;
		int height = heightSize;

		// A non-EXACTLY axis reports only the square plus padding; an EXACTLY axis keeps its given
		// size, and onLayout centres the square within it.
		if (widthMode != MeasureSpec.EXACTLY)
			width = dimensions + hpadding;
		if (heightMode != MeasureSpec.EXACTLY)
			height = dimensions + vpadding;

		setMeasuredDimension(width, height);
		mSquareDimensions = dimensions;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p)
	{
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		final int size = mSquareDimensions;
		final int hpadding = getPaddingLeft() + getPaddingRight();
		final int vpadding = getPaddingTop() + getPaddingBottom();
		r -= l;
		b -= t;

		int childL, childT, childR, childB;

		// Centres the square in the space left after padding; e.g. width 500, paddings 10 and 10,
		// and square 380 give l = 10 + (500 - 20 - 380) / 2 = 60.
		l = getPaddingLeft() + ((r - hpadding - size) / 2);
		t = getPaddingTop() + ((b - vpadding - size) / 2);

		for (int rowi = 0; rowi < mSize; rowi++)
		{
			for (int coli = 0; coli < mSize; coli++)
			{
				final View child = getChildAt(mSize * rowi + coli);
				// Indices run row-major and getChildAt returns null past the child count, so every
				// later cell would be empty too.
				if (child == null)
					return;

				final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

				// Edges computed as size*index/mSize make neighbouring cells share edges without
				// gaps or overlap; the margins then shrink the child inside its cell.
				childL = l + size * coli / mSize + lp.leftMargin;
				childT = t + size * rowi / mSize + lp.topMargin;
				childR = l + size * (coli + 1) / mSize - lp.rightMargin;
				childB = t + size * (rowi + 1) / mSize - lp.bottomMargin;

				child.layout(childL, childT, childR, childB);
			}
		}
	}
}
