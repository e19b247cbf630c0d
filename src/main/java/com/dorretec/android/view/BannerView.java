package com.dorretec.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.a.a.CallThrottle;
import com.ads.image.BitmapLoader;
import com.ads.listener.BannerAdListener;
import com.ads.listener.ClickUrlListener;
import com.ads.net.NetworkTask;
import com.ads.net.model.BannerAdData;
import com.ads.net.model.NtAdData;
import com.ads.net.model.NtBannerData;
import com.ads.net.request.Request;
import com.ads.net.request.RequestCallback;
import com.ads.net.request.SimpleMessageRequest;
import com.dorretec.android.core.AdManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The banner. The app sets the publisher, media and section ids (appId, zoneId, slotId, sent as
 * a_publisher, a_media and a_section), adds the view to its layout and calls start(). Each round
 * checks the ad id (AdIdFetchTask, RefreshHandler), passes the config gate and asks the mtag
 * server for the section's ads (LoadAdTask). The first ad of the answer is shown, as its image or
 * its HTML; an answer without one falls back to the SSP, tried up to four times, each try with its
 * own impression listener. The next round follows after the answer's rotatetime (60 s until one
 * is known), until stop(). The BannerAdListener hears of each ad shown (onChargeableBannerType),
 * of each tap taken as a click (onAdClick) and of failures (onFailedToReceive).
 */
public class BannerView extends RelativeLayout {

	enum AdEvent {
		VIEW, CLICK
	}

	interface AdEventListener {
		void onEvent(AdEvent event);
	}

	/** The i_request_key of the last SSP click sent; a click with the same key is not sent again. */
	static String requestKey = "";
	/** "y": a tap in an SSP HTML ad reaches its event listener as CLICK. */
	static String clickTrackFlag = "y";

	final Context context;
	public String appId = "";
	public String zoneId = "";
	public String slotId = "";
	String userAge = "";
	String email = "";
	String account = "";
	String userGender = "";
	int adFormat = 1;
	String baseUrl;
	boolean active;
	boolean adAvailable;
	boolean firstRequest = true;
	boolean requestEnabled;
	boolean clicked;
	boolean inAppLink;

	NetworkTask netTask;
	final NetworkTask.ResultListener requestCallback = new NetworkTask.ResultListener() {};
	/** The last adsinfo answer. */
	NtBannerData baseData = new NtBannerData();
	/** The SSP ad shown. */
	NtAdData adData;
	String adNo = "";
	Bitmap bitmap;

	final Handler refreshHandler = new Handler();
	final Runnable refreshTask = new LoadAdTask(this, "java");
	private final Runnable reloadTask = new ReloadTask(this);
	private final Handler adIdHandler = new RefreshHandler(this);

	/** The adsinfo ad shown, or null while an SSP ad is. */
	private BannerAdData bannerAd;
	/** The adsinfo ad waiting for showAd. */
	private BannerAdData nextAd;
	private BannerWebHolder webHolder;
	private int sspTries;
	private BannerAdListener adListener;
	private ClickUrlListener adLinkListener;

	public BannerView(Context context) {
		super(context);
		this.context = context;
	}

	/** Starts the banner: it loads an ad now and again after each interval, until stop(). */
	public void start() {
		active = true;
		requestEnabled = true;
		showAd();
	}

	/** Stops the refresh and the request under way; the ad shown stays. */
	public void stop() {
		active = false;
		requestEnabled = false;
		stopRefresh(this);
		refreshHandler.removeCallbacks(refreshTask);
		if (netTask != null) {
			netTask.cancel(true);
		}
	}

	public void setAdListener(BannerAdListener listener) {
		adListener = listener;
	}

	/** With a link listener set, taps hand it the landing URL instead of opening it. */
	public void setAdLinkListener(ClickUrlListener listener) {
		adLinkListener = listener;
		inAppLink = listener != null;
	}

	ClickUrlListener getAdLinkListener() {
		return adLinkListener;
	}

