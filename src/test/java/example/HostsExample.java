package example;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorretec.android.view.AdVideoView;
import com.igaworks.displayad.DAErrorCode;
import com.igaworks.displayad.IgawDisplayAd;
import com.igaworks.displayad.common.unity.IgawDisplayAdUnityBanner;
import com.igaworks.displayad.common.unity.IgawDisplayAdUnityCallbackListener;
import com.igaworks.displayad.part.banner.listener.IBannerEventCallbackListener;
import com.igaworks.displayad.part.banner.view.BannerContainerView;
import com.ads.listener.PlayerListener;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.torbebex.ad.TorbebexBannerAdView;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;
import support.Waits;

/**
 * An example, not a test: it plays the hosts' part for one ad of each kind, under Robolectric and
 * against the ad-server stand-in, and prints what the project's code reports. As the app it starts
 * an IgawDisplayAd banner, a TorbebexBannerAdView and an AdVideoView; as MoPub it loads an
 * interstitial adapter by class name and shows it; as Unity it creates an IgawDisplayAdUnityBanner.
 *
 * <p>Run: {@code mvn -B test -Dtest=HostsExample -Dsurefire.failIfNoSpecifiedTests=false}
 */
@RunWith(RobolectricTestRunner.class)
public class HostsExample {

	private final List<String> results = new ArrayList<>();

	private void report(String line) {
		results.add(line);
		System.out.println(line);
	}

	@Test
	public void run() throws Exception {
		AdServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(screen);

		// The app: one ad of each SDK package.
		IgawDisplayAd.init(activity);
		BannerContainerView igawBanner = new BannerContainerView(activity);
		screen.addView(igawBanner);
		IgawDisplayAd.setBannerEventCallbackListener(activity, "banner_direct", new IBannerEventCallbackListener() {
			public void OnBannerAdReceiveSuccess() {
				report("app   IgawDisplayAd banner banner_direct: loaded");
			}

			public void OnBannerAdReceiveFailed(DAErrorCode errorCode) {
				report("app   IgawDisplayAd banner banner_direct: failed " + errorCode.getErrorCode());
			}
		});
		IgawDisplayAd.startBannerAd(activity, "banner_direct", igawBanner);

		TorbebexBannerAdView torbebexBanner = new TorbebexBannerAdView(activity);
		torbebexBanner.setPublisherId("tbpub");
		torbebexBanner.setInventoryId("banner");
		torbebexBanner.setOnAdLoadedListener(() -> report("app   TorbebexBannerAdView tbpub/banner: loaded"));
		torbebexBanner.setOnAdFailedListener((error, message) -> report("app   TorbebexBannerAdView tbpub/banner: failed " + error));
		screen.addView(torbebexBanner); // attached, it loads its ad and refreshes it

		AdVideoView video = new AdVideoView(activity);
		video.ui = "dv_pub";
		video.appid = "dv_media";
		video.sz = "video";
		video.setAdVideoPlayerListner(new PlayerListener() {
			public void onAdPlayerDurationReceive(View adView, int duration) {
			}

			public void onAdPlayerReceive(View adView, int code) {
				report("app   AdVideoView dv_pub/dv_media/video: " + (code == 0 ? "loaded" : "failed " + code));
			}
		});
		screen.addView(video);
		video.loadAd();

		// MoPub: loads the custom-event class its server names, then shows it.
		CustomEventInterstitial interstitial = (CustomEventInterstitial) Class.forName("com.mopub.mobileads.MopubAplusAPIInterstitialAdapter")
				.getDeclaredConstructor().newInstance();
		Map<String, String> serverExtras = new HashMap<>();
		serverExtras.put("p", "mz_pub");
		serverExtras.put("m", "mz_media");
		serverExtras.put("s", "html_banner");
		call(interstitial, "loadInterstitial", new Class<?>[] { Context.class, CustomEventInterstitial.CustomEventInterstitialListener.class, Map.class,
				Map.class }, activity, new CustomEventInterstitial.CustomEventInterstitialListener() {
					public void onInterstitialLoaded() {
						report("mopub MopubAplusAPIInterstitialAdapter mz_pub/mz_media/html_banner: loaded");
						call(interstitial, "showInterstitial", new Class<?>[0]);
					}

					public void onInterstitialFailed(MoPubErrorCode errorCode) {
						report("mopub MopubAplusAPIInterstitialAdapter mz_pub/mz_media/html_banner: failed " + errorCode);
					}

					public void onInterstitialShown() {
						report("mopub MopubAplusAPIInterstitialAdapter mz_pub/mz_media/html_banner: shown");
					}

					public void onInterstitialClicked() {
					}

					public void onInterstitialDismissed() {
					}
				}, new HashMap<String, Object>(), serverExtras);

		// The display SDK's requester answers one banner request at a time, so Unity's banner
		// starts once the app's ads have reported.
		Waits.until(() -> results.size() >= 5);

		// Unity: a script's banner on the player's activity.
		UnityPlayer.currentActivity = activity;
		IgawDisplayAdUnityBanner unityBanner = new IgawDisplayAdUnityBanner(activity, new IgawDisplayAdUnityCallbackListener() {
			public void AdLoadSuccess() {
				report("unity IgawDisplayAdUnityBanner banner_mediation: AdLoadSuccess");
			}

			public void AdLoadFailed(int errorCode, String errorMessage) {
				report("unity IgawDisplayAdUnityBanner banner_mediation: AdLoadFailed " + errorCode + " " + errorMessage);
			}
		});
		unityBanner.create("banner_mediation", 1);
		unityBanner.startBannerAd("banner_mediation");

		Waits.until(() -> results.size() >= 6);
		IgawDisplayAd.stopBannerAd(activity);
	}

	/** MoPub reaches the adapter's protected methods as its own package does. */
	private static void call(Object target, String name, Class<?>[] types, Object... args) {
		try {
			Method method = CustomEventInterstitial.class.getDeclaredMethod(name, types);
			method.setAccessible(true);
			method.invoke(target, args);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
