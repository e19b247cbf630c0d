/*
 * Loads MopubTorbebexBannerAdapter with publisher "pi", inventory "ii" and height "h" of 60. It
 * checks that the listener receives a TorbebexBannerAdView whose first child WebView holds the
 * served HTML. A URL handed to the WebView client's shouldOverrideUrlLoading counts as a click: it
 * is consumed, reported as "clicked" and opened through a started activity.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.torbebex.ad.TorbebexBannerAdView;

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

/** The Torbebex banner, loaded the way MoPub loads a custom-event banner. */
@RunWith(RobolectricTestRunner.class)
public class MopubTorbebexBannerAdapterTest {

	private final BannerEvents listener = new BannerEvents();
	private Activity activity;

	@Before
	public void setUp() {
		AdServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private MopubTorbebexBannerAdapter load(String publisher, String inventory) {
		Map<String, String> extras = new HashMap<>();
		extras.put("pi", publisher);
		if (inventory != null) {
			extras.put("ii", inventory);
		}
		// Height is given in dp; the WebView's layout height is 60 times the display density,
		// truncated to int.
		extras.put("h", "60");
		MopubTorbebexBannerAdapter adapter = new MopubTorbebexBannerAdapter();
		adapter.loadBanner(activity, listener, new HashMap<String, Object>(), extras);
		return adapter;
	}

	@Test
	public void loadsBannerAndForwardsClicks() {
		MopubTorbebexBannerAdapter adapter = load("tbpub", "banner");
		Waits.until(() -> !listener.events.isEmpty());

		assertEquals("[loaded]", listener.events.toString());
		WebView webView = (WebView) ((TorbebexBannerAdView) listener.view).getChildAt(0);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Torbebex banner 201"));
		// For example, density 1.5 gives 90 px, and density 2.75 gives 165 px.
		assertEquals((int) (60 * activity.getResources().getDisplayMetrics().density), webView.getLayoutParams().height);

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://landing.example/tpmn?ad=201"));
		assertEquals("[loaded, clicked]", listener.events.toString());
		assertEquals("http://landing.example/tpmn?ad=201", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		adapter.onInvalidate();
	}

	@Test
	public void missingIdsAndFailedAdReportErrors() {
		load("tbpub", null);
		// The missing inventory id fails with a configuration error; the "failing" load is
		// invalidated right away, yet its NETWORK_NO_FILL still arrives, as the wait for two
		// events requires.
		load("tbpub", "failing").onInvalidate();
		Waits.until(() -> listener.events.size() == 2);
		assertEquals("[failed ADAPTER_CONFIGURATION_ERROR, failed NETWORK_NO_FILL]", listener.events.toString());
	}
}
