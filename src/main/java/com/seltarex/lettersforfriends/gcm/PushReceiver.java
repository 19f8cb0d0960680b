/*
 * Receives broadcasts whose action is a package name plus ".push" and forwards the intent's
 * "payload" string extra to the one registered listener. Broadcasts that arrive before a listener
 * is set are dropped. PushFilter builds the matching IntentFilter with a priority that defaults to
 * 1.
 */
package com.seltarex.lettersforfriends.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class PushReceiver extends BroadcastReceiver
{
	public static final String EXTRA_PAYLOAD = "payload";

	private OnPushListener mListener;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (mListener != null)
		{
			mListener.onReceivedPushNotification(intent.getStringExtra(EXTRA_PAYLOAD));
		}
	}

	public interface OnPushListener
	{
		boolean onReceivedPushNotification(String payload);
	}

	/**
	 * Replaces any earlier listener; passing null stops forwarding.
	 */
	public void setOnPushListener(OnPushListener onPushListener)
	{
		this.mListener = onPushListener;
	}

	public static class PushFilter extends IntentFilter
	{
		private static final int DEFAULT_PUSH_PRIORITY = 1;

		public PushFilter(final String packageName)
		{
			this(packageName, DEFAULT_PUSH_PRIORITY);
		}

		/**
		 * Among receivers of an ordered broadcast, those with higher priority receive it first.
		 */
		public PushFilter(final String packageName, final int priority)
		{
			super(packageName + ".push");
			this.setPriority(priority);
		}
	}
}
