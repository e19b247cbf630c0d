/*
 * Requests one of three kinds of ad from the SDK's ad requester, turns the first direct item of
 * the parsed response into a dialog, a video dialog or a video activity, and reports the outcome
 * to the listener for that kind. Each load method passes a callback to requestAd. That callback
 * parses the response, picks a layout with resolveAdType and builds the view with buildAdView or
 * buildPopupAdView. Interstitial loads try the mediation networks in list order before direct
 * items. Before showing a video, the code registers this manager with the SDK as its video event
 * listener or video session, so completion and close events come back here.
 */
package com.igaworks.displayad.part.onespot;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.igaworks.displayad.DAErrorCode;
import com.igaworks.displayad.common.AdCommon;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.MediationManager;
import com.igaworks.displayad.common.VideoEventListener;
import com.igaworks.displayad.common.VideoSession;
import com.igaworks.displayad.common.adapter.AdapterFactory;
import com.igaworks.displayad.common.adapter.MediationAdapter;
import com.igaworks.displayad.common.adapter.MediationListener;
import com.igaworks.displayad.common.model.DirectAdItem;
import com.igaworks.displayad.common.model.AdResponse;
import com.igaworks.displayad.common.request.AdLoadListener;
import com.igaworks.displayad.common.request.AdRequester;
import com.igaworks.displayad.common.request.AdResponseParser;
import com.igaworks.displayad.common.util.ActivityUtils;
import com.igaworks.displayad.common.util.DisplayScaler;
import com.igaworks.displayad.common.util.ListUtils;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.common.util.MediationUtil;
import com.igaworks.displayad.common.util.StringUtils;
import com.igaworks.displayad.part.onespot.interstitial.InterstitialDialog;
import com.igaworks.displayad.part.onespot.listener.IInterstitialEventCallbackListener;
import com.igaworks.displayad.part.onespot.listener.IOneSpotEventCallbackListener;
import com.igaworks.displayad.part.onespot.listener.IPopupEventCallbackListener;
import com.igaworks.displayad.part.onespot.model.AdItem;
import com.igaworks.displayad.part.onespot.video.ApVideoAdActivity;
import com.igaworks.displayad.part.onespot.video.ApVideoCampaignDialog;
import com.igaworks.displayad.part.onespot.video.reward.AdConfig;
import com.igaworks.displayad.part.onespot.video.reward.VideoCampaign;
import com.igaworks.displayad.part.onespot.video.reward.DialogUtils;
import com.igaworks.displayad.part.onespot.video.reward.ScreenScale;

/**
 * Loads and shows one-spot, popup and interstitial ads, sending each result to the matching
 * listener. Any listener may be null, and the notify methods then do nothing. While it shows a
 * video, the video dialog and activity report completion and closing to it.
 */
public class OneSpotAdManager implements MediationManager, VideoSession, VideoEventListener {

	/**
	 * Each listener is read when a callback fires, not when the load starts. Replacing one with
	 * its setter while a request is pending sends that request's result to the new listener.
	 */
	private IOneSpotEventCallbackListener oneSpotListener;
	private IInterstitialEventCallbackListener interstitialListener;
	private IPopupEventCallbackListener popupListener;

