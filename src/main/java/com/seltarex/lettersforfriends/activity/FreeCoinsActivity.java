/*
 * Gives the user free coins at the press of a button. The click plays a sound and sends a
 * free-coins request built with the user update listener; on success a dialog asks for a store
 * rating. Either answer dismisses the dialog and finishes the activity, and the positive one first
 * opens the store page for this app's own package.
 */
package com.seltarex.lettersforfriends.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.account.GetFreeCoinsResult;
import com.seltarex.remote.Request;

public class FreeCoinsActivity extends AbstractActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freecoins);
        setTitle(R.string.freeCoinsScreenHeadline);
        findViewById(R.id.btnGo).setOnClickListener(this);
    }

    @Override
    protected boolean isBackButtonEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnGo:
                getSoundEffects().click();
                requestFreeCoins();
                break;
            default:
                break;
        }
    }

    private void requestFreeCoins() {
        Request<GetFreeCoinsResult> request = getRequestFactory().createGetFreeCoinsRequest(getUserUpdateListener());
        request.setIndicator(getLoadingIndicator());
        request.addRequestListener(new RequestSuccessListenerAdapter<GetFreeCoinsResult>(getErrorHandler(), new RequestSuccessListener<GetFreeCoinsResult>() {
            @Override
            public void onSuccess(GetFreeCoinsResult result) {
                // The rating dialog appears only after the coins request succeeds; failures go to
                // the error handler and show no dialog.
                askForRating();
            }
        }));
        request.execute();
    }

    private void askForRating() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.freeCoinsDialogHeadline)
                .setMessage(R.string.freeCoinsDialogText)
                .setCancelable(true)
                .setPositiveButton(R.string.freeCoinsDialogYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openMarket();
                        // finish runs after openMarket returns, so this screen closes whether or
                        // not the store could be opened.
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }

    private void openMarket() {
        String appPackage = getPackageName();
        String uriString = String.format("market://details?id=%s", appPackage);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // Uncritical
        }
    }
}
