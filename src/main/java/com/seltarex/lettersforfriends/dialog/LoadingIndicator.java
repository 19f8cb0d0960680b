/*
 * Wraps a progress dialog as the remote layer's Indicator, showing a loading message while work
 * runs.
 */
package com.seltarex.lettersforfriends.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import com.seltarex.lettersforfriends.R;
import com.seltarex.remote.Indicator;

public class LoadingIndicator implements Indicator {

    private Context context;
    private ProgressDialog progress;

    public LoadingIndicator(Context context) {
        this.context = context;
    }

    @Override
    public void show() {
        show(R.string.loading);
    }

    public void show(int stringId) {
        // An open dialog is closed first, so repeated calls replace it instead of stacking.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        progress = ProgressDialog.show(context, "", context.getString(stringId));
    }

    @Override
    public void hide() {
        // The reference is kept after dismissing, and isShown reports its state through isShowing.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public boolean isShown() {
        return progress != null && progress.isShowing();
    }
}
