/*
 * Static dialog helpers; the private constructor keeps the class from being instantiated.
 */
package com.seltarex.lettersforfriends.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.seltarex.lettersforfriends.R;

public final class Dialogs {

	private Dialogs() {
	}

	/**
	 * Shows a message with an OK button.
	 */
	public static void alert(Context context, int messageId) {
		new AlertDialog.Builder(context)
				.setMessage(messageId)
				.setPositiveButton(R.string.btnOk, null)
				.show();
	}
}
