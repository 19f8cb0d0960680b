/*
 * Registers a new account from an email address. On success it stores the returned password and
 * session id with AuthManager, then moves to the main screen. A click on the go button checks the
 * email field first, so no request is sent for an invalid address. If the server answers that the
 * account already exists, the Login screen opens with the email filled in instead of an error
 * being shown.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestResultCodes;
import com.seltarex.lettersforfriends.api.RequestResultListener;
import com.seltarex.lettersforfriends.api.domain.auth.RegisterResult;
import com.seltarex.lettersforfriends.auth.AuthManager;
import com.seltarex.remote.Request;
import com.seltarex.remote.exception.RemoteException;
import com.seltarex.widget.EmailEditText;

public class Register extends AbstractLoginActivity implements View.OnClickListener {

    private EmailEditText edtEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        edtEmail = (EmailEditText) findViewById(R.id.edtEmail);
        findViewById(R.id.btnGo).setOnClickListener(this);

        TextView tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
        tvPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnGo) {
            getSoundEffects().click();

            // The check is done by EmailEditText; an invalid entry only produces a toast and sends
            // nothing.
            if (edtEmail.isValid()) {
                doRegister(edtEmail.getText().toString());
            } else {
                toast(R.string.invalidEmail);
            }
        }
    }

    private void doRegister(final String email) {
        Request<RegisterResult> r = getRequestFactory().createRegisterRequest(getUserUpdateListener(), email);
        r.setIndicator(getLoadingIndicator());
        r.addRequestListener(new RequestResultListener<RegisterResult>() {
            @Override
            public void onSuccess(RegisterResult result) {
                AuthManager auth = getAuthManager();
                // The email typed here is paired with the password the server generated, and both
                // are saved along with the session id before gotoMainActivity runs.
                auth.setLoginCredentials(email, result.getPassword());
                auth.setSessionId(result.getSid());
                gotoMainActivity();
            }

            @Override
			public void onException(Request<RegisterResult> request, Exception e) {
                getErrorHandler().handleException(e);
            }

            @Override
            public void onRemoteException(RemoteException e) {
                // This is the only remote error handled here. Every other response code, and any
                // local failure in onException, goes to the shared error handler.
                if (e.getResponseCode() == RequestResultCodes.ERR_ACCOUNT_EXISTS) {
                    showLogin(email);
                } else {
                    getErrorHandler().handleException(e);
                }
            }
        });
        r.execute();
    }

    private void showLogin(String email) {
        Intent intent = new Intent(this, Login.class);
        intent.putExtra(Login.EXTRA_EMAIL, email);
        startActivity(intent);
    }

}
