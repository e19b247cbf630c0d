/*
 * Loads MopubCaulyNativeBannerAdapter with a BannerEvents listener and checks three things: the
 * image banner it hands back, the impression and image requests AdServer records, and the
 * ACTION_VIEW intent started on click. The adapter keeps a static last_banner_request value that
 * makes a second load right after another fail with NO_FILL. For that reason setUp, and
 * failsWithoutAdOrImage between its loads, reset it to 0 through reflection.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.BannerEvents;
import support.Waits;

/** A Cauly native ad shown as an image banner, loaded the way MoPub loads a custom-event banner. */
@RunWith(RobolectricTestRunner.class)
public class MopubCaulyNativeBannerAdapterTest {

	private final BannerEvents listener = new BannerEvents();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		AdServer.start();
		resetThrottle();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void resetThrottle() throws Exception {
		Field throttle = MopubCaulyNativeBannerAdapter.class.getDeclaredField("last_banner_request");
		throttle.setAccessible(true);
		// The field is static, so null is the target; 0 lets the next load through instead of
		// failing as too soon after the last one.
		throttle.setLong(null, 0);
	}

	private void load(String appCode) {
		Map<String, String> extras = new HashMap<>();
		if (appCode != null) {
			extras.put("appcode", appCode);
		}
		new MopubCaulyNativeBannerAdapter().loadBanner(activity, listener, new HashMap<String, Object>(), extras);
	}

	@Test
	public void showsTheAdImageOpensItsLinkAndReportsTheImpression() {
		load("cauly_app");
		// Waits for the impression request as well as the event, since the impression may reach
		// AdServer after "loaded" is reported.
		Waits.until(() -> !listener.events.isEmpty() && !AdServer.requests("ad.cauly.example", "/impress").isEmpty());

		assertEquals("[loaded]", listener.toString());
		assertEquals("c-501", AdServer.requests("ad.cauly.example", "/impress").get(0).get("id"));
		assertEquals(1, AdServer.requests("ad.cauly.example", "/img/c-501.png").size());
		ImageView image = (ImageView) listener.view;
		assertEquals(72, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		image.performClick();
		assertEquals("[loaded, clicked]", listener.toString());
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://landing.example/cauly?ad=c-501", opened.getDataString());
	}

	@Test
	public void failsWithoutAdOrImage() throws Exception {
		load("cauly_empty");
		Waits.until(() -> !listener.events.isEmpty());
		// The first load has just set the timestamp; without this reset the second load would fail
		// with NO_FILL and never reach its image fetch.
		resetThrottle();
		load("cauly_lost_image");
		Waits.until(() -> listener.events.size() == 2);

		assertEquals("[failed NETWORK_NO_FILL, failed NETWORK_NO_FILL]", listener.toString());
	}

	@Test
	public void missingAppcodeIsAConfigurationErrorAndALoadWithinASecondIsRefused() {
		// Neither load is waited for: the missing appcode fails at once, and the immediate second
		// load fails with NO_FILL, unlike the NETWORK_NO_FILL a fetched answer without an ad
		// gives.
		load(null);
		load("cauly_app");

		assertEquals("[failed ADAPTER_CONFIGURATION_ERROR, failed NO_FILL]", listener.toString());
	}
}
