/*
 * Forwards each received push message intent to the message service in this app while keeping the
 * device awake.
 */
package com.seltarex.lettersforfriends.application;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM messages and hands them to {@link GcmIntentService}, holding a wake lock until
 * the service has handled them.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Retargets the incoming intent at GcmIntentService in this package, so its extras reach
        // the service unchanged.
        intent.setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
        // Takes a wake lock before starting the service; the lock is held until
        // completeWakefulIntent is called with this intent.
        startWakefulService(context, intent);
    }
}
