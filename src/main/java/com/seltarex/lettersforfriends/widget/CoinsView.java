/*
 * Displays a coin count with a fixed style, on a background that shows a plus sign when the layout
 * attribute asks for it. The current count is kept so addCoin can raise it by one, and the layout
 * editor previews 123.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;

public class CoinsView extends TextView {

    private boolean showPlus;
    private int coins;

    public CoinsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    public CoinsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CoinsView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CoinsView);
            // Index 0 is the first attribute of the CoinsView styleable; without attributes
            // showPlus stays false.
            showPlus = ta.getBoolean(0, false);
            ta.recycle();
        }
        setBackgroundResource(showPlus ? R.drawable.bg_coins_view_plus : R.drawable.bg_coins_view);
        if (isInEditMode()) {
            setCoins(123);
        } else {
            setCoins(0);
        }
    }

    /**
     * Each call sets the gravity, color, size and bold face again, so every update shows the same
     * style.
     */
    public void setCoins(int coins) {
        setGravity(Gravity.CENTER_VERTICAL);
        setText(String.valueOf(coins));
        setTextColor(getContext().getResources().getColor(R.color.orange));
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        setTypeface(getTypeface(), Typeface.BOLD);
        this.coins = coins;
    }

    public boolean isPlusShown() {
        return showPlus;
    }

    /**
     * Counts up from the last value given to setCoins; for example, 41 becomes 42.
     */
    public void addCoin() {
        setCoins(coins + 1);
    }
}
