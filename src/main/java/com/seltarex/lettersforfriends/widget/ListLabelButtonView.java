package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;

/**
 * This goes with R.layout.view_listlabel_button to help create
 * a special list label TextView with a button on the right hand side.
 *
 */
public class ListLabelButtonView extends FrameLayout {

	private TextView tvLabel;
	private ImageView ivIcon;

	public ListLabelButtonView(Context context) {
		super(context);
		// Inflates straight into this frame, so view_listlabel_button must contain tvListLabel and
		// ivButtonIcon.
		LayoutInflater.from(getContext()).inflate(R.layout.view_listlabel_button, this);
		tvLabel = (TextView) findViewById(R.id.tvListLabel);
		ivIcon = (ImageView) findViewById(R.id.ivButtonIcon);
	}

	public final void setText(int resid) {
		tvLabel.setText(resid);
	}

	/**
	 * @param drawableId resource id of a drawable to set as icon of this view
	 */
	public void setIconDrawable(int drawableId) {
		ivIcon.setImageResource(drawableId);
	}

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Only the icon receives clicks. super is not called, so the label and the frame itself
		// get no listener.
		ivIcon.setOnClickListener(listener);
	}

	/**
	 * Starts the provided animation.
	 *
	 * @see ListLabelButtonView#stopIconAnim()
	 */
	public void startIconAnim(Animation anim) {
		ivIcon.startAnimation(anim);
	}

	/**
	 * Stops any currently running animations.
	 *
	 * @see ListLabelButtonView#startIconAnim(Animation)
	 */
	public void stopIconAnim() {
		// Also detaches the animation from the icon.
		ivIcon.clearAnimation();
	}
}
