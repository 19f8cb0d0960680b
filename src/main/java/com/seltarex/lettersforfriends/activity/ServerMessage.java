/*
 * Shows the message passed in the intent under EXTRA_MESSAGE in a text view whose links can be
 * tapped; without the extra the text is set to null and the view stays empty.
 */
package com.seltarex.lettersforfriends.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.seltarex.lettersforfriends.R;

public class ServerMessage extends AbstractActivity {

	public static final String EXTRA_MESSAGE = "extraMessage";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_servermessage);

		String message = getIntent().getStringExtra(EXTRA_MESSAGE);

		TextView tvServerMessage = (TextView) findViewById(R.id.tvServerMessage);
		tvServerMessage.setText(message);
		tvServerMessage.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	protected boolean isBackButtonEnabled() {
		return true;
	}
}
