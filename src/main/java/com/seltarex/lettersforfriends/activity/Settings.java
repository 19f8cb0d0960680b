/*
 * Account and app settings screen with Facebook connect, name and password changes, a sound
 * toggle, premium, tutorial, imprint link and logout, all dispatched from one click handler by
 * view id. Name and password changes open a dialog whose listener sends a save-settings request. A
 * new password is also stored in AuthManager, but only after the server accepts it. Facebook users
 * get the connect and change-password buttons and their divider hidden, whether they were
 * connected on resume or just connected through onConnectSuccess. Logout always ends in a local
 * logout, whether the server request succeeds or fails.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestResultListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListener;
import com.seltarex.lettersforfriends.api.RequestSuccessListenerAdapter;
import com.seltarex.lettersforfriends.api.UserUpdateListener;
import com.seltarex.lettersforfriends.api.domain.account.FbConnectResult;
import com.seltarex.lettersforfriends.api.domain.account.SaveSettingsRequestParams;
import com.seltarex.lettersforfriends.api.domain.account.SaveSettingsResult;
import com.seltarex.lettersforfriends.api.domain.auth.LogoutResult;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.controller.ErrorHandler;
import com.seltarex.lettersforfriends.dialog.ChangeNameDialogBuilder;
import com.seltarex.lettersforfriends.dialog.ChangePasswordDialogBuilder;
import com.seltarex.lettersforfriends.dialog.OnChangedListener;
import com.seltarex.lettersforfriends.facebook.AbstractFacebookConnectActivity;
import com.seltarex.remote.Request;
import com.seltarex.remote.exception.RemoteException;

public class Settings extends AbstractFacebookConnectActivity implements View.OnClickListener {

	private View btnFacebookConnect;
	private View btnChangePassword;
	private CheckBox chkEnableSound;
	/**
	 * Handler built in onCreate and returned by the getErrorHandler override, so this screen's
	 * request listeners report through it.
	 */
	private ErrorHandler errorHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		errorHandler = new ErrorHandler(this);

		btnFacebookConnect = findViewById(R.id.btnFacebookConnect);
		btnFacebookConnect.setOnClickListener(this);

		btnChangePassword = findViewById(R.id.btnChangePassword);
		btnChangePassword.setOnClickListener(this);

		chkEnableSound = (CheckBox) findViewById(R.id.chkEnableSound);
		chkEnableSound.setOnClickListener(this);
		// The checkbox starts from the stored sound preference.
		chkEnableSound.setChecked(getApplicationContext().getPreferences().isSoundEnabled());

		findViewById(R.id.btnChangeName).setOnClickListener(this);
		findViewById(R.id.btnGetPremium).setOnClickListener(this);
		findViewById(R.id.tvShowIntroduction).setOnClickListener(this);
		findViewById(R.id.btnLogout).setOnClickListener(this);
		findViewById(R.id.btnActionBarImprint).setOnClickListener(this);

		// Players who already own premium don't see the purchase button.
		if (getOwnUser().isHasPremium()) {
			findViewById(R.id.btnGetPremium).setVisibility(View.GONE);
		}

		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVersion.setText(getString(R.string.versionLabel, getApplicationContext().getVersion()));

		setTitle(R.string.settingsScreenHeadline);
	}

	@Override
	protected void onResume() {
		super.onResume();

		OwnUser user = getOwnUser();
		if (user.isFacebookUser()) {
			layoutForFacebookConnectedUser();
		}
	}

	private void layoutForFacebookConnectedUser() {
		btnFacebookConnect.setVisibility(View.GONE);
		btnChangePassword.setVisibility(View.GONE);
		findViewById(R.id.divider).setVisibility(View.GONE);
	}

	@Override
	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}

	@Override
	public void onClick(View v) {
		// Every branch plays the click sound before acting except the sound checkbox, whose
		// toggleSound plays it only after the new setting is applied.
		if (v.getId() == R.id.btnFacebookConnect) {
			getSoundEffects().click();
			doFacebookConnect();

		} else if (v.getId() == R.id.btnChangeName) {
			getSoundEffects().click();
			changeName();

		} else if (v.getId() == R.id.btnChangePassword) {
			getSoundEffects().click();
			changePassword();

		} else if (v.getId() == R.id.btnGetPremium) {
			getSoundEffects().click();
			getPremium();

		} else if (v.getId() == R.id.chkEnableSound) {
			toggleSound();

		} else if (v.getId() == R.id.tvShowIntroduction) {
			getSoundEffects().click();
			showIntroduction();

		} else if (v.getId() == R.id.btnLogout) {
			getSoundEffects().click();
			doLogout();

		} else if (v.getId() == R.id.btnActionBarImprint) {
			getSoundEffects().click();
			showImprint();
		}
	}

	@Override
	protected void onConnectSuccess(FbConnectResult result) {
		layoutForFacebookConnectedUser();
	}

	private void toggleSound() {
		// The checkbox has already flipped when onClick runs, so isChecked is the new value. It is
		// applied to the live sound effects and also saved to preferences.
		boolean enabled = chkEnableSound.isChecked();
		getSoundEffects().setEnabled(enabled);
		getApplicationContext().getPreferences().setSoundEnabled(enabled);
        getSoundEffects().click();
	}

	private void showIntroduction() {
		Intent intent = new Intent(this, TutorialActivity.class);
		startActivity(intent);
	}

	private void getPremium() {
		Intent intent = new Intent(this, PremiumActivity.class);
		intent.putExtra(PremiumActivity.EXTRA_INTERSTITIAL, false);
		startActivity(intent);
	}

	private void changeName() {
		String oldName = getOwnUser().getName();
		ChangeNameDialogBuilder builder = new ChangeNameDialogBuilder(this);
		builder.setOldName(oldName);
		builder.setListener(new OnChangedListener() {
			@Override
			public void onChanged(String name) {
				sendChangeNameRequest(name);
			}
		});
		builder.build().show();
	}

	/**
	 * Sends only the new name, together with the listener from getUserUpdateListener; success
	 * shows a toast, and failures go to this screen's error handler.
	 */
	private void sendChangeNameRequest(String name) {
		SaveSettingsRequestParams params = new SaveSettingsRequestParams();
		params.setName(name);

		UserUpdateListener listener = getUserUpdateListener();
		Request<SaveSettingsResult> r = getRequestFactory().createSaveSettingsRequest(listener, params);
		r.addRequestListener(new RequestSuccessListenerAdapter<SaveSettingsResult>(getErrorHandler(),
				new RequestSuccessListener<SaveSettingsResult>() {
			@Override
			public void onSuccess(SaveSettingsResult result) {
				toast(R.string.changedName);
			}
		}));
		r.setIndicator(getLoadingIndicator());
		r.execute();
	}

	private void changePassword() {
		ChangePasswordDialogBuilder builder = new ChangePasswordDialogBuilder(this);
		builder.setListener(new OnChangedListener() {
			@Override
			public void onChanged(String password) {
				sendChangePasswordRequest(password);
			}
		});
		builder.build().show();
	}

	/**
	 * password is final because the success callback stores it in AuthManager. The saved login
	 * password therefore changes only after the server accepted the new one.
	 */
	private void sendChangePasswordRequest(final String password) {
		SaveSettingsRequestParams params = new SaveSettingsRequestParams();
		params.setPassword(password);

		UserUpdateListener listener = getUserUpdateListener();
		Request<SaveSettingsResult> r = getRequestFactory().createSaveSettingsRequest(listener, params);
		r.addRequestListener(new RequestSuccessListenerAdapter<SaveSettingsResult>(getErrorHandler(),
				new RequestSuccessListener<SaveSettingsResult>() {
			@Override
			public void onSuccess(SaveSettingsResult result) {
				getAuthManager().setLoginPassword(password);
				toast(R.string.changedPassword);
			}
		}));
		r.setIndicator(getLoadingIndicator());
		r.execute();
	}

	/**
	 * Success, a local exception and a remote error all run doLocalLogout, so the device is logged
	 * out even when the server request fails; failures are only logged.
	 */
	private void doLogout() {
		Request<LogoutResult> r = getRequestFactory().createLogoutRequest(getUserUpdateListener());
		r.setIndicator(getLoadingIndicator());
		r.addRequestListener(new RequestResultListener<LogoutResult>() {
			@Override
			public void onSuccess(LogoutResult result) {
				doLocalLogout();
			}

			@Override
			public void onException(Request<LogoutResult> request, Exception e) {
				Log.w("logout", e);
				doLocalLogout();
			}

			@Override
			public void onRemoteException(RemoteException e) {
				Log.w("logout", e);
				doLocalLogout();
			}

			// Clears the cached games and the own user, then logs out of AuthManager, then opens
			// the login screen.
			private void doLocalLogout() {
				getApplicationContext().getGameRepository().clear();
				getApplicationContext().setOwnUser(null);

				getAuthManager().logout();
				gotoLogin();
			}
		});
		r.execute();
	}

	private void showImprint() {
		String url = getString(R.string.wwwSeltaRexImprintUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// If no app can open the URL, the URL text itself is shown in a toast.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			toast(R.string.wwwSeltaRexImprintUrl);
		}
	}
}
