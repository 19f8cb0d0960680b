/*
 * Application subclass that builds the app-wide shared objects on start-up and hands them to the
 * rest of the app through getters. onCreate runs in a fixed order: crash reporting first, then the
 * version name, which RequestFactory needs as its client version. Authentication, the API request
 * factory, stored preferences (which seed SoundEffects) and the shared remote image loader follow,
 * and the CPS and Flurry SDKs come last. OwnUser, Rules and the inventory flag are mutable state
 * that other code sets later; OwnUser and Rules stay null until then.
 */
package com.seltarex.lettersforfriends.application;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.seltarex.cps.CpsConfiguration;
import com.seltarex.cps.CpsController;
import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.api.RequestFactory;
import com.seltarex.lettersforfriends.api.entity.OwnUser;
import com.seltarex.lettersforfriends.api.entity.Rules;
import com.seltarex.lettersforfriends.auth.AuthManager;
import com.seltarex.lettersforfriends.model.GameListRepository;
import com.seltarex.lettersforfriends.multimedia.SoundEffects;
import com.seltarex.logging.GLog;
import com.seltarex.util.Language;
import com.github.ignition.core.widgets.RemoteImageView;
import com.github.ignition.support.images.remote.RemoteImageLoader;

public class LettersForFriends extends Application {

    private static final String API_HTTP_HOST = "https://api.puzzle-host.example/service";

    private AuthManager auth;

    private RequestFactory requestFactory;

    private OwnUser ownUser;

    private Rules rules;

    private GameListRepository gameRepository;

    private Preferences preferences;

    private SoundEffects soundEffects;

    private String versionName;

    /**
     * Starts true on every process start; other code reads and resets it through the accessors
     * below.
     */
    private boolean updateInventoryPending = true;

    private RemoteImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();

        // Started before anything else so that crashes in the remaining setup are reported.
        Crashlytics.start(this);

        try {
            final PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty name is passed on to RequestFactory and Flurry instead of failing start-up.
            versionName = "";
        }

        auth = new AuthManager(this);

        // The lettersforfriends.apiHost system property, when set, overrides the built-in API
        // host.
        requestFactory = new RequestFactory(this, auth, System.getProperty("lettersforfriends.apiHost", API_HTTP_HOST));
        requestFactory.setGameLanguage(getString(R.string.gameLanguage));
        // getVersion depends on versionName having been set above; moving this earlier would pass
        // null.
        requestFactory.setClientVersion(getVersion());

        gameRepository = new GameListRepository();

        preferences = new Preferences(this);

        soundEffects = new SoundEffects(this);
        // Sound effects start from the stored setting, which defaults to enabled.
        soundEffects.setEnabled(preferences.isSoundEnabled());

        GLog.setLoggingEnabled(false);

        // The loader gets the application context rather than an Activity, and
        // setSharedImageLoader makes every RemoteImageView use this one instance.
        imageLoader = new RemoteImageLoader(getApplicationContext(), true);
        RemoteImageView.setSharedImageLoader(imageLoader);

        initCps();
        initFlurry();
    }

    private void initCps() {
        final CpsConfiguration cpsConfig = new CpsConfiguration();
        cpsConfig.setAppId(getString(R.string.cpsAppId));
        cpsConfig.setAppSecret(getString(R.string.cpsAppSecret));
        cpsConfig.setContext(this);
        cpsConfig.setLanguage(Language.getDefaultLanguage());

        CpsController.init(cpsConfig);
    }

    private void initFlurry() {
        FlurryAgent.setCaptureUncaughtExceptions(true);
        FlurryAgent.setLogEnabled(true);
        // Relies on versionName already being read, which onCreate guarantees by calling this
        // last.
        FlurryAgent.setVersionName(versionName);
        FlurryAgent.init(this, getString(R.string.flurryId));
    }

    public RemoteImageLoader getImageLoader() {
        return imageLoader;
    }

    public String getVersion() {
        return versionName;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public AuthManager getAuthManager() {
        return auth;
    }

    public RequestFactory getRequestFactory() {
        return requestFactory;
    }

    /**
     * Null until setOwnUser has been called.
     */
    public OwnUser getOwnUser() {
        return ownUser;
    }

    public void setOwnUser(OwnUser ownUser) {
        this.ownUser = ownUser;
    }

    public void setRules(Rules rules) {
        this.rules = rules;
    }

    public Rules getRules() {
        return rules;
    }

    public GameListRepository getGameRepository() {
        return gameRepository;
    }

    public SoundEffects getSoundEffects() {
        return soundEffects;
    }

    public boolean isUpdateInventoryPending() {
        return updateInventoryPending;
    }

    public void setUpdateInventoryPending(boolean updateInventoryPending) {
        this.updateInventoryPending = updateInventoryPending;
    }
}
