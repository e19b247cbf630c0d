/*
 * Loads a list of reward video campaigns from a server, shows them to the user one at a time, and
 * runs a separate client-side reward flow that fetches pending reward items and confirms that one
 * was given. Each server call runs on its own RewardRequestThread, or through HttpRequester for
 * the join and impression requests. Each answer returns on the main thread to messageHandler or
 * activityCallback, which route it by code to handleLoadResponse, handleRewardItems,
 * handleRewardCompleted or handleJoinResult. The load, join and show steps share videoAds and
 * currentIndex, so loadVideoAd must succeed before showVideoAd does anything. clientParams carries
 * values from the last getRewardInfo answer into didGiveReward, so that pair needs the same order.
 */
package com.igaworks.displayad.part.onespot.video.reward;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.igaworks.core.AdvertisingIdClient;
import com.igaworks.core.DeviceIDManger;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.VideoEventListener;
import com.igaworks.displayad.common.VideoSession;
import com.igaworks.displayad.common.util.ActivityUtils;
import com.igaworks.displayad.part.onespot.video.ApVideoAdActivity;
import com.igaworks.displayad.part.onespot.video.ApVideoCampaignDialog;
import com.igaworks.impl.CommonFrameworkFactory;
import com.igaworks.impl.CommonFrameworkImpl;
import com.igaworks.interfaces.ICommonAPCallbackListener;
import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardVideoManager implements ICommonAPCallbackListener, IgawRewardItemEventListener, VideoSession, VideoEventListener {
   public static boolean enabled;
   private static RewardVideoManager instance = null;
   private static List<Object> pendingItems = null;
   private final String adpopcornTag = "IGAW_ADPOPCORN";
   private final String rewardClientTag = "IGAW_ADPOPCORN_CLIENT_REWARD";
   private final String videoTag = "IGAW_VIDEO_AD";
   /**
    * Starts as the context given at construction, and the public showVideoAd replaces it with the
    * caller's context, because showing a video casts it to Activity and opens dialogs on it.
    */
   private Context context;
   private AdParameters config;
   private ApVideoCampaignDialog videoDialog;
   private AdpopcornParams adpopcornParams = new AdpopcornParams();
   private CommonFrameworkImpl framework;
   private CallbackHolder callbackHolder = null;
   private IgawRewardItemEventListener rewardItemListener = null;
   private RewardUrlBuilder rewardParams = new RewardUrlBuilder();
   /**
    * Holds the signed value, client verify value, usn, result and message from the latest
    * pending-reward answer; sendClientRewardRequest reads them back, so it relies on getRewardInfo
    * having been answered first.
    */
   private RewardStore clientParams = new RewardStore();
   private boolean clientRewardMode = false;
   /**
    * The campaigns from the last successful load, replaced as a whole each time; null until then.
    * currentIndex points at the next campaign to join and wraps to 0 after the last one.
    */
   private List<VideoCampaign> videoAds;
   /**
    * Shown while the join request is in flight; handleJoinResult dismisses it before acting on the
    * answer.
    */
   private DialogUtils.LoadingDialog loadingDialog;
   AdResultListener activityCallback;
   /**
    * Created on the first join or impression request and reused after that.
    */
   private HttpRequester eventSender;
   private AdConfig settings;
   private AdLoadListener loadListener;
   private AdRewardListener rewardListener;
   private int status = 1;
   private String marketName = "";
   private boolean enabledFlag = true;
   private boolean autoShow = true;
   private boolean autoRedirect = true;
   private boolean sessionStarted = false;
   private boolean rewardPending = false;
   private boolean loadingFlag = false;
   private int pageIndex = 0;
   private int currentIndex = 0;
   /**
    * Bound to the main looper, so the handlers and every listener they call run on the UI thread
    * even though RewardRequestThread does the network work. Each message carries the response body
    * in obj.
    */
   Handler messageHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         try {
            // what 25 comes from getRewardInfo, 26 from sendClientRewardRequest and 27 from
            // loadVideoAd; any other code is ignored.
            switch(msg.what) {
               case 25:
                  RewardVideoManager.this.handleRewardItems((String)msg.obj, RewardVideoManager.this.context);
                  return;
               case 26:
                  String rewardKey = "";

                  try {
                     // The bundle is set only when the request had a non-empty reward key, so
                     // otherwise the key stays "".
                     Bundle data = msg.getData();
                     if (data != null) {
                        rewardKey = data.getString("rewardkey");
                     }
                  } catch (Exception ignored) {
                  }

                  RewardVideoManager.this.handleRewardCompleted((String)msg.obj, rewardKey, RewardVideoManager.this.context);
                  return;
               case 27:
                  RewardVideoManager.this.handleLoadResponse((String)msg.obj);
                  return;
               default:
                  return;
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   };

   /**
    * Sets up the join callback, the link to the framework, the loaded settings and both URL
    * builders from the keys in param.
    */
   public RewardVideoManager(Context context, AdParameters param) {
      // Only request 28, the join sent by showVideoAd, is handled here; the answer to the
      // impression request, sent with id 24, is dropped.
      this.activityCallback = new AdResultListener() {
         @Override
         public void onResponse(int requestId, ApiResponse result) {
            if (requestId != 28) {
               return;
            }

            RewardVideoManager.this.handleJoinResult(result);
         }
      };
      this.context = context;
      this.config = param;
      // Direct construction also replaces the shared instance that getInstance returns. The
      // config is set first: param's ad id thread may already call setUsn on this instance.
      instance = this;
      this.framework = (CommonFrameworkImpl)CommonFrameworkFactory.getCommonFramework();
      // Registers this object so the framework can push a user id through OnCommonSetUsn.
      this.framework.setCommonAPCallbackListener(this);
      this.settings = AdConfig.getInstance(context);
      this.settings.load();
      this.context = context;
      // The device's network type is stored as the tracking key before the URL builders take their
      // keys.
      this.config.setTrackingKey(NetworkUtils.getNetworkType(context));
      // Both builders take their keys here; setUsn repeats this for adpopcornParams whenever the
      // session id changes, otherwise its URLs would keep the old id.
      this.adpopcornParams.setKeys(this.config.getClientKey(), this.config.getSessionId(), this.config.getDeviceKey(), this.context);
      this.rewardParams.setKeys(this.config.getClientKey(), this.config.getDeviceKey(), this.context);
      StringBuilder sb = new StringBuilder();
      sb.append("adpopcorn sdk version : ").append(SdkInfo.VERSION);
      new StringBuilder("adpopcorn sdk media key : ").append(this.config.getClientKey());
   }

   /**
    * Builds the shared instance on the first call from manifest meta-data, the stored user id and
    * market, and an installed-store check; while an instance exists, later calls return it and
    * ignore the context.
    */
   public static RewardVideoManager getInstance(Context context) {
      if(instance == null) {
         // The shared instance outlives any activity it is first asked from, so it keeps the application.
         context = context.getApplicationContext();
         boolean isClientReward = true;
         AdParameters param = new AdParameters(context);

         try {
            // If the app declares no meta-data, metaData is null. The
            // resulting exception leaves the keys unset and client reward mode off.
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if(appInfo.metaData.containsKey("igaworks_app_key")) {
               // Prefixing with "" turns any meta-data value into a string, so a key the manifest
               // declares as a number is still accepted.
               String appKey = "" + appInfo.metaData.get("igaworks_app_key");
               param.setClientKey(appKey);
            }

            if(appInfo.metaData.containsKey("igaworks_hash_key")) {
               String hashKey = "" + appInfo.metaData.get("igaworks_hash_key");
               param.setDeviceKey(hashKey);
            }

            if(appInfo.metaData.containsKey("igaworks_market_info")) {
               String marketInfo = "" + appInfo.metaData.get("igaworks_market_info");
               param.setSource(marketInfo);
            }

            String rewardServerType = "";
            if(appInfo.metaData.containsKey("igaworks_reward_server_type")) {
               rewardServerType = appInfo.metaData.getString("igaworks_reward_server_type");
            }

            // Client reward mode is on only when the value is exactly "client". A missing key
            // leaves "", and Bundle.getString returns null for a non-string value; both turn the
            // mode off.
            if(rewardServerType != null && rewardServerType.equals("client")) {
               isClientReward = true;
            } else {
               isClientReward = false;
            }
         } catch (Exception e) {
            e.printStackTrace();
            isClientReward = false;
         }

         instance = new RewardVideoManager(context, param);
         if(isClientReward) {
            instance.setClientRewardMode(isClientReward);
         }

         // A saved market overrides the market info from the manifest, and a saved user id goes
         // into the URL keys.
         instance.restoreUsn(context);
         instance.restoreMarket(context);
         // Checks whether one of the known Korean carrier app stores is installed
         PackageManager pm = context.getPackageManager();
         // Probes the store packages in turn and stops at the first one found; getApplicationInfo
         // throws for a package that is not installed, which leaves the flag false.
         boolean storeInstalled = false;

         try {
            pm.getApplicationInfo("com.skt.skaf.A000Z00040", 0);
            storeInstalled = true;
         } catch (Exception ignored) {
            ;
         }

         if(!storeInstalled) {
            storeInstalled = false;

            try {
               pm.getApplicationInfo("com.kt.olleh.storefront", 0);
               storeInstalled = true;
            } catch (Exception ignored) {
               ;
            }
         }

         if(!storeInstalled) {
            storeInstalled = false;

            try {
               pm.getApplicationInfo("com.kt.olleh.istore", 0);
               storeInstalled = true;
            } catch (Exception ignored) {
               ;
            }
         }

         if(!storeInstalled) {
            storeInstalled = false;

            try {
               pm.getApplicationInfo("com.lguplus.appstore", 0);
               storeInstalled = true;
            } catch (Exception ignored) {
               ;
            }
         }

         if(!storeInstalled) {
            storeInstalled = false;

            try {
               pm.getApplicationInfo("android.lgt.appstore", 0);
               storeInstalled = true;
            } catch (Exception ignored) {
               ;
            }
         } else {
            storeInstalled = true;
         }

         // The result lands on the new instance's config, since the constructor kept param itself.
         param.setResolved(storeInstalled);
      }

      return instance;
   }

   // Follows up to 5 http/https redirects manually
   private InputStream openFollowingRedirects(URLConnection conn) {
      // redirects counts the hops followed; after five of them, a sixth redirect ends the loop
      // with null.
      boolean redirect = false;
      int redirects = 0;
      InputStream in = null;

      URL resource;
      do {
         try {
            resource = null;
            // Redirects are followed by hand so that each hop's target can be checked for an http
            // or https scheme and the hops can be counted.
            if(conn instanceof HttpURLConnection) {
               ((HttpURLConnection)conn).setInstanceFollowRedirects(false);
            }

            in = conn.getInputStream();
            if(conn instanceof HttpURLConnection) {
               HttpURLConnection httpConn = (HttpURLConnection)conn;
               int status = httpConn.getResponseCode();
               RewardLogger.logSimple(this.context, "IGAW_QA", "URL status: " + status, 3);
               // Statuses 300, 301, 302, 303, 305 and 307 count as redirects; any other status,
               // including 304 and 306, returns the opened stream as the answer.
               if (status < 300 || status > 307 || status == 306 || status == 304) {
                  redirect = false;
                  break;
               }

               URL base = httpConn.getURL();
               String location = httpConn.getHeaderField("Location");
               if(location != null) {
                  resource = new URL(base, location);
               }

               httpConn.disconnect();
               // A missing Location, a scheme other than http or https, or the hop limit all end
               // here with null, which the caller reads as an empty response.
               if(resource != null && (resource.getProtocol().equals("http") || resource.getProtocol().equals("https")) && redirects < 5) {
                  conn = resource.openConnection();
                  redirect = true;
                  ++redirects;
                  continue;
               }

               RewardLogger.logSimple(this.context, "IGAW_QA", "illegal URL redirect", 3);
               return null;
            }

            // A connection that is not HTTP takes one pass and returns its stream.
            redirect = false;
         } catch (Exception e) {
            return in;
         }
      } while(redirect);

      return in;
   }

   /**
    * Shows a joined campaign, sends its impression, reports the reward start, advances
    * currentIndex and logs the show. A context that is not an Activity throws at the cast; the
    * error is only printed and nothing is shown.
    */
   private void showVideoAd(Context context, VideoCampaign campaign) {
      try {
         Activity activity = (Activity)context;

         boolean isLandscape;
         try {
            Configuration configuration = activity.getResources().getConfiguration();
            // Orientation 1 is portrait and gets the dialog; orientation 2 is landscape, and an
            // undefined value or an error also leads to the full-screen activity.
            switch (configuration.orientation) {
               case 1:
                  isLandscape = false;
                  break;
               case 2:
                  isLandscape = true;
                  break;
               default:
                  isLandscape = true;
            }
         } catch (Exception e) {
            isLandscape = true;
         }

         if(isLandscape) {
            this.startVideoActivity(campaign.getCampaignKey(), campaign.getPlacementId(), campaign.getAverageRating(), campaign.getLandscapeImageUrl(), campaign.getClickAction(), campaign.getCampaignDescription(), campaign.getIconImageUrl(), campaign.getCampaignName(), campaign.getNumberOfDownloads(), campaign.getRedirectUrl(), campaign.getVideoUrl(), campaign.getAdType(), campaign.isAutoRedirect(), campaign.getRewardName());
         } else {
            this.showVideoDialog(campaign);
         }

         String impressionUrl = campaign.getImpressionUrl();
         if(impressionUrl != null && impressionUrl.length() > 0) {
            if(this.eventSender == null) {
               this.eventSender = new HttpRequester(context);
            }

            // The impression is sent without waiting, since activityCallback drops any request id
            // other than 28.
            this.eventSender.request(24, impressionUrl, "", this.activityCallback);
         }

         if(this.rewardListener != null) {
            // Fires right after the activity or dialog is launched, not after the video has
            // played.
            this.rewardListener.onRewardStarted();
         }

         // This step picks the campaign the next showVideoAd joins. With three videos the index
         // goes 0, 1, 2; showing index 2 resets it to 0 and reports 5005 to the load listener
         // instead of onLoaded. With a single video, every show reports 5005.
         if(this.currentIndex >= this.videoAds.size() - 1) {
            this.currentIndex = 0;
            if(this.loadListener != null) {
               RewardError error = new RewardError(5005, "All loaded video shown");
               this.loadListener.onError(error);
            }
         } else {
            ++this.currentIndex;
            if(this.loadListener != null) {
               this.loadListener.onLoaded();
            }
         }

         this.logCustomEvent("show_video_ad", "");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Handles the join answer for the campaign at currentIndex: on success it updates and shows
    * that campaign. Every other path shows the settings' error toast, and all but an error
    * response also report a failure to the reward listener.
    */
   private void handleJoinResult(ApiResponse response) {
      try {
         // Dismissed first so the dialog goes away whatever the answer is.
         this.dismissLoadingDialog();
         if(response != null && response.isError()) {
            Toast.makeText(this.context, this.settings.errorMessage, Toast.LENGTH_LONG).show();
         } else if(response != null && response.getBody().length() > 0) {
            RewardLogger.logSimple(this.context, "IGAW_VIDEO_AD", "return string = " + response.getBody(), 3);
            String resultCode = "";
            String redirectURL = "";
            String auth = "";
            boolean isSuccess = false;

            // Parse failures are swallowed, leaving isSuccess false and resultCode "", which maps
            // to error 9999 below.
            try {
               JSONObject json = new JSONObject(response.getBody());
               if(json.has("Result")) {
                  isSuccess = json.getBoolean("Result");
               }

               if(json.has("RedirectURL")) {
                  redirectURL = json.getString("RedirectURL");
               }

               if(json.has("Auth")) {
                  auth = json.getString("Auth");
               }

               if(json.has("ResultCode")) {
                  resultCode = "" + json.getInt("ResultCode");
               }
            } catch (Exception ignored) {
            }

            RewardError err;
            // Returning here skips the index step at the end, because showVideoAd has already
            // advanced the index; each join moves it once.
            if(isSuccess) {
               RewardLogger.logSimple(this.context, "IGAW_VIDEO_AD", "callbackJoinRewardVideo successfully, redirectURL = " + redirectURL, 3);
               VideoCampaign campaign = this.videoAds.get(this.currentIndex);
               // An empty server value keeps the redirect URL or placement id the campaign was
               // loaded with.
               if(redirectURL != null && redirectURL.length() > 0) {
                  campaign.setRedirectUrl(redirectURL);
               }

               if(auth != null && auth.length() > 0) {
                  campaign.setPlacementId(auth);
               }

               this.showVideoAd(this.context, campaign);
               return;
            }

            Toast.makeText(this.context, this.settings.errorMessage, Toast.LENGTH_LONG).show();
            if(this.rewardListener != null) {
               // "980" and "999" give error 999, "2000" gives 2000, and any other code, including
               // a missing one, gives 9999. For example {"Result":false,"ResultCode":980} reports
               // RewardError(999, ...).
               if(!resultCode.equals("980") && !resultCode.equals("999")) {
                  if(resultCode.equals("2000")) {
                     err = new RewardError(2000, "Already completed campaign");
                     this.rewardListener.onRewardFailed(err);
                  } else {
                     err = new RewardError(9999, "Unknwon excepton");
                     this.rewardListener.onRewardFailed(err);
                  }
               } else {
                  err = new RewardError(999, "Terminated or invalid campaign");
                  this.rewardListener.onRewardFailed(err);
               }
            }
         } else {
            // Reached for a null response or an empty body.
            Toast.makeText(this.context, this.settings.errorMessage, Toast.LENGTH_LONG).show();
            if(this.rewardListener != null) {
               RewardError err = new RewardError(9999, "Unknwon excepton");
               this.rewardListener.onRewardFailed(err);
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
         Toast.makeText(this.context, this.settings.errorMessage, Toast.LENGTH_LONG).show();
         if(this.rewardListener != null) {
            RewardError err = new RewardError(9999, "Unknwon excepton");
            this.rewardListener.onRewardFailed(err);
         }
      }

      // A failed join still moves on to the next campaign, with the same wrap-around and 5005
      // report as after a show.
      if(this.currentIndex >= this.videoAds.size() - 1) {
         this.currentIndex = 0;
         if(this.loadListener != null) {
            RewardError error = new RewardError(5005, "All loaded video shown");
            this.loadListener.onError(error);
         }
      } else {
         ++this.currentIndex;
         if(this.loadListener != null) {
            this.loadListener.onLoaded();
         }
      }

   }

   /**
    * Portrait path: sizes the dialog to the display width and registers this object as the video
    * event listener before building the dialog.
    */
   private void showVideoDialog(VideoCampaign campaign) {
      try {
         RewardLogger.logSimple(this.context, "IGAW_VIDEO_AD", "showVideoRewardAdDialog", 3);
         WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
         int width = windowManager.getDefaultDisplay().getWidth();
         ScreenScale.updateScale((Activity)this.context);
         AdSdk.getInstance().setVideoEventListener(this);
         this.videoDialog = new ApVideoCampaignDialog(this.context, DialogUtils.getDialogTheme(this.context), width, campaign, this.settings);
         // The dialog is shown only while the activity is not finishing and the dialog is not
         // already up; otherwise it is built but never shown, and no closed event follows.
         boolean isAlreadyShowing = this.context == null || ActivityUtils.getActivity(this.context).isFinishing() || this.videoDialog == null || this.videoDialog.isShowing();
         if(!isAlreadyShowing) {
            this.videoDialog.show();
            // On dismiss, the field is cleared and the reward listener gets onRewardClosed.
            this.videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
               @Override
               public void onDismiss(DialogInterface dialog) {
                  if(RewardVideoManager.this.videoDialog != null) {
                     RewardVideoManager.this.videoDialog = null;
                  }

                  RewardVideoManager.this.notifyVideoClosed();
               }
            });
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Landscape path: passes each campaign field as a named intent extra, with fromVideoAPI set to
    * true.
    */
   private void startVideoActivity(String cKey, String ptid, double averageRating, String landscapeImageURL, String clickAction, String campaignDescription, String iconImageURL, String campaignName, String numberOfDownloads, String redirectURL, String videoURL, int adType, boolean autoRedirect, String rewardName) {
      try {
         RewardLogger.logSimple(this.context, "IGAW_VIDEO_AD", "showVideoRewardAdActivity", 3);
         Intent intent = (new Intent(this.context, ApVideoAdActivity.class)).putExtra("cKey", cKey).putExtra("ptid", ptid).putExtra("averageRating", averageRating).putExtra("landscapeImageURL", landscapeImageURL).putExtra("clickAction", clickAction).putExtra("campaignDescription", campaignDescription).putExtra("iconImageURL", iconImageURL).putExtra("campaignName", campaignName).putExtra("numberOfDownloads", numberOfDownloads).putExtra("redirectURL", redirectURL).putExtra("videoURL", videoURL).putExtra("ADType", adType).putExtra("AutoRedirect", autoRedirect).putExtra("fromVideoAPI", true).putExtra("rewardName", rewardName);
         // This object becomes the video session before the activity is started.
         AdSdk.getInstance().setVideoSession(this);
         this.context.startActivity(intent);
      } catch (Exception ignored) {
         ;
      }

   }

   /**
    * Builds the reward URL from the usn, signed and client verify values of the last
    * pending-reward answer plus the given key and ad id. It sends the URL as what 26 with the
    * reward key, so the answer can be matched to its key.
    */
   private void sendClientRewardRequest(String rewardKey, String googleAdId) {
      try {
         String signed = this.clientParams.getSigned();
         String clientVerify = this.clientParams.getClientVerify();
         String usn = this.clientParams.getUsn();
         String rewardUrl = this.rewardParams.buildRewardUrl(usn, signed, clientVerify, rewardKey, googleAdId);
         RewardVideoManager.RewardRequestThread rewardRequest = new RewardVideoManager.RewardRequestThread(rewardUrl, 26, rewardKey);
         rewardRequest.setDaemon(true);
         rewardRequest.start();
      } catch (Exception e) {
         RewardLogger.logSimple(this.context, "IGAW_ADPOPCORN_CLIENT_REWARD", "sendCompleteClientRewardRequest Exception - \n " + e.getMessage(), 0);
         e.printStackTrace();
      }

   }

   private void dismissLoadingDialog() {
      if(this.loadingDialog != null) {
         this.loadingDialog.dismiss();
         this.loadingDialog = null;
      }

   }

   /**
    * Result, ResultCode and ResultMsg default to false, 0 and "" when missing or unparsable, so an
    * empty body from a failed request reaches onError as RewardError(0, "").
    */
   private void handleLoadResponse(String respString) {
      try {
         String resultMessage = "";
         RewardLogger.logSimple(this.context, "IGAW_VIDEO_AD", "callbackLoadVideoAd httpString : " + respString, 3);
         int resultCode = 0;
         boolean isSuccess = false;

         try {
            JSONObject jsonObj = new JSONObject(respString);
            if(jsonObj.has("Result")) {
               isSuccess = jsonObj.getBoolean("Result");
            }

            if(jsonObj.has("ResultCode")) {
               resultCode = jsonObj.getInt("ResultCode");
            }

            if(jsonObj.has("ResultMsg")) {
               resultMessage = jsonObj.getString("ResultMsg");
            }
         } catch (Exception ignored) {
            ;
         }

         if(isSuccess) {
            // A successful load replaces the whole list and starts again at its first video. An
            // empty or unparsable list is reported as an error with the server's code and message.
            this.videoAds = VideoListParser.parseVideos(respString);
            this.currentIndex = 0;
            if(this.videoAds != null && this.videoAds.size() > 0) {
               if(this.loadListener != null) {
                  this.loadListener.onLoaded();
               }
            } else if(this.loadListener != null) {
               RewardError errorObject = new RewardError(resultCode, resultMessage);
               this.loadListener.onError(errorObject);
            }
         } else if(this.loadListener != null) {
            RewardError errorObject = new RewardError(resultCode, resultMessage);
            this.loadListener.onError(errorObject);
         }
      } catch (Exception e) {
         // Failures outside the JSON parse, such as in the list parser or a listener's onLoaded,
         // are reported as 9999.
         if(this.loadListener != null) {
            RewardError err = new RewardError(9999, "Unknwon excepton");
            this.loadListener.onError(err);
         }
      }

   }

   /**
    * The framework hands over a user id here, and it takes the same path as a call to setUsn from
    * the app.
    */
   @Override
   public void OnCommonSetUsn(String usn) {
      this.setUsn(usn);
   }

   public AdParameters getConfig() {
      return this.config;
   }

   public void setRewardItemEventListener(IgawRewardItemEventListener listener) {
      this.rewardItemListener = listener;
   }

   public void setAdRewardListener(AdRewardListener listener) {
      this.rewardListener = listener;
   }

   public void setAdLoadListener(AdLoadListener listener) {
      this.loadListener = listener;
   }

   /** Asks for the video list; the answer comes back as what 27 and reaches the AdLoadListener. */
   public void loadVideoAd() {
      this.sendServiceRequest(this.adpopcornParams.buildUrl("GetRewardVideoList", ""), 27);
   }

   /**
    * Joins the campaign of the video at currentIndex, behind a loading dialog; the join answer
    * (request 28) shows it over the given activity. Does nothing before a list has loaded.
    */
   public void showVideoAd(Context context) {
      if(this.videoAds == null || this.videoAds.isEmpty()) {
         return;
      }

      // The given context replaces the stored one, because the join answer shows the video on it
      // and needs an Activity.
      this.context = context;
      this.dismissLoadingDialog();
      this.loadingDialog = new DialogUtils.LoadingDialog(context, DialogUtils.getDialogTheme(context));
      this.loadingDialog.show();
      if(this.eventSender == null) {
         this.eventSender = new HttpRequester(context.getApplicationContext());
      }

      // The join is sent for currentIndex, and handleJoinResult shows the campaign at
      // currentIndex, so the index must not change while the join is pending.
      String campaignKey = this.videoAds.get(this.currentIndex).getCampaignKey();
      this.eventSender.request(28, this.adpopcornParams.buildUrl("JoinRewardVideo", "&campaign_key=" + campaignKey), "", this.activityCallback);
   }

   /**
    * Asks for the pending reward items; the answer comes back as what 25. The server returns the
    * cv it is sent as ClientVerify, which parseRewardItems expects before it takes the items.
    */
   public void getRewardInfo() {
      RewardResponse.expectedClientVerify = UUID.randomUUID().toString();
      this.sendServiceRequest(this.adpopcornParams.buildUrl("GetPendingClientReward", "&cv=" + RewardResponse.expectedClientVerify), 25);
   }

   /**
    * Shared path for the list and pending-item requests; the answer comes back to messageHandler
    * with the given what.
    */
   private void sendServiceRequest(String url, int what) {
      RewardVideoManager.RewardRequestThread request = new RewardVideoManager.RewardRequestThread(url, what, "");
      request.setDaemon(true);
      request.start();
   }

   /**
    * Updates the session id, then rebuilds adpopcornParams from it; rewardParams keeps the keys it
    * got at construction.
    */
   public void setUsn(String usn) {
      this.config.setSessionId(usn);
      this.adpopcornParams.setKeys(this.config.getClientKey(), this.config.getSessionId(), this.config.getDeviceKey(), this.context);
   }

   /**
    * Forwards the pending items with the success flag and message just stored by parseRewardItems;
    * a null or empty list sends no callback.
    */
   public void handleRewardItems(String respString, Context context) {
      try {
         List<IgawRewardItem> rewardItems = this.parseRewardItems(respString);
         if(rewardItems == null) {
            RewardLogger.logSimple(context, "IGAW_ADPOPCORN_CLIENT_REWARD", "rewardItem null", 0);
         }

         if(rewardItems != null && rewardItems.size() > 0) {
            IgawRewardItem[] items = rewardItems.toArray(new IgawRewardItem[0]);
            this.onGetRewardInfo(this.clientParams.isSuccess(), this.clientParams.getMessage(), items);
         }
      } catch (Exception e) {
         RewardLogger.logSimple(context, "IGAW_ADPOPCORN_CLIENT_REWARD", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\u00fb \ufffd\ufffd\ufffd\ufffd = \n " + e.getMessage(), 0);
         e.printStackTrace();
      }

   }

   /**
    * A non-empty value is appended after an underscore: ("show_video_ad", "") gives
    * "show_video_ad", and ("show_video_ad", "x") gives "show_video_ad_x". The SDK version is
    * passed as the third argument.
    */
   public void logCustomEvent(String event, String value) {
      String trackVersion = SdkInfo.VERSION;
      String eventName = event;
      if(value != null && value.length() > 0) {
         eventName = event + "_" + value;
      }

      if(this.framework != null) {
         this.framework.custom("adpopcorn", eventName, trackVersion);
      }

   }

   /**
    * Handles the answer to what 26: parses the result and forwards it with the reward key from the
    * message bundle. A parse failure is only logged, so the app gets no result for that key.
    */
   public void handleRewardCompleted(String respString, String rewardKey, Context context) {
      try {
         RewardLogger.logSimple(context, "IGAW_ADPOPCORN_CLIENT_REWARD", "callbackOnRewardCompleted", 3);
         RewardResult result = this.parseRewardResult(respString);
         boolean isSuccess = result.getResult();
         int resultCode = result.getResultCode();
         String message = result.getMessage();
         RewardLogger.logSimple(context, "IGAW_ADPOPCORN_CLIENT_REWARD", "callback On Reward Completed " + isSuccess + "/" + message + "/" + resultCode + "/" + rewardKey, 3);
         this.onDidGiveRewardItemResult(isSuccess, message, resultCode, rewardKey);
      } catch (Exception e) {
         RewardLogger.logSimple(context, "IGAW_ADPOPCORN_CLIENT_REWARD", "callbackOnRewardCompleted Exception - \n" + e.getMessage(), 0);
         e.printStackTrace();
      }

   }

   /**
    * true starts a framework session on the current context, and false ends it.
    */
   public void setSessionState(boolean isSessionStarted) {
      if(isSessionStarted) {
         RewardLogger.logSimple(this.context, "IGAW_ADPOPCORN", "adbrix_start_session", 2);
         this.framework.startSession(this.context);
      } else {
         RewardLogger.logSimple(this.context, "IGAW_ADPOPCORN", "adbrix_end_session", 2);
         this.framework.endSession();
      }

   }

   /** The activity tells the reward video's end to this manager itself (logCustomEvent, notifyVideoClosed). */
   @Override
   public void markCompleted() {
   }

   @Override
   public void release() {
   }

   /** The dialog requests the conversion itself, and its dismiss listener reports closed. */
   @Override
   public void onVideoCompleted() {
   }

   /**
    * Called by the dialog's dismiss listener.
    */
   public void notifyVideoClosed() {
      if(this.rewardListener != null) {
         this.rewardListener.onRewardClosed();
      }

   }

   /**
    * Reads the saved user id from private preferences; getting back the sentinel default means
    * nothing was saved, and the current keys stay as they are.
    */
   public void restoreUsn(Context context) {
      SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", 0);
      String usn = sp.getString("adpopcorn_sdk_usn", "__UNDEFINED__USN__");
      if(!usn.equals("__UNDEFINED__USN__")) {
         this.setUsn(usn);
      }

   }

   public void setMarket(String marketName) {
      this.config.setSource(marketName);
   }

   public void setClientRewardMode(boolean flag) {
      this.clientRewardMode = flag;
   }

   /**
    * Besides returning the items, copies the result, message, code, client verify, signed value
    * and usn into clientParams, which handleRewardItems and a later didGiveReward read.
    */
   protected List<IgawRewardItem> parseRewardItems(String response) throws JSONException {
      RewardResponse rewardResponse = new RewardResponse(this.context, response);
      List<IgawRewardItem> result = rewardResponse.parseRewardItems();
      this.clientParams.setSuccess(rewardResponse.getResult());
      this.clientParams.setMessage(rewardResponse.getMessage());
      this.clientParams.setResultCode(rewardResponse.getResultCode());
      this.clientParams.setClientVerify(rewardResponse.getClientVerify());
      this.clientParams.setSigned(rewardResponse.getSigned());
      this.clientParams.setUsn(rewardResponse.getUsn());
      return result;
   }

   /**
    * Follows the same pattern as restoreUsn, for the market, which ends up as the config's source.
    */
   public void restoreMarket(Context context) {
      SharedPreferences sp = context.getSharedPreferences("adpopcorn_parameter", 0);
      String market = sp.getString("adpopcorn_sdk_market", "__UNDEFINED__MARKET__");
      if(!market.equals("__UNDEFINED__MARKET__")) {
         this.setMarket(market);
      }

   }

   /**
    * Sends the reward confirmation for rewardKey, using the config's ad id when it is ready and
    * otherwise fetching the ad id asynchronously first.
    */
   public void didGiveReward(final String rewardKey) {
      RewardLogger.logSimple(this.context, "IGAW_ADPOPCORN_CLIENT_REWARD", "didGiveRewardItem", 3);

      try {
         if(this.config.getAdIdReady()) {
            String googleAdId = this.config.getGoogleAdId();
            this.sendClientRewardRequest(rewardKey, googleAdId);
         } else {
            DeviceIDManger.getInstance(this.context).getAndroidADID(this.context, new AdvertisingIdClient.ADIDCallbackListener() {
               @Override
               public void onResult(AdvertisingIdClient.AdInfo adInfo) {
                  // With no ad info nothing is sent, so the app gets no result callback for this
                  // key.
                  if(adInfo != null) {
                     String googleAdId = adInfo.getId();
                     RewardVideoManager.this.sendClientRewardRequest(rewardKey, googleAdId);
                  }

               }
            });
         }
      } catch (Exception e) {
         RewardLogger.logSimple(this.context, "IGAW_ADPOPCORN_CLIENT_REWARD", "didGiveRewardItem Exception - \n " + e.getMessage(), 0);
         e.printStackTrace();
      }

   }

   /**
    * Logs the raw response with the current stack, then parses its result and error code.
    */
   protected RewardResult parseRewardResult(String response) throws JSONException {
      String msg = "HTTP JSON Response = " + response;
      StackTraceElement stackTrace[] = (new Throwable()).getStackTrace();
      RewardLogger.logWithStack(this.context, "IGAW_ADPOPCORN_CLIENT_REWARD", stackTrace, msg, 2);
      RewardResult result = new RewardResult(this.context, response);
      result.parseErrorCode();
      return result;
   }

   /**
    * This object is its own reward item listener and passes each result on to the app's listener,
    * or drops it when none is set.
    */
   @Override
   public void onDidGiveRewardItemResult(boolean isSuccess, String resultMessage, int resultCode, String rewardKey) {
      if(this.rewardItemListener != null) {
         this.rewardItemListener.onDidGiveRewardItemResult(isSuccess, resultMessage, resultCode, rewardKey);
      }

   }

   /**
    * Passes the pending items on in the same way.
    */
   @Override
   public void onGetRewardInfo(boolean isSuccess, String errorMessage, IgawRewardItem[] rewardItems) {
      if(this.rewardItemListener != null) {
         this.rewardItemListener.onGetRewardInfo(isSuccess, errorMessage, rewardItems);
      }

   }

   /**
    * Makes one GET request per thread and returns the body to messageHandler as a message with the
    * given what; a non-empty reward key goes along in the message bundle.
    */
   private class RewardRequestThread extends Thread {
      protected String url = "";
      protected int what = 0;
      protected Message message;
      protected String response = "";
      private String rewardKey = "";

      public RewardRequestThread(String url, int what, String rewardKey) {
         this.url = url;
         this.what = what;
         this.rewardKey = rewardKey;
      }

      @Override
      public void run() {
         HttpURLConnection conn = null;
         InputStream in = null;

         try {
            URL requestUrl = new URL(this.url);
            conn = (HttpURLConnection)requestUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Three-second read and connect timeouts bound each hop.
            conn.setReadTimeout(3000);
            conn.setConnectTimeout(3000);
            in = RewardVideoManager.this.openFollowingRedirects(conn);
            // When openFollowingRedirects gives no stream, response stays "" and the message is
            // still sent, so the handler runs with an empty body.
            if(in != null) {
               StringBuilder sb = new StringBuilder();
               BufferedReader reader = new BufferedReader(new InputStreamReader(in));

               String line;
               // Lines are joined without separators, so "{" and "}" on two lines read as "{}".
               while((line = reader.readLine()) != null) {
                  sb.append(line);
               }

               this.response = sb.toString();
               RewardLogger.logSimple(RewardVideoManager.this.context, "IGAW_QA", "httpResponseString: " + this.response, 3);
            }

            this.message = new Message();
            this.message.what = this.what;
            this.message.obj = this.response;
            if(this.rewardKey != null && this.rewardKey.length() > 0) {
               Bundle bundle = new Bundle();
               bundle.putString("rewardkey", this.rewardKey);
               this.message.setData(bundle);
            }

            RewardVideoManager.this.messageHandler.sendMessage(this.message);
         } catch (Exception e) {
            StackTraceElement stackTrace[] = (new Throwable()).getStackTrace();
            RewardLogger.logWithStack(RewardVideoManager.this.context, "IGAW_ADPOPCORN", stackTrace, e.toString(), 0);
         } finally {
            if(in != null) {
               try {
                  in.close();
               } catch (IOException closeError) {
                  closeError.printStackTrace();
               }
            }

            // On platform levels below 8, keep-alive is turned off for later connections.
            if(Integer.parseInt(Build.VERSION.SDK) < 8) {
               System.setProperty("http.keepAlive", "false");
            }

            conn.disconnect();
         }

      }
   }
}
