/*
 * Launches the app at its Splash activity under Robolectric, with the StubServer from TestSupport
 * running, and follows each started intent to the next screen. When no new activity has started
 * for a while, it prints the class of the last screen and the texts visible on it.
 */
package com.seltarex.lettersforfriends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltarex.lettersforfriends.activity.Splash;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Starts the stand-in server and the app from its launcher; prints the screen that settles. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Running this before Robolectric creates the Application for the test method lets the app
     * read the host properties that TestSupport.server sets.
     */
    @BeforeClass
    public static void server() {
        System.out.println("Stand-in server at " + TestSupport.server().getUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(Splash.class).setup().get();
        // Runs main-looper tasks posted with delays of up to two seconds of looper time, so they
        // fire before the first check for a started activity.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The counter resets whenever a new activity starts, so the loop ends only after 50 passes
        // in a row with none started. At 20 ms a pass, that is about one second of quiet.
        for (int quiet = 0; quiet < 50; quiet++) {
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // Builds the class named in the intent and drives it to resumed, passing the
                // intent so its extras reach the new screen; this cast is the unchecked one.
                screen = Robolectric.buildActivity((Class<Activity>) Class.forName(
                        next.getComponent().getClassName()), next).setup().get();
                quiet = 0;
            }
            // The sleep gives requests on other threads time to answer before idling runs what
            // they posted back to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Prints only shown TextViews with non-empty text; buttons are TextView subclasses, so
        // their labels appear too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        // Walks the tree depth first in child order; the instanceof test in the condition ends the
        // loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
