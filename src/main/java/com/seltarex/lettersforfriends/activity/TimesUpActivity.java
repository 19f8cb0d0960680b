/*
 * End-of-round screen that shows the words found, the score and (for ranking games) the coins
 * earned. It saves the round to the server and offers to buy a coin doubler, then leads through
 * any interstitial to the game result. onCreate fills in the values, starts the save and sets up
 * billing. The save's success stores saveResult and advances the Next switcher, after first
 * loading a CPS interstitial when one is wanted. onResume fades the boxes in once. nextClicked
 * picks the premium interstitial from the server, the CPS ad, the base-class interstitial, or the
 * result screen, in that order.
 */
package com.seltarex.lettersforfriends.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.seltarex.billingv3.IBillingListener;
import com.seltarex.billingv3.PurchaseComponent;
import com.seltarex.billingv3.util.IabResult;
import com.seltarex.billingv3.util.Purchase;
import com.seltarex.cps.CpsInterstitial;
import com.seltarex.cps.CpsOnReadyListener;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.ads.AbstractAdActivity;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.game.SaveRoundParams;
import com.seltarex.lettersforfriends.api.domain.game.SaveRoundResult;
import com.seltarex.lettersforfriends.api.entity.Interstitial;
import com.seltarex.lettersforfriends.model.BoardManagerSingleton;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.model.InterstitialSingleton;
import com.seltarex.lettersforfriends.purchase.BillingContext;
import com.seltarex.lettersforfriends.purchase.Product;
import com.seltarex.remote.Request;

/**
 * Implements the screen shown when a round's time is up.
 * 
 */
