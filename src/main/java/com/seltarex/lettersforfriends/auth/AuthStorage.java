/*
 * Keeps authentication values under fixed keys in a Storage file named "auth": the password, the
 * server session id and the login email. Each value has store, receive and remove methods.
 * Presence checks exist only for the password and the session id, and AuthManager uses them for
 * hasEmailLogin and hasSession.
 */
package com.seltarex.lettersforfriends.auth;

import android.content.Context;

import com.seltarex.controller.Storage;

public class AuthStorage extends Storage {

    private static final String KEY_PASSWORD = "password";

    private static final String KEY_SID = "sid";

    private static final String KEY_EMAIL = "email";

    public AuthStorage(Context context) {
        super(context, "auth");
    }

    public boolean hasPassword() {
        return hasEntry(KEY_PASSWORD);
    }

    public void storePassword(String password) {
        storeString(KEY_PASSWORD, password);
    }

    public void removePassword() {
        remove(KEY_PASSWORD);
    }

    public String receivePassword() {
        return receiveString(KEY_PASSWORD);
    }

    public boolean hasSid() {
        return hasEntry(KEY_SID);
    }

    public void storeSid(String sessionId) {
        storeString(KEY_SID, sessionId);
    }

    public void removeSid() {
        remove(KEY_SID);
    }

    public String receiveSid() {
        return receiveString(KEY_SID);
    }

    public void storeEmail(String email) {
        storeString(KEY_EMAIL, email);
    }

    public String receiveEmail() {
        return receiveString(KEY_EMAIL);
    }

    public void removeEmail() {
        remove(KEY_EMAIL);
    }
}
