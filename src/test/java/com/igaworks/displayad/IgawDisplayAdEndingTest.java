/*
 * Shows the ending popup through IgawDisplayAd.showEndingAd against the local ad server and checks
 * its ad, its buttons and its callbacks. The helper show registers the button listener and the
 * result listener for a spot, and remembers how many events exist beforehand. It then calls
 * showEndingAd, waits for at least one new event and returns the most recently created dialog.
 * Button clicks and result callbacks land in the same events list, so their order is asserted as
 * one sequence.
 */
package com.igaworks.displayad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Surface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.igaworks.displayad.part.ending.listener.IEndingAdEventCallbackListener;
import com.igaworks.displayad.part.ending.listener.IEndingAdResultCallbackListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import adserver.AdServer;
import support.Waits;

/** The ending popup through IgawDisplayAd.showEndingAd, its ad and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class IgawDisplayAdEndingTest {

	private static final String HOST = "api.adserver.example";

	private final List<String> events = new ArrayList<>();
	private Activity activity;

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.clearRequests();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Dialog show(String spotKey) {
		// The button listener records whether the finish or the cancel button was pressed, as
		// "finish true" or "finish false".
		IgawDisplayAd.setEndingAdEventCallbackListener(activity, spotKey, new IEndingAdEventCallbackListener() {
			public void OnBtnClickListener(boolean isFinish) {
				events.add("finish " + isFinish);
			}
		});
		IgawDisplayAd.setEndingAdResultCallbackListener(activity, spotKey, new IEndingAdResultCallbackListener() {
			public void OnEndingAdFailedToShow() {
				events.add("failed to show");
			}

			public void OnEndingAdShowed() {
				events.add("showed");
			}
		});
		// The count before the call lets show wait for a new event, even when the same spot is
		// shown a second time.
		int before = events.size();
		IgawDisplayAd.showEndingAd(activity, spotKey);
		Waits.until(() -> events.size() > before);
		// This is the newest dialog created so far, which can be an older one if this call created
		// none; the finishing-activity test relies on this.
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void showsTheImageAdOpensItsClickAndReportsTheButtons() {
		Dialog dialog = show("ending_image");

		assertEquals("[showed]", events.toString());
		assertTrue(dialog.isShowing());
		// An unrotated activity asks for the portrait ad.
		assertEquals("portrait", AdServer.requests(HOST, "/DA/AdsCenter/AdsCenterService.svc/GetEndingScreenCampaignBEQ").get(0).get("orientation"));
		ImageView image = dialog.findViewById(R.id.imageView_content);
		// The image arrives after the dialog is shown, so the test polls until it is a decoded
		// bitmap; the 90-pixel width is that of the served image.
		Waits.until(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(90, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		Waits.until(() -> AdServer.requests(HOST, "/DA/Impression").size() == 1);
		assertEquals("ending_image", AdServer.requests(HOST, "/DA/Impression").get(0).get("spot"));
		assertEquals("Quit", ((TextView) dialog.findViewById(R.id.textView_finish)).getText().toString());

		image.performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://landing.example/ending?spot=ending_image&orientation=portrait", opened.getDataString());

		// Cancel closes the dialog and reports false; the second showing then reports true for the
		// finish button.
		dialog.findViewById(R.id.textView_cancel).performClick();
		assertFalse(dialog.isShowing());
		dialog = show("ending_image");
		dialog.findViewById(R.id.textView_finish).performClick();
		assertEquals("[showed, finish false, showed, finish true]", events.toString());
	}

	@Test
	public void showsTheWebAdFromAPrivateFile() throws Exception {
		Dialog dialog = show("ending_web");

		assertEquals("[showed]", events.toString());
		WebView web = dialog.findViewById(R.id.webView_content);
		assertEquals(View.VISIBLE, web.getVisibility());
		// The web ad's page is written to tempFile3.html in the app's private files directory and
		// loaded by its file URL; the landing link must be inside that page.
		File page = new File(activity.getFilesDir(), "tempFile3.html");
		assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
		assertTrue(new String(Files.readAllBytes(page.toPath())).contains("https://landing.example/ending-web"));
	}

	@Test
	public void showsTheBuiltInImageWithoutAnAdAndNothingOverAFinishingActivity() {
		Dialog dialog = show("ending_none");

		// With no ad, the result listener reports failure, yet the dialog still opens with the
		// built-in portrait image and a hidden web view.
		assertEquals("[failed to show]", events.toString());
		assertTrue(dialog.isShowing());
		ImageView image = dialog.findViewById(R.id.imageView_content);
		assertEquals(R.mipmap.ending_portrait, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, ((View) dialog.findViewById(R.id.webView_content)).getVisibility());
		assertNotNull(dialog.findViewById(R.id.textView_end_tag));

		// Over a finishing activity, the result is a failure and no dialog is created, so the
		// latest dialog is still the one from before.
		activity.finish();
		show("ending_image");
		assertEquals("[failed to show, failed to show]", events.toString());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void asksForTheLandscapeAdWithoutCountingAndFallsBackToTheLandscapeImage() {
		// A 90-degree rotation makes the activity landscape for the request and for the fallback
		// image.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		Dialog dialog = show("ending_none");

		// The landscape request carries no callCount parameter.
		assertNull(AdServer.requests(HOST, "/DA/AdsCenter/AdsCenterService.svc/GetEndingScreenCampaignBEQ").get(0).get("callCount"));
		ImageView image = dialog.findViewById(R.id.imageView_content);
		assertEquals(R.mipmap.ending_landscape, shadowOf(image.getDrawable()).getCreatedFromResId());
	}
}
