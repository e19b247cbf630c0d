/*
 * Loads one native ad through a waterfall of networks chosen by the server. loadAd waits for the
 * SDK to initialise, then sends the base64-encoded request parameters through
 * NativeAdNetController, which calls back into nativeAdSucceededCallback or
 * nativeAdFailedCallback. A successful response's mediation list is walked by tryNextNetwork,
 * using failureCount as the index. An IGAW entry uses the campaign's first native ad, and a
 * FAN_NATIVE entry loads a com.facebook.ads NativeAd. Each failure increments failureCount and
 * tries the next entry until the list runs out. The network that succeeds fills contents, clickUrl
 * and impressionUrl, which the getters, clickAction and impressionAction read afterwards.
 */
package com.igaworks.displayad.nativead;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.gson.JsonObject;
import com.igaworks.displayad.common.AdCommon;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.model.AdItem;
import com.igaworks.displayad.common.util.ListUtils;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.common.util.MediationUtil;
import com.igaworks.displayad.common.util.StringUtils;
import com.igaworks.util.IgawBase64;

import java.util.ArrayList;

public class IgawNativeAd implements NativeAdCallback {

	private IgawNativeAdListener listener = null;
	private String placementId = "";
	/**
	 * Set to the network currently being tried and cleared to null on failure; getAdNetworkName
	 * maps it to a public name.
	 */
	private String adNetwork = "Igaw";

	/**
	 * The instance passed to the listener and to the loader as its callback; destroyAd clears it.
	 */
	private IgawNativeAd self;
	private String contents = "";
	private String impressionUrl = "";
	private String clickUrl = "";
	private String logTag = IgawNativeAd.class.getSimpleName();

	private NativeAdNetController loader;

	/**
	 * Index into the mediation items of the next network to try; reset to 0 whenever a response
	 * with mediation items arrives.
	 */
	private int failureCount = 0;

	private NativeAdResponse campaignResponse;

	private Context context;

	public IgawNativeAd(Context context, String placementId, IgawNativeAdListener listener) {
		this.listener = listener;
		this.self = this;
		this.context = context;
		this.placementId = placementId;
		this.loader = new NativeAdNetController();
		this.contents = "";
	}

	/**
	 * Recreates the controller if destroyAd has cleared it.
	 */
	private NativeAdNetController getLoader(){
		if (this.loader != null){
			return this.loader;
		}
		this.loader = new NativeAdNetController();
		return this.loader;
	}

	private void notifyRequestFailed(int code){
		// With adNetwork null, getAdNetworkName falls back to "IGAWORKS".
		this.adNetwork = null;
		if (this.listener != null){
			this.listener.OnNativeAdRequestFailed(new IgawNativeAdErrorCode(code));
		}
	}

	/**
	 * @param jsonAPIResponse native ad API response
	 */
	@Override
	public void nativeAdSucceededCallback(String jsonAPIResponse) {
		try {
			if(jsonAPIResponse == null || jsonAPIResponse.length() <= 0 ){
				notifyRequestFailed(IgawNativeAdErrorCode.EXCEPTION);
				return;
			}

			boolean isSuccess = NativeAdResponseParser.isResultSuccess(jsonAPIResponse);
			// Cleared before parsing so a response from an earlier load is never reused.
			this.campaignResponse = null;
			if (isSuccess){
				// parse the campaign information
				this.campaignResponse = NativeAdResponseParser.parseResponse(jsonAPIResponse);
				// check Campaign Ads
				if (MediationUtil.hasNativeItems(this.campaignResponse)){
					this.failureCount = 0;
					this.tryNextNetwork();
				}else{
					this.loadIgawAd(false);
				}
			}else{


				if (this.listener != null){

					// The server's result code is parsed and reported only when a listener is set.
					int code = NativeAdResponseParser.parseResultCode(jsonAPIResponse);
					this.notifyRequestFailed(code);
					return;
				}


			}
		} catch (Exception e) {
			// notify exception to client
			notifyRequestFailed(IgawNativeAdErrorCode.EXCEPTION);
			Logger.logException(Thread.currentThread(), e);
		}
	}

