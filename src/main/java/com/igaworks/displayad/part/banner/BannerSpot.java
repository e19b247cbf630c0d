/*
 * Runs one banner placement as a small state machine (idle, loading, paused, running) that
 * requests a campaign, shows it and keeps refreshing it. startBannerAd initialises the SDK if
 * needed, checks the network and sends the request; its listener parses the response and hands it
 * to runBanner. runBanner either walks the campaign's mediation adapters one after another or
 * shows its direct items through a single adapter. Three countdown timers drive the refreshes:
 * mediationTimer moves to the next adapter after a shown one has had its display period,
 * fallbackTimer refreshes a direct banner, and retryTimer restarts the whole spot. pauseBannerAd
 * and stopBannerAd freeze or tear down this shared state, and any failure is reported to the
 * listener before the spot is stopped.
 */
package com.igaworks.displayad.part.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout.LayoutParams;

import com.igaworks.displayad.DAErrorCode;
import com.igaworks.displayad.common.AdCommon.NetworkType;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.CountdownTimer;
import com.igaworks.displayad.common.adapter.AdapterFactory;
import com.igaworks.displayad.common.adapter.MediationAdapter;
import com.igaworks.displayad.common.adapter.MediationListener;
import com.igaworks.displayad.common.model.AdItem;
import com.igaworks.displayad.common.model.DirectAdItem;
import com.igaworks.displayad.common.model.AdResponse;
import com.igaworks.displayad.common.model.MediationInfo;
import com.igaworks.displayad.common.request.AdLoadListener;
import com.igaworks.displayad.common.request.AdResponseParser;
import com.igaworks.displayad.common.request.AdRequester.AdType;
import com.igaworks.displayad.common.util.DisplayScaler;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.common.util.MediationUtil;
import com.igaworks.displayad.common.util.NetworkUtil;
import com.igaworks.displayad.common.util.StringUtils;
import com.igaworks.displayad.common.util.TimerCallback;
import com.igaworks.displayad.part.banner.listener.IBannerEventCallbackListener;
import com.igaworks.displayad.part.banner.view.BannerContainerView;

import java.util.ArrayList;

public class BannerSpot {
	
	private String placementId;
	private IBannerEventCallbackListener eventCallbackListener;
    
    /**
     * Values stored in state; only idle and paused let startBannerAd act, so calls made while
     * loading or running are just logged.
     */
    private final int stateIdle =0;
    private final int stateLoading =1;
    private final int statePaused =2;
    private final int stateRunning =3;
    
    /**
     * Last parsed response, set only by the request listener; paused starts resume its timers only
     * while it is non-null.
     */
    private AdResponse campaign;
    private BannerContainerView containerView;
    
    CountdownTimer mediationTimer;
    CountdownTimer retryTimer;
    CountdownTimer fallbackTimer;
            
    /**
     * Adapter successes since the last parsed response; when the last adapter fails it decides
     * between a new request (above zero) and a NO_AD report.
     */
    private int adapterSuccessCount = 0;	
    private MediationAdapter currentAdapter;
	/**
	 * Position in the mediation list as pruned by runBanner, reset to 0 by stopBannerAd and
	 * whenever the rotation wraps.
	 */
	private int adapterIndex = 0;
	
	private int state = stateIdle;
	
	public BannerSpot(String placementId){
		this.placementId = placementId;
	}
	
	/**
	 * Notifies the listener first and then tears everything down, so a listener that starts the
	 * banner again from this callback has its new run cancelled by the stopBannerAd that follows.
	 */
	private void reportFailure(int errorCode) {
		if (eventCallbackListener != null)
			eventCallbackListener.OnBannerAdReceiveFailed(new DAErrorCode(errorCode));

		stopBannerAd();
		state = stateIdle;
	}

	/**
	 * The delay is given in seconds and converted to milliseconds, so 30 schedules 30000. On
	 * timeout the spot is stopped, which hides the container, and started again from idle.
	 */
	private void scheduleRetry(final Context context, final String placementId, final BannerContainerView container, int retryDelaySeconds) {
		cancelTimer(retryTimer);

		retryTimer.schedule(retryDelaySeconds * 1000, new TimerCallback() {

			@Override
			public void onTimeout() {
				try {
					stopBannerAd();
					startBannerAd(context, placementId, container);
				} catch (Exception e) {
					Logger.logException(Thread.currentThread(), e);
					reportFailure(DAErrorCode.EXCEPTION);
				}
			}
		});
	}
	
