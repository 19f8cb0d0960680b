/*
 * Reply type whose whole content is inherited from the base Result.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.remote.Result;

public class DeleteClosedGamesResult extends Result {

	// no additional fields

}
