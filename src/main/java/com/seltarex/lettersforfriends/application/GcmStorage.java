/*
 * Persists the GCM registration ID in a private "gcm" SharedPreferences file together with the app
 * versionCode it was obtained under, so an ID saved by an earlier version is treated as absent.
 * The versionCode is read once in the constructor. setRegId writes both values, and getRegId
 * returns the ID only when the stored version still matches.
 */
package com.seltarex.lettersforfriends.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Handles the gcm specific parts of the storage.
 */
class GcmStorage {

    private static final String KEY_REG_ID = "registration_id";
    private static final String KEY_APP_VERSION = "appVersion";

    private final int appVersion;

    private final SharedPreferences preferences;

    public GcmStorage(Context context) {
        preferences = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);

        appVersion = getAppVersion(context);
    }

    /**
     * Get the app version code from the manifest.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void setRegId(String regId) {
        // commit writes synchronously; GcmController calls this from its background task, so the
        // blocking write stays off the UI thread.
        preferences.edit()
                .putString(KEY_REG_ID, regId)
                .putInt(KEY_APP_VERSION, appVersion)
                .commit();
    }

    public String getRegId() {
        String registrationId = preferences.getString(KEY_REG_ID, "");

        if (registrationId.isEmpty()) {
            return "";
        }

        // A missing version falls back to Integer.MIN_VALUE, so an ID stored without a version is
        // rejected unless appVersion itself is that value.
        int registeredVersion = preferences.getInt(KEY_APP_VERSION, Integer.MIN_VALUE);
        // For example, an ID stored under version 7 read by version 8 yields empty, so
        // GcmController registers again; the stale entry stays until setRegId overwrites it.
        if (registeredVersion != appVersion) {
            return "";
        }

        return registrationId;
    }
}