public class TimesUpActivity extends AbstractAdActivity implements
		View.OnClickListener {

	/**
	 * Gap between box appearances: the n-th box appears after n times 500 ms.
	 */
	private static final int APPEAR_DELAY_MS = 500;

	private static final String TAG = "TimesUpActivity";

	/**
	 * Tags the CPS ad's activity result so onActivityResult can continue to the result screen.
	 */
	private static final int REQUEST_CPS_INTERSTITIAL = 1;
	
	private PurchaseComponent<Product> purchaseComponent;
	
	private static final int REQUEST_BUY = 102;

	private CurrentGameSingleton currentGame;

	private BoardManagerSingleton boardManager;

	/**
	 * Ensures the appear sequence runs only on the first onResume, not after returning from a
	 * dialog or another screen.
	 */
	private boolean animsPlayed;

	private View viewWordsBox;

	private View viewCoinsBox;

	private View viewScoreBox;

	private Button btnBuyDoubler;

	private ViewSwitcher viewDoublerSwitcher;
	
	private Product coinsDoubler;

	private ViewSwitcher viewNextSwitcher;

	private CpsInterstitial cpsInterstitial;
	
	/**
	 * Stays null until the save succeeds; while it is null, nextClicked skips the server
	 * interstitial check.
	 */
	private SaveRoundResult saveResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timesup);

		viewWordsBox = findViewById(R.id.viewWordsBox);
		viewCoinsBox = findViewById(R.id.viewCoinsBox);
		viewScoreBox = findViewById(R.id.viewScoreBox);
		viewDoublerSwitcher = (ViewSwitcher) findViewById(R.id.viewDoublerSwitcher);
		viewNextSwitcher = (ViewSwitcher) findViewById(R.id.viewNextSwitcher);
		// These views stay hidden until the delayed runnables posted in onResume reveal them.
		viewWordsBox.setVisibility(View.INVISIBLE);
		viewCoinsBox.setVisibility(View.INVISIBLE);
		viewScoreBox.setVisibility(View.INVISIBLE);
		viewNextSwitcher.setVisibility(View.INVISIBLE);

		boardManager = BoardManagerSingleton.getSharedInstance();
		// If either shared object is missing, onCreate stops here and the rest of the setup is
		// skipped.
		if (!assureNotNull(boardManager))
			return;

		currentGame = CurrentGameSingleton.getInstance();
		if (!assureNotNull(currentGame))
			return;

		int foundCount = boardManager.getFoundCount();
		int totalCount = boardManager.getTotalCount();
		int score = boardManager.getTotalScore();

		// Coins are found words times the user's multiplier, e.g. 7 words with multiplier 2 give
		// 14.
		int coinsEarned = foundCount
				* getOwnUser().getFeature().getCoinsmultiplier();

		((TextView) findViewById(R.id.tvWordsFound)).setText(getString(
				R.string.wordsFoundNew, foundCount, totalCount));
		((TextView) findViewById(R.id.tvPointsEarned)).setText(String
				.valueOf(score));
		if (currentGame.getGame().isRankingGame())
			((TextView) findViewById(R.id.tvCoinsEarned))
					.setText(getString(R.string.coinsEarned, coinsEarned));

		findViewById(R.id.btnNext).setOnClickListener(this);
		
		btnBuyDoubler = (Button) findViewById(R.id.btnBuyDoubler);
		// The doubler is offered only when the multiplier is exactly 1; otherwise the button is
		// hidden and the switcher moves to its next child.
		if (getOwnUser().getFeature().getCoinsmultiplier() == 1)
			btnBuyDoubler.setOnClickListener(this);
		else {
			btnBuyDoubler.setVisibility(View.GONE);
			viewDoublerSwitcher.showNext();
		}
		
		// The base class loads its interstitial only for users whose feature has ads.
		if (getOwnUser().getFeature().hasAds())
			loadInterstitial();

		// The save starts before billing setup, so its callback may arrive at any point
		// afterwards.
		save();

		BillingContext billingContext = createBillingContext();
		// The doubler product's SKU is used later in explainAndBuyDoubler.
		coinsDoubler = billingContext.getConfiguration().getAvailableProducts().findCoinsDoubler();
		
		purchaseComponent = new PurchaseComponent<Product>(this, billingContext);
		purchaseComponent.setBillingListener(new IBillingListener<Product>() {

			@Override
			public void onPurchaseSuccess(Purchase purchase, Product item, boolean restored) {
				// After a purchase, the user is refreshed, the button is hidden and the flow
				// continues as if Next had been clicked.
				getUserUpdateListener().onUpdate(getOwnUser());
				btnBuyDoubler.setVisibility(View.GONE);
				nextClicked();
			}

			@Override
			public void onPurchaseFailed(IabResult result) {
				Log.e(TAG, "purchase failed " + result.getMessage());
			}

			@Override
			public void onBillingSetupSuccess() {
			}

			@Override
			public void onBillingSetupFailed(IabResult result) {
				toast(R.string.buyCurrentlyNotAvailable);
			}
		});
		bindComponentToLifecycle(purchaseComponent);
	}
	
	/**
	 * Sends the game id, the playable round index, the found solution paths and the inspirations
	 * used.
	 */
	private void save() {
		SaveRoundParams params = new SaveRoundParams();
		params.setGameId(currentGame.getGame().getId());
		params.setRoundIndex(currentGame.getGame().getPlayableRoundIndex());
		params.setSolutionPaths(boardManager.getFoundPaths());
		params.setInspirationPaths(boardManager.getUsedInspirations());
		Request<SaveRoundResult> request = getRequestFactory()
				.createSaveRoundRequest(getUserUpdateListener(), params);
		request.addRequestListener(new RequestSuccessListenerAdapter<SaveRoundResult>(
				getErrorHandler(), new RequestSuccessListener<SaveRoundResult>() {

					@Override
					public void onSuccess(SaveRoundResult result) {
						currentGame.updateWithGame(result.getGame());
						saveResult = result;
						// A CPS ad is created only once, only with ads enabled and only when the
						// server sent no interstitial. The Next switcher then advances only after
						// loading ends, whether it succeeds or fails. In every other case it
						// advances at once.
						if (cpsInterstitial == null && isAdEnabled() && !result.hasInterstitial()) {
							cpsInterstitial = new CpsInterstitial();
							cpsInterstitial
									.setOnReadyListener(new CpsOnReadyListener() {

										@Override
										public void onReady() {
											viewNextSwitcher.showNext();
										}

										@Override
										public void onFailed() {
											viewNextSwitcher.showNext();
										}
									});
							cpsInterstitial.load();
						} else {
							viewNextSwitcher.showNext();
						}
					}
				}));
		request.execute();

	}

	@Override
	public void onResume() {
		super.onResume();

		if (animsPlayed)
			return;

		animsPlayed = true;

		int step = 1;
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.appear);

		// With a ranking game the boxes appear at 500, 1000 and 1500 ms and the switcher at 2000
		// ms; without the coins box the switcher appears at 1500 ms. One Animation instance is
		// shared.
		viewScoreBox.postDelayed(new MakeVisibleRunnable(viewScoreBox, anim), step++ * APPEAR_DELAY_MS);
		viewWordsBox.postDelayed(new MakeVisibleRunnable(viewWordsBox, anim), step++ * APPEAR_DELAY_MS);
		if (currentGame.getGame().isRankingGame())
			viewCoinsBox.postDelayed(new MakeVisibleRunnable(viewCoinsBox, anim), step++ * APPEAR_DELAY_MS);
		// The Next switcher appears silently and without animation.
		viewNextSwitcher.postDelayed(new MakeVisibleRunnable(viewNextSwitcher, false), step++ * APPEAR_DELAY_MS);

	}

	@Override
	protected boolean isBackButtonEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnNext) {
			getSoundEffects().click();
			nextClicked();
		} else if (v.getId() == R.id.btnBuyDoubler) {
			getSoundEffects().click();
			explainAndBuyDoubler();
		}
	}
	
	private void explainAndBuyDoubler() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.coinsDoublerInfoMessage)
				.setPositiveButton(R.string.btnOk, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// If billing setup has not succeeded, confirming the dialog does nothing.
						if (purchaseComponent.isSetupDoneSuccessfully()) {
							purchaseComponent.launchPurchase(coinsDoubler.getSku(), REQUEST_BUY);
						}
					}
				}).show();
	}
	
	private void nextClicked() {
		// A saved result always refreshes InterstitialSingleton, even with a null interstitial. A
		// premium one opens PremiumActivity and skips the ad and result steps.
		if (saveResult != null) {

			// Maybe we got a premium ad from the server?
			Interstitial premiumInterstitial = saveResult.getInterstitial();
			InterstitialSingleton.createInstance(premiumInterstitial);
			if (premiumInterstitial != null
					&& premiumInterstitial.getType() == Interstitial.Type.PREMIUM) {
				showPremiumInterstitial();
				return;
			}
		}

		if (hasCpsInterstitialToShow()) {
			cpsInterstitial.showForResult(this, REQUEST_CPS_INTERSTITIAL);
		} else if (hasInterstitialToShow()) {
			showInterstitialIfReady();
		} else {
			gotoGameResultActivity();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closing the CPS ad continues to the result screen, like the other interstitial.
		if (requestCode == REQUEST_CPS_INTERSTITIAL) {
			onInterstitialDismissed();
		}
	}

	protected boolean hasCpsInterstitialToShow() {
		// isAdEnabled is checked again at show time, not only when the ad is loaded.
		return cpsInterstitial != null && cpsInterstitial.isReady() && isAdEnabled();
	}

	@Override
	protected void onInterstitialDismissed() {
		gotoGameResultActivity();
	}

	/**
	 * Reveals a view when run, optionally playing the blop sound and an animation first.
	 */
	private class MakeVisibleRunnable implements Runnable {
		private View view;
		private Animation anim;
		private boolean sound;

		MakeVisibleRunnable(View view, Animation anim) {
			// The delegated constructor sets anim to null and enables the sound, so anim must be
			// assigned after that call.
			this(view, true);
			this.anim = anim;
		}

		MakeVisibleRunnable(View view, boolean sound) {
			this.view = view;
			this.anim = null;
			this.sound = sound;
		}

		@Override
		public void run() {
			if (sound)
				getSoundEffects().blop();
			if (anim != null)
				view.startAnimation(anim);
			view.setVisibility(View.VISIBLE);
		}
	}

	private void showPremiumInterstitial() {
		Intent intent = new Intent(this, PremiumActivity.class);
		startActivity(intent);
	}

}
