/*
 * Shows two opposing scores under a shared label, with a bar split into a green share for the left
 * score and a red share for the right one. The bar's background is a layer drawable whose two clip
 * layers are sized by updatePercentage after every score change, using levels out of 10000. Each
 * side shows either a number or, after a ...None call, a text label in its place, and reset brings
 * back the empty numbers. startAnim replays the bar from empty up to the levels set when it is
 * called.
 */
package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class ScoreBarView extends LinearLayout {

    private static final int MIN_PERCENT = 15;

    private TextView tvLabel;
    private TextView tvLabelLeft;
    private TextView tvLabelRight;
    private TextView tvScoreLeft;
    private TextView tvScoreRight;

    /**
     * Read from the first styleable attribute; when true, the label is cream instead of light
     * grey.
     */
    private boolean white;
    
    private int scoreLeft;
    private int scoreRight;
    /**
     * Whether each side currently counts as a numeric score; updatePercentage chooses its case
     * from these two flags.
     */
    private boolean showScoreLeft;
    private boolean showScoreRight;


    private ClipDrawable clipGreen;
    private ClipDrawable clipRed;

    public ScoreBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ScoreBarView(Context context) {
        super(context);
        init(null);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ScoreBarView);
            white = a.getBoolean(0, false);
            a.recycle();
        }
        LayoutInflater.from(getContext()).inflate(R.layout.view_scorebar, this);
        findViews();
        tvLabel.setTextColor(getContext().getResources().getColor(white?R.color.creamWhite:R.color.lightGrey));
        LayerDrawable ld = (LayerDrawable)findViewById(R.id.viewClip).getBackground();
        clipGreen=(ClipDrawable)ld.findDrawableByLayerId(R.id.layerGreen);
        clipRed=(ClipDrawable)ld.findDrawableByLayerId(R.id.layerRed);
        // Hides the placeholder labels. The flags start false, so the bar is not sized until a
        // score setter runs.
        reset();
        if (isInEditMode()) {
            // Sample scores for the layout editor. Their ratio is past the 85% limit, so the
            // preview shows the clamped bar.
            setScoreLeft(100);
            setScoreRight(10);
        }
    }

    /**
     * Restores both number views with empty text and hides the labels, leaving the flags, stored
     * scores and bar levels unchanged.
     */
    public void reset() {
        tvLabelRight.setVisibility(GONE);
        tvScoreRight.setVisibility(VISIBLE);
        tvScoreRight.setText("");
        tvLabelLeft.setVisibility(GONE);
        tvScoreLeft.setVisibility(VISIBLE);
        tvScoreLeft.setText("");
    }

    private void findViews() {
        tvLabel = (TextView)findViewById(R.id.tvLabel);
        tvLabelLeft = (TextView)findViewById(R.id.tvLabelLeft);
        tvLabelRight = (TextView)findViewById(R.id.tvLabelRight);
        tvScoreLeft = (TextView)findViewById(R.id.tvScoreLeft);
        tvScoreRight = (TextView)findViewById(R.id.tvScoreRight);
    }

    public void setLabel(String label) {
        tvLabel.setText(label);
    }

    /**
     * This does not make tvScoreLeft visible again, so after setScoreLeftNone, call reset before
     * showing a number on the left.
     */
    public void setScoreLeft(int scoreLeft) {
    	showScoreLeft=true;
    	this.scoreLeft=scoreLeft;
        tvScoreLeft.setText(String.valueOf(this.scoreLeft));
        updatePercentage();
    }

    public void setScoreRight(int scoreRight) {
    	showScoreRight=true;
    	this.scoreRight=scoreRight;
        tvScoreRight.setText(String.valueOf(this.scoreRight));
        updatePercentage();
    }
    /**
     * Clears the right side first so the bar is resized, then swaps the number view for the given
     * text.
     */
    public void setScoreRightNone(String none) {
    	showScoreRight=false;
    	this.scoreRight=0;
    	updatePercentage();
    	tvScoreRight.setVisibility(GONE);
    	tvLabelRight.setVisibility(VISIBLE);
    	tvLabelRight.setText(none);
    }
    public void setScoreLeftNone(String none) {
    	showScoreLeft=false;
    	this.scoreLeft=0;
    	updatePercentage();
    	tvScoreLeft.setVisibility(GONE);
    	tvLabelLeft.setVisibility(VISIBLE);
    	tvLabelLeft.setText(none);
    }
    public void setEmptyLabels(String left,String right) {
    	setScoreLeftNone(left);
    	setScoreRightNone(right);
    }

    private void updatePercentage() {
    	// A side that alone has a score fills half the bar in its own color; with no scores, both
    	// layers are empty.
    	if (!showScoreLeft&&showScoreRight) {
    		clipGreen.setLevel(0);
    		clipRed.setLevel(5000);
    	}
    	else if (showScoreLeft&&!showScoreRight) {
    		clipGreen.setLevel(5000);
    		clipRed.setLevel(0);
    	}
    	else if (!showScoreLeft&&!showScoreRight) {
    		clipGreen.setLevel(0);
    		clipRed.setLevel(0);
    	}
    	else {
    		int clip;
    		// Both zero splits evenly. Otherwise the left share is left/(left+right) in
    		// ten-thousandths, so 30 and 10 give 7500.
    		if (scoreLeft==0&&scoreRight==0) clip=5000;
    		else clip=((int)(scoreLeft*10000f))/(scoreLeft+scoreRight);
    		
    		//keep each side between 15% and 85% of the bar
    		clip=Math.min(10000-1500,Math.max(1500, clip));
    		// With 100 and 10 the ratio is 9090, which the clamp lowers to 8500, leaving 1500 for
    		// red.
    		clipGreen.setLevel(clip);
    		clipRed.setLevel(10000-clip);
    	}
        this.invalidate();
    }
    /**
     * Both layers animate from 0 to the levels read here, so the scores must be set first. They
     * run together for 1200 ms on a decelerating curve, and the "level" animator drives each clip
     * drawable through its level setter.
     */
    public void startAnim() {
    	AnimatorSet set = new AnimatorSet();
    	ObjectAnimator anim1 = ObjectAnimator.ofInt(clipGreen, "level", 0,clipGreen.getLevel());
    	ObjectAnimator anim2 = ObjectAnimator.ofInt(clipRed, "level", 0,clipRed.getLevel());
    	set.playTogether(anim1,anim2);
    	set.setDuration(1200);
    	set.setInterpolator(new DecelerateInterpolator());
    	set.start();
    }
}
