/*
 * Shows a rank badge built from one layered drawable whose three level-list layers are switched by
 * setRank. onDraw draws the rank number over the badge in bold cream text. Until setRank runs,
 * rankString is empty and no number is drawn.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.seltarex.lettersforfriends.R;

public class RankView extends ImageView {

	private Paint paint;
	private LayerDrawable layerDrawable;
	private LevelListDrawable levelDrawableIn;
	private LevelListDrawable levelDrawableOut;
	private LevelListDrawable levelDrawableDown;
	private String rankString="";
	/**
	 * Reused by every onDraw to receive the text bounds, so drawing allocates nothing.
	 */
	private Rect rect;
	
	public RankView(Context context) {
		super(context);
		init();
	}
	public RankView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public RankView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	private void init() {
		rect = new Rect();
		paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setAntiAlias(true);
		paint.setColor(getContext().getResources().getColor(R.color.creamWhite));
		
		layerDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.levelbadge);
		levelDrawableIn = (LevelListDrawable) layerDrawable.findDrawableByLayerId(R.id.layerIn);
		levelDrawableOut = (LevelListDrawable) layerDrawable.findDrawableByLayerId(R.id.layerOut);
		levelDrawableDown = (LevelListDrawable) layerDrawable.findDrawableByLayerId(R.id.layerDown);
		setImageDrawable(layerDrawable);
		setAdjustViewBounds(true);
		// Gives the layout editor a sample badge.
		if (isInEditMode()) setRank(22);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Text size and position scale with the view height. At a height of 100 the text size is
		// 30, and the baseline centers the font's ascent-to-descent span 28.5 down, then lowers it
		// by half the measured glyph height.
		paint.setTextSize(height*0.3f);
		paint.getTextBounds(rankString, 0, rankString.length(), rect);
		float textWidth = paint.measureText(rankString);
		float x=width/2f-textWidth/2f;
		float y=height*0.285f+rect.height()/2f-(paint.descent()+paint.ascent())/2f;
		canvas.drawText(rankString, x, y, paint);
	}
	public void setRank(int rank) {
		rankString=String.valueOf(rank);
		// Reads (rank-1) mod 81 as base-3 digits, so ranks repeat every 81 and, for rank 1 and up,
		// each digit is 0 to 2. Rank 22 gives index 21, so units 0, tenners 1, hunners 2 and
		// indexK 0.
		int index=((rank-1)%81);
		int indexUnits=index%3;
		index/=3;
		int indexTenners=index%3;
		index/=3;
		int indexHunners=index%3;
		// After two divisions index is at most 8, so index/3 is at most 2 and the outer modulo
		// leaves it unchanged.
		int indexK=(index/3)%3;
		
		levelDrawableIn.setLevel(indexHunners);
		// The outer layer packs two digits into one level, with units in the tens place. Rank 22
		// sets it to 1 and rank 24 sets it to 21.
		levelDrawableOut.setLevel(indexUnits*10+indexTenners);
		levelDrawableDown.setLevel(indexK);
	}
	
}
