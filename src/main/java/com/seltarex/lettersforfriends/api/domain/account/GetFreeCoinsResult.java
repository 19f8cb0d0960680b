/*
 * Separate reply type that carries only what UserResult already holds.
 */
package com.seltarex.lettersforfriends.api.domain.account;

import com.seltarex.lettersforfriends.api.UserResult;

public class GetFreeCoinsResult extends UserResult {

}
