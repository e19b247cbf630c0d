/*
 * Plays one video advertisement inside this RelativeLayout. loadAd checks the network and the
 * AdManager gate, and requestMovieData fetches ad data off the main thread; movieResponseListener
 * then shows that data or first asks a second source through requestSspMovie. showVideo builds the
 * surface and overlay, surfaceCreated creates and prepares the MediaPlayer, and startAd runs only
 * after both onPrepared and a non-zero onVideoSizeChanged have arrived. startAd sorts tracking
 * URLs and starts a polling task that fires trackers and drives the labels. Outcomes reach
 * adPlayerListener as integer codes, and finalize and resetPlayback tear down the player and
 * polling so a later loadAd starts afresh.
 */
package com.dorretec.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.a.a.CallThrottle;
import com.a.a.LocationHelper;
import com.a.a.MiscUtils;
import com.ads.image.BitmapLoader;
import com.ads.listener.MediaErrorListener;
import com.ads.sdk.listener.OnScreenTouchListener;
import com.ads.listener.PlayerListener;
import com.ads.sdk.listener.StartListener;
import com.ads.net.NetworkTask;
import com.ads.net.model.MovieAd;
import com.ads.net.model.NtMovieData;
import com.ads.net.model.Tracking;
import com.ads.net.request.BufferRequest;
import com.ads.net.request.Request;
import com.ads.net.request.Request.Status;
import com.ads.net.request.RequestCallback;
import com.ads.net.request.SimpleMessageRequest;
import com.ads.net.request.SimpleUrlRequest;
import com.ads.util.DisplayUtils;
import com.dorretec.android.ad.AdRequestBuilder;
import com.dorretec.android.ad.ServerUrls;
import com.dorretec.android.core.AdManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * Registers itself as the MediaPlayer and SurfaceHolder listener, so every player and surface
 * callback below runs on this one instance and shares its fields.
 */
