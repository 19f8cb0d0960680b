/*
 * Reply type that inherits everything from UserResult and differs from it only by class.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.lettersforfriends.api.UserResult;

public class CloseGameResult extends UserResult {

	// no additional fields

}