	private void tryNextNetwork(){
		try {
			if (this.campaignResponse == null){
				this.notifyRequestFailed(IgawNativeAdErrorCode.EXCEPTION);
			}
			this.adNetwork = null;
			// Example with two items: failureCount 0 tries item 0, one failure moves to item 1,
			// and a second failure makes failureCount 2, equal to the size, which reports NO_AD.
			int adItemsSize = campaignResponse.getMediation().getMediationItems().size();
			if (adItemsSize == failureCount){
				if (this.listener != null){
					this.listener.OnNativeAdRequestFailed(new IgawNativeAdErrorCode(IgawNativeAdErrorCode.NO_AD));
				}
			} else {
				ArrayList<AdItem> adItems = campaignResponse.getMediation().getMediationItems();
				String networkName = adItems.get(failureCount).getNetworkName();

				// A network name matching neither value ends the waterfall with NO_AD instead of
				// skipping to the next entry.
				if (networkName.equals(AdCommon.NetworkType.IGAW.getValue())) {
					///IGAW Network
					this.loadIgawAd(true);
				} else if (networkName.equals(AdCommon.NetworkType.FAN_NATIVE.getValue())) {
					///Facebook Network
					this.loadFacebookAd(adItems.get(failureCount).getAdUnitId()); //placement key
				}else{
					this.notifyRequestFailed(IgawNativeAdErrorCode.NO_AD);
					return;
				}
			}
		}catch(Exception e){
			this.notifyRequestFailed(IgawNativeAdErrorCode.EXCEPTION);
			Logger.logException(Thread.currentThread(), e);
		}
	}


	/**
	 * isTryNext is true when called from the waterfall, where a miss advances to the next network.
	 * When false, a miss reports the response's result code, or EXCEPTION if that code is 0.
	 */
	private void loadIgawAd(boolean isTryNext){
		try {
			this.adNetwork = AdCommon.NetworkType.IGAW.getValue();
			// Only the first native ad is used, and its data must be non-empty to count as a load.
			if ( MediationUtil.hasNativeAds(this.campaignResponse) && StringUtils.isNotEmpty(this.campaignResponse.getNativeAds().get(0).getData())){
				// load success
				contents = this.campaignResponse.getNativeAds().get(0).getData();
				clickUrl = this.campaignResponse.getNativeAds().get(0).getRedirectUrl();
				impressionUrl = this.campaignResponse.getNativeAds().get(0).getImpressionUrl();
				notifyRequestSucceeded(self);
				Logger.logInfo(Thread.currentThread(), "success campaign ads : " + AdCommon.NetworkType.IGAW.getValue());
				return;
			}else{
				if (isTryNext){
					this.failureCount++;
					this.tryNextNetwork();
					return;
				}else{
					int code = this.campaignResponse.getResultCode();
					if (code == 0){
						this.notifyRequestFailed(IgawNativeAdErrorCode.EXCEPTION);
						return;
					}else{
						this.notifyRequestFailed(code );
						return;
					}
				}
			}
		} catch (Exception e) {
			if (listener != null)
				listener.OnNativeAdRequestFailed(new IgawNativeAdErrorCode(IgawNativeAdErrorCode.EXCEPTION));
		}
	}

