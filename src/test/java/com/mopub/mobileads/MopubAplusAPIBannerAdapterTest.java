/*
 * Loads an HTML banner through MopubAplusAPIBannerAdapter with the p, m and s extras, the way
 * MoPub loads a custom-event banner. It checks the BannerEvents log, the HTML given to the
 * WebView, the request parameters and the click handling. setUp zeroes the static request time so
 * the first load in each test is not throttled; the failure test relies on a second load within a
 * second still being throttled.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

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

/** The HTML banner from get_ad.mezzo, loaded the way MoPub loads a custom-event banner. */
@RunWith(RobolectricTestRunner.class)
public class MopubAplusAPIBannerAdapterTest {

	private final BannerEvents listener = new BannerEvents();
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		AdServer.start();
		Field throttle = MopubAplusAPIBannerAdapter.class.getDeclaredField("last_banner_request");
		throttle.setAccessible(true);
		throttle.setLong(null, 0);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void load(String publisher, String media, String section) {
		Map<String, String> extras = new HashMap<>();
		extras.put("p", publisher);
		extras.put("m", media);
		// Leaving s out when null lets one test load with a missing extra.
		if (section != null) {
			extras.put("s", section);
		}
		// A new adapter is made for every load, but the throttle field is static, so two loads
		// still share one timer.
		new MopubAplusAPIBannerAdapter().loadBanner(activity, listener, new HashMap<String, Object>(), extras);
	}

	@Test
	public void loadsServedHtmlAndReportsClicks() {
		load("mz_pub", "mz_media", "html_banner");
		Waits.until(() -> !listener.events.isEmpty());

		assertEquals("[loaded]", listener.events.toString());
		WebView webView = (WebView) listener.view;
		// The served HTML reaches the WebView through loadDataWithBaseURL, so its data must
		// contain the ad markup.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("color:#333\">Mezzo banner ad 3301"));
		Map<String, String> request = AdServer.requests("mtag.mman.kr", "/get_ad.mezzo/").get(0);
		// The adapter asks the endpoint for a JSON response.
		assertEquals("json", request.get("i_response_format"));

		String landing = "https://landing.example/mezzo?ad=3301";
		// Returning true means the adapter handles the tap itself: it reports a click and opens
		// the landing page with ACTION_VIEW.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, landing));
		assertEquals("[loaded, clicked]", listener.events.toString());
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(landing, opened.getDataString());
	}

	@Test
	public void failsWithoutAdHtmlOrExtrasOrWithinASecond() {
		load("mz_pub", "mz_media", "no_ad");
		Waits.until(() -> !listener.events.isEmpty());
		assertEquals("[failed NETWORK_NO_FILL]", listener.events.toString());

		// Called without waiting, within a second of the previous load, so it fails at once with
		// NO_FILL before any request.
		load("mz_pub", "mz_media", "html_banner");
		assertEquals("[failed NETWORK_NO_FILL, failed NO_FILL]", listener.events.toString());
	}

	@Test
	public void missingExtraIsAConfigurationError() {
		load("mz_pub", "mz_media", null);
		// A missing section fails at once as a configuration error, so no wait is needed.
		assertEquals("[failed ADAPTER_CONFIGURATION_ERROR]", listener.events.toString());
	}
}
