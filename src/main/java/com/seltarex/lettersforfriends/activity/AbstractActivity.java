package com.seltarex.lettersforfriends.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.seltarex.lettersforfriends.api.RequestExecutionContext;
import com.seltarex.lettersforfriends.api.RequestFactory;
import com.seltarex.lettersforfriends.api.UserUpdateListener;
import com.seltarex.lettersforfriends.api.entity.Game;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.api.entity.Rules;
import com.seltarex.lettersforfriends.application.LettersForFriends;
import com.seltarex.lettersforfriends.auth.AuthManager;
import com.seltarex.lettersforfriends.controller.ErrorHandler;
import com.seltarex.lettersforfriends.dialog.LoadingIndicator;
import com.seltarex.lettersforfriends.model.CurrentGameSingleton;
import com.seltarex.lettersforfriends.multimedia.SoundEffects;
import com.seltarex.lettersforfriends.purchase.BillingContext;
import com.seltarex.lettersforfriends.view.CustomActionBarLayoutHelper;
import com.seltarex.lifecycle.LifecycleActivity;

import java.util.Arrays;

/**
 * Base class for all activities of the LettersForFriends application,
 * synchronizes the Coins counter of all activities and handles session (such as creation of
 * fb session and login management).
 */
public abstract class AbstractActivity extends LifecycleActivity {

    /**
     * Called in case a facebook session is opened/closed
     * 
     * @param session
     * @param state
     * @param exception
     */
    protected void onSessionStateChange(Session session, SessionState state,
            Exception exception) {
        // Default only logs; states that are neither opened nor closed log nothing.
        if (state.isOpened()) {
            Log.i("Facebook", "Logged in...");
        }
        else if (state.isClosed()) {
            Log.i("Facebook", "Logged out...");
        }
    }

    /**
     * facebook Session state change callback.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            // Routes both UiLifecycleHelper and openActiveSession events here, so subclass
            // overrides of onSessionStateChange see all of them.
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * Opens a new active fb session if none is open yet.
     */
    protected final void openFacebookSession() {
        // The true flag lets the facebook login UI appear.
        if (!isFacebookSessionOpen())
            Session.openActiveSession(this, true, Arrays.asList(AuthManager.FACEBOOK_READ_PERMISSIONS), callback);
    }

    /**
     * @return true if an active facebook session is open, otherwise false.
     */
    protected final boolean isFacebookSessionOpen() {
        // The null check must come first, or isOpened() fails when no session exists.
        return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
    }

    /**
     * Must receive every lifecycle call below, in step with this activity.
     */
    private UiLifecycleHelper uiHelper;

    /**
     * Error handler, executing and displaying error dialogs.
     */
    protected ErrorHandler errorHandler;

    private LoadingIndicator indicator;

    private CustomActionBarLayoutHelper actionBarHelper;

