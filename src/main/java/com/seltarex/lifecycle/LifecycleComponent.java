/*
 * Callbacks that a bound component gets from LifecycleActivity, each one after the activity's own
 * handling.
 */
package com.seltarex.lifecycle;

import android.content.Intent;

/**
 * A part of an activity that follows its lifecycle once bound with
 * {@link LifecycleActivity#bindComponentToLifecycle(LifecycleComponent)}.
 */
public interface LifecycleComponent {

    void onStart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
