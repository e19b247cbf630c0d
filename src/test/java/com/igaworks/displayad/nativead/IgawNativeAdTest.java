/*
 * Loads native ads through IgawNativeAd against the local ad server, after IgawDisplayAd.init has
 * completed in setUp. The helper load builds an ad for a placement with a listener that records
 * the network name on success, or the error code on failure. It calls loadAd and waits for that
 * one new event. The tests then read the ad's contents JSON and click URL, and trigger its
 * impression and click. They also follow mediation through the requests logged for the FAN native
 * endpoint.
 */
package com.igaworks.displayad.nativead;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.igaworks.displayad.IgawDisplayAd;
import com.igaworks.displayad.common.AdSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.Waits;

/** A native ad through IgawNativeAd, its server answers, FAN native mediation, click and impression. */
@RunWith(RobolectricTestRunner.class)
public class IgawNativeAdTest {

	/**
	 * Native requests are logged under this host, not the api host the banner and one-spot tests
	 * use.
	 */
	private static final String HOST = "da.adbrix.igaworks.com";
	private static final String NATIVE = "/DA/AdsCenter/AdsCenterService.svc/GetNativeAdvertisingBEQ";

	private final List<String> events = new ArrayList<>();
	private Activity activity;

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.clearRequests();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The SDK is initialized and awaited before each test, so loadAd starts from an
		// initialized state.
		IgawDisplayAd.init(activity);
		Waits.until(() -> AdSdk.getInstance().isInitialized());
	}

	private IgawNativeAd load(String placementId) {
		IgawNativeAd ad = new IgawNativeAd(activity, placementId, new IgawNativeAdListener() {
			public void OnNativeAdRequestSucceeded(IgawNativeAd igawNativeAd) {
				events.add("success " + igawNativeAd.getAdNetworkName());
			}

			public void OnNativeAdRequestFailed(IgawNativeAdErrorCode errorCode) {
				events.add("failed " + errorCode.getErrorCode());
			}
		});
		// The event count before loadAd lets one test call load several times in a row, waiting
		// for each result in turn.
		int before = events.size();
		ad.loadAd();
		Waits.until(() -> events.size() > before);
		return ad;
	}

	@Test
	public void loadsTheCampaignThenSendsItsImpressionAndOpensItsClick() throws Exception {
		IgawNativeAd ad = load("native_igaw");

		assertEquals("[success IGAWORKS]", events.toString());
		Map<String, String> request = AdServer.requests(HOST, NATIVE).get(0);
		assertEquals("native_igaw", request.get("spotKey"));
		assertEquals("android", request.get("platformType"));
		// getNativeAdContents returns JSON text, parsed here to reach its title.
		assertEquals("Native title", new JSONObject(ad.getNativeAdContents()).getString("title"));
		assertEquals("http://landing.example/native?spot=native_igaw", ad.getNativeAdClickURL());

		// impressionAction causes an impression request to be sent, and the test polls until the
		// server logs it.
		ad.impressionAction();
		Waits.until(() -> AdServer.requests(HOST, "/DA/Impression").size() == 1);
		assertEquals("native_igaw", AdServer.requests(HOST, "/DA/Impression").get(0).get("spot"));

		// clickAction opens the click URL as an ACTION_VIEW intent on the given activity.
		ad.clickAction(activity);
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://landing.example/native?spot=native_igaw", opened.getDataString());
	}

	@Test
	public void reportsTheServersCodeAnEmptyAnswerAndATimeout() {
		load("native_invalid_media");
		load("native_no_campaign");
		load("native_empty");
		// The empty answer carries no ResultCode, so 200 is the default that parseResultCode
		// gives, as the parser test shows.
		assertEquals("[failed 2000, failed 2100, failed 200]", events.toString());

		events.clear();
		load("native_slow");
		assertEquals("[failed 5000]", events.toString());
	}

	@Test
	public void mediationSkipsAnEmptyIgawAdAndAnUnfilledFanAdThenHandsFanFieldsAsJson() throws Exception {
		// The placement's own ad is empty and the first FAN placement is unfilled, so the second
		// FAN placement supplies the ad.
		IgawNativeAd ad = load("native_igaw_then_fan");

		assertEquals("[success FAN_NATIVE]", events.toString());
		List<Map<String, String>> fan = AdServer.requests("ads.audiencenetwork.example", "/native");
		assertEquals("fan-native-nofill", fan.get(0).get("placement"));
		assertEquals("fan-native-fill", fan.get(1).get("placement"));
		// FAN fields are handed over as JSON keys, with numbers and the rating as strings; a field
		// with no value, here the AdChoices icon URL, is left out.
		JSONObject contents = new JSONObject(ad.getNativeAdContents());
		assertEquals("FAN title", contents.getString("adTitle"));
		assertEquals("4.5", contents.getString("adStarRatingValue"));
		assertEquals("50", contents.getString("adIconWidth"));
		assertEquals("628", contents.getString("adCoverheight"));
		assertEquals("Install now", contents.getString("adCallToAction"));
		assertEquals(false, contents.has("adChoicesIconUrl"));
		// A FAN ad has an empty click URL rather than null.
		assertEquals("", ad.getNativeAdClickURL());
	}

	@Test
	public void mediationEndsWithNoAdOnAnUnknownNetworkOrWhenEveryNetworkFails() {
		load("native_fan_then_other");
		load("native_all_fail");

		// Both placements end with 5002, and between them the FAN native endpoint is requested
		// twice.
		assertEquals("[failed 5002, failed 5002]", events.toString());
		assertEquals(2, AdServer.requests("ads.audiencenetwork.example", "/native").size());
	}
}
