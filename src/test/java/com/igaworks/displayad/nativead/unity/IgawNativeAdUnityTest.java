/*
 * Loads a native ad through IgawNativeAdUnity, the bridge a Unity script would call, after
 * IgawDisplayAd.init has completed. On success the callback receives the ad's contents as eleven
 * separate values, which it joins with spaces into one event. On failure it records the error code
 * and message. The same bridge instance is reused: create with another spot, then loadAd again.
 */
package com.igaworks.displayad.nativead.unity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.igaworks.displayad.IgawDisplayAd;
import com.igaworks.displayad.common.AdSdk;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.Waits;

/** Native bridge: a Unity script's native ad, its fields or its error. */
@RunWith(RobolectricTestRunner.class)
public class IgawNativeAdUnityTest {

	private final List<String> events = new ArrayList<>();
	private final IgawNativeAdUnityCallbackListener callback = new IgawNativeAdUnityCallbackListener() {
		public void AdLoadSuccess(String title, String iconImgURL, int iconHeight, int iconWidth, String summaryDescription,
				String detailDescription, String screenshotsImgURL, int screenShotsHeight, int screenShotsWidth, String rating,
				String action) {
			// Numbers are turned into strings, so the expected event lists each field in parameter
			// order.
			events.add(String.join(" ", title, iconImgURL, "" + iconHeight, "" + iconWidth, summaryDescription, detailDescription,
					screenshotsImgURL, "" + screenShotsHeight, "" + screenShotsWidth, rating, action));
		}

		public void AdLoadFailed(int errorCode, String errorMessage) {
			events.add("failed " + errorCode + " " + errorMessage);
		}
	};

	@Test
	public void reportsTheContentsFieldsOrTheError() {
		AdServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		IgawDisplayAd.init(activity);
		Waits.until(() -> AdSdk.getInstance().isInitialized());
		IgawNativeAdUnity nativeAd = new IgawNativeAdUnity(activity, callback);

		nativeAd.create("native_igaw");
		nativeAd.loadAd();
		Waits.until(() -> !events.isEmpty());
		// Field order: title, icon URL, icon height 48, icon width 64, summary, detail, screenshot
		// URL, screenshot height 180, width 320, rating, action.
		assertEquals("Native title http://da.adbrix.igaworks.com/icon.png 48 64 Summary Detail http://da.adbrix.igaworks.com/shot.png 180 320 4.5 Install",
				events.get(0));
		assertEquals("http://landing.example/native?spot=native_igaw", nativeAd.getNativeAdClickURL());

		// Calling create again points the same bridge at the failing spot, whose code and message
		// arrive as the second event.
		nativeAd.create("native_invalid_media");
		nativeAd.loadAd();
		Waits.until(() -> events.size() == 2);
		assertEquals("failed 2000 Invalid Media Key", events.get(1));
	}
}
