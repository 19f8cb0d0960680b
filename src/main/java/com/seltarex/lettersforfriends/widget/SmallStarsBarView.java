/*
 * Lays out a horizontal row of five small or tiny stars created in code, and fills the first ones
 * according to a count.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.seltarex.lettersforfriends.R;

public class SmallStarsBarView extends LinearLayout {
	
	private static final int STARS_COUNT = 5;
	private static final int STYLABLE_SMALL = 0;
	private static final int STYLABLE_TINY = 1;
	private SmallStarView[] stars = new SmallStarView[STARS_COUNT];
	/**
	 * Three stars are filled until setStars is called.
	 */
	private int fullStars = 3;

	private boolean tiny;

	public SmallStarsBarView(Context context) {
		super(context);
		init(null);
	}

	public SmallStarsBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	private void init(AttributeSet attrs) {

		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SmallStarsBarView);
			// The first styleable attribute sets the size, where 1 means tiny. It must be read
			// before the stars are built, because each star fixes its size in its constructor.
			tiny = a.getInt(0,STYLABLE_SMALL)==STYLABLE_TINY;
			a.recycle();
		}
		setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < STARS_COUNT; i++) {
			stars[i] = new SmallStarView(getContext(),tiny);
			// Each star takes its width from its image and fills the row's height.
			this.addView(stars[i], new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		setStars(fullStars);
	}

	public void setStars(int fullStars) {
		this.fullStars = fullStars;
		for (int i = 0; i < STARS_COUNT; i++) {
			// Star i is full when i < fullStars, so a count of 0 or less empties the row and 5 or
			// more fills it.
			stars[i].setFull(i<fullStars);
		}
	}

}
