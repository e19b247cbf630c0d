/*
 * Checks the landscape path of the one-spot video item: loading it through OneSpotAdManager makes
 * the host activity start ApVideoAdActivity, and the tests then build that activity from the
 * recorded intent, drive its VideoView to completion and inspect the end card, the click-through,
 * the close button and the reward confirmation. setUp rotates the default display to ROTATION_90
 * before any load, which is what sends the item to the activity rather than to the portrait
 * dialog. Every listener callback is appended to the shared events list, so each events.toString()
 * assertion depends on the order the steps run in.
 */
package com.igaworks.displayad.part.onespot.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.igaworks.displayad.R;
import com.igaworks.displayad.part.onespot.OneSpotAdManager;
import com.igaworks.displayad.part.onespot.video.reward.DialogUtils;
import com.igaworks.displayad.part.onespot.video.reward.VideoBannerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;
import support.Connections;
import support.OneSpotEvents;
import support.ViewTree;
import support.Waits;

/** The one-spot video item on a landscape display, in ApVideoAdActivity. */
@RunWith(RobolectricTestRunner.class)
public class ApVideoAdActivityTest {

	/**
	 * Records the URLs the code opens, so the reward test can ask whether the conversion request
	 * really went out.
	 */
	@Rule
	public final Connections connections = new Connections();

	/**
	 * Filled by OneSpotEvents with one word per callback, e.g. "success", then "video complete",
	 * then "closed".
	 */
	private final List<String> events = new ArrayList<>();
	private Activity activity;
	private OneSpotAdManager manager;

	@Before
	public void setUp() {
		AdServer.start();
		// Without clearing, requests recorded by an earlier test could satisfy the waits on the
		// impression and conversion lists.
		AdServer.clearRequests();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Must run before loadOneSpot; with the default rotation the same item opens
		// ApVideoCampaignDialog instead.
		shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		manager = new OneSpotAdManager();
		manager.setOneSpotListener(new OneSpotEvents(events));
	}

	/** Loads the one-spot video item; returns the intent that starts the video activity. */
	private Intent startedVideo() {
		manager.loadOneSpot(activity, "onespot_video");
		// Loading finishes asynchronously, so the started intent is read only after the listener
		// has reported.
		Waits.until(() -> !events.isEmpty());
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Plays the first VideoView under the content root to its end and returns that root, so
	 * callers can look up the end-card views; RewardVideoManagerTest reuses it.
	 */
	public static View play(Activity video) {
		View root = video.findViewById(android.R.id.content);
		ApVideoCampaignDialogTest.play(ViewTree.all(root, VideoView.class).get(0));
		return root;
	}

	@Test
	public void landscapeVideoItemPlaysInTheActivityShowsTheEndCardAndReportsClose() {
		Intent intent = startedVideo();
		assertEquals("[success]", events.toString());
		assertEquals(ApVideoAdActivity.class.getName(), intent.getComponent().getClassName());
		// The default of 0 makes a missing extra fail, since the served rating is 4.5.
		assertEquals(4.5, intent.getDoubleExtra("averageRating", 0), 0);
		assertEquals("ck-onespot_video", intent.getStringExtra("cKey"));
		// setup runs create, start and resume, so the activity has built its views from the
		// intent's extras.
		ActivityController<ApVideoAdActivity> controller = Robolectric.buildActivity(ApVideoAdActivity.class, intent).setup();
		ApVideoAdActivity video = controller.get();
		VideoView player = ViewTree.all(video.findViewById(android.R.id.content), VideoView.class).get(0);
		assertEquals(ApVideoCampaignDialogTest.VIDEO, shadowOf(player).getVideoURIString());
		// The impression is sent in the background after display, so the test waits for it instead
		// of asserting at once.
		Waits.until(() -> !AdServer.requests("api.adserver.example", "/DA/Impression").isEmpty());

		View root = play(video);
		assertEquals("[success, video complete]", events.toString());
		assertEquals("Video campaign", ((TextView) root.findViewById(VideoBannerView.TITLE_ID)).getText().toString());
		assertEquals("Watch it to the end", ((TextView) root.findViewById(VideoBannerView.DESCRIPTION_ID)).getText().toString());
		assertEquals("1,000+", ((TextView) root.findViewById(VideoBannerView.DOWNLOADCOUNT_ID)).getText().toString());
		ImageView icon = root.findViewById(VideoBannerView.ICON_ID);
		// The icon is fetched over the network, so only a BitmapDrawable shows that the download
		// finished.
		Waits.until(() -> icon.getDrawable() instanceof BitmapDrawable);
		TextView action = root.findViewById(VideoBannerView.ACTIONTEXT_ID);
		assertTrue(action.isShown());
		assertEquals("Install", action.getText().toString());
		action.performClick();
		assertEquals("https://landing.example/video?spot=onespot_video", shadowOf(video).getNextStartedActivity().getDataString());
		// The install tap opens the landing page but sends no conversion, because this intent
		// carries no ptid or rewardName.
		assertTrue(AdServer.requests("api.example", ApVideoCampaignDialogTest.CONVERSION).isEmpty());

		ViewTree.image(root, R.mipmap.ic_close_video).performClick();
		assertTrue(video.isFinishing());
		// The closed event is checked only after the controller has run the rest of the lifecycle,
		// since finishing alone does not.
		controller.pause().stop().destroy();
		assertEquals("[success, video complete, closed]", events.toString());
	}

	@Test
	public void rewardedVideoSendsTheSignedConversionAndShowsTheRewardOrTheRefusal() {
		// ptid comes back as authkey in the conversion query, cKey replaces the served key as the
		// signing key, and rewardName fills the toast text.
		Intent intent = startedVideo().putExtra("ptid", "auth-video").putExtra("cKey", "sign-key-video")
				.putExtra("rewardName", "100 coins");
		play(Robolectric.buildActivity(ApVideoAdActivity.class, intent).setup().get());
		Waits.until(() -> "You received 100 coins.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("auth-video", AdServer.requests("api.example", ApVideoCampaignDialogTest.CONVERSION).get(0).get("authkey"));
		assertTrue(connections.opened("https://api.example" + ApVideoCampaignDialogTest.CONVERSION));

		// putExtra changes the same intent, so this run keeps ptid but signs with another key,
		// which the server refuses with "Invalid sign" shown in a PopupDialog.
		play(Robolectric.buildActivity(ApVideoAdActivity.class, intent.putExtra("cKey", "another-key")).setup().get());
		Waits.until(() -> ShadowDialog.getLatestDialog() instanceof DialogUtils.PopupDialog);
		assertTrue(ViewTree.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Invalid sign"));
	}
}
