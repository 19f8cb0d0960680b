/*
 * Typed reply that adds nothing to UserResult, so callers can tell it apart by class.
 */
package com.seltarex.lettersforfriends.api.domain.account;

import com.seltarex.lettersforfriends.api.UserResult;

public class SaveSettingsResult extends UserResult {

}
