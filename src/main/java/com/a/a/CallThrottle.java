/*
 * Runs a command once, then drops every further command for three seconds. The first call while
 * ready is true runs the command and clears ready. It also posts resetTask on the class-level
 * handler, which sets ready back after 3000 ms. Commands arriving in between are ignored, not
 * queued. Exceptions from the command are swallowed.
 */
package com.a.a;

import android.os.Handler;

import java.util.concurrent.Callable;

/**
 * Runs a command at most once every three seconds.
 *
 */
public final class CallThrottle {
    private static boolean ready = true;

    static Handler handler = new Handler();

    static Runnable resetTask = new Runnable() {
        @Override
        public final void run() {
            CallThrottle.reset();
        }
    };

    public static void reset() {
        CallThrottle.ready = true;
    }

    public static void runThrottled(Callable<Boolean> command) {
        if (CallThrottle.ready) {
            try {
                command.call();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        if (CallThrottle.ready) {
            CallThrottle.ready = false;
            CallThrottle.handler.postDelayed(resetTask, 3000);
        }
    }
}
