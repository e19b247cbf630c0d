/*
 * Loads TorbebexIconAd and shows it as an overlay added first into the activity's content. It
 * checks that the overlay becomes visible only after page load, handles a link no app can open,
 * hides on close and can load again. isShow is static, so setUp resets it to false before each
 * test. load records the event count before loadAd and waits for it to grow, so consecutive loads
 * each wait for their own result.
 */
package com.torbebex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.Connections;
import support.Waits;

/** The floating icon ad over the app's activity. */
@RunWith(RobolectricTestRunner.class)
public class TorbebexIconAdTest {

	@Rule
	public final Connections connections = new Connections();

	private final List<String> events = new ArrayList<>();
	private Activity activity;
	private TorbebexIconAd iconAd;

	@Before
	public void setUp() {
		AdServer.start();
		TorbebexIconAd.isShow = false;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		iconAd = new TorbebexIconAd(activity, "icon");
		iconAd.setPublisherId("tbpub");
		iconAd.setOnAdLoadedListener(() -> events.add("loaded"));
		iconAd.setOnAdFailedListener((error, message) -> events.add("failed " + error));
		iconAd.setOnAdClosedListener(() -> events.add("closed"));
	}

	private void load(String inventoryId) {
		int before = events.size();
		iconAd.setInventoryId(inventoryId);
		iconAd.loadAd();
		Waits.until(() -> events.size() > before);
	}

	@Test
	public void showsServedAdAsOverlayClosesAndLoadsAgain() {
		iconAd.loadAd();
		Waits.until(() -> !events.isEmpty());
		assertEquals("[loaded]", events.toString());
		assertTrue(connections.opened("https://ad.tpmn.co.kr/adReqIconAdApp.tpmn"));
		iconAd.showAd();
		shadowOf(Looper.getMainLooper()).idle();

		ViewGroup content = activity.findViewById(android.R.id.content);
		ViewGroup overlay = (ViewGroup) content.getChildAt(0);
		WebView webView = (WebView) overlay.getChildAt(0);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Torbebex icon ad 301"));
		// Right after showing, the overlay is still INVISIBLE; it turns VISIBLE only once the page
		// reports finished and one second of looper time has passed.
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// A link that no installed app opens (here no store) is dropped, not thrown on the main thread.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "market://details?id=com.example.game"));

		((TorbebexIconAd.IconAdAndroidBridge) shadowOf(webView).getJavascriptInterface("tpmn_android")).setClose("");
		// After the bridge close runs on the looper the overlay is GONE, kept in the content
		// rather than removed.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, overlay.getVisibility());

		// The same instance, once closed, loads again and reports a second "loaded".
		load("icon");
		assertEquals("[loaded, closed, loaded]", events.toString());
	}

	@Test
	public void loadsAgainAfterAServerError() {
		load("failing");
		// A server error leaves the instance able to load: the next load on it reports "loaded".
		load("icon");
		assertEquals("[failed AD_DOWNLOAD_ERROR_HTTPFAILED, loaded]", events.toString());
	}
}
