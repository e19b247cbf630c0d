/*
 * Decides once per process how verbose reward logging is and caches that level in a static field.
 * Message lines with caller location are built only at the verbose level. logWithStack resolves
 * the level on every call and returns early below DEBUG_VERBOSE.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.content.Context;

public class RewardLogger {
    /**
     * Zero until first resolved. After that it holds 1 or 2 and is never looked up again, because
     * both values pass the greater-than-zero check.
     */
    public static int debugLevel;
    public static final int DEBUG = 1;
    public static final int DEBUG_VERBOSE = 2;

    public static int getDebugLevel(Context c) {
        try {
            if (debugLevel > 0)
                return debugLevel;

            // Verbose only when the debug package is installed; otherwise the lookup throws.
            c.getPackageManager()
                    .getApplicationInfo("com.igaworks.adpopcorn.debug", 0);
            debugLevel = DEBUG_VERBOSE;

        } catch (Exception e) {
            // Any failure of the lookup, not only a missing package, lands here and fixes the
            // level at DEBUG.
            debugLevel = DEBUG;
        }

        return debugLevel;
    }

    public static void logSimple(Context c, String TAG, String msg, int level) {
        try {
            // Called for its side effect of resolving and caching debugLevel.
            getDebugLevel(c);
        } catch (Exception e) {
            new StringBuilder("APLogger Exception : ").append(e.getStackTrace());

            e.printStackTrace();
        }
    }

    public static void logWithStack(Context c, String TAG,
                                    StackTraceElement[] stackTrace, String msg, int level) {
        try {
            if (getDebugLevel(c) < DEBUG_VERBOSE)
                return;

            // Prefer the frame of the caller of the method that captured the trace.
            int l = 0;
            if (stackTrace != null) {
                // Example: a trace captured inside RewardResponse.getResult has getResult at index
                // 0 and its caller at index 1. A one-frame trace falls back to index 0, and an
                // empty trace throws at stackTrace[0] into the catch below.
                if (stackTrace.length > 1)
                    l = 1;

                new StringBuilder("_CLASS_ = ")
                        .append(stackTrace[l].getClassName())
                        .append("  _METHOD_ = ")
                        .append(stackTrace[l].getMethodName())
                        .append("  _LINE_ = ")
                        .append(String.valueOf(stackTrace[l].getLineNumber()))
                        .append("  _MESSAGE_ = ").append(msg);
            }
        } catch (Exception e) {
            new StringBuilder("APLogger Exception : ").append(e.getStackTrace());

            e.printStackTrace();
        }
    }
}
