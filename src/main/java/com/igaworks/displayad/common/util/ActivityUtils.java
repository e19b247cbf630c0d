package com.igaworks.displayad.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ActivityUtils {

	/** The activity behind a context, through any wrappers (a dialog's theme wrapper); or null. */
	public static Activity getActivity(Context context) {
		while (context instanceof ContextWrapper) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = ((ContextWrapper) context).getBaseContext();
		}
		return null;
	}

	public static void setOrientation(Activity activity, int orientation) {
		activity.setRequestedOrientation(orientation);
	}

	public static void applyLogEnabled(Activity activity, boolean enabled) {
		Logger.configure(activity, enabled);
	}
}
