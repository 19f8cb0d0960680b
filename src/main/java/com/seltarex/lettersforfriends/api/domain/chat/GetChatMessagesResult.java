/*
 * Server answer with the list of chat messages on top of the common Result fields; the list stays
 * null when unset.
 */
package com.seltarex.lettersforfriends.api.domain.chat;

import com.seltarex.lettersforfriends.api.entity.Message;
import com.seltarex.remote.Result;

import java.util.List;

/**
 * Response holding all chat messages with a partner.
 */
public class GetChatMessagesResult extends Result {

	private List<Message> messages;

	public List<Message> getMessages() {
		return messages;
	}

}
