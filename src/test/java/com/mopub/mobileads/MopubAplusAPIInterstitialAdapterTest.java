package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.aaminer.miner.R;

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

/** M4: the HTML interstitial from get_ad.mezzo, loaded and shown the way MoPub drives it. */
@RunWith(RobolectricTestRunner.class)
public class MopubAplusAPIInterstitialAdapterTest {

	private final List<String> events = new ArrayList<>();
	private final CustomEventInterstitial.CustomEventInterstitialListener listener = new CustomEventInterstitial.CustomEventInterstitialListener() {
		public void onInterstitialLoaded() {
			events.add("loaded");
		}

		public void onInterstitialFailed(MoPubErrorCode errorCode) {
			events.add("failed " + errorCode);
		}

		public void onInterstitialShown() {
			events.add("shown");
		}

		public void onInterstitialClicked() {
			events.add("clicked");
		}

		public void onInterstitialDismissed() {
			events.add("dismissed");
		}
	};
	private Activity activity;
	private FrameLayout content;
	private final MopubAplusAPIInterstitialAdapter adapter = new MopubAplusAPIInterstitialAdapter();

	@Before
	public void setUp() {
		AdServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = new FrameLayout(activity);
		activity.setContentView(content);
	}

	private void load(String section) {
		Map<String, String> extras = new HashMap<>();
		extras.put("p", "mz_pub");
		extras.put("m", "mz_media");
		if (section != null) {
			extras.put("s", section);
		}
		adapter.loadInterstitial(activity, listener, new HashMap<String, Object>(), extras);
	}

	@Test
	public void showsServedHtmlOverTheActivityAndClosesOnTap() {
		load("html_banner");
		Waits.until(() -> !events.isEmpty());
		assertEquals("[loaded]", events.toString());

		adapter.showInterstitial();
		assertEquals("[loaded, shown]", events.toString());
		View overlay = content.getChildAt(0);
		WebView webView = overlay.findViewById(R.id.adWebView);
		assertTrue(shadowOf(webView).getLastLoadData().data.contains("Mezzo banner ad 3301"));

		overlay.findViewById(R.id.close).performClick();
		assertEquals("[loaded, shown, dismissed]", events.toString());
		assertNull(overlay.getParent());
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void refusesVideoTypeShortHtmlAndMissingExtras() {
		load("video_only");
		Waits.until(() -> events.size() == 1);
		load("short_html");
		Waits.until(() -> events.size() == 2);
		load(null);
		assertEquals("[failed NETWORK_NO_FILL, failed NETWORK_NO_FILL, failed NETWORK_NO_FILL]", events.toString());

		adapter.showInterstitial();
		assertEquals(4, events.size());
		assertEquals("failed NETWORK_NO_FILL", events.get(3));
		assertEquals(0, content.getChildCount());
	}
}
