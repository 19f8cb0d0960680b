/*
 * Handles incoming GCM intents delivered by GcmBroadcastReceiver. For ordinary messages it parses
 * the JSON in the "payload" extra and posts a system notification when DisplayNotification accepts
 * it. It then rebroadcasts the raw payload inside the app package for receivers such as
 * PushReceiver. onHandleIntent runs on the IntentService worker thread and ends by releasing the
 * receiver's wake lock.
 */
package com.seltarex.lettersforfriends.application;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.seltarex.lettersforfriends.R;
import com.seltarex.lettersforfriends.activity.Splash;
import com.seltarex.lettersforfriends.gcm.DisplayNotification;
import com.seltarex.lettersforfriends.gcm.PushReceiver;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
    private static final String TAG = "GcmIntentService";

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);

        // Send errors, deleted-message notices and other message types are dropped, as is an empty
        // bundle.
        if (!extras.isEmpty() && GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            sendNotification(extras.getString("payload"));
        }
        // Placed after the handling so the device stays awake until the notification and broadcast
        // have been sent.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void sendNotification(String payload) {

        Log.d(TAG, "onMessage");
        JSONObject json;
        try {
            json = new JSONObject(payload);
        } catch (Exception e) {
            Log.w(TAG, "json error " + e.getMessage());
            return;
        }

        // Payloads that DisplayNotification rejects still reach the broadcast below; only the
        // system notification is skipped.
        if (DisplayNotification.accept(json)) {
            final Preferences prefs = new Preferences(this);

            DisplayNotification notification = new DisplayNotification(json);

            Intent intentSplash = new Intent(this, Splash.class);
            // Request code 0 with no flags reuses any matching existing PendingIntent, so every
            // notification opens Splash with the same intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intentSplash, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_push)
                    .setTicker(notification.getHeader())
                    .setContentTitle(notification.getHeader())
                    .setContentText(notification.getMessage())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true);

            if (prefs.isSoundEnabled()) {
                // Builds an android.resource URI of the form package/resourceId so the
                // notification plays the bundled bubble sound; when sound is off, no sound is set
                // on the builder.
                String uri = "android.resource://" + getPackageName() + "/" + R.raw.bubble;
                builder.setSound(Uri.parse(uri));
            }

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1 makes each new notification replace the previous one instead of
            // stacking.
            notificationManager.notify(1, builder.build());
        }

        // The action is the package name plus ".push", and setPackage limits delivery to this
        // app's own receivers, which read the raw string under EXTRA_PAYLOAD.
        Intent broadcast = new Intent(getPackageName() + ".push");
        broadcast.setPackage(getPackageName());
        broadcast.putExtra(PushReceiver.EXTRA_PAYLOAD, payload);
        sendBroadcast(broadcast);
    }
}