	private void runBanner(final Context context, final String placementId, final BannerContainerView container, AdResponse campaign) {
		try {
			Logger.logTrace(Thread.currentThread(), "bannerSpot.runBanner Call ");
			// Marked running before anything else, so a start that arrives during this setup is
			// only logged.
			state = stateRunning;

			// Clears whatever the previous adapter left in the container before the next one adds
			// its views.
			if (container != null) {
				container.removeAllViews();
				container.removeAllViewsInLayout();
			}

			// Unavailable adapters are pruned before the check, so a list left empty falls through
			// to the direct items, and adapterIndex refers to the pruned list.
			MediationUtil.removeUnavailableAdapters(campaign);

			if (MediationUtil.hasMediationItems(campaign)) {
				Logger.logWarning(Thread.currentThread(), "Campaign that contain mediation start ");

				MediationInfo mediationInfo = campaign.getMediationInfo();
				// Starts at the saved index, which is 0 after a fresh start; later adapters are
				// reached through the listener built below.
				int adapterIndex = this.adapterIndex;
				currentAdapter = AdapterFactory.create(NetworkType.fromString(mediationInfo.getMediationItems().get(adapterIndex).getNetworkName()));
				currentAdapter.setBannerMediationSuccessListener(createMediationListener(context, placementId, container, campaign));
				currentAdapter.startBannerAd(context, container, campaign, adapterIndex);

				// retry logic
				if (mediationInfo.isRetryEnabled())
					scheduleRetry(context, placementId, container, mediationInfo.getRetryDelaySeconds());
			} else if (MediationUtil.hasDirectItems(campaign)) {
				Logger.logWarning(Thread.currentThread(), "Campaign that do not contain mediation start");
				runDirectCampaign(context, placementId, container, campaign);
			} else
				reportFailure(DAErrorCode.NO_AD);
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
			reportFailure(DAErrorCode.EXCEPTION);
		}
	}

	/**
	 * Runs when mediationTimer expires after an adapter succeeded. It stops that adapter and
	 * starts the next one with the same listener. With three items, an expiry at index 2 counts as
	 * the last (2 >= 3 - 1), so the index goes back to 0 and a new request is sent.
	 */
	private void onAdapterSuccess(Context context, String placementId, BannerContainerView container, AdResponse campaign, MediationListener mediationListener) {
		try {
			Logger.logTrace(Thread.currentThread(), "Mediation times up after banner open sucess, go to next adapter");

			// cancel timer and current adapter
			cancelTimer(mediationTimer);

			if (currentAdapter != null) {
				Logger.logWarning(Thread.currentThread(), String.format("Success open banner in %s mediation", currentAdapter.getNetworkName()));
				stopAdapter(currentAdapter);
			}

			ArrayList<AdItem> adapters = campaign.getMediationInfo().getMediationItems();
			boolean isLastAdapter = (adapterIndex >= adapters.size() - 1);

			// Round robin
			if (isLastAdapter) {
				// Idle is required so the startBannerAd below sends a new request instead of only
				// logging.
				state = stateIdle;
				adapterIndex = 0;

				startBannerAd(context, placementId, container);
				return;
			}

			adapterIndex += 1;
			currentAdapter = AdapterFactory.create(NetworkType.fromString(adapters.get(adapterIndex).getNetworkName()));
			currentAdapter.setBannerMediationSuccessListener(mediationListener);
			currentAdapter.startBannerAd(context, container, campaign, adapterIndex);
		} catch (Exception e) {
			reportFailure(DAErrorCode.EXCEPTION);
			Logger.logException(Thread.currentThread(), e);
		}
	}

	private void stopAdapter(MediationAdapter adapter) {
		if (adapter == null)
			return;

		adapter.setBannerMediationSuccessListener(null);
		adapter.stopBannerAd();
	}

	private void cancelTimer(CountdownTimer timer) {
        if(timer == null){
            return;
        }
        timer.cancel();
    }

