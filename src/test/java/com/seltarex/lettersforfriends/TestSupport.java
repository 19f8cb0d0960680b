package com.seltarex.lettersforfriends;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server once and points the app's API host and the CPS host at it; waits for
 * requests that run off the main thread.
 */
public final class TestSupport {

    private static StubServer server;

    private TestSupport() {
    }

    /** Call before the Application is created (a static block of the test class). */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
            System.setProperty("lettersforfriends.apiHost", server.getUrl() + "/service");
            System.setProperty("cps.serviceHost", server.getUrl() + "/cps");
        }
        return server;
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
