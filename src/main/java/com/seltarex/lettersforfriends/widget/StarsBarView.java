/*
 * Lays out five large stars left to right in a RelativeLayout, fills the first ones by count, and
 * plays a win, loss or insure animation on the star at the edge of the filled run. Only setStars
 * changes fullStars, so the animations pick their star from the last count set.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.seltarex.lettersforfriends.R;

public class StarsBarView extends RelativeLayout {
	
	private static final int STARS_COUNT = 5;
	private StarView[] stars = new StarView[STARS_COUNT];
	private int fullStars = 3;
	private boolean insured;

	public StarsBarView(Context context) {
		super(context);
		init();
	}

	public StarsBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Keeps the layout from cutting off animated stars or the insure rays that reach past
		// their bounds.
		setClipChildren(false);
		setClipToPadding(false);
		
		for (int i = 0; i < STARS_COUNT; i++) {
			stars[i] = new StarView(getContext());
			stars[i].setId(i+1);//hack to set an id so that we can add constraints refering to this view
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Ids run 1 to 5, so star i sits right of the star with id i, which is stars[i-1].
			if (i>0) lp.addRule(RIGHT_OF,(i));
			this.addView(stars[i], lp);
		}
		setStars(fullStars);
	}

	public void setStars(int fullStars) {
		this.fullStars = fullStars;
		for (int i = 0; i < STARS_COUNT; i++) {
			stars[i].setFull(i<fullStars);
		}
	}
	
	/**
	 * A win fills and animates the first empty star, which needs fullStars below 5. A loss works
	 * on the last full star, which needs at least 1. With 3 full stars, a win targets stars[3] and
	 * a loss targets stars[2].
	 */
	public void startAnim(boolean won) {
		final int animId = won?R.anim.star_won:R.anim.star_lost;
		Animation anim = AnimationUtils.loadAnimation(getContext(), animId);
		anim.setZAdjustment(Animation.ZORDER_TOP);
		if (won) {
			stars[fullStars].setFull(true);
			// Raising the star draws its animation above its neighbours, while the id rules keep
			// its position.
			stars[fullStars].bringToFront();
			stars[fullStars].startAnimation(anim);
		} else {
			stars[fullStars-1].clearAnimation();
			stars[fullStars-1].bringToFront();
			// An insured loss only switches the star to the insured image and skips the loss
			// animation.
			if (insured) stars[fullStars-1].insure();
			else stars[fullStars-1].startAnimation(anim);
		}
	}

	public void setInsured(boolean insured) {
		this.insured=insured;		
	}
	/**
	 * Targets the same last full star as a loss, and clears any animation still on it before the
	 * rays effect.
	 */
	public void startInsureAnim() {
		stars[fullStars-1].clearAnimation();
		stars[fullStars-1].bringToFront();
		stars[fullStars-1].startInsureAnim();		
	}
	
}
