package com.seltarex.lettersforfriends.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.seltarex.lettersforfriends.R;

/**
 * This scroll view has special behavior in that it allows to snap to a specific
 * item in the view. This view should be used to display the player entries in
 * the result screen.
 *
 * To add an Item use the function {@link GameResultScrollView#addView(View)}. The scroll
 * should be set up to display 7 items. That's why 3 empty place holder items are added at
 * the top and bottom of the view.
 *
 * The height of a result entry is defined by the dimension
 * {@code @dimen/gameResultEntryHeight} in dip. The height of a view is determined
 * automatically by this view.
 *
 */
public class GameResultScrollView extends ScrollView {

	private int scrollY;
	private int itemHeightPx;
	private float halfItemHeightPx;
	private boolean touching;
	private boolean scrolling;
	private LinearLayout llResult;
	private OnScrolledListener listener;

	private static final int SCROLL_PADDING_PLACEHOLDER_COUNT = 3;
	private static final int SCROLL_THRESHOLD = 1;

	public GameResultScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public GameResultScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public GameResultScrollView(Context context) {
		super(context);
		init();
	}

	private void init() {
		setItemHeightPx(getResources().getDimensionPixelSize(R.dimen.gameResultEntryHeight));
		setFadingEdgeLength(itemHeightPx);

		llResult = new LinearLayout(getContext());
		llResult.setOrientation(LinearLayout.VERTICAL);
		// Goes to super because addView is overridden to insert into llResult, and a ScrollView
		// holds only one direct child.
		super.addView(llResult, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		clear();
	}

	/**
	 * Clear and resets the result scroll view and adds 3 place holder items
	 * at the top and bottom. With these place holders the user can snap to
	 * the first and last item.
	 */
	public void clear() {
		llResult.removeAllViews();

		// add placeholders
		// SCROLL_PADDING_PLACEHOLDER_COUNT * 2 = 3 at the top + 3 at the bottom
		for (int i = 0; i < SCROLL_PADDING_PLACEHOLDER_COUNT * 2; i++) {
			// Placeholders are exactly one item tall, so entry k starts at (3 + k) * itemHeightPx.
			// At scrollY = k * itemHeightPx the seven visible rows are k to k + 6, with entry k in
			// the middle row.
			llResult.addView(new View(getContext()), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					itemHeightPx));
		}
	}

	/**
	 * Sets the listener for this view.
	 * The {@link OnScrolledListener} will be
	 * called, when the scroll view snaps to some item.
	 *
	 * @param listener the listener to call {@link GameResultScrollView.OnScrolledListener#onSrolledToItemPosition(int)}
	 */
	public void setOnScrolledListener(final OnScrolledListener listener){
		this.listener = listener;
	}

	/**
	 * Adds a view (entry for the game result if every thing goes as planned)
	 * before the last three place holder items.
	 *
	 * @param child the child to add
	 */
	@Override
	public void addView(final View child) {
		// Inserts just before the trailing placeholders, e.g. 6 placeholders + 2 entries gives 8
		// children and pos 5.
		final int pos = llResult.getChildCount() - SCROLL_PADDING_PLACEHOLDER_COUNT;
		llResult.addView(child, pos, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				itemHeightPx));
	}

	/**
	 * Checks if this view contains items, other than place holders.
	 *
	 * @return true if the view does not contain any items, false otherwise.
	 */
	public boolean isEmpty() {
		// Six or fewer children means only the placeholders are present.
		return llResult.getChildCount() <= SCROLL_PADDING_PLACEHOLDER_COUNT * 2; // *2 for both sides
	}

	private void setItemHeightPx(final int itemHeight){
		itemHeightPx = itemHeight;
		// Integer division happens before widening to float, e.g. 75 px gives 37.0.
		halfItemHeightPx = itemHeightPx / 2;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = super.onInterceptTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Set here because the intercept sees ACTION_DOWN first. While touching is true,
			// onScrollChanged does not snap.
			touching = true;
		}

		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);

		// check it the current event is the end (or cancel) of a touch event
		if ((ev.getAction() == MotionEvent.ACTION_UP) || (ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			touching = false;

			// if "scrolling" is false, we have stopped scrolling and are not touching
			// we want to pull back to an item position
			if(!scrolling){
				// While still moving, the snap is left to onScrollChanged, which fires once a step
				// is at most SCROLL_THRESHOLD px.
				onScrollEnd();
			}
		}

		return result;
	}



	/**
	 * Rounds to the nearest item with ties going down, e.g. height 100: scrollY 150 gives item 1
	 * and scrollY 160 gives item 2.
	 */
	private void onScrollEnd(){
		// first calculate the position of the Item we want to pull back to
		int toItemPos = scrollY / itemHeightPx;

		// check if item is anymore than half way down
		if((scrollY % itemHeightPx) > halfItemHeightPx){
			toItemPos ++;
		}

		// calculate screen pixel position from item position
		final int toY = toItemPos * itemHeightPx;

		final int itemPos = toItemPos;

		// to make the animation work, we execute this at the next time this view is treated
		post(new Runnable() {

			@Override
			public void run() {
				// smoothScrollTo fires onScrollChanged again and can re-enter onScrollEnd. This
				// stops once the position no longer changes, so the listener may be told the same
				// item more than once.
				smoothScrollTo(0, toY);

				// Check if there is anything in this scroll view besides place holders
				if (listener != null && llResult.getChildCount() > 2 * SCROLL_PADDING_PLACEHOLDER_COUNT) {
					listener.onSrolledToItemPosition(itemPos);
				}
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		scrollY = t;

		// A change of 0 or 1 px counts as stopped.
		if(Math.abs(t - oldt) <= SCROLL_THRESHOLD) {
			// we are not scrolling anymore (because of threshold)
			scrolling = false;

			// if we are not touching, we are done scrolling
			if(!touching){
				onScrollEnd();
			}
		} else {
			scrolling = true;
		}
	}

	/**
	 * Listener for the {@link GameResultScrollView} that is called when the
	 * scroll view finishes scrolling to an item.
	 *
	 */
	public interface OnScrolledListener {

		/**
		 * Called when the {@link GameResultScrollView} has rested at some position.
		 *
		 * @param item the position (zero based) of the item (child view) in the {@link GameResultScrollView}
		 * that is in the center of the view's height. This excludes the place holders.
		 */
		public void onSrolledToItemPosition(int item);
	}
}
