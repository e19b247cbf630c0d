/*
 * Robolectric tests that drive BannerView against the local fake AdServer. start configures a
 * banner with app, zone and slot ids, records its failure codes in errors and its shown and click
 * calls in events, then attaches and starts it. The local until advances the main looper clock on
 * every poll, because each round's request is posted with a delay. The tests cover an image ad, an
 * HTML ad with a link listener, the SSP fallback, the error codes and the timed refresh, checking
 * the recorded requests, the started intents and the listener lists.
 */
package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.a.a.CallThrottle;
import com.ads.listener.BannerAdListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.Waits;

/** The banner, from the ad id and the config gate to the adsinfo or SSP ad, its reports and its refresh. */
@RunWith(RobolectricTestRunner.class)
public class BannerViewTest {

	private static final String MTAG = "mtag.adserver.example";
	private static final String SSP = "ssp.adserver.example";
	private static final String TRACK = "track.adserver.example";

	/**
	 * Collects the onFailedToReceive codes of every banner started in a test, in arrival order.
	 */
	private final List<Integer> errors = new ArrayList<>();
	/** The listener's onChargeableBannerType ("shown") and onAdClick ("click") calls, each for the banner itself. */
	private final List<String> events = new ArrayList<>();
	private Activity activity;

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.clearRequests();
		CallThrottle.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private BannerView start(String section) {
		final BannerView banner = new BannerView(activity);
		banner.appId = "db_pub";
		banner.zoneId = "db_media";
		banner.slotId = section;
		// Both callbacks that get a view assert it is the banner itself. A non-chargeable call
		// would be recorded as "not chargeable", and no test expects one.
		banner.setAdListener(new BannerAdListener() {
			public void onAdClick(View view) {
				assertSame(banner, view);
				events.add("click");
			}

			public void onFailedToReceive(View view, int errorCode) {
				errors.add(errorCode);
			}

			public void onChargeableBannerType(View view, boolean chargeable) {
				assertSame(banner, view);
				events.add(chargeable ? "shown" : "not chargeable");
			}
		});
		activity.setContentView(banner);
		banner.start();
		return banner;
	}

