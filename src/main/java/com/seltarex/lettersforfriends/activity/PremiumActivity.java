/*
 * Sells premium through in-app billing in one of two modes chosen by intent extras. In
 * interstitial mode, the default, back is hidden, the Next button counts down, and Next goes on to
 * the game result screen. Otherwise back is allowed and Next returns RESULT_CANCELED. Once billing
 * setup succeeds, it queries the product details to show the price on Buy. Buy starts a purchase
 * only after setup has succeeded. After a purchase it updates the user and either returns
 * RESULT_OK and finishes, or goes to the main screen.
 */
package com.seltarex.lettersforfriends.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.seltarex.billingv3.IBillingListener;
import com.seltarex.billingv3.PurchaseComponent;
import com.seltarex.billingv3.util.IabHelper;
import com.seltarex.billingv3.util.IabResult;
import com.seltarex.billingv3.util.Inventory;
import com.seltarex.billingv3.util.Purchase;
import com.seltarex.billingv3.util.SkuDetails;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.purchase.BillingContext;
import com.seltarex.lettersforfriends.purchase.Product;
import com.seltarex.lettersforfriends.widget.CountDownButton;

public class PremiumActivity extends AbstractActivity implements View.OnClickListener {

	private static final String TAG = "PremiumActivity";

	private final static int REQUEST_CODE = 101;

	public final static String EXTRA_INTERSTITIAL = "extraInterstitial";
	public final static String EXTRA_FINISH_AFTER_COMPLETION = "extraFinishAfterCompletion";

	/**
	 * Length passed to the Next button's countdown in interstitial mode.
	 */
	private final static int COUNTDOWN = 5;

	private boolean isInterstitial;
	private boolean finishAfterBuy;

	private Product premiumProduct;

	private CountDownButton countDownButton;
	private Button btnBuy;

	private PurchaseComponent<Product> purchaseComponent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium);
		setTitle(R.string.premiumScreenHeadline);


		countDownButton = (CountDownButton) findViewById(R.id.btnNext);
		countDownButton.setOnClickListener(this);

		btnBuy = (Button) findViewById(R.id.btnBuy);
		btnBuy.setOnClickListener(this);

		// With no extra, the screen opens as an interstitial.
		isInterstitial = getIntent().getBooleanExtra(EXTRA_INTERSTITIAL, true);
		if (isInterstitial) {
			getActionBarHelper().hideBackButton();
		} else {
			getActionBarHelper().enableBackButton();
		}

		// Set by PrePremiumActivity, so a purchase returns RESULT_OK to it instead of opening the
		// main screen.
		finishAfterBuy = getIntent().getBooleanExtra(EXTRA_FINISH_AFTER_COMPLETION, false);

		BillingContext billingContext = createBillingContext();

		// The premium product from the billing configuration supplies the SKU for both the price
		// lookup and the purchase.
		premiumProduct = billingContext.getConfiguration().getAvailableProducts().findPremiumProduct();

		purchaseComponent = new PurchaseComponent<Product>(this, billingContext);
		purchaseComponent.setBillingListener(new IBillingListener<Product>() {
			@Override
			public void onPurchaseSuccess(Purchase purchase, Product product, boolean isRestore) {
				getUserUpdateListener().onUpdate(getOwnUser());
				toast(R.string.registerPremiumConfirmed);

				if (finishAfterBuy) {
					setResult(RESULT_OK);
					finish();
				} else {
					gotoMainActivity();
				}
			}

			@Override
			public void onPurchaseFailed(IabResult result) {
				Log.e(TAG, "purchase failed " + result.getMessage());
			}

			@Override
			public void onBillingSetupSuccess() {
				purchaseComponent.querySkuDetails(new IabHelper.QueryInventoryFinishedListener() {
					@Override
					public void onQueryInventoryFinished(IabResult result, Inventory inv) {
						// A failed query or empty inventory leaves the Buy button with its layout
						// text.
						if (!result.isSuccess() || inv == null) {
							return;
						}

						SkuDetails skuDetails = inv.getSkuDetails(premiumProduct.getSku());
						if (skuDetails != null) {
							// Example: the label becomes the buy text followed by the store's
							// formatted price in parentheses.
							btnBuy.setText(getString(R.string.premiumBuyBtn) + " (" + skuDetails.getPrice() + ")");
						}
					}
				});
			}

			@Override
			public void onBillingSetupFailed(IabResult result) {
				toast(R.string.buyCurrentlyNotAvailable);
			}
		});

		bindComponentToLifecycle(purchaseComponent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In interstitial mode the countdown restarts on every resume; otherwise it ends at once.
		if (isInterstitial) {
			countDownButton.startCountDown(COUNTDOWN);
		} else {
			countDownButton.finishCountDown();
		}
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return !isInterstitial;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnNext) {
			getSoundEffects().click();

			if (isInterstitial) {
				gotoGameResultActivity();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}

		} else if (v.getId() == R.id.btnBuy) {
			getSoundEffects().click();
			// Taps on Buy are ignored until billing setup has succeeded.
			if (purchaseComponent.isSetupDoneSuccessfully()) {
				purchaseComponent.launchPurchase(premiumProduct.getSku(), REQUEST_CODE);
			}
		}
	}

}
