package com.igaworks.displayad.part.onespot.video.reward;

import android.app.Activity;
import android.content.Context;

import com.igaworks.displayad.common.util.ActivityUtils;

/**
 * Gets the screen metrics the SDK's popups are drawn with: load scales them to the screen of the
 * context's activity, if it has one.
 */
public class ResourceLoader {

	private static ResourceLoader instance;
	private Context context;

	public static synchronized ResourceLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ResourceLoader();
		}
		instance.context = context;
		return instance;
	}

	public void load() {
		Activity activity = ActivityUtils.getActivity(context);
		if (activity != null) {
			ScreenScale.updateScale(activity);
		}
	}
}