    /** {@inheritDoc} */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and given the saved state, so the facebook session state
        // can be restored.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        errorHandler = ErrorHandler.createDefault(this, false);
        indicator = new LoadingIndicator(this);
        // Subclasses must call super.onCreate before setContentView, because onContentChanged uses
        // this helper.
        actionBarHelper = new CustomActionBarLayoutHelper(this);
    }

    /**
     * Creates a new {@link BillingContext} for all request related payments.
     * The BillingContext differs from the default billing context, since it uses the request
     * execution context of this specific activity.
     * 
     * @return the new billing context
     */
    protected BillingContext createBillingContext() {
        // A new context per call, bound to this activity's loading indicator.
        RequestExecutionContext requestContext = new RequestExecutionContext();
        requestContext.setIndicator(getLoadingIndicator());
        requestContext.setRequestFactory(getRequestFactory());
        return new BillingContext(getApplicationContext(), requestContext, getOwnUser());
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs on every setContentView, so the action bar layout is rebuilt each time.
        initializeActionBar();
    }

    /**
     * Takes care of the actionbar initialization.
     */
    private void initializeActionBar() {
        actionBarHelper.initializeLayout();
        if (isBackButtonEnabled()) {
            actionBarHelper.enableBackButton();
        }
        else {
            actionBarHelper.hideBackButton();
        }
    }

    /**
     * Get the request factory associated with application.
     * 
     * @return the requestfactory.
     */
    protected final RequestFactory getRequestFactory() {
        return getApplicationContext().getRequestFactory();
    }

    /**
     * The actionBar helper can be used to add events to the current ActionBar.
     * 
     */
    public CustomActionBarLayoutHelper getActionBarHelper() {
        return actionBarHelper;
    }

    /**
     * Got the soundEffects associated with this activity
     * 
     * @return returns the activities soundEffects.
     */
    public SoundEffects getSoundEffects() {
        return getApplicationContext().getSoundEffects();
    }

    /**
     * Is called when the actionBar back button is pressed, default behavior is to call
     * {@link #onBackPressed()} method.
     * <p>
     * Override this method if you want to provide a custom reaction on back button press (e.g. don't go back to the
     * previous activity but the GameListActivity.
     */
    protected void handleActionBarBack() {
        onBackPressed();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
        // The user can be null; the coin display is then left unchanged.
        if (getOwnUser() != null) {
            actionBarHelper.setCoins(getOwnUser().getCoins());
        }
        // Paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        Session session = Session.getActiveSession();
        // Replays the current state to onSessionStateChange on each resume; other states are
        // skipped.
        if (session != null &&
                (session.isOpened() || session.isClosed())) {
            onSessionStateChange(session, session.getState(), null);
        }
        uiHelper.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    /** {@inheritDoc} */
    @Override
    protected void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // Any loading screen is closed when the activity stops, even if a request is still
        // running.
        hideIndicator();
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        // When disabled, hardware back does nothing, and so does the action bar back unless
        // handleActionBarBack is overridden.
        if (isBackButtonEnabled()) {
            super.onBackPressed();
        }
    }

    /**
     * Is it allowed to go back to the previous activity by this activity?
     * 
     * @return true if going to the previous activity is allowed, otherwise false.
     */
    protected abstract boolean isBackButtonEnabled();

    /**
     * Gets the
     * {@link LettersForFriends} of this activity, is a shortcut for
     * <code>(LettersForFriends)getApplicationContext();</code>.
     */
    @Override
    public LettersForFriends getApplicationContext() {
        // The cast fails if the application class is not LettersForFriends.
        return (LettersForFriends) super.getApplicationContext();
    }

    /**
     * Gets the current user of the application.
     */
    public OwnUser getOwnUser() {
        return getApplicationContext().getOwnUser();
    }

    /**
     * Gets the game rules of the application.
     */
    public Rules getRules() {
        return getApplicationContext().getRules();
    }

    /**
     * Opens a loading screen.
     */
    public void showIndicator() {
        indicator.show();
    }

    /**
     * Close the loading screen.
     */
    public void hideIndicator() {
        indicator.hide();
    }

    /**
     * Displays a loading screen with a custom description.
     * 
     * @param message Displayed message.
     */
    public void showIndicator(int message) {
        indicator.show(message);
    }

    /**
     * Gets the errorHandler of this activity.
     * 
     * @return the activities errorHandler.
     */
    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    /**
     * Get the global authmanager.
     * 
     * @return get the authmanager.
     */
    public AuthManager getAuthManager() {
        return getApplicationContext().getAuthManager();
    }

    /**
     * Get the current LoadingIndicator.
     * 
     * @return the LoadingIndicator ot be used.
     */
    public LoadingIndicator getLoadingIndicator() {
        return indicator;
    }

    /**
     * Change the visibility of a view specified by id.
     * Can be used to hide or show views.
     * 
     * @param id Id of the view which should be changed.
     * @param isVisible true if item should be visible, false if not.
     */
    protected void setViewIsVisible(int id, boolean isVisible) {
        // findViewById returns null for an id not in the layout, which then fails below.
        setViewIsVisible(findViewById(id), isVisible);
    }

    /**
     * Change the visiblity of a view.
     * Can be used to hide or show views.
     * 
     * @param view the view to be changed
     * @param isVisible true if item should be visible, false if not.
     */
    protected void setViewIsVisible(View view, boolean isVisible) {
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        }
        else {
            // GONE rather than INVISIBLE, so a hidden view takes no layout space.
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Go to the GameList activity.
     */
    protected void gotoMainActivity() {
        Intent intent = new Intent(this, GameList.class);
        // Reuses an existing GameList instance and finishes everything above it instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Go to the Match activity.
     * 
     * @param game current game.
     */
    protected void gotoMatchActivity(Game game) {
        // The game reaches MatchActivity through CurrentGameSingleton, not as an intent extra.
        CurrentGameSingleton.createInstance(game);
        gotoMatchActivity();
    }

    /**
     * Goto game result activity.
     */
    protected void gotoGameResultActivity() {
        Intent intent = new Intent(this, GameResultActivity.class);

        startActivity(intent);

    }

    /**
     * Go to the Match activity for the current game.
     */
    protected void gotoMatchActivity() {
        Intent intent = new Intent(this, MatchActivity.class);
        // Without SINGLE_TOP, an existing MatchActivity is finished and recreated along with
        // clearing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Go to the Shop activity.
     */
    public void gotoShopActivity() {
        Intent intent = new Intent(this, ShopActivity.class);
        startActivity(intent);
    }

    /**
     * Goto Login activity.
     */
    protected void gotoLogin() {
        Intent intent = new Intent(this, PreLogin.class);
        startActivity(intent);
        // Finished so back from the login screen does not return here.
        finish();
    }

    /**
     * Go to the Premium activity.
     */
    protected void gotoPremiumActivity() {
        Intent intent = new Intent(this, PremiumActivity.class);
        intent.putExtra(PremiumActivity.EXTRA_INTERSTITIAL, false);
        startActivity(intent);
    }

    /**
     * Remove an amount of coins form the current user.
     * Will result in an update of the actionBarHelper
     * 
     * @param price Amount of coins to remove
     */
    protected void removeCoins(int price) {
        // Unlike onStart, this assumes a logged-in user; a null user fails here.
        getOwnUser().removeCoins(price);
        getActionBarHelper().setCoins(getOwnUser().getCoins());
    }

    /**
     * Sets the title in the action bar and of the activity.
     * 
     * @param title Title to display.
     */
    @Override
    public void setTitle(CharSequence title) {
        actionBarHelper.setTitle(title);
        super.setTitle(title);
    }

    /**
     * Sets the title of the current activity.
     */
    @Override
    public void setTitle(int titleId) {
        // Goes through setTitle(CharSequence) so the action bar title is updated too.
        setTitle(getString(titleId));
    }

    /**
     * Display a tost.
     * 
     * @param message Message displayed in the toast
     */
    protected void toast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Display a tost.
     * 
     * @param message Message displayed in the toast
     */
    protected void toast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Go to the Chat activity.
     * 
     * @param game Match from where the chat activity is opened
     */
    protected void gotoChatActivity(Game game) {
        CurrentGameSingleton.createInstance(game);
        gotoChatActivity();
    }

    /**
     * Go to the Chat activity.
     */
    protected void gotoChatActivity() {
        Intent intent = new Intent(this, ChatActivity.class);
        startActivity(intent);
    }

    /**
     * Safe guards to ensure the argument is not null.
     * Should be called after super.onCreate to prevent errors
     * 
     * @param arg the object to check
     * @return true if object not null, and false if object is null
     */
    protected boolean assureNotNull(Object arg) {
        // finish() does not end the caller's method, so callers must stop their own work when
        // false is returned.
        if (arg == null) {
            gotoMainActivity();
            finish();
            return false;
        }
        return true;
    }

    /**
     * Returns a userupdate listener to be used by server-requests in the activity,
     * The listener will sync the current ownuser with the updated one given by
     * the server, and update the coins.
     * 
     * @return the UserupdateListener
     */
    protected UserUpdateListener getUserUpdateListener() {
        return new UserUpdateListener() {

            @Override
            public void onUpdate(OwnUser user) {
                // The user is stored even when null; coins are only updated for a non-null user.
                getApplicationContext().setOwnUser(user);
                if (user != null)
                    actionBarHelper.setCoins(user.getCoins());
            }
        };
    }
}
