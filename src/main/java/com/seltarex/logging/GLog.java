/*
 * Static wrappers over android.util.Log for the verbose, debug and error levels, all gated by one
 * static flag that starts on.
 */
package com.seltarex.logging;

import android.util.Log;

/**
 * Logging through android.util.Log that can be switched off as a whole.
 */
public final class GLog {

    private static boolean loggingEnabled = true;

    private GLog() {
    }

    /**
     * Switching off only skips the Log call; callers still build their message strings.
     */
    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void v(String tag, String msg) {
        if (loggingEnabled) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (loggingEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (loggingEnabled) {
            Log.e(tag, msg);
        }
    }
}
