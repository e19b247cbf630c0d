package com.torbebex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.Connections;
import support.Waits;

/** The touch icon: categories, the first ad, the icon, a tap for the next ad, and close. */
@RunWith(RobolectricTestRunner.class)
public class TorbebexTouchIconAdViewTest {

	@Rule
	public final Connections connections = new Connections();

	private final List<String> events = new ArrayList<>();
	private Activity activity;
	private ViewGroup content;
	private TorbebexTouchIconAdView touchIcon;

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.clearRequests();
		TorbebexTouchIconHelper.isFirst = true;
		TorbebexTouchIconHelper.torbebexTouchIconAdInfoList.clear();
		TorbebexTouchIconHelper.adsCnt = 0;
		TorbebexTouchIconHelper.adsRolling = 0;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
		touchIcon = new TorbebexTouchIconAdView(activity);
		touchIcon.setPublisherId("tbpub");
		touchIcon.setListener(new TorbebexTouchIconAdViewListener() {
			public void onTouchIconAdLoaded() {
				events.add("loaded");
			}

			public void onTouchIconAdFailed(int errorCode, String errorString) {
				events.add("failed " + errorCode + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
			}

			public void onTouchIconAdClicked() {
				events.add("clicked");
			}

			public void onTouchIconAdClosed() {
				events.add("closed");
			}
		});
	}

	@After
	public void tearDown() {
		touchIcon.destroy();
	}

	private static String page(View layout) {
		WebView webView = (WebView) ((ViewGroup) layout).getChildAt(0);
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	/** The first ad shows, then closes itself and the icon appears. */
	private void loadFirstAd(String inventoryId) {
		touchIcon.setInventoryId(inventoryId);
		touchIcon.loadTouchIcon();
		Waits.until(() -> !events.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
	}

	@Test
	public void showsCategoryAdThenIconOpensNextAdOnTapAndCloses() {
		loadFirstAd("touch");
		assertEquals(1, AdServer.requests("ad.adnetwork.example", "/adnicategory.do").size());
		assertEquals("game", AdServer.requests("ad.adnetwork.example", "/adRequestBannerAdApp.do").get(0).get("ni_category"));
		assertTrue(connections.opened("https://ad.adnetwork.example/adnicategory.do"));
		assertTrue(connections.opened("https://ad.adnetwork.example/adRequestBannerAdApp.do"));
		assertTrue(page(content.getChildAt(0)).contains("Torbebex touch icon ad 601"));
		assertEquals("[loaded, closed]", events.toString());

		ViewGroup icon = (ViewGroup) content.getChildAt(1);
		assertTrue(page(icon).contains("src=\"http://static.adnetwork.example/ti/icon.png\""));
		// The icon shows before its close image arrives (the stand-in waits 1 s): the main thread does not wait.
		ImageView iconClose = (ImageView) icon.getChildAt(1);
		assertNull(iconClose.getDrawable());
		Waits.until(() -> iconClose.getDrawable() != null);
		ViewGroup ad = tap(icon);
		assertEquals(View.GONE, icon.getVisibility());
		assertTrue(page(ad).contains("Torbebex touch icon ad 601"));
		ad.getChildAt(1).performClick();
		assertEquals("[loaded, closed, loaded, closed]", events.toString());
		assertEquals(View.VISIBLE, icon.getVisibility());

		WebView next = (WebView) tap(icon).getChildAt(0);
		((TorbebexTouchIconAdView.TouchIconAdAndroidBridge) shadowOf(next).getJavascriptInterface("tpmn_android")).setClose("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[loaded, closed, loaded, closed, loaded, closed]", events.toString());
		assertEquals(View.VISIBLE, icon.getVisibility());
		// Each new ad replaced the one before it: the icon and the last ad remain.
		assertEquals(2, content.getChildCount());
	}

	/** Taps the icon and returns the ad it opens. */
	private ViewGroup tap(ViewGroup icon) {
		int before = events.size();
		long now = SystemClock.uptimeMillis();
		icon.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		icon.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		Waits.until(() -> events.size() > before);
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	/** The icon's close button hides it for 6 s; the icon then built replaces the hidden one. */
	@Test
	public void iconClosedByItsButtonComesBackInItsPlace() {
		loadFirstAd("touch");
		((ViewGroup) content.getChildAt(1)).getChildAt(1).performClick();
		assertEquals(View.GONE, content.getChildAt(1).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
		assertEquals(2, content.getChildCount());
		assertEquals(View.INVISIBLE, content.getChildAt(1).getVisibility());
	}

	/** destroy() within the first ad's 6 s cancels its timed close (and the icon after it). */
	@Test
	public void destroyWhileTheFirstAdShowsCancelsItsTimedClose() {
		touchIcon.setInventoryId("touch");
		touchIcon.loadTouchIcon();
		Waits.until(() -> !events.isEmpty());
		touchIcon.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
		assertEquals("[loaded]", events.toString());
		assertEquals(1, content.getChildCount());
	}

	/** An ad request that can't connect is reported on the main thread, and the icon still comes. */
	@Test
	public void adRequestThatCannotConnectFailsOnTheMainThread() {
		connections.refuse("https://ad.adnetwork.example/adRequestBannerAdApp.do");
		loadFirstAd("touch");
		assertEquals("[failed 3002]", events.toString());
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void categoryWithoutIconsStillShowsAdAndIcon() {
		loadFirstAd("noicons");
		assertEquals("[loaded, closed]", events.toString());
		assertEquals(2, content.getChildCount());
	}
}
