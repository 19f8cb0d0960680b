package com.seltarex.lettersforfriends.api.domain.auth;

import com.seltarex.remote.Result;

/**
 * Results for reseting user password.
 * 
 */
public class ResetPasswordResult extends Result {

}
