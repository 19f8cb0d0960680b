/*
 * Handles email and password sign-in. An email passed in EXTRA_EMAIL is prefilled. The Go button
 * validates the input and hands it to sendEmailLoginRequest, and the reset button opens
 * PasswordReset.
 */
package com.seltarex.lettersforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.seltarex.lettersforfriends.R;
import com.seltarex.widget.EmailEditText;

public class Login extends AbstractLoginActivity implements View.OnClickListener {

	public static final String EXTRA_EMAIL = "extraEmail";

	private EmailEditText edtEmail;
	private EditText edtPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		edtEmail = (EmailEditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		Intent intent = getIntent();
		// Prefills the email only when the extra is present, so a fresh start leaves the field as
		// laid out.
		if (intent.hasExtra(EXTRA_EMAIL)) {
			edtEmail.setText(intent.getStringExtra(EXTRA_EMAIL));
		}
		findViewById(R.id.btnGo).setOnClickListener(this);
		findViewById(R.id.btnResetPassword).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnGo) {
			getSoundEffects().click();
			loginWithEmail();
		} else if (v.getId() == R.id.btnResetPassword) {
			getSoundEffects().click();
			showPasswordReset();
		}
	}

	private void showPasswordReset() {
		Intent intent = new Intent(this, PasswordReset.class);
		startActivity(intent);
	}

	/**
	 * The email is validated before the password. Only the first failing check shows a toast, and
	 * only input that passes both checks is sent.
	 */
	private void loginWithEmail() {
		String email = edtEmail.getText().toString();
		String password = edtPassword.getText().toString();
		if (!edtEmail.isValid()) {
			toast(R.string.invalidEmail);
		} else if (password.length() == 0) {
			toast(R.string.invalidPassword);
		} else {
			sendEmailLoginRequest(email, password);
		}
	}

}
