/*
 * Takes an email address and, if the field accepts it, clears the stored login credentials and
 * session id, then sends a reset-password request; on success it shows a confirmation dialog and
 * leaves the screen open.
 */
package com.seltarex.lettersforfriends.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.auth.ResetPasswordResult;
import com.seltarex.lettersforfriends.auth.AuthManager;
import com.seltarex.remote.Request;
import com.seltarex.widget.EmailEditText;

public class PasswordReset extends AbstractLoginActivity implements View.OnClickListener {
	private EmailEditText edtEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordreset);

		edtEmail = (EmailEditText) findViewById(R.id.edtEmail);
		findViewById(R.id.btnGo).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnGo) {
			getSoundEffects().click();

			// An invalid address only shows a toast; no request is sent and the stored credentials
			// stay.
			if (edtEmail.isValid()) {
				resetPassword(edtEmail.getText().toString());
			} else {
				toast(R.string.invalidEmail);
			}
		}
	}

	private void resetPassword(String email) {
		AuthManager auth = getAuthManager();
		// The credentials and session id are dropped before the request is sent, so they are gone
		// whether or not the request succeeds.
		auth.removeLoginCredentials();
		auth.removeSessionId();

		Request<ResetPasswordResult> r = getRequestFactory().createResetPasswordRequest(email);
		r.setIndicator(getLoadingIndicator());
		r.addRequestListener(new RequestSuccessListenerAdapter<ResetPasswordResult>(getErrorHandler(),
				new RequestSuccessListener<ResetPasswordResult>() {
			@Override
			public void onSuccess(ResetPasswordResult result) {
				// The dialog only dismisses itself; the user stays on this screen.
				new AlertDialog.Builder(PasswordReset.this)
						.setMessage(R.string.resetPasswordDone)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}));

		r.execute();
	}
}