	/** Waits while the main looper's clock moves on (a round's request goes out 100 ms after its ad id check). */
	private static void until(BooleanSupplier condition) {
		// Each poll advances the clock by 10 ms, so delayed posts keep running while background
		// work is awaited.
		Waits.until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return condition.getAsBoolean();
		});
	}

	private static int sent(String host, String path) {
		return AdServer.requests(host, path).size();
	}

	private static Bitmap shownImage(BannerView banner) {
		// Works only when the first child is an ImageView holding a BitmapDrawable, as it does for
		// image ads.
		return ((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap();
	}

	private void assertLanding(String url) {
		Intent landing = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertEquals(url, landing.getDataString());
	}

	@Test
	public void showsTheServedImageReportsItAndOpensTheLandingOnTap() {
		BannerView banner = start("image");
		until(() -> sent(TRACK, "/t/banner_imp") == 1);
		Bitmap image = shownImage(banner);
		// Width and one pixel of the bitmap show that the downloaded image is the one on screen.
		assertEquals(320, image.getWidth());
		assertEquals(0xFF1E5AC8, image.getPixel(200, 25));
		assertEquals("[shown]", events.toString());
		assertEquals(1, sent(MTAG, "/init_info.mezzo"));
		// The ad request goes to /sdk.example on MTAG. It carries the ad id and the appId, zoneId
		// and slotId as publisher, media and section.
		Map<String, String> request = AdServer.requests(MTAG, "/sdk.example").get(0);
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), request.get("d_adid"));
		assertEquals("db_pub/db_media/image", request.get("a_publisher") + "/" + request.get("a_media") + "/" + request.get("a_section"));

		assertTrue(banner.getChildAt(0).performClick());
		// The tap sends banner_click and opens the landing. banner_ctrack is awaited on its own
		// after that.
		until(() -> sent(TRACK, "/t/banner_click") == 1 && shadowOf(activity).peekNextStartedActivity() != null);
		assertLanding("https://landing.example/dorretec/9001");
		until(() -> sent(TRACK, "/t/banner_ctrack") == 1);
		assertEquals("[shown, click]", events.toString());
		assertEquals("[]", errors.toString());
	}

	@Test
	public void htmlAdHandsItsLinkToTheLinkListener() {
		BannerView banner = start("html");
		List<String> links = new ArrayList<>();
		// The link listener receives the ad number and the URL, here 9002 and the landing link.
		banner.setAdLinkListener((adNo, url) -> links.add(adNo + " " + url));
		until(() -> sent(TRACK, "/t/banner_imp") == 1);
		WebView web = (WebView) banner.getChildAt(0);
		assertEquals("<a href=\"https://landing.example/dorretec/9002\">Dorretec banner 9002</a>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		// Simulates the page following its link. With a link listener set, the URL goes to the
		// listener and no activity starts.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://landing.example/dorretec/9002");
		until(() -> sent(TRACK, "/t/banner_click") == 1);
		assertEquals("[9002 https://landing.example/dorretec/9002]", links.toString());
		assertNull(shadowOf(activity).peekNextStartedActivity());
		assertEquals("[shown, click]", events.toString());

		// Without a link listener the banner opens the link itself, an intent link as the intent it names.
		banner.setAdLinkListener(null);
		CallThrottle.reset();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "intent://dorretec/9002#Intent;scheme=https;package=com.example.shop;end");
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://dorretec/9002", opened.getDataString());
		assertEquals("com.example.shop", opened.getPackage());
	}

	@Test
	public void anAnswerWithoutAnAdFallsBackToTheSsp() {
		BannerView banner = start("ssp");
		// The first answer has no ad, so the banner asks the SSP and sends both the SSP and DSP
		// impressions. The SSP image is 300 pixels wide.
		until(() -> sent(TRACK, "/t/ssp_imp") == 1 && sent(TRACK, "/t/dsp_imp") == 1);
		assertEquals(300, shownImage(banner).getWidth());
		Map<String, String> request = AdServer.requests(SSP, "/ssp.ad/").get(0);
		assertEquals("ssp", request.get("a_section"));
		assertEquals("POST", request.get("method"));

		assertTrue(banner.getChildAt(0).performClick());
		until(() -> sent(TRACK, "/t/ssp_click") == 1 && sent(TRACK, "/t/dsp_click") == 1
				&& shadowOf(activity).peekNextStartedActivity() != null);
		assertLanding("https://landing.example/dorretec/9101");
		// The click tracker's i_request_key equals the SSP request's i_request_id, which ties the
		// click to that request.
		assertEquals(request.get("i_request_id"), AdServer.requests(TRACK, "/t/ssp_click").get(0).get("i_request_key"));
		// An SSP ad's click sends its own trackers and no banner_click.
		assertEquals(0, sent(TRACK, "/t/banner_click"));
		// The SSP ad's click, which goes on to its impression listener, reaches the app once.
		assertEquals("[shown, click]", events.toString());
	}

	@Test
	public void noAdAnywhereReportsMinus700AndOfflineMinus100() {
		// The none section reports -700 after a single SSP request.
		start("none");
		until(() -> errors.contains(-700));
		assertEquals(1, sent(SSP, "/ssp.ad/"));

		// An answer that gives no reason for the missing ad leaves the SSP four tries.
		start("retry");
		until(() -> errors.size() == 2);
		// The retry section makes five SSP requests: the first one plus four retries.
		assertEquals(5, sent(SSP, "/ssp.ad/"));

		// Offline, the start reports -100 and sends nothing, as the cleared request log stays
		// empty.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AdServer.clearRequests();
		start("image");
		until(() -> errors.size() == 3);
		assertEquals("[-700, -700, -100]", errors.toString());
		assertEquals(0, AdServer.requests().size());
	}

	@Test
	public void refreshesAfterItsIntervalUntilStopped() throws Exception {
		BannerView banner = start("image");
		until(() -> sent(TRACK, "/t/banner_imp") == 1);
		// The first interval is the default 60 s, the next ones the answer's rotatetime (30 s).
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		until(() -> sent(TRACK, "/t/banner_imp") == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		until(() -> sent(TRACK, "/t/banner_imp") == 3);
		// Three ad requests but only one config request across the first load and two refreshes.
		assertEquals(3, sent(MTAG, "/sdk.example"));
		assertEquals(1, sent(MTAG, "/init_info.mezzo"));
		assertEquals("[shown, shown, shown]", events.toString());

		banner.stop();
		// After stop, five minutes of looper time, a real 300 ms sleep for background threads and
		// one more idle still bring no fourth ad request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, sent(MTAG, "/sdk.example"));
	}
}
