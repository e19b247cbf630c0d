/*
 * Robolectric tests that drive AdVideoView against the local fake AdServer. setUp starts the
 * server, clears its request log, resets CallThrottle, builds a fresh activity and registers media
 * info for the two served videos so the shadow player can prepare them. load configures, attaches
 * and loads a view whose listener appends every code and duration to the one events list. play
 * then fires surface creation, lets the player prepare, reports a video size and advances the main
 * looper clock. Each test waits on recorded requests or events, then checks request parameters,
 * result codes, tracker hits and cleanup such as removed location listeners.
 */
package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.CallThrottle;
import com.ads.listener.PlayerListener;
import com.ads.net.model.NtMovieData;
import com.ads.net.parser.VastXmlParser;
import com.ads.net.request.Request;
import com.dorretec.android.core.AdManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import adserver.AdServer;
import support.Waits;

/** The video ad, from the ad id and the config gate to the player and its trackers. */
@RunWith(RobolectricTestRunner.class)
public class AdVideoViewTest {

	/**
	 * The fake server logs config, package and movie requests under MTAG and tracker pings under
	 * TRACK. The sent() counts look them up by these hosts.
	 */
	private static final String MTAG = "mtag.adserver.example";
	private static final String TRACK = "track.adserver.example";

	/**
	 * Holds every listener callback of every view loaded in a test, in arrival order, with result
	 * codes and durations mixed. For example, [0, 7, 30000] is load result 0, code 7, then the
	 * 30000 ms duration.
	 */
	private final List<Integer> events = new ArrayList<>();
	private Activity activity;

