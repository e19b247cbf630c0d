/*
 * Loads TorbebexNativeAdView with a TorbebexNativeAdInfo that maps ad fields to view ids in
 * R.layout.torbebex_native_ad. It checks the bound texts and images, the impression tracker, the
 * click intent, error codes, placement in a list through TorbebexNativeAdHelper, and reuse after a
 * reload. The second load overload serves views made in code and views inflated from XML alike. It
 * sets the info and listener before loadAd and waits for the first event. showNativeAd puts the ad
 * layout into a container and returns before images are downloaded. setUp clears AdServer's
 * requests, so "/imp" counts start at zero.
 */
package com.torbebex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aaminer.miner.R;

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

/** The native ad bound into the app's layout; native ads placed in a list. */
@RunWith(RobolectricTestRunner.class)
public class TorbebexNativeAdViewTest {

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

	private TorbebexNativeAdView load(String inventoryId) {
		TorbebexNativeAdView nativeAd = new TorbebexNativeAdView(activity);
		nativeAd.setPublisherId("tbpub");
		nativeAd.setInventoryId(inventoryId);
		// Both code-built and inflated views go through the same info and listener setup.
		return load(nativeAd);
	}

	private TorbebexNativeAdView load(TorbebexNativeAdView nativeAd) {
		TorbebexNativeAdInfo info = new TorbebexNativeAdInfo();
		// The title, description, cta, icon and image ids are read back by the tests with
		// findViewById and a cast; rating and advertiser are only set.
		info.setLayout_id(R.layout.torbebex_native_ad);
		info.setIcon_id(R.id.native_ad_icon);
		info.setImg_id(R.id.native_ad_image);
		info.setTitle_id(R.id.native_ad_title);
		info.setDesc_id(R.id.native_ad_desc);
		info.setCta_id(R.id.native_ad_cta);
		info.setRating_id(R.id.native_ad_rating);
		info.setAdvertiser_id(R.id.native_ad_advertiser);
		nativeAd.setTorbebexNativeAdInfo(info);
		nativeAd.setAdViewListener(new TorbebexNativeAdViewListener() {
			public void onNativeAdLoaded() {
				events.add("loaded");
			}

			public void onNativeAdError(int code, String message) {
				// Errors are recorded with their numeric code; an answer that is not an ad is
				// expected as "error 1001".
				events.add("error " + code);
			}

			public void onNativeAdClicked() {
				events.add("clicked");
			}
		});
		nativeAd.loadAd();
		// Waits only for the first event, so a view loaded again needs the list cleared first or
		// this returns at once.
		Waits.until(() -> !events.isEmpty());
		return nativeAd;
	}

	private static String text(View ad, int id) {
		return ((TextView) ad.findViewById(id)).getText().toString();
	}

	private static Drawable image(View ad, int id) {
		return ((ImageView) ad.findViewById(id)).getDrawable();
	}

	private static int imageWidth(View ad, int id) {
		// Reads the decoded bitmap's pixel width, e.g. 48 for the icon and 64 for the main image.
		return ((BitmapDrawable) image(ad, id)).getBitmap().getWidth();
	}

	@Test
	public void viewDeclaredInALayoutBindsServedAdFiresTrackersOnceAndOpensClickUrl() throws Exception {
		// Inflated with a null parent, so the native view itself is attached nowhere; its ad is
		// shown inside the container.
		TorbebexNativeAdView nativeAd = load((TorbebexNativeAdView) LayoutInflater.from(activity).inflate(R.layout.torbebex_native_ad_view, null));
		FrameLayout container = new FrameLayout(activity);
		nativeAd.showNativeAd(container);

		View ad = container.getChildAt(0);
		// The images are set once downloaded: showNativeAd does not make the main thread wait.
		assertNull(image(ad, R.id.native_ad_icon));
		Waits.until(() -> image(ad, R.id.native_ad_icon) != null && image(ad, R.id.native_ad_image) != null);
		assertTrue(connections.opened("https://ads.example/adreqnativead"));
		assertEquals("Torbebex native 501", text(ad, R.id.native_ad_title));
		assertEquals("A native ad from the stand-in", text(ad, R.id.native_ad_desc));
		assertEquals("Install", text(ad, R.id.native_ad_cta));
		assertEquals(48, imageWidth(ad, R.id.native_ad_icon));
		assertEquals(64, imageWidth(ad, R.id.native_ad_image));
		// Waits for the first impression, calls checkImpression again and sleeps 200 ms; the count
		// must still be 1, so a repeated check fires the tracker only once.
		Waits.until(() -> AdServer.requests("ads.example", "/imp").size() == 1);
		nativeAd.checkImpression();
		Thread.sleep(200);
		assertEquals(1, AdServer.requests("ads.example", "/imp").size());

		// Clicking the call-to-action reports "clicked" and starts an ACTION_VIEW for the ad's
		// landing URL.
		ad.findViewById(R.id.native_ad_cta).performClick();
		assertEquals("[loaded, clicked]", events.toString());
		Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://landing.example/tpmn?ad=501", opened.getDataString());
	}

	@Test
	public void answerThatIsNotAnAdIsAnError() {
		load("badjson");
		assertEquals("[error 1001]", events.toString());
	}

	@Test
	public void helperPlacesAdInListAndReturnsSameViewForSamePosition() {
		TorbebexNativeAdView nativeAd = load("native");
		nativeAd.showNativeAd();
		ListView list = new ListView(activity);
		TorbebexNativeAdHelper helper = TorbebexNativeAdHelper.newInstance();
		helper.add(activity, list, 3, nativeAd);
		assertTrue(helper.isAdPlacement(list, 3));
		assertFalse(helper.isAdPlacement(list, 2));

		// Passing the returned row back as convertView gives the same object, so the helper reuses
		// the row instead of building a new one.
		View row = helper.getAdView(list, 3, null, nativeAd);
		assertSame(row, helper.getAdView(list, 3, row, nativeAd));
		// The row's first child is the bound ad layout.
		assertEquals("Torbebex native 501", text(((ViewGroup) row).getChildAt(0), R.id.native_ad_title));
		Waits.until(() -> AdServer.requests("ads.example", "/imp").size() == 1);
		// The helper returns the icon's bitmap by its URL, 48 px wide as downloaded.
		assertEquals(48, helper.getImage("http://ads.example/img/icon.png").getWidth());
	}

	/** The same view loaded and shown again replaces its first ad in the container; destroy() lets it go. */
	@Test
	public void reloadedAdReplacesTheShownOneAndDestroyReleasesTheView() {
		TorbebexNativeAdView nativeAd = load("native");
		FrameLayout container = new FrameLayout(activity);
		nativeAd.showNativeAd(container);
		View first = container.getChildAt(0);
		// Cleared so the reload's wait for the first event waits for that reload's own result.
		events.clear();
		load(nativeAd).showNativeAd(container);

		assertEquals("[loaded]", events.toString());
		// One child, and a different one, so the second show replaced the first ad instead of
		// adding beside it.
		assertEquals(1, container.getChildCount());
		assertNotSame(first, container.getChildAt(0));
		nativeAd.destroy();
		// adViewList is static; destroy removes this view from it.
		assertFalse(TorbebexNativeAdView.adViewList.contains(nativeAd));
	}
}