public final class AdVideoView
	extends RelativeLayout
	implements
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener,
		MediaPlayer.OnVideoSizeChangedListener,
		SurfaceHolder.Callback {

	/**
	 * These are the values held by widthMode and heightMode. getSizePx compares its argument with
	 * widthMode to choose a width rather than a height.
	 */
	private static final int WIDTH_TYPE = 1;
	private static final int HEIGHT_TYPE = 0;

	/**
	 * These are the cases of updateVideoSize. setVideoMode stores one, and startAd applies the
	 * stored value again right before playback starts.
	 */
	private static final int VIDEO_MODE_STRETCH = 2;
	private static final int VIDEO_MODE_NORMAL_16_9 = 1;
	private static final int VIDEO_MODE_NORMAL_4_3 = 0;
	private static final int VIDEO_MODE_FULL = 3;

	private int	videoMode = VIDEO_MODE_NORMAL_16_9;

	/**
	 * Each of this view's responses overwrites it. "n" selects adResponse and "y" selects
	 * sspResponse.
	 */
	private String activeMode = "n";

	String vcode = "";
	/**
	 * Percentage used by the label sizing arithmetic: adLabel loses 15 percent of its height at
	 * creation, and updateAdLabel uses 15-10 and 15-7 for orientation codes "1" and "2".
	 */
	private int textSizePercent = 15;
	/**
	 * Lets the countdown branch of updateAdLabel draw only once while the player still reports
	 * second 0.
	 */
	private boolean zeroPositionReported = false;

	Context context;
	/**
	 * Request parameters read when requestMovieData or requestSspMovie builds its URL on a
	 * background thread. A change made after the URL is built affects only the next request.
	 */
	String categoryKey = "";
	String category = "";
	public String ui = "";
	public String appid = "";
	public String sz = "";
	String account = "";

	String mail = "";

	String userAge = "";
	String userGender = "";

	/**
	 * Receives every code sent by notifyAdEvent. With no listener set, the codes are dropped.
	 */
	public PlayerListener adPlayerListener = null;
	public MediaErrorListener errorListener = null;
	public StartListener startListener = null;

	private CallStateListener callStateListener = null;

	/**
	 * Set by showVideo from the movie's media file source. surfaceCreated creates a player only
	 * when this is non-empty.
	 */
	private String videoUrl = "";

	RelativeLayout videoContainer;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;

	/**
	 * Set to -1 initially and by each loadAd. 1 means completed, 3 clicked, 4 a call ringing, 8 icon
	 * tapped.
	 */
	public int playbackState = -1;

	/**
	 * Created in surfaceCreated and set back to null by finalize. Polling ticks, timeouts and
	 * callbacks can outlive the player, which is why most methods check it for null.
	 */
	public MediaPlayer mediaPlayer = null;
	private String videoBackgroundColor;
	/**
	 * startAd needs both flags to be true. onPrepared and onVideoSizeChanged each set one and then
	 * test the pair, because either callback can arrive first.
	 */
	private boolean videoSized = false;
	private boolean prepared = false;

	private OnScreenTouchListener onScreenTouchListener;

	/**
	 * startAd rebuilds these from the first movie's tracking list, one list per named event.
	 * Progress events stay in the movie's own list and go out through sendProgressTrackers.
	 */
	private ArrayList<Tracking> startTrackers;
	private ArrayList<Tracking> firstQuartileTrackers;
	private ArrayList<Tracking> midpointTrackers;
	private ArrayList<Tracking> thirdQuartileTrackers;
	private ArrayList<Tracking> completeTrackers;
	private ArrayList<Tracking> breakpointTrackers;
	ArrayList<Tracking> skipTrackers;

	/**
	 * startAd fills these from the first movie, and handleClick sends and opens them.
	 */
	ArrayList<String> clickTrackingUrls = new ArrayList<String>();
	String clickUrl = "";
	private ArrayList<String> impressionUrls = new ArrayList<String>();

	private ProgressBar progressBar = null;

	/**
	 * Each handler is built with the no-argument constructor, so it posts to the Looper of the
	 * thread that constructs this view.
	 */
	private Handler mainHandler = new Handler();
	private Handler progressHandler = new Handler();

	private TextView adLabel = null;

	/**
	 * The polling task is first posted on progressHandler and then reposts itself on surfaceView.
	 * That is why resetPlayback removes it from both.
	 */
	private Runnable progressRunnable = null;

	private int widthMode = WIDTH_TYPE;
	private int heightMode = HEIGHT_TYPE;

	/**
	 * Becomes true once playback reaches adDuration. adLabel's click runs skipAd only when this
	 * flag and skipLabelShown are both true; updateAdLabel sets skipLabelShown when it draws the
	 * skip text.
	 */
	boolean skippable = false;
	boolean skipLabelShown = false;

	/**
	 * startAd sets this so that a second prepare or size callback cannot start the ad again.
	 * resetPlayback clears it.
	 */
	private boolean dataLoaded = false;
	private boolean mediaPlayerEnabled = true;

	private TextView moreInfoLabel = null;

	private TelephonyManager telephonyManager = null;

	/**
	 * Holds the main response and the second-source response. activeMode chooses which one startAd
	 * and the progress trackers use.
	 */
	private NtMovieData adResponse = null;
	private NtMovieData sspResponse = null;

	private int currentSecond = 0;
	private int totalSeconds = 0;
	private int midpointSecond = 0;
	private int firstQuartileSecond = 0;
	private int thirdQuartileSecond = 0;
	/**
	 * Second at which moreInfoLabel becomes visible. It is parsed from the movie offset; when
	 * parsing fails it is 0, which shows the label on the first tick.
	 */
	private int moreInfoSecond = 0;

	ImageView adIcon = null;
	boolean iconEnabled = true;
	Drawable mutedIcon;
	Drawable unmutedIcon;
	ToggleButton muteButton;

	/**
	 * Static, so every instance shares the mute state. addMuteButton sets it again from
	 * iconEnabled.
	 */
	static boolean muted = true;

	/**
	 * Any message starts location updates on this handler's thread. The constructor sends one when
	 * the stored flag is "1".
	 */
	private Handler locationHandler = new Handler(){

		public void dispatchMessage(android.os.Message msg) {
			LocationHelper.startLocationUpdates(context);
			super.dispatchMessage(msg);
		};
	};
	/**
	 * Runs after loadAd's onCheck callback. It tests the server verdict and then the network
	 * before fetching: -1000 when not allowed, -100 with no network.
	 */
	Handler loadHandler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			if( !serverAllowed ){
				notifyAdEvent(-1000);
				return;
			}
			if(!MiscUtils.isNetworkAvailable(context)){
				notifyAdEvent(-100);
				return;
			}
			requestMovieData();
		};
	};

	/**
	 * Reads the location flag on a worker thread and hands the result back through
	 * locationHandler. Location updates therefore start on the thread that built the view.
	 */
	public AdVideoView(Context context) {
		super(context);
		this.context = context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String flag = AdManager.getInstance().getLocationFlag(context);
				if("1".equals(flag))
					locationHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * The polling task calls this once per new whole second and once more on its first tick. Start
	 * trackers go out at second 1 and each quartile list at its precomputed second. Progress
	 * trackers go through sendProgressTrackers, using the response that activeMode selects.
	 */
	private void dispatchProgress(){

		if(currentSecond == 1){
			sendTrackers(startTrackers);
		}
		if(firstQuartileSecond == currentSecond){
			sendTrackers(firstQuartileTrackers);
		}
		if(midpointSecond == currentSecond){
			sendTrackers(midpointTrackers);
		}
		if(thirdQuartileSecond == currentSecond){
			sendTrackers(thirdQuartileTrackers);
		}
		sendProgressTrackers(false, (activeMode=="n")?adResponse:sspResponse);
	}

	/**
	 * Maps display rotation to a code: 0 and 180 degrees give "1", 90 and 270 degrees give "2".
	 * "window" is the WINDOW_SERVICE name. getDevicePx and updateAdLabel branch on this code.
	 */
	public static String getOrientationCode(Context context){
		String orientationCode = "1";
		WindowManager windowManager = (WindowManager) context.getSystemService("window");
		int orientation = windowManager.getDefaultDisplay().getOrientation();
		switch(orientation){
			case Surface.ROTATION_0:
				orientationCode = "1";
				break;
			case Surface.ROTATION_90:
				orientationCode = "2";
				break;
			case Surface.ROTATION_180:
				orientationCode = "1";
				break;
			case Surface.ROTATION_270:
				orientationCode = "2";
				break;
		}
		return orientationCode;
	}

	/**
	 * Runs once per player, after prepare and video size are both known. It hides the spinner,
	 * applies the video mode, starts playback, then reads trackers, click data and impressions
	 * from the first movie. Any exception reports -800 and removes the view, but the polling task
	 * is still scheduled afterwards and checks mediaPlayer for null on each tick.
	 */
	private void startAd(NtMovieData movieData) {
		try{
			if(progressBar != null){
				progressBar.setVisibility(View.GONE);
			}
			setVideoMode(videoMode);
			mediaPlayer.start();

			if(movieData.movies.size() > 0){

				MovieAd movieAd = movieData.getMovie(0);
				startTrackers = new ArrayList<Tracking>();
				firstQuartileTrackers = new ArrayList<Tracking>();
				midpointTrackers = new ArrayList<Tracking>();
				thirdQuartileTrackers = new ArrayList<Tracking>();
				completeTrackers = new ArrayList<Tracking>();
				skipTrackers = new ArrayList<Tracking>();


				// Each tracking entry joins at most one list, matched by event name ignoring case.
				// Other events, such as progress, are left to sendProgressTrackers.
				for(int i=0; i < movieAd.trackingList.size(); i++){
					Tracking tracking = movieAd.getTracking(i);
					List<Tracking> list = null;

					if("start".equalsIgnoreCase(tracking.event)){
						list = startTrackers;
					}else if("firstQuartile".equalsIgnoreCase(tracking.event)){
						list = firstQuartileTrackers;
					}else if("midpoint".equalsIgnoreCase(tracking.event)){
						list = midpointTrackers;
					}else if("thirdQuartile".equalsIgnoreCase(tracking.event)){
						list = thirdQuartileTrackers;
					}else if("complete".equalsIgnoreCase(tracking.event)){
						list = completeTrackers;
					}else if("skip".equalsIgnoreCase(tracking.event)){
						list = skipTrackers;
					}

					if(list != null){
						list.add(tracking);
					}
				}

				clickUrl = movieAd.clickThrough;
				try{
					// The offset becomes whole seconds. A missing or unparsable offset gives 0, so
					// the more-info label appears at once.
					moreInfoSecond = (int)AdManager.getInstance().parseSeconds(movieAd.offset);
				}catch(Exception e){
					moreInfoSecond = 0;
				}
				try{
					clickTrackingUrls = movieAd.clickTracking;
				}catch( Exception e ){
					clickTrackingUrls = new ArrayList<String>();
				}
				impressionUrls = movieAd.impression;

				// Copies the breakaway trackers. sendBreakpointTrackers sends each of them once
				// when playback ends early.
				breakpointTrackers = new ArrayList<Tracking>();
				int s = movieAd.breakaway.size();
				for(int i=0; i<s; i++){
					Tracking tracking = movieAd.breakaway.get(i);
					breakpointTrackers.add(tracking);
				}
			}

			// Duration in whole seconds, truncated: 30500 ms gives 30.
			totalSeconds = mediaPlayer.getDuration() / 1000;

			currentSecond = 0;

			// Quartile seconds come from integer halving. For 30 s the midpoint is 15, the first
			// quartile 7 and the third 22; for 3 s they are 1, 0 and 1.
			midpointSecond = totalSeconds / 2;
			firstQuartileSecond = midpointSecond / 2;
			thirdQuartileSecond = midpointSecond + firstQuartileSecond;

			dataLoaded = true;

			// Impression check
			if(impressionUrls != null && impressionUrls.size() > 0){
				// Each non-empty impression URL is sent once, labelled with its index.
				for(int i=0; i < impressionUrls.size(); i++){
					String impressionUrl = impressionUrls.get(i);
					if(impressionUrl != null && !"".equals(impressionUrl)){
						sendTracking(impressionUrl, "Imps_api count: "+i);
					}
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
			notifyAdEvent(-800);
			removeSelf();
		}

		// There are two polling variants. With a positive skip offset the label counts down to a
		// skip button; otherwise it shows the end-of-ad text.
		if(adDuration > 0 && mediaPlayerEnabled) {

			progressRunnable = new Runnable() {
				@Override
				public void run() {

					if (mediaPlayer != null) {
						try {
							// The position is read in ms and truncated to whole seconds for every
							// tracker and label test.
							int current = mediaPlayer.getCurrentPosition();
							int second = current / 1000;

							// Reported once per player: event 7 and the duration in ms, as soon as
							// the position passes 0.
							if (!durationSent && current > 0) {
								notifyAdEvent(7);
								if (adPlayerListener != null)
									adPlayerListener.onAdPlayerDurationReceive(AdVideoView.this, mediaPlayer.getDuration());
								durationSent = true;
							}

							// dispatchProgress runs on each new second. The startSent branch also
							// runs it once on the first tick, while second still equals the
							// initial 0, so progress trackers with offset 0 can go out.
							if( second != currentSecond ) {
								currentSecond = second;
								dispatchProgress();
							} else {
								if( !startSent ) {
									startSent = true;
									dispatchProgress();
								}
							}

							if (second >= moreInfoSecond) {
								moreInfoLabel.setVisibility(View.VISIBLE);
							}

							if (current > 0) {
								adLabel.setVisibility(View.VISIBLE);
							}
							// Countdown: with a skip offset of 5 s at second 2 the label shows 3.
							// At second 5 the view becomes skippable, and the call with 0 switches
							// the label to the skip text.
							if (second < adDuration) {
								int remainTime = adDuration - second;
								if (adLabel != null && !skippable) {
									updateAdLabel(AdVideoView.getOrientationCode(context), remainTime);
								}
							} else {
								skippable = true;
								if (adLabel != null) {
									updateAdLabel(AdVideoView.getOrientationCode(context), 0);
								}
								// Removing any pending copy before reposting keeps at most one
								// tick waiting on surfaceView.
								surfaceView.removeCallbacks(progressRunnable);
								surfaceView.postDelayed(progressRunnable, 150);
								return;
							}

							surfaceView.removeCallbacks(progressRunnable);
							surfaceView.postDelayed(progressRunnable, 150);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
			};

			// The first tick waits 200 ms on progressHandler. Later ticks are posted on
			// surfaceView every 150 ms.
			progressHandler.postDelayed(progressRunnable, 200);
		} else {
			if(mediaPlayerEnabled) {
				progressRunnable = new Runnable() {
					@Override
					public void run() {

						if (mediaPlayer != null) {
							try {

								int current = mediaPlayer.getCurrentPosition();
								int second = current / 1000;

								if (!durationSent && current > 0) {
									notifyAdEvent(7);
									if (adPlayerListener != null)
										adPlayerListener.onAdPlayerDurationReceive(AdVideoView.this, mediaPlayer.getDuration());
									durationSent = true;
								}

								if( second != currentSecond ) {
									currentSecond = second;
									dispatchProgress();
								} else {
									if( !startSent ) {
										startSent = true;
										dispatchProgress();
									}
								}

								if (second >= moreInfoSecond) {
									moreInfoLabel.setVisibility(View.VISIBLE);
								}

								// In this branch adDuration is at most 0, so the test passes on
								// the first tick. skippable becomes true and the label shows the
								// end-of-ad text from the start, refreshed on every tick.
								if (second >= adDuration) {
									skippable = true;
									adLabel.setVisibility(View.VISIBLE);
									if (adLabel != null) {
										updateAdLabel(AdVideoView.getOrientationCode(context), 0);
									}
								}

								if (current > 0) {
									surfaceView.removeCallbacks(progressRunnable);
									surfaceView.postDelayed(progressRunnable, 150);
								} else {

									surfaceView.removeCallbacks(progressRunnable);
									surfaceView.postDelayed(progressRunnable, 150);
								}

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
				};
				progressHandler.postDelayed(progressRunnable, 200);
			}
		}
	}

	/**
	 * Sends every tracker whose URL is non-empty and marks it sent. It does not test the sent
	 * flag, so repetition depends on the caller; dispatchProgress calls it only when the second
	 * changes.
	 */
	private void sendTrackers(List<Tracking> list) {

		if(list != null) {
			int s = list.size();
			if(s > 0) {
				for (int i = 0; i < s; i++) {
					Tracking tracking = list.get(i);
					if(tracking.eventTracking != null && !"".equals(tracking.eventTracking)){

						sendTracking(tracking.eventTracking, tracking.event);
						tracking.sent = true;
					}
				}
			}
		}
	}

	/**
	 * Fetches a button image by name, relative to the movie image base URL. The handlers passed
	 * here read the Bitmap from msg.obj.
	 */
	private void requestWithHandler(String url, Handler handler) {
		BitmapLoader bl = new BitmapLoader();
		Context context = getContext();
		String baseurl = BitmapLoader.ImageBaseUrls.movieBaseUrl;
		bl.requestBitmap(context, baseurl, url, handler);
	}

	/**
	 * Fires one tracking request and ignores a null or empty URL. msg only labels the request's
	 * Message. Each call replaces requestTask, so the field holds only the latest request.
	 */
	private void sendTracking(String url, String msg){

		if(url == null || "".equals(url)){
			return;
		}

		// "{m_sec}" is replaced only after the first second: at second 12 it becomes "12", while
		// at second 0 the placeholder stays in the URL.
		if(url.contains("{m_sec}")){
			if(currentSecond > 0){
				url = url.replace("{m_sec}", String.valueOf(currentSecond));
			}
		}

		Message message = new Message();
		message.obj = msg;
		Request request = new SimpleMessageRequest(getContext(), url, message);

		request.listener = new RequestCallback() {

			@Override
			public void onComplete(Context context, Status status, Request request, Message message) {
				String orgMsg = String.valueOf(message.obj);
				String msg = "";
				if (status == Status.NETWORK_SUCCESS) {
					msg = orgMsg = "sendapi 뷰 리포트 전송 성공 ( "+ orgMsg + " )";
				} else {
					msg = orgMsg = "sendapi 뷰 리포트 전송 실패 ( "+ orgMsg + " )";
				}
			}

			@Override
			public void cancel() {
			}
		};

		requestTask = new NetworkTask(getContext(), new Handler(), false);
		requestTask.listener = requestCallback;
		requestTask.execute(request);
	}

	/**
	 * Scans the first movie's full tracking list and skips entries already sent. With brake true,
	 * as at completion, it sends every unsent entry marked checked. With brake false it sends only
	 * progress entries whose parsed offset equals currentSecond. movieData must not be null.
	 */
	private void sendProgressTrackers(boolean brake, NtMovieData movieData){
		
		if(movieData.movies.size() > 0){
			MovieAd movieAd = movieData.getMovie(0);
			int s = movieAd.trackingList.size();
			if(s > 0){
				for(int i=0; i < s; i++){
					Tracking tracking = movieAd.getTracking(i);
					
					if(tracking.sent){
						continue;
					}else{
						if(brake){
							if(tracking.checked){
								sendTracking(tracking.eventTracking, "All checking send : "+tracking.event);
		                        tracking.sent = true;
							}
						}else{

							if("progress".equalsIgnoreCase(tracking.event)){
								long seconds = AdManager.getInstance().parseSeconds(tracking.offset);
								if(currentSecond == (int)seconds){
									sendTracking(tracking.eventTracking, tracking.event+" /offet :"+seconds);
									tracking.sent = true;
								}else{
									continue;
								}
							}else{
								continue;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true when a listener received the code.
	 */
	private boolean notifyAdEvent(int event){
		if(adPlayerListener != null){
			adPlayerListener.onAdPlayerReceive(AdVideoView.this, event);
			return true;
		}

		return false;
	}

	/**
	 * Picks a margin in px from getDevicePx: type 1 gives the smaller margin, any other type the
	 * larger, so 1080 gives 30 or 48. Exact values use the table. In the default branch each later
	 * test overrides the earlier ones, so the last test passed wins: 900 passes >320, >800 and
	 * >720 and gets 20 or 32, while 300 gets 0.
	 */
	private int getMarginPx(int type){
		int size = 0;
		int px = getDevicePx();
		switch(px){
			case 1440:
				if(type == 1 ){
					size = 45;
				}else{
					size = 72;
				}
				break;
			case 1080:
				if(type == 1 ){
					size = 30;
				}else{
					size = 48;
				}
				break;
			case 720:
				if(type == 1){
					size = 20;
				}else{
					size = 32;
				}
				break;
			case 800:
				if(type == 1){
					size = 15;
				}else{
					size = 24;
				}
				break;
			case 320:
				if(type == 1 ){
					size = 10;
				}else{
					size = 16;
				}
				break;
			default:
				if(px > 320){
					if(type == 1){
						size = 10;
					}else{
						size = 16;
					}
				}
				if(px > 800){
					if(type == 1){
						size = 15;
					}else{
						size = 24;
					}
				}
				if(px > 720){
					if(type == 1){
						size = 20;
					}else{
						size = 32;
					}
				}
				if(px > 1080){
					if(type == 1){
						size = 30;
					}else{
						size = 48;
					}
				}
				if(px > 1440){
					if(type == 1){
						size = 45;
					}else{
						size = 72;
					}
				}
				break;
		}

		return size;
	}

	/**
	 * Returns a new player. From KitKat on, it uses reflection to build a SubtitleController
	 * holding a Handler of the calling thread and sets it as the player's subtitle anchor. Any
	 * reflection failure is printed and the plain player is returned; an IllegalAccessException on
	 * the field returns the player before the anchor is set.
	 */
	private static MediaPlayer createMediaPlayer(Context context) {
		// 자막 수정 부분
		MediaPlayer mp = new MediaPlayer();

		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			return mp;

		try {
			Class<?> mediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
			Class<?> subtitleController = Class.forName("android.media.SubtitleController");
			Class<?> subtitleAnchor = Class.forName("android.media.SubtitleController$Anchor");
			Class<?> subtitleListener = Class.forName("android.media.SubtitleController$Listener");

			Constructor<?> constructor = subtitleController.getConstructor(new Class[]{Context.class, mediaTimeProvider, subtitleListener});

			Object subtitleInstance = constructor.newInstance(context, null, null);

			Field f = subtitleController.getDeclaredField("mHandler");

			f.setAccessible(true);
			try {
				f.set(subtitleInstance, new Handler());
			} catch (IllegalAccessException e) {
				return mp;
			} finally {
				f.setAccessible(false);
			}

			Method setsubtitleanchor = mp.getClass().getMethod("setSubtitleAnchor", subtitleController, subtitleAnchor);
			setsubtitleanchor.invoke(mp, subtitleInstance, null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return mp;
	}

	/**
	 * Runs the 5 second playback check that showVideo schedules.
	 */
	private Handler timeoutHandler = new Handler();


	/**
	 * requestTask is overwritten by every request. requestCallback is the empty result listener
	 * given to each NetworkTask, because results come back through each Request's own listener.
	 */
	NetworkTask requestTask = null;
	NetworkTask.ResultListener requestCallback = new NetworkTask.ResultListener() {
	};

	/**
	 * serverAllowed holds the verdict from loadAd's onCheck. durationSecond is set only when there
	 * is no skip offset; updateAdLabel shows the fixed end text when it is above 15 and a live
	 * countdown otherwise.
	 */
	boolean serverAllowed = true;
	private int durationSecond = 0;


	/**
	 * The last buffering percent reported. The 5 second check in showVideo treats 100 as fully
	 * loaded.
	 */
	int bufferPercent = 0;//[0,100]
	/**
	 * Per-player one-shot flags for the first dispatch and the duration report. resetPlayback
	 * clears both.
	 */
	boolean startSent = false;
	boolean durationSent = false;

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		this.bufferPercent = percent;
	}

	/**
	 * Builds the main ad URL on a background thread, then hands it to bufferHandler, which was
	 * created on the calling thread, so the NetworkTask starts there. The BufferRequest result
	 * goes to movieResponseListener. Any exception while building the URL reports -200 through
	 * errorHandler.
	 */
	private void requestMovieData() {

		final Handler bufferHandler = new Handler(){
				public void dispatchMessage(android.os.Message msg) {

							requestTask = new NetworkTask(getContext(), new Handler(), false);
							requestTask.listener = requestCallback;
							String url = String.valueOf(msg.obj) ;
					
					
							Request request = new BufferRequest(getContext(), url);
							request.listener = movieResponseListener;
							requestTask.execute(request);
							super.dispatchMessage(msg);
				};
			};

		final Handler errorHandler = new Handler(){
			public void dispatchMessage(android.os.Message msg) {
				notifyAdEvent(-200);
				super.dispatchMessage(msg);
			};
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					String movie = ServerUrls.getInstance().getMtagUrl() + "/movie.mezzo";
					StringBuilder url = new StringBuilder(movie);

					AdRequestBuilder requestBuilder = new AdRequestBuilder(context);
					// With categoryKey "genre" and category "drama" the options read
					// &i_video_category=drama&genre=drama&m_vcode= followed by vcode. An empty key
					// leaves out the middle pair.
					String categoryParam = "".equals(categoryKey) ? "" : "&" + categoryKey + "=" + category;
					StringBuilder option = new StringBuilder(requestBuilder.getAdIdParam())
							.append("&i_video_category=" + category + categoryParam)
							.append("&m_vcode=" + vcode);
					msg.obj = url.append(requestBuilder.buildRequestUrl(option, userAge,
							mail, account, userGender, ui, appid, sz, "4", "", 0)).toString();
					

					bufferHandler.sendMessage(msg);

				} catch (Exception e) {
					errorHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * Routes the main response. Data with movies goes to requestSspMovie when useSsp is "1" and
	 * adType is "4", and is shown otherwise. Data without movies asks the second source when
	 * useSsp is "1", otherwise it reports -700. Null data gives -800, NETWORK_DATA_NULL -3000,
	 * CODE_ERROR and SERVER_FAIL -200, any other status -800, and cancel -100.
	 */
	RequestCallback movieResponseListener = new RequestCallback() {

		@Override
		public void onComplete(Context context, Status status, Request request, Message message) {

			NtMovieData movieData;

			if(status == Status.NETWORK_SUCCESS){
				movieData = (NtMovieData)request.result;
				if(movieData != null){
					// Stored before any second request, so sspResponseListener can fall back to
					// it.
					adResponse = movieData;
					activeMode = "n";
					String useSsp = movieData.useSsp;
					String adType = movieData.adType;

					if(movieData.movies.size() > 0){
						if("1".equals(useSsp) && "4".equals(adType) ){
							requestSspMovie();
						}else{
							showVideo(adResponse);
						}
					}else{
						if("1".equals(useSsp)){
							requestSspMovie();
							return;
						}

						notifyAdEvent(-700);
					}

					return;
				} else {
					notifyAdEvent(-800);
				}
			}else if(status == Status.NETWORK_DATA_NULL){
				notifyAdEvent(-3000);
			}else if(status == Status.CODE_ERROR){
				notifyAdEvent(-200);
			}else if(status == Status.SERVER_FAIL){
				notifyAdEvent(-200);
			}else{
				notifyAdEvent(-800);
			}
		}

		@Override
		public void cancel() {
			notifyAdEvent(-100);
		}
	};
	RequestCallback sspResponseListener = new RequestCallback() {

		@Override
		public void onComplete(Context context, Status status, Request request, Message message) {

			NtMovieData movieData;

			// A usable second response replaces the first and switches activeMode to "y". A null or
			// empty result (no ad) or a failure falls back to the stored first response. A timeout
			// reports -2000 without falling back.
			if(status == Status.NETWORK_SUCCESS) {
				movieData = (NtMovieData) request.result;
				if(movieData != null && movieData.movies.size() > 0){
					activeMode = "y";
					sspResponse = movieData;
					showVideo(sspResponse);
					return;
				}
				if(adResponse != null) {
					showVideo(adResponse);
					return;
				}
				notifyAdEvent(-700);
			}  else if( status == Status.TIMEOUT ) {
				notifyAdEvent(-2000);
			} else {
				if(adResponse != null) {
					showVideo(adResponse);
					return;
				}
				notifyAdEvent(-700);
			}
		}

		@Override
		public void cancel() {
		}
	};

	/**
	 * Builds its URL the same way as requestMovieData, but against the second-source URL and with
	 * 1 instead of 0 as the last builder argument. It fetches with a SimpleUrlRequest whose result
	 * goes to sspResponseListener.
	 */
	private void requestSspMovie(){

		final Handler msgHandler = new Handler(){
				@Override
				public void dispatchMessage(Message msg) {
						requestTask = new NetworkTask(getContext(), new Handler(), false);
						requestTask.listener = requestCallback;
	
						Request request = new SimpleUrlRequest(getContext(), String.valueOf(msg.obj));
						request.listener = sspResponseListener;
						requestTask.execute(request);
					super.dispatchMessage(msg);
				}
			};

		final Handler errorHandler = new Handler(){
			public void dispatchMessage(android.os.Message msg) {
				notifyAdEvent(-200);
				super.dispatchMessage(msg);
			};
		};

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Message msg = new Message();
					String movie = ServerUrls.getInstance().getSspMezzoUrl();
					StringBuilder url = new StringBuilder(movie);

					AdRequestBuilder requestBuilder = new AdRequestBuilder(context);
					String categoryParam = "".equals(categoryKey) ? "" : "&" + categoryKey + "=" + category;
					StringBuilder option = new StringBuilder(requestBuilder.getAdIdParam())
							.append("&i_video_category=" + category + categoryParam)
							.append("&m_vcode=" + vcode);

					msg.obj = url.append(requestBuilder.buildRequestUrl(option, userAge,
							mail, account, userGender, ui, appid, sz, "4", "", 1)).toString();

					msgHandler.sendMessage(msg);

				} catch (Exception e) {
					errorHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}

	/**
	 * Validates the first movie, builds the whole overlay, and leaves playback to the surface
	 * callbacks: registering this view on the new holder makes surfaceCreated create and prepare
	 * the player. Both checks run before the early return, so a movie lacking both a click-through
	 * and a media file reports -700 and -3000 and sends both error URLs.
	 */
	private void showVideo(NtMovieData movieData){
		boolean hasClickThrough = false;
		boolean hasMediaFile = false;
		if(movieData.movies.size() > 0){

			MovieAd movieAd = movieData.getMovie(0);

			if(movieAd.clickThrough != null && !"".equals(movieAd.clickThrough)){
				hasClickThrough = true;
			}else{
				notifyAdEvent(-700);
				if(movieAd.error != null && !"".equals(movieAd.error)){
					String url = movieAd.error;
					// [ERRORCODE] in the movie's error URL becomes 101 for a missing click-through
					// and 401 for a missing media file.
					url = url.replace("[ERRORCODE]", "101");
					
					sendTracking(url, "error : 101");
				}
				hasClickThrough = false;
			}
			if(movieAd.mediaFileSrc != null && !"".equals(movieAd.mediaFileSrc)){
				hasMediaFile = true;
			}else{
				notifyAdEvent(-3000);
				if(movieAd.error != null && !"".equals(movieAd.error)){
					String url = movieAd.error;
					url = url.replace("[ERRORCODE]", "401");
					
					sendTracking(url, "error : 401");
				}
				hasMediaFile = false;
			}

			if(hasMediaFile == false || hasClickThrough == false){
				return;
			}

			videoUrl = movieAd.mediaFileSrc;

			// Event 0 is reported once validation passes, before any view is built.
			notifyAdEvent(0);

			try {
				videoContainer = new RelativeLayout(context);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
						LayoutParams.FILL_PARENT);
				videoContainer.setLayoutParams(layoutParams);
				videoContainer.setBackgroundColor(Color.BLACK);

				addView(videoContainer);

				surfaceView = new SurfaceView(context);

				// The touch listener is attached only if one was set before this call. Setting it
				// later does not reach this surface.
				if(getOnScreenTouchListener() != null){
					surfaceView.setOnTouchListener(new OnTouchListener() {

						public boolean onTouch(View v, MotionEvent event) {
							return getOnScreenTouchListener().onScreenTouch();
						}
					});
				}
				surfaceHolder = surfaceView.getHolder();

				surfaceHolder.addCallback(this);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				}

				surfaceView.setFocusable(true);
				surfaceView.setFocusableInTouchMode(true);
				surfaceView.requestFocus();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				videoContainer.addView(surfaceView, params);

				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				// adLabel sits at the bottom right, raised by the larger margin. Its id 1 lets
				// moreInfoLabel be placed above it.
				params.bottomMargin = getMarginPx(2);

				adLabel = new TextView(context);
				adLabel.setId(1);

				android.view.ViewGroup.LayoutParams labelParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				adLabel.setLayoutParams(labelParams);
				adLabel.setBackgroundColor(Color.parseColor("#99000000"));

				adLabel.setTextColor(Color.parseColor("#ffffff"));

				adLabel.setPadding(10, 0, 10, 0);
				adLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPx());
				adLabel.setShadowLayer(3, 0, 0, Color.parseColor("#000000"));
				adLabel.setGravity(Gravity.CENTER);
				// Stays hidden until the playback position passes 0.
				adLabel.setVisibility(View.GONE);

				adLabel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Clicks do nothing until updateAdLabel has drawn the skip text.
						if(skippable && skipLabelShown){
							CallThrottle.runThrottled(new Callable() {
								public Object call() {
									skipAd();
									return true;
								}
							});
						}
					}
				});

				int padding = 3;

				// Height at creation is the label height minus 15 percent minus 3. On a 1080 px
				// device that is 102 - (15 + 3) = 84.
				adLabel.setHeight(getSizePx(heightMode, true)
						- (Math.round(getSizePx(heightMode, true) * textSizePercent / 100) + padding));
				if(movieData != null) {
					try {
						
						if(movieData.movies.size() > 0) {
							MovieAd movieAd2 = movieData.getMovie(0);
							if(movieAd2.skipOffset != null && !"".equals(movieAd2.skipOffset)) {
								// A positive skip offset turns on the countdown and the skip
								// label. Otherwise adDuration is 0, and the movie's duration
								// decides which end text is shown.
								adDuration = (int) AdManager.getInstance().parseSeconds(movieAd2.skipOffset);
							} else {
								adDuration = 0;
							}
							if( adDuration > 0 ) {
								String strText = "광고 "+adDuration+"초";
								SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
								// The span from 3 to length-1 covers the digits between the first
								// word and the last character, so in "광고 5초" it covers only "5".
								ssb.setSpan(new AbsoluteSizeSpan(getTextPx()), 3, ssb.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
								adLabel.append(ssb);
							} else {
								if(movieData != null && movieAd2.duration.length() > 0) {
									durationSecond = (int) AdManager.getInstance().parseSeconds(movieAd2.duration);
								}
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				videoContainer.addView(adLabel, params);

				if(adLabel != null) {
					params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					params.addRule(RelativeLayout.ABOVE, adLabel.getId());
					// Raised above adLabel by both margins plus one label height: 30 + 48 + 102 =
					// 180 px on a 1080 px device.
					params.bottomMargin = getMarginPx(1)
							+ getMarginPx(2)
							+ getSizePx(heightMode, adDuration>0?true:false);
					moreInfoLabel = new TextView(context);

					String tmp = "광고정보 더보기";
					SpannableStringBuilder ssb = new SpannableStringBuilder(tmp);
					// The span at index 4 is the space between the two words, drawn at half the
					// text size.
					ssb.setSpan(new AbsoluteSizeSpan((int) adLabel.getTextSize()/2), 4, 5,
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					moreInfoLabel.setText(ssb);

					moreInfoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPx());
					Typeface plain = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);
					moreInfoLabel.setTypeface(plain);
					moreInfoLabel.setBackgroundColor(Color.parseColor("#99000000"));
					moreInfoLabel.setMinimumWidth(getSizePx(widthMode, true));
					moreInfoLabel.setPadding(10, 0, 10, 0);
					moreInfoLabel.setHeight(getSizePx(heightMode, true));
					moreInfoLabel.setTextColor(Color.parseColor("#f7f524"));
					moreInfoLabel.setGravity(Gravity.CENTER);
					// Becomes visible once playback reaches moreInfoSecond.
					moreInfoLabel.setVisibility(View.GONE);

					moreInfoLabel.setId(2);
					moreInfoLabel.setShadowLayer(3, 0, 0, Color.parseColor("#000000"));

					moreInfoLabel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							CallThrottle.runThrottled(new Callable() { public Object call() { handleClick(); return true; } });
						}
					});


					videoContainer.addView(moreInfoLabel, params);
				}

				int iconWidth = DisplayUtils.scaleToDensity(context,20);
				int iconHeight = DisplayUtils.scaleToDensity(context,20);
				params = new RelativeLayout.LayoutParams(iconWidth, iconHeight);

				// 광고 아이콘
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				// The 20 dp icon sits at the top left, inset by half its own size.
				params.setMargins(iconWidth / 2, iconHeight / 2,
						0, 0);
				adIcon = new ImageView(context);

				videoContainer.addView(adIcon, params);

				// The logo loads asynchronously. Only after it arrives does the icon become
				// clickable; a click opens the bridge URL from a new thread and sets playbackState
				// to 8.
				requestWithHandler(BitmapLoader.ButtonImages.logoImage, new Handler(){

					@Override
					public void dispatchMessage(Message msg) {
						final Bitmap bitmap = (Bitmap)msg.obj;

						adIcon.setImageBitmap(bitmap);
						adIcon.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								CallThrottle.runThrottled(new Callable() {
									public Object call() {
										new Thread(new Runnable() {

											@Override
											public void run() {
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrls.getOptBridgeUrl(context)));
												intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
												context.startActivity(intent);
												playbackState = 8;
											}
										}).start();
										return true;
									}
								});
							}
						});
						super.dispatchMessage(msg);
					}
				});

				params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

				params.addRule(RelativeLayout.CENTER_IN_PARENT);//loading spin.center
				progressBar = new ProgressBar(context, null);
				videoContainer.addView(progressBar, params);

				try {
					
					
					// finalize unregisters this listener. A failure to register is printed and
					// playback continues without it.
					callStateListener = new CallStateListener();

					telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					telephonyManager.listen(callStateListener , PhoneStateListener.LISTEN_CALL_STATE);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				if( movieData == null ) {
					notifyAdEvent(-1);
					removeSelf();
				}

				if( movieData != null && movieData.movies.size() > 0 ) {
					MovieAd movieAd2 = movieData.getMovie(0);
					// Only useSsp "2" gets a mute button. The muted image loads first and the
					// unmuted one second, and only the second load adds the button, so both
					// drawables exist when it appears.
					if(movieData.useSsp != null && !"".equals(movieData.useSsp) && "2".equals(movieData.useSsp)) {
						iconEnabled = true;

						requestWithHandler(BitmapLoader.ButtonImages.muteImage, new Handler(){
							@Override
							public void dispatchMessage(Message msg) {
								Bitmap bitmap = (Bitmap)msg.obj;
								mutedIcon = new BitmapDrawable(bitmap);
								super.dispatchMessage(msg);

								requestWithHandler(BitmapLoader.ButtonImages.onImage, new Handler(){
									@Override
									public void dispatchMessage(Message msg) {

										Bitmap bitmap = (Bitmap)msg.obj;
										unmutedIcon = new BitmapDrawable(bitmap);

										addMuteButton();
										super.dispatchMessage(msg);
									}
								});
							}
						});
					}else {
						iconEnabled = false;
					}
				}

				// After 5 s, a player that exists but is not playing and has not buffered to 100
				// reports -900 and removes the view. With no player at that moment, nothing
				// happens.
				timeoutHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if( mediaPlayer != null && !mediaPlayer.isPlaying() && bufferPercent != 100) {
							notifyAdEvent(-900);
							removeSelf();
						}
					}
				}, 5000);
			}catch (Exception e) {
				try{
					e.printStackTrace();
					notifyAdEvent(-1);
					removeSelf();
				}catch(Exception ex){
					notifyAdEvent(-800);
				}
			}
		}else{
			notifyAdEvent(-700);
		}

	}
	/**
	 * Skip offset in whole seconds, 0 when absent. A positive value selects the countdown polling
	 * path and the skip label.
	 */
	public int adDuration = 0;
	/**
	 * Reached only from adLabel after the skip text is shown. It sends breakpoint and skip
	 * trackers, reports 2, then removes the view.
	 */
	private void skipAd(){

		sendBreakpointTrackers();

		sendTrackers(skipTrackers);
		notifyAdEvent(2);
		removeSelf();
	}

	/**
	 * Sends breakpoint trackers and each click tracking URL, trimmed, then opens clickUrl with
	 * ACTION_VIEW from a new thread. playbackState becomes 3 even when clickUrl is empty.
	 */
	private void handleClick() {
		sendBreakpointTrackers();

		if (clickTrackingUrls != null && clickTrackingUrls.size() > 0)
			for(int i=0; i < clickTrackingUrls.size(); i++){
				sendTracking(clickTrackingUrls.get(i).trim(), "mclicktracking count"+i);
			}

		if(clickUrl != null && clickUrl.length() > 0){
			try{
				playSoundEffect(SoundEffectConstants.CLICK);

				new Thread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				}).start();

			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		playbackState = 3;
	}

	/**
	 * Called only after both icons have loaded. muted starts from iconEnabled, which is true on
	 * this path. setChecked runs before the listener is attached, so it does not fire;
	 * updateVolume applies the state directly. Later toggles swap the drawable and the volume
	 * together.
	 */
	private void addMuteButton() {

		muteButton = new ToggleButton(getContext());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				DisplayUtils.scaleToDensity(context,35),
				DisplayUtils.scaleToDensity(context,35));

		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.bottomMargin = getMarginPx(2);
		layoutParams.leftMargin = getMarginPx(2);

		muteButton.setBackgroundDrawable(mutedIcon);

		muted = iconEnabled;
		muteButton.setChecked(muted);
		updateVolume();
		muteButton.setText("");
		muteButton.setTextOff("");
		muteButton.setTextOn("");
		muteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton paramCompoundButton,
										 boolean paramBoolean) {

				muted = paramBoolean;
				muteButton.setBackgroundDrawable(muted?mutedIcon:unmutedIcon);
				updateVolume();
			}
		});
		videoContainer.addView(muteButton, layoutParams);
	}

	/**
	 * Returns the label box size in px from the same device table as getMarginPx. LorH equal to
	 * widthMode picks a width; any other value picks a height, which label does not change. For
	 * 1080 this gives label width 336, plain width 606 and height 102. Overrides in the default
	 * branch work as in getMarginPx.
	 */
	public final int getSizePx(int LorH, boolean label){
		int px = getDevicePx();
		int p = 0;
		switch(px){
			case 1440:
				if(label){
					p = LorH==widthMode?446:142;
				}else{
					p = LorH==widthMode?886:142;
				}
				break;
			case 1080:
				if(label){
					p = LorH==widthMode?336:102;
				}else{
					p = LorH==widthMode?606:102;
				}
				break;
			case 720:
				if(label){
					p = LorH==widthMode?252:76;
				}else{
					p = LorH==widthMode?486:76;
				}
				break;
			case 800:
				if(label){
					p = LorH==widthMode?175:52;
				}else{
					p = LorH==widthMode?314:52;
				}
				break;
			case 320:
				if(label){
					p = LorH==widthMode?116:44;
				}else{
					p = LorH==widthMode?216:44;
				}
				break;
			default:
				if(px > 320){
					if(label){
						p = LorH==widthMode?116:44;
					}else{
						p = LorH==widthMode?216:44;
					}
				}
				if(px > 800){
					if(label){
						p = LorH==widthMode?175:52;
					}else{
						p = LorH==widthMode?314:52;
					}
				}
				if(px > 720){
					if(label){
						p = LorH==widthMode?252:76;
					}else{
						p = LorH==widthMode?486:76;
					}
				}
				if(px > 1080){
					if(label){
						p = LorH==widthMode?336:102;
					}else{
						p = LorH==widthMode?606:102;
					}
				}
				if(px > 1440){
					if(label){
						p = LorH==widthMode?446:142;
					}else{
						p = LorH==widthMode?886:142;
					}
				}
				break;
		}

		return p;
	}

	/**
	 * Entry point. It tears down any earlier player, resets playbackState and checks the network,
	 * then waits for the ad id before calling AdManager.requestAd. onCheck stores the server
	 * verdict and defers to loadHandler; onResult reports -2000 on TIMEOUT and -200 otherwise.
	 */
	public final void loadAd() {
		finalize();
		playbackState = -1;

		// check internet connection
		if (!MiscUtils.isNetworkAvailable(getContext())) {
			notifyAdEvent(-100);
			return;
		}

		AdManager.getInstance().loadAdIdAsync(new Handler(), getContext(), new AdManager.Callback() {

			@Override
			public void onReady() {
				AdManager.getInstance().requestAd(context, ui, appid, sz,
						2, "java",
						new AdManager.AdCheckListener() {

							@Override
							public void onResult(Status result) {
								if( result == Status.TIMEOUT ) {
									notifyAdEvent(-2000);
								} else {
									notifyAdEvent(-200);
								}
							}

							@Override
							public void onCheck(boolean result) {
								serverAllowed = result;
								loadHandler.sendEmptyMessage(0);
							}
						});
			}
		});
	}

	/**
	 * Posts the update through a new Handler on the calling thread's Looper. Orientation "1" sets
	 * the text 3 px below getTextPx and resets the sizes on every call. Orientation "2" enlarges
	 * only while the text is still at that reduced size, so repeated calls do not keep growing it.
	 * It then picks the countdown, the skip text or the end text.
	 */
	public final void updateAdLabel( final String ori, final int remainTime ) {

		Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				try{
					if ("1".equals(ori)) {
						// With getTextPx 47 the text becomes 44 px, and the height becomes 102 -
						// round(102*5/100) = 97.
						adLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPx() - 3);
						moreInfoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextPx() - 3);
						moreInfoLabel.setMinimumWidth(getSizePx(widthMode, true));
						moreInfoLabel.setHeight(getSizePx(heightMode, true)
								- Math.round(getSizePx(heightMode, true)
								* (textSizePercent - 10) / 100));
						adLabel.setMinimumWidth(getSizePx(widthMode, true));
						adLabel.setHeight(getSizePx(heightMode, true)
								- Math.round(getSizePx(heightMode, true)
								* (textSizePercent - 10) / 100));
						if( adDuration > 0 && !skippable ) {
							String strText = "광고 "+remainTime+"초";
							SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
							ssb.setSpan(new StyleSpan(Typeface.BOLD), 3, ssb.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							// The bold span covers the digits of remainTime. The half-size span at
							// index 2 is the space after the first word.
							ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							adLabel.setText(ssb);
						} else {
							// Once skippable, a skip offset shows the skip text and allows skipAd.
							// Without one, the end text is shown instead.
							if( skippable ) {
								if(adDuration != 0) {
									skipLabelShown = true;
									String strText = "광고 건너뛰기";
									SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
									ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									adLabel.setText(ssb);
								} else {
									if(durationSecond > 15) {
										String strText = "잠시 후 광고가 종료됩니다";
										SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										// Indices 2, 4 and 8 are the spaces of this fixed text,
										// each drawn at half size.
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										adLabel.setText(ssb);
									} else {
										// While the position is still second 0, only the first
										// call draws the countdown; later calls return here.
										int currentSec = mediaPlayer.getCurrentPosition()/1000;
										if(currentSec == 0) {
											if(zeroPositionReported) {
												return;
											} else {
												zeroPositionReported = true;
											}
										}
										// Remaining seconds come from truncated subtraction:
										// duration 14500 ms at 3200 ms gives 14 - 3 = 11. count is
										// its digit count, 2, which moves the half-size spans onto
										// the spaces at indices 3, 5 and 9.
										int seconds = mediaPlayer.getDuration()/1000 - mediaPlayer.getCurrentPosition()/1000;
										int count = String.valueOf(seconds).length();
										String strText = seconds+"초 후 광고가 종료됩니다";
										SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), count + 1, count + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), count + 3, count + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), count + 7, count + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										adLabel.setText(ssb);
									}
								}
							}
						}
					}else if("2".equals(ori)){
						int currentTextPx = (int)adLabel.getTextSize();
						int currentMoreInfoTextPx = (int)moreInfoLabel.getTextSize();
						// Enlarges only from the reduced size. From 44 px the text becomes 44 + 6
						// + 1 = 51, the width 336 + 50 + 1 = 387, and the height 102 + 8 + 1 =
						// 111.
						if(currentTextPx == getTextPx() - 3){
							adLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (currentTextPx + Math.round(currentTextPx*textSizePercent/100) + 1));
							moreInfoLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (currentMoreInfoTextPx + Math.round(currentMoreInfoTextPx*textSizePercent/100) + 1));
							moreInfoLabel.setMinimumWidth(getSizePx(widthMode, true) + Math.round(getSizePx(widthMode, true)*textSizePercent/100) + 1);
							moreInfoLabel.setHeight(getSizePx(heightMode, true) + Math.round(getSizePx(heightMode, true)*(textSizePercent-7)/100) + 1);
							adLabel.setMinimumWidth(getSizePx(widthMode, true) + Math.round(getSizePx(widthMode, true)*textSizePercent/100) + 1);
							adLabel.setHeight(getSizePx(heightMode, true) + Math.round(getSizePx(heightMode, true)*(textSizePercent-7)/100) + 1);
							adLabel.setGravity(Gravity.CENTER);
							moreInfoLabel.setGravity(Gravity.CENTER);
						}
						if( adDuration > 0 && !skippable ) {
							String strText = "광고 "+remainTime+"초";
							SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
							ssb.setSpan(new StyleSpan(Typeface.BOLD), 3, ssb.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							adLabel.setText(ssb);
						} else {
							if( skippable ) {
								if(adDuration != 0) {
									skipLabelShown = true;
									String strText = "광고 건너뛰기";
									SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
									ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									adLabel.setText(ssb);
								} else {
									if(durationSecond > 15) {
										String strText = "잠시 후 광고가 종료됩니다";
										SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), 4, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										adLabel.setText(ssb);
									} else {
										int currentSec = mediaPlayer.getCurrentPosition()/1000;
										if(currentSec == 0){
											if(zeroPositionReported)
												return;
											zeroPositionReported = true;
										}
										int seconds = mediaPlayer.getDuration()/1000 - mediaPlayer.getCurrentPosition()/1000;
										int count = String.valueOf(seconds).length();
										String strText = seconds+"초 후 광고가 종료됩니다";
										SpannableStringBuilder ssb = new SpannableStringBuilder(strText);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), count + 1, count + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), count + 3, count + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										ssb.setSpan(new AbsoluteSizeSpan((int)adLabel.getTextSize()/2), count + 7, count + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
										adLabel.setText(ssb);
									}
								}
							}
						}
					}
					// The typeface and shadow are set again on every call, whichever branch ran.
					moreInfoLabel.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
					moreInfoLabel.setShadowLayer(3, 0, 0, Color.parseColor("#000000"));
					adLabel.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
					adLabel.setShadowLayer(3, 0, 0, Color.parseColor("#000000"));
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}
		});

	}

	/**
	 * Sets the surface buffer size from videoMode and this view's size. For width 1080, 16:9 gives
	 * 1080x607 and 4:3 gives 1080x810. STRETCH takes the view's size. FULL uses the width with a
	 * 3:4 height only when the video exceeds the view in both dimensions, and the video's own size
	 * otherwise. Any other mode leaves 0x0.
	 */
	public final void updateVideoSize() {
			if(mediaPlayer != null) {
				try {

					int videoWidth = mediaPlayer.getVideoWidth();
					int videoHeight = mediaPlayer.getVideoHeight();

					int width = getWidth();
					int height = getHeight();

					int vWidth = 0;
					int vHeight = 0;

					switch (videoMode) {
						case VIDEO_MODE_STRETCH:
							vWidth = width;
							vHeight = height;
							break;
						case VIDEO_MODE_NORMAL_16_9:
							vWidth = width;
							vHeight = vWidth * 9 / 16;
							break;
						case VIDEO_MODE_NORMAL_4_3:
							vWidth = width;
							vHeight = vWidth * 3 / 4;
							break;
						case VIDEO_MODE_FULL:
							if (videoWidth > width && videoHeight > height) {
								vWidth = width;
								vHeight = vWidth * 3 / 4;
							} else {
								vWidth = videoWidth;
								vHeight = videoHeight;
							}
							break;
					}
					if(surfaceHolder != null)
						surfaceHolder.setFixedSize(vWidth, vHeight);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
	}

	/**
	 * Removing an attached view runs onDetachedFromWindow, which already sends breakpoint trackers
	 * and calls finalize. The explicit finalize and hideLabels here also cover a view with no
	 * parent.
	 */
	public final void removeSelf(){
		try{
			if (getParent() != null) {
				((ViewGroup) getParent()).removeView(this);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		finalize();
		hideLabels();
		LocationHelper.stopLocationUpdates();
	}

	/**
	 * Location updates stop either way, but the view is removed only while a player exists.
	 */
	public final void dismiss() {
		LocationHelper.stopLocationUpdates();
		if(mediaPlayer != null){

			removeSelf();
		}
	}

	/**
	 * Called directly by loadAd, removeSelf and onDetachedFromWindow as the teardown step. It
	 * resets and releases the player, clears the playback flags and polling, and unregisters the
	 * call listener. Each part checks for null, so repeated calls only reset flags again.
	 */
	@Override
	protected void finalize() {
		try {
			if(mediaPlayer != null){
				mediaPlayer.reset();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		resetPlayback();

		try {
			if (telephonyManager != null && callStateListener != null) {
				telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
			}

			telephonyManager = null;
			callStateListener = null;
		} catch (Exception exception) {
			telephonyManager = null;
			callStateListener = null;
			exception.printStackTrace();
		}
	}

	public final String getA_media() {
		return appid;
	}

	public final String getA_publisher() {
		return ui;
	}

	public final String getA_section() {
		return sz;
	}

	public final String getAccount() {
		return account;
	}

	/**
	 * Returns the display width for orientation code "1" and the height for code "2", in px, or 0
	 * when there is no display. The margin, size and text tables all key on this value.
	 */
	public final int getDevicePx(){

		int number = 0;
		WindowManager windowManager = (WindowManager) context.getSystemService("window");
        Display display = windowManager.getDefaultDisplay();
        int width = 0;
        int height = 0;
        if (display != null)
        {
            width = display.getWidth();
            height = display.getHeight();
        }

        String code = getOrientationCode(context);
        if( "1".equals(code) ) {
        	number = width;
        }else {
        	number = height;
        }
		
		return number;
	}

	/**
	 * Returns 10 for low, medium and high density, 16 for xhigh, and 20 for every other density
	 * value.
	 */
	public final int getGapDensty(){
		
		 int density = DisplayMetrics.DENSITY_DEFAULT; 
		 DisplayMetrics metrics = context.getResources().getDisplayMetrics();  

		 density = metrics.densityDpi; 

		 switch(density){
		 case DisplayMetrics.DENSITY_LOW:
		 case DisplayMetrics.DENSITY_MEDIUM:
		 case DisplayMetrics.DENSITY_HIGH:
			 return 10;
		 case DisplayMetrics.DENSITY_XHIGH:
			 return 16;
		 default:
			 return 20;
		 }
	}

	public final String getMail() {
		return mail;
	}

	public final OnScreenTouchListener getOnScreenTouchListener() {
		return onScreenTouchListener;
	}

	/**
	 * Returns whole seconds played, or adDuration while the position is still 0 or there is no
	 * player.
	 */
	public final int getPlayerSecond() {
		int second = 0;

		if( mediaPlayer != null ) {
			second = mediaPlayer.getCurrentPosition()/1000;
		}
		if( second > 0 ) {
			return second;
		} else {
			return adDuration;
		}
	}

	/**
	 * Label text size in px from the same device table. In the default branch the last test passed
	 * wins, as in getMarginPx.
	 */
	public final int getTextPx(){
		int size = 0;
		int px = getDevicePx();

		switch(px){
			case 1440:
				size = 63;
				break;
			case 1080:
				size = 47;
				break;
			case 720:
				size = 32;
				break;
			case 800:
				size = 21;
				break;
			case 320:
				size = 14;
				break;
			default:
				if(px > 320){
					size = 14;
				}
				if(px > 800){
					size = 21;
				}
				if(px > 720){
					size = 32;
				}
				if(px > 1080){
					size = 47;
				}
				if(px > 1440){
					size = 63;
				}
				break;
		}
		return size;
	}

	public final String getUUIDKey() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Builds a query fragment with a fresh random UUID on each call.
	 */
	public final String getUniqueKey() {
		return new StringBuilder().append("&s_key=").append(UUID.randomUUID().toString()).toString();
	}

	public final String getUserAge() {
		return userAge;
	}

	public final String getUserGender() {
		return userGender;
	}

	public final String getVideoBackgroundColor() {
		return videoBackgroundColor;
	}

	/**
	 * Returns the position in ms, or -1 with no player or on failure.
	 */
	public final int getVideoCurrentDuration(){
		try{
			return mediaPlayer!=null?mediaPlayer.getCurrentPosition():-1;

		}catch(Exception ex){
			ex.printStackTrace();
			return -1;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mediaplayer) {
		// 광고 영상 종료시 광고 종료 signal 전달
		playbackState = 1;
		// playbackState was set to 1 first, so the breakpoint trackers, reached again when
		// removeSelf detaches the view, send nothing. The complete trackers and every unsent
		// checked tracker go out before removal, and code 1 is reported last.
		sendTrackers(completeTrackers);

		sendProgressTrackers(true, (activeMode=="n")?adResponse:sspResponse);
		removeSelf();
		notifyAdEvent(1);
	}

	/**
	 * Resizes after a 1000 ms delay, checking again that the surface and player still exist.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (this.surfaceHolder!=null&&this.mediaPlayer!=null) {

			Runnable action = new Runnable(){

				@Override
				public void run() {
					if (surfaceHolder!=null&&mediaPlayer!=null)
						updateVideoSize();
				}};
			mainHandler.postDelayed(action, 1000);
		}
	}

	/**
	 * Detaching counts as an early stop: breakpoint trackers go out before the player is released.
	 */
	@Override
	protected void onDetachedFromWindow() {

		sendBreakpointTrackers();
		finalize();
		hideLabels();
		super.onDetachedFromWindow();
	}

	/**
	 * Sends breakpoint trackers while the player still exists, passes the error on, then removes
	 * the view.
	 */
	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		sendBreakpointTrackers();
		if(errorListener != null){
			errorListener.onError(player, what, extra);
		}
		removeSelf();
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		prepared = true;

		// startAd runs here only if the video size was already known and the ad has not started
		// yet.
		if (this.prepared&&this.videoSized&&!dataLoaded) {
			if(activeMode == "n"){
				startAd(adResponse);
			}else{
				startAd(sspResponse);
			}
		}
	}

	@Override
	protected void onSizeChanged( int w, int h, int oldw, int oldh )
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (this.surfaceHolder!=null&&this.mediaPlayer!=null) {

			Runnable action = new Runnable(){

				@Override
				public void run() {
					updateVideoSize();
				}};
			mainHandler.post(action);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mediaPlayer, int videoWidth,
								   int videoHeight) {

		// Zero sizes are ignored, so only a real size can complete the pair that starts the ad.
		if (videoWidth != 0 && videoHeight != 0) {
			videoSized = true;
			if (this.prepared && this.videoSized && !dataLoaded) {
				if(activeMode == "n"){
					startAd(adResponse);
				}else{
					startAd(sspResponse);
				}
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void onWindowSystemUiVisibilityChanged(int visible) {
		super.onWindowSystemUiVisibilityChanged(visible);
	}

	public final void setAccount(String account) {
		this.account = account;
	}

	/**
	 * A null listener is ignored, so these setters cannot clear a listener once set.
	 */
	public final void setAdVideoPlayerErrorListner(MediaErrorListener listener) {
		if(listener != null){
			errorListener  = listener;
		}
	}

	public final void setAdVideoPlayerListner(PlayerListener listener) {
		if(listener != null){
			adPlayerListener  = listener;
		}
	}

	public final void setAdVideoPlayerStartListner(StartListener listener) {

			startListener  = listener;
	}

	public final void setEmail(String email) {
		mail = email;
	}

	/**
	 * Stores "1" or "0" on a background thread under the preference name and key "Loaction".
	 */
	public final void setLoaction(final boolean isSending){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String flag = isSending?"1":"0";
				AdManager.getInstance().savePref(context, "Loaction", "Loaction", flag);
			}
		}).start();
	}

	public final void setOnScreenTouchListener(OnScreenTouchListener onScreenTouchListener) {
		this.onScreenTouchListener = onScreenTouchListener;
	}

	public final void setPakageInfo(final boolean isSending){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String flag = isSending?"1":"0";
				AdManager.getInstance().savePref(context, "Pakage", "Pakage", flag);
			}
		}).start();
	}

	public final void setUserAge(String age) {
		userAge = age;
	}

	public final void setUserGender(String gender) {
		userGender = gender;
	}

	/**
	 * A null or empty code is ignored and the previous vcode is kept.
	 */
	public final void setVcode(String vcode) {
		if (vcode == null || vcode.length() <= 0)
			return;
		this.vcode = vcode;
	}

	public final void setVideoBackgroundColor(int color) {
		videoBackgroundColor = MiscUtils.formatColor(color);
	}

	public final void setVideoBackgroundColor(String color) {
		videoBackgroundColor = color;
	}

	/**
	 * Applied now when a surface and player exist; otherwise startAd applies it when playback
	 * begins.
	 */
	public final void setVideoMode(int videoMode){
		this.videoMode = videoMode;
		if(surfaceHolder != null && mediaPlayer != null){
			Runnable action = new Runnable(){

				@Override
				public void run() {
					updateVideoSize();
				}};
				mainHandler.post(action);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
							   int height) {
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		// A player is created only when none exists and the video URL is non-empty. A surface made
		// again for a live player (the app came back to the front) is handed to that player.
		if (holder != null && mediaPlayer == null && this.videoUrl != null && this.videoUrl.length() > 0) {
			// Flags from any earlier player are cleared first, so they cannot make startAd skip or
			// fire early.
			resetPlayback();
			try {
				if (mediaPlayer == null && mediaPlayerEnabled) {
					mediaPlayer = createMediaPlayer(context);
				}
				surfaceView.setVisibility(VISIBLE);
				mediaPlayer.setDataSource(videoUrl.trim());
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnBufferingUpdateListener(this);
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(this);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setScreenOnWhilePlaying(true);
			} catch (Exception e) {
				notifyAdEvent(-800);
				removeSelf();
			}
		} else if (holder != null && mediaPlayer != null) {
			mediaPlayer.setDisplay(surfaceHolder);
		}
	}

	/**
	 * Only the display is detached. The player is kept, so a later surfaceCreated can attach the
	 * new surface to it.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mediaPlayer != null) {
			mediaPlayer.setDisplay(null);
		}
	}

	/**
	 * Muted sets both channels to 0, and unmuted sets them to full volume.
	 */
	final void updateVolume() {
		if (mediaPlayer != null) {
			if(muted)
				mediaPlayer.setVolume(0.0f, 0.0f);
			else {
				float volumeRatio = 1.0f;
				mediaPlayer.setVolume(volumeRatio, volumeRatio);
			}
		}
	}

	private void hideLabels() {
		if (adLabel != null) {
			adLabel.setVisibility(View.GONE);
		}

		if (moreInfoLabel != null) {
			moreInfoLabel.setVisibility(View.GONE);
		}
	}

	/**
	 * Called by finalize and by surfaceCreated before a new player. It clears the prepare and size
	 * pair and removes the polling task from both places it can be posted.
	 */
	private void resetPlayback() {
		prepared = false;
		videoSized = false;
		// A new player starts a new ad: startAd runs again and its duration, start and skip come anew.
		dataLoaded = startSent = durationSent = skippable = skipLabelShown = false;

		if (surfaceView != null && progressRunnable != null) {
			surfaceView.removeCallbacks(progressRunnable);
		}

		if (progressHandler != null && progressRunnable != null) {
			progressHandler.removeCallbacks(progressRunnable);
		}
	}

	/**
	 * Sends each unsent breakaway tracker once, only when playback did not complete (playbackState
	 * is not 1) and has begun (position above 0). Skip, click, error and detach all call it.
	 */
	final void sendBreakpointTrackers() {
		if(playbackState != 1) {
			if(mediaPlayer != null && mediaPlayer.getCurrentPosition() > 0) {
				if (breakpointTrackers != null && breakpointTrackers.size() > 0 ) {
					int s = breakpointTrackers.size();
					for (int i = 0; i < s; i++) {
						Tracking tracking = breakpointTrackers.get(i);
						if (tracking.eventTracking != null && !"".equals(tracking.eventTracking)) {
							if( !tracking.sent ) {
								sendTracking(tracking.eventTracking, "Breakpoint");
								tracking.sent = true;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * A ringing call sets playbackState to 4. Registered in showVideo and removed in finalize.
	 */
	public final class CallStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String phonenumber) {
			if(state == TelephonyManager.CALL_STATE_RINGING){
				playbackState = 4;
			}
		}
	}
}
