/*
 * Draws one letter tile of the board as a ViewGroup with three children: a letter view, a score
 * view and, optionally, a bonus badge. It also answers touch and adjacency questions for the
 * board. The letter view's background follows a fixed priority: active shows the highlight, then
 * first-inspiration, then inspiration, and otherwise the resting background, which setBonusType
 * may swap for a colored bonus tile. onSizeChanged sets the hit radius and text sizes from the
 * tile size, and onLayout records the tile center in parent coordinates and places the children
 * itself; isHit needs both to have run. Equality and hashing depend only on the grid position.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.model.BonusType;

public class TileView extends ViewGroup  {
	/**
	 * Last hover state, kept so the shrink animation plays only when leaving the hovered state.
	 */
	private boolean hovered;
	private boolean inspiration;
	/**
	 * When true, setActive(false) shows the first-inspiration background ahead of the plain
	 * inspiration one.
	 */
	private boolean inspirationFirst;
	private char character;
	private byte gridX;
	private byte gridY;
	
	private SimpleTextView tvChar;
	private SimpleTextView tvBonus;
	private SimpleTextView tvScore;
	
	private int centerX;
	private int centerY;
	/**
	 * Square of the hit radius, kept squared so isHit needs no square root; it stays 0 until the
	 * first size change, so isHit returns false before then.
	 */
	private int allowedDistanceSquare;
	
	private Drawable bgHi;
	/**
	 * Resting background; setBonusType replaces it, so every later return to the resting state
	 * shows the bonus color.
	 */
	private Drawable bgLo;
	private Drawable bgInspiration;
	private Drawable bgInspirationFirst;
	
	private Animation growAnim;
	private Animation shrinkAnim;
	
	public TileView(final Context context) {
		super(context);
		init();
	}

	/**
	 * The character is stored before init so the new letter and score views start with it as their
	 * text.
	 */
	public TileView(final Context context, final char character) {
		super(context);
		this.character = character;
		init();
	}

	public TileView(final Context context, final AttributeSet set) {
		super(context, set);
		init();
	}

	public TileView(final Context context, final AttributeSet set, final int defStyle) {
		super(context, set, defStyle);
		init();
	}

	private void init() {
		final Context context = getContext();
		final Resources res = getResources();
		this.growAnim = AnimationUtils.loadAnimation(context, R.anim.chargrow);
		this.shrinkAnim = AnimationUtils.loadAnimation(context, R.anim.charshrink);
		this.bgInspiration = res.getDrawable(R.drawable.tile_inspiration);
		this.bgInspirationFirst = res.getDrawable(R.drawable.tile_inspiration_first);
		this.bgLo = res.getDrawable(R.drawable.tile_lo);
		this.bgHi = res.getDrawable(R.drawable.tile_hi);
		
		//set some test data when displayed in layout editor
		if (isInEditMode()) {
			this.character = 'A';
		}
		
		// Runs after the character is known, since both views copy it into their text only at
		// creation; the score view is added second, so it draws above the letter.
		addCharTextView();
		addScoreTextView();
		
		//set some test data when displayed in layout editor
		if (isInEditMode()) {
			setBonusType(BonusType.TRIPPLE_WORD);
		}
	}

	private void addCharTextView() {
		this.tvChar = new SimpleTextView(getContext());
		this.tvChar.setText(String.valueOf(this.character));
		this.tvChar.setBackgroundDrawable(this.bgLo);
		
		addView(this.tvChar);
	}

	private void addScoreTextView() {
		this.tvScore = new SimpleTextView(getContext());
		// Starts with the character as its text until setScore replaces it.
		this.tvScore.setText(String.valueOf(this.character));
		
		addView(this.tvScore);
	}

	private void addBonusView() {
		// Removes any earlier badge so repeated setBonusType calls leave just one bonus view.
		if (this.tvBonus != null) {
			removeView(this.tvBonus);
		}
		this.tvBonus = new SimpleTextView(getContext());
		this.tvBonus.setTextColor(getResources().getColor(R.color.creamWhite));
		
		// These parameters are stored with the child, but onLayout below places the badge itself
		// at the top-left corner.
		final LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		addView(tvBonus, params);
	}
	
	public void setBonusType(final BonusType bonusType) {
		addBonusView();
		// Replacing bgLo, not just the current background, makes setActive(false) and the
		// inspiration resets come back to this bonus background.
		this.bgLo = loadBonusTileBg(bonusType);
		this.tvChar.setBackgroundDrawable(this.bgLo);
		
		final Drawable bgBonus = loadBonusBadgeBg(bonusType);
		this.tvBonus.setBackgroundDrawable(bgBonus);
		// NONE gets an empty label; the other types look up their string through
		// loadBonusBadgeString.
		if (bonusType == BonusType.NONE) {
			this.tvBonus.setText("");
		} else {
			tvBonus.setText(getResources().getString(loadBonusBadgeString(bonusType)));
		}
	}
	
	private Drawable loadBonusBadgeBg(final BonusType bonusType) {
		Drawable result = null;
		switch (bonusType) {
		case DOUBLE_LETTER:
			result = getResources().getDrawable(R.drawable.bonus_badge_blue);
			break;

		case DOUBLE_WORD:
			result = getResources().getDrawable(R.drawable.bonus_badge_red);
			break;

		case TRIPPLE_LETTER:
			result = getResources().getDrawable(R.drawable.bonus_badge_green);
			break;

		case TRIPPLE_WORD:
			result = getResources().getDrawable(R.drawable.bonus_badge_pink);
			break;
		}
		return result;
	}
	
	private Drawable loadBonusTileBg(final BonusType bonusType) {
		Drawable result = null;
		switch (bonusType) {
		case DOUBLE_LETTER:
			result = getResources().getDrawable(R.drawable.tile_blue);
			break;

		case DOUBLE_WORD:
			result = getResources().getDrawable(R.drawable.tile_red);
			break;

		case TRIPPLE_LETTER:
			result = getResources().getDrawable(R.drawable.tile_green);
			break;

		case TRIPPLE_WORD:
			result = getResources().getDrawable(R.drawable.tile_pink);
			break;
		}
		return result;
	}
	
	private int loadBonusBadgeString(final BonusType bonusType) {
		// Stays 0 for a type not listed; setBonusType does not ask for NONE.
		int resId = 0; 
		switch (bonusType) {
		case DOUBLE_LETTER:
			resId = R.string.doubleLetter;
			break;

		case DOUBLE_WORD:
			resId = R.string.doubleWord;
			break;

		case TRIPPLE_LETTER:
			resId = R.string.trippleLetter;
			break;

		case TRIPPLE_WORD:
			resId = R.string.trippleWord;
			break;
		}
		return resId;
	}

	public void setCharacter(final char character) {
		this.character = character;
		this.tvChar.setText(String.valueOf(character));
	}
	
	public char getCharacter() {
		return this.character;
	}

	public void setActive(final boolean active) {
		setIsHovered(active);
		if (active) {
			this.tvChar.setBackgroundDrawable(this.bgHi);
		} else if (inspirationFirst) {
			this.tvChar.setBackgroundDrawable(this.bgInspirationFirst);
		} else if (inspiration) {
			this.tvChar.setBackgroundDrawable(this.bgInspiration);
		} else {
			this.tvChar.setBackgroundDrawable(this.bgLo);
		}
	}
	
	public void setInspired(final boolean inspiration) {
		this.inspiration = inspiration;
		if (inspiration) {
			this.tvChar.setBackgroundDrawable(this.bgInspiration);
		} else {
			// Turning inspiration off goes through setActive(false), which also shrinks a hovered
			// tile and falls back to the first-inspiration or resting background.
			setActive(false);
		}
	}
	
	public void setInspiredFirst(final boolean inspiration) {
		this.inspiration = inspiration;
		this.inspirationFirst = inspiration;
		if (inspiration) {
			this.tvChar.setBackgroundDrawable(this.bgInspirationFirst);
		} else {
			setActive(false);
		}
	}

	/**
	 * Do the Animation for a letter being either lit up or hidden again
	 */
	public void setIsHovered(final boolean hovered) {
		// Grow runs on every hovered call, shrink only on a change from hovered to not hovered;
		// two false calls in a row shrink once.
		if (hovered) {
			startAnimation(this.growAnim);
		} else if (this.hovered) {
			startAnimation(this.shrinkAnim);
		}
		this.hovered = hovered;
	}
	
	public void setScore(final byte score) {
		this.tvScore.setText(String.valueOf(score));
	}

	/**
	 * Set the Grid position of this Tile (needed later for determining neigbours)
	 * @param x the x position
	 * @param y the y position
	 */
	public void setGridPosition(final byte x, final byte y) {
		this.gridX = x;
		this.gridY = y;
	}

	public byte getGridX() {
		return this.gridX;
	}

	public byte getGridY() {
		return this.gridY;
	}

	public byte getIndex() {
		// Row-major index on a grid four columns wide: x 2, y 1 gives 2 + 1 * 4 = 6.
		return (byte)(this.gridX + this.gridY * 4);
	}

	/**
	 * Check if one tile is a valid neighbour of the other 
	 * @param tile The tile to be checked
	 * @return  True if is neigbour False otherwise
	 */
	public boolean isNeighbourOf(final TileView tile) {
		// Covers the eight surrounding cells, diagonals included; a tile at the same position also
		// passes, since both differences are 0.
		return Math.abs(tile.gridX - this.gridX) <= 1 && Math.abs(tile.gridY - this.gridY) <= 1;
	}

	public boolean isHit(final int eventX, final int eventY) {
		// Event coordinates must be in the parent's frame, like centerX and centerY. With width
		// 100 the limit is 1600; an event 30 right of and 20 below the center gives 900 + 400 =
		// 1300, a hit.
		final int dX = eventX - this.centerX;
		final int dY = eventY - this.centerY;
		return dX*dX + dY*dY < allowedDistanceSquare;
	}
	
	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The radius is 80% of half the width: width 100 gives a radius of 40 and stores 1600.
		this.allowedDistanceSquare = (int)(w * 0.5 * 0.8 * w * 0.5 * 0.8);
		// Letter text is half the tile height; score and badge text are a tenth of it.
		this.tvChar.setTextSizePx((int)(h * 0.5));
		this.tvScore.setTextSizePx((int)(h * 0.1));
		if (this.tvBonus != null) {
			tvBonus.setTextSizePx((int)(h*0.1));
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		final int height = bottom - top;
		final int width = right - left;
		// Adding left and top puts the center in the parent's coordinates, which is what isHit
		// compares against.
		this.centerX = (width / 2) + left;
		this.centerY = (height / 2) + top;
		
		// layout scoreView
		final int scoreWidth = (int)(height * 0.2);
		final int scoreMargin = (int)(height * 0.16);
		// Children are placed relative to this view, so only width and height matter. With width
		// and height 100, scoreWidth is 20 and scoreMargin 16, giving the box from 64,16 to 84,36
		// in the top-right corner.
		this.tvScore.layout(width - scoreWidth - scoreMargin, scoreMargin, width - scoreMargin, scoreWidth + scoreMargin);

		// layout charView
		int margin = (int)(width * 0.01);
		// A 1% inset on every side keeps the letter background just inside the tile.
		this.tvChar.layout(margin, margin, width - margin, height - margin);
		
		if (this.tvBonus != null) {
			// The badge is a square 30% of the height on each side, at the top-left corner.
			this.tvBonus.layout(0, 0, (int)(height*0.3), (int)(height*0.3));
		}
	}
	
	@Override
	public boolean equals(final Object o) {
		boolean result = false;
		if (o instanceof TileView) {
			final TileView v = (TileView)o;
			// Two tiles are equal when their grid positions match, whatever their letters.
			result = v.getGridX() == this.gridX && v.getGridY() == this.gridY;
		}
		return result;
	}
	
	@Override
	public int hashCode() {
		// Equal positions give equal products, which keeps this consistent with equals; (1,2) and
		// (2,1) both give 2, and every tile in row or column 0 gives 0.
		return this.gridX * this.gridY;
	}
}
