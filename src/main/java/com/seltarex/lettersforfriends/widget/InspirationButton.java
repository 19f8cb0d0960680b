package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.view.ViewUtil;

/**
 * This view is the button you can click to get an inspiration (bulbs icon),
 * but also to show what inspiration you bought (bulbs icon, text)
 * It shows the cost for buying an inspiration in a CoinsView when
 * reset() was called.
 *
 */
public class InspirationButton extends LinearLayout {

	private TextView tvInspirationViewLabel;
	private boolean isCurrentlyClicked;
	private CoinsView coinsView;

	public InspirationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InspirationButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.btn_inspiration);
		setGravity(Gravity.CENTER_VERTICAL);

		tvInspirationViewLabel = new TextView(getContext());
		tvInspirationViewLabel.setGravity(Gravity.CENTER);
		tvInspirationViewLabel.setTextColor(getContext().getResources().getColor(R.color.creamWhite));
		tvInspirationViewLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.inspirationTextSize));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = ViewUtil.dpToPx(getContext(), 5);
		layoutParams.setMargins(margin, 0, margin, 0);
		addView(tvInspirationViewLabel, layoutParams);

		coinsView = new CoinsView(getContext());
		addView(coinsView);

		// Runs after both children exist because reset changes the label and coinsView.
		reset();
	}

	/**
	 * Set the view to display the given cost in the coins view.
	 */
	public void setCost(int cost){
		// The cost is kept while an inspiration is shown but is only visible after reset.
		coinsView.setCoins(cost);
	}

	/**
	 * Set the inspiration that this InspirationButton will display.
	 * This also hides the cost view.
	 */
	public void setInspiration(String inspiration) {
		// This pressed look and the hidden cost last until reset is called.
		setBackgroundResource(R.drawable.btn_inspiration_pressed);
		tvInspirationViewLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inspiration_bulb_pressed, 0, 0, 0);
		// The leading space separates the text from the bulb icon.
		tvInspirationViewLabel.setText(" " + inspiration);
		coinsView.setVisibility(GONE);
		// This is the only place that sets the flag; only reset clears it.
		isCurrentlyClicked = true;
	}

	/**
	 * Reset the view to display the title and ic_inspiration_bulb again.
	 * Use {@link #setInspiration(String inspiration)} to show an inspiration.
	 * Also shows the cost view again.
	 */
	public void reset() {
		setBackgroundResource(R.drawable.btn_inspiration);
		tvInspirationViewLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_inspiration_bulb, 0, 0, 0);
		tvInspirationViewLabel.setText(" " + getContext().getString(R.string.btnInspiration));
		coinsView.setVisibility(VISIBLE);
		isCurrentlyClicked = false;
	}

	/**
	 * Returns true if the inspiration button was clicked in this round (is active now).
	 *
	 * @return
	 */
	public boolean isCurrentlyClicked() {
		return isCurrentlyClicked;
	}
}
