/*
 * Base for screens that can pause to offer premium. askForPremium shows a dialog over a blurred
 * screenshot of the current screen. Confirming starts PremiumActivity for a result, launched as
 * not interstitial and set to finish after a purchase. The outcome goes to the subclass through
 * onPremiumBought or onPremiumCanceled.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.seltarex.lettersforfriends.dialog.PremiumDialog;
import com.seltarex.lettersforfriends.multimedia.ImageHelper;
import com.seltarex.lettersforfriends.util.Screenshot;

public abstract class PrePremiumActivity extends AbstractActivity {

	private final static int REQUEST_PREMIUM = 101;

	private void gotoPremiumActivityForResult() {
		Intent intent = new Intent(this, PremiumActivity.class);
		intent.putExtra(PremiumActivity.EXTRA_INTERSTITIAL, false);
		intent.putExtra(PremiumActivity.EXTRA_FINISH_AFTER_COMPLETION, true);
		startActivityForResult(intent, REQUEST_PREMIUM);
	}

	protected final void askForPremium() {
		Screenshot s = new Screenshot(this);
		Bitmap b = s.snap();
		ImageHelper.blur(this, b);

		PremiumDialog dialog = new PremiumDialog(this);
		dialog.setMessage(getAskForPremiumMessageStringId());
		dialog.setBackground(new BitmapDrawable(getResources(), b));
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

				if (which == DialogInterface.BUTTON_POSITIVE) {
					gotoPremiumActivityForResult();
				} else {
					// Any button other than the positive one counts as a cancel.
					onPremiumCanceled();
				}
			}
		});

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PREMIUM) {
			// Only RESULT_OK counts as bought; any other result, including leaving with back, goes
			// to onPremiumCanceled.
			if (resultCode == RESULT_OK) {
				onPremiumBought();
			} else {
				onPremiumCanceled();
			}
		} else {
			// Results for other request codes are passed to the superclass unchanged.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected abstract int getAskForPremiumMessageStringId();

	protected abstract void onPremiumBought();

	protected abstract void onPremiumCanceled();
}
