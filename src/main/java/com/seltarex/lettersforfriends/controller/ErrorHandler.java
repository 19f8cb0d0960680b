/*
 * Turns request failures and other errors into user-facing dialogs and navigation for one
 * activity. handleException routes server-side RemoteExceptions by response code: a lost session
 * logs the user out and custom codes open a message screen. Every other exception goes through a
 * message lookup into an OK dialog. Confirming either dialog kind calls the
 * onDialogShownAndConfirmed hook, which is empty here and which subclasses override to act
 * afterwards. The verbose flag is off by default; when set, it switches messages to raw exception
 * text and turns on stack trace printing.
 */
package com.seltarex.lettersforfriends.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.activity.AbstractActivity;
import com.seltarex.lettersforfriends.activity.GameList;
import com.seltarex.lettersforfriends.activity.PreLogin;
import com.seltarex.lettersforfriends.activity.ServerMessage;
import com.seltarex.lettersforfriends.api.RequestErrorHandler;
import com.seltarex.lettersforfriends.api.RequestResultCodes;
import com.seltarex.lettersforfriends.auth.AuthManager;
import com.seltarex.remote.exception.HttpNotAvailableException;
import com.seltarex.remote.exception.RemoteException;
import com.google.common.base.Strings;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorHandler implements RequestErrorHandler {
    private boolean verbose = false;
    private AbstractActivity activity;

    public ErrorHandler(AbstractActivity context) {
        setActivity(context);
    }

    /**
     * The default handler backs off to GameList once the user confirms a dialog.
     */
    public static ErrorHandler createDefault(AbstractActivity context, boolean verbose) {
        BackOffErrorHandler errorHandler = new BackOffErrorHandler(context, GameList.class);
        errorHandler.setVerbose(verbose);
        return errorHandler;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void showErrorDialog() {
        showErrorDialog(getActivity().getString(R.string.unknownError));
    }

    public void showErrorDialog(int stringId) {
        showErrorDialog(getActivity().getString(stringId));
    }

    public void showErrorDialog(String message) {
        // A null or empty text falls back to the generic error string, so the dialog never appears
        // blank.
        if ("".equals(message) || message == null) {
            message = activity.getString(R.string.error);
        }

        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDialogShownAndConfirmed();
            }
        }).show();
    }

    public void showExceptionDialog(Exception exception) {

        printStacktrace(exception);

        String message = getStringForException(exception);

        showErrorDialog(message);
    }

    /**
     * Checks run in order. A RemoteException always shows its server response string, even in
     * verbose mode. Otherwise verbose shows the raw message, network failures map to the
     * no-internet text, an HttpNotAvailableException maps to service-not-available, and anything
     * else maps to unknown error. For example, a SocketTimeoutException with verbose off yields
     * the no-internet string.
     */
    private String getStringForException(Exception exception) {
        return exception instanceof RemoteException ? ((RemoteException) exception).getResponseString() :
                verbose ? exception.getLocalizedMessage() :
                isInternetException(exception) ? getActivity().getString(R.string.noInternet) :
                exception instanceof HttpNotAvailableException ? activity.getString(R.string.serviceNotAvailable) :
                        getActivity().getString(R.string.unknownError);
    }

    private boolean isInternetException(Exception exception) {
        return exception instanceof SocketException ||
                exception instanceof UnknownHostException ||
                exception instanceof SocketTimeoutException ||
                exception instanceof ConnectException;
    }

    public void showFacebookError(String localizedMessage) {
        showErrorDialog(getFacebookErrorMessage(localizedMessage));
    }

    private String getFacebookErrorMessage(String facebookError) {
        // A null error text becomes empty, which leaves only the prefix and a trailing space.
        return getActivity().getString(R.string.facebookFailure) + " " + Strings.nullToEmpty(facebookError);
    }

    public void showDialog(int stringId) {
        showDialog(getActivity().getString(stringId));
    }

    /**
     * Unlike showErrorDialog, this shows an empty or null message as it is.
     */
    public void showDialog(String message) {
        new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onDialogShownAndConfirmed();
            }
        }).show();
    }

    /**
     * Finishing the current activity after starting login keeps it off the back stack.
     */
    public void gotoLogin() {
        Intent intent = new Intent(getActivity(), PreLogin.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    public void printStacktrace(Exception error) {
        if (verbose) {
            error.printStackTrace();
        }
    }

    @Override
    public void handleException(Exception exception) {
        if (exception instanceof RemoteException) {
            handleRemoteException((RemoteException) exception);
        } else {
            showExceptionDialog(exception);
        }
    }

    protected void handleRemoteException(RemoteException exception) {
        // A lost session clears the cached games, the stored own user and the saved session id
        // before opening login, so the next sign-in starts from an empty state.
        if (exception.getResponseCode() == RequestResultCodes.ERR_SESSION_LOST) {
            activity.getApplicationContext().getGameRepository().clear();
            activity.getApplicationContext().setOwnUser(null);
            AuthManager auth = new AuthManager(getActivity());
            auth.removeSessionId();
            gotoLogin();
        } else if (exception.getResponseCode() == RequestResultCodes.ERR_CUSTOM) {
            Intent intent = new Intent(activity, ServerMessage.class);
            intent.putExtra(ServerMessage.EXTRA_MESSAGE, exception.getResponseString());
            activity.startActivity(intent);
        } else {
            showErrorDialog(exception.getResponseString());
        }
    }

    /**
     * Called after the OK button of either dialog kind is pressed and the dialog is dismissed.
     */
    protected void onDialogShownAndConfirmed() {
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(AbstractActivity activity) {
        this.activity = activity;
    }

}