	@Before
	public void setUp() {
		AdServer.start();
		// Clearing the log before each test keeps every sent() count limited to that test's own
		// requests.
		AdServer.clearRequests();
		CallThrottle.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (String video : new String[] { "dv501", "ssp601" }) {
			// Without registered media info the shadow player cannot prepare a data source. Each
			// video gets a 30000 ms duration and no preparation delay, and that 30000 is what the
			// duration callback later reports.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://images.sdk.example/video/" + video + ".mp4"),
					new ShadowMediaPlayer.MediaInfo(30000, 0));
		}
	}

	private AdVideoView load(String section) {
		AdVideoView view = new AdVideoView(activity);
		// The publisher, media and section fields are set before loadAd, which sends them, and the
		// view is attached as the content view before it loads.
		view.ui = "dv_pub";
		view.appid = "dv_media";
		view.sz = section;
		// Both callbacks append to the shared list, so a duration and a code can only be told
		// apart by their position.
		view.setAdVideoPlayerListner(new PlayerListener() {
			public void onAdPlayerDurationReceive(View adView, int duration) {
				events.add(duration);
			}

			public void onAdPlayerReceive(View adView, int code) {
				events.add(code);
			}
		});
		activity.setContentView(view);
		view.loadAd();
		return view;
	}

	/** Creates the surface, lets the player prepare and size itself, and plays for a while. */
	private void play(AdVideoView view, long millis) {
		SurfaceView surface = find(view, SurfaceView.class);
		// Shadow surfaces never fire their holder callbacks on their own, so the test calls
		// surfaceCreated on each registered callback.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		// Idling runs the posted prepare and its listeners before the size change below, which the
		// shadow player does not report by itself.
		shadowOf(Looper.getMainLooper()).idle();
		view.onVideoSizeChanged(view.mediaPlayer, 640, 360);
		// Moving the clock forward lets playback progress. After 1200 ms the tests wait for the
		// start and impression trackers.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match, or null when none matches. The loop condition casts only ViewGroups, so a leaf that
	 * does not match ends in null.
	 */
	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static int sent(String host, String path) {
		// The number of requests the fake server has logged so far for this host and path.
		return AdServer.requests(host, path).size();
	}

	@Test
	public void playsTheServedVideoWithItsTrackers() {
		// A phone without Wi-Fi, on the "HSPA+" network of the carrier "Sun & Moon", that lets the ad use its location.
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network of subtype HSPA+. Wi-Fi is set to null so that the mobile
		// network is the one the view sees.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
				TelephonyManager.NETWORK_TYPE_HSPAP, true, NetworkInfo.State.CONNECTED);
		mobile.setSubtype(TelephonyManager.NETWORK_TYPE_HSPAP, "HSPA+");
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Sun & Moon");
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		activity.getSharedPreferences("Loaction", Context.MODE_PRIVATE).edit().putString("Loaction", "1").commit();
		LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

		AdVideoView view = load("video");
		// Code 0 is the first event once the answer arrives, and the asserts that follow read what
		// that load sent.
		Waits.until(() -> events.contains(0));
		assertFalse(shadowOf(location).getLocationUpdateListeners().isEmpty());
		String adId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
		// The advertising id is cached in the Mezzo_Preference file under the key ad_id.
		assertEquals(adId, activity.getSharedPreferences("Mezzo_Preference", Context.MODE_PRIVATE).getString("ad_id", null));
		assertEquals(1, sent(MTAG, "/init_info.mezzo"));
		Map<String, String> movie = AdServer.requests(MTAG, "/movie.mezzo").get(0);
		assertEquals(adId, movie.get("d_adid"));
		assertEquals("json", movie.get("i_response_format"));
		assertEquals("POST", movie.get("method"));
		assertEquals("HSPA+", movie.get("d_network"));
		// The carrier name goes out upper-cased with its spaces removed, so "Sun & Moon" becomes
		// "SUN&MOON".
		assertEquals("SUN&MOON", movie.get("d_carrier"));

		play(view, 1200);
		// The start and impression trackers are sent in the background, so both counts are awaited
		// before the events are checked.
		Waits.until(() -> sent(TRACK, "/t/start") == 1 && sent(TRACK, "/t/impression") == 1);
		assertEquals("[0, 7, 30000]", events.toString());

		// Completion reports code 1, sends the complete tracker, detaches the view and removes the
		// location listener. No skip tracker is sent.
		shadowOf(view.mediaPlayer).invokeCompletionListener();
		Waits.until(() -> sent(TRACK, "/t/complete") == 1);
		assertEquals("[0, 7, 30000, 1]", events.toString());
		assertNull(view.getParent());
		assertEquals(0, sent(TRACK, "/t/skip"));
		assertTrue(shadowOf(location).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void moreInfoTapOpensTheClickThroughAndSkipEndsTheAd() {
		AdVideoView view = load("video");
		Waits.until(() -> events.contains(0));
		// 2300 ms of playback, after which the more-info view is checked for being visible.
		play(view, 2300);
		// The app goes to the background and comes back: the player lets go of the old surface and takes the new one.
		SurfaceHolder holder = find(view, SurfaceView.class).getHolder();
		view.surfaceDestroyed(holder);
		assertNull(ReflectionHelpers.getField(view.mediaPlayer, "mSurfaceHolder"));
		view.surfaceCreated(holder);
		assertSame(holder, ReflectionHelpers.getField(view.mediaPlayer, "mSurfaceHolder"));
		// The more-info view has id 2 and the skip view has id 1, which is clicked further down.
		View moreInfo = view.findViewById(2);
		assertEquals(View.VISIBLE, moreInfo.getVisibility());
		moreInfo.performClick();
		// The click tracker and the landing activity arrive asynchronously, so the test waits for
		// both.
		Waits.until(() -> sent(TRACK, "/t/click") == 1 && shadowOf(activity).peekNextStartedActivity() != null);
		Intent landing = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, landing.getAction());
		assertEquals("https://landing.example/dorretec/501", landing.getDataString());
		// After the click-through, playbackState reads 3.
		assertEquals(3, view.playbackState);

		// 3500 more ms pass before the skip tap, which makes 2300 + 3500 = 5800 ms since play
		// began.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		view.findViewById(1).performClick();
		Waits.until(() -> sent(TRACK, "/t/skip") == 1);
		// Skipping reports code 2 as the last event, sends the skip tracker and detaches the view.
		assertEquals(2, (int) events.get(events.size() - 1));
		assertNull(view.getParent());
	}

	@Test
	public void playsTheSspVastXmlWhenTheFirstAnswerAsksForIt() {
		AdVideoView view = load("ssp");
		Waits.until(() -> events.contains(0));
		// In the ssp section the request to the SSP host asks for response format xml, while the
		// movie request in the video test asks for json.
		assertEquals("xml", AdServer.requests("ssp.adserver.example", "/ssp.mezzo").get(0).get("i_response_format"));
		play(view, 1200);
		// The player's data source is the video named in the VAST answer, not the video section's
		// dv501.
		assertEquals(DataSource.toDataSource("http://images.sdk.example/video/ssp601.mp4"), shadowOf(view.mediaPlayer).getDataSource());
		Waits.until(() -> sent(TRACK, "/t/start") == 1 && sent(TRACK, "/t/impression") == 1);
		// The start tracker carries the VAST ad's id, 601.
		assertEquals("601", AdServer.requests(TRACK, "/t/start").get(0).get("ad"));
		assertEquals("[0, 7, 30000]", events.toString());

		// Once the ad has played, the same view loads and plays the next one.
		shadowOf(view.mediaPlayer).invokeCompletionListener();
		// Completion detached the view, so it is attached again before loadAd reuses the same
		// instance.
		activity.setContentView(view);
		view.loadAd();
		// Five events: the first ad's 0, 7, 30000 and completion 1, plus the new load's 0.
		Waits.until(() -> events.size() == 5);
		play(view, 1200);
		Waits.until(() -> sent(TRACK, "/t/start") == 2 && sent(TRACK, "/t/impression") == 2);
		assertEquals("[0, 7, 30000, 1, 0, 7, 30000]", events.toString());
	}

	@Test
	public void eachViewPlaysItsOwnAnswerWhenAnotherTakesTheSsps() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		activity.getSharedPreferences("Loaction", Context.MODE_PRIVATE).edit().putString("Loaction", "1").commit();
		// The two views share the events list, so waiting for two events means both loads have
		// answered.
		AdVideoView first = load("video");
		Waits.until(() -> events.contains(0));
		AdVideoView second = load("ssp");
		Waits.until(() -> events.size() == 2);
		play(first, 1200);
		Waits.until(() -> sent(TRACK, "/t/impression") == 1);
		// The impression belongs to ad 501 from the first view's video section, not to the SSP ad
		// the second view received.
		assertEquals("501", AdServer.requests(TRACK, "/t/impression").get(0).get("ad"));
		// The list holds both loads' 0, then the first view's code 7 and duration. The second view
		// is never played.
		assertEquals("[0, 0, 7, 30000]", events.toString());

		// Once both views are dismissed, no location listener is left.
		first.dismiss();
		second.dismiss();
		assertTrue(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void requestsMadeAtOnceEachPassTheGateOfTheirOwnSection() {
		List<String> sections = new ArrayList<>();
		for (String section : new String[] { "video", "ssp" }) {
			// Both requests start back to back without waiting. Each listener records the section
			// it was made for, and each section must send its own config request.
			AdManager.getInstance().requestAd(activity, "dv_pub", "dv_media", section, 2, "java", new AdManager.AdCheckListener() {
				public void onResult(Request.Status status) {
				}

				public void onCheck(boolean enable) {
					sections.add(section);
				}
			});
		}
		Waits.until(() -> sections.size() == 2);
		List<String> asked = new ArrayList<>();
		for (Map<String, String> request : AdServer.requests(MTAG, "/init_info.mezzo")) {
			asked.add(request.get("a_section"));
		}
		// Sorted because the two config requests may reach the server in either order.
		Collections.sort(asked);
		assertEquals("[ssp, video]", asked.toString());
	}

	@Test
	public void vastParserReadsAnAdWithoutIdAnAnswerWithoutAdAndEachDocumentOnItsOwn() {
		// One parser is reused for three documents. An Ad with no id still yields its impression,
		// a later parse holds only its own ad, and an empty VAST root parses true with no movies.
		VastXmlParser parser = new VastXmlParser();
		assertTrue(parser.parse(vast("<Ad sequence=\"1\"><InLine><Impression>http://track.adserver.example/t/impression?ad=1</Impression></InLine></Ad>")));
		assertEquals("[http://track.adserver.example/t/impression?ad=1]", ((NtMovieData) parser.getResult()).getMovie(0).impression.toString());
		assertTrue(parser.parse(vast("<Ad id=\"2\"><InLine><Impression>http://track.adserver.example/t/impression?ad=2</Impression></InLine></Ad>")));
		NtMovieData second = (NtMovieData) parser.getResult();
		// One movie only, so the first document's ad does not carry over into the second result.
		assertEquals(1, second.movies.size());
		assertEquals("[http://track.adserver.example/t/impression?ad=2]", second.getMovie(0).impression.toString());
		assertTrue(parser.parse(vast("")));
		assertEquals(0, ((NtMovieData) parser.getResult()).movies.size());
	}

	private static ByteArrayInputStream vast(String ads) {
		// Wraps the given Ad elements in a VAST 3.0 root encoded as UTF-8. An empty string gives
		// an empty root.
		return new ByteArrayInputStream(("<VAST version=\"3.0\">" + ads + "</VAST>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void frequencyCapRefusesASecondAdWithinTheInterval() {
		load("video");
		Waits.until(() -> events.contains(0));
		// A second load in the same section right after the first reports -1000 and sends neither
		// a config nor a movie request.
		load("video");
		Waits.until(() -> events.contains(-1000));
		assertEquals(1, sent(MTAG, "/init_info.mezzo"));
		assertEquals(1, sent(MTAG, "/movie.mezzo"));
	}

	@Test
	public void packageTargetingSendsInstalledAdGroupsAndAnEmptyAnswerReportsNoAd() {
		// Three installed packages. With the Pakage flag set to "1", the load fetches the package
		// list, sends flag 1 and the ad-group list 701, and reports -700 for the empty answer.
		for (String name : new String[] { "com.example.game", "com.example.shop", "com.example.bank" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		activity.getSharedPreferences("Pakage", Context.MODE_PRIVATE).edit().putString("Pakage", "1").commit();
		load("pkg");
		Waits.until(() -> events.contains(-700));
		assertEquals(1, sent(MTAG, "/pkginfo.mezzo"));
		Map<String, String> movie = AdServer.requests(MTAG, "/movie.mezzo").get(0);
		assertEquals("1", movie.get("i_pkg_ag_flag"));
		assertEquals("701", movie.get("i_pkg_ag_list"));
	}

	@Test
	public void freshConfigSkipsTheConfigRequestAndAnExpiredPackageListIsFetchedAgain() {
		// Both periods are millisecond timestamps stored as strings. conf_period lies 60000 ms
		// ahead, so no config request is sent. pkg_target_period lies 1000 ms behind, so the
		// package list is fetched again.
		long now = System.currentTimeMillis();
		activity.getSharedPreferences("Mezzo_Preference", Context.MODE_PRIVATE).edit().putString("conf_period", String.valueOf(now + 60000))
				.putString("pkg_flag", "1").putString("pkg_target_period", String.valueOf(now - 1000)).commit();
		load("video");
		Waits.until(() -> events.contains(0));
		assertEquals(0, sent(MTAG, "/init_info.mezzo"));
		assertEquals(1, sent(MTAG, "/pkginfo.mezzo"));
	}

	@Test
	public void failuresBeforeThePlayerReportTheirCodes() {
		// Play services gives no readable ad id: the load goes on without one.
		activity.getSharedPreferences("play_services_adid", Context.MODE_PRIVATE).edit().putInt("id", 0).commit();
		// The conf_error section makes the config step fail with -200 and no movie request, and no
		// ad_id is cached because no readable id was found.
		load("conf_error");
		Waits.until(() -> events.contains(-200));
		assertEquals(0, sent(MTAG, "/movie.mezzo"));
		assertFalse(activity.getSharedPreferences("Mezzo_Preference", Context.MODE_PRIVATE).contains("ad_id"));

		// With no active network, -100 is in the events right after loadAd returns, with no wait,
		// and the server logs no further request.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		load("video");
		assertEquals("[-200, -100]", events.toString());
		assertEquals(1, AdServer.requests(MTAG, "/").size());
	}
}
