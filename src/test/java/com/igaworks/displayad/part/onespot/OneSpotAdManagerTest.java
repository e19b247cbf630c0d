/*
 * Loads one-spot, popup and interstitial ads through one OneSpotAdManager against the local ad
 * server, and checks the InterstitialDialog each one opens. setUp gives the manager three
 * listeners that all write into one events list, so each test asserts one ordered sequence across
 * ad types. shownDialog returns the latest dialog after checking that it is an InterstitialDialog
 * and showing. shownImage waits until the served bitmap is set and checks the image and close
 * button, and assertImpressionSent polls for the first impression. Closing steps idle the main
 * looper so that dismissal callbacks run before the events are compared.
 */
package com.igaworks.displayad.part.onespot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.igaworks.displayad.DAErrorCode;
import com.igaworks.displayad.R;
import com.igaworks.displayad.part.onespot.interstitial.InterstitialDialog;
import com.igaworks.displayad.part.onespot.listener.IInterstitialEventCallbackListener;
import com.igaworks.displayad.part.onespot.listener.IPopupEventCallbackListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;
import support.OneSpotEvents;
import support.Waits;

/** One-spot, popup and interstitial (direct and mediated) through OneSpotAdManager. */
@RunWith(RobolectricTestRunner.class)
public class OneSpotAdManagerTest {

	private static final String HOST = "api.adserver.example";