	/**
	 * Resumes only timers that report they are running, picking the mediation timer or the
	 * fallback timer by the campaign's kind; the retry timer is resumed in both cases.
	 */
	private void resumeBanner(AdResponse campaign) {
		try {
			Logger.logTrace(Thread.currentThread(), "bannerSpot.resumeBanner Call ");
			state = stateRunning;

			boolean hasMediationItems = MediationUtil.hasMediationItems(campaign);
			if (hasMediationItems) {
				if (mediationTimer != null && mediationTimer.isRunning())
					mediationTimer.resume();
			} else {
				if (fallbackTimer != null && fallbackTimer.isRunning())
					fallbackTimer.resume();
			}

			if (retryTimer != null && retryTimer.isRunning())
				retryTimer.resume();
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
	}

	/**
	 * Only the three timers are paused here; the current adapter is left as it is.
	 */
	public void pauseBannerAd(){
		try {
			Logger.logTrace(Thread.currentThread(), "bannerSpot.pauseBannerAd Call ");
			if (mediationTimer != null && mediationTimer.isRunning())
				mediationTimer.pause();
			if (retryTimer != null && retryTimer.isRunning())
				retryTimer.pause();
			if (fallbackTimer != null && fallbackTimer.isRunning())
				fallbackTimer.pause();

			// Paused makes the next startBannerAd resume timers instead of issuing a new request,
			// unless no campaign has come in yet.
			state = statePaused;

		}
		catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
	}

	/**
	 * Entry point for starting, refreshing and resuming. A null container is reported at once, an
	 * uninitialised SDK defers the whole call until init completes, and a missing network
	 * connection is reported and stops the spot.
	 */
	public void startBannerAd(final Context context, final String placementId, final BannerContainerView container){
		Logger.logTrace(Thread.currentThread(), "bannerSpot.startBannerAd Call ");

		if (container == null) {
			reportFailure(10000);
			return;
		}

		this.containerView = container;

		// auto init
		if (!AdSdk.getInstance().isInitialized()) {
			// The callback re-enters this method on the main looper once init completes; the
			// return below makes sure nothing else runs until then.
			AdSdk.getInstance().addInitCallback(new TimerCallback() {

				@Override
				public void onTimeout() {
					new Handler(Looper.getMainLooper()).post(new Runnable() {

						@Override
						public void run() {
							startBannerAd(context, placementId, container);
						}
					});
				}
			});
			AdSdk.getInstance().new InitTask(context).start();
			return;
		}

		// check internet connection
		if (!NetworkUtil.isNetworkAvailable(context)) {
			reportFailure(100001);
			stopBannerAd();
			return;
		}

		// Only the idle branch sends a request. Each timer is created the first time and cancelled
		// otherwise, so no countdown left over from the previous run can fire during the new one.
		if (state == stateIdle) {

			if (mediationTimer == null)
				mediationTimer = new CountdownTimer();
			else
				mediationTimer.cancel();

			if (retryTimer == null)
				retryTimer = new CountdownTimer();
			else
				retryTimer.cancel();

			if (fallbackTimer == null)
				fallbackTimer = new CountdownTimer();
			else
				fallbackTimer.cancel();

			// A refresh keeps the campaign it replaces; with none, a start after a pause during
			// this request requests anew instead of resuming the cancelled timers.
			campaign = null;

			// The empty string is passed as is; the callback's placement id, not this method's, is
			// what runBanner receives.
			AdSdk.getInstance().getAdRequester().requestAd(context, AdType.GET_BANNER, "", placementId, new AdLoadListener() {

				@Override
				public void onAdLoaded(AdType adType, String response, String requestPlacementId, boolean error) {
					try {
						// A banner stopped or paused while its request was in flight shows nothing;
						// a paused one requests anew when it is started again.
						if (state != stateLoading)
							return;

						// A transport error is reported as a server timeout, an empty body as an
						// unknown server error, and any parsed result code other than 1 is passed
						// to the listener as the error code itself.
						if (error) {
							reportFailure(DAErrorCode.SERVER_TIMEOUT);
							return;
						}

						if (StringUtils.isEmpty(response)) {
							reportFailure(DAErrorCode.UNKNOWN_SERVER_ERROR);
							return;
						}

						AdResponse campaign = AdResponseParser.parse(response);
						if (campaign != null && campaign.getResultCode() != 1) {
							// error code from server
							reportFailure(campaign.getResultCode());
							return;
						}
						
						// Counting starts over for each new response, so only successes within
						// this campaign allow the restart in onFailure.
						adapterSuccessCount = 0;

						BannerSpot.this.campaign = campaign;
						runBanner(context, requestPlacementId, container, BannerSpot.this.campaign);
					} catch (Exception e) {
						Logger.logException(Thread.currentThread(), e);
						reportFailure(DAErrorCode.EXCEPTION);
					}
				}
			});

			// Set after the request is issued; the listener above ignores any response that does
			// not find this state.
			state = stateLoading;

			return;
		} else if (state == statePaused) {
			// resume
			if (campaign != null) {
				resumeBanner(campaign);
			} else { // for some reason, campaign is null
				state = stateIdle;
				startBannerAd(context, placementId, container);
			}

			return;
		}

		Logger.logTrace(Thread.currentThread(), String.format("Banner in Process : %d", state));
	}
	
	public void setEventCallbackListener(IBannerEventCallbackListener listener){
		this.eventCallbackListener = listener;
	}
	
	/**
	 * Hides the container; layoutContainer makes it visible again on the next success.
	 */
	private void hideView(BannerContainerView igSpace){
		try{
			igSpace.setVisibility(View.GONE);
		}catch(Exception e){
			Logger.logException(Thread.currentThread(), e);
		}
	}
	
	/**
	 * Resets every piece of per-run state, so the next startBannerAd takes the idle branch and
	 * creates fresh timers. Exceptions are logged, not rethrown, so reportFailure always goes on
	 * to set idle.
	 */
	public void stopBannerAd(){
		try {
			Logger.logTrace(Thread.currentThread(), "bannerSpot.stopBannerAd Call ");
			if (currentAdapter != null) {
				currentAdapter.stopBannerAd();
				
				currentAdapter.setBannerMediationSuccessListener(null);
				currentAdapter = null;
			}

			adapterIndex = 0;

			if (mediationTimer != null) {
				mediationTimer.cancel();
				mediationTimer = null;
			}

			if (retryTimer != null) {
				retryTimer.cancel();
				retryTimer = null;
			}

			if (fallbackTimer != null) {
				fallbackTimer.cancel();
				fallbackTimer = null;
			}

			if (campaign != null)
				campaign = null;

			adapterSuccessCount = 0;
			
			hideView(containerView);

			state = stateIdle;
		} catch (Exception e) {
			Logger.logException(Thread.currentThread(), e);
		}
	}
	
	/**
	 * Called on every adapter success: sizes the container to full width and 50 dp high, centres
	 * its content and makes it visible.
	 */
	private void layoutContainer(BannerContainerView container)
    {
        try {
            int height = (int) DisplayScaler.dipToPx(container.getContext(), 50f);

            // Existing layout params are changed in place so their type, which the parent view
            // group expects, is kept; new params are made only when none are set.
            if (container.getLayoutParams() != null) {
                container.getLayoutParams().height = height;
                container.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            } else {
                LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT, height);
                container.setLayoutParams(params);
            }

            container.setBackgroundColor(Color.TRANSPARENT);

            container.setGravity(Gravity.CENTER);

            container.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Logger.logException(Thread.currentThread(), e);
        }

    }
	
