/*
 * Reply type that extends Result directly and differs from it only by class.
 */
package com.seltarex.lettersforfriends.api.domain.chat;

import com.seltarex.remote.Result;

public class AddChatMessageResult extends Result {

}
