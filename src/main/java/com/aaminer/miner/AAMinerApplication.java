/*
 * Keeps the resumed activity in h through lifecycle callbacks registered when the app is created:
 * each resume stores the activity, and a pause clears it.
 */
package com.aaminer.miner;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The app's Application class. {@code h} holds the activity in the foreground, which ad overlays
 * attach to.
 */
public class AAMinerApplication extends Application {

	/**
	 * Null before the first resume and after the held activity pauses, until another resumes.
	 */
	public Activity h;

	@Override
	public void onCreate() {
		super.onCreate();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				h = activity;
			}

			public void onActivityPaused(Activity activity) {
				// Clears only when the pausing activity is the one held, so another activity's
				// pause leaves h set.
				if (h == activity) {
					h = null;
				}
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
}
