/*
 * Shows the result screen after a game ends, reading the finished game and the user's state from
 * before the game closed from CurrentGameSingleton. onCreate works out the win, tie and ranking
 * flags and whether the user's level will change, then sets up the headline, star bar, rank view,
 * insurance button and share button. onStart plays the star animation, or the saved-star animation
 * for an insured loss, and starts the insurance countdown on an uninsured loss. Next opens
 * RankChangeActivity while rankChanged is true and the match screen otherwise. A successful insure
 * request clears rankChanged, so a loss that would have dropped a level skips the rank-change
 * screen.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.game.InsureGameResult;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.flurry.Flurry;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.widget.InsuranceButton;
import com.seltarex.lettersforfriends.widget.RankView;
import com.seltarex.lettersforfriends.widget.StarsBarView;
import com.seltarex.lettersforfriends.widget.UserRemoteImageView;
import com.seltarex.remote.Request;

public class MatchResultActivity extends AbstractActivity implements View.OnClickListener {

	private CurrentGameSingleton currentGame;
	private Game game;
	private TextView tvHeadline;
	private StarsBarView starsBarView;
	private RankView rankView;
	private InsuranceButton btnInsure;
	private int insuranceCost;
	private boolean isRankingGame;
	private boolean isWon;
	private boolean isTied;
	/**
	 * True when a ranking game moves the user up or down a level; set in onCreate, cleared after a
	 * successful insure request, and read by onClick to pick the next screen.
	 */
	private boolean rankChanged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matchresult);

		findViews();

		currentGame = CurrentGameSingleton.getInstance();
		// If the singleton is missing, setup stops here and game stays null; onStart then sees
		// isRankingGame as false and does nothing.
		if (!assureNotNull(currentGame)) {
			return;
		}

		game = currentGame.getGame();
		isRankingGame = game.isRankingGame();
		isWon = game.isWon();
		isTied = game.isTied();
		// Snapshot taken before the game closed, so its stars and level are the values before this
		// result was applied.
		OwnUser user = currentGame.getUserBeforeCloseGame();

		int currentStars = user.getStars();
		int currentRank = user.getLevel();

		// Example: a win from 4 stars moves the user up a level.
		boolean rankUpByWinningGame = currentStars == 4 && isWon;

		// Example: an uninsured loss with 1 star at level 2 or higher drops a level; at level 1
		// nothing drops. A tie never changes the level.
		boolean rankDownByTurnOutOfTime = !isTied && !isWon && !game.isInsured() && currentStars == 1 &&
				user.getLevel() > 1;

		// Friendly games never change the level, whatever the stars.
		rankChanged = isRankingGame && (rankUpByWinningGame || rankDownByTurnOutOfTime);

		// The tie check comes first; the colour only tests for a win, so a tie is shown in red.
		tvHeadline.setText(isTied ? R.string.tie : isWon ? R.string.win : R.string.loose);
		tvHeadline.setTextColor(getResources().getColor(isWon ? R.color.green : R.color.red));

		rankView.setRank(currentRank);
		starsBarView.setStars(currentStars);
		starsBarView.setInsured(game.isInsured());

		insuranceCost = user.getCost().getPostLossInsuranceCost();
		btnInsure.setCost(insuranceCost);
		btnInsure.setInsured(game.isInsured());
		btnInsure.setOnClickListener(this);

		// Insurance is offered only after a ranking-game loss at an insurable level.
		if (isWon || isTied || !user.isInsurableLevel() || !isRankingGame) {
			btnInsure.setVisibility(View.GONE);
		}

		if (isRankingGame) {
			findViewById(R.id.rlFriendlyGame).setVisibility(View.GONE);
		} else {
			findViewById(R.id.rlFriendlyGame).setVisibility(View.VISIBLE);
		}

		// Sharing needs an open Facebook session, which a user logged in by email may not have.
		if (!isWon || !isFacebookSessionOpen()) {
			findViewById(R.id.btnShare).setVisibility(View.GONE);
		}

		((UserRemoteImageView) findViewById(R.id.rivImage)).loadUserImage(getOwnUser());

		findViewById(R.id.btnNext).setOnClickListener(this);
		findViewById(R.id.btnShare).setOnClickListener(this);

		// A tie uses the lost background.
		findViewById(R.id.background).setBackgroundResource(isWon ? R.drawable.bg_won : R.drawable.bg_lost);
	}

	private void findViews() {
		tvHeadline = (TextView) findViewById(R.id.tvHeadline);
		starsBarView = (StarsBarView) findViewById(R.id.starsBarView);
		rankView = (RankView) findViewById(R.id.rankView);
		btnInsure = (InsuranceButton) findViewById(R.id.btnInsure);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// onStart runs each time the screen becomes visible and has no guard, so these animations
		// run again on every return.
		if (isRankingGame) {
			// A game already insured on a loss shows the saved-star animation instead of losing a
			// star.
			if (game.isInsured() && !isWon && !isTied) {
				starsBarView.setInsured(true);
				starsBarView.startInsureAnim();
				getSoundEffects().starSaved();
			} else {
				if (isWon) {
					// After a win, the star animation starts after a 1000 ms delay.
					starsBarView.postDelayed(new Runnable() {
						@Override
						public void run() {
							starsBarView.startAnim(isWon);
						}
					}, 1000);
				} else {
					starsBarView.startAnim(isWon);
				}

				// The countdown runs only for an uninsured loss. A tie still reaches startAnim
				// with isWon false but gets no countdown.
				if (!game.isInsured() && !isWon && !isTied) {
					btnInsure.startCountDown();
				}
			}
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

			if (!rankChanged) {
				gotoMatchActivity();
			} else {
				gotoRankChangeActivity();
			}

		} else if (v.getId() == R.id.btnShare) {
			getSoundEffects().click();
			shareStarWon();

		} else if (v.getId() == R.id.btnInsure) {
			getSoundEffects().click();
			insureClicked();
		}
	}

	/**
	 * Opens a Facebook feed dialog. Errors are shown as a toast, and the share counts as complete
	 * only when the result bundle holds a post_id.
	 */
	private void shareStarWon() {
		Flurry.trackFbShareClicked(Flurry.FbShareLocation.GAME_WON);
		WebDialog dialog = new WebDialog.FeedDialogBuilder(this, Session.getActiveSession())
				.setCaption(getString(R.string.fbStarUpShareCaption))
				.setDescription(getString(R.string.fbStarUpShareDescription))
				.setName(getString(R.string.fbStarUpShareName))
				.setPicture(getString(R.string.fbStarUpSharePicture))
				.setLink(getString(R.string.fbStarUpShareLink))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {
					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							toast(error.getMessage());
						}

						if (values != null && values.getString("post_id") != null) {
							Flurry.trackFbShareComplete(Flurry.FbShareLocation.GAME_WON);
						}
					}
				}).build();

		dialog.show();
	}

	private void insureClicked() {
		// Stops a second insurance of the same game and ignores clicks during friendly games.
		if (game.isInsured() || !game.isRankingGame()) {
			return;
		}

		// When the user lacks the coins, no request is sent and the shop opens instead.
		if (getOwnUser().hasCoins(insuranceCost)) {
			long gameId = game.getId();
			Request<InsureGameResult> request =
					getRequestFactory().createInsureGameRequest(getUserUpdateListener(), gameId);

			request.setIndicator(getLoadingIndicator());
			request.addRequestListener(new RequestSuccessListenerAdapter<InsureGameResult>(getErrorHandler(),
					new RequestSuccessListener<InsureGameResult>() {
				@Override
				public void onSuccess(InsureGameResult result) {
					starsBarView.setInsured(true);
					starsBarView.startInsureAnim();
					getSoundEffects().starSaved();

					// Marks the local game as insured, so later clicks return early at the guard
					// above.
					game.setInsured(true);

					// The lost star is saved, so Next now goes to the match screen instead of the
					// rank-change screen.
					rankChanged = false;

					btnInsure.setInsured(true);
				}
			}));
			request.execute();

		} else {
			gotoShopActivity();
		}
	}

	private void gotoRankChangeActivity() {
		Intent intent = new Intent(this, RankChangeActivity.class);
		startActivity(intent);
	}

}
