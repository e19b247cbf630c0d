/*
 * Attaches TorbebexAdView to the activity's content with publisher and inventory ids and listener
 * lambdas, then checks what it requests and shows. No load call is made: the view starts its
 * request once set up and attached. It loads the served HTML into its first child WebView with the
 * ad host as base URL. The page's tpmn_android JavaScript bridge can close the view. The
 * Connections rule lets a test confirm the request was opened over HTTPS, while the page base URL
 * is http.
 */
package com.torbebex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

/** The self-refreshing HTML banner, placed in the app's layout. */
@RunWith(RobolectricTestRunner.class)
public class TorbebexAdViewTest {

	@Rule
	public final Connections connections = new Connections();

	private final List<String> events = new ArrayList<>();
	private Activity activity;

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.clearRequests();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private TorbebexAdView attach(String inventoryId) {
		TorbebexAdView view = new TorbebexAdView(activity);
		view.setPublisherId("tbpub");
		view.setInventoryId(inventoryId);
		view.setOnAdLoadedListener(() -> events.add("loaded"));
		view.setOnAdFailedListener((error, message) -> events.add("failed " + error));
		view.setOnAdClosedListener(() -> events.add("closed"));
		// WRAP_CONTENT height lets the view take the height of its ad; attaching is the last step,
		// after every listener is set, so no event is missed.
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Test
	public void controllerLoadsServedHtmlAndPageCloses() {
		TorbebexAdView view = attach("adview");
		Waits.until(() -> !events.isEmpty());

		assertEquals("[loaded]", events.toString());
		WebView webView = (WebView) view.getChildAt(0);
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
		assertEquals("http://ad.tpmn.co.kr", page.baseUrl);
		assertTrue(page.data.contains("Torbebex ad view 101"));
		Map<String, String> request = AdServer.requests("ad.tpmn.co.kr", "/adRequestAdApp.tpmn").get(0);
		// The request carries close_yn "N" and the app's own package name as parameters.
		assertEquals("N", request.get("close_yn"));
		assertEquals(activity.getPackageName(), request.get("package_name"));
		assertTrue(connections.opened("https://ad.tpmn.co.kr/adRequestAdApp.tpmn"));

		((TorbebexAndroidBridge) shadowOf(webView).getJavascriptInterface("tpmn_android")).setClose("");
		// Calling setClose on the bridge completes asynchronously, hence the wait; afterwards the
		// view is GONE with its WebView removed.
		Waits.until(() -> events.size() == 2);
		assertEquals("[loaded, closed]", events.toString());
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(0, view.getChildCount());
	}

	@Test
	public void missingIdAndServerErrorAreReported() {
		// An empty inventory id gives INVALIDAD and the "failing" id HTTPFAILED; each view is
		// destroyed after its one failure, and the exact two-entry list shows neither reported
		// more.
		TorbebexAdView noId = attach("");
		Waits.until(() -> events.size() == 1);
		noId.destroy();
		TorbebexAdView failing = attach("failing");
		Waits.until(() -> events.size() == 2);
		failing.destroy();

		assertEquals("[failed AD_DOWNLOAD_ERROR_INVALIDAD, failed AD_DOWNLOAD_ERROR_HTTPFAILED]", events.toString());
	}
}