	/** Tells the listener, on the main thread, that no ad could be shown. */
	void showError(final int code) {
		refreshHandler.post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onFailedToReceive(BannerView.this, code);
				}
			}
		});
	}

	/** Tells the listener that a tap or link in the ad was taken as a click. */
	void reportClick() {
		if (adListener != null) {
			adListener.onAdClick(this);
		}
	}

	/** The adsinfo answer: its first ad is shown; without one the SSP is asked. */
	final RequestCallback requestListener = new RequestCallback() {
		public void onComplete(Context cx, Request.Status status, Request request, Message message) {
			if (status != Request.Status.NETWORK_SUCCESS) {
				showError(status == Request.Status.TIMEOUT ? -2000 : -200);
				return;
			}
			baseData = (NtBannerData) request.result;
			sspTries = 0;
			List<BannerAdData> ads = baseData.bannerList.items;
			if (!"0".equals(baseData.errorCode) || ads.isEmpty()) {
				fallback();
				return;
			}
			nextAd = ads.get(0);
			if ("".equals(nextAd.html)) {
				new Thread(new FinishLoadTask(BannerView.this, nextAd)).start();
			} else {
				showAd();
			}
		}

		public void cancel() {
			showError(-100);
		}
	};

	/** Asks the SSP for an ad; after four tries without one, reports -700. */
	void fallback() {
		if (++sspTries > 4) {
			showError(-700);
			return;
		}
		new Thread(new BannerUrlBuildTask(this, new AdFetchHandler(this), new AdErrorHandler(this))).start();
	}

	/**
	 * Shows the adsinfo ad waiting (its image file is loaded by then); with none waiting, a new
	 * round begins.
	 */
	void showAd() {
		BannerAdData ad = nextAd;
		nextAd = null;
		if (ad == null) {
			if (active) {
				new Thread(new AdIdFetchTask(this, adIdHandler)).start();
			}
			return;
		}
		bannerAd = ad;
		adNo = ad.adNo;
		if ("".equals(ad.html)) {
			new Thread(new BitmapDecodeTask(this, imageFile(ad.imgName), toInt(ad.width), toInt(ad.height))).start();
		} else {
			showWeb(ad.html, null);
			send(ad.impressionApi, null, new ReportCallback(this, ad));
		}
	}

	/** The SSP answered with an ad: shows its image, or its HTML (html, else adm). */
	static void onSuccess(BannerView banner, NtAdData adData) {
		banner.adData = adData;
		banner.bannerAd = null;
		banner.adNo = "";
		if ("".equals(adData.imgPath)) {
			banner.showSspAd(adData, "".equals(adData.html) ? adData.adm : adData.html);
		} else {
			new Thread(new SaveImageTask(banner, adData)).start();
		}
	}

	/** Decodes the loaded image of the SSP ad; adHandler shows it. */
	void showNtAd(NtAdData ad, String imgName) {
		new BitmapDecodeAdTask(this, imageFile(imgName), toInt(ad.width), toInt(ad.height), ad).run();
	}

	/** Shows the SSP ad (html null: its decoded image) and reports its impression. */
	private void showSspAd(NtAdData ad, String html) {
		AdEventListener listener = sspTries <= 1 ? new SspImpressionListener(this, ad)
				: sspTries == 2 ? new SecondSspImpressionListener(this, ad)
				: sspTries == 3 ? new ThirdSspImpressionListener(this, ad) : new FourthSspImpressionListener(this, ad);
		if (html == null) {
			showImage(listener);
		} else {
			showWeb(html, listener);
		}
		listener.onEvent(AdEvent.VIEW);
		ping(ad.dspImp);
	}

	/** Fetches an ad image into the cache; an adsinfo image already there is kept. */
	void loadImage(String url, String fileName, boolean ssp) {
		File file = new File(imageFile(fileName));
		if (!ssp && file.exists()) {
			return;
		}
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", AdManager.getUserAgent());
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String imageFile(String name) {
		return new File(context.getCacheDir(), name).getPath();
	}

	/** The ad's size in dp: the banner takes its height. */
	final Handler sizeHandler = new Handler() {
		public void handleMessage(Message msg) {
			ViewGroup.LayoutParams params = getLayoutParams();
			if (params != null && msg.arg2 > 0) {
				params.height = Math.round(msg.arg2 * getResources().getDisplayMetrics().density);
				setLayoutParams(params);
			}
		}
	};

	/** The new image is decoded (or failed): the old ad goes. */
	final Handler finishHandler = new Handler() {
		public void handleMessage(Message msg) {
			clear();
		}
	};

	/** The adsinfo ad's image is decoded: shown, and its impression reported. */
	final Handler imageHandler = new Handler() {
		public void handleMessage(Message msg) {
			showImage(null);
			send(bannerAd.impressionApi, null, new ReportCallback(BannerView.this, bannerAd));
		}
	};

	/** The SSP ad's image (msg.obj the ad) is decoded. */
	final Handler adHandler = new Handler() {
		public void handleMessage(Message msg) {
			showSspAd((NtAdData) msg.obj, null);
		}
	};

	/** An image that does not decode falls back to the SSP. */
	final Handler errorHandler = new FallbackHandler(this);

	private void showImage(AdEventListener listener) {
		ImageView image = new ImageView(context);
		image.setImageBitmap(bitmap);
		image.setOnClickListener(new ClickBinder(this, listener));
		addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addLogo();
		reportShown();
	}

	private void showWeb(String html, AdEventListener listener) {
		clear();
		webHolder = new BannerWebHolder(this, listener);
		webHolder.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		addView(webHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addLogo();
		reportShown();
	}

	/** An ad is on the banner: chargeable, as InterstitialView's broadcast tells when its ad shows. */
	private void reportShown() {
		if (adListener != null) {
			adListener.onChargeableBannerType(this, true);
		}
	}

	/** The logo in the top right corner opens the opt bridge page. */
	private void addLogo() {
		final ImageView logo = new ImageView(context);
		logo.setOnClickListener(new ClickListener(new ClickBinder(this, null)));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_RIGHT);
		addView(logo, params);
		new BitmapLoader().loadLogo(BitmapLoader.ImageBaseUrls.bannerBaseUrl, new Handler() {
			public void handleMessage(Message msg) {
				logo.setImageBitmap((Bitmap) msg.obj);
			}
		});
	}

	/** Takes the ad off the banner; safe from any thread. */
	void removeAd() {
		refreshHandler.post(new Runnable() {
			public void run() {
				clear();
			}
		});
	}

	/** Removes the ad views; a removed page opens no more links. */
	private void clear() {
		if (webHolder != null) {
			webHolder.blocked = true;
			webHolder = null;
		}
		removeAllViews();
	}

	String getLandingUrl() {
		return bannerAd.landingUrl;
	}

	/** Reports a tap on an adsinfo ad. */
	void sendClickLog() {
		if (bannerAd != null) {
			send(bannerAd.clickApi, null, null);
			ping(bannerAd.clickTrackingApi);
		}
	}

	/**
	 * A tap on an SSP ad: its SSP click (once per request key) and DSP click are reported. The app's
	 * listener has heard of it already, from ClickBinder or UrlOverrideCallable.
	 */
	static void handleClick(BannerView banner, NtAdData adData) {
		banner.clicked = true;
		if (!"".equals(adData.sspClick) && !NtAdData.ClickFlag.ENABLED.equals(adData.chkSspClick)) {
			String key = Uri.parse(adData.sspClick).getQueryParameter("i_request_key");
			if (!requestKey.equals(key)) {
				banner.send(adData.sspClick, null, new SendApiCallback(banner, adData, key));
			}
		}
		banner.ping(adData.dspClick);
	}

	void sendTracking(String url, Message msg) {
		send(url, msg, null);
	}

	private void send(String url, Message msg, RequestCallback callback) {
		if (url == null || "".equals(url)) {
			return;
		}
		NetworkTask task = new NetworkTask(context, new Handler(), false);
		task.listener = requestCallback;
		Request request = new SimpleMessageRequest(context, url, msg);
		request.listener = callback;
		task.execute(request);
	}

	/** Third-party trackers get a plain GET with the SDK's user agent. */
	private void ping(String url) {
		if (url != null && !"".equals(url)) {
			new Thread(new UserAgentPingTask(this, url)).start();
		}
	}

	static void startRefresh(BannerView banner) {
		if (banner.active) {
			int seconds = toInt(banner.baseData.rotateTime);
			banner.refreshHandler.postDelayed(banner.reloadTask, (seconds > 0 ? seconds : 60) * 1000L);
		}
	}

	static void stopRefresh(BannerView banner) {
		banner.refreshHandler.removeCallbacks(banner.reloadTask);
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The view of an HTML ad; its links go through BannerWebViewClient. */
	static final class BannerWebHolder extends WebView {
		final BannerView banner;
		final Context context;
		final AdEventListener eventListener;
		boolean blocked;

		BannerWebHolder(BannerView banner, AdEventListener eventListener) {
			super(banner.context);
			this.banner = banner;
			this.context = banner.context;
			this.eventListener = eventListener;
			getSettings().setJavaScriptEnabled(true);
			setWebViewClient(new BannerWebViewClient(this));
		}
	}

	/**
	 * A tap on an image ad: reported, then its landing page opens, or goes to the link listener.
	 * eventListener is the SSP ad's, null for an adsinfo ad (and for the logo's ClickListener).
	 */
	static final class ClickBinder implements View.OnClickListener {
		final BannerView banner;
		private final AdEventListener eventListener;

		ClickBinder(BannerView banner, AdEventListener eventListener) {
			this.banner = banner;
			this.eventListener = eventListener;
		}

		public void onClick(View view) {
			CallThrottle.runThrottled(new Callable<Boolean>() {
				public Boolean call() {
					banner.clicked = true;
					banner.reportClick();
					if (eventListener != null) {
						eventListener.onEvent(AdEvent.CLICK);
					}
					banner.sendClickLog();
					if (banner.inAppLink) {
						banner.getAdLinkListener().onClickUrl(banner.adNo,
								eventListener != null ? banner.adData.landingUrl : banner.getLandingUrl());
					} else {
						new Thread(eventListener != null ? new OpenLinkTask(ClickBinder.this) : new OpenLandingTask(ClickBinder.this)).start();
					}
					return true;
				}
			});
		}
	}
}
