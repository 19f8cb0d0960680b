/*
 * Facade over AuthStorage for the login state: the server session id, optional email and password
 * credentials, and the Facebook session. Being logged in means only that a session id is stored;
 * stored credentials alone do not count. logout closes and clears any active Facebook session,
 * then deletes the credentials and the session id.
 */
package com.seltarex.lettersforfriends.auth;

import android.content.Context;

import com.facebook.Session;

public class AuthManager {

    public static final String[] FACEBOOK_READ_PERMISSIONS = { "user_friends" };

    private AuthStorage storage;

    public AuthManager(Context context) {
        storage = new AuthStorage(context);
    }

    /**
     * True whenever a password is stored, whether or not an email is.
     */
    public boolean hasEmailLogin() {
        return storage.hasPassword();
    }

    public void removeSessionId() {
        storage.removeSid();
    }

    public void setSessionId(String sessionId) {
        storage.storeSid(sessionId);
    }

    public String getSessionId() {
        return storage.receiveSid();
    }

    public void setLoginCredentials(String email, String password) {
        setLoginEmail(email);
        setLoginPassword(password);
    }

    private void setLoginEmail(String email) {
        storage.storeEmail(email);
    }

    public void setLoginPassword(String password) {
        storage.storePassword(password);
    }

    public String receiveEmail() {
        return storage.receiveEmail();
    }

    public String receivePassword() {
        return storage.receivePassword();
    }

    public void removeLoginCredentials() {
        storage.removeEmail();
        storage.removePassword();
    }

    public void logout() {
        Session fbSession = Session.getActiveSession();
        if (fbSession != null) {
            fbSession.closeAndClearTokenInformation();
            // Clearing the active session as well makes Session.getActiveSession return null
            // afterwards, so the next Facebook login starts from scratch.
            Session.setActiveSession(null);
        }

        removeLoginCredentials();
        removeSessionId();
    }

    public boolean hasSession() {
        return storage.hasSid();
    }

    public boolean isLoggedIn() {
        return hasSession();
    }
}
