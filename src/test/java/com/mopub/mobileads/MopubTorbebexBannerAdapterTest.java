package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.torbebex.ad.TorbebexBannerAdView;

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

/** M1: the Torbebex banner, loaded the way MoPub loads a custom-event banner. */
@RunWith(RobolectricTestRunner.class)
public class MopubTorbebexBannerAdapterTest {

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
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private MopubTorbebexBannerAdapter load(String publisher, String inventory) {
		Map<String, String> extras = new HashMap<>();
		extras.put("pi", publisher);
		if (inventory != null) {
			extras.put("ii", inventory);
		}
		extras.put("h", "60");
		MopubTorbebexBannerAdapter adapter = new MopubTorbebexBannerAdapter();
		adapter.loadBanner(activity, listener, new HashMap<String, Object>(), extras);
		return adapter;
	}

	@Test
	public void loadsBannerAndForwardsClicks() {
		MopubTorbebexBannerAdapter adapter = load("tbpub", "banner");
		Waits.until(() -> !events.isEmpty());

		assertEquals("[loaded]", events.toString());
		WebView webView = (WebView) ((TorbebexBannerAdView) bannerView).getChildAt(0);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Torbebex banner 201"));
		assertEquals((int) (60 * activity.getResources().getDisplayMetrics().density), webView.getLayoutParams().height);

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://landing.example/tpmn?ad=201"));
		assertEquals("[loaded, clicked]", events.toString());
		assertEquals("http://landing.example/tpmn?ad=201", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		adapter.onInvalidate();
	}

	@Test
	public void missingIdsAndFailedAdReportErrors() {
		load("tbpub", null);
		load("tbpub", "failing").onInvalidate();
		Waits.until(() -> events.size() == 2);
		assertEquals("[failed ADAPTER_CONFIGURATION_ERROR, failed NETWORK_NO_FILL]", events.toString());
	}
}