	/**
	 * Returns null when the response has no direct items, when the ad type is none of the three
	 * handled, when a GET_ONE_SPOT format code matches no listed format, or when any step throws
	 * (the exception is logged). Example: a GET_POPUP_AD item whose isWebType is false yields
	 * IMAGE_POPUP.
	 */
	private AdCommon.AdLayout resolveAdType(final AdResponse adResponse,
			final AdRequester.AdType adType) {
		try {
			if (!MediationUtil.hasDirectItems(adResponse)) {
				return null;
			}

			// Only the first direct item decides the layout, and every load method likewise uses
			// only the first item.
			final DirectAdItem directItem = adResponse.getDirectItems().get(0);
			// Only GET_ONE_SPOT looks at the item's format code. Interstitial and popup requests
			// choose web or image from isWebType alone, so they never yield a video layout.
			final boolean isInterstitial = adType == AdRequester.AdType.GET_ONE_SPOT;
			if (isInterstitial) {
				final AdCommon.AdFormat  adFormat = AdCommon.AdFormat.fromCode(directItem.getFormatCode());
				if (adFormat == AdCommon.AdFormat.IMAGE_INTERSITIAL) {
					return AdCommon.AdLayout.IMAGE_INTERSTITIAL;
				} else if (adFormat == AdCommon.AdFormat.IMAGE_POPUP) {
					return AdCommon.AdLayout.IMAGE_POPUP;
				} else if (adFormat == AdCommon.AdFormat.VIDEO_VAST) {
					return AdCommon.AdLayout.VIDEO_VAST;
				} else if (adFormat == AdCommon.AdFormat.WEB_INTERSTITIAL) {
					return AdCommon.AdLayout.WEB_INTERSTITIAL;
				} else if (adFormat == AdCommon.AdFormat.WEB_POPUP) {
					return AdCommon.AdLayout.WEB_POPUP;
				} else if (adFormat == AdCommon.AdFormat.VIDEO_INTERSTITIAL) {
					return AdCommon.AdLayout.VIDEO_INTERSTITIAL;
				}
			} else if (adType == AdRequester.AdType.GET_INTERSTITIAL) {
				if (directItem.isWebType()) {
					return AdCommon.AdLayout.WEB_INTERSTITIAL;
				} else {
					return AdCommon.AdLayout.IMAGE_INTERSTITIAL;
				}
			} else if (adType == AdRequester.AdType.GET_POPUP_AD) {
				if (directItem.isWebType()) {
					return AdCommon.AdLayout.WEB_POPUP;
				} else {
					return AdCommon.AdLayout.IMAGE_POPUP;
				}
			}
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
		return null;
	}

	/**
	 * Maps a direct item onto an AdItem for the one-spot path. Only the two web layouts are made
	 * clickable, and only they get a link, taken from getHtmlContents. Example: WEB_POPUP gives a
	 * clickable item shown with the translucent no-title theme, while IMAGE_INTERSTITIAL stays
	 * unclickable and uses the full-screen black theme.
	 */
	private InterstitialDialog buildAdView(final Context context,
			final AdCommon.AdLayout adLayout, final DirectAdItem adItem) {

		final AdItem oneSpotItem = new AdItem();
		oneSpotItem.setType(adLayout);
		if (adLayout == AdCommon.AdLayout.WEB_INTERSTITIAL
				|| adLayout == AdCommon.AdLayout.WEB_POPUP) {
			oneSpotItem.setClickable(true);
			oneSpotItem.setLink(adItem.getHtmlContents());
		}
		// The first image's URL goes into the description field. With no images, the description
		// is left unset.
		if (ListUtils.isNotEmpty(adItem.getImages())) {
			oneSpotItem.setDescription(adItem.getImages().get(0).getImageUrl());
		}
		oneSpotItem.setIcon(adItem.getIconUrl());
		oneSpotItem.setTitle(adItem.getTitle());
		oneSpotItem.setImpressionUrl(adItem.getImpressionUrl());

		// Any layout other than the two interstitial ones, popups included, gets the translucent
		// theme.
		final boolean isInterstitial = adLayout == AdCommon.AdLayout.IMAGE_INTERSTITIAL
				|| adLayout == AdCommon.AdLayout.WEB_INTERSTITIAL;
		if (isInterstitial) {
			Logger.logTrace(Thread.currentThread(), "Interstitial OneSpot");
			return new InterstitialDialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen , oneSpotItem);
		} else {
			Logger.logTrace(Thread.currentThread(), "Popup OneSpot");
			return new InterstitialDialog(context, android.R.style.Theme_Translucent_NoTitleBar, oneSpotItem);
		}
	}

	/**
	 * Like buildAdView, but clickability follows isWebType for every layout, and the link is the
	 * landing URL, set only when it is non-empty. Used by the popup and interstitial paths.
	 */
	private InterstitialDialog buildPopupAdView(final Context context,
											final AdCommon.AdLayout adLayout, final DirectAdItem adItem) {

		final AdItem oneSpotItem = new AdItem();
		oneSpotItem.setType(adLayout);
		oneSpotItem.setClickable(adItem.isWebType());

		if (ListUtils.isNotEmpty(adItem.getImages())) {
			oneSpotItem.setDescription(adItem.getImages().get(0).getImageUrl());
		}
		if (StringUtils.isNotEmpty(adItem.getHtmlContents())) {
			oneSpotItem.setLink(adItem.getHtmlContents());
		}
		oneSpotItem.setIcon(adItem.getIconUrl());
		oneSpotItem.setTitle(adItem.getTitle());
		oneSpotItem.setImpressionUrl(adItem.getImpressionUrl());

		final boolean isInterstitial = adLayout == AdCommon.AdLayout.IMAGE_INTERSTITIAL
				|| adLayout == AdCommon.AdLayout.WEB_INTERSTITIAL;
		if (isInterstitial) {
			Logger.logTrace(Thread.currentThread(), "Interstitial OneSpot");
			return new InterstitialDialog(context,android.R.style.Theme_Black_NoTitleBar_Fullscreen , oneSpotItem);
		} else {
			Logger.logTrace(Thread.currentThread(), "Popup OneSpot");
			return new InterstitialDialog(context, android.R.style.Theme_Translucent_NoTitleBar, oneSpotItem);
		}
	}

