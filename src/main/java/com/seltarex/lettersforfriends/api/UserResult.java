package com.seltarex.lettersforfriends.api;

import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.remote.Result;

/**
 * Common functionality for results holding an {@link OwnUser} instance.
 * 
 * 
 */
public class UserResult extends Result {
    /**
     * Null until setUser runs. Wrapped listeners pass it on unchecked.
     */
    private OwnUser user;

    public OwnUser getUser() {
	return user;
    }

    public void setUser(OwnUser user) {
	this.user = user;
    }
}
