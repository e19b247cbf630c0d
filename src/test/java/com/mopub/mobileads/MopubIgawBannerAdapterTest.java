package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.igaworks.displayad.part.banner.view.BannerContainerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.Waits;

/** M2: the IGAW banner loaded the way MoPub loads a custom-event banner. */
@RunWith(RobolectricTestRunner.class)
public class MopubIgawBannerAdapterTest {

	private final List<String> events = new ArrayList<>();
	private View bannerView;
	private final CustomEventBanner.CustomEventBannerListener listener = new CustomEventBanner.CustomEventBannerListener() {
		public void onBannerLoaded(View view) {
			bannerView = view;
			events.add("loaded");
		}

		public void onBannerFailed(MoPubErrorCode errorCode) {
			events.add("failed " + errorCode);
		}

		public void onBannerClicked() {
			events.add("clicked");
		}
	};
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
		Waits.until(() -> !events.isEmpty());

		assertEquals("[loaded]", events.toString());
		BannerContainerView container = (BannerContainerView) bannerView;
		assertEquals(1, container.getChildCount());

		adapter.onInvalidate();
		assertEquals(View.GONE, container.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
		assertEquals(1, AdServer.requests("api.adserver.example", "/DA/AdsCenter/AdsCenterService.svc/GetBannerCampaignBEQ").size());
		assertSame(container, bannerView);
	}

	@Test
	public void failedBannerIsNoFillAndMissingKeyAConfigurationError() {
		load("banner_all_fail");
		Waits.until(() -> !events.isEmpty());
		assertEquals("[failed NETWORK_NO_FILL]", events.toString());

		load(null);
		assertEquals("[failed NETWORK_NO_FILL, failed ADAPTER_CONFIGURATION_ERROR]", events.toString());
	}
}
