/*
 * Base for login screens. It keeps back navigation enabled, swaps in its own non-verbose
 * ErrorHandler and offers an email login and a facebook-token login. Each flow builds a request
 * through the application's RequestFactory with the shared user-update listener and shows the
 * loading indicator while it runs. On success it stores the session id and opens the game list.
 * The two flows clear stored authentication state differently on failure.
 */
package com.seltarex.lettersforfriends.activity;

import android.os.Bundle;

import com.seltarex.lettersforfriends.api.RequestResultListener;
import com.seltarex.lettersforfriends.api.domain.auth.EmailLoginResult;
import com.seltarex.lettersforfriends.api.domain.auth.FbLoginResult;
import com.seltarex.lettersforfriends.auth.AuthManager;
import com.seltarex.lettersforfriends.controller.ErrorHandler;
import com.seltarex.remote.Request;
import com.seltarex.remote.exception.RemoteException;

/**
 * Common base class for activities in the login process.
 */
public abstract class AbstractLoginActivity extends AbstractActivity {

    /**
     * Hides the protected errorHandler of AbstractActivity; getErrorHandler and the facebook flow
     * both use this instance.
     */
    private ErrorHandler errorHandler;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the parent's default handler already exists and this one
        // replaces it for everything that calls getErrorHandler.
        errorHandler = new ErrorHandler(this);
        errorHandler.setVerbose(false);
    }

    /** {@inheritDoc} */
    @Override
    protected boolean isBackButtonEnabled() {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Loges in with email and password credencials.
     * 
     * @param email
     * @param password
     */
    protected void sendEmailLoginRequest(final String email,
            final String password) {
        Request<EmailLoginResult> r = getRequestFactory()
                .createEmailLoginRequest(getUserUpdateListener(), email,
                        password);
        r.setIndicator(getLoadingIndicator());
        // The result listener is attached before execute, so it receives the outcome.
        r.addRequestListener(new RequestResultListener<EmailLoginResult>() {

            @Override
            public void onSuccess(EmailLoginResult result) {
                AuthManager auth = getAuthManager();
                auth.setSessionId(result.getSid());
                auth.setLoginCredentials(email, password);
                // Unlike the facebook flow, finish() closes this login screen after the game list
                // opens.
                gotoMainActivity();
                finish();
            }

            @Override
            public void onException(Request<EmailLoginResult> request,
                    Exception e) {
                // A general failure drops only the session id and keeps the saved email and
                // password.
                getAuthManager().removeSessionId();
                getErrorHandler().handleException(e);
            }

            @Override
            public void onRemoteException(RemoteException e) {
                AuthManager auth = getAuthManager();
                // An error reported by the server removes the saved credentials as well as the
                // session id.
                auth.removeLoginCredentials();
                auth.removeSessionId();
                getErrorHandler().handleException(e);
            }

        });
        r.execute();
    }

    /**
     * Logs in a user with a facebook access token.
     * 
     * @param accessToken
     */
    protected void loginWithAccessToken(final String accessToken) {
        Request<FbLoginResult> r = getRequestFactory()
                .createFbLoginRequest(getUserUpdateListener(), accessToken);
        r.setIndicator(getLoadingIndicator());
        r.addRequestListener(new RequestResultListener<FbLoginResult>() {

            @Override
            public void onSuccess(FbLoginResult result) {
                // Only the session id is stored; no credentials are saved for the facebook flow.
                getAuthManager().setSessionId(result.getSid());
                gotoMainActivity();
            }

            @Override
            public void onException(Request<FbLoginResult> request, Exception e) {
                // Both failure paths log out completely, unlike the email flow, which treats the
                // two kinds of failure differently.
                getAuthManager().logout();
                errorHandler.handleException(e);
            }

            @Override
            public void onRemoteException(RemoteException e) {
                getAuthManager().logout();
                errorHandler.handleException(e);
            }
        });
        r.execute();
    }
}
