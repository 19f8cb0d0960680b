/*
 * A full-screen, non-cancelable dialog with a message, a background image, and OK and Cancel
 * buttons. Both buttons report to one click listener, as positive or negative.
 */
package com.seltarex.lettersforfriends.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;

public class PremiumDialog extends Dialog {

    private DialogInterface.OnClickListener onClickListener;
	private Drawable background;
	private int stringId;

	public PremiumDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
	}

	/**
	 * Background and message are read in onCreate, so both must be set before the dialog is first
	 * shown.
	 */
	public void setBackground(Drawable background) {
		this.background = background;
	}

	public void setMessage(int stringId) {
		this.stringId = stringId;
	}
	
	public void setOnClickListener(DialogInterface.OnClickListener listener) {
		this.onClickListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_premium);
		setBackground();
		// Back presses and outside touches cannot close the dialog, which leaves only the two
		// buttons.
		setCancelable(false);
		
		((TextView)findViewById(R.id.tvMessage)).setText(stringId);
		
		findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons do not dismiss the dialog themselves; the listener must do that.
				// With no listener set, a click does nothing.
				if (onClickListener != null) {
					onClickListener.onClick(PremiumDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(PremiumDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
	}

	private void setBackground() {
		findViewById(R.id.background).setBackgroundDrawable(background);
	}
}
