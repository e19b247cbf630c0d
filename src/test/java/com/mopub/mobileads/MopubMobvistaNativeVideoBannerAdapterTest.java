/*
 * Loads MopubMobvistaNativeVideoBannerAdapter and checks the media view it returns, the request
 * and impression parameters AdServer records, and the music stream volume. setUp zeroes the static
 * last_banner_request throttle, clears recorded requests and sets STREAM_MUSIC to 5. That lets a
 * test tell a muted ad (0) from the starting level (5). load waits for the first listener event,
 * so each test can assert right after it.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import com.mintegral.msdk.nativex.view.MTGMediaView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.BannerEvents;
import support.Waits;

/** A Mintegral native video banner, loaded the way MoPub loads a custom-event banner. */
@RunWith(RobolectricTestRunner.class)
public class MopubMobvistaNativeVideoBannerAdapterTest {

	private final BannerEvents listener = new BannerEvents();
	private Activity activity;
	private AudioManager audio;

	@Before
	public void setUp() throws Exception {
		AdServer.start();
		AdServer.clearRequests();
		Field throttle = MopubMobvistaNativeVideoBannerAdapter.class.getDeclaredField("last_banner_request");
		throttle.setAccessible(true);
		// Zeroing the static throttle keeps a load from an earlier test from getting this test's
		// load refused.
		throttle.setLong(null, 0);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Flag 0 sets the volume without showing any UI; 5 is the value loadErrorRestoresTheVolume
		// expects to read back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
	}

	private void load(String unit, String wifi) {
		Map<String, String> extras = new HashMap<>();
		extras.put("p", "mtg_app");
		extras.put("m", "mtg_key");
		extras.put("s", unit);
		if (wifi != null) {
			extras.put("wifi", wifi);
		}
		new MopubMobvistaNativeVideoBannerAdapter().loadBanner(activity, listener, new HashMap<String, Object>(), extras);
		Waits.until(() -> !listener.events.isEmpty());
	}

	private int volume() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void showsTheCampaignMutedAndReportsClicks() {
		load("mtg_unit", null);
		Waits.until(() -> !AdServer.requests("ad.mintegral.example", "/impression").isEmpty());

		assertEquals("[loaded]", listener.toString());
		assertTrue(listener.view instanceof MTGMediaView);
		// The native request asks for exactly one ad through ad_num.
		assertEquals("1", AdServer.requests("ad.mintegral.example", "/native").get(0).get("ad_num"));
		assertEquals("m-901", AdServer.requests("ad.mintegral.example", "/impression").get(0).get("campaign_id"));
		// Volume 0 while the campaign is shown means the music stream was muted by the adapter.
		assertEquals(0, volume());

		listener.view.performClick();
		assertEquals("[loaded, clicked]", listener.toString());
	}

	@Test
	public void loadErrorRestoresTheVolume() {
		load("mtg_empty", null);

		assertEquals("[failed NETWORK_NO_FILL]", listener.toString());
		// After the failed load the music volume reads 5 again, the value setUp set.
		assertEquals(5, volume());
	}

	@Test
	public void wifiOnlyWithoutWifiFailsWithoutARequest() {
		((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// Wifi has been disabled and the "wifi" extra is "1", so this load must fail with
		// NETWORK_NO_FILL, and no request to the ad host is recorded.
		load("mtg_unit", "1");

		assertEquals("[failed NETWORK_NO_FILL]", listener.toString());
		assertTrue(AdServer.requests("ad.mintegral.example", "/").isEmpty());
	}
}
