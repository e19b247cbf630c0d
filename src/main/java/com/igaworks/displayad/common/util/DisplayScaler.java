/*
 * Scales sizes designed for a 720 by 1280 portrait canvas to the real screen, using static state
 * that every caller shares. initScreenMetrics reads the display size, derives a per-axis ratio
 * against the design canvas (long and short sides swapped by orientation) and sets initialized;
 * the view helpers call it lazily on first use. currentScale starts at 1 and changes only through
 * setScaleForOrientation, which copies one of the ratios, so call it after initialization. The
 * "current" flags on the size, padding and margin helpers choose currentScale for an axis instead
 * of that axis's own ratio.
 */
package com.igaworks.displayad.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DisplayScaler {

	/**
	 * Screen size in pixels, filled by initScreenMetrics and 0 until then.
	 */
	private static int screenWidth = 0, screenHeight = 0;

	/**
	 * Pixels per design unit along each axis; they stay 1 until initialization, so scaling is the
	 * identity before then.
	 */
	private static double widthRatio = 1, heightRatio = 1;

	/**
	 * Design canvas in portrait terms, used as the divisors for both ratios.
	 */
	private static double baseWidth = 720;
	private static double baseHeight = 1280;
	
	private static boolean initialized = false;

	/**
	 * One factor used for both axes when a caller passes the "current" flags; it remains 1 until
	 * setScaleForOrientation runs.
	 */
	private static double currentScale = 1;
	
	/**
	 * Width에 대해 픽셀 사이즈를 반환합니다.
	 */
	public static double scaleWidth(float origin) {
		// Does not trigger initialization, so before initScreenMetrics it returns origin
		// unchanged.
		return widthRatio * origin;
	}

	public static float dipToPx(Context applicationContext, Float dip) {
		Resources r = applicationContext.getResources();

		// Converts with the display density alone, independent of the design ratios; the Float is
		// unboxed, so a null dip throws NullPointerException.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				r.getDisplayMetrics());

		return px;
	}

	public static void setScaleForOrientation(int newOrientation) {
		// Copies the ratio's value at call time, so a later initScreenMetrics does not update
		// currentScale until this runs again.
		currentScale = (newOrientation == Configuration.ORIENTATION_LANDSCAPE) ? heightRatio
					: widthRatio;
	}
	
	public static void initScreenMetrics(Context context) {
		try {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			// Point-based getSize on API 13 and later, the older getWidth and getHeight before
			// that.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

				Point p = new Point();
				d.getSize(p);
				screenWidth = p.x;
				screenHeight = p.y;

			} else {
				screenWidth = d.getWidth();
				screenHeight = d.getHeight();
			}

			try {
				
				Configuration configuration = context.getResources().getConfiguration();

				// Example: portrait 1080x1920 gives 1080/720 = 1.5 and 1920/1280 = 1.5; landscape
				// 1920x1080 divides by 1280 and 720, again 1.5 each. Any orientation other than
				// portrait uses the landscape mapping.
				if (configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
					widthRatio = screenWidth / baseWidth;
					heightRatio = screenHeight / baseHeight;
				} else {
					widthRatio = screenWidth / baseHeight;
					heightRatio = screenHeight / baseWidth;
				}
			} catch(Exception e) {
				// If reading the configuration throws, the portrait mapping is used.
				widthRatio = screenWidth / baseWidth;
				heightRatio = screenHeight / baseHeight;
			}

			
			
			// Set only after the metrics and ratios succeed; on failure the exception is logged
			// and the next helper call tries again.
			initialized = true;
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(),e);;
		}
	}

	public static void setViewSize(View v, float width, float height) { 
		setViewSize(v, width, height, true, true); 
	}
	
	public static void setViewSize(View v, float width, float height, boolean isWidthCurrent, boolean isHeightCurrent) { 
		
		if(!initialized) {
			initScreenMetrics(v.getContext());
		}
		
		// WRAP_CONTENT and MATCH_PARENT pass through unscaled; other values are multiplied and
		// truncated, e.g. 100 at scale 1.5 gives 150. The existing layout params are changed in
		// place, so a view without params throws NullPointerException.
		v.getLayoutParams().height = (height == ViewGroup.LayoutParams.WRAP_CONTENT || height == ViewGroup.LayoutParams.MATCH_PARENT) ? (int)height :   (int) (height * ((isHeightCurrent) ? currentScale : (double) getHeightRatio()));
		v.getLayoutParams().width = (width == ViewGroup.LayoutParams.WRAP_CONTENT || width == ViewGroup.LayoutParams.MATCH_PARENT) ? (int)width :  (int) (width * ((isWidthCurrent) ? currentScale : (double) getWidthRatio()));
	}

	public static void setTextSize(TextView v, float textSize) { 
		// Portrait picks the width ratio.
		setTextSize(v, textSize, Configuration.ORIENTATION_PORTRAIT);
	}
	
	public static void setTextSize(TextView v, float textSize, int orientation) { 
		
		if(!initialized) {
			initScreenMetrics(v.getContext());
		}
		
		// Uses the axis ratio, never currentScale, and truncates to whole pixels: 24 at ratio 1.5
		// gives 36 px.
		int px = (int) (textSize * ((orientation == Configuration.ORIENTATION_LANDSCAPE) ? getHeightRatio() :  (double) getWidthRatio()));
		v.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}

	public static double getWidthRatio() {
		return widthRatio;
	}
	
	public static double getHeightRatio() {
		return heightRatio;
	}	

	public static void setPadding(View v, float left, float top, float right, float bottom) { 
		setPadding(v, left, top, right, bottom, true, true);
	}
	
	public static void setPadding(View v, float left, float top, float right, float bottom, boolean isWidthCurrent, boolean isHeightCurrent) {
		if(!initialized) {
			initScreenMetrics(v.getContext());
		}
		
		// These locals shadow the static ratio fields for the rest of the method.
		double widthRatio = (isWidthCurrent) ? currentScale : getWidthRatio();
		double heightRatio = (isHeightCurrent) ? currentScale : getHeightRatio();
		
		v.setPadding((int) (left * widthRatio), (int) (top * heightRatio),
				(int) (right * widthRatio), (int) (bottom * heightRatio));
	}

	public static void setMargins(View v, float left, float top, float right, float bottom) { 
		setMargins(v, left, top, right, bottom, true, true);
	}
	
	public static void setMargins(View v, float left, float top, float right, float bottom, boolean isWidthCurrent, boolean isHeightCurrent) {
		try{
			if(!initialized) {
				initScreenMetrics(v.getContext());
			}
			
			double widthRatio = (isWidthCurrent) ? currentScale : getWidthRatio();
			double heightRatio = (isHeightCurrent) ? currentScale : getHeightRatio();
			   
			
			// The cast succeeds only for LinearLayout params; any other type throws
			// ClassCastException, which is caught and logged, leaving the margins unchanged.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
			lp.setMargins((int) (left * widthRatio), (int) (top * heightRatio),
					(int) (right * widthRatio), (int) (bottom * heightRatio));
			v.setLayoutParams(lp);
		}
		catch(Exception e){
			Logger.logException(Thread.currentThread(), e);;
		}
		
	}
	
	public static boolean isLandscape(Context context) {  
	      
	    WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
	    int mRotation = mWindowManager.getDefaultDisplay().getRotation();  
	      
	    // Rotation is relative to the display's natural orientation, so 90 and 270 count as
	    // landscape whatever the screen's actual width and height.
	    if (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180) {  
	        return false;  
	    } 
	      
	    return true;  
	}
}