	/**
	 * Requests a one-spot ad and shows it according to its layout. VIDEO_INTERSTITIAL starts a
	 * video, VIDEO_VAST is reported as a failure, and every other layout becomes a dialog. An
	 * exception thrown by requestAd itself is only logged, so no listener hears of it.
	 */
	public void loadOneSpot(final Context context, final String sessionId) {
		try {
			AdSdk.getInstance().getAdRequester()
					.requestAd(context, AdRequester.AdType.GET_ONE_SPOT, "", sessionId, new AdLoadListener() {
						@Override
						public void onAdLoaded(final AdRequester.AdType adType,
								final String adResponseString,
								final String adConfig,
								final boolean isError) {

							try {
								// A transport error maps to SERVER_TIMEOUT and an empty body to
								// UNKNOWN_SERVER_ERROR. loadPopup and loadInterstitial use the
								// same two mappings.
								if (isError) {
									notifyOneSpotFailed(DAErrorCode.SERVER_TIMEOUT);
								} else {
									if (StringUtils.isEmpty(adResponseString)) {
										notifyOneSpotFailed(DAErrorCode.UNKNOWN_SERVER_ERROR);
									} else {
										final AdResponse adResponse = AdResponseParser.parse(adResponseString);
										// When hasNoAds holds, the server's result code is passed
										// on as the error, except that result code 1 is replaced
										// with UNKNOWN_SERVER_ERROR. Example: result code 5
										// reaches the listener as a DAErrorCode built from 5.
										final boolean isMediation = MediationUtil.hasNoAds(adResponse);
										if (isMediation) {
											if (adResponse.getResultCode() != 1) {
												notifyOneSpotFailed(adResponse.getResultCode());
											} else {
												notifyOneSpotFailed(DAErrorCode.UNKNOWN_SERVER_ERROR);
											}
										} else {
											final DirectAdItem adItem = adResponse.getDirectItems().get(0);
											final AdCommon.AdLayout adLayout = resolveAdType(adResponse, adType);
											if (adLayout == null) {
												notifyOneSpotFailed(DAErrorCode.UNKNOWN_SERVER_ERROR);
											} else {
												if (adLayout == AdCommon.AdLayout.VIDEO_INTERSTITIAL) {
													// Copies the first item's fields into a
													// VideoCampaign. The response's result code is
													// stored as the campaign's ad type, and the
													// response's campaign key fills both key fields.
													final VideoCampaign campaign = new VideoCampaign();

													campaign.setAdType(adResponse.getResultCode());
													campaign.setResponseCampaignKey(adResponse.getCampaignKey());
													campaign.setVideoUrl(adItem.getVideoUrl());
													campaign.setCampaignName(adItem.getTitle());
													// A rating that cannot be parsed as a double throws
													// here. The catch below then reports EXCEPTION
													// before any video is shown.
													campaign.setAverageRating(Double.parseDouble(adItem.getRating()));
													campaign.setRedirectUrl(adItem.getRedirectUrl());
													campaign.setImpressionUrl(adItem.getImpressionUrl());
													campaign.setNumberOfDownloads(adItem.getNumberOfDownloads());
													campaign.setLandscapeImageUrl(adItem.getLandscapeImageUrl());
													campaign.setCampaignKey(adResponse.getCampaignKey());
													campaign.setCampaignDescription(adItem.getCampaignDescription());
													campaign.setIconImageUrl(adItem.getIconImageUrl());
													campaign.setClickAction(adItem.getClickAction());
													// Landscape screens get the video activity and
													// portrait screens get the video dialog. Success is
													// reported right after either is started, before the
													// video plays.
													if(DisplayScaler.isLandscape(context))
														startVideoActivity(context, campaign);
													else
														showVideoAd(context,campaign);
													Logger.logTrace(Thread.currentThread(), "Video OneSpot");
													notifyOneSpotSuccess();
												} else if (adLayout == AdCommon.AdLayout.VIDEO_VAST) {
													notifyOneSpotFailed(DAErrorCode.UNKNOWN_SERVER_ERROR);
												} else {
													// Dismissing this dialog, for any reason, reports
													// OnOneSpotAdClosed to the one-spot listener.
													final InterstitialDialog interstitialDialog = buildAdView(context, adLayout, adItem);
													interstitialDialog
															.setOnDismissListener(new DialogInterface.OnDismissListener() {
																@Override
																public void onDismiss(final DialogInterface dialog) {
																	notifyOneSpotClosed();
																}
															});
													// Success is reported only once the dialog has
													// actually been shown. If the activity is finishing
													// or the dialog is already showing, neither success
													// nor failure is reported.
													if (context != null
															&& !ActivityUtils.getActivity(context).isFinishing()
															&& interstitialDialog != null
															&& !interstitialDialog.isShowing()) {
														interstitialDialog.show();
														notifyOneSpotSuccess();
													}
												}
											}
										}
									}
								}
							} catch (Exception e) {
								Logger.logException(Thread.currentThread(), e);
								// Exceptions from parsing, from building the campaign or from
								// showing the dialog all end here as EXCEPTION for the one-spot
								// listener.
								notifyOneSpotFailed(DAErrorCode.EXCEPTION);
							}
						}
					});
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
	}
	
	/**
	 * Requests a popup ad and shows its first direct item through buildPopupAdView, with dismissal
	 * reported as OnPopupAdClosed.
	 */
	public void loadPopup(final Context context, final String sessionId) {
		try {
			AdSdk.getInstance().getAdRequester()
					.requestAd(context, AdRequester.AdType.GET_POPUP_AD, "", sessionId, new AdLoadListener() {
						@Override
						public void onAdLoaded(final AdRequester.AdType adType,
											   final String adResponseString,
											   final String adConfig,
											   final boolean isError) {

							try {
								if (isError) {
									notifyPopupFailed(DAErrorCode.SERVER_TIMEOUT);
								} else {
									if (StringUtils.isEmpty(adResponseString)) {
										notifyPopupFailed(DAErrorCode.UNKNOWN_SERVER_ERROR);
									} else {
										final AdResponse adResponse = AdResponseParser.parse(adResponseString);
										// The layout is resolved before the direct-item check.
										// Without direct items it is null, but it goes unused,
										// because that branch reports failure instead.
										final AdCommon.AdLayout adLayout = resolveAdType(adResponse, adType);
										if (MediationUtil.hasDirectItems(adResponse)) {
											final DirectAdItem adItem = adResponse.getDirectItems().get(0);
											final InterstitialDialog interstitialDialog = buildPopupAdView(context, adLayout, adItem);
											interstitialDialog
													.setOnDismissListener(new DialogInterface.OnDismissListener() {
														@Override
														public void onDismiss(final DialogInterface dialog) {
															notifyPopupClosed();
														}
													});
											if (context != null
													&& !ActivityUtils.getActivity(context).isFinishing()
													&& interstitialDialog != null
													&& !interstitialDialog.isShowing()) {
												interstitialDialog.show();
												notifyPopupSuccess();
												Logger.logTrace(Thread.currentThread(), "Popup OneSpot");
											}
										} else {
											// Here the server's result code is passed on
											// unchanged, including code 1, unlike the one-spot
											// path.
											notifyPopupFailed(adResponse.getResultCode());
										}
									}
								}
							} catch (Exception e) {
								Logger.logException(Thread.currentThread(), e);
								notifyPopupFailed(DAErrorCode.EXCEPTION);
							}
						}
					});
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
	}

	/**
	 * Requests an interstitial. Mediation items take priority over direct items, and direct items
	 * are shown through buildPopupAdView. When the response has neither, the server's result code
	 * is reported as the error.
	 */
	public void loadInterstitial(final Context context, final String sessionId) {
		try {
			AdSdk.getInstance().getAdRequester()
					.requestAd(context, AdRequester.AdType.GET_INTERSTITIAL, "", sessionId, new AdLoadListener() {
						@Override
						public void onAdLoaded(final AdRequester.AdType adType,
											   final String adResponseString,
											   final String adConfig,
											   final boolean isError) {

							try {
								if (isError) {
									notifyInterstitialFailed(DAErrorCode.SERVER_TIMEOUT);
								} else {
									if (StringUtils.isEmpty(adResponseString)) {
										notifyInterstitialFailed(DAErrorCode.UNKNOWN_SERVER_ERROR);
									} else {
										final AdResponse adResponse = AdResponseParser.parse(adResponseString);
										final AdCommon.AdLayout adLayout = resolveAdType(adResponse, adType);
										final boolean isMediation = MediationUtil.hasMediationItems(adResponse);
										if (isMediation) {
											// Unavailable adapters are filtered out before the
											// first one is chosen, so index 0 and the later
											// fallback indices all refer to the filtered list.
											MediationUtil.removeUnavailableAdapters(adResponse);
											// The adapters report a mediated interstitial's close to
											// the SDK's mediation manager: this manager.
											AdSdk.getInstance().setMediationManager(OneSpotAdManager.this);
											final MediationAdapter adapter = AdapterFactory
													.create(AdCommon.NetworkType.fromString(
															adResponse.getMediationInfo().getMediationItems().get(0)
																	.getNetworkName()));
											// One listener serves the whole chain. Success from
											// any adapter reports OnInterstitialReceiveSuccess,
											// and a failure moves on to the next adapter.
											adapter.setInterstitialMediationSuccessListener(new MediationListener() {
												@Override
												public void onSuccess(final int adapterIndex) {
													notifyInterstitialSuccess();
												}

												@Override
												public void onFailure(final int adapterIndex) {
													// Fall back to the next mediation network, if any is left
													if(adapterIndex < adResponse.getMediationInfo().getMediationItems().size() - 1){
														final MediationAdapter adapter = AdapterFactory
																.create(AdCommon.NetworkType.fromString(
																		adResponse.getMediationInfo().getMediationItems().get(adapterIndex + 1)
																				.getNetworkName()));
														// Handing the same listener to the next adapter
														// keeps the chain going, since that adapter reports
														// its own index back here.
														adapter.setInterstitialMediationSuccessListener(this);
														adapter.showInterstitial(context, adResponse, adapterIndex + 1);
													} else {
														notifyInterstitialFailed(DAErrorCode.NO_AD);
													}

												}
											});
											// Starts at the first network. Each later attempt is
											// started only from onFailure.
											adapter.showInterstitial(context, adResponse, 0);
										} else if(MediationUtil.hasDirectItems(adResponse)){
											final DirectAdItem adItem = adResponse.getDirectItems().get(0);
											final InterstitialDialog interstitialDialog = buildPopupAdView(context, adLayout, adItem);
											interstitialDialog
													.setOnDismissListener(new DialogInterface.OnDismissListener() {
														@Override
														public void onDismiss(final DialogInterface dialog) {
															notifyInterstitialClosed();
														}
													});
											if (context != null
													&& !ActivityUtils.getActivity(context).isFinishing()
													&& interstitialDialog != null
													&& !interstitialDialog.isShowing()) {
												interstitialDialog.show();
												notifyInterstitialSuccess();
											}
										} else {
											notifyInterstitialFailed(adResponse.getResultCode());
										}
									}
								}
							} catch (Exception e) {
								Logger.logException(Thread.currentThread(), e);
								notifyInterstitialFailed(DAErrorCode.EXCEPTION);
							}
						}
					});
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
	}

	/**
	 * Shows the video in a dialog sized from the default display's width. Registering this manager
	 * as the SDK's video event listener sends completion to OnVideoComplete, and dismissal reports
	 * OnOneSpotAdClosed. Any exception, including one from a null context, reports failure with
	 * EXCEPTION.
	 */
	public void showVideoAd(Context context, VideoCampaign campaign){
		try{
			int mWindowWidth = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
				
			ScreenScale.updateScale(ActivityUtils.getActivity(context));
			AdConfig adConfig = AdConfig.load(context);
			AdSdk.getInstance().setVideoEventListener(this);
			ApVideoCampaignDialog dialog = new ApVideoCampaignDialog(context, DialogUtils.getDialogTheme(context), mWindowWidth, campaign, adConfig);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					notifyOneSpotClosed();
				}
			});
			if (context != null
					&& !ActivityUtils.getActivity(context).isFinishing()
					&& !dialog.isShowing()) {
				dialog.show();
			}
		} catch(Exception e){
			Logger.logException(Thread.currentThread(), e);
			notifyOneSpotFailed(DAErrorCode.EXCEPTION);
		}


	}
	
