package com.a.a;

import android.content.Context;

/**
 * Holds the application {@link Context} and a global flag.
 *
 */
public final class AppGlobals {
    /**
     * context.
     */
    public static Context appContext;

    /**
     * the default value is false.
     */
    public static boolean enabled = false;
}
