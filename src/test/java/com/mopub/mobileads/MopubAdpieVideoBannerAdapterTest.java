/*
 * Loads an AdPie pre-roll through MopubAdpieVideoBannerAdapter.loadBanner the way MoPub loads a
 * custom-event banner, with mId and sId as server extras. Besides the BannerEvents log, it checks
 * the music stream volume, which the adapter mutes while the ad plays and restores on completion
 * or invalidate. setUp clears the adapter's static request time and sets the volume to 5, so each
 * test starts unthrottled from a known level.
 */
package com.mopub.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.FrameLayout;

import com.gomfactory.adpie.sdk.videoads.VideoAdView;

import java.lang.reflect.Field;
import java.time.Duration;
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

/** An AdPie pre-roll video banner, loaded the way MoPub loads a custom-event banner. */
@RunWith(RobolectricTestRunner.class)
public class MopubAdpieVideoBannerAdapterTest {

	private final BannerEvents listener = new BannerEvents();
	private final MopubAdpieVideoBannerAdapter adapter = new MopubAdpieVideoBannerAdapter();
	private Activity activity;
	private AudioManager audio;

	@Before
	public void setUp() throws Exception {
		AdServer.start();
		// The field is static, hence setLong(null, …); resetting it to 0 keeps a time left by an
		// earlier test from throttling this load.
		Field throttle = MopubAdpieVideoBannerAdapter.class.getDeclaredField("last_banner_request");
		throttle.setAccessible(true);
		throttle.setLong(null, 0);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// 5 is the level each test later expects to see restored.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
	}

	private void load(String slot) {
		Map<String, String> extras = new HashMap<>();
		extras.put("mId", "adpie_media");
		extras.put("sId", slot);
		adapter.loadBanner(activity, listener, new HashMap<String, Object>(), extras);
		// loadBanner answers asynchronously, so the helper waits for the first loaded or failed
		// event.
		Waits.until(() -> !listener.events.isEmpty());
	}

	private int volume() {
		return audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Test
	public void playsThePrerollMutedAndRestoresTheVolumeWhenItCompletes() {
		load("adpie_slot");

		assertEquals("[loaded]", listener.toString());
		assertTrue(listener.view instanceof VideoAdView);
		assertEquals("adpie_media", AdServer.requests("ad.adpie.example", "/preroll").get(0).get("mid"));
		// While the pre-roll plays, the stream is muted to 0.
		assertEquals(0, volume());
		listener.view.performClick();
		assertEquals("[loaded, clicked]", listener.toString());
		// Fifteen seconds of looper time lets the ad play to completion, after which the volume is
		// back at 5.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(5, volume());
		// The ad has ended: a tap is no click.
		listener.view.performClick();
		assertEquals("[loaded, clicked]", listener.toString());
	}

	@Test
	public void invalidateRemovesThePlayingAdAndRestoresTheVolume() {
		load("adpie_slot");
		FrameLayout parent = new FrameLayout(activity);
		// Attaching the view to a parent lets the test see that invalidate detaches it.
		parent.addView(listener.view);

		adapter.onInvalidate();
		assertNull(listener.view.getParent());
		assertEquals(5, volume());
	}

	@Test
	public void emptySlotFailsWithVolumeKept() {
		load("adpie_empty");

		assertEquals("[failed NETWORK_NO_FILL]", listener.toString());
		// A no-fill answer leaves the volume untouched, because nothing was played.
		assertEquals(5, volume());
	}
}
