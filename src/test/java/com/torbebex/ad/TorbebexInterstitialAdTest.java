/*
 * Loads TorbebexInterstitialAd, shows it, and follows the started intent into a
 * TorbebexInterstitialAdActivity built by Robolectric. It checks the served page, the close
 * through the tpmn_android bridge and that the ad reports ready afterwards. isShow and
 * interstitialState are static, so setUp resets them to false and READY; otherwise values left by
 * an earlier test would carry over. The close raised in the activity's bridge reaches the listener
 * set on the TorbebexInterstitialAd.
 */
package com.torbebex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;
import support.Connections;
import support.Waits;

/** The interstitial, shown in its own activity. */
@RunWith(RobolectricTestRunner.class)
public class TorbebexInterstitialAdTest {

	@Rule
	public final Connections connections = new Connections();

	private final List<String> events = new ArrayList<>();
	private Activity activity;
	private TorbebexInterstitialAd interstitial;

	@Before
	public void setUp() {
		AdServer.start();
		TorbebexInterstitialAd.isShow = false;
		TorbebexInterstitialAd.interstitialState = TorbebexInterstitialAd.InterstitialState.READY;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		interstitial = new TorbebexInterstitialAd(activity);
		interstitial.setPublisherId("tbpub");
		interstitial.setInventoryId("inter");
		interstitial.setOnAdLoadedListener(() -> events.add("loaded"));
		interstitial.setOnAdFailedListener((error, message) -> events.add("failed " + error));
		interstitial.setOnAdClosedListener(() -> events.add("closed"));
	}

	@Test
	public void showsLoadedAdInItsActivityAndReportsClose() {
		interstitial.loadAd();
		Waits.until(() -> !events.isEmpty());
		assertTrue(connections.opened("https://adtest.adserver.example/adRequestInterstitialAd.ad"));
		interstitial.showAd();
		shadowOf(Looper.getMainLooper()).idle();

		// showAd only records a started activity; Robolectric does not create it, so the activity
		// is built here from that intent.
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(TorbebexInterstitialAdActivity.class.getName(), started.getComponent().getClassName());
		TorbebexInterstitialAdActivity shown = Robolectric.buildActivity(TorbebexInterstitialAdActivity.class, started).setup().get();
		// The content's first child is the ad layout, whose first child is the WebView.
		ViewGroup layout = (ViewGroup) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = (WebView) layout.getChildAt(0);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertEquals("http://ad.adserver.example", page.baseUrl);
		assertTrue(page.data.contains("Torbebex interstitial 401"));

		((TorbebexInterstitialAdActivity.InterstitialAdAndroidBridge) shadowOf(webView).getJavascriptInterface("tpmn_android")).setClose("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[loaded, closed]", events.toString());
		// Closing finishes the activity, reports "closed" and leaves the interstitial ready again.
		assertTrue(shown.isFinishing());
		assertTrue(interstitial.isReady());
	}

	@Test
	public void showingBeforeLoadingIsNotReady() {
		// Showing before any load reports NOTREADY through the failure listener once the looper
		// has run.
		interstitial.showAd();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[failed AD_DOWNLOAD_ERROR_NOTREADY]", events.toString());
	}
}
