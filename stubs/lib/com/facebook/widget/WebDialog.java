// Stand-in for the Facebook SDK 3 WebDialog: a feed dialog that completes at once with a post id.
// Like the SDK's, its builder refuses a session that is missing or not open.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;

import java.util.UUID;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final OnCompleteListener listener;

	private WebDialog(Context context, OnCompleteListener listener) {
		super(context);
		this.listener = listener;
	}

	/**
	 * Opens no window and calls the listener before show returns, while the SDK dialog loads the
	 * feed page first.
	 */
	@Override
	public void show() {
		Bundle values = new Bundle();
		values.putString("post_id", "post-" + UUID.randomUUID());
		if (listener != null)
			listener.onComplete(values, null);
	}

	public static class FeedDialogBuilder {

		private final Context context;
		private OnCompleteListener listener;

		public FeedDialogBuilder(Context context, Session session) {
			if (session == null || !session.isOpened())
				throw new FacebookException();
			this.context = context;
		}

		/**
		 * Ignored, as are the description, name, picture and link.
		 */
		public FeedDialogBuilder setCaption(String caption) {
			return this;
		}

		public FeedDialogBuilder setDescription(String description) {
			return this;
		}

		public FeedDialogBuilder setName(String name) {
			return this;
		}

		public FeedDialogBuilder setPicture(String picture) {
			return this;
		}

		public FeedDialogBuilder setLink(String link) {
			return this;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(context, listener);
		}
	}
}
