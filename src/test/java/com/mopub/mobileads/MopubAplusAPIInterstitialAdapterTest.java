/*
 * Drives MopubAplusAPIInterstitialAdapter through a MoPub-style load and show, using a recording
 * listener, and checks the order of events it produces. load always supplies "p" and "m" and adds
 * "s" only when a section is given, so the section picks the server's answer. Loads finish
 * asynchronously, so the tests wait for the events list to grow before asserting. showInterstitial
 * then puts an overlay as the first child of the activity's content FrameLayout. The last test
 * compares the idle "volley-worker" threads seen after each of two loads.
 */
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.Waits;

/** The HTML interstitial from get_ad.mezzo, loaded and shown the way MoPub drives it. */
@RunWith(RobolectricTestRunner.class)
public class MopubAplusAPIInterstitialAdapterTest {

	/**
	 * Every listener callback appends a short label, so one toString comparison checks both which
	 * callbacks ran and their order, e.g. "[loaded, shown]".
	 */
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
	/**
	 * One adapter instance serves every load within a test, so showInterstitial acts on whatever
	 * the latest load left behind.
	 */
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
		// With a null section the "s" key is absent, which the adapter reports as NETWORK_NO_FILL.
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
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("color:#333\">Mezzo banner ad 3301"));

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
		// No wait follows this load: its failure is asserted at once, so it must be delivered
		// before loadInterstitial returns.
		load(null);
		assertEquals("[failed NETWORK_NO_FILL, failed NETWORK_NO_FILL, failed NETWORK_NO_FILL]", events.toString());

		// After three failed loads nothing is ready, so showing reports a fourth NETWORK_NO_FILL
		// and adds no overlay to the content.
		adapter.showInterstitial();
		assertEquals(4, events.size());
		assertEquals("failed NETWORK_NO_FILL", events.get(3));
		assertEquals(0, content.getChildCount());
	}

	@Test
	public void loadsShareOneRequestQueue() {
		load("html_banner");
		Waits.until(() -> events.size() == 1);
		Set<Thread> workers = idleWorkers();
		load("html_banner");
		Waits.until(() -> events.size() == 2);
		assertEquals("[loaded, loaded]", events.toString());
		// containsAll holds only if every worker idle after the second load already existed after
		// the first, so the second load started no new queue threads.
		assertTrue(workers.containsAll(idleWorkers()));
	}

	/** The request queues' worker threads, once each of them waits for work. */
	private static Set<Thread> idleWorkers() {
		Set<Thread> workers = new HashSet<>();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("volley-worker")) {
				workers.add(thread);
			}
		}
		// The set is collected before the wait, so only threads present at that moment count;
		// TIMED_WAITING means each of them is parked waiting for work.
		Waits.until(() -> workers.stream().allMatch(thread -> thread.getState() == Thread.State.TIMED_WAITING));
		return workers;
	}
}
