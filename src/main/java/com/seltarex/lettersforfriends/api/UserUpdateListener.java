package com.seltarex.lettersforfriends.api;

import com.seltarex.lettersforfriends.api.entity.OwnUser;

/**
 * Listener interface to be informed when our own user instance is updated.
 * 
 */
public interface UserUpdateListener {
    /**
     * Called only for successful results, with the result's user, which may be null.
     */
    public void onUpdate(OwnUser user);
}
