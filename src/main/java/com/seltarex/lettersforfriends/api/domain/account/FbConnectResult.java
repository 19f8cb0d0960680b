/*
 * Distinct reply type whose contents come entirely from the inherited UserResult.
 */
package com.seltarex.lettersforfriends.api.domain.account;

import com.seltarex.lettersforfriends.api.UserResult;

public class FbConnectResult extends UserResult {

}
