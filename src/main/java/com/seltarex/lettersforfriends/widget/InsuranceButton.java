package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.view.ViewUtil;

/**
 * InsuranceView with two states: not insured and insured.
 * Supports bubble mode.
 *
 */
public class InsuranceButton extends LinearLayout {

	/**
	 * The countdown always starts at 5 seconds; see startCountDown.
	 */
	private int countDown = 5;
	private boolean countDownRunning;
	private boolean bubbleMode;

	private TextView tvLabel;
	private CoinsView coinsView;

	public InsuranceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
	}

	public InsuranceButton(Context context) {
		super(context);
		init(null);
	}

	/**
	 * Sets the mode of this InsuranceView. In bubble mode the not insured state
	 * uses the bubble background and no shield icon.
	 *
	 * @param enableBubbleMode true if this InsuranceView should be in bubble mode, false otherwise.
	 */
	public void setBubbleMode(boolean enableBubbleMode) {
		// Only stored; it takes effect on the next setInsured(false) or reset. The reset in init
		// runs before this, so call reset after changing the mode.
		bubbleMode = enableBubbleMode;
	}

	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typedArray =
					getContext().obtainStyledAttributes(
							attrs,
							R.styleable.InsuranceButton);
			// Reads the first attribute of the InsuranceButton styleable as the bubble flag,
			// default false.
			bubbleMode = typedArray.getBoolean(0, false);
			typedArray.recycle();
		}

		setOrientation(HORIZONTAL);

		tvLabel = new TextView(getContext());
		tvLabel.setGravity(Gravity.CENTER);
		// textNormal is already in px, so the size is set as px
		tvLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.textNormal));
		tvLabel.setTextColor(getContext().getResources().getColor(R.color.creamWhite));
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		int margin = ViewUtil.dpToPx(getContext(), 5);
		layoutParams.setMargins(margin, 0, margin, 0);
		addView(tvLabel, layoutParams);

		coinsView = new CoinsView(getContext());
		addView(coinsView);

		reset();
	}

	/**
	 * Set the view to display the given cost in the
	 * CoinsView.
	 */
	public void setCost(int cost){
		coinsView.setCoins(cost);
	}

	/**
	 * Sets the state of this InsuranceView to insured or not insured.
	 * Setting it to insured stops a count down.
	 */
	public void setInsured(boolean isInsured) {
		if (isInsured)	{
			// A pending doCountDown then skips the label update and does not post again, so it
			// cannot overwrite the insured text.
			countDownRunning = false; // stops count down
			setBackgroundResource(R.drawable.btn_inspiration_pressed);
			tvLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shield_active, 0, 0, 0);
			tvLabel.setText(" " + getResources().getString(R.string.starInsured));
			coinsView.setVisibility(GONE);
		} else {
			int backgroundResource = bubbleMode ? R.drawable.bubble_insurance : R.drawable.btn_inspiration;
			setBackgroundResource(backgroundResource);
			int drawable = bubbleMode ? 0 : R.drawable.ic_shield;
			tvLabel.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
			tvLabel.setText(" " + getResources().getString(R.string.insureStar));
			coinsView.setVisibility(VISIBLE);
		}
	}

	/**
	 * Formats the time left in seconds to a readable string
	 * in the format "mm:ss" with seconds leading zeros, prefixed with a space.
	 *
	 * @param remainingSeconds time left in seconds
	 * @return {@link CharSequence}
	 */
	private CharSequence formatTime(int remainingSeconds) {
		// Negative values show as zero; formatElapsedTime gives "MM:SS" under an hour, e.g. 5
		// gives "00:05".
		String time = DateUtils.formatElapsedTime(Math.max(0, remainingSeconds));
		return new StringBuilder(" ").append(time);
	}

	/**
	 * Triggers the countdown which displays the amount of seconds left.
	 */
	public void startCountDown() {
		countDown = 5;
		countDownRunning = true;
		doCountDown();
	}

	/**
	 * The actual count down loop.
	 * Time left is displayed as timer. Action is repeats every second
	 * until there is nor more time left.
	 */
	private void doCountDown() {
		// Shows 5, 4, 3, 2, 1, 0 over five seconds. After 0 the counter reaches -1 and the loop
		// ends, and "00:00" stays until setInsured is called.
		if(countDownRunning) {
			tvLabel.setText(formatTime(countDown) + " " + getResources().getString(R.string.insureStar));
		}

		countDown--;

		if (countDown == -1) {
			countDownRunning = false;
		}

		if (countDownRunning) {
			// Posted on the label's queue, so each tick runs on the UI thread one second after the
			// previous one.
			tvLabel.postDelayed(new Runnable() {
				@Override
				public void run() {
					doCountDown();
				}
			}, 1000);
		}
	}

	/**
	 * Resets this InsuranceView to the not insured state.
	 */
	public void reset() {
		setInsured(false);
	}
}
