/*
 * Reply type that reuses UserResult unchanged and differs from it only by class.
 */
package com.seltarex.lettersforfriends.api.domain.account;

import com.seltarex.lettersforfriends.api.UserResult;

public class PurchaseResult extends UserResult {

}
