/*
 * Plays a rewarded video ad full screen in landscape, then shows an end-card overlay with campaign
 * details, replay, close and action buttons, and asks a server to grant the reward once playback
 * completes. onCreate runs initialize, readIntentExtras, setupLayout, loadVideo and the impression
 * send in that order. Config and scale factors must exist before views are sized, and the intent
 * fields must be read before setupLayout fills the end card. The VideoView listeners drive the
 * rest: prepared starts playback and the countdown ticker, completion shows the overlay and calls
 * requestReward unless alreadyRewarded is set, and errors show a dialog that finishes the
 * activity. The flags videoFinished, overlayVisible and overlayReady are shared by the tap
 * handler, the hide task and these listeners.
 */
package com.igaworks.displayad.part.onespot.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.igaworks.displayad.R;
import com.igaworks.displayad.common.AdSdk;
import com.igaworks.displayad.common.image.BitmapCallback;
import com.igaworks.displayad.common.request.AdRequester;
import com.igaworks.displayad.common.util.DisplayScaler;
import com.igaworks.displayad.common.util.Logger;
import com.igaworks.displayad.common.util.StringUtils;
import com.igaworks.displayad.part.onespot.video.reward.AdConfig;
import com.igaworks.displayad.part.onespot.video.reward.AdResultListener;
import com.igaworks.displayad.part.onespot.video.reward.ApiResponse;
import com.igaworks.displayad.part.onespot.video.reward.BitmapCache;
import com.igaworks.displayad.part.onespot.video.reward.CustomVideoView;
import com.igaworks.displayad.part.onespot.video.reward.DialogUtils;
import com.igaworks.displayad.part.onespot.video.reward.HttpRequester;
import com.igaworks.displayad.part.onespot.video.reward.NetworkUtils;
import com.igaworks.displayad.part.onespot.video.reward.RewardLogger;
import com.igaworks.displayad.part.onespot.video.reward.RewardVideoManager;
import com.igaworks.displayad.part.onespot.video.reward.ScreenScale;
import com.igaworks.displayad.part.onespot.video.reward.VideoBannerView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AdResultListener so that HttpRequester can hand the reward reply back through
 * onResponse.
 */
public class ApVideoAdActivity extends Activity implements AdResultListener {
    /**
     * Passed as the tag to every RewardLogger call in this class.
     */
    private final String logTag = "ApVideoAdActivity";

    // 광고 타입 및 버튼 태그 구분 코드
    private final int typeCodeOne = 1;
    /**
     * The value 2 selects the "more" action text and hides the rating bar in setupEndCard. As a
     * view tag it marks the action text, whose click opens redirectUrl.
     */
    private final int typeCodeTwo = 2;

    /**
     * Used only as the close button's tag. An adType of 3, or any value other than 1 or 2, leaves
     * the action text and icon at their defaults in setupEndCard.
     */
    private final int typeCodeThree = 3;

    // 비디오 관련 정보
    private String videoUrl = "";

    // 캠페인 정보될 변수
    private String campaignKey = "";
    /**
     * Read from the "ptid" extra. When it is null or empty, readIntentExtras sets alreadyRewarded,
     * so completion never sends a reward request. Otherwise it is sent as the authkey and is also
     * signed.
     */
    private String placementId = "";
    /**
     * Set in initialize and ending in '?'. requestReward passes the query parameters to the client
     * separately.
     */
    private String conversionUrl = "";
    private String campaignName = "";
    private String campaignDescription = "";
    private String iconUrl = "";
    /**
     * Opened in the browser by the action-text click, and after a reward outcome when autoRedirect
     * is set.
     */
    private String redirectUrl = "";
    private String landscapeImageUrl = "";
    /**
     * When non-empty, this replaces whatever action label setupEndCard chose from the ad type.
     */
    private String clickAction = "";
    private String downloadCount = "";
    /**
     * Falls back to 1 (the download style) when the intent has no "ADType" extra.
     */
    private int adType = typeCodeOne;
    /**
     * Shown by the rating bar, which uses a 0.1 step so a value such as 4.3 draws a partial star.
     */
    private double averageRating = 0.0;

    // Context
    private Context appContext;
    /**
     * Supplies every dialog title, message and button label used below. It is loaded in
     * initialize, before any dialog can be built.
     */
    private AdConfig config;

    // 플래그 변수들
    private boolean videoCompleted;
    /**
     * True when the "videoURL" extra is null or empty. loadVideo then skips loading, and onResume
     * shows a popup whose button finishes the activity.
     */
    private boolean noVideoUrl;
    /**
     * True while no hide task is pending. showOverlayDelayed clears it when it schedules
     * hideOverlayTask, and the task sets it back when it runs.
     */
    private boolean overlayReady = true;

    // 비디오 재생 관련 변수
    private int savedPosition;
    /**
     * Set by onPause whenever the video view exists, together with savedPosition. onResume then
     * seeks back to that position and restarts playback.
     */
    private boolean pausedByUser;
    /**
     * Captured in milliseconds in onPrepared. The countdown subtracts the current position from
     * it.
     */
    private int videoDurationMs;
    /**
     * True from completion until a replay or resume. While it is true, taps only bring the overlay
     * up instead of toggling it.
     */
    private boolean videoFinished;
    /**
     * The intended overlay state, kept apart from the view's actual visibility. Both the tap
     * handler and hideOverlayTask read it.
     */
    private boolean overlayVisible;

    // Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    // 백그라운드 드로어블
    private GradientDrawable buttonBackground;
    /**
     * Both drawables are built in initialize. buttonBackground outlines the action area, and
     * countdownBackground is the oval behind the countdown number.
     */
    private GradientDrawable countdownBackground;

    // API 클라이언트
    private HttpRequester apiClient;

    // 이벤트 추적
    private RewardVideoManager tracker;

    // 플래그 변수들
    private boolean fromVideoApi = false;

