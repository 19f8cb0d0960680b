/*
 * Server answer with the newly polled chat messages on top of the common Result fields.
 */
package com.seltarex.lettersforfriends.api.domain.chat;

import com.seltarex.lettersforfriends.api.entity.Message;
import com.seltarex.remote.Result;

import java.util.List;

/**
 * Response holding the chat messages newer than the highest seen one.
 */
public class PollChatMessagesResult extends Result {

	private List<Message> messages;

	public List<Message> getMessages() {
		return messages;
	}

	/**
	 * A null list and an empty list both count as no messages, so callers need not test for null.
	 */
	public boolean hasMessages() {
		return messages != null && !messages.isEmpty();
	}

}
