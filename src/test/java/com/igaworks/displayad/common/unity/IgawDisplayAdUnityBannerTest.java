/*
 * Drives IgawDisplayAdUnityBanner as a Unity script would, after pointing
 * UnityPlayer.currentActivity at the test activity. It creates a banner for a spot with a numeric
 * argument and starts it. Load results arrive through IgawDisplayAdUnityCallbackListener and are
 * recorded in events. The test then checks the overlay that the bridge appended to the activity's
 * content view, and the error code and message that a failing spot reports.
 */
package com.igaworks.displayad.common.unity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.igaworks.displayad.part.banner.view.BannerContainerView;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.Waits;

/** Banner bridge: a Unity script's banner overlay and its load callbacks. */
@RunWith(RobolectricTestRunner.class)
public class IgawDisplayAdUnityBannerTest {

	private final List<String> events = new ArrayList<>();
	private final IgawDisplayAdUnityCallbackListener callback = new IgawDisplayAdUnityCallbackListener() {
		public void AdLoadSuccess() {
			events.add("success");
		}

		public void AdLoadFailed(int errorCode, String errorMessage) {
			// Failures are recorded with both the numeric code and the message, for example
			// "failed 2000 Invalid Media Key".
			events.add("failed " + errorCode + " " + errorMessage);
		}
	};

	@Test
	public void addsTheOverlayAndReportsLoads() {
		AdServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The static current activity is set before any bridge call, as a Unity host would have
		// it.
		UnityPlayer.currentActivity = activity;
		IgawDisplayAdUnityBanner banner = new IgawDisplayAdUnityBanner(activity, callback);

		// The bottom-centred gravity asserted below is what create yields for the argument 1.
		banner.create("banner_direct", 1);
		banner.startBannerAd("banner_direct");
		Waits.until(() -> !events.isEmpty());

		assertEquals("[success]", events.toString());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The overlay is the content view's last child, added after the activity's own layout.
		LinearLayout overlay = (LinearLayout) content.getChildAt(content.getChildCount() - 1);
		assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, overlay.getGravity());
		// The overlay wraps one view group, whose first child is the BannerContainerView holding
		// the single loaded banner.
		BannerContainerView container = (BannerContainerView) ((ViewGroup) overlay.getChildAt(0)).getChildAt(0);
		assertEquals(1, container.getChildCount());

		// A second bridge on the same activity with another spot reports its own failure through
		// the same callback.
		IgawDisplayAdUnityBanner failing = new IgawDisplayAdUnityBanner(activity, callback);
		failing.create("banner_invalid_media", 0);
		failing.startBannerAd("banner_invalid_media");
		Waits.until(() -> events.size() == 2);
		assertEquals("failed 2000 Invalid Media Key", events.get(1));
		banner.stopBannerAd("banner_direct");
	}
}
