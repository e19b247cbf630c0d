/*
 * Checks the portrait path: with the default rotation, loadOneSpot shows an ApVideoCampaignDialog,
 * and showVideoAd(activity, campaign) shows one directly for a VideoCampaign built by hand. The
 * static helpers started and play, together with VIDEO and CONVERSION, are shared with the
 * landscape activity test and RewardVideoManagerTest. Each test drives the dialog by idling the
 * main looper and firing the shadow VideoView's listeners, then reads the requests AdServer
 * recorded, the latest toast and the latest dialog.
 */
package com.igaworks.displayad.part.onespot.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.igaworks.displayad.R;
import com.igaworks.displayad.part.onespot.OneSpotAdManager;
import com.igaworks.displayad.part.onespot.video.reward.BitmapCache;
import com.igaworks.displayad.part.onespot.video.reward.VideoCampaign;
import com.igaworks.displayad.part.onespot.video.reward.DialogUtils;
import com.igaworks.displayad.part.onespot.video.reward.NetworkUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;
import support.OneSpotEvents;
import support.ViewTree;
import support.Waits;

/** The one-spot video item on a portrait display, in ApVideoCampaignDialog. */
@RunWith(RobolectricTestRunner.class)
public class ApVideoCampaignDialogTest {

	/**
	 * Both the loaded item and campaign() play this address, and the cache test uses it as the key
	 * for the cached file.
	 */
	static final String VIDEO = "https://api.adserver.example/DA/video/igaw_video.mp4";
	/**
	 * Conversion path checked on the reward hosts after a rewarded video completes.
	 */
	public static final String CONVERSION = "/ap/v3/cmm/conversion/conversionservice.svc/CompleteRewardVideo";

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
	}

	/** Lets the dialog start its video (half a second after it is laid out); returns the video view. */
	public static VideoView started(Dialog dialog) {
		// One second of looper time covers the half-second delay; idling for less than that would
		// find the video not yet started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ViewTree.all(dialog.findViewById(android.R.id.content), VideoView.class).get(0);
	}

	/** The player prepares and plays to the end. */
	public static void play(VideoView video) {
		shadowOf(video).setDuration(15000);
		// The listeners are fired by hand with null players, in the prepared-then-completion order
		// a real player follows.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
	}

	/**
	 * authKey becomes the placement id, which the conversion query carries as authkey; signKey
	 * becomes the campaign key that signs it.
	 */
	private static VideoCampaign campaign(String authKey, String signKey) {
		VideoCampaign campaign = new VideoCampaign();
		campaign.setCampaignName("Rewarded video");
		campaign.setVideoUrl(VIDEO);
		campaign.setPlacementId(authKey);
		campaign.setCampaignKey(signKey);
		campaign.setRewardName("100 coins");
		return campaign;
	}

	/** How many images served by the ad server are shown (not the dialog's own resources). */
	private static int shownServedImages(View root) {
		int shown = 0;
		for (ImageView image : ViewTree.all(root, ImageView.class)) {
			// A resource-loaded drawable records its res id, so -1 marks a bitmap decoded from
			// served bytes. Before playback only the icon counts (1); after completion the end
			// card adds a second image (2).
			boolean served = image.getDrawable() instanceof BitmapDrawable && shadowOf(image.getDrawable()).getCreatedFromResId() == -1;
			shown += image.isShown() && served ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void portraitVideoItemPlaysShowsTheEndCardOpensTheRedirectAndReportsClose() {
		manager.loadOneSpot(activity, "onespot_video");
		Waits.until(() -> !events.isEmpty());
		assertEquals("[success]", events.toString());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ApVideoCampaignDialog && dialog.isShowing());
		View root = dialog.findViewById(android.R.id.content);
		assertTrue(ViewTree.texts(root).containsAll(List.of("Video campaign", "Watch it to the end")));
		// The served icon arrives asynchronously, so the test waits for the count instead of
		// asserting it.
		Waits.until(() -> shownServedImages(root) == 1);
		Waits.until(() -> !AdServer.requests("api.adserver.example", "/DA/Impression").isEmpty());
		assertEquals("onespot_video", AdServer.requests("api.adserver.example", "/DA/Impression").get(0).get("spot"));

		VideoView video = started(dialog);
		assertEquals(VIDEO, shadowOf(video).getVideoURIString());
		play(video);
		assertEquals("[success, video complete]", events.toString());
		Waits.until(() -> shownServedImages(root) == 2);
		ImageView download = ViewTree.image(root, R.mipmap.mov_down_btn);
		assertTrue(download.isShown());
		download.performClick();
		assertEquals("https://landing.example/video?spot=onespot_video", shadowOf(activity).getNextStartedActivity().getDataString());
		// Opening the redirect sends no conversion request; only a rewarded completion does.
		assertTrue(AdServer.requests("api.rewardapi.example", CONVERSION).isEmpty());

		ViewTree.image(root, R.mipmap.close_icon).performClick();
		// The dismiss and the closed callback run on the main looper, so it is idled before
		// checking them.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("[success, video complete, closed]", events.toString());
	}

	@Test
	public void rewardedCampaignSendsTheSignedConversionAndShowsTheRewardOrTheRefusal() {
		manager.showVideoAd(activity, campaign("auth-video", "sign-key-video"));
		play(started(ShadowDialog.getLatestDialog()));
		Waits.until(() -> "You received 100 coins.".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> conversion = AdServer.requests("api.rewardapi.example", CONVERSION).get(0);
		assertEquals("auth-video", conversion.get("authkey"));
		// The network parameter must match what NetworkUtils reports for the same activity.
		assertEquals(NetworkUtils.getNetworkType(activity), conversion.get("network"));
		// Closes the first dialog so that the second showing starts from a fresh one.
		ShadowDialog.getLatestDialog().dismiss();

		// Same auth key but a different signing key, so the server answers with the refusal popup
		// instead of the reward toast.
		manager.showVideoAd(activity, campaign("auth-video", "another-key"));
		play(started(ShadowDialog.getLatestDialog()));
		Waits.until(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils.PopupDialog);
		assertTrue(ViewTree.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invalid sign"));
	}

	@Test
	public void withStorageGrantedTheVideoIsCachedAndTheNextShowingPlaysTheFile() {
		// With the write permission granted, the first showing streams from the address and also
		// saves the file.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		manager.showVideoAd(activity, campaign("", ""));
		assertEquals(VIDEO, shadowOf(started(ShadowDialog.getLatestDialog())).getVideoURIString());
		// getCacheFilePath stays null until the download has been written, so the wait marks the
		// end of caching.
		Waits.until(() -> BitmapCache.getCacheFilePath(VIDEO, true) != null);
		ShadowDialog.getLatestDialog().dismiss();

		manager.showVideoAd(activity, campaign("", ""));
		// The second showing sets a file path on the player rather than a URI, and that path is
		// the cached one.
		assertEquals(BitmapCache.getCacheFilePath(VIDEO, true), shadowOf(started(ShadowDialog.getLatestDialog())).getVideoPath());
	}
}
