/*
 * Plays a campaign video inside a dialog and then asks a conversion API to grant the viewer a
 * reward once playback finishes. onCreate copies the campaign fields into the dialog's own fields
 * and builds the whole view tree in code. After a short delay it starts the video, either from a
 * cached file or by streaming its URL. From there the VideoView listeners drive the flow:
 * preparing hides the spinner and starts a 100 ms countdown loop, and completion reveals the close
 * button, end image and replay/link overlay, then sends the conversion request unless the reward
 * is already settled. The server's JSON answer comes back through onResponse, which sets the
 * rewarded flag, shows a toast or popup, and may open the redirect URL. Back and close only
 * dismiss once the video has completed, and the host activity's orientation is restored when the
 * window detaches.
 */
package com.igaworks.displayad.part.onespot.video;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.igaworks.displayad.R;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.image.BitmapCallback;
import com.igaworks.displayad.common.request.AdRequester;
import com.igaworks.displayad.common.util.ActivityUtils;
import com.igaworks.displayad.common.util.StringUtils;
import com.igaworks.displayad.part.onespot.video.reward.AdConfig;
import com.igaworks.displayad.part.onespot.video.reward.AdResultListener;
import com.igaworks.displayad.part.onespot.video.reward.ApiResponse;
import com.igaworks.displayad.part.onespot.video.reward.BitmapCache;
import com.igaworks.displayad.part.onespot.video.reward.VideoCampaign;
import com.igaworks.displayad.part.onespot.video.reward.DialogUtils;
import com.igaworks.displayad.part.onespot.video.reward.HttpRequester;
import com.igaworks.displayad.part.onespot.video.reward.NetworkUtils;
import com.igaworks.displayad.part.onespot.video.reward.RewardLogger;
import com.igaworks.displayad.part.onespot.video.reward.RewardVideoManager;
import com.igaworks.displayad.part.onespot.video.reward.ScreenScale;
import com.igaworks.util.RecycleUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdResultListener so that apiClient can hand the conversion result back through
 * onResponse with this dialog as the listener.
 */
public class ApVideoCampaignDialog extends Dialog implements AdResultListener {

   /**
    * Tag passed to every RewardLogger call in this class.
    */
   private final String logTag = "APVideoCampaignDialog";

   private Context context;
   private int theme;
   /**
    * Holds every label, message and format string the dialog shows; many handlers read it without
    * a null check.
    */
   private AdConfig messages;
   /**
    * Source of all campaign data. loadCampaignData copies most of it into the fields below, but
    * the completion, response and link handlers still read it directly.
    */
   private VideoCampaign campaign;
   /**
    * Width in pixels shared by the video, end image and overlay; their heights are derived from it
    * at a 720:405 or 720:376 ratio.
    */
   private int width;

   /**
    * Scale factors from ScreenScale. buildLayout multiplies them into every hard-coded size, using
    * scaleX for square icons and horizontal margins and scaleY for text sizes and vertical
    * margins.
    */
   private double scaleX;
   private double scaleY;

   /**
    * Key used to sign authKey in requestConversion.
    */
   private String signKey;
   /**
    * Placement id sent as the authkey parameter. When it is null or empty, loadCampaignData turns
    * the dialog into a free ad.
    */
   private String authKey;
   private String subtitle;
   private String iconUrl;
   private String title;
   private String redirectUrl;
   private String videoUrl;
   private String landingUrl;
   private int campaignType;
   private String endImageUrl;

   private LinearLayout overlayLayout;
   private ImageView landingIcon;
   private TextView landingText;
   private TextView timeText;
   private ProgressBar progressBar;
   private LinearLayout loadingLayout;
   private FixedSizeVideoView videoView;
   private ImageView endImage;

   /**
    * Set by the first completion and never cleared. It unlocks the back key, the close button and
    * the landing click.
    */
   private boolean completed;
   /**
    * True once no conversion request should be sent on completion: for a free ad, or after the
    * server has answered with success, 2000, 999 or 1000.
    */
   private boolean rewarded;
   /**
    * True when the campaign has no auth key. The reward notices are then hidden and the landing
    * row is clickable from the start.
    */
   private boolean freeAd;
   /**
    * Position onPrepared seeks to when it lies strictly between 0 and the duration.
    * loadCampaignData sets it to -1, so by default playback starts from the beginning.
    */
   private int seekPosition;
   /**
    * Playback position saved when the window loses focus and sought back to when focus returns.
    */
   private int resumePosition;
   /**
    * Video length in milliseconds, read in onPrepared. It is the progress bar's max and the base
    * of the countdown.
    */
   private int duration;
   /**
    * Countdown loop. It reposts itself only while this field is non-null, so onStop nulls it to
    * end the loop.
    */
   private Runnable progressUpdater;

   /**
    * Created once in loadCampaignData and reused for every conversion request, including retries
    * from the error popup.
    */
   private HttpRequester apiClient;
   private String conversionUrl;
   /**
    * Counts reloads after a playback error. Only one reload is tried; any later error shows the
    * closing popup.
    */
   private int retryCount;

   /**
    * True when the campaign has a landscape image URL. buildLayout then loads that image into
    * endImage.
    */
   private boolean hasEndImage;
   /**
    * Campaign auto-redirect flag. When it is set, a settled reward opens the redirect URL in the
    * browser.
    */
   private boolean openBrowserOnComplete;
   /**
    * Set when the campaign has no video URL.
    */
   private boolean videoMissing;
   /**
    * Orientation the host activity requested when the dialog was created; onDetachedFromWindow
    * restores it.
    */
   private int originalOrientation;

   /**
    * At most one popup is kept at a time, because every show method calls dismissErrorDialog
    * before creating a new one.
    */
   private DialogUtils.PopupDialog errorDialog;