    // 클릭 리스너 (태그 1: 리플레이, 2: 랜딩, 3: 닫기)
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        // Dispatches on the view's tag, which the setup code sets to typeCodeOne, typeCodeTwo or
        // typeCodeThree. Each click is logged to the tracker before it acts.
        @Override
        public void onClick(View view) {
            // Only views given an Integer tag may use this listener, because the cast and unboxing
            // need one.
            switch ((Integer) view.getTag()) {
                case 1:
                    ApVideoAdActivity.this.tracker.logCustomEvent("click_replay_btn", "");
                    // Restarts playback, hides the overlay and replay button, and restarts the
                    // countdown.
                    ApVideoAdActivity.this.resumeVideo();
                    return;
                case 2:
                    ApVideoAdActivity.this.tracker.logCustomEvent("click_landing_btn", "");
                    // Opens the campaign landing URL without leaving or finishing this activity.
                    ApVideoAdActivity.this.openInBrowser(ApVideoAdActivity.this.redirectUrl);
                    return;
                case 3:
                    ApVideoAdActivity.this.tracker.logCustomEvent("click_close_btn", "");
                    // Finishing leads to onDestroy, which stops playback, releases the session and
                    // restores orientation.
                    ApVideoAdActivity.this.finish();
                    return;
                default:
                    return;
            }
        }
    };

    // UI 컴포넌트
    private FrameLayout rootLayout;         // 루트 레이아웃
    private FrameLayout overlayLayout;      // 오버레이 레이아웃
    private VideoView videoView;            // 비디오 뷰
    /**
     * Built in setupEndCard. Its child views are looked up by VideoBannerView's id constants.
     */
    private VideoBannerView endCardLayout;  // 엔드카드 레이아웃
    private LinearLayout ctaLayout;         // CTA 버튼 레이아웃

    // 이미지 뷰
    private ImageView replayButton;         // 리플레이 버튼
    private ImageView closeButton;          // 닫기 버튼
    private ImageView iconImage;            // 아이콘 이미지
    private ImageView actionIcon;           // 액션 아이콘
    private ImageView backgroundImage;      // 배경 이미지
    private ImageView logoImage;            // 로고 이미지
    private ImageView poweredByLogo;        // Powered by 로고

    // 텍스트 뷰
    private TextView titleText;                // 타이틀 텍스트
    private TextView descriptionText;          // 설명 텍스트
    private TextView countdownText;         // 카운트다운 텍스트
    private TextView downloadCountText;        // 다운로드 수 텍스트
    private TextView actionText;            // 액션 텍스트

    // 평점 뷰
    private RatingBar ratingBar;               // 평점 바

    // 스케일링 변수들
    private double scaleX;
    private double scaleY;
    /**
     * Captured in onCreate before setupLayout forces landscape. onDestroy restores it.
     */
    private int originalOrientation;

    // 추가 변수들
    private boolean autoRedirect = false;
    /**
     * When non-empty after a successful reward, it is formatted into the reward toast.
     */
    private String rewardName = "";
    /**
     * Sent once per onCreate through the SDK's ad requester, and skipped when empty.
     */
    private String impressionUrl;
    /**
     * The current countdown runnable. startCountdown replaces it on every start or resume.
     */
    private Runnable progressTicker;

    // 다이얼로그 참조
    private DialogUtils.LoadingDialog loadingDialog;
    /**
     * Only one popup is tracked at a time. Every show method calls dismissDialog first so dialogs
     * never stack.
     */
    private DialogUtils.PopupDialog currentDialog;

    /**
     * When true, onPrepared dismisses the loading dialog and logs the start, but does not start
     * playback or the countdown.
     */
    private boolean infoModeOnly;
    /**
     * When true, completion skips the reward request. It is set on a successful reward, on result
     * codes 2000, 999 and 1000, and when the placement id is missing.
     */
    private boolean alreadyRewarded;
    private boolean missingPtid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the translucent, title-less theme applies to the window
        // being created.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);

        this.appContext = this.getApplicationContext();
        // Read before any orientation request, so it holds the caller's setting.
        this.originalOrientation = this.getRequestedOrientation();

        // The order matters: initialize loads config and scale factors, readIntentExtras fills the
        // campaign fields, setupLayout builds views from both, and loadVideo needs the video view
        // that setupLayout creates.
        this.initialize();
        this.readIntentExtras();
        this.setupLayout();
        this.loadVideo();
        // Runs after the layout exists. A recreated activity sends the impression again.
        this.sendImpression(this.appContext, this.impressionUrl);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the popup here keeps it from outliving the activity window.
        this.dismissDialog();

        if (this.videoView != null) {
            // Stops the media player behind the view, so no completion or error callback arrives
            // after destruction.
            this.videoView.stopPlayback();
        }

        if (this.rootLayout != null) {
            this.rootLayout.removeAllViews();
            this.rootLayout.removeAllViewsInLayout();
        }

        // Only launches that carry the "fromVideoAPI" extra report the close to the tracker.
        if (this.fromVideoApi && this.tracker != null) {
            this.tracker.notifyVideoClosed();
        }

        // Releases the shared video session. onCompletion marks that same session completed on the
        // first full play.
        AdSdk.getInstance().getVideoSession().release();
        // Returns the orientation to the value captured in onCreate.
        this.setRequestedOrientation(this.originalOrientation);
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.dismissDialog();

        if (this.videoView != null) {
            // The position is saved before pausing, so onResume can seek back to it.
            this.savedPosition = this.videoView.getCurrentPosition();
            this.videoView.pause();
            // The view stays hidden while paused. The resume runnable makes it visible again once
            // the screen is landscape.
            this.videoView.setVisibility(View.INVISIBLE);
            this.pausedByUser = true;
        }

        // The tracker session is marked inactive here and active again at the end of onResume.
        this.tracker.setSessionState(false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Requests sensor landscape when the SDK reports landscape, and fixed landscape
            // otherwise, matching setupLayout.
            if (AdSdk.getInstance().isLandscape()) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            if (this.pausedByUser && this.videoView != null) {
                // The runnable polls every 300 ms until the display reports landscape, then
                // resumes. For example, if rotation settles after 700 ms, checks run at 300, 600
                // and 900 ms, and playback restarts on the third.
                this.videoView.postDelayed(new Runnable() {
                    public void run() {
                        if (DisplayScaler.isLandscape(ApVideoAdActivity.this.appContext)) {
                            // Re-applies full-size layout params (-1 is MATCH_PARENT) after
                            // rotation, then shows, seeks and starts.
                            ApVideoAdActivity.this.videoView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
                            ApVideoAdActivity.this.videoView.setVisibility(View.VISIBLE);
                            ApVideoAdActivity.this.videoView.seekTo(ApVideoAdActivity.this.savedPosition);
                            ApVideoAdActivity.this.videoView.start();
                            ApVideoAdActivity.this.startCountdown();
                            // Resetting these flags makes taps toggle the overlay as during normal
                            // playback.
                            ApVideoAdActivity.this.videoFinished = false;
                            ApVideoAdActivity.this.pausedByUser = false;
                        } else {
                            ApVideoAdActivity.this.videoView.postDelayed(this, 300L);
                        }
                    }
                }, 300L);
            }

            // With no video URL, every resume shows this popup. The earlier dismissDialog call
            // keeps only one on screen.
            if (this.noVideoUrl) {
                this.dismissDialog();

                String title = this.config.defaultTitle;
                String message = this.config.endCardMessage;
                String confirmText = this.config.confirmButtonText;

                this.currentDialog = new DialogUtils.PopupDialog(
                        this,
                        DialogUtils.getDialogTheme(this),
                        title,
                        message,
                        0.7F,
                        confirmText,
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                ApVideoAdActivity.this.dismissDialog();
                                ApVideoAdActivity.this.finish();
                            }
                        },
                        true,
                        null
                );
                // Not cancelable, so the only way out is the confirm button, which finishes the
                // activity.
                this.currentDialog.setCancelable(false);
                this.currentDialog.show();
            }

            // Any exception in this method is swallowed, so on failure this line may be skipped.
            this.tracker.setSessionState(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored until the video has completed once. After that it finishes the activity,
        // including during a replay.
        if (this.videoCompleted) {
            this.finish();
        }
    }

    /**
     * 애플리케이션 초기화
     */
    private void initialize() {
        // The config must be loaded before any dialog reads its strings.
        this.config = AdConfig.getInstance(this.appContext);
        this.config.load();
        // Gives the static BitmapCache a context before any image load or video download uses it.
        BitmapCache.context = this.appContext;

        this.videoCompleted = false;
        this.noVideoUrl = false;
        this.tracker = RewardVideoManager.getInstance(this.appContext);

        // A transparent fill with a 2 px white outline and 8 px rounded corners, used behind the
        // action area.
        this.buttonBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.TRANSPARENT, Color.TRANSPARENT}
        );
        this.buttonBackground.setShape(GradientDrawable.RECTANGLE);
        this.buttonBackground.setCornerRadius(8f);
        this.buttonBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.buttonBackground.setStroke(2, Color.parseColor("#ffffffff"));

        // An oval filled with the given color pair and ringed by a 3 px white stroke, used behind
        // the countdown text.
        this.countdownBackground = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{1711276032, 1711276032}
        );
        this.countdownBackground.setShape(GradientDrawable.OVAL);
        this.countdownBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        this.countdownBackground.setStroke(3, Color.parseColor("#ffffffff"));

        // updateScale must run before the getters. Every size below multiplies a design value by
        // these factors; with scaleX 1.5, for example, a 44-unit button becomes 66 px.
        ScreenScale.updateScale(this);
        this.scaleX = ScreenScale.getScaleX();
        this.scaleY = ScreenScale.getScaleY();

        // API URL 설정
        this.conversionUrl = RewardVideoManager.enabled
                ? "https://staging.api.example/ap/v3/cmm/conversion/conversionservice.svc/CompleteRewardVideo?"
                : "https://api.example/ap/v3/cmm/conversion/conversionservice.svc/CompleteRewardVideo?";

    }

    /**
     * 오버레이를 표시하고 지정한 시간(초) 후 숨김 태스크 예약
     */
    private void showOverlayDelayed(int delaySeconds) {
        try {
            // An overlay that is already showing returns early, so no new hide task is scheduled.
            if (this.overlayLayout.isShown()) {
                return;
            }

            this.overlayLayout.setVisibility(View.VISIBLE);
            this.overlayVisible = true;

            // Both branches end with exactly one pending hide task after delaySeconds × 1000 ms,
            // for example 3000 ms for 3. When a task is already pending, it is removed first so
            // the timer restarts.
            if (this.overlayReady) {
                this.mainHandler.postDelayed(this.hideOverlayTask, delaySeconds * 1000);
                this.overlayReady = false;
            } else {
                this.mainHandler.removeCallbacks(this.hideOverlayTask);
                this.mainHandler.postDelayed(this.hideOverlayTask, delaySeconds * 1000);
                this.overlayReady = false;
            }
        } catch (Exception e) {
            Logger.logException(Thread.currentThread(), e);
        }
    }

    /**
     * 노출 URL 전송
     */
    private void sendImpression(Context context, String url) {
        // Nothing is sent when StringUtils.isNotEmpty rejects the URL.
        if (!StringUtils.isNotEmpty(url)) {
            return;
        }
        AdSdk.getInstance().getAdRequester().sendImpression(context, AdRequester.AdType.IMPRESSION, url);
    }

    /**
     * 드로어블 생성 메서드 (별 이미지용)
     */
    private Drawable createProgressDrawable(Bitmap[] starBitmaps) {
        // These ids are assigned to layers 0, 1 and 2 in order, so the RatingBar finds its
        // background, secondary-progress and progress layers.
        int[] stateIds = new int[]{android.R.id.background, android.R.id.secondaryProgress, android.R.id.progress};
        // Eight values give each of the four corners an x and y radius of 5 px.
        float[] cornerRadii = new float[]{5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f, 5.0f};
        final Drawable[] layers = new Drawable[3];

        for (int i = 0; i < 3; i++) {
            ShapeDrawable shapeDrawable = new ShapeDrawable(new RoundRectShape(cornerRadii, null, null));
            // REPEAT tiles the star bitmap across the bar's width, and CLAMP keeps a single row
            // vertically.
            BitmapShader shader = new BitmapShader(starBitmaps[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
            shapeDrawable.getPaint().setShader(shader);
            // The clip reveals the layer from the left in proportion to its level. The progress
            // layer therefore shows full stars up to the rating, for example 70% of the width for
            // 3.5 out of 5.
            final ClipDrawable clipDrawable = new ClipDrawable(shapeDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);

            // The background layer is left unclipped, so the whole row of stars stays visible
            // behind the progress.
            if (i == 0) {
                layers[0] = shapeDrawable;
            } else {
                layers[i] = clipDrawable;
            }
        }

        final LayerDrawable layerDrawable = new LayerDrawable(layers);
        for (int i = 0; i < 3; i++) {
            layerDrawable.setId(i, stateIds[i]);
        }

        return layerDrawable;
    }

    /**
     * 텍스트 스타일 설정
     */
    private void setStyledText(TextView textView, String text, int textSize, int color) {
        // The size is in pixels, scaled by scaleY and truncated; for example, 32 with scaleY 1.5
        // gives 48 px.
        textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (textSize * this.scaleY));
        textView.setTextColor(color);
    }

    /**
     * 오버레이 숨김 태스크
     */
    private Runnable hideOverlayTask = new Runnable() {
        // Runs on mainHandler after the delay set in showOverlayDelayed.
        public void run() {
            try {
                // Marks that no hide task is pending any longer.
                ApVideoAdActivity.this.overlayReady = true;

                // If the video finished while the task was waiting, the overlay is kept or shown
                // instead of hidden, so the end card stays up.
                if (ApVideoAdActivity.this.videoFinished) {
                    ApVideoAdActivity.this.overlayVisible = true;
                    if (ApVideoAdActivity.this.overlayLayout.isShown()) {
                        return;
                    }
                    ApVideoAdActivity.this.overlayLayout.setVisibility(View.VISIBLE);
                } else {
                    // During playback, the overlay is hidden only while it is flagged visible.
                    if (ApVideoAdActivity.this.overlayVisible) {
                        ApVideoAdActivity.this.overlayLayout.setVisibility(View.GONE);
                        ApVideoAdActivity.this.overlayVisible = false;
                    }
                }
            } catch (Exception e) {
                Logger.logException(Thread.currentThread(), e);
            }
        }
    };

    /**
     * API 응답 처리
     */
    private void handleRewardResponse(ApiResponse response) {
        // The loading dialog is dismissed first, whatever the outcome.
        this.dismissLoading();

        // A transport error goes straight to the retry dialog.
        if (response != null && response.isError()) {
            this.showRewardFailDialog();
            return;
        }

        // A null response or an empty body falls to the else branch below and shows the retry
        // dialog.
        if (response != null && response.getBody().length() > 0) {
            try {
                // 응답 파싱 전 로깅
                RewardLogger.logSimple(
                        this.appContext,
                        this.logTag,
                        "return string = " + response.getBody(),
                        Log.DEBUG
                );

                // JSON 응답 파싱
                JSONObject jsonResponse = new JSONObject(response.getBody());
                // getBoolean, getInt and getString throw JSONException when a key is missing or
                // mistyped. The catch below then shows the retry dialog.
                boolean result = jsonResponse.getBoolean("Result");
                int resultCode = jsonResponse.getInt("ResultCode");
                String resultMessage = jsonResponse.getString("ResultMsg");

                // On success, the reward is recorded so later completions skip the request.
                if (result) {
                    // 성공 케이스: 리워드 지급 완료
                    this.alreadyRewarded = true;

                    // 리워드 메시지 표시
                    if (this.rewardName != null && this.rewardName.length() > 0) {
                        // config.rewardToastFormat receives rewardName as its single format
                        // argument.
                        String message = String.format(config.rewardToastFormat, this.rewardName);
                        Toast.makeText(
                                this.appContext,
                                message,
                                Toast.LENGTH_LONG
                        ).show();
                    }

                    // 자동 리다이렉트 처리
                    if (this.autoRedirect) {
                        this.openInBrowser(this.redirectUrl);
                    }
                } else {
                    // 실패 케이스: 다양한 오류 처리
                    if (resultCode == 2000) {
                        // 이미 보상을 받은 경우
                        this.alreadyRewarded = true;

                        // A failure while showing the toast is absorbed, so the redirect below
                        // still runs.
                        try {
                            Toast.makeText(
                                    this.appContext,
                                    this.config.alreadyRewardedMessage,
                                    Toast.LENGTH_LONG
                            ).show();
                        } catch (Exception e) {
                            // 토스트 표시 실패 무시
                        }

                        // 자동 리다이렉트 처리
                        if (this.autoRedirect) {
                            this.openInBrowser(this.redirectUrl);
                        }
                    } else if (resultCode == 999 || resultCode == 1000) {
                        // 특정 오류 코드 처리
                        this.alreadyRewarded = true;
                        // Shows the server's own message with a close-only button. alreadyRewarded
                        // is set first, so a replay will not request again.
                        this.showDialog(this.config.dialogTitle, resultMessage);
                    } else {
                        // 기타 오류
                        this.showRewardFailDialog();
                    }
                }
            } catch (JSONException jsonException) {
                // JSON 파싱 오류
                this.showRewardFailDialog();
                // Any other result code, and any parse failure, leaves alreadyRewarded false, so
                // the user can retry.
                jsonException.printStackTrace();
            }
        } else {
            // 빈 응답
            this.showRewardFailDialog();
        }
    }

    /**
     * 보상 실패 다이얼로그 표시
     */
    private void showRewardFailDialog() {
        // Retry shows a non-cancelable loading dialog and sends the request again. Cancel only
        // closes the popup and leaves alreadyRewarded false, so the next completion after a replay
        // requests again.
        try {
            this.dismissDialog();

            String title = this.config.dialogTitle;
            String message = this.config.rewardFailMessage;
            String retryText = this.config.retryButtonText;
            String cancelText = this.config.cancelButtonText;

            this.currentDialog = new DialogUtils.PopupDialog(
                    this,
                    DialogUtils.getDialogTheme(this),
                    title,
                    message,
                    0.7F,
                    retryText,
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            ApVideoAdActivity.this.dismissDialog();
                            ApVideoAdActivity.this.showLoading(false);
                            // The reply comes back through onResponse, and handleRewardResponse
                            // dismisses the loading dialog.
                            ApVideoAdActivity.this.requestReward();
                        }
                    },
                    cancelText,
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            ApVideoAdActivity.this.dismissDialog();
                        }
                    },
                    true,
                    null
            );
            // Not cancelable, so the user must choose retry or cancel.
            this.currentDialog.setCancelable(false);
            this.currentDialog.show();
        } catch (Exception e) {
            // 다이얼로그 표시 실패 무시
        }
    }

    /**
     * 오류 다이얼로그 표시
     */
    private void showErrorDialog(String message) {
        // Used for playback errors. Confirming finishes the activity.
        try {
            this.dismissDialog();

            String title = this.config.defaultTitle;
            String confirmText = this.config.confirmButtonText;

            this.currentDialog = new DialogUtils.PopupDialog(
                    this,
                    DialogUtils.getDialogTheme(this),
                    title,
                    message,
                    0.7F,
                    confirmText,
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            ApVideoAdActivity.this.dismissDialog();
                            ApVideoAdActivity.this.finish();
                        }
                    },
                    true,
                    null
            );
            // Not cancelable, so confirming and finishing is the only way out.
            this.currentDialog.setCancelable(false);
            this.currentDialog.show();
        } catch (Exception e) {
            // 다이얼로그 표시 실패 무시
        }
    }

    /**
     * 정보 다이얼로그 표시
     */
    private void showDialog(String title, String message) {
        // Confirming only closes the popup; the activity and any end card stay.
        try {
            this.dismissDialog();

            String confirmText = this.config.confirmButtonText;

            this.currentDialog = new DialogUtils.PopupDialog(
                    this,
                    DialogUtils.getDialogTheme(this),
                    title,
                    message,
                    0.7F,
                    confirmText,
                    new View.OnClickListener() {
                        public void onClick(View view) {
                            ApVideoAdActivity.this.dismissDialog();
                        }
                    },
                    true,
                    null
            );
            this.currentDialog.setCancelable(false);
            this.currentDialog.show();
        } catch (Exception e) {
            // 다이얼로그 표시 실패 무시
        }
    }

    /**
     * 인텐트 엑스트라 읽기
     */
    private void readIntentExtras() {
        // String extras that are absent read as null. Only the rating, ad type and boolean flags
        // have defaults.
        Intent intent = this.getIntent();

        // 캠페인 정보 추출
        this.campaignKey = intent.getStringExtra("cKey");
        this.placementId = intent.getStringExtra("ptid");
        this.averageRating = intent.getDoubleExtra("averageRating", 0.0);
        this.landscapeImageUrl = intent.getStringExtra("landscapeImageURL");
        this.clickAction = intent.getStringExtra("clickAction");
        this.campaignDescription = intent.getStringExtra("campaignDescription");
        this.iconUrl = intent.getStringExtra("iconImageURL");
        this.campaignName = intent.getStringExtra("campaignName");
        this.downloadCount = intent.getStringExtra("numberOfDownloads");
        this.redirectUrl = intent.getStringExtra("redirectURL");
        this.videoUrl = intent.getStringExtra("videoURL");
        this.adType = intent.getIntExtra("ADType", typeCodeOne);
        this.autoRedirect = intent.getBooleanExtra("AutoRedirect", false);
        this.fromVideoApi = intent.getBooleanExtra("fromVideoAPI", false);
        this.rewardName = intent.getStringExtra("rewardName");
        this.impressionUrl = intent.getStringExtra("impressionURL");

        // 비디오 URL 검증
        this.missingPtid = false;
        // A null or empty URL marks the ad as having no video.
        if (this.videoUrl == null || this.videoUrl.length() <= 0) {
            this.noVideoUrl = true;
        } else if (Build.VERSION.SDK_INT < 14 && this.videoUrl.contains("https://")) {
            this.videoUrl = this.videoUrl.replace("https://", "http://");
        }

        // Placement ID 검증
        if (this.placementId == null || this.placementId.length() <= 0) {
            // Without a placement id no reward can be requested, so the ad is treated as already
            // rewarded.
            this.alreadyRewarded = true;
            this.missingPtid = true;
        }

        // API 클라이언트 초기화
        if (this.apiClient == null) {
            // Created once and reused by every reward request and retry.
            this.apiClient = new HttpRequester(this.appContext);
        }
    }

    /**
     * 비디오 로드
     */
    private void loadVideo() {
        try {
            // With no URL nothing is loaded, so onPrepared never fires.
            if (!this.noVideoUrl) {
                // 권한 확인
                if (this.hasPermission(this.appContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // A non-null path means a cached copy exists, and that file is played instead
                    // of the network stream.
                    String cachedVideoPath = BitmapCache.getCacheFilePath(this.videoUrl, true);

                    if (cachedVideoPath != null) {
                        // 로컬 캐시 파일 사용
                        RewardLogger.logSimple(
                                this.appContext,
                                this.logTag,
                                "isLocalFileExist path : " + cachedVideoPath,
                                Log.DEBUG
                        );

                        this.videoView.setVideoPath(cachedVideoPath);
                    } else {
                        // 스트리밍으로 재생
                        RewardLogger.logSimple(
                                this.appContext,
                                this.logTag,
                                "isLocalFileExist : FALSE",
                                Log.DEBUG
                        );

                        this.videoView.setVideoURI(Uri.parse(this.videoUrl));
                        // Streams this time and starts a download, so a later showing can use the
                        // cached file.
                        BitmapCache.download(this.videoUrl);
                    }
                } else {
                    // 권한 없음 - 스트리밍
                    RewardLogger.logSimple(
                            this.appContext,
                            this.logTag,
                            "checkPermission : FALSE",
                            Log.DEBUG
                    );

                    // Without storage permission, the video is streamed and never cached.
                    Uri videoUri = Uri.parse(this.videoUrl);
                    this.videoView.setVideoURI(videoUri);
                }
            }
        } catch (Exception e) {
            // 비디오 로드 실패 무시
        }
    }

    /**
     * 카운트다운 시작
     */
    private void startCountdown() {
        // Only the field is replaced. The new ticker runs at once and reposts itself.
        if (this.progressTicker != null) {
            this.progressTicker = null;
        }

        this.progressTicker = new Runnable() {
            public void run() {
                try {
                    if (ApVideoAdActivity.this.countdownText != null) {
                        int currentPosition = ApVideoAdActivity.this.videoView.getCurrentPosition();
                        // Integer division truncates. For example, a duration of 30000 ms at
                        // position 12500 ms gives 17500 / 1000 = 17.
                        int remainingSeconds = (ApVideoAdActivity.this.videoDurationMs - currentPosition) / 1000;

                        // The position must be above zero, so the badge and logo stay hidden until
                        // playback has actually advanced.
                        if (remainingSeconds > 0 && currentPosition > 0) {
                            ApVideoAdActivity.this.countdownText.setText(String.valueOf(remainingSeconds));
                            ApVideoAdActivity.this.countdownText.setVisibility(View.VISIBLE);
                            ApVideoAdActivity.this.countdownText.bringToFront();

                            ApVideoAdActivity.this.logoImage.setVisibility(View.VISIBLE);
                            ApVideoAdActivity.this.logoImage.bringToFront();

                            ApVideoAdActivity.this.updateCountdownLayout();
                        } else {
                            ApVideoAdActivity.this.countdownText.setVisibility(View.INVISIBLE);
                            ApVideoAdActivity.this.logoImage.setVisibility(View.INVISIBLE);
                        }

                        // Reposts every 100 ms while at least a full second remains. For example,
                        // at 29200 of 30000 ms the remainder truncates to 0, the badge hides and
                        // ticking stops.
                        if (ApVideoAdActivity.this.progressTicker != null && remainingSeconds > 0) {
                            ApVideoAdActivity.this.countdownText.postDelayed(ApVideoAdActivity.this.progressTicker, 100L);
                        }
                    }
                } catch (Exception e) {
                    // 카운트다운 예외 무시
                }
            }
        };

        this.progressTicker.run();
    }

    /**
     * 권한 확인
     */
    private boolean hasPermission(Context context, String permission) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // PackageManager.checkPermission reports whether this package holds the permission.
            // Any exception is treated as not granted.
            if (packageManager.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void onResponse(int requestType, ApiResponse response) {
        // 16: 리워드 요청
        switch (requestType) {
            // 16 is the request type that requestReward passes to the client. Other types are
            // ignored.
            case 16:
                this.handleRewardResponse(response);
                break;
        }
    }

    /**
     * 리워드 요청
     */
    private void requestReward() {
        // The placement id is sent as authkey and, together with the campaign key, feeds
        // NetworkUtils.hmacMd5 to form the sign parameter. The network type is appended as the
        // third parameter.
        String appKey = this.placementId;
        String secretKey = this.campaignKey;

        try {
            // 서명 생성
            String signature = NetworkUtils.hmacMd5(secretKey, appKey);

            // 요청 파라미터 구성
            String requestParams = String.format(
                    "authkey=%s&sign=%s&network=%s",
                    this.placementId,
                    signature,
                    NetworkUtils.getNetworkType(this.appContext)
            );

            // API 요청 전송
            this.apiClient.request(
                    16,
                    this.conversionUrl,
                    requestParams,
                    this
            );
        } catch (Exception e) {
            // Failures building or sending the request are only printed.
            e.printStackTrace();
        }
    }

    /**
     * 레이아웃 설정
     */
    private void setupLayout() {
        // 루트 레이아웃 생성
        this.rootLayout = new FrameLayout(this.appContext);
        // -1 is MATCH_PARENT. setupLayout then forces landscape, installs this root, adds the
        // video view before the overlay so the overlay draws above it, and shows a cancelable
        // loading dialog until onPrepared.
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(-1, -1);
        rootParams.gravity = Gravity.TOP;
        this.rootLayout.setLayoutParams(rootParams);

        // 화면 방향 설정
        this.setRequestedOrientation(
                AdSdk.getInstance().isLandscape()
                        ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        );

        // 컨텐츠 뷰 설정
        this.setContentView(this.rootLayout);

        // 비디오뷰 설정
        this.setupVideoView();

        // 오버레이 설정
        this.setupOverlay();

        // 로딩 표시
        this.showLoading(true);
    }

    /**
     * 비디오뷰 설정
     */
    private void setupVideoView() {
        // 비디오뷰 생성
        this.videoView = new CustomVideoView(this.appContext, null);
        // The video fills the root and is its first child, so everything added later draws on top
        // of it.
        this.videoView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        this.rootLayout.setBackgroundResource(android.R.color.transparent);
        this.rootLayout.addView(this.videoView);

        // 카운트다운 텍스트 설정
        this.countdownText = new TextView(this.appContext);
        this.countdownText.setTextColor(Color.WHITE);
        this.countdownText.setGravity(Gravity.CENTER);
        this.countdownText.setBackgroundDrawable(this.countdownBackground);
        // A 24-unit text size scaled by scaleY. The badge stays invisible until the ticker has a
        // positive remaining time.
        this.countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (24.0 * this.scaleY));
        this.countdownText.setVisibility(View.INVISIBLE);

        // 로고 이미지 설정
        this.logoImage = new ImageView(this.appContext);
        // The logo sits opposite the countdown at the bottom. The ticker shows and hides the two
        // together.
        this.logoImage.setImageResource(R.mipmap.logo_adpopcorn_video);

        this.rootLayout.addView(this.countdownText);
        this.rootLayout.addView(this.logoImage);

        // Sets the initial positions. The ticker re-applies them on every visible tick.
        this.updateCountdownLayout();

        // 비디오 준비 완료 리스너
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Dismisses the startup loading dialog, then starts playback unless infoModeOnly is
            // set.
            public void onPrepared(MediaPlayer mediaPlayer) {
                try {
                    RewardLogger.logSimple(
                            ApVideoAdActivity.this.appContext,
                            ApVideoAdActivity.this.logTag,
                            "onPrepared : videoAdInfoMode : " + ApVideoAdActivity.this.infoModeOnly,
                            Log.DEBUG
                    );

                    ApVideoAdActivity.this.dismissLoading();

                    // 비디오 재생
                    if (!ApVideoAdActivity.this.infoModeOnly) {
                        // The duration is captured on every prepare, so the countdown works
                        // against the current source.
                        ApVideoAdActivity.this.videoDurationMs = ApVideoAdActivity.this.videoView.getDuration();
                        ApVideoAdActivity.this.videoView.start();
                        ApVideoAdActivity.this.startCountdown();
                        ApVideoAdActivity.this.videoFinished = false;
                        ApVideoAdActivity.this.overlayVisible = false;
                        // The overlay is hidden while the video plays, and taps toggle it
                        // afterwards.
                        ApVideoAdActivity.this.overlayLayout.setVisibility(View.GONE);
                    }

                    // 추적 로그
                    ApVideoAdActivity.this.tracker.logCustomEvent("start_video", "");
                } catch (Exception e) {
                    // 예외 처리
                }
            }
        });

        // 비디오 완료 리스너
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Closes any popup, marks completion, shows the end-card overlay with its buttons,
            // then either requests the reward or, when already rewarded, optionally redirects.
            public void onCompletion(MediaPlayer mediaPlayer) {
                try {
                    RewardLogger.logSimple(
                            ApVideoAdActivity.this.appContext,
                            ApVideoAdActivity.this.logTag,
                            "onCompletion",
                            Log.DEBUG
                    );

                    ApVideoAdActivity.this.dismissDialog();
                    // Only the first completion marks the session completed; replays skip it.
                    if (!ApVideoAdActivity.this.videoCompleted) {
                        AdSdk.getInstance().getVideoSession().markCompleted();
                    }
                    ApVideoAdActivity.this.videoCompleted = true;
                    ApVideoAdActivity.this.videoFinished = true;

                    // 오버레이 표시
                    if (ApVideoAdActivity.this.videoFinished) {
                        ApVideoAdActivity.this.overlayVisible = true;
                        // The 3-second hide task will find videoFinished true and keep the overlay
                        // shown.
                        ApVideoAdActivity.this.showOverlayDelayed(3);

                        // The replay and close buttons start as GONE in setupButtons and appear
                        // only after a completion.
                        if (ApVideoAdActivity.this.replayButton != null && !ApVideoAdActivity.this.replayButton.isShown()) {
                            ApVideoAdActivity.this.replayButton.setVisibility(View.VISIBLE);
                        }

                        if (ApVideoAdActivity.this.closeButton != null && !ApVideoAdActivity.this.closeButton.isShown()) {
                            ApVideoAdActivity.this.closeButton.setVisibility(View.VISIBLE);
                        }
                    }

                    // 리워드 요청 처리
                    if (ApVideoAdActivity.this.alreadyRewarded) {
                        RewardLogger.logSimple(
                                ApVideoAdActivity.this.appContext,
                                ApVideoAdActivity.this.logTag,
                                "Free Ad or already participated",
                                Log.DEBUG
                        );

                        if (ApVideoAdActivity.this.autoRedirect) {
                            ApVideoAdActivity.this.openInBrowser(ApVideoAdActivity.this.redirectUrl);
                        }
                    } else {
                        // The request is sent without a loading dialog. handleRewardResponse
                        // dismisses any loading dialog that is showing.
                        ApVideoAdActivity.this.requestReward();
                    }

                    // 비디오 완료 추적 로그
                    ApVideoAdActivity.this.tracker.logCustomEvent("complete_video", "");
                } catch (Exception e) {
                    // An exception anywhere above only clears the loading dialog.
                    ApVideoAdActivity.this.dismissLoading();
                }
            }
        });

        // 비디오 에러 리스너
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            // Logs the error codes, hides the countdown, logs the event to the tracker, and shows
            // an error dialog whose confirm button finishes the activity.
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                RewardLogger.logSimple(
                        ApVideoAdActivity.this.appContext,
                        ApVideoAdActivity.this.logTag,
                        "onError : what : " + what + ", extra : " + extra,
                        Log.DEBUG
                );

                ApVideoAdActivity.this.dismissLoading();
                ApVideoAdActivity.this.countdownText.setVisibility(View.GONE);

                // 비디오 에러 추적 로그
                ApVideoAdActivity.this.tracker.logCustomEvent("error_video", "");

                AdConfig config = ApVideoAdActivity.this.config;

                String errorMessage;
                // These extra values are the MediaPlayer error codes for I/O, malformed,
                // unsupported and timed-out media. Any other value uses the playback message.
                if (extra == -1004) {
                    // 입출력 에러
                    errorMessage = ApVideoAdActivity.this.config.networkErrorMessage;
                } else if (extra == -1007) {
                    // 잘못된 형식
                    errorMessage = ApVideoAdActivity.this.config.playbackErrorMessage;
                } else if (extra == -1010) {
                    // 지원하지 않는 형식
                    errorMessage = ApVideoAdActivity.this.config.serverErrorMessage;
                } else if (extra == -110) {
                    // 타임아웃 에러
                    errorMessage = ApVideoAdActivity.this.config.timeoutMessage;
                } else {
                    // 기타 에러
                    errorMessage = ApVideoAdActivity.this.config.playbackErrorMessage;
                }

                ApVideoAdActivity.this.showErrorDialog(errorMessage);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });

        // 루트 레이아웃 클릭 리스너
        this.rootLayout.setOnClickListener(new View.OnClickListener() {
            // After completion, a tap only brings the overlay up with a 3-second task that keeps
            // it shown. During playback, taps toggle it: a hidden overlay is shown with a 3-second
            // auto-hide, and a shown one is hidden at once.
            public void onClick(View view) {
                if (ApVideoAdActivity.this.videoFinished) {
                    if (!ApVideoAdActivity.this.overlayVisible) {
                        ApVideoAdActivity.this.overlayVisible = true;
                    }

                    if (ApVideoAdActivity.this.overlayLayout.isShown()) {
                        return;
                    }

                    ApVideoAdActivity.this.showOverlayDelayed(3);
                } else {
                    if (ApVideoAdActivity.this.overlayVisible) {
                        ApVideoAdActivity.this.overlayVisible = false;
                        if (!ApVideoAdActivity.this.overlayLayout.isShown()) {
                            return;
                        }

                        // Hides immediately. Any pending hide task will later find overlayVisible
                        // false and do nothing.
                        ApVideoAdActivity.this.overlayLayout.setVisibility(View.GONE);
                    } else {
                        ApVideoAdActivity.this.overlayVisible = true;
                        if (ApVideoAdActivity.this.overlayLayout.isShown()) {
                            return;
                        }

                        // Shows the overlay and schedules its automatic hide after 3 seconds.
                        ApVideoAdActivity.this.showOverlayDelayed(3);
                    }
                }
            }
        });
    }

    /**
     * 카운트다운 레이아웃 업데이트
     */
    private void updateCountdownLayout() {
        // 카운트다운 텍스트 레이아웃 설정
        FrameLayout.LayoutParams countdownParams = new FrameLayout.LayoutParams(
                (int) (44.0 * this.scaleX),
                (int) (44.0 * this.scaleX)
        );
        // Both sides of the badge use scaleX so the oval stays a circle; the margins place it at
        // the bottom left.
        countdownParams.leftMargin = (int) (15.0 * this.scaleX);
        countdownParams.bottomMargin = (int) (10.0 * this.scaleY);
        countdownParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        this.countdownText.setLayoutParams(countdownParams);

        // 로고 이미지 레이아웃 설정
        FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(
                (int) (127.0 * this.scaleX),
                (int) (44.0 * this.scaleY)
        );
        // The 127 × 44 logo is anchored at the bottom right with matching margins.
        logoParams.rightMargin = (int) (15.0 * this.scaleX);
        logoParams.bottomMargin = (int) (10.0 * this.scaleY);
        logoParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        this.logoImage.setLayoutParams(logoParams);
    }

    /**
     * 오버레이 설정
     */
    private void setupOverlay() {
        // 오버레이 레이아웃 생성
        this.overlayLayout = new FrameLayout(this.appContext);
        this.overlayLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // Added after the video, countdown and logo, so the overlay covers them. bringToFront
        // below enforces this again.
        this.rootLayout.addView(this.overlayLayout);

        // 배경 이미지 설정
        this.setupBackgroundImage();

        // 버튼 설정
        this.setupButtons();

        // 엔드카드 설정
        this.setupEndCard();

        // 오버레이를 맨 앞으로
        this.overlayLayout.bringToFront();

        // 기본적으로 숨김
        this.overlayLayout.setVisibility(View.GONE);
        this.overlayVisible = false;
    }

    /**
     * 배경 이미지 설정
     */
    private void setupBackgroundImage() {
        this.backgroundImage = new ImageView(this.appContext);
        this.backgroundImage.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // FIT_START aligns the image to the top-left, and the black background fills any space the
        // image leaves.
        this.backgroundImage.setScaleType(ScaleType.FIT_START);
        this.backgroundImage.setBackgroundColor(Color.BLACK);

        // 배경 이미지 로드
        if (this.landscapeImageUrl != null && this.landscapeImageUrl.length() > 0) {
            // Width and height of 0 are passed, and the callback sets the loaded bitmap. With no
            // URL, the view stays plain black.
            BitmapCache.load(
                    this.landscapeImageUrl,
                    this.backgroundImage,
                    0,
                    0,
                    new BitmapCallback() {
                        public void onBitmapLoaded(Bitmap bitmap) {
                            ApVideoAdActivity.this.backgroundImage.setImageBitmap(bitmap);
                        }
                    }
            );
        }

        // Added first, so the button row and end card draw above the background.
        this.overlayLayout.addView(this.backgroundImage);
    }

    /**
     * 버튼들 설정
     */
    private void setupButtons() {
        // 버튼 컨테이너 생성
        LinearLayout buttonContainer = new LinearLayout(this.appContext);
        // Full width (-1) and wrapped height (-2), padded by 10 scaled units on every side.
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, -2);
        buttonContainer.setPadding(
                (int) (10.0 * this.scaleX),
                (int) (10.0 * this.scaleY),
                (int) (10.0 * this.scaleX),
                (int) (10.0 * this.scaleY)
        );
        buttonContainer.setLayoutParams(containerParams);
        buttonContainer.setOrientation(LinearLayout.HORIZONTAL);

        // 리플레이 버튼
        this.replayButton = new ImageView(this.appContext);
        LinearLayout.LayoutParams replayParams = new LinearLayout.LayoutParams(
                (int) (44.0 * this.scaleX),
                (int) (44.0 * this.scaleX)
        );
        replayParams.gravity = Gravity.CENTER_VERTICAL;
        this.replayButton.setLayoutParams(replayParams);
        this.replayButton.setImageResource(R.mipmap.ic_replay);
        this.replayButton.setOnClickListener(this.buttonClickListener);
        // Tag 1 routes clicks to the replay branch of buttonClickListener.
        this.replayButton.setTag(this.typeCodeOne);
        this.replayButton.setVisibility(View.GONE);

        // 스페이서
        TextView spacer = new TextView(this.appContext);
        // With weight 1 and zero width, the spacer takes all spare width, pushing the close button
        // to the right edge.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (44.0 * this.scaleY), 1.0F));

        // 닫기 버튼
        this.closeButton = new ImageView(this.appContext);
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(
                (int) (44.0 * this.scaleX),
                (int) (44.0 * this.scaleX)
        );
        closeParams.gravity = Gravity.CENTER_VERTICAL;
        this.closeButton.setLayoutParams(closeParams);
        this.closeButton.setImageResource(R.mipmap.ic_close_video);
        this.closeButton.setOnClickListener(this.buttonClickListener);
        // Tag 3 routes clicks to the close branch, which finishes the activity.
        this.closeButton.setTag(this.typeCodeThree);
        this.closeButton.setVisibility(View.GONE);

        buttonContainer.addView(this.replayButton);
        buttonContainer.addView(spacer);
        buttonContainer.addView(this.closeButton);

        this.overlayLayout.addView(buttonContainer);
    }

    /**
     * 엔드카드 설정
     */
    private void setupEndCard() {
        // 엔드카드 레이아웃 생성
        this.endCardLayout = new VideoBannerView(this.appContext);
        // Vertical with bottom gravity, so the end-card content sits at the bottom of the overlay
        // while the button row stays at the top.
        this.endCardLayout.setOrientation(LinearLayout.VERTICAL);
        this.endCardLayout.setGravity(Gravity.BOTTOM);
        this.overlayLayout.addView(this.endCardLayout);

        // UI 컴포넌트 찾기
        this.iconImage = (ImageView) this.endCardLayout.findViewById(VideoBannerView.ICON_ID);
        this.titleText = (TextView) this.endCardLayout.findViewById(VideoBannerView.TITLE_ID);
        this.descriptionText = (TextView) this.endCardLayout.findViewById(VideoBannerView.DESCRIPTION_ID);
        this.ratingBar = (RatingBar) this.endCardLayout.findViewById(VideoBannerView.RATING_ID);
        this.downloadCountText = (TextView) this.endCardLayout.findViewById(VideoBannerView.DOWNLOADCOUNT_ID);
        this.ctaLayout = (LinearLayout) this.endCardLayout.findViewById(VideoBannerView.CTAVIEW_ID);
        this.actionIcon = (ImageView) this.endCardLayout.findViewById(VideoBannerView.ACTIONICON_ID);
        this.actionText = (TextView) this.endCardLayout.findViewById(VideoBannerView.ACTIONTEXT_ID);
        this.poweredByLogo = (ImageView) this.endCardLayout.findViewById(VideoBannerView.POWEREDBY_ID);

        // 타이틀 설정
        this.setStyledText(this.titleText, this.campaignName, 32, Color.parseColor("#7ddb13"));

        // 설명 텍스트 처리
        if (this.campaignDescription != null) {
            // Html.fromHtml folds raw newlines into spaces, so they become <br> first. "A\nB" thus
            // still renders on two lines.
            this.campaignDescription = this.campaignDescription.replaceAll("\n", "<br>");
        }

        this.setStyledText(this.descriptionText,
                Html.fromHtml(this.campaignDescription != null ? this.campaignDescription : "").toString(),
                24,
                Color.parseColor("#ffffff")
        );

        // 아이콘 이미지 로드
        BitmapCache.load(
                this.iconUrl,
                this.iconImage,
                (int) (128.0 * this.scaleX),
                (int) (128.0 * this.scaleX),
                new BitmapCallback() {
                    // The icon is requested at 128 × 128 units, both scaled by scaleX to keep it
                    // square.
                    public void onBitmapLoaded(Bitmap bitmap) {
                        ApVideoAdActivity.this.iconImage.setImageBitmap(bitmap);
                    }
                }
        );

        // 광고 타입별 설정
        String language = Locale.getDefault().getLanguage();
        int actionIconRes;

        // Type 1 shows the download label and icon plus the download count. Type 2 shows the
        // "more" label and icon and hides the rating.
        if (this.adType == this.typeCodeOne) {
            this.setStyledText(this.actionText, this.config.downloadButtonText, 26, Color.parseColor("#ffffff"));
            actionIconRes = R.mipmap.ic_download;
            this.setStyledText(this.downloadCountText, this.downloadCount, 24, Color.parseColor("#ffffff"));
            this.downloadCountText.setGravity(Gravity.CENTER_VERTICAL);
        } else if (this.adType == this.typeCodeTwo) {
            this.setStyledText(this.actionText, this.config.moreButtonText, 26, Color.parseColor("#ffffff"));
            actionIconRes = R.mipmap.ic_more;
            this.ratingBar.setVisibility(View.GONE);
        } else {
            // -1 marks that no icon resource was chosen, so the icon view keeps its default.
            actionIconRes = -1;
        }

        // 일본어 설정
        if (language != null && language.contains("ja")) {
            // For language codes containing "ja", the action text shrinks from 26 to 22 scaled
            // units.
            this.actionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (22.0 * this.scaleY));
        }

        // 클릭 액션 텍스트 설정
        if (this.clickAction != null && this.clickAction.length() > 0) {
            // A server-provided label overrides the type-based label, but not its size.
            this.actionText.setText(this.clickAction);
        }

        // 액션 아이콘 설정
        if (actionIconRes != -1) {
            this.actionIcon.setImageResource(actionIconRes);
        }

        // 배경 설정
        this.ctaLayout.setBackgroundDrawable(this.buttonBackground);
        // Only the action text carries the click listener; tag 2 opens redirectUrl.
        this.actionText.setOnClickListener(this.buttonClickListener);
        this.actionText.setTag(this.typeCodeTwo);

        this.poweredByLogo.setImageResource(R.mipmap.logo_adpopcorn_video);

        // 평점 바 설정
        this.setupRatingBar();
    }

    /**
     * 평점 바 설정
     */
    private void setupRatingBar() {
        try {
            // 별 이미지 로드
            Bitmap starFullBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_star_full);
            // Both star images must decode, or the rating bar is hidden.
            Bitmap starTransparentBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.img_star_transparent);

            if (starFullBitmap != null && starTransparentBitmap != null) {
                // Each star is scaled to 33 × 33 units using scaleX for both sides, for example 49
                // px square at scaleX 1.5 after truncation.
                Bitmap scaledStarFull = Bitmap.createScaledBitmap(
                        starFullBitmap,
                        (int) (33.0 * this.scaleX),
                        (int) (33.0 * this.scaleX),
                        true
                );
                Bitmap scaledStarTransparent = Bitmap.createScaledBitmap(
                        starTransparentBitmap,
                        (int) (33.0 * this.scaleX),
                        (int) (33.0 * this.scaleX),
                        true
                );

                // The background and secondary layers both use the transparent star, and only the
                // progress layer uses the full star. The filled part therefore matches the rating.
                Bitmap[] starBitmaps = new Bitmap[]{scaledStarTransparent, scaledStarTransparent, scaledStarFull};

                // 프로그레스 드로어블 생성 및 설정
                Drawable progressDrawable = this.createProgressDrawable(starBitmaps);
                this.ratingBar.setProgressDrawable(progressDrawable);
            } else {
                this.ratingBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any failure while building the drawable hides the bar instead of showing broken
            // stars.
            this.ratingBar.setVisibility(View.GONE);
        }

        // 평점 설정
        if (this.ratingBar != null) {
            // Steps of 0.1 let fractional ratings draw partial stars. With no thumb and indicator
            // mode on, the bar is display-only.
            this.ratingBar.setStepSize(0.1F);
            this.ratingBar.setThumb(null);
            this.ratingBar.setRating((float) this.averageRating);
            this.ratingBar.setIsIndicator(true);
        }
    }

    /**
     * 로딩 다이얼로그 표시
     */
    public void showLoading(boolean cancelable) {
        // Any previous loading dialog is dismissed first, and none is shown once the activity is
        // finishing. Startup passes true so the dialog can be cancelled; the retry path passes
        // false.
        try {
            this.dismissLoading();
            if (!this.isFinishing()) {
                this.loadingDialog = new DialogUtils.LoadingDialog(
                        this,
                        DialogUtils.getDialogTheme(this)
                );
                this.loadingDialog.setCancelable(cancelable);
                this.loadingDialog.show();
            }
        } catch (Exception e) {
            // 다이얼로그 표시 실패 무시
        }
    }

    /**
     * 로딩 다이얼로그 제거
     */
    private void dismissLoading() {
        try {
            // The field is cleared after dismissal, so repeated calls are harmless.
            if (this.loadingDialog != null) {
                this.loadingDialog.dismiss();
                this.loadingDialog = null;
            }
        } catch (Exception e) {
            // 다이얼로그 닫기 실패 무시
        }
    }

    /**
     * 팝업 다이얼로그 제거
     */
    private void dismissDialog() {
        // Dismisses only a dialog that is showing, but always drops the reference.
        if (this.currentDialog != null && this.currentDialog.isShowing()) {
            this.currentDialog.dismiss();
        }
        this.currentDialog = null;
    }

    /**
     * 비디오 다시 재생
     */
    private void resumeVideo() {
        // Starts the video, hides the replay button and overlay, clears the finished flags so taps
        // toggle again, restarts the countdown and logs a start.
        try {
            this.videoView.start();
            if (this.replayButton != null && this.replayButton.isShown()) {
                this.replayButton.setVisibility(View.GONE);
            }

            if (this.overlayLayout != null && this.overlayLayout.isShown()) {
                this.overlayLayout.setVisibility(View.GONE);
            }

            this.videoFinished = false;
            this.overlayVisible = false;
            this.startCountdown();

            // 비디오 재생 추적 로그
            this.tracker.logCustomEvent("start_video", "");
        } catch (Exception e) {
            Logger.logException(Thread.currentThread(), e);
        }
    }

    /**
     * 브라우저로 URL 열기
     */
    private void openInBrowser(String url) {
        // Logs the URL and opens it with an ACTION_VIEW intent. A null url makes Uri.parse throw,
        // and the catch absorbs it, so nothing opens.
        try {
            // 브라우저 열기 전 로깅
            RewardLogger.logSimple(
                    this.appContext,
                    this.logTag,
                    "landingByBrowser url = " + url,
                    Log.DEBUG
            );

            // 브라우저 인텐트 생성 및 실행
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // SINGLE_TOP and CLEAR_TOP are added so an existing viewer activity can be reused
            // rather than stacked.
            browserIntent.addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
            );
            this.startActivity(browserIntent);
        } catch (Exception e) {
            // URL 열기 실패 무시
        }
    }
}
