/*
 * Builds TorbebexBannerAdView, sets ids and listeners and calls loadAd, then checks the served
 * HTML, the HTTPS request, the height handling and the close through the tpmn_android bridge. The
 * height checks put the banner into the activity and run the main looper, because the WebView's
 * measured height changes only at the next layout pass. The permission test removes
 * ACCESS_WIFI_STATE from the package info. It then expects a permission failure followed by an
 * HTTP failure, and no "loaded".
 */
package com.torbebex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowWebView;

import adserver.AdServer;
import support.Connections;
import support.Waits;

/** The HTML banner view, loaded by the app. */
@RunWith(RobolectricTestRunner.class)
public class TorbebexBannerAdViewTest {

	@Rule
	public final Connections connections = new Connections();

	private final List<String> events = new ArrayList<>();
	private Activity activity;

	@Before
	public void setUp() {
		AdServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private TorbebexBannerAdView load(String inventoryId) {
		TorbebexBannerAdView banner = new TorbebexBannerAdView(activity);
		banner.setPublisherId("tbpub");
		banner.setInventoryId(inventoryId);
		banner.setOnAdLoadedListener(() -> events.add("loaded"));
		banner.setOnAdFailedListener((error, message) -> events.add("failed " + error));
		banner.setOnAdClosedListener(() -> events.add("closed"));
		banner.loadAd();
		return banner;
	}

	@Test
	public void loadsServedHtmlAndPageCloses() {
		TorbebexBannerAdView banner = load("banner");
		Waits.until(() -> !events.isEmpty());

		assertEquals("[loaded]", events.toString());
		WebView webView = (WebView) banner.getChildAt(0);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertEquals("http://ads.example", page.baseUrl);
		assertTrue(page.data.contains("Torbebex banner 201"));
		assertTrue(connections.opened("https://ads.example/adRequestBannerAdApp.do"));
		// The ad's height, 50 dp before the load, changes on the shown banner at the next layout
		// (measured: Robolectric's WebView keeps no frame).
		float density = activity.getResources().getDisplayMetrics().density;
		activity.setContentView(banner);
		shadowOf(Looper.getMainLooper()).idle();
		// Before any setAdHeight the WebView measures at 50 dp, e.g. 75 px at density 1.5.
		assertEquals((int) (50 * density), webView.getMeasuredHeight());
		banner.setAdHeight(70);
		// The new height takes effect at a later layout, so the looper runs 100 ms ahead first; 70
		// dp is 105 px at density 1.5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals((int) (70 * density), webView.getMeasuredHeight());

		((TorbebexBannerAndroidBridge) shadowOf(webView).getJavascriptInterface("tpmn_android")).setClose("");
		// The close arrives asynchronously; afterwards the banner is GONE and holds no children.
		Waits.until(() -> events.size() == 2);
		assertEquals("[loaded, closed]", events.toString());
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, banner.getChildCount());
	}

	@Test
	public void missingIdAndServerErrorAreReported() {
		// Each banner is destroyed as soon as loadAd returns, and its failure is still reported:
		// INVALIDAD for the empty id, HTTPFAILED for "failing".
		load("").destroy();
		Waits.until(() -> events.size() == 1);
		load("failing").destroy();
		Waits.until(() -> events.size() == 2);

		assertEquals("[failed AD_DOWNLOAD_ERROR_INVALIDAD, failed AD_DOWNLOAD_ERROR_HTTPFAILED]", events.toString());
	}

	/** Without ACCESS_WIFI_STATE the banner fails, and the ad it then fetches but can't show is no "loaded". */
	@Test
	public void missingPermissionIsNotFollowedByLoaded() {
		// Leaves only INTERNET and ACCESS_NETWORK_STATE as requested permissions, so
		// ACCESS_WIFI_STATE is missing.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).requestedPermissions =
				new String[] { Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE };
		load("banner");
		// The exact list comparison that follows fails if a third event, such as "loaded", has
		// arrived by then.
		Waits.until(() -> events.size() >= 2);

		assertEquals("[failed AD_DOWNLOAD_ERROR_PERMISSION_DENIED, failed AD_DOWNLOAD_ERROR_HTTPFAILED]", events.toString());
	}
}
