/*
 * Typed reply that is identical to UserResult apart from its class.
 */
package com.seltarex.lettersforfriends.api.domain.game;

import com.seltarex.lettersforfriends.api.UserResult;

public class InsureGameResult extends UserResult {

	// no additional fields

}
