/*
 * Connects the user's account with Facebook in two steps: first make sure a Facebook session is
 * open, then send its access token to the server. If the session is already open, the token is
 * sent at once. Otherwise connectPending is set, the session is opened, and onSessionStateChange
 * sends the token once the session reports opened. The answer reaches the subclass through
 * onConnectSuccess.
 */
package com.seltarex.lettersforfriends.facebook;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.facebook.Session;
import com.facebook.SessionState;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.activity.AbstractActivity;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.domain.account.FbConnectResult;
import com.seltarex.remote.Request;

/**
 * Base for screens that connect the own account with Facebook: the Facebook session is opened and
 * its access token sent to the server.
 */
public abstract class AbstractFacebookConnectActivity extends AbstractActivity {

	/**
	 * Set while a connect waits for the session to open, so that the session states replayed on
	 * every resume send no connect request.
	 */
	private boolean connectPending;

	/**
	 * Asks the user in a dialog whether to connect with Facebook.
	 */
	protected void askForFacebookConnect() {
		new AlertDialog.Builder(this)
				.setMessage(R.string.facebookConnectQuestion)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doFacebookConnect();
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	protected void doFacebookConnect() {
		if (isFacebookSessionOpen()) {
			sendConnectRequest(Session.getActiveSession().getAccessToken());
		} else {
			// Set before opening, so the state callback that follows knows this open came from a
			// connect.
			connectPending = true;
			openFacebookSession();
		}
	}

	@Override
	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// The base handling runs first, before any connect request is sent.
		super.onSessionStateChange(session, state, exception);
		// While pending, an opened state sends the token; sendConnectRequest clears the flag, so
		// later opened states send nothing.
		if (connectPending && state.isOpened()) {
			sendConnectRequest(session.getAccessToken());
		} else if (connectPending && exception != null) {
			connectPending = false;
			getErrorHandler().showFacebookError(exception.getLocalizedMessage());
		}
	}

	private void sendConnectRequest(String accessToken) {
		// Cleared here as well, so the direct path from doFacebookConnect also leaves nothing
		// pending.
		connectPending = false;
		Request<FbConnectResult> request = getRequestFactory().createFbConnectRequest(getUserUpdateListener(), accessToken);
		request.setIndicator(getLoadingIndicator());
		// Success goes to onConnectSuccess through an adapter that is built with the error
		// handler.
		request.addRequestListener(new RequestSuccessListenerAdapter<FbConnectResult>(getErrorHandler(),
				new RequestSuccessListener<FbConnectResult>() {
			@Override
			public void onSuccess(FbConnectResult result) {
				onConnectSuccess(result);
			}
		}));
		request.execute();
	}

	/**
	 * Called when the server has connected the own account with Facebook.
	 */
	protected abstract void onConnectSuccess(FbConnectResult result);
}
