// Stand-in for the Facebook SDK 3 SessionState.
package com.facebook;

public enum SessionState {
	/**
	 * Only three of the SDK's states exist here, so a session is never CREATED or OPENING.
	 */
	OPENED, OPENED_TOKEN_UPDATED, CLOSED;

	public boolean isOpened() {
		return this != CLOSED;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
