/*
 * Exercises RewardVideoManager against the local AdServer. setUp gets the instance for the
 * application, waits until its config reports the ad id ready, and installs the reward-item, load
 * and reward listeners, which append to results and events, while pending keeps the latest reward
 * items. The tests confirm rewards with didGiveReward, fetch pending rewards, probe HttpRequester
 * directly, and load and show reward videos in landscape (ApVideoAdActivity) and portrait
 * (ApVideoCampaignDialog). Because the callbacks arrive asynchronously into shared lists, the
 * tests wait on list sizes and then compare the full ordered lists.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.part.onespot.video.ApVideoAdActivity;
import com.igaworks.displayad.part.onespot.video.ApVideoAdActivityTest;
import com.igaworks.displayad.part.onespot.video.ApVideoCampaignDialogTest;
import com.igaworks.displayad.part.onespot.video.ApVideoCampaignDialog;

import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adserver.AdServer;
import support.Connections;
import support.Waits;

/** The reward video manager's setup and the client-side reward confirmation; reward videos and pending rewards. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoManagerTest {

	/**
	 * Path prefix shared by the join, pending-reward and reward-confirmation calls.
	 */
	private static final String SERVICE = "/ap/v3/sdk/media/mediaservice.svc/";

	@Rule
	public final Connections connections = new Connections();

	private final List<String> results = new ArrayList<>();
	private final List<String> events = new ArrayList<>();
	private IgawRewardItem[] pending;
	private RewardVideoManager manager;

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.clearRequests();
		// All three listeners are set again in each setUp, so callbacks land in this test's lists.
		manager = RewardVideoManager.getInstance(RuntimeEnvironment.getApplication());
		// The first test asserts a non-empty google_ad_id in the reward query, which holds only
		// once the ad id is ready.
		Waits.until(() -> manager.getConfig().getAdIdReady());
		manager.setRewardItemEventListener(new IgawRewardItemEventListener() {
			public void onGetRewardInfo(boolean isSuccess, String message, IgawRewardItem[] items) {
				events.add("info " + isSuccess + " " + message);
				// Kept so the test can confirm the reward of one of the listed items afterwards.
				pending = items;
			}

			public void onDidGiveRewardItemResult(boolean result, String message, int code, String rewardKey) {
				// Formatted as result, code, message and key, e.g. "true 1 Reward rk-1 given
				// rk-1".
				results.add(result + " " + code + " " + message + " " + rewardKey);
			}
		});
		manager.setAdLoadListener(new AdLoadListener() {
			public void onLoaded() {
				events.add("loaded");
			}

			public void onError(RewardError error) {
				events.add("error " + error.getErrorCode() + " " + error.getErrorMessage());
			}
		});
		manager.setAdRewardListener(new AdRewardListener() {
			public void onRewardStarted() {
				events.add("started");
			}

			public void onRewardFailed(RewardError error) {
				events.add("failed " + error.getErrorCode() + " " + error.getErrorMessage());
			}

			public void onRewardClosed() {
				events.add("closed");
			}
		});
	}

	/** Sends the manager's requests with another media key, as an app with that igaworks_app_key would. */
	private void useMediaKey(String mediaKey) {
		manager.getConfig().setClientKey(mediaKey);
		manager.setUsn(manager.getConfig().getSessionId());
	}

	/** Runs the main looper until the listeners have heard this many events. */
	private void heard(int count) {
		// Uses at least rather than exactly, so extra events do not make the wait hang.
		Waits.until(() -> events.size() >= count);
	}

	private static Activity activity(String orientation) {
		// The leading "+" adds the orientation ("land" or "port") to the current qualifiers, and
		// the activity is built under them.
		RuntimeEnvironment.setQualifiers("+" + orientation);
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Confirms the reward; returns the decoded query the server got. */
	private Map<String, String> reward(String rewardKey) {
		// Counting results before the call ensures the wait ends on this call's answer; the last
		// recorded request is then this call's query.
		int before = results.size();
		manager.didGiveReward(rewardKey);
		Waits.until(() -> results.size() > before);
		List<Map<String, String>> sent = AdServer.requests("api.reward-service.example", SERVICE + "CompletePendingClientReward");
		return sent.get(sent.size() - 1);
	}

	@Test
	public void setsUpFromTheManifestAndConfirmsRewardsWithTheSignedQuery() {
		// Both keys are read from the manifest by the manager's setup.
		assertEquals("stand-in-media-key", manager.getConfig().getClientKey());
		assertEquals("stand-in-hash-key", manager.getConfig().getDeviceKey());
		Map<String, String> query = reward("rk-1");
		assertEquals("stand-in-media-key", query.get("media_key"));
		assertEquals("rk-1", query.get("rkey"));
		assertTrue(connections.opened("https://api.reward-service.example" + SERVICE + "CompletePendingClientReward"));
		assertEquals(SdkInfo.VERSION, query.get("version"));
		assertFalse(manager.getConfig().getGoogleAdId().isEmpty());
		assertEquals(manager.getConfig().getGoogleAdId(), query.get("google_ad_id"));

		// Confirming a second key draws a refusal: result false with code 1000 and "already
		// given", as the list below shows.
		reward("rk-used");
		assertEquals("[true 1 Reward rk-1 given rk-1, false 1000 Reward rk-used already given rk-used]", results.toString());
	}

	@Test
	public void pendingRewardInfoListsTheItemsAndTheirConfirmationSignsTheAnswersUsnAndClientVerify() {
		// Its single callback reports success with the message "2 rewards pending" and fills
		// pending.
		manager.getRewardInfo();
		heard(1);
		assertEquals("[info true 2 rewards pending]", events.toString());
		assertTrue(connections.opened("https://api.reward-service.example" + SERVICE + "GetPendingClientReward"));
		assertEquals("rtid-1 100 coins 100", pending[0].getRTID() + " " + pending[0].getItemName() + " " + pending[0].getQuantity());
		assertEquals(2, pending.length);
		assertEquals("rtid-2 gem 1", pending[1].getRTID() + " " + pending[1].getItemName() + " " + pending[1].getQuantity());
		Map<String, String> query = reward(pending[0].getRTID());
		assertEquals("usn-7", query.get("usn"));
		// The confirmation carries the same cv value that was sent in the pending-reward request.
		assertEquals(AdServer.requests("api.reward-service.example", SERVICE + "GetPendingClientReward").get(0).get("cv"), query.get("cv"));
		assertEquals("[true 1 Reward rtid-1 given rtid-1]", results.toString());
	}

	/** A GET or POST whose URL has no scheme still reports back, with an empty body. */
	@Test
	public void requestsToAUrlWithoutSchemeStillReportAnEmptyAnswer() {
		List<String> heard = new ArrayList<>();
		HttpRequester requester = new HttpRequester(RuntimeEnvironment.getApplication());
		// Both calls use an address without a scheme; the first passes its parameters with a
		// leading "?", the second without one.
		requester.request(16, "api.example/conversion", "?authkey=a", (type, response) -> heard.add(type + " '" + response.getBody() + "'"));
		requester.request(18, "api.example/conversion", "authkey=a", (type, response) -> heard.add(type + " '" + response.getBody() + "'"));
		Waits.until(() -> heard.size() == 2);
		// The two answers can arrive in either order, so they are sorted before comparing.
		heard.sort(null);
		assertEquals("[16 '', 18 '']", heard.toString());
	}

	/** The list loads; each show joins its video and plays it, or reports the refusal. */
	@Test
	public void loadedVideosAreJoinedAndShownInTurnAndARefusedJoinIsReported() {
		Activity landscape = activity("land");
		// Showing before anything has loaded adds no event; the first event heard is the load
		// error that follows.
		manager.showVideoAd(landscape);
		// An unknown media key makes the load fail with code 1000; switching back to the manifest
		// key lets the next load succeed.
		useMediaKey("unknown-media-key");
		manager.loadVideoAd();
		heard(1);
		useMediaKey("stand-in-media-key");
		manager.loadVideoAd();
		heard(2);

		manager.showVideoAd(landscape);
		// A successful show reports started, and the manager then reports another loaded, hence
		// four events.
		heard(4);
		assertEquals("[error 1000 Invalid media key unknown-media-key, loaded, started, loaded]", events.toString());
		assertEquals("sign-key-video", AdServer.requests("api.reward-service.example", SERVICE + "JoinRewardVideo").get(0).get("campaign_key"));
		Intent intent = shadowOf(landscape).getNextStartedActivity();
		assertEquals("auth-video", intent.getStringExtra("ptid"));
		// The redirect handed to the activity is the one the join answered with, marked joined=1.
		assertEquals("https://landing.example/reward?video=1&joined=1", intent.getStringExtra("redirectURL"));
		Waits.until(() -> !AdServer.requests("track.adserver.example", "/t/reward-impression").isEmpty());
		ApVideoAdActivityTest.play(Robolectric.buildActivity(ApVideoAdActivity.class, intent).setup().get());
		// Completing the video in the activity confirms the reward, which shows the toast.
		Waits.until(() -> "You received 100 coins.".equals(ShadowToast.getTextOfLatestToast()));

		manager.showVideoAd(landscape);
		heard(6);
		// The only video has been completed, so the server refuses the join with 2000 and the
		// manager reports 5005, that all loaded videos were shown.
		assertEquals("[failed 2000 Already completed campaign, error 5005 All loaded video shown]", events.subList(4, 6).toString());

		AdSdk.getInstance().setVideoEventListener(null);
		manager.showVideoAd(activity("port"));
		// In portrait the same show opens ApVideoCampaignDialog, adding started and loaded again.
		heard(8);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ApVideoCampaignDialog && dialog.isShowing());
		// Clears the landscape reward's toast so the wait below can match only the one from this
		// completion.
		ShadowToast.reset();
		ApVideoCampaignDialogTest.play(ApVideoCampaignDialogTest.started(dialog));
		Waits.until(() -> !AdServer.requests("api.rewardapi.example", ApVideoCampaignDialogTest.CONVERSION).isEmpty());
		assertEquals("auth-video", AdServer.requests("api.rewardapi.example", ApVideoCampaignDialogTest.CONVERSION).get(0).get("authkey"));
		Waits.until(() -> "You received 100 coins.".equals(ShadowToast.getTextOfLatestToast()));
		dialog.dismiss();
		// The closed callback is delivered on the main looper after dismiss, so it is idled first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[started, loaded, closed]", events.subList(6, 9).toString());
	}
}
