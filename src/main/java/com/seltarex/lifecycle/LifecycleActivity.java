/*
 * Keeps a list of bound components and forwards onStart, onActivityResult and onDestroy to each of
 * them in bind order, always after the activity's own super call. After the destroy callbacks the
 * list is cleared.
 */
package com.seltarex.lifecycle;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity that passes its lifecycle on to the components bound to it.
 */
public abstract class LifecycleActivity extends FragmentActivity {

    private final List<LifecycleComponent> components = new ArrayList<LifecycleComponent>();

    /**
     * There is no duplicate check, so a component bound twice gets every callback twice.
     */
    protected void bindComponentToLifecycle(LifecycleComponent component) {
        components.add(component);
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (LifecycleComponent component : components) {
            component.onStart();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (LifecycleComponent component : components) {
            component.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifecycleComponent component : components) {
            component.onDestroy();
        }
        // Drops the references to the components once they have had their last callback.
        components.clear();
    }
}
