/*
 * Shows the level change after a ranking game. The old level comes from the user's state from
 * before the game closed, and the new level from the current own user. After INITIAL_DELAY_MS the
 * view switcher moves to its next view, sliding in from a side that depends on win or loss, and
 * plays the level-up or level-down sound. Share is offered only for a win with an open Facebook
 * session. Next goes to the match screen, and back is disabled.
 */
package com.seltarex.lettersforfriends.activity;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.flurry.Flurry;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.widget.RankView;
import com.seltarex.lettersforfriends.widget.UserRemoteImageView;

public class RankChangeActivity extends AbstractActivity implements View.OnClickListener {
	/**
	 * Delay in milliseconds before the switch from the old level to the new one.
	 */
	private static final int INITIAL_DELAY_MS = 800;

	private ViewSwitcher viewSwitcher;

	/**
	 * Makes the switch run once per activity instance, even though onStart runs on every return to
	 * the screen.
	 */
	private boolean animated;
	private boolean isWon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rankchange);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

		CurrentGameSingleton currentGame = CurrentGameSingleton.getInstance();
		if (!assureNotNull(currentGame)) {
			return;
		}

		OwnUser oldUser = currentGame.getUserBeforeCloseGame();

		((UserRemoteImageView) findViewById(R.id.rivImage)).loadUserImage(getOwnUser());

		((RankView) findViewById(R.id.rankViewOld)).setRank(oldUser.getLevel());
		((RankView) findViewById(R.id.rankViewNew)).setRank(getOwnUser().getLevel());

		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);

		isWon = currentGame.getGame().isWon();
		// A loss here means the user went down a level, so the headline and colour change and
		// share is hidden.
		if (!isWon) {
			TextView tvHeadline = (TextView) findViewById(R.id.tvHeadline);
			tvHeadline.setText(R.string.levelDown);
			tvHeadline.setTextColor(getResources().getColor(R.color.red));
			findViewById(R.id.btnShare).setVisibility(View.GONE);
		}
		// Sharing needs an open Facebook session, which a user logged in by email may not have.
		if (!isFacebookSessionOpen()) {
			findViewById(R.id.btnShare).setVisibility(View.GONE);
		}

		findViewById(R.id.background).setBackgroundResource(isWon ? R.drawable.bg_won : R.drawable.bg_lost);
	}

	@Override
	protected void onStart() {
		super.onStart();

		if (!animated) {
			animated = true;

			if (isWon) {
				// The flag tells whether the new view comes in from the left: from the right for a
				// win, from the left for a loss.
				viewSwitcher.setInAnimation(AnimationUtils.makeInAnimation(this, false));
			} else {
				viewSwitcher.setInAnimation(AnimationUtils.makeInAnimation(this, true));
			}

			viewSwitcher.postDelayed(new Runnable() {
				@Override
				public void run() {
					viewSwitcher.showNext();

					if (isWon) {
						getSoundEffects().levelup();
					} else {
						getSoundEffects().leveldown();
					}
				}
			}, INITIAL_DELAY_MS);
		}
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnNext) {
			getSoundEffects().click();
			gotoMatchActivity();

		} else if (v.getId() == R.id.btnShare) {
			getSoundEffects().click();
			shareRankUp();
		}
	}

	/**
	 * Same feed dialog flow as on the match result screen: errors are shown as a toast, and a
	 * post_id in the result marks the level-up share as complete.
	 */
	private void shareRankUp() {
		Flurry.trackFbShareClicked(Flurry.FbShareLocation.LEVEL_UP);
		WebDialog dialog = new WebDialog.FeedDialogBuilder(this, Session.getActiveSession())
				.setCaption(getString(R.string.fbRankUpShareCaption))
				.setDescription(getString(R.string.fbRankUpShareDescription))
				.setName(getString(R.string.fbRankUpShareName))
				.setPicture(getString(R.string.fbRankUpSharePicture))
				.setLink(getString(R.string.fbRankUpShareLink))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							toast(error.getMessage());
						}

						if (values != null && values.getString("post_id") != null) {
							Flurry.trackFbShareComplete(Flurry.FbShareLocation.LEVEL_UP);
						}
					}
				}).build();

		dialog.show();
	}

}
