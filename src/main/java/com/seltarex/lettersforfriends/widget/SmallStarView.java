/*
 * Shows one star whose size, small or tiny, is fixed at construction, and swaps between its empty
 * and full images.
 */
package com.seltarex.lettersforfriends.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;

import com.seltarex.lettersforfriends.R;

/**
 * The only constructor takes the size flag, so this view can be created in code but not inflated
 * from a layout.
 */
@SuppressLint("ViewConstructor")
public class SmallStarView extends ImageView {

	/**
	 * Picks the image set for every later setFull call.
	 */
	private boolean tiny;
	
    public SmallStarView(Context context,boolean tiny) {
        super(context);
        this.tiny=tiny;
        init();
    }

    private void init() {
        setAdjustViewBounds(true);
        setImageResource(tiny?R.drawable.star_tiny_empty:R.drawable.star_small_empty);
    }

    public void setFull(boolean full) {
        if (full) {
        	if (tiny) setImageResource(R.drawable.star_tiny_full);
        	else setImageResource(R.drawable.star_small_full);
        } else {
        	if (tiny) setImageResource(R.drawable.star_tiny_empty);
        	else setImageResource(R.drawable.star_small_empty);
        }
    }
}
