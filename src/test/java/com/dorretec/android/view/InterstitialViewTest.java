package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.webkit.JsResult;

import org.robolectric.RuntimeEnvironment;

import com.a.a.CallThrottle;
import com.a.a.MiscUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;
import support.Waits;

/** The interstitial activity, started with the extras of an image or an HTML ad. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialViewTest {

	private static final String TRACK = "track.adserver.example";
	private static final String ACTION = "com.dorretec.android.action.";

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.clearRequests();
		CallThrottle.reset();
	}

	private static ActivityController<InterstitialView> start(int mediaType, String viewInfo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InterstitialView.class)
				.putExtra("mediatype", mediaType).putExtra("viewinfo", viewInfo).putExtra("width", 320).putExtra("height", 480)
				.putExtra("sspimp", "http://track.adserver.example/t/ssp_imp?ad=801")
				.putExtra("dspimp", "http://track.adserver.example/t/dsp_imp?ad=801")
				.putExtra("landingurl", "https://landing.example/dorretec/801")
				.putExtra("sspclick", "http://track.adserver.example/t/ssp_click?i_request_key=K801")
				.putExtra("dspclick", "http://track.adserver.example/t/dsp_click?ad=801").putExtra("chksspclick", "0");
		return Robolectric.buildActivity(InterstitialView.class, intent).setup();
	}

	private static ActivityController<InterstitialView> startImage() {
		return start(1, new File(System.getProperty("adserver.dir"), "files/dorretec/inter_ad.png").getPath());
	}

	/** The broadcasts sent so far, as action suffix and int extra. */
	private static List<String> broadcasts() {
		List<String> sent = new ArrayList<>();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			String action = intent.getAction().replace(ACTION, "");
			sent.add(intent.getExtras() == null ? action : action + " " + intent.getExtras().getInt(intent.getExtras().keySet().iterator().next()));
		}
		return sent;
	}

	private static int sent(String path) {
		return AdServer.requests(TRACK, path).size();
	}

	@Test
	public void imageAdShowsTracksAndOpensTheLandingOnTap() {
		InterstitialView activity = startImage().get();
		Waits.until(() -> broadcasts().contains("CHARGEABLE"));
		assertEquals("[ADERROR 0, CHARGEABLE]", broadcasts().toString());
		Waits.until(() -> sent("/t/ssp_imp") == 1 && sent("/t/dsp_imp") == 1);
		assertTrue(activity.contentLayout.getChildAt(0).performClick());

		Waits.until(() -> sent("/t/ssp_click") == 1 && sent("/t/dsp_click") == 1 && shadowOf(activity).peekNextStartedActivity() != null);
		Intent landing = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertEquals("https://landing.example/dorretec/801", landing.getDataString());
		assertEquals("[ADERROR 0, CHARGEABLE, ADCLICK]", broadcasts().toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void closeButtonFinishesWithFinishBroadcasts() {
		ActivityController<InterstitialView> controller = startImage();
		InterstitialView activity = controller.get();
		Waits.until(() -> activity.closeImage.getDrawable() != null && activity.closeImage.getParent() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		activity.closeImage.performClick();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();
		List<String> sent = broadcasts();
		assertEquals("[FINISH 0, FINISH 1]", sent.subList(sent.size() - 2, sent.size()).toString());
	}

	@Test
	public void htmlAdLoadsItsHtmlSendsTheSspImpressionAndOpensAnIntentLink() {
		String html = "<html><body><a href=\"https://landing.example/dorretec/802\">Dorretec interstitial 802</a></body></html>";
		InterstitialView activity = start(2, html).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		String loaded = shadowOf(activity.webView).getLastLoadData().data;
		assertEquals(html, new String(Base64.decode(loaded, Base64.DEFAULT), StandardCharsets.UTF_8));
		Waits.until(() -> sent("/t/ssp_imp") == 1);

		// The page's alert shows as a dialog of the activity: the WebView's application context has no window for it.
		shadowOf(activity.webView).getWebChromeClient().onJsAlert(activity.webView, "about:blank", "Hello", new JsResult(result -> {
		}));
		Context owner = ShadowDialog.getLatestDialog().getContext();
		while (owner instanceof ContextWrapper && owner != activity) {
			owner = ((ContextWrapper) owner).getBaseContext();
		}
		assertSame(activity, owner);
		// A script call (MiscUtils.javascriptCall, which the code does not call yet) keeps a quoted argument one string.
		MiscUtils.javascriptCall(new Handler(Looper.getMainLooper()), activity.webView, "show", "it's 100%");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:show('it\\u0027s\\u0020100\\u0025')", shadowOf(activity.webView).getLastLoadedUrl());

		shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView,
				"intent://dorretec/802#Intent;scheme=https;package=com.example.shop;end");
		Waits.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://dorretec/802", opened.getDataString());
		assertEquals("com.example.shop", opened.getPackage());
	}
}
