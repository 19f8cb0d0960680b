/*
 * Shows a shop entry inflated from its layout, with a coin amount and a free-coin note that is
 * visible only for a nonzero amount.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;

public class ShopItemView extends FrameLayout {

    private TextView tvCoins;
    private TextView tvFreeCoins;


    public ShopItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ShopItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShopItemView(Context context) {
        super(context);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_shopitem, this);
        tvCoins = (TextView) findViewById(R.id.tvShopItem_Coins);
        tvFreeCoins = (TextView) findViewById(R.id.tvShopItem_FreeCoins);
        // Hidden until setFreeCoins gets a nonzero amount. INVISIBLE rather than GONE keeps its
        // space in the layout.
        tvFreeCoins.setVisibility(View.INVISIBLE);
        if (isInEditMode()) {
        	// Sample value for the layout editor.
        	setFreeCoins(12345);
        }
    }

    /**
     * Lets callers put any text in the coin field; setCoins also goes through here.
     */
    public void setText(String text) {
    	tvCoins.setText(text);
    }
    public void setCoins(int coins) {
    	setText(String.valueOf(coins));
    }
    public void setFreeCoins(int freeCoins) {
    	// Zero hides the note again but keeps its space. Any other value, negatives included, is
    	// formatted into the free-coins string resource.
    	if (freeCoins==0) tvFreeCoins.setVisibility(View.INVISIBLE);
    	else {
    		tvFreeCoins.setVisibility(View.VISIBLE);
    		tvFreeCoins.setText(getContext().getString(R.string.shopItemFreeCoins,freeCoins));
    	}
    }

}