	/**
	 * Shared by all three listeners; one-spot events are the bare words, such as "success",
	 * "closed" and "failed 2100", while popup and interstitial events carry their prefix.
	 */
	private final List<String> events = new ArrayList<>();
	private Activity activity;
	private OneSpotAdManager manager;

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.clearRequests();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager = new OneSpotAdManager();
		manager.setOneSpotListener(new OneSpotEvents(events));
		manager.setPopupListener(new IPopupEventCallbackListener() {
			public void OnPopupAdReceiveSuccess() {
				events.add("popup success");
			}

			public void OnPopupAdReceiveFailed(DAErrorCode errorCode) {
				events.add("popup failed " + errorCode.getErrorCode());
			}

			public void OnPopupAdClosed() {
				events.add("popup closed");
			}
		});
		manager.setInterstitialListener(new IInterstitialEventCallbackListener() {
			public void OnInterstitialReceiveSuccess() {
				events.add("interstitial success");
			}

			public void OnInterstitialReceiveFailed(DAErrorCode errorCode) {
				events.add("interstitial failed " + errorCode.getErrorCode());
			}

			public void OnInterstitialClosed() {
				events.add("interstitial closed");
			}
		});
	}

	private void waitForEvents(int count) {
		// At least count events, so a later extra event does not stall the wait; the exact list is
		// asserted afterwards.
		Waits.until(() -> events.size() >= count);
	}

	private static InterstitialDialog shownDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof InterstitialDialog);
		assertTrue(dialog.isShowing());
		return (InterstitialDialog) dialog;
	}

	/** Waits for the served image, then lets the dialog size itself to it. */
	private static ImageView shownImage(Dialog dialog) {
		// The image is set after the dialog opens, so the test polls until it holds a decoded
		// bitmap.
		ImageView image = dialog.findViewById(R.id.intersititial_image);
		Waits.until(() -> image.getDrawable() instanceof BitmapDrawable);
		// 100 ms of main looper time runs the layout work queued after the bitmap is set, before
		// visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.close_button).getVisibility());
		return image;
	}

	private Intent nextStarted() {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	private static void assertImpressionSent(String spotKey) {
		// Checks only the first impression, since each test clears the log and shows one ad before
		// this call.
		Waits.until(() -> !AdServer.requests(HOST, "/DA/Impression").isEmpty());
		assertEquals(spotKey, AdServer.requests(HOST, "/DA/Impression").get(0).get("spot"));
	}

	@Test
	public void oneSpotImageShowsTheImageOpensTheAdAndReportsClose() {
		manager.loadOneSpot(activity, "onespot_image");
		waitForEvents(1);
		assertEquals("[success]", events.toString());
		// The one-spot request path is logged in this mixed case, so the filter must match it
		// exactly.
		assertEquals("onespot_image", AdServer.requests(HOST, "/da/adscenter/adscenterservice.svc/getonespotcampaignBEQ").get(0).get("spotKey"));

		InterstitialDialog dialog = shownDialog();
		ImageView image = shownImage(dialog);
		assertImpressionSent("onespot_image");
		image.performClick();
		Intent opened = nextStarted();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://landing.example/onespot?spot=onespot_image", opened.getDataString());

		// Idling after the close click runs the dismissal, which then reports "closed" to the
		// listener.
		dialog.findViewById(R.id.close_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("[success, closed]", events.toString());
	}

	@Test
	public void oneSpotWebLoadsTheHtmlAndTheLogoExpandsThenMailsHelp() throws Exception {
		manager.loadOneSpot(activity, "onespot_web");
		waitForEvents(1);
		assertEquals("[success]", events.toString());
		InterstitialDialog dialog = shownDialog();
		WebView web = dialog.findViewById(R.id.interstitial_web);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The web ad is written to tempFile2.html in the private files directory, and its content
		// must match the served markup byte for byte in UTF-8.
		File html = new File(activity.getFilesDir(), "tempFile2.html");
		assertEquals("file://" + html.getPath(), shadowOf(web).getLastLoadedUrl());
		assertEquals("<html><body><a href='https://landing.example/web'>onespot_web</a></body></html>",
				new String(Files.readAllBytes(html.toPath()), StandardCharsets.UTF_8));
		assertImpressionSent("onespot_web");

		ImageView logo = dialog.findViewById(R.id.logo_button);
		// The first tap on the logo only swaps in the expanded image; the second tap starts a
		// mailto intent.
		logo.performClick();
		assertEquals(R.mipmap.side_btn_on, shadowOf(logo.getDrawable()).getCreatedFromResId());
		logo.performClick();
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:help@support.example", mail.getDataString());
	}

	@Test
	public void oneSpotReportsServerCodesEmptyAnswersUnknownFormatsAndTimeouts() {
		// Each spot is loaded after the previous result arrives, so the five codes appear in
		// request order.
		manager.loadOneSpot(activity, "onespot_no_ad");
		waitForEvents(1);
		manager.loadOneSpot(activity, "onespot_success_no_ad");
		waitForEvents(2);
		manager.loadOneSpot(activity, "onespot_empty");
		waitForEvents(3);
		manager.loadOneSpot(activity, "onespot_unknown_format");
		waitForEvents(4);
		manager.loadOneSpot(activity, "onespot_slow");
		waitForEvents(5);
		assertEquals("[failed 2100, failed 9999, failed 9999, failed 9999, failed 5000]", events.toString());
	}

	@Test
	public void popupShowsImageOrWebAndReportsClosedOrTheServersCode() {
		manager.loadPopup(activity, "popup_image");
		waitForEvents(1);
		InterstitialDialog dialog = shownDialog();
		shownImage(dialog).performClick();
		assertEquals("https://landing.example/popup?spot=popup_image", nextStarted().getDataString());
		assertImpressionSent("popup_image");
		// Dismissing from code also reports "popup closed" once the looper has run.
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();

		manager.loadPopup(activity, "popup_web");
		waitForEvents(3);
		WebView web = shownDialog().findViewById(R.id.interstitial_web);
		// The popup's web ad is loaded from the same tempFile2.html name as the one-spot web ad.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/tempFile2.html"));

		manager.loadPopup(activity, "popup_none");
		waitForEvents(4);
		// The popup without an ad reports the server's code, 2100.
		assertEquals("[popup success, popup closed, popup success, popup failed 2100]", events.toString());
	}

	@Test
	public void directInterstitialShowsAndReportsClosed() {
		manager.loadInterstitial(activity, "interstitial_direct");
		waitForEvents(1);
		InterstitialDialog dialog = shownDialog();
		shownImage(dialog);
		assertImpressionSent("interstitial_direct");
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[interstitial success, interstitial closed]", events.toString());
	}

	@Test
	public void mediationTriesTheNetworksInOrderAndFailsWith5002WhenAllDo() {
		manager.loadInterstitial(activity, "interstitial_mediation");
		waitForEvents(1);
		assertEquals("[interstitial success]", events.toString());
		// The first network is unfilled and the second fills, and the listener hears success once.
		assertEquals("admob-nofill", AdServer.requests("ads.admob.example", "/ad").get(0).get("unit"));
		assertEquals("fan-fill", AdServer.requests("ads.audiencenetwork.example", "/ad").get(0).get("placement"));

		manager.loadInterstitial(activity, "interstitial_all_fail");
		waitForEvents(2);
		// With every network unfilled, the interstitial fails with 5002.
		assertEquals("[interstitial success, interstitial failed 5002]", events.toString());
	}

	@Test
	public void mediatedIgawInterstitialShowsTheDirectAdAndReportsItsClose() {
		manager.loadInterstitial(activity, "interstitial_igaw");
		waitForEvents(1);
		// The mediation list has a FAN placement that is unfilled, after which the spot's own
		// direct ad is shown.
		assertEquals("fan-nofill", AdServer.requests("ads.audiencenetwork.example", "/ad").get(0).get("placement"));
		InterstitialDialog dialog = shownDialog();
		shownImage(dialog);
		assertImpressionSent("interstitial_igaw");
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[interstitial success, interstitial closed]", events.toString());

		// Over a finishing activity, the same spot ends in 5002 instead of showing.
		activity.finish();
		manager.loadInterstitial(activity, "interstitial_igaw");
		waitForEvents(3);
		assertEquals("[interstitial success, interstitial closed, interstitial failed 5002]", events.toString());
	}

	@Test
	public void interstitialWithNeitherAdReportsTheServersCode() {
		manager.loadInterstitial(activity, "interstitial_none");
		waitForEvents(1);
		// With no direct ad and no mediation, the server's code 2100 is reported.
		assertEquals("[interstitial failed 2100]", events.toString());
	}
}