	/**
	 * Shows the campaign's direct items through the IGAW adapter at index 0. A success lays out
	 * the container, notifies the listener and schedules a refresh after the mediation timeout; a
	 * failure reports NO_AD.
	 */
	private void runDirectCampaign(final Context context, final String placementId, final BannerContainerView container, AdResponse campaign) {
		ArrayList<DirectAdItem> items = campaign.getDirectItems();
		if (items == null || items.size() <= 0) { // something is wrong, no adapter in mediation and no fallback campaign
			reportFailure(DAErrorCode.EMPTY_CAMPAIGN);
			return;
		}

		// play fallback banner campaign
		if (fallbackTimer == null)
			fallbackTimer = new CountdownTimer();

		currentAdapter = AdapterFactory.create(NetworkType.IGAW);
		currentAdapter.setBannerMediationSuccessListener(new MediationListener() {

			@Override
			public void onSuccess(int index) {
				layoutContainer(container);
				
				notifySuccess();

				cancelTimer(fallbackTimer);

				fallbackTimer.schedule(AdSdk.getInstance().getMediationTimeout(), new TimerCallback() {

					@Override
					public void onTimeout() {
						// refresh fallback banner after mediation times up; the shown adapter is
						// stopped first, as onAdapterSuccess does before a new request
						stopAdapter(currentAdapter);
						state  = stateIdle;

						startBannerAd(context, placementId, container);
					}
				});
			}

			@Override
			public void onFailure(int index) {
				cancelTimer(fallbackTimer);

				reportFailure(DAErrorCode.NO_AD);
			}
		});

		currentAdapter.startBannerAd(context, container, campaign, 0);
	}
	/**
	 * Without a container the listener is called on the current thread; with one it is posted to
	 * the main looper, so the success always arrives on the UI thread and after the current call
	 * returns.
	 */
	private void notifySuccess() {
		if (eventCallbackListener == null)
			return;

		if (containerView == null)
			eventCallbackListener.OnBannerAdReceiveSuccess();
		else {
			// Posted to the main looper, not with View.post: a container that is not attached yet
			// (MoPub attaches it only after this success) would hold a View.post back.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					eventCallbackListener.OnBannerAdReceiveSuccess();
				}
			});
		}
	}
	
	/**
	 * Builds the listener shared by every mediation adapter of one campaign; it passes itself on
	 * to each next adapter, so the whole rotation reports through this single object.
	 */
	private MediationListener createMediationListener(final Context context, final String placementId, final BannerContainerView container, final AdResponse campaign) {
		return new MediationListener() {

			@Override
			public void onSuccess(int index) {
				try {

					layoutContainer(container);

					// A pending rotation from an earlier success is cancelled before the new one
					// is scheduled, so only one is ever pending.
					cancelTimer(mediationTimer);

					adapterSuccessCount += 1;

					notifySuccess();
					// Held so the timer callback can give this same listener to the next adapter.
					MediationListener self = this;
					mediationTimer.schedule(AdSdk.getInstance().getMediationTimeout(), new TimerCallback() {

						@Override
						public void onTimeout() {
							onAdapterSuccess(context, placementId, container, campaign, self);
						}
					});

				} catch (Exception e) {
					reportFailure(DAErrorCode.EXCEPTION);
					Logger.logException(Thread.currentThread(), e);
				}
			}

			@Override
			public void onFailure(int index) {
				try {
					cancelTimer(mediationTimer);

					if (currentAdapter != null) {
						Logger.logWarning(Thread.currentThread(), "Fail in adapter : " + currentAdapter.getNetworkName());

						stopAdapter(currentAdapter);
					}

					ArrayList<AdItem> adapters = campaign.getMediationInfo().getMediationItems();

					// Uses the index the adapter reports rather than the field. With two items, a
					// failure at index 0 moves on to index 1; a failure at index 1 ends the list.
					boolean isLastIndex = (index >= adapters.size() - 1);

					if (isLastIndex) {
						// last adapter failed: restart if any adapter succeeded before, otherwise report failure

						if (adapterSuccessCount > 0) {

							state = stateIdle;
							adapterIndex = 0;

							startBannerAd(context, placementId, container);
						} else
							reportFailure(DAErrorCode.NO_AD);
					} else {
						// The field is synced with the reported index, so a later onAdapterSuccess
						// continues from the adapter that actually ran.
						adapterIndex = index + 1;

						currentAdapter = AdapterFactory.create(NetworkType.fromString(adapters.get(adapterIndex).getNetworkName()));
						currentAdapter.setBannerMediationSuccessListener(this);
						currentAdapter.startBannerAd(context, container, campaign, adapterIndex);
					}
				} catch (Exception e) {
					Logger.logException(Thread.currentThread(), e);
					reportFailure(DAErrorCode.EXCEPTION);
				}
			}
		};
	}

	/**
	 * Returns the listener last set, or null if none was set.
	 */
	public IBannerEventCallbackListener getEventCallbackListener() {
		return eventCallbackListener;
	}

	public String getPlacementId() {
		return placementId;
	}
}
