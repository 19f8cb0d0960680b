/*
 * Reply type that extends Result directly and adds nothing of its own.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.remote.Result;

public class StartRoundResult extends Result {

	// no additional fields

}
