package com.seltarex.lettersforfriends.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.model.BonusType;
import com.seltarex.lettersforfriends.view.ViewUtil;

/**
 * Tile of the game result board view.
 */
@SuppressLint("ViewConstructor")
public class GameResultTileView extends TextView {

	private BonusType bonus = BonusType.NONE;

	public GameResultTileView(Context context) {
		super(context);
		init();
	}

	/**
	 * Sets the given bonus type. This defines the color of the border.
	 *
	 * @param bonus
	 */
	public void setBonus(BonusType bonus) {
		// Only stored. The border is drawn on the next setActive or setHighlighted call.
		this.bonus = bonus;
	}

	private void init() {
		setGravity(Gravity.CENTER);
		// Placeholder letter until loadBoard sets the real one.
		setText("A");

		// initial state not active
		setActive(false);
	}

	/**
	 * Marks this tile as highlighted.
	 * @param highlight
	 */
	public void setHighlighted(boolean highlight) {
		if (highlight) {
			setBackground( true, true);
		} else {
			// false falls back to the active look, not the inactive one.
			setActive(true);
		}
	}

	/**
	 * Changes the styling (color) of the text and the background.
	 */
	public void setActive(boolean activated) {
		if (activated) {
			setTextColor(Color.BLACK);
			setBackground(true, false);
		} else {
			setTextColor(getResources().getColor(R.color.brown));
			setBackground( false, false);
		}
	}

	private void setBackground(boolean active, boolean highlight) {
		// Stays 0 for NONE; the stroke is only applied when a bonus is set.
		int color = 0;

		switch (bonus) {
			case DOUBLE_LETTER:
				color = getResources().getColor(R.color.bonusBlue);
				break;
			case DOUBLE_WORD:
				color = getResources().getColor(R.color.bonusRed);
				break;
			case TRIPPLE_LETTER:
				color = getResources().getColor(R.color.bonusGreen);
				break;
			case TRIPPLE_WORD:
				color = getResources().getColor(R.color.bonusPink);
				break;
			case NONE:
				break;
		}

		// active tiles are orange (light orange when highlighted), inactive ones white
		int colorId;
		int drawableId;

		if (active) {

			if (highlight) {
				drawableId = R.drawable.roundedlightorange;
				colorId = R.color.lightOrange;
			} else {
				drawableId = R.drawable.roundedorange;
				colorId = R.color.orange;
			}
		} else {
			drawableId = R.drawable.roundedwhite;
			colorId = R.color.creamWhite;
		}

		int backgroundColor = getResources().getColor(colorId);

		// The drawable resource must be a shape (GradientDrawable), or this cast throws.
		GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(drawableId);

		if (bonus != BonusType.NONE) {
			// Resource drawables share state, so without mutate the stroke and color would spread
			// to every tile that uses the same resource.
			drawable.mutate();
			drawable.setStroke(ViewUtil.dpToPx(getContext(), 1), color);
			drawable.setColor(backgroundColor);
		}

		setBackgroundDrawable(drawable);
	}
}
