/*
 * Builds the GET requests sent to the CPS ad server, one factory method per endpoint. The
 * constructor fills a single CpsParams instance once with app and device values. Each
 * create*Request call then turns it into a Parameters list through createArgs. Email and premium
 * flag are written into that shared instance before the list is built, so they stay set for later
 * calls, including the all-apps request.
 */
package com.seltarex.cps.internal.request;

import com.seltarex.cps.CpsConfiguration;
import com.seltarex.cps.CpsController;
import com.seltarex.remotevolley.ApiRequest;
import com.seltarex.remotevolley.ApiRequestFactory;
import com.seltarex.remotevolley.Parameters;
import com.seltarex.remotevolley.RequestListener;

import java.util.ArrayList;

/**
 * Used to create different ads requests.
 */
public class CpsRequestFactory extends ApiRequestFactory {

    /**
     * Mutable state shared by every request from this factory: whatever one call writes here is
     * still present for the next.
     */
    private CpsParams params = new CpsParams();

    /**
     * Creates a new request factory.
     * 
     * @param configuration the CPS configuration
     */
    public CpsRequestFactory(CpsConfiguration configuration) {
        super(configuration.getApplicationContext(), configuration
                .getServiceHost(), 2);
        params.setAppId(configuration.getAppId());
        params.setDeviceId(CpsController
                .getUniqueDeviceId(configuration.getApplicationContext()));
        // The tablet flag is set to 0 here and never changed afterwards.
        params.setIsTablet(0);
        params.setLanguage(configuration.getLanguage());
        params.setOs("android");
        params.setOsVersion(String.valueOf(CpsController.getAndroidApiLevel()));
        params.setSecret(configuration.getAppSecret());
    }

    /**
     * A null email also overwrites any email stored by an earlier call, so that email is then left
     * out of the arguments.
     */
    private Parameters createArgs(String email, boolean isPremium) {
        params.setEmail(email);
        params.setIsPremium(isPremium);
        return createArgs();
    }

    private Parameters createArgs() {
        // Keys are fixed names; the hash value is read from params after all setters above have
        // run.
        Parameters apiParams = new Parameters()
                .add("deviceId", params.getDeviceId())
                .add("language", params.getLanguage())
                .add("appId", params.getAppId())
                .add("os", params.getOs())
                .add("osVersion", params.getOsVersion())
                .add("isTablet", params.getIsTablet())
                .add("isPremium", params.getIsPremium())
                .add("hash", params.getSignatureHash());
        String email = params.getEmail();
        // Email is added only when present, so requests made before any email is set carry no
        // email key.
        if (email != null) {
            apiParams.add("email", email);
        }
        // Features become indexed keys, e.g. two features give features[0] and features[1].
        String[] features = CpsController.getFeatures();
        for (int i = 0; i < features.length; i++) {
            apiParams.add("features[" + i + "]", features[i]);
        }
        CpsController controller = CpsController.getInstance();
        ArrayList<Integer> installedAppIds = controller.getInstalledAppIds();
        // When the controller returns null, the list stored by an earlier call stays in params and
        // is sent again.
        if (installedAppIds != null) {
            params.setInstalledAppIds(installedAppIds);
        }
        ArrayList<Integer> installedApps = params.getInstalledAppIds();
        for (int i = 0; i < installedApps.size(); i++) {

            apiParams.add("installedApps[" + i + "]",
                    installedApps.get(i));
        }
        return apiParams;
    }

    public ApiRequest<CpsListResult> createListRequest(String email,
            boolean isPremium, RequestListener<CpsListResult> listener) {
        return createGetRequest(CpsListResult.class, "/listapps", listener,
                createArgs(email, isPremium));
    }

    public ApiRequest<CpsInterstitialResult> createInterstitialRequest(
            String email, boolean isPremium,
            RequestListener<CpsInterstitialResult> listener) {
        return createGetRequest(CpsInterstitialResult.class, "/interstitial",
                listener, createArgs(email, isPremium));
    }

    public ApiRequest<CpsAppOfTheDayResult> createAppOfTheDayRequest(
            String email, boolean isPremium,
            RequestListener<CpsAppOfTheDayResult> listener) {
        return createGetRequest(CpsAppOfTheDayResult.class, "/appoftheday",
                listener, createArgs(email, isPremium));
    }

    public ApiRequest<CpsAllAppsResult> createAllAppsRequest(
            RequestListener<CpsAllAppsResult> listener) {
        // Uses createArgs() without arguments, so email and premium flag are whatever the last
        // list, interstitial or app-of-the-day call stored.
        return createGetRequest(CpsAllAppsResult.class, "/allapps", listener,
                createArgs());
    }

}