	/**
	 * Launches the video activity, passing the campaign's fields as intent extras with
	 * fromVideoAPI set to true. This manager becomes the SDK's video session before startActivity,
	 * so the activity's completion and release calls reach it. An exception here is only logged,
	 * and no listener is told.
	 */
	private void startVideoActivity(final Context context, final VideoCampaign campaign){
		try{
			final Intent intent = new Intent(context, ApVideoAdActivity.class)
					.putExtra("cKey", campaign.getCampaignKey())
					.putExtra("averageRating", campaign.getAverageRating())
					.putExtra("landscapeImageURL", campaign.getLandscapeImageUrl())
					.putExtra("clickAction", campaign.getClickAction())
					.putExtra("campaignDescription", campaign.getCampaignDescription())
					.putExtra("iconImageURL", campaign.getIconImageUrl())
					.putExtra("campaignName", campaign.getCampaignName())
					.putExtra("numberOfDownloads", campaign.getNumberOfDownloads() )
					.putExtra("redirectURL", campaign.getRedirectUrl())
					.putExtra("videoURL", campaign.getVideoUrl())
					.putExtra("ADType", campaign.getAdType() )
					.putExtra("impressionURL", campaign.getImpressionUrl())
					.putExtra("fromVideoAPI", true);
			AdSdk.getInstance().setVideoSession(this);
			context.startActivity(intent);
		} catch (Exception e){
			Logger.logException(Thread.currentThread(), e);
		}
	}

