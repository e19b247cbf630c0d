package com.mopub.common.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the MoPub SDK's view helper.
 */
public class Views {

	/** Detaches the view from its parent; null views and views without a parent are left alone. */
	public static void removeFromParent(View view) {
		if (view != null && view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}
}
