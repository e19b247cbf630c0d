package com.igaworks.displayad.part.onespot.video.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;
import support.Waits;

/** I10: the reward video manager's setup and the client-side reward confirmation. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoManagerTest {

	private final List<String> results = new ArrayList<>();
	private RewardVideoManager manager;

	@Before
	public void setUp() {
		AdServer.start();
		AdServer.clearRequests();
		manager = RewardVideoManager.getInstance(RuntimeEnvironment.getApplication());
		Waits.until(() -> manager.getConfig().getAdIdReady());
		manager.setRewardItemEventListener(new IgawRewardItemEventListener() {
			public void onGetRewardInfo(boolean isSuccess, String message, IgawRewardItem[] items) {
			}

			public void onDidGiveRewardItemResult(boolean result, String message, int code, String rewardKey) {
				results.add(result + " " + code + " " + message + " " + rewardKey);
			}
		});
	}

	/** Confirms the reward; returns the decoded query the server got. */
	private Map<String, String> reward(String rewardKey) {
		int before = results.size();
		manager.didGiveReward(rewardKey);
		Waits.until(() -> results.size() > before);
		List<Map<String, String>> sent = AdServer.requests("api.reward-service.example",
				"/ap/v3/sdk/media/mediaservice.svc/CompletePendingClientReward");
		return sent.get(sent.size() - 1);
	}

	@Test
	public void setsUpFromTheManifestAndConfirmsRewardsWithTheSignedQuery() {
		assertEquals("stand-in-media-key", manager.getConfig().getClientKey());
		assertEquals("stand-in-hash-key", manager.getConfig().getDeviceKey());
		Map<String, String> query = reward("rk-1");
		assertEquals("stand-in-media-key", query.get("media_key"));
		assertEquals("rk-1", query.get("rkey"));
		assertEquals(SdkInfo.VERSION, query.get("version"));
		assertFalse(manager.getConfig().getGoogleAdId().isEmpty());
		assertEquals(manager.getConfig().getGoogleAdId(), query.get("google_ad_id"));

		reward("rk-used");
		assertEquals("[true 1 Reward rk-1 given rk-1, false 1000 Reward rk-used already given rk-used]", results.toString());
	}

	@Test
	public void theQuerySignsTheStoredUsnAndClientVerifyInTheirOwnPlaces() {
		manager.handleRewardItems("{\"Result\": true, \"ResultCode\": 1, \"ResultMsg\": \"ok\", \"ClientVerify\": \"cv-7\","
				+ " \"Signed\": \"signed-7\", \"USN\": \"usn-7\"}", RuntimeEnvironment.getApplication());
		Map<String, String> query = reward("rk-7");
		assertEquals("usn-7", query.get("usn"));
		assertEquals("cv-7", query.get("cv"));
		assertEquals("[true 1 Reward rk-7 given rk-7]", results.toString());
	}
}