	/**
	 * Each setter replaces the previous listener, and passing null silences that kind of event.
	 */
	public void setInterstitialListener(
			final IInterstitialEventCallbackListener callbackListener) {
		interstitialListener = callbackListener;
	}

	public void setOneSpotListener(
			final IOneSpotEventCallbackListener callbackListener) {
		this.oneSpotListener = callbackListener;
	}

	public void setPopupListener(
			final IPopupEventCallbackListener callbackListener) {
		this.popupListener = callbackListener;
	}

	/**
	 * Reached from the direct interstitial dialog's dismissal and also, as the MediationManager
	 * method, for mediated interstitials.
	 */
	@Override
	public void notifyInterstitialClosed() {
		if (interstitialListener != null) {
			interstitialListener.OnInterstitialClosed();
		}
	}
	
	public void notifyPopupClosed() {
		if (popupListener != null) {
			popupListener.OnPopupAdClosed();
		}
	}

	private void notifyInterstitialSuccess() {
		if (interstitialListener != null) {
			interstitialListener.OnInterstitialReceiveSuccess();
		}
	}

	private void notifyPopupSuccess() {
		if (popupListener != null) {
			popupListener.OnPopupAdReceiveSuccess();
		}
	}

	private void notifyOneSpotSuccess() {
		if (oneSpotListener != null) {
			oneSpotListener.OnOneSpotAdReceiveSuccess();
		}
	}

