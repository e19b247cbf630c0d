/*
 * Converts sizes between pixels and density-based units using the device's display metrics.
 */
package com.ads.util;

import android.content.Context;

public final class DisplayUtils {
    /**
     * @param context the target context
     * @param px      the device pixels.
     */
    public static float pxToDp(Context context, float px) {
        // For example, 240 px at 480 dpi gives a scale of 3, so the result is 80.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160.0f;
        return px / scale;
    }

    public static int scaleToDensity(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        float scale = 1.5f;
        // For example, 30 at density 3.0 gives (30 / 1.5) * 3 = 60.
        return (int) ((dp / scale) * density);
    }

}