   /**
    * Only stores the arguments; the campaign is read later, in onCreate. It also sets the static
    * BitmapCache.context to the application context, which every BitmapCache user shares.
    */
   public ApVideoCampaignDialog(Context context, int theme, int width, VideoCampaign campaign, AdConfig messages) {
      super(context, theme);

      this.hasEndImage = false;
      this.openBrowserOnComplete = false;
      this.context = context;
      BitmapCache.context = context.getApplicationContext();
      this.theme = theme;
      this.width = width;
      this.campaign = campaign;
      this.messages = messages;
   }

   /**
    * VideoView whose measured size is always the width and height given to its constructor,
    * instead of the aspect-fitted size VideoView computes from the video, so the player fills the
    * fixed box the layout reserves.
    */
   public class FixedSizeVideoView extends VideoView {
      private boolean fixedSize;
      private int fixedWidth;
      private int fixedHeight;

      public FixedSizeVideoView(Context context, int width, int height) {
         super(context, null);
         this.fixedSize = false;
         this.fixedWidth = width;
         this.fixedHeight = height;
         this.fixedSize = true;
      }

      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
         super.onMeasure(widthMeasureSpec, heightMeasureSpec);
         // super.onMeasure runs first and sets its own dimension; calling setMeasuredDimension
         // afterwards replaces that result.
         if(this.fixedSize) {
            this.setMeasuredDimension(this.fixedWidth, this.fixedHeight);
         } else {
            Display defaultDisplay = ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            setMeasuredDimension(defaultDisplay.getWidth(), defaultDisplay.getHeight());
         }
      }
   }

   /**
    * A null or empty URL is skipped; any other URL is passed to the SDK's shared requester as an
    * impression.
    */
   private void reportImpression(Context context, String url) {
      if(!StringUtils.isNotEmpty(url)) {
         return;
      }

      AdSdk.getInstance().getAdRequester().sendImpression(context, AdRequester.AdType.IMPRESSION, url);
   }

   /**
    * Handles the conversion reply. The spinner is hidden first, because completion or the retry
    * button showed it before the request went out.
    */
   private void handleResponse(ApiResponse response) {
      hideLoading();
      // A transport-level error goes straight to the default popup, whose Retry button sends the
      // request again.
      if(response != null && response.isError() == true) {
         showDefaultError();
         return;
      }

      // The body must be JSON with Result, ResultCode and ResultMsg. A missing key or bad JSON
      // throws JSONException and ends in the retry popup; a null response or empty body does the
      // same through the else branch.
      if(response != null && response.getBody().length() > 0) {
         try {
            RewardLogger.logSimple(context,logTag,"return string = " + response.getBody(),3);
            JSONObject j = new JSONObject(response.getBody());
            boolean result = j.getBoolean("Result");
            int resultCode = j.getInt("ResultCode");
            String resultMessage = j.getString("ResultMsg");

            // Success marks the reward as settled, so a replay that completes again will not
            // resend the request.
            if(result) {
               rewarded = true;
               // With auto-redirect, the browser opens and the dialog closes, but the toast below
               // still shows because it uses the stored context.
               if(campaign != null && openBrowserOnComplete) {
                  openBrowser(campaign.getRedirectUrl());
                  dismiss();
               }

               try {
                  String message = campaign.getRewardName();
                  if(message != null && message.length() > 0) {
                     // rewardMessageFormat is applied with the reward name as its single argument.
                     // The toast is skipped when the name is null or empty, and any formatting
                     // failure is swallowed.
                     message = String.format(messages.rewardMessageFormat,message);
                     Toast.makeText(context,message,Toast.LENGTH_LONG).show();
                  }
               } catch (Exception e) {}
            } else {
               // When Result is false, the code decides the outcome. 2000 is handled like success
               // but shows the participated message. 999 and 1000 mark the reward as settled and
               // show the server's own message in a popup that only closes itself. Every other
               // code shows the retry popup.
               switch(resultCode) {
                  case 2000:
                     rewarded = true;
                     if(campaign != null && openBrowserOnComplete) {
                        openBrowser(campaign.getRedirectUrl());
                        dismiss();
                     }

                     try {
                        Toast.makeText(context,messages.participatedMessage,Toast.LENGTH_LONG).show();
                     } catch (Exception e) {}
                     break;
                  case 999:
                  case 1000:
                     rewarded = true;
                     showDialog(messages.errorTitle, resultMessage);
                     break;
                  default:
                     showDefaultError();
                     break;
               }
            }
         } catch (JSONException e) {
            showDefaultError();
            e.printStackTrace();
         }
      } else {
         showDefaultError();
      }
   }

   /**
    * Popup whose button closes both the popup and the video dialog; the playback error path uses
    * it once the single reload has been spent.
    */
   private void showErrorDialog(String message) {
      try {
         dismissErrorDialog();

         errorDialog = new DialogUtils.PopupDialog(context, theme, messages.popupTitle, message,
               0.9F, messages.buttonLabel,
               new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     dismissErrorDialog();
                     dismiss();
                  }
               }, true, null);

         errorDialog.setCancelable(false);
         errorDialog.show();
      } catch (Exception e){}
   }

   /**
    * Popup with a caller-given title whose button closes only the popup, leaving the video dialog
    * open.
    */
   private void showDialog(String title, String message) {
      try {
         dismissErrorDialog();

         errorDialog = new DialogUtils.PopupDialog(context, theme, title, message,
               0.9F, messages.buttonLabel,
               new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     dismissErrorDialog();
                  }
               }, true, null);

         errorDialog.setCancelable(false);
         errorDialog.show();
      } catch (Exception e) {}
   }

   /**
    * Opens the URL with ACTION_VIEW. Any exception, such as a null URL or no app to handle it, is
    * swallowed.
    */
   private void openBrowser(String url) {
      try {
         RewardLogger.logSimple(context,logTag,"landingByBrowser url = " + url,3);
         Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
         intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         context.startActivity(intent);
      } catch (Exception e) {}
   }

   /**
    * Checks the permission through PackageManager for this app's package; it returns false when
    * the check throws or the permission is not granted.
    */
   private boolean hasPermission(Context context, String permission) {
      try {
         if(context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
         }
      } catch (Exception e) {e.printStackTrace();}
      return false;
   }

   /**
    * Must run before buildLayout, which reads scaleX, scaleY, title, subtitle, iconUrl,
    * campaignType, landingUrl, freeAd and hasEndImage from the fields set here.
    */
   private void loadCampaignData() {
      scaleX = ScreenScale.getScaleX();
      scaleY = ScreenScale.getScaleY();

      signKey = campaign.getCampaignKey();
      authKey = campaign.getPlacementId();
      subtitle = campaign.getCampaignDescription();
      iconUrl = campaign.getIconImageUrl();
      title = campaign.getCampaignName();
      redirectUrl = campaign.getRedirectUrl();
      videoUrl = campaign.getVideoUrl();
      landingUrl = campaign.getLandingUrl();
      campaignType = campaign.getAdType();
      endImageUrl = campaign.getLandscapeImageUrl();
      openBrowserOnComplete = campaign.isAutoRedirect();
      // -1 is outside onPrepared's seek range, so no seek happens unless something sets a positive
      // position.
      seekPosition = -1;
      retryCount = 0;
      freeAd = false;

      if(videoUrl == null || videoUrl.length() <= 0) {
         videoMissing = true;
      } else {
         // Below API level 14 the video URL is switched from https to http before it is handed to
         // the player or the cache.
         if (Build.VERSION.SDK_INT < 14 && videoUrl
               .contains("https://")) {
            videoUrl = videoUrl.replace("https://", "http://");
         }
      }

      if(endImageUrl != null && endImageUrl.length() > 0) {
         hasEndImage = true;
      } else {
         hasEndImage = false;
      }

      // With no auth key there is nothing to claim. Setting rewarded makes completion skip the
      // conversion request, and freeAd hides the reward notices and unlocks the landing row.
      if(authKey == null || authKey.length() <= 0) {
         rewarded = true;
         freeAd = true;
      }

      // The null check keeps one client even if this method runs again.
      if(apiClient == null) {
         apiClient = new HttpRequester(this.context);
      }
      // RewardVideoManager.enabled selects the first endpoint and otherwise the second. Each ends
      // in '?', and the parameters travel separately as post data.
      conversionUrl = RewardVideoManager.enabled ? "https://staging.rewardapi.example/ap/v3/cmm/conversion/conversionservice.svc/CompleteRewardVideo?" :
            "https://api.rewardapi.example/ap/v3/cmm/conversion/conversionservice.svc/CompleteRewardVideo?";
   }

   /**
    * Called 500 ms after onCreate. It chooses the video source and only sets it; playback begins
    * when the player is prepared and onPrepared runs.
    */
   private void startVideo() {
      try {
         if(videoMissing) {
            dismiss();
         }

         // The local cache is used only when the app holds the storage write permission; without
         // it the URL is always streamed.
         if(hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            // A non-null path means a cached copy exists (the log calls it a local file), and that
            // copy is played instead of the network URL.
            String fileName = BitmapCache.getCacheFilePath(videoUrl, true);
            if(fileName != null) {
               RewardLogger.logSimple(context, logTag,"isLocalFileExist path : " + fileName, 3);
               videoView.setVideoPath(fileName);
               return;
            }

            RewardLogger.logSimple(context, logTag,"isLocalFileExist : FALSE", 3);
            // With no cached copy, a download is started for later use while this playback streams
            // the URL directly.
            BitmapCache.download(videoUrl);
            Uri video = Uri.parse(videoUrl);
            videoView.setVideoURI(video);
         } else {
            RewardLogger.logSimple(context, logTag,"checkPermission : FALSE", 3);
            Uri video = Uri.parse(videoUrl);
            videoView.setVideoURI(video);
         }
      } catch (Exception e) {}
   }

   /**
    * Starts the countdown loop that updates timeText and the progress bar; onPrepared calls it
    * each time the player becomes ready.
    */
   private void startProgressUpdates() {

      if(progressUpdater != null) {
         progressUpdater = null;
      }

      progressUpdater = new Runnable() {
         public void run() {
            try {
               // Update remaining time and progress, then run again after 100 ms
               if (timeText != null) {
                  int totalDuration = duration;
                  int currentDuration = videoView.getCurrentPosition();

                  // Integer division truncates. For example, duration 95000 and position 30000
                  // leave 65000 ms, so leftSecond is 65 and the label reads "01:05"; 65999 ms
                  // would show the same.
                  int leftSecond = (totalDuration - currentDuration) / 1000;
                  int leftMinutes = leftSecond / 60;
                  int leftSecondOfMinute = leftSecond % 60;
                  String leftTimeString = String.format("%02d:%02d",
                        leftMinutes, leftSecondOfMinute);
                  int realCuttentDuration = (totalDuration - leftSecond) / 1000;
                  // The label shows the countdown only while whole seconds remain. Below one
                  // second it shows 00:00.
                  if (realCuttentDuration > 0 && leftSecond > 0) {
                     timeText.setText(leftTimeString);
                     progressBar.setProgress(videoView.getCurrentPosition());
                  } else {
                     timeText.setText("00:00");
                  }

                  // Progress Bar
                  if(videoView.getCurrentPosition() > 0) {
                     progressBar.setProgress(videoView.getCurrentPosition());
                  }

                  // Reposts on timeText every 100 ms, so the updates run on the UI thread. Nulling
                  // progressUpdater stops the chain at its next run.
                  if (progressUpdater != null && realCuttentDuration > 0) {
                     timeText.postDelayed(progressUpdater, 100);
                  }
               }

            } catch (Exception e) {
               e.printStackTrace();
            }
         }
      };

      // The first update runs immediately on the calling thread; only later ones are posted.
      progressUpdater.run();
   }

   /**
    * The root FrameLayout stacks its children in order: the main column, the end image, the
    * replay/link overlay, and the full-screen spinner last, so each later child draws over the
    * earlier ones. The main column holds the header, video, progress bar, landing row, divider and
    * three reward notices.
    */
   private View buildLayout() {
      FrameLayout layout = new FrameLayout(context);
      layout.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

      LinearLayout mainLayout = new LinearLayout(context);
      mainLayout.setOrientation(LinearLayout.VERTICAL);
      mainLayout.setLayoutParams(new FrameLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

      LinearLayout header = new LinearLayout(context);
      header.setOrientation(LinearLayout.HORIZONTAL);

      // The header height uses scaleX to match the square thumbnail; its 40 and 17 scaleY margins
      // also go into the top margin of endImage and overlayLayout.
      LinearLayout.LayoutParams headerParams =
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(100 * scaleX));
      headerParams.topMargin = (int) (40 * scaleY);
      headerParams.bottomMargin = (int) (17 * scaleY);
      headerParams.leftMargin = (int)(40 * scaleX);
      headerParams.rightMargin = (int)(40 * scaleX);

      header.setLayoutParams(headerParams);
      header.setGravity(Gravity.CENTER);
      mainLayout.addView(header);

      final ImageView thumbnail = new ImageView(context);
      LinearLayout.LayoutParams thumbnailParams =
              new LinearLayout.LayoutParams((int) (100 * scaleX), (int) (100 * scaleX));
      thumbnailParams.rightMargin = (int) (25 * scaleX);

      thumbnail.setLayoutParams(thumbnailParams);
      thumbnail.setScaleType(ScaleType.FIT_XY);
      // The icon loads asynchronously, and the callback sets only a non-null bitmap, so a failed
      // load leaves the view empty.
      BitmapCache.load(iconUrl, thumbnail, (int) (100 * scaleX),
            (int) (100 * scaleX), new BitmapCallback() {
         @Override
         public void onBitmapLoaded(Bitmap bitmap) {
            if(bitmap != null) {
               thumbnail.setImageBitmap(bitmap);
            }
         }
      });
      header.addView(thumbnail);

      LinearLayout contentLayout = new LinearLayout(context);
      contentLayout.setOrientation(LinearLayout.VERTICAL);
      // A zero width with weight 1 gives the text block all the width left between the thumbnail
      // and the close button.
      LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(0,
            (int) (100 * scaleY), 1f);
      contentLayoutParams.rightMargin = (int) (25 * scaleX);
      contentLayout.setLayoutParams(contentLayoutParams);
      contentLayout.setGravity(Gravity.CENTER);

      TextView titleLabel = new TextView(context);
      // Height 0 with weight 1 on both labels splits the block's height evenly between title and
      // subtitle.
      titleLabel.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
      titleLabel.setText(title);
      titleLabel.setSingleLine();

      titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (32 * scaleY));
      titleLabel.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
      titleLabel.setGravity(Gravity.CENTER_VERTICAL);
      titleLabel.setTextColor(Color.parseColor("#ffffff"));

      TextView subtitleLabel = new TextView(context);
      subtitleLabel.setLayoutParams(new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
      subtitleLabel.setText(subtitle);
      subtitleLabel.setSingleLine();

      subtitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * scaleY));
      subtitleLabel.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
      subtitleLabel.setGravity(Gravity.CENTER_VERTICAL);
      subtitleLabel.setTextColor(Color.parseColor("#ffffff"));

      contentLayout.addView(titleLabel);
      contentLayout.addView(subtitleLabel);
      header.addView(contentLayout);

      // Final so that the completion listener can reveal it. It stays GONE until the first
      // completion, and its click goes through onBackPressed, which dismisses only after
      // completion.
      final ImageView closeButton = new ImageView(context);
      LinearLayout.LayoutParams closeButtonParams =
              new LinearLayout.LayoutParams((int) (50 * scaleX), (int) (50 * scaleX));
      closeButtonParams.gravity = Gravity.TOP;

      closeButton.setLayoutParams(closeButtonParams);
      closeButton.setImageResource(R.mipmap.close_icon);
      closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onBackPressed();
         }
      });
      closeButton.setVisibility(View.GONE);
      header.addView(closeButton);

      // Both the measured size and the layout params are width x videoHeight(), so the player
      // occupies exactly the box that endImage and overlayLayout later cover.
      videoView = new FixedSizeVideoView(context, width, videoHeight());
      LinearLayout.LayoutParams videoViewParams =
              new LinearLayout.LayoutParams(width, videoHeight());

      videoView.setLayoutParams(videoViewParams);
      // setZOrderOnTop places the video surface above the window, so the views stacked over it
      // stay hidden while it is visible. That is why completion makes the video INVISIBLE before
      // showing endImage and the overlay.
      videoView.setZOrderOnTop(true);
      videoView.setBackgroundColor(Color.BLACK);
      // Runs on every prepare, including the one after an error reload, so the duration, progress
      // max and countdown are reset each time.
      videoView.setOnPreparedListener(new OnPreparedListener() {
         @Override
         public void onPrepared(MediaPlayer mp) {
            hideLoading();
            // While the landing click is blocked, the landing row is dimmed to half alpha (0x80);
            // completion restores full white.
            if (completed == false && freeAd == false) {
               landingText.setTextColor(Color.parseColor("#80ffffff"));
               landingIcon.setColorFilter(Color.parseColor("#80ffffff"),
                     PorterDuff.Mode.MULTIPLY);
            }

            duration = videoView.getDuration();
            progressBar.setMax(duration);
            // seekPosition is -1 unless set elsewhere, so normally playback starts at 0.
            if(seekPosition > 0 && seekPosition < duration) {
               videoView.seekTo(seekPosition);
            }
            endImage.setVisibility(View.INVISIBLE);
            videoView.start();
            startProgressUpdates();
         }
      });
      // Runs at the end of every playback, including replays.
      videoView.setOnCompletionListener(new OnCompletionListener() {
         @Override
         public void onCompletion(MediaPlayer mp) {
            try {
               RewardLogger.logSimple(context, logTag, "onCompletion",3);
               dismissErrorDialog();

               // The SDK's completion event and the close button are handled only on the first
               // completion.
               if(completed == false) {
                  AdSdk.getInstance().getVideoEventListener().onVideoCompleted();
                  if(closeButton != null && !closeButton.isShown()) {
                     closeButton.setVisibility(View.VISIBLE);
                  }
               }

               completed = true;
               progressBar.setProgress(duration);
               landingText.setTextColor(Color.parseColor("#ffffff"));
               landingIcon.setColorFilter(Color.parseColor("#ffffff"), PorterDuff.Mode.MULTIPLY);
               // A settled reward skips the network call and only honours auto-redirect. Otherwise
               // the spinner shows and the conversion request goes out, and its reply returns
               // through onResponse into handleResponse.
               if (rewarded) {
                  RewardLogger.logSimple(context, logTag, "Free Ad or already participated",3);
                  if (campaign != null && openBrowserOnComplete)
                     openBrowser(campaign.getRedirectUrl());
               } else {
                  showLoading();
                  requestConversion();
               }
               videoView.setVisibility(View.INVISIBLE);
               endImage.setVisibility(View.VISIBLE);
               overlayLayout.setVisibility(View.VISIBLE);
            } catch (Exception e) {
               hideLoading();
            }
         }
      });

      // Picks the error message from the extra code. SERVER_DIED, MALFORMED and any unlisted code
      // all give the generic message.
      videoView.setOnErrorListener(new OnErrorListener() {
         @Override
         public boolean onError(MediaPlayer mp, int what, int extra) {

            RewardLogger.logSimple(context, logTag,
                  "onError : what : " + what + ", extra : " + extra,3);

            hideLoading();

            String body = messages.errorMessageGeneric;
            if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
               body = messages.errorMessageTimeout;
            } else if (extra == MediaPlayer.MEDIA_ERROR_IO) {
               body = messages.errorMessageConnect;
            } else if (extra == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
               body = messages.errorMessageGeneric;
            } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
               body = messages.errorMessageGeneric;
            } else if (extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
               body = messages.errorMessageUnsupported;
            }

            try {
               // The first error reloads the video from the network URL once, even if a cached
               // file was playing. A second error shows the popup that closes the whole dialog.
               if(retryCount > 0) {
                  showErrorDialog(body);
               } else {
                  retryCount++;

                  Uri video = Uri.parse(videoUrl);
                  videoView.setVideoURI(video);
               }
            } catch (Exception e) {
               showErrorDialog(body);
            }

            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener and no conversion is attempted.
            return true;
         }
      });

      mainLayout.addView(videoView);
      // Horizontal bar whose max is set to the duration in milliseconds in onPrepared, so raw
      // player positions can be used as progress.
      progressBar =
            new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);

      LinearLayout.LayoutParams progressBarParams
              = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(10 * scaleY));

      progressBar.setLayoutParams(progressBarParams);
      progressBar.setBackgroundColor(Color.WHITE);

      progressBar.setProgressDrawable(createProgressDrawable());
      progressBar.setProgress(0);
      mainLayout.addView(progressBar);

      LinearLayout landingRow = new LinearLayout(context);
      landingRow.setOrientation(LinearLayout.HORIZONTAL);
      landingRow.setGravity(Gravity.CENTER_VERTICAL);

      LinearLayout.LayoutParams landingRowParams =
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (100 * scaleY));

      landingRowParams.leftMargin = (int) (40 * scaleX);
      landingRowParams.rightMargin = (int) (40 * scaleX);
      landingRowParams.topMargin = (int) (17 * scaleY);
      landingRow.setLayoutParams(landingRowParams);
      landingIcon = new ImageView(context);
      LinearLayout.LayoutParams landingIconParams
              = new LinearLayout.LayoutParams((int) (100 * scaleX), (int) (100 * scaleX));

      landingIcon.setLayoutParams(landingIconParams);
      // The icon and the text both route to onLandingClick, which enforces the completion rule.
      landingIcon.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onLandingClick();
         }
      });
      landingText = new TextView(context);
      LinearLayout.LayoutParams landingTextParams =
              new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f);

      landingText.setLayoutParams(landingTextParams);
      landingText.setTextColor(Color.parseColor("#ffffff"));
      landingText.setGravity(Gravity.CENTER_VERTICAL);
      landingText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (32 * scaleY));
      landingText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
      landingText.setGravity(Gravity.CENTER_VERTICAL);
      landingText.setTextColor(Color.parseColor("#ffffff"));
      landingText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            onLandingClick();
         }
      });

      // Type 1 shows the download icon and label; every other type shows the link icon and label.
      if (campaignType == 1) {
         landingIcon.setImageResource(R.mipmap.down_icon);
         landingText.setText(messages.downloadLabel);
      } else {
         landingIcon.setImageResource(R.mipmap.link_icon);
         landingText.setText(messages.linkLabel);
      }

      // A non-empty landing URL switches only the text to the link label; the icon chosen above
      // stays.
      if(landingUrl != null && landingUrl.length() > 0) {
         landingText.setText(messages.linkLabel);
      }

      ImageView timeIcon = new ImageView(context);
      LinearLayout.LayoutParams timeIconParams =
              new LinearLayout.LayoutParams((int)(100 * scaleX), (int)(100 * scaleX));

      timeIcon.setLayoutParams(timeIconParams);
      timeIcon.setImageResource(R.mipmap.time_icon);
      timeIcon.setScaleType(ScaleType.FIT_XY);

      // Starts empty; the countdown loop fills it after the video is prepared.
      timeText = new TextView(context);
      LinearLayout.LayoutParams timeTextParams =
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

      timeText.setLayoutParams(timeTextParams);
      timeText.setTextColor(Color.parseColor("#03e17e"));
      timeText.setGravity(Gravity.CENTER_VERTICAL);
      timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30 * scaleY));
      timeText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

      landingRow.addView(landingIcon);
      landingRow.addView(landingText);
      landingRow.addView(timeIcon);
      landingRow.addView(timeText);

      mainLayout.addView(landingRow);
      // A 2*scaleY line at 10% white (alpha 0x1a) separating the landing row from the notices.
      LinearLayout divider = new LinearLayout(context);
      divider.setOrientation(LinearLayout.HORIZONTAL);
      divider.setGravity(Gravity.CENTER_VERTICAL);

      LinearLayout.LayoutParams dividerParams =
               new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (2 * scaleY));

      dividerParams.leftMargin = (int) (40 * scaleX);
      dividerParams.rightMargin = (int) (40 * scaleX);
      dividerParams.bottomMargin = (int) (40 * scaleY);

      divider.setLayoutParams(dividerParams);
      divider.setBackgroundColor(Color.parseColor("#1affffff"));
      mainLayout.addView(divider);

      TextView rewardNoticeTop = new TextView(context);
      LinearLayout.LayoutParams rewardNoticeTopParams =
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

      rewardNoticeTopParams.leftMargin = (int) (40 * scaleX);
      rewardNoticeTopParams.rightMargin = (int) (40 * scaleX);
      rewardNoticeTopParams.bottomMargin = (int) (40 * scaleY);

      rewardNoticeTop.setLayoutParams(rewardNoticeTopParams);
      rewardNoticeTop.setTextColor(Color.parseColor("#3bf0bf"));
      rewardNoticeTop.setGravity(Gravity.CENTER_VERTICAL);
      rewardNoticeTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (32 * scaleY));
      rewardNoticeTop.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
      rewardNoticeTop.setText(messages.rewardNoticeTop);

      // The top and middle reward notices are hidden for free ads, while the bottom notice is
      // always shown.
      if (freeAd) {
         rewardNoticeTop.setVisibility(View.GONE);
      }

      mainLayout.addView(rewardNoticeTop);
      TextView rewardNoticeMiddle = new TextView(context);
      LinearLayout.LayoutParams rewardNoticeMiddleParams =
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

      rewardNoticeMiddleParams.leftMargin = (int) (40 * scaleX);
      rewardNoticeMiddleParams.rightMargin = (int) (25 * scaleX);

      rewardNoticeMiddle.setLayoutParams(rewardNoticeMiddleParams);
      rewardNoticeMiddle.setTextColor(Color.parseColor("#ffffff"));
      rewardNoticeMiddle.setGravity(Gravity.CENTER_VERTICAL);
      rewardNoticeMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * scaleY));
      rewardNoticeMiddle.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
      rewardNoticeMiddle.setText(messages.rewardNoticeMiddle);

      if (freeAd) {
         rewardNoticeMiddle.setVisibility(View.GONE);
      }

      mainLayout.addView(rewardNoticeMiddle);
      TextView rewardNoticeBottom = new TextView(context);
      LinearLayout.LayoutParams rewardNoticeBottomParams=
              new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

      rewardNoticeBottomParams.leftMargin = (int) (40 * scaleX);
      rewardNoticeBottomParams.rightMargin = (int) (25 * scaleX);

      rewardNoticeBottom.setLayoutParams(rewardNoticeBottomParams);
      rewardNoticeBottom.setTextColor(Color.parseColor("#ffffff"));
      rewardNoticeBottom.setGravity(Gravity.CENTER_VERTICAL);
      rewardNoticeBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (26 * scaleY));
      rewardNoticeBottom.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
      rewardNoticeBottom.setText(messages.rewardNoticeBottom);

      mainLayout.addView(rewardNoticeBottom);
      layout.addView(mainLayout);
      // Covers the video area after completion. It is INVISIBLE until then, and onPrepared hides
      // it again on each prepare.
      endImage = new ImageView(context);
      FrameLayout.LayoutParams endImageParams =
              new FrameLayout.LayoutParams(width, videoImageHeight());

      endImageParams.gravity = Gravity.TOP;
      // Equal to the header height plus its top and bottom margins, so the image starts where the
      // video starts. For example, with both scales at 1.5 the margin is 150 + 85 = 235 px.
      endImageParams.topMargin = (int) (100 * scaleX) + (int) (57 * scaleY);
      endImage.setLayoutParams(endImageParams);
      endImage.setScaleType(ScaleType.FIT_START);
      endImage.setBackgroundColor(Color.BLACK);
      endImage.setVisibility(View.INVISIBLE);

      // Without an end image URL, endImage stays a black box the width of the video.
      if (hasEndImage) {
         BitmapCache.load(endImageUrl, endImage, (int) (100 * scaleX),
               (int) (100 * scaleX), new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
               if(bitmap != null) {
                  endImage.setImageBitmap(bitmap);
               }
            }
         });
      }
      layout.addView(endImage);

      // Translucent black layer (alpha 0xb3) over the video area holding the replay and link
      // buttons. It stays GONE until completion sets it visible.
      overlayLayout =
            new LinearLayout(context);

      FrameLayout.LayoutParams overlayLayoutParams =
              new FrameLayout.LayoutParams(width,
                    videoHeight());
      overlayLayoutParams.gravity = Gravity.TOP;
      overlayLayoutParams.topMargin = (int)(100 * scaleX) + (int)(57 * scaleY);

      overlayLayout.setLayoutParams(overlayLayoutParams);
      overlayLayout.setOrientation(LinearLayout.HORIZONTAL);
      overlayLayout.setGravity(Gravity.CENTER);
      overlayLayout.setBackgroundColor(Color.parseColor("#b3000000"));
      overlayLayout.setVisibility(View.GONE);

      LinearLayout replayBtnLayout =
            new LinearLayout(context);
      LinearLayout.LayoutParams replayBtnParams =
              new LinearLayout.LayoutParams((int) (98 * scaleX),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

      replayBtnParams.rightMargin = (int)(52 * scaleX);

      replayBtnLayout.setLayoutParams(replayBtnParams);
      replayBtnLayout.setOrientation(LinearLayout.VERTICAL);
      replayBtnLayout.setGravity(Gravity.CENTER);

      ImageView replayBtn = new ImageView(context);
      LinearLayout.LayoutParams replayBtnImageParams =
              new LinearLayout.LayoutParams((int) (98 * scaleX),
                 (int) (98 * scaleX));

      replayBtnImageParams.bottomMargin = (int) (6 * scaleY);
      replayBtn.setLayoutParams(replayBtnImageParams);
      replayBtn.setImageResource(R.mipmap.mov_re_btn);

      // Replay only swaps visibility back to the video, hiding the overlay and end image; it
      // neither seeks nor calls start on the player itself.
      replayBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               videoView.setVisibility(View.VISIBLE);
               overlayLayout.setVisibility(View.INVISIBLE);
               endImage.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
            }
         }
      });

      TextView replayLabel = new TextView(context);
      LinearLayout.LayoutParams replayLabelParams =
              new LinearLayout.LayoutParams((int) (98 * scaleX),
                   LinearLayout.LayoutParams.WRAP_CONTENT);

      replayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * scaleY));
      replayLabel.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
      replayLabel.setLayoutParams(replayLabelParams);
      replayLabel.setGravity(Gravity.CENTER);
      replayLabel.setTextColor(Color.parseColor("#ffffff"));
      replayLabel.setText(messages.replayLabel);

      replayBtnLayout.addView(replayBtn);
      replayBtnLayout.addView(replayLabel);

      LinearLayout linkBtnLayout =
            new LinearLayout(context);
      LinearLayout.LayoutParams linkBtnParams =
              new LinearLayout.LayoutParams((int) (98 * scaleX),
                    LinearLayout.LayoutParams.WRAP_CONTENT);

      linkBtnLayout.setLayoutParams(linkBtnParams);
      linkBtnLayout.setOrientation(LinearLayout.VERTICAL);
      linkBtnLayout.setGravity(Gravity.CENTER);

      ImageView linkBtn = new ImageView(context);
      LinearLayout.LayoutParams linkBtnImageParams =
              new LinearLayout.LayoutParams((int) (98 * scaleX),
                      (int) (98 * scaleX));
      linkBtnImageParams.bottomMargin = (int) (6 * scaleY);
      linkBtn.setLayoutParams(linkBtnImageParams);

      // Opens the campaign's redirect URL directly. There is no completion check here, because the
      // overlay appears only after completion.
      linkBtn.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            try {
               RewardLogger.logSimple(context, logTag,"landingByBrowser url = " + campaign.getRedirectUrl(),3);
               Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(campaign.getRedirectUrl()));
               intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
               context.startActivity(intent);
            } catch (Exception e) {}
         }
      });

      TextView linkLabel = new TextView(context);
      LinearLayout.LayoutParams linkLabelParams =
              new LinearLayout.LayoutParams((int) (98 * scaleX),
                   LinearLayout.LayoutParams.WRAP_CONTENT);

      linkLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24 * scaleY));
      linkLabel.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
      linkLabel.setLayoutParams(linkLabelParams);
      linkLabel.setGravity(Gravity.CENTER);
      linkLabel.setTextColor(Color.parseColor("#fc2800"));

      linkBtnLayout.addView(linkBtn);
      linkBtnLayout.addView(linkLabel);

      // Uses the same campaignType rule as the landing row: type 1 gets the download image and
      // label, and every other type gets the link ones.
      if (campaignType == 1) {
         linkBtn.setImageResource(R.mipmap.mov_down_btn);
         linkLabel.setText(messages.downloadButtonLabel);
      } else {
         linkBtn.setImageResource(R.mipmap.mov_link_btn);
         linkLabel.setText(messages.linkButtonLabel);
      }
      overlayLayout.addView(replayBtnLayout);
      overlayLayout.addView(linkBtnLayout);

      layout.addView(overlayLayout);
      // Full-screen spinner layer. It is VISIBLE from creation, is hidden by onPrepared, errors
      // and responses, and is shown again for conversion requests.
      loadingLayout =
            new LinearLayout(context);
      FrameLayout.LayoutParams loadingLayoutParams =
              new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);

      loadingLayout.setLayoutParams(loadingLayoutParams);
      loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
      loadingLayout.setGravity(Gravity.CENTER);
      ProgressBar pb = new ProgressBar(context, null,
            android.R.attr.progressBarStyleLarge);
      pb.setLayoutParams(new FrameLayout.LayoutParams(
              (int) (100 * scaleX), (int) (100 * scaleX)));

      pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#03e17e"),
               PorterDuff.Mode.MULTIPLY);
      loadingLayout.addView(pb);

      layout.addView(loadingLayout);
      return layout;
   }

   /**
    * Opens redirectUrl only after completion or for a free ad; otherwise it toasts the
    * blocked-click message. Any exception, such as a failed intent, dismisses the whole dialog.
    */
   private void onLandingClick() {
      try {
         if (completed == true || freeAd == true) {
            RewardLogger.logSimple(context, logTag, "clickLandingBtn redirectURL = " + redirectUrl,3);

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(redirectUrl));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);

         } else {
            Toast.makeText(context, messages.clickBlockedMessage,
                  Toast.LENGTH_LONG).show();
         }
      } catch (Exception e) {
         dismiss();
      }
   }

   /**
    * Keeps the 720:405 ratio, which is 16:9; for example, a width of 1080 gives 1080 / 720 * 405 =
    * 607.5, cast down to 607.
    */
   private int videoHeight() {
      return (int) (width / 720.0 * 405.0);
   }

   /**
    * Keeps a 720:376 ratio; for example, a width of 1080 gives 564, which is shorter than the 607
    * video box.
    */
   private int videoImageHeight() {
      return (int) (width / 720.0 * 376.0);
   }

   /**
    * The try guards against a call before buildLayout has created loadingLayout.
    */
   private void hideLoading() {
      try {
         loadingLayout.setVisibility(View.GONE);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Also clears the reference, so the next show method starts fresh even if the popup was already
    * closed.
    */
   private void dismissErrorDialog() {
      if (errorDialog != null && errorDialog.isShowing()) {
         errorDialog.dismiss();
      }
      errorDialog = null;
   }

   /**
    * Popup with two buttons: Close dismisses only the popup, and Retry shows the spinner and
    * resends the conversion request with the same signed data.
    */
   private void showDefaultError() {
      try {
         dismissErrorDialog();

         errorDialog = new DialogUtils.PopupDialog(context, theme, messages.errorTitle, messages.errorMessage,
             0.9F, messages.closeLabel,
             new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  dismissErrorDialog();
               }
            }, messages.retryLabel, new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  dismissErrorDialog();
                  showLoading();
                  requestConversion();
               }
            }, true, null);

         errorDialog.setCancelable(false);
         errorDialog.show();
      } catch (Exception e) {}
   }

   /**
    * The sign is an HMAC-MD5 of the auth key, keyed with the sign key. The same auth key is also
    * sent in clear text in the request's query.
    */
   private void requestConversion() {
      try {
         String sign = NetworkUtils.hmacMd5(signKey, authKey);
         // The parameters are joined unencoded in the form authkey=...&sign=...&network=..., where
         // network is the current connection type from NetworkUtils.
         String postData = String.format("authkey=%s&sign=%s&network=%s",
               authKey, sign, NetworkUtils.getNetworkType(context));

         // Request type 16 is the only type onResponse handles, and this dialog is passed as the
         // listener. Exceptions are only printed, so a failure here leaves the spinner visible.
         apiClient.request(16, conversionUrl, postData, this);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Public counterpart of hideLoading. The try guards against calls before the layout exists.
    */
   public void showLoading() {
      try {
         loadingLayout.setVisibility(View.VISIBLE);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   @Override
   public void onResponse(int requestApiType, ApiResponse response) {
      // Only type 16, the conversion request, is handled; any other type is ignored.
      switch (requestApiType) {
         case 16:
            handleResponse(response);
            break;
      }
   }

   /**
    * Builds the bar's three layers: background and secondary progress in white, progress in green.
    * Each is a ClipDrawable clipped horizontally from the left, so the ProgressBar's level reveals
    * it from left to right.
    */
   public Drawable createProgressDrawable() {
      int ids[] = {android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};
      Drawable pd[] = new Drawable[3];

      for (int i = 0; i < 3; i++) {
         if(i == 0) {
            ShapeDrawable sd = new ShapeDrawable();
            sd.getPaint().setColor(Color.WHITE);
            pd[i] = new ClipDrawable(sd, Gravity.LEFT,
                  ClipDrawable.HORIZONTAL);
         } else if(i == 1) {
            ShapeDrawable sd = new ShapeDrawable();
            sd.getPaint().setColor(Color.WHITE);
            pd[i] = new ClipDrawable(sd, Gravity.LEFT,
                  ClipDrawable.HORIZONTAL);
         } else {
            ShapeDrawable sd = new ShapeDrawable();
            sd.getPaint().setColor(Color.parseColor("#03e17e"));
            pd[i] = new ClipDrawable(sd, Gravity.LEFT,
                  ClipDrawable.HORIZONTAL);
         }
      }

      // setId binds each layer index to the standard id, so the ProgressBar can find the progress
      // layer by android.R.id.progress.
      LayerDrawable dr = new LayerDrawable(pd);
      for (int i = 0, len = ids.length; i < len; i++) {
         dr.setId(i, ids[i]);
      }
      return dr;
   }

   @Override
   public void onBackPressed() {
      // Back does nothing until the video has completed once; the close button also goes through
      // here.
      if(completed) {
         this.dismiss();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // A fresh LayoutParams with only the dim flag and a 0.9 dim amount is applied to the window.
      WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
      layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
      layoutParams.dimAmount = 0.9f;
      getWindow().setAttributes(layoutParams);

      // Must come before setContentView, because buildLayout reads the fields set here.
      loadCampaignData();

      setContentView(this.buildLayout());
      // Saved after the content view is set and restored in onDetachedFromWindow.
      originalOrientation = ActivityUtils.getActivity(getContext()).getRequestedOrientation();

      // show loading after view initialize
      videoView.postDelayed(new Runnable() {
         @Override
         public void run() {
            showLoading();
            startVideo();
         }
      }, 500);
      //set debug mode
      boolean testMode = AdSdk.getInstance().isLogEnabled();
      // Applies the SDK's current log setting to the host activity.
      ActivityUtils.applyLogEnabled(ActivityUtils.getActivity(getContext()), testMode);

      //send impression
      reportImpression(context, campaign.getImpressionUrl());
   }

   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Puts the host activity back to the orientation saved in onCreate.
      ActivityUtils.getActivity(getContext()).setRequestedOrientation(originalOrientation);
   }

   @Override
   public void onStop() {
      super.onStop();
      // Recycles the view tree's resources. The countdown loop is stopped, and playback is stopped
      // and dropped, so later focus changes skip the player through their null checks.
      RecycleUtils.recursiveRecycle(getWindow().getDecorView());
      if(progressUpdater != null) {
         progressUpdater = null;
      }
      hideLoading();
      if(videoView != null) {
         videoView.stopPlayback();
         videoView = null;
      }
   }

   @Override
   public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);

      // Losing focus pauses the player and saves its position; regaining focus seeks back to that
      // position and starts playing.
      if (!hasFocus) {
         if (videoView != null) {
            videoView.pause();
            resumePosition = videoView.getCurrentPosition();
         }
      } else {
         if (videoView != null) {
            videoView.seekTo(resumePosition);
            videoView.start();
         }
      }
   }

}
