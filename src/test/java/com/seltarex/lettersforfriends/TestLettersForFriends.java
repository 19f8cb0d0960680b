/*
 * Tracks resumed activities through lifecycle callbacks registered at create time. After each
 * test, it pauses them through the instrumentation, just as the system would.
 */
package com.seltarex.lettersforfriends;

import android.app.Activity;
import android.app.ActivityThread;
import android.os.Bundle;

import com.seltarex.lettersforfriends.application.LettersForFriends;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app as Robolectric runs it in the tests (robolectric.properties). When a test ends, it pauses
 * every activity that the test left resumed, as leaving the app would, so that no poll timer of
 * GameList or ChatActivity loads into a later test.
 */
public class TestLettersForFriends extends LettersForFriends implements TestLifecycleApplication {

    /**
     * Holds activities in resume order and drops each one when it pauses, so after a test it holds
     * just those still resumed.
     */
    private final List<Activity> resumed = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Only resume and pause matter for the tracking; the other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumed.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                resumed.remove(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Required by TestLifecycleApplication; nothing has to happen before a test or when the test
     * object is prepared.
     */
    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        // Iterates over a copy because callActivityOnPause fires onActivityPaused, which removes
        // the activity from resumed. Looping over the live list would throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(resumed)) {
            ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnPause(activity);
        }
    }
}
