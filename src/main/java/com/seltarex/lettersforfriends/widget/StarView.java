/*
 * Shows one large star that is empty, full or insured, and can play an insure effect by laying a
 * rotating rays image over itself in the parent layout. The effect needs the parent to be a
 * RelativeLayout and this star to have an id, since the rays are placed with alignment rules
 * against that id.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltarex.lettersforfriends.R;

public class StarView extends ImageView {

    public StarView(Context context) {
        super(context);
        init();
    }
    private void init() {
        setAdjustViewBounds(true);
        setImageResource(R.drawable.star_empty);
    }

    public void setFull(boolean full) {
        if (full) setImageResource(R.drawable.star_full);
        else setImageResource(R.drawable.star_empty);
    }
    public void insure() {
        setImageResource(R.drawable.star_insured);
    }


    /**
     * Switches to the insured image at once. After one second it adds the rays aligned to all four
     * edges of this star, spins them once, and removes them when the animation ends.
     */
    public void startInsureAnim() {
        final ImageView rays=createRaysImage();
        // Copies the size from this star so the rays cover the same area.
        final RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(this.getLayoutParams());
        lp.addRule(RelativeLayout.ALIGN_LEFT,this.getId());
        lp.addRule(RelativeLayout.ALIGN_TOP,this.getId());
        lp.addRule(RelativeLayout.ALIGN_RIGHT,this.getId());
        lp.addRule(RelativeLayout.ALIGN_BOTTOM,this.getId());
        final Animation anim=AnimationUtils.loadAnimation(getContext(), R.anim.rotate_once);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                ((RelativeLayout)getParent()).removeView(rays);
            }
        });
        setImageResource(R.drawable.star_insured);
        // The parent is looked up when the delayed code runs, so the star must still be attached
        // to a RelativeLayout at that point.
        this.postDelayed(new Runnable() {
			@Override
			public void run() {
		        ((RelativeLayout)getParent()).addView(rays,lp);
		        rays.startAnimation(anim);
			}
		}, 1000);
    }
    private ImageView createRaysImage() {
    	ImageView rays=new ImageView(getContext());
        rays.setImageResource(R.drawable.star_rays);
    	return rays;
    }
}
