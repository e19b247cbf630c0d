/*
 * Drives the banner side of IgawDisplayAd against the local ad server and records each listener
 * callback in events as a short string. The helper start registers the listener and then starts
 * the banner. Waits.until polls in real time for answers from the server. idleFor moves
 * Robolectric's main looper clock forward so that refresh, rotation and retry timers fire. Each
 * timer is then checked through bannerRequests, which counts the banner requests the server has
 * logged. setUp fixes the refresh time at 60 seconds, which all the timing arithmetic below
 * depends on, and tearDown stops the banners so no timer carries into the next test.
 */
package com.igaworks.displayad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.part.banner.listener.IBannerEventCallbackListener;
import com.igaworks.displayad.part.banner.view.BannerContainerView;
import com.igaworks.displayad.part.banner.view.IgaworksBannerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.Waits;

/** The banner through IgawDisplayAd and BannerSpot, direct and mediated, with its timers. */
@RunWith(RobolectricTestRunner.class)
public class IgawDisplayAdBannerTest {

	/**
	 * Host and path under which the ad server logs banner requests; bannerRequests and the request
	 * assertions filter on this pair.
	 */
	private static final String HOST = "api.adserver.example";
	private static final String BANNER = "/DA/AdsCenter/AdsCenterService.svc/GetBannerCampaignBEQ";

	/**
	 * Callbacks in arrival order, compared through toString, for example "[success, failed 5002]".
	 */
	private final List<String> events = new ArrayList<>();
	private final IBannerEventCallbackListener listener = new IBannerEventCallbackListener() {
		public void OnBannerAdReceiveSuccess() {
			events.add("success");
		}

		public void OnBannerAdReceiveFailed(DAErrorCode errorCode) {
			events.add("failed " + errorCode.getErrorCode());
		}
	};
	private Activity activity;
	private BannerContainerView container;

	@Before
	public void setUp() {
		// The request log is cleared after the server starts, so that index 0 and the counts in
		// each test refer only to that test's requests.
		AdServer.start();
		AdServer.clearRequests();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		container = new BannerContainerView(activity);
		activity.setContentView(container);
		// At 60 seconds, one idleFor(60) spans exactly one refresh period in the tests below.
		IgawDisplayAd.setRefreshTime(60);
	}

	@After
	public void tearDown() {
		// Stops every banner of the activity so its pending refresh timer cannot run during a
		// later test.
		IgawDisplayAd.stopBannerAd(activity);
	}

	private void start(String spotKey) {
		// The listener is registered before startBannerAd, so it is already in place when the
		// first answer comes back.
		IgawDisplayAd.setBannerEventCallbackListener(activity, spotKey, listener);
		IgawDisplayAd.startBannerAd(activity, spotKey, container);
	}

	/**
	 * This only advances the main looper's clock and runs the tasks that fall due; it does not
	 * wait for the ad server, so each test follows it with Waits.until when it expects an answer.
	 */
	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static int bannerRequests() {
		return AdServer.requests(HOST, BANNER).size();
	}