	private void loadFacebookAd(String placementKey){
		try {
			// The response and its mediation list are checked before any network work starts.
			if (this.campaignResponse == null){
				this.notifyRequestFailed(IgawNativeAdErrorCode.EXCEPTION);
				return;
			}
			if (this.campaignResponse.getMediation() == null){
				this.notifyRequestFailed(IgawNativeAdErrorCode.EXCEPTION);
				return;
			}
			if(ListUtils.isEmpty(this.campaignResponse.getMediation().getMediationItems())){
				this.notifyRequestFailed(IgawNativeAdErrorCode.EXCEPTION);
				return;
			}
			this.adNetwork = AdCommon.NetworkType.FAN_NATIVE.getValue();
			// Building a throwaway AdListener forces the SDK classes to load here.
			// NoClassDefFoundError is an Error that the outer catch(Exception) would not catch, so
			// this lets the waterfall move to the next network.
			try{
				// fails with NoClassDefFoundError when the Facebook SDK is missing
				new AdListener() {
					public void onAdClicked(Ad ad) {}

					public void onAdLoaded(Ad ad) {}

					public void onError(Ad ad, AdError adError) {}

					public void onLoggingImpression(Ad ad) {}
				};
			}catch(NoClassDefFoundError e){
				Logger.logError(Thread.currentThread(), "Facebook Do Not Be Imported");
				this.adNetwork = null;
				this.failureCount++;
				tryNextNetwork();
				return;
			} catch (Exception e){
			}

			final NativeAd nativeAd = new NativeAd(context, placementKey);
			nativeAd.setAdListener(new AdListener() {

				@Override
				public void onAdClicked(Ad ad) {

				}

				@Override
				public void onLoggingImpression(Ad ad) {

				}

				@Override
				public void onError(Ad ad, AdError adError) {
					// Any Facebook load error, including the type mismatch below, counts as one
					// failure and advances the waterfall.
					IgawNativeAd.this.failureCount++;
					IgawNativeAd.this.tryNextNetwork();
				}

				@Override
				public void onAdLoaded(Ad ad) {
					try {
						// Only the ad object this request created is accepted.
						if(ad != nativeAd) {
							onError(ad,
									new AdError(10230,
											"Loaded ad object type is not same with native ads object type"));
							return;
						}
						// Cleared so clickAction and impressionAction do nothing for a FAN_NATIVE
						// result instead of reusing URLs from an earlier IGAW load.
						IgawNativeAd.this.impressionUrl = "";
						IgawNativeAd.this.clickUrl = "";
						NativeAd nativeAd=(NativeAd)ad;


						String id = nativeAd.getId();
    			        String adTitle = nativeAd.getAdTitle();
    			        String adSubtitle = nativeAd.getAdSubtitle();
    			        String adStarRatingValue = null;
    			        String adStarRatingScale = null;
    			        if (nativeAd.getAdStarRating() != null){
    			            // Numeric values are turned into strings with + "", so every property
    			            // in the resulting JSON is a string.
    			            adStarRatingValue = nativeAd.getAdStarRating().getValue() + "";
    			            adStarRatingScale = nativeAd.getAdStarRating().getScale() + "";
    			        }
    			        String adSocialContext = nativeAd.getAdSocialContext();

    			        String adIconUrl = null;
    			        String adIconWidth = null;
    			        String adIconHeight = null;
    			        if (nativeAd.getAdIcon() != null){
    			            adIconUrl = nativeAd.getAdIcon().getUrl();
    			            adIconWidth = nativeAd.getAdIcon().getWidth() + "";
    			            adIconHeight = nativeAd.getAdIcon().getHeight() + "";
    			        }

    			        String adCoverUrl = null;
    			        String adCoverWidth = null;
    			        String adCoverHeight = null;
    			        if(nativeAd.getAdCoverImage() != null){
    			            adCoverUrl = nativeAd.getAdCoverImage().getUrl();
    			            adCoverWidth = nativeAd.getAdCoverImage().getWidth() + "";
    			            adCoverHeight = nativeAd.getAdCoverImage().getHeight() + "";

    			        }

    			        String adChoicesLinkUrl = nativeAd.getAdChoicesLinkUrl();

    			        String adChoicesIconUrl = null;
    			        String adChoicesIconWidth = null;
    			        String adChoicesIconHeight = null;
    			        if (nativeAd.getAdChoicesIcon() != null){
    			            adChoicesIconUrl = nativeAd.getAdChoicesIcon().getUrl();
    			            adChoicesIconWidth =  nativeAd.getAdChoicesIcon().getWidth() + "";
    			            adChoicesIconHeight =  nativeAd.getAdChoicesIcon().getHeight() + "";
    			        }

    			        String adCallToAction = nativeAd.getAdCallToAction();
    			        String adBody = nativeAd.getAdBody();

    			        JsonObject resultJsonObject = new JsonObject();


    			        // Only non-null values become properties. Keys are written exactly as
    			        // spelled here, including adCoverheight and adChoicesIconheight, and
    			        // consumers must read them the same way.
    			        if (id != null)	resultJsonObject.addProperty("id", id);
    			        if (adTitle != null) resultJsonObject.addProperty("adTitle", adTitle);
    			        if (adSubtitle != null)	resultJsonObject.addProperty("subTitle", adSubtitle);
    			        if (adStarRatingValue != null)	resultJsonObject.addProperty("adStarRatingValue", adStarRatingValue);
    			        if (adStarRatingScale != null)	resultJsonObject.addProperty("adStarRatingScale", adStarRatingScale);
    			        if (adSocialContext != null) resultJsonObject.addProperty("adSocialContext", adSocialContext);
    			        if (adIconUrl != null) resultJsonObject.addProperty("adIconUrl", adIconUrl);
    			        if (adIconWidth != null) resultJsonObject.addProperty("adIconWidth", adIconWidth);
    			        if (adIconHeight != null) resultJsonObject.addProperty("adIconHeight", adIconHeight);
    			        if (adCoverUrl != null) resultJsonObject.addProperty("adCoverUrl", adCoverUrl);
    			        if (adCoverWidth != null) resultJsonObject.addProperty("adCoverWidth", adCoverWidth);
    			        if (adCoverHeight != null) resultJsonObject.addProperty("adCoverheight", adCoverHeight);
    			        if (adChoicesLinkUrl != null) resultJsonObject.addProperty("adChoicesLinkUrl", adChoicesLinkUrl);
    			        if (adChoicesIconUrl != null) resultJsonObject.addProperty("adChoicesIconUrl", adChoicesIconUrl);
    			        if (adChoicesIconWidth != null) resultJsonObject.addProperty("adChoicesIconWidth", adChoicesIconWidth);
    			        if (adChoicesIconHeight != null) resultJsonObject.addProperty("adChoicesIconheight", adChoicesIconHeight);
    			        if (adCallToAction != null) resultJsonObject.addProperty("adCallToAction", adCallToAction);
    			        if (adBody != null)	resultJsonObject.addProperty("adBody", adBody);

    					IgawNativeAd.this.contents = resultJsonObject.toString();
						IgawNativeAd.this.notifyRequestSucceeded(IgawNativeAd.this.self);

						Logger.logInfo(Thread.currentThread(), "success campaign ads : " + AdCommon.NetworkType.FAN_NATIVE.getValue());
					} catch (Exception e) {
						// A failure while reading the loaded ad is treated like a network error
						// and moves to the next entry.
						IgawNativeAd.this.adNetwork = null;
						IgawNativeAd.this.failureCount++;
						IgawNativeAd.this.tryNextNetwork();
						Logger.logException(Thread.currentThread(), e);
					}
				}
			});

			//request at Facebook
	        nativeAd.loadAd();
		} catch (Exception e) {
			if (listener != null){
				this.listener.OnNativeAdRequestFailed(new IgawNativeAdErrorCode(IgawNativeAdErrorCode.EXCEPTION));
				Logger.logException(Thread.currentThread(), e);

			}
		}
	}



