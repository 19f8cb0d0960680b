/*
 * Holds the header and message text read from a push payload's JSON object; accept tells whether
 * both keys are present before a caller builds one.
 */
package com.seltarex.lettersforfriends.gcm;

import org.json.JSONObject;

public class DisplayNotification
{
	private final String message;
	private final String header;

	public DisplayNotification(JSONObject data)
	{
		this.header = data.optString("header");
		this.message = data.optString("message");
	}

	public String getMessage()
	{
		return message;
	}

	public String getHeader()
	{
		return header;
	}

	public static boolean accept(JSONObject data)
	{
		return data.has("message") && data.has("header");
	}
}
