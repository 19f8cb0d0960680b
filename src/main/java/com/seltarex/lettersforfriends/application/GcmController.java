/*
 * Makes sure the device holds a GCM registration ID for the current app version, and requests one
 * from GCM in the background when storage has none. fetchIfRequired first checks Google Play
 * Services, then asks GcmStorage for the saved ID. An empty string triggers fetchRegId, and
 * GcmStorage also returns one after an app update. The background task writes the new ID back to
 * GcmStorage, so getGcmRegistrationId returns empty until that task has finished.
 */
package com.seltarex.lettersforfriends.application;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.os.AsyncTaskCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class GcmController {
    private static final String TAG = "GcmController";
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private GoogleCloudMessaging gcm;
    private GcmStorage storage;
    private final Context context;

    public GcmController(Context context) {
        this.context = context;
        this.gcm = GoogleCloudMessaging.getInstance(context);
        storage = new GcmStorage(context);
    }

    public String getGcmRegistrationId() {
        return storage.getRegId();
    }

    /**
     * Can be called on every start: once an ID for the current app version is stored, no network
     * request is made, and a failed registration leaves storage empty so the next call retries.
     */
    public void fetchIfRequired() {
        // Check device for Play Services APK. If check succeeds, proceed with
        //  GCM registration.
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(context);
            String regid = storage.getRegId();

            if (regid.isEmpty()) {
                fetchRegId();
            }
        } else {
            Log.i(TAG, "No valid Google Play Services APK found.");
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK and
     * log the reason if it doesn't.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);

        // Only SUCCESS counts as available; a user-recoverable result is only logged here, no
        // dialog is shown, and registration is skipped.
        if (resultCode == ConnectionResult.SUCCESS) {
            return true;
        } else {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                Log.i(TAG, "Play Services update required.");
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
    }


    /**
     * Registers the application with GCM servers asynchronously.
     * <p>
     * Stores the registration ID and the app versionCode in the application's
     * shared preferences.
     */
    private void fetchRegId() {
        // executeParallel runs the task on the thread pool executor instead of the default serial
        // one, so the blocking register call does not queue behind other AsyncTasks.
        AsyncTaskCompat.executeParallel(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                String regId;

                try {
                    // register blocks on the network; an IOException leaves storage untouched, so
                    // a later fetchIfRequired tries again.
                    regId = gcm.register(SENDER_ID);
                } catch (IOException ex) {
                    Log.e(TAG, "error while registering for gcm", ex);
                    return null;
                }

                if (regId != null) {
                    storage.setRegId(regId);
                } else {
                    Log.e(TAG, "received null as registration id");
                }

                return null;
            }
        });
    }
}
