/*
 * Sets up and drives a custom action bar view inside an activity's layout. initializeLayout must
 * run first. It finds the bar and tiles its background, hides the title and back button, makes the
 * coins view open the shop when it shows a plus, and then shows an empty title. Later calls for
 * title, coins or back button act only on views found then, and do nothing when a view is missing.
 */
package com.seltarex.lettersforfriends.view;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.activity.AbstractActivity;
import com.seltarex.lettersforfriends.widget.CoinsView;

public class CustomActionBarLayoutHelper {
    private View actionBar;
    private CoinsView actionBarCoinsView;
    private View actionBarBack;
    private TextView actionBarTitle;

    private AbstractActivity activity;

    public CustomActionBarLayoutHelper(AbstractActivity activity) {
        this.activity = activity;
    }

    public void initializeLayout() {
        this.actionBar = activity.findViewById(R.id.actionbar);
        // Without an action bar every view field stays null, so all later calls are no-ops and
        // isActionBarVisible returns false.
        if (this.actionBar == null) {
            return;
        }

        setBackground();

        this.actionBarTitle = (TextView) actionBar.findViewById(R.id.tvActionBarTitle);
        hideView(this.actionBarTitle);

        this.actionBarBack = actionBar.findViewById(R.id.btnActionBarBack);
        hideView(this.actionBarBack);

        this.actionBarCoinsView = (CoinsView) actionBar.findViewById(R.id.actionBarCoinsView);

        if (actionBarCoinsView != null && actionBarCoinsView.isPlusShown()) {
            actionBarCoinsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.gotoShopActivity();
                }
            });
        }
        showView(actionBarCoinsView);

        // Setting the empty title makes the title view visible again after the hide above.
        setTitle("");
    }

    private void setBackground() {
        // Repeats the bitmap horizontally and anchors it to the bottom so it spans any bar width.
        BitmapDrawable actionBarBgDrawable = (BitmapDrawable) activity.getResources().getDrawable(R.drawable.bg_actionbar);
        actionBarBgDrawable.setTileModeX(Shader.TileMode.REPEAT);
        actionBarBgDrawable.setGravity(Gravity.BOTTOM);
        actionBar.setBackgroundDrawable(actionBarBgDrawable);
    }

    public boolean isActionBarVisible() {
        return actionBar != null;
    }

    public void recycle() {

    }

    /**
     * The back button stays hidden until this is called; a click then goes to the activity's back
     * handling.
     */
    public void enableBackButton() {
        if (actionBarBack == null) {
            return;
        }

        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        showView(actionBarBack);
    }

    public void hideBackButton() {
        hideView(actionBarBack);
    }

    public void setTitle(CharSequence title) {
        if (actionBarTitle == null) {
            return;
        }

        actionBarTitle.setText(title);
        showView(actionBarTitle);
    }

    private void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setCoins(int coins) {
        if (actionBarCoinsView != null) {
            actionBarCoinsView.setCoins(coins);
        }
    }
}