	private void notifyRequestSucceeded(IgawNativeAd igawNativeAd) {
		if (this.listener != null) {
			this.listener.OnNativeAdRequestSucceeded(igawNativeAd);
		}
	}

	/**
	 * Opens the URL with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is required when context is not an
	 * Activity. Null or empty URLs are ignored, and any failure to start an activity is swallowed.
	 */
	public static void clickActionWithURL(Context context, String notifyURL){
		try {
			if (notifyURL != null && notifyURL.length() > 0){
				// using web browser
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(notifyURL));
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(viewIntent);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Fires the impression by requesting the URL with a null callback, so the response is not
	 * used.
	 */
	public static void impressionActionWithURL(String notifyURL){
		if (notifyURL != null && notifyURL.length() > 0){
			NativeAdNetController controller = new NativeAdNetController();
			controller.requestNativeAdMeta(notifyURL, null);
		}
	}

	public void clickAction(Context context) {
		String url = getNativeAdClickURL();
		if (StringUtils.isNotEmpty(url)){
			try {

				// using web browser
				Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(viewIntent);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Clears the listener and self only when a loader exists, after which results are no longer
	 * delivered to anyone.
	 */
	public void destroyAd(){
		if (this.loader != null){
			this.loader = null;
			this.listener = null;
			this.self = null;
		}
	}

	/**
	 * A null or unrecognised adNetwork is reported as "IGAWORKS".
	 */
	public String getAdNetworkName(){
		if (AdCommon.NetworkType.IGAW.getValue().equals(this.adNetwork)){
			return "IGAWORKS";
		}else if(AdCommon.NetworkType.FAN_NATIVE.getValue().equals(this.adNetwork)){
			return "FAN_NATIVE";
		}
		return "IGAWORKS";
	}
	public String getNativeAdClickURL(){

		return this.clickUrl;
	}

	public String getNativeAdContents(){
		// Never returns null; no content yields an empty string.
		if (StringUtils.isNotEmpty(this.contents)){
			return this.contents;
		}
		return "";
	}

	public String getNativeAdImpressionURL(){
		return this.impressionUrl;
	}

	public void impressionAction(){
		String url = getNativeAdImpressionURL();
		if (StringUtils.isNotEmpty(url)){
			NativeAdNetController loader = this.getLoader();
			loader.requestNativeAdMeta(url, null);
		}
	}

	/**
	 * Until the SDK is initialised, this method reposts itself every 200 ms through a Handler
	 * bound to the calling thread's Looper, so that thread needs one. An exception from the check
	 * is ignored and the request proceeds.
	 */
	public void loadAd(){
		try{
			// retry until the SDK is initialized
			if(!AdSdk.getInstance().isInitialized()){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						IgawNativeAd.this.loadAd();
					}
				}, 200);
				return;
			}

		}catch(Exception e){}

		// Device and request parameters for this placement are built and then base64-encoded
		// before being sent.
		String param = AdSdk.getInstance().getRequestParams().buildParams(context, null, this.placementId, true);
    	String nativeDeviceInfo = IgawBase64.encodeString(param);
		NativeAdNetController loader = this.getLoader();
		loader.requestNativeAd(this.placementId, nativeDeviceInfo, this.self);
	}

	/**
	 * @param errorCode error of the native ad request
	 */
	@Override
	public void nativeAdFailedCallback(IgawNativeAdErrorCode errorCode) {
		// Network-level failures from the controller are passed to the listener unchanged.
		if (this.listener != null){
			this.listener.OnNativeAdRequestFailed(errorCode);
		}
	}
}
