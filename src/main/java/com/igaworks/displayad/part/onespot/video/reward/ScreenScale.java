package com.igaworks.displayad.part.onespot.video.reward;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

/**
 * Helper class for calculating the scale of various elements in relation to the height and width
 * of the device. All the heights and widths of various elements are scaled against a base 720p
 * screen resolution for our scale calculations.
 */
public class ScreenScale {

    private static int screenWidth;
    private static int screenHeight;

    private static double scaleY = 1.0;
    private static double scaleX = 1.0;

    public static double getScaleX() {
        return scaleX;
    }
    public static double getScaleY() {
        return scaleY;
    }

    /**
     * Must run with an Activity before views read the scale; until then both values stay 1.0. The
     * values are static and shared by every caller.
     */
    public static void updateScale(Activity activity)
    {
    	Display display = activity.getWindowManager().getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
        	Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        } else {
            // or use the old way to get sizes
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        // Check screen orientation; anything but a known portrait configuration is treated as landscape
        Configuration config = activity.getResources().getConfiguration();
        // Portrait divides by 720x1280 and anything else by 1280x720, e.g. 1080x1920 portrait and
        // 1920x1080 landscape both give 1.5 and 1.5.
        if (config != null && config.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            // The .0 divisors force floating-point division; integer division would truncate
            // 1080/720 to 1.
            scaleX = screenWidth / 720.0;
            scaleY = screenHeight / 1280.0;
        } else {
            scaleX = screenWidth / 1280.0;
            scaleY = screenHeight / 720.0;
        }
    }

}
