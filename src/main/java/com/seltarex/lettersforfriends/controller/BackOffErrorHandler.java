/*
 * Sends the user back to a fixed target activity after an error dialog is confirmed. If the
 * current activity already is that target, it only hides its loading indicator.
 */
package com.seltarex.lettersforfriends.controller;

import android.app.Activity;
import android.content.Intent;

import com.seltarex.lettersforfriends.activity.AbstractActivity;

public class BackOffErrorHandler extends ErrorHandler {
    private Class<? extends Activity> backOffActivity;

    public BackOffErrorHandler(AbstractActivity context, Class<? extends Activity> backOffActivity) {
        super(context);
        this.backOffActivity = backOffActivity;
    }

    @Override
    protected void onDialogShownAndConfirmed() {
        backOff();
    }

    /**
     * Activities are compared by class name. CLEAR_TOP with SINGLE_TOP reuses an existing target
     * instance and drops the activities above it. Finishing the current activity keeps back from
     * returning to it.
     */
    public void backOff() {
        if (!getActivity().getClass().getName().equals(backOffActivity.getName())) {
            Intent intent = new Intent(getActivity(), backOffActivity);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            getActivity().startActivity(intent);
            getActivity().finish();
        } else if(getActivity() instanceof AbstractActivity){
            ((AbstractActivity)getActivity()).hideIndicator();
        }
    }
}
