/*
 * Loads MopubIgawBannerAdapter with a spot key under "ii". It checks that the listener receives a
 * BannerContainerView with one child, that onInvalidate hides it and no further campaign request
 * follows, and which error codes a failed campaign and a missing key produce. setUp clears
 * AdServer's recorded requests, so the request count covers only this test's fetches.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.igaworks.displayad.part.banner.view.BannerContainerView;

import java.time.Duration;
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

/** The IGAW banner loaded the way MoPub loads a custom-event banner. */
@RunWith(RobolectricTestRunner.class)
public class MopubIgawBannerAdapterTest {

	private final BannerEvents listener = new BannerEvents();
	private Activity activity;

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.clearRequests();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private MopubIgawBannerAdapter load(String spotKey) {
		Map<String, String> extras = new HashMap<>();
		if (spotKey != null) {
			extras.put("ii", spotKey);
		}
		MopubIgawBannerAdapter adapter = new MopubIgawBannerAdapter();
		adapter.loadBanner(activity, listener, new HashMap<String, Object>(), extras);
		return adapter;
	}

	@Test
	public void loadsTheBannerContainerAndStopsOnInvalidate() {
		MopubIgawBannerAdapter adapter = load("banner_direct");
		Waits.until(() -> !listener.events.isEmpty());

		assertEquals("[loaded]", listener.events.toString());
		BannerContainerView container = (BannerContainerView) listener.view;
		assertEquals(1, container.getChildCount());

		adapter.onInvalidate();
		assertEquals(View.GONE, container.getVisibility());
		// Advancing the main looper 240 seconds after invalidation must yield no second campaign
		// request, so no scheduled refresh still runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
		assertEquals(1, AdServer.requests("api.adserver.example", "/DA/AdsCenter/AdsCenterService.svc/GetBannerCampaignBEQ").size());
		// The listener still holds the same container, so no replacement view was delivered after
		// invalidation.
		assertSame(container, listener.view);
	}

	@Test
	public void failedBannerIsNoFillAndMissingKeyAConfigurationError() {
		load("banner_all_fail");
		Waits.until(() -> !listener.events.isEmpty());
		assertEquals("[failed NETWORK_NO_FILL]", listener.events.toString());

		// A null key leaves "ii" out; the configuration error is asserted without a wait, so it is
		// reported during loadBanner.
		load(null);
		assertEquals("[failed NETWORK_NO_FILL, failed ADAPTER_CONFIGURATION_ERROR]", listener.events.toString());
	}
}
