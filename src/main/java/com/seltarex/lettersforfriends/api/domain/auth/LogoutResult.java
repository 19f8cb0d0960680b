/*
 * Reply type that inherits all of its content from UserResult unchanged.
 */
package com.seltarex.lettersforfriends.api.domain.auth;

import com.seltarex.lettersforfriends.api.UserResult;

public class LogoutResult extends UserResult {

}
