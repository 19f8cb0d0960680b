/*
 * Entry screen for users who are not logged in. When a login already exists, onCreate jumps to the
 * main screen and finishes. Otherwise it tries to log in on its own, with stored email credentials
 * first and with an already open Facebook session second. The buttons open the login, register or
 * password-reset screens, or start a Facebook login. A Facebook login uses the open session's
 * access token; if no session is open, it opens one and logs in once onSessionStateChange reports
 * the session opened.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.facebook.Session;
import com.facebook.SessionState;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.auth.AuthManager;

public class PreLogin extends AbstractLoginActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prelogin);

		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnRegister).setOnClickListener(this);
		findViewById(R.id.btnFacebook).setOnClickListener(this);
		findViewById(R.id.btnResetPassword).setOnClickListener(this);

		AuthManager auth = getAuthManager();
		if (!auth.isLoggedIn()) {
			if (auth.hasEmailLogin()) {
				sendEmailLoginRequest(auth.receiveEmail(), auth.receivePassword());

			} else {
				Session activeSession = Session.getActiveSession();
				if (activeSession != null && activeSession.isOpened()) {
					loginWithFacebook();
				}
			}
		} else {
			gotoMainActivity();
			// Finishing here keeps this screen out of the back stack behind the main screen.
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves the whole task to the background instead of closing only this screen.
		moveTaskToBack(true);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnLogin) {
			getSoundEffects().click();
			showLogin();

		} else if (v.getId() == R.id.btnRegister) {
			getSoundEffects().click();
			showRegister();

		} else if (v.getId() == R.id.btnResetPassword) {
			getSoundEffects().click();
			showPasswordReset();

		} else if (v.getId() == R.id.btnFacebook) {
			getSoundEffects().click();
			loginWithFacebook();
		}
	}

	/**
	 * With no open session, the login goes on asynchronously in onSessionStateChange once the
	 * session opens.
	 */
	protected void loginWithFacebook() {
		if (isFacebookSessionOpen()) {
			loginWithAccessToken(Session.getActiveSession().getAccessToken());
		} else {
			openFacebookSession();
		}
	}

	@Override
	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		super.onSessionStateChange(session, state, exception);
		// A token update also counts, so a refreshed token sends another login with the new token.
		if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED) {
			loginWithAccessToken(session.getAccessToken());
		}
	}

	private void showPasswordReset() {
		Intent intent = new Intent(this, PasswordReset.class);
		startActivity(intent);
	}

	private void showLogin() {
		Intent intent = new Intent(this, Login.class);
		startActivity(intent);
	}

	private void showRegister() {
		Intent intent = new Intent(this, Register.class);
		startActivity(intent);
	}

}