	/**
	 * Each failure is wrapped in a new DAErrorCode at notification time. Server result codes and
	 * DAErrorCode constants travel the same int path.
	 */
	private void notifyInterstitialFailed(final int errorCode) {
		if (interstitialListener != null) {
			interstitialListener.OnInterstitialReceiveFailed(new DAErrorCode(
					errorCode));
		}
	}

	private void notifyPopupFailed(final int errorCode) {
		if (popupListener != null) {
			popupListener.OnPopupAdReceiveFailed(new DAErrorCode(
					errorCode));
		}
	}
	private void notifyOneSpotFailed(final int errorCode) {
		if (oneSpotListener != null) {
			oneSpotListener.OnOneSpotAdReceiveFailed(new DAErrorCode(
					errorCode));
		}
	}

	public void notifyOneSpotClosed() {
		if (oneSpotListener != null) {
			oneSpotListener.OnOneSpotAdClosed();
		}
	}

	/**
	 * Both video completion callbacks below end here, so the dialog path and the activity path
	 * raise the same OnVideoComplete event.
	 */
	public void notifyVideoComplete(){
		if (oneSpotListener != null) {
			oneSpotListener.OnVideoComplete();
		}
	}

	@Override
	public void onVideoCompleted() {
		notifyVideoComplete();
	}

	@Override
	public void markCompleted() {
		notifyVideoComplete();
	}

	/** The video activity is gone: the one-spot ad is closed. */
	@Override
	public void release() {
		notifyOneSpotClosed();
	}
}