	@Test
	public void directBannerShowsAndRefreshesPausesAndStops() {
		start("banner_direct");
		Waits.until(() -> !events.isEmpty());

		assertEquals("[success]", events.toString());
		// Query parameters of the first banner request, as logged by the server.
		Map<String, String> request = AdServer.requests(HOST, BANNER).get(0);
		assertEquals("banner_direct", request.get("spotKey"));
		assertEquals("android", request.get("platformType"));
		assertEquals("stand-in-media-key", request.get("mediaKey"));
		assertEquals(View.VISIBLE, container.getVisibility());
		// The served banner is the container's first child, and its first child is the ImageView
		// whose bitmap must have been decoded.
		IgaworksBannerView banner = (IgaworksBannerView) container.getChildAt(0);
		assertNotNull(((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap());
		// The impression is reported after display rather than within startBannerAd, so the test
		// polls for it.
		Waits.until(() -> AdServer.requests(HOST, "/DA/Impression").size() == 1);
		assertEquals("banner_direct", AdServer.requests(HOST, "/DA/Impression").get(0).get("spot"));
		banner.performClick();
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://landing.example/igaw?spot=banner_direct", opened.getDataString());

		// One refresh period passes, so a second banner request and a second success are expected.
		idleFor(60);
		Waits.until(() -> events.size() == 2);
		assertEquals(2, bannerRequests());
		// After the refresh, the click listener is no longer set on the banner view that was
		// displayed before.
		assertFalse(banner.hasOnClickListeners());

		// Timing trace: paused 60 s after the refresh, then 40 s pass paused. After the restart,
		// 30 s still leave 2 requests, so neither the restart nor the remaining 20 s of the old
		// period triggers a request. The third request arrives 60 s after the restart, one full
		// period.
		IgawDisplayAd.pauseBannerAd(activity, "banner_direct");
		idleFor(40);
		IgawDisplayAd.startBannerAd(activity, "banner_direct", container);
		idleFor(30);
		assertEquals(2, bannerRequests());
		idleFor(30);
		Waits.until(() -> events.size() == 3);
		assertEquals(3, bannerRequests());

		// Stopping hides the container, and two whole refresh periods afterwards bring no new
		// request.
		IgawDisplayAd.stopBannerAd(activity);
		assertEquals(View.GONE, container.getVisibility());
		idleFor(120);
		assertEquals(3, bannerRequests());
	}

	/** Waits until the ad server has answered this many banner requests and their answers are in. */
	private static void answered(int requests) {
		// The count is reached once the server has logged the request, which may be before its
		// answer reaches the SDK.
		Waits.until(() -> bannerRequests() == requests);
		// One more real second lets that answer be handled, so an empty events list after this
		// means the answer was dropped rather than still pending.
		long end = System.currentTimeMillis() + 1000;
		Waits.until(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void bannerStoppedOrPausedWhileItsRequestOrRefreshIsInFlightShowsNothingUntilStartedAgain() {
		// Initialization is started and awaited before any banner in this test.
		IgawDisplayAd.init(activity);
		Waits.until(() -> AdSdk.getInstance().isInitialized());
		start("banner_direct");
		// Stopped right after starting, while the first request is unanswered; its late answer
		// must neither call the listener nor show the container.
		IgawDisplayAd.stopBannerAd(activity);
		answered(1);
		assertEquals("[]", events.toString());
		assertEquals(View.GONE, container.getVisibility());

		start("banner_direct");
		// A pause while the second request is in flight likewise drops that answer.
		IgawDisplayAd.pauseBannerAd(activity, "banner_direct");
		answered(2);
		assertEquals("[]", events.toString());
		// Restarting after that pause sends a fresh request, the third, and that one's answer is
		// delivered.
		IgawDisplayAd.startBannerAd(activity, "banner_direct", container);
		Waits.until(() -> !events.isEmpty());
		assertEquals("[success]", events.toString());
		assertEquals(3, bannerRequests());

		// The refresh at 60 s sends request 4, and the pause catches it in flight; the restart
		// then sends request 5, whose answer is the second success.
		idleFor(60);
		IgawDisplayAd.pauseBannerAd(activity, "banner_direct");
		answered(4);
		assertEquals("[success]", events.toString());
		IgawDisplayAd.startBannerAd(activity, "banner_direct", container);
		Waits.until(() -> events.size() == 2);
		assertEquals(5, bannerRequests());
	}

	@Test
	public void mediationTriesNetworksInOrderAndFailsWhenAllDo() {
		start("banner_mediation");
		Waits.until(() -> !events.isEmpty());
		assertEquals("[success]", events.toString());
		// The first network's answer is unfilled, so the displayed view comes from the second
		// network requested.
		assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
		assertEquals("admob-nofill", AdServer.requests("ads.admob.example", "/ad").get(0).get("unit"));
		assertEquals("fan-fill", AdServer.requests("ads.audiencenetwork.example", "/ad").get(0).get("placement"));

		events.clear();
		start("banner_all_fail");
		Waits.until(() -> !events.isEmpty());
		// When no network fills, the listener gets 5002 and the container is hidden.
		assertEquals("[failed 5002]", events.toString());
		assertEquals(View.GONE, container.getVisibility());
	}

	@Test
	public void mediationTimerRotatesToTheNextNetworkThenRequestsAnew() {
		start("banner_rotation");
		Waits.until(() -> !events.isEmpty());
		assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);

		// After one period the timer moves on to the next mediated network without a new banner
		// request, so the count stays at 1.
		idleFor(60);
		Waits.until(() -> events.size() == 2);
		assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);
		assertEquals(1, bannerRequests());

		// After the networks in the list, the next period requests a new banner, and the first
		// network is shown again.
		idleFor(60);
		Waits.until(() -> events.size() == 3);
		assertEquals(2, bannerRequests());
		assertTrue(container.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
	}

	@Test
	public void retryRequestsAnewAfterItsDelay() {
		start("banner_retry");
		Waits.until(() -> !events.isEmpty());
		// The second request comes after 30 s, before the 60-second refresh period would have
		// passed.
		idleFor(30);
		Waits.until(() -> events.size() == 2);
		assertEquals(2, bannerRequests());
	}

	@Test
	public void unavailableNetworksArePrunedBeforeIndexing() {
		start("banner_unavailable");
		Waits.until(() -> !events.isEmpty());
		assertEquals("[success]", events.toString());
		assertTrue(container.getChildAt(0) instanceof com.facebook.ads.AdView);

		// The same container is reused; the second spot's answer replaces the mediated view with a
		// direct banner view.
		start("banner_unavailable_direct");
		Waits.until(() -> events.size() == 2);
		assertEquals("[success, success]", events.toString());
		assertTrue(container.getChildAt(0) instanceof IgaworksBannerView);
	}

	@Test
	public void serverErrorsEmptyAnswersAndTimeoutsAreReported() {
		// Each spot is started on the same container after the previous callback has arrived, so
		// the codes line up in request order.
		start("banner_invalid_media");
		Waits.until(() -> events.size() == 1);
		start("banner_empty");
		Waits.until(() -> events.size() == 2);
		start("banner_not_json");
		Waits.until(() -> events.size() == 3);
		start("banner_slow");
		Waits.until(() -> events.size() == 4);
		assertEquals("[failed 2000, failed 9999, failed 5002, failed 5000]", events.toString());
	}
}
