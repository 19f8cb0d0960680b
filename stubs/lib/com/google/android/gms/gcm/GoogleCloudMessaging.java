// Stand-in for Google Cloud Messaging: registration gives a local id, the message type is read from the intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

	private String registrationId;

	public static GoogleCloudMessaging getInstance(Context context) {
		return INSTANCE;
	}

	/** Returns the same id, "gcm-" and a UUID, on every call in this process. */
	public synchronized String register(String... senderIds) throws IOException {
		// senderIds are ignored and no server is asked, while the real call blocks on the network
		// and can throw IOException.
		if (registrationId == null)
			registrationId = "gcm-" + UUID.randomUUID();
		return registrationId;
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
