package com.SyleNex.practice.videos;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.app.ActivityCompat;

import com.SyleNex.Videos.CANativeVideoPlayer;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener{

	public static boolean isActive = false;

	public ScrollView scrollView;
	public LinearLayout answerContainer;
	public LinearLayout questionLayout;
	public CANativeVideoPlayer videoPlayer;
	public FrameLayout overlayFrame;

	public TranslateAnim slideAnimation;
	public int animationDuration = 20000;
	public int animationStartDelay = 0;
	public Timer progressTimer, hideTimer, delayTimer,  autoFinishTimer, bufferTimer;
	
	public int blinkState = 0;
	public int blinkDelay = 17000;
	public int backAction = 0;
	public boolean fromBackPress = false;
	
	public Handler progressHandler;

	public ImageView fullscreenIcon, nextIcon;

	public float progressWidth = 0.0F;
	public float screenDensity = 0.0F;
	public RelativeLayout controlsLayout;
	public TextView coinImageText;
	public RelativeLayout adContainer;
	public RelativeLayout shareLayout;
	public RelativeLayout bottomLayout2;
	public int coinsEarned = 0;
	public int halfScreenHeight = 0;
	public int playbackPosition = 0;
	public ArrayList<ArrayList<Integer>> answerHistory;

	public String[] answerOptions;
	public ArrayList<Integer> answerIds;
	public JSONObject currentQuestion = null;
	public JSONArray questions;
	public String lessonId;
	public String languageCode;
	public String videoPath;
	public int currentQuestionId;
	public int alternateId;
	public int videoType;
	public Button continueButton, choiceButton1, choiceButton3;
	public String currentWord;
	public PlayerView exoPlayerView;
	public boolean hasDailyHomework = false;
	public boolean hasRevisionHomework = false;

	public boolean calledFromPractice = false;
	public boolean isDownload;
	public String analyticsFlag = "";
	public boolean finishWithResult = false;

	public boolean isAnswerLocked = false;

	public int coinsPerQuestion;
	public boolean isMultipleChoice;

	public DelayedRunnable progressUpdater2;
	public LoadVideoDataTask loadVideoDataTask;
	
	public FirebaseAnalytics firebaseAnalytics;

	public void loadNewBannerAd(){
		// With ads disabled nothing runs and the container keeps its current views.
		if(!CAUtility.isAdEnabled(getApplicationContext())){
			return;
		}

		//banner
		String locale = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
		String deviceId =  Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
		Log.d("TrackingShould", "Inside loadNewbanner: "+locale+ " ; "+ deviceId);

		String FROM_AVATARS = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
		String gender = "";
		// Gender comes from the avatar name. Failing that, it is a fresh coin flip on every call:
		// 0–49 gives Male, 50–99 Female.
		if(FROM_AVATARS.contains("avatar_m")){
			gender = "Male";
		} else if(FROM_AVATARS.contains("avatar_f")){
			gender = "Female";
		} else {
			Random rand = new Random();

			int rand_int = rand.nextInt(100);
			if(rand_int < 50){
				gender = "Male";
			} else {
				gender = "Female";
			}

		}

		String reasonForAds = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
		if(!TextUtils.isEmpty(reasonForAds)){
			reasonForAds = CAUtility.replaceSpecailCharacters(reasonForAds);
		};
		int daysSinceInstall = CAUtility.daysSinceInstall(CAApplication.getApplication());
		String appVersion = CAUtility.getAppVersion();
		adContainer.removeAllViews();

		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.setGender(AdRequest.GENDER_MALE)
				.addTestDevice("6FA9E04EA82844314A978452F4EDF11B")
				.addTestDevice("229B9F95DB324D97BAA2EFB1BF7293FE")
				.addTestDevice("9B585C72DB68B2390270B1012576CD50")
				.addTestDevice("8E5ADFF27FA70534DCB63E6C628A2F5A")
				.addCustomTargeting("User_Lang", locale)
				.addCustomTargeting("idtype", "adid")
				.addCustomTargeting("Activity", "video:"+lessonId)
				.addCustomTargeting("User_Gender", gender)
				.addCustomTargeting("rdid", deviceId)
				.addCustomTargeting("Why_Learn_English", reasonForAds)
				.addCustomTargeting("Avatar", FROM_AVATARS)
				.addCustomTargeting("daysSinceInstall", ""+daysSinceInstall)
				.addCustomTargeting("appVersion", appVersion)
				.build();

		// The male request is built first and replaced for Female. The two differ only in
		// setGender and the order of targeting keys.
		if(gender.equals("Female")) {
			adRequest = new PublisherAdRequest.Builder()
					.setGender(AdRequest.GENDER_FEMALE)
					.addTestDevice("6FA9E04EA82844314A978452F4EDF11B")
					.addTestDevice("229B9F95DB324D97BAA2EFB1BF7293FE")
					.addTestDevice("9B585C72DB68B2390270B1012576CD50")
					.addTestDevice("8E5ADFF27FA70534DCB63E6C628A2F5A")
					.addCustomTargeting("User_Lang", locale)
					.addCustomTargeting("User_Gender", gender)
					.addCustomTargeting("idtype", "adid")
					.addCustomTargeting("Activity", "video:"+lessonId)
					.addCustomTargeting("rdid", deviceId)
					.addCustomTargeting("Why_Learn_English", reasonForAds)
					.addCustomTargeting("Avatar", FROM_AVATARS)
					.addCustomTargeting("daysSinceInstall", ""+daysSinceInstall)
					.addCustomTargeting("appVersion", appVersion)
					.build();
		}

		PublisherAdView mPublisherAdView = new PublisherAdView(CAApplication.getApplication());
		mPublisherAdView.setAdSizes(new AdSize(320, 50));
		boolean isADayZeroUser = CAUtility.isADayZeroUser(CAApplication.getApplication());
		boolean isAWeekZeroUser = CAUtility.isAWeekZeroUser(CAApplication.getApplication());

		// Malformed or absent JSON leaves an empty object, so all three default units apply.
		String jsonString = Preferences.get( getApplicationContext(), "BANNER_ADS_DFP", "{}");
		JSONObject dfpJsonObject = new JSONObject();

		try{
			dfpJsonObject = new JSONObject(jsonString);
		}catch (JSONException e){
			e.printStackTrace();
		}

		String dayValue = "/AD_NETWORK_ID/B_HEDay0_a_lessonend";
		if(dfpJsonObject.has("banner_video_0")) {
			try {
				dayValue = dfpJsonObject.getString("banner_video_0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String weekValue = "/AD_NETWORK_ID/B_HEDay7_a_lessonend";
		if(dfpJsonObject.has("banner_video_7")) {
			try {
				weekValue = dfpJsonObject.getString("banner_video_7");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String otherValue = "/AD_NETWORK_ID/B_HEOld_a_lessonend";
		if(dfpJsonObject.has("banner_video_old")) {
			try {
				otherValue = dfpJsonObject.getString("banner_video_old");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Day zero is checked before week zero, so a user matching both gets the day unit.
		if(isADayZeroUser)
		{
			Log.d("LessonBannerAds", "if - day 0");
			mPublisherAdView.setAdUnitId(dayValue);
		}
		else if(isAWeekZeroUser)
		{
			Log.d("LessonBannerAds", "if - week 0");
			mPublisherAdView.setAdUnitId(weekValue);
		}
		else
		{
			Log.d("LessonBannerAds", " other");
			mPublisherAdView.setAdUnitId(otherValue);
		}
		// Mirrors the chain above, so every listener event reports the unit actually requested.
		final String adUnit = isADayZeroUser ? dayValue : (isAWeekZeroUser ? weekValue : otherValue);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adContainer.addView(mPublisherAdView,layoutParams);
		adContainer.setGravity(Gravity.CENTER);
		// The placed event is sent before loadAd. The listener is attached after loadAd.
		CAAnalyticsUtility.sendAdRequestplaced(getApplicationContext(),"Video",adUnit);
		mPublisherAdView.loadAd(adRequest);
		mPublisherAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				Log.d("EndLessonBanner", "banner failed ");
				CAAnalyticsUtility.sendAdFailedEvent(getApplicationContext(),"Video",adUnit,i);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				CAAnalyticsUtility.sendBannerAdClickedEvent(getApplicationContext(),"Video",adUnit);
			}

			@Override
			public void onAdLoaded() {
				Log.d("EndLessonBanner", "banner loaded "+ this);
				super.onAdLoaded();
				CAAnalyticsUtility.sendAdLoadedEvent(getApplicationContext(),"Video", adUnit);
			}
		});
	}

	public final void startProgressAnimation() {
		// Portrait slides the answers 70% of the scaled width, landscape the full width. With
		// progressWidth 300 and density 2.0 that is 420 px in portrait and 600 px in landscape.
		float animMoveDistance = progressWidth * screenDensity * 0.70f;

		if (isLandscape()) {
			animMoveDistance = progressWidth * screenDensity;
		}

		slideAnimation = new TranslateAnim(0, 0, 0, animMoveDistance);
		slideAnimation.setStartOffset(0);
		slideAnimation.setDuration(animationDuration);
		slideAnimation.setFillAfter(true);
		answerContainer.setVisibility(View.VISIBLE);
		answerContainer.startAnimation(slideAnimation);

		// Scheduled only when the slide lasts at least as long as the start delay. With the
		// defaults (20000 and 0) onVideoReady runs 20000 ms in, just as the slide ends.
		if(animationDuration >= animationStartDelay){
			delayTimer = new Timer();
			delayTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onVideoReady(VideoDetailsNew.this);
						}
					});
				}
			}, Math.max(0, animationDuration - animationStartDelay));
		}

		// Fires every 50 ms from the start and passes the playback position plus 50, so the line
		// lookahead matches the timer period. This runs on the timer thread, not the UI thread.
		hideTimer = new Timer();
		hideTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				setCurrentLine(VideoDetailsNew.this, getPlaybackPosition(VideoDetailsNew.this) + 50);
			}
		}, 0, 50);

		// Blink the bottom bar once the blink delay has passed
		progressTimer = new Timer();
		progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(blinkState == 0) {
							getBottomBar(VideoDetailsNew.this).setBackgroundResource(R.color.black_22);
							blinkState = 1;
						} else {
							getBottomBar(VideoDetailsNew.this).setBackgroundResource(R.color.ca_red);
							blinkState = 0;
						}
					}
				});
			}
		}, Math.max(blinkDelay - animationStartDelay,0), 100);
	}

	public final void showSlideAnimation() {
		coinImageText.setVisibility(View.VISIBLE);
		// Moves up by twice halfScreenHeight, the full height: with 640 it ends at -1280. It
		// starts after 600 ms and ends at 900 ms.
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0-(halfScreenHeight*2)); 
		animation.setStartOffset(600); 
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new CAAnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				getTimeView(VideoDetailsNew.this).clearAnimation();
				getTimeView(VideoDetailsNew.this).setVisibility(View.GONE);
				// Devices that cannot animate get the minimal lesson animation once the slide
				// ends.
				if(!DeviceUtility.canAnimate(VideoDetailsNew.this)) {
					showMinimalAnimationForLessons2();
				}
			}
		});
		coinImageText.startAnimation(animation);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onBackPressed() {
		// Back press order: close the share layout, then return to the result layout for a locked
		// choice, and only then act on backAction.
		if(shareLayout.getVisibility() == View.VISIBLE){
			hideShareLayout();
			return;
		}

		if(isMultipleChoice && !choiceButton1.isEnabled()){
			showResultLayoutForIndex();
			return;
		}

		// backAction 1 clicks continue, and 2 and 3 both click the first choice. Any other value
		// does nothing. fromBackPress is reset only on the non-choice path below.
		if(isMultipleChoice) {
			fromBackPress = true;
			if (backAction == 1) {
				// callOnClick needs API 15; older devices use performClick.
				if (Build.VERSION.SDK_INT >= 15) {
					continueButton.callOnClick();
				} else {
					continueButton.performClick();
				}
			} else if (backAction == 2) {
				if (Build.VERSION.SDK_INT >= 15) {
					choiceButton1.callOnClick();
				} else {
					choiceButton1.performClick();
				}
			} else if (backAction == 3) {
				if (Build.VERSION.SDK_INT >= 15) {
					choiceButton1.callOnClick();
				} else {
					choiceButton1.performClick();
				}
			}
		}else {

			boolean started = getIntent().getBooleanExtra("isFromLink", false);

			String isCalledFromApp = "";
			// A missing key counts as "false".
			if(getIntent().getExtras().containsKey("isCalledFromApp")){
				isCalledFromApp = getIntent().getStringExtra("isCalledFromApp");
			} else {
				isCalledFromApp = "false";
			}

			Log.d("ArticleBackPress", "isFromLink is ; " + started + " ; " + fromBackPress);

			// Opened from a link and not from the app, so the whole task is cleared rather than
			// returning to a screen.
			if (started && !fromBackPress && isCalledFromApp.equals("false")) {
				ActivityCompat.finishAffinity(this);
			} else {
				// The practice path releases the player before finishing. finishAfterTransition
				// needs Lollipop.
				if (calledFromPractice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try{
						if(videoPlayer != null) {
							videoPlayer.releasePlayer();
						}
					} catch (Exception e){
						if (CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}


					if (finishWithResult){
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						// In portrait, the article image is shown and the video hidden before the
						// return transition.
						if (!isLandscape()) {
							findViewById(R.id.articleImage).setVisibility(View.VISIBLE);
							findViewById(R.id.videoLayout).setVisibility(View.GONE);
						}
						exoPlayerView.setVisibility(View.GONE);

						finishAfterTransition();
					}

				} else {
					super.onBackPressed();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
			// autoFinishTimer may be null here; the catch absorbs that and the field is cleared
			// either way.
			try {
				autoFinishTimer.cancel();
				autoFinishTimer = null;
			} catch (Exception e) {
				CAUtility.printStackTrace("VideoDetails", e);
			}
			CATTSUtility.stopSpeakingLearningLanguageWords();
			if(videoPlayer != null) {
				videoPlayer.releasePlayer();
			}

			try {
				bufferTimer.cancel();
				bufferTimer = null;
			} catch(Exception e) {

			}

			fromBackPress = false;

		}
	}

	public final void onCorrect(int id) {
		ArrayList<Integer> data = new ArrayList<Integer>();
		// Each entry is [current question id, 1], where 1 marks a correct answer. The current
		// question is always the last id in answerIds.
		data.add(answerIds.get(answerIds.size() - 1));// current questionId
		data.add(1);
		answerHistory.add(data);
		String answerName = "";
		// Id 1 maps to choiceButton1, 2 to continueButton, and 3 to choiceButton3. Other ids leave
		// answerName empty but still record the answer and award coins.
		if(id == 1) {
			choiceButton1.setBackgroundResource(R.color.ca_green);
			answerName = choiceButton1.getText().toString();
		} else if(id == 2) {
			continueButton.setBackgroundResource(R.color.ca_green);
			answerName = continueButton.getText().toString();
		} else if(id == 3) {
			choiceButton3.setBackgroundResource(R.color.ca_green);
			answerName = choiceButton3.getText().toString();
		}

		coinsEarned = coinsEarned + coinsPerQuestion;
		// The flag is matched case-insensitively against "yes".
		if (analyticsFlag.toLowerCase().equals("yes")) {
			CAAnalyticsUtility.sendActivityQuestionAnalytics(getApplicationContext(), "Video", lessonId, String.valueOf(currentQuestionId), 1, answerName);
		}

		// Truncated only after the full answer went to the other analytics. A 40-character answer
		// reaches Firebase as its first 31.
		answerName = answerName.substring(0, Math.min(answerName.length(), 31));
		if (firebaseAnalytics != null) {
			Bundle firebasebundle = new Bundle();
			firebasebundle.putString("actvity_id", lessonId);
			firebasebundle.putString("question_id", String.valueOf(currentQuestionId));
			firebasebundle.putString("response", answerName);
			firebasebundle.putString("isCorrect", "1");
			firebaseAnalytics.logEvent("Video_question_response", firebasebundle);
		}

		// The database write runs off the UI thread; failures are only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getDatabase(VideoDetailsNew.this).updateVideoQuestionStatus(getVideoId(VideoDetailsNew.this), "" + currentQuestionId, 1, getRepeatCount(VideoDetailsNew.this));
				} catch (Exception e) {
					CAUtility.printStackTrace("VideoDetails", e);
				}
			}
		}).start();

		runCoinAnimation(String.valueOf(coinsPerQuestion));
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.d("VideoStream", "onCompletion videoNative ");
		// The handler is nulled, so a repeated completion skips this removal.
		if (progressHandler != null) {
			progressHandler.removeCallbacks(progressUpdater);
			progressHandler = null;
		}

		if (firebaseAnalytics != null) {
			Bundle firebasebundle = new Bundle();
			if (videoType != 0) {
				// For non-zero videoType a positive alternateId wins; otherwise lessonId must
				// parse as an integer. With alternateId 0 and lessonId "42" the id is "42".
				firebasebundle.putString("id", "" + (alternateId > 0 ? alternateId : Integer.valueOf(lessonId).intValue()));
			} else {
				firebasebundle.putString("id", lessonId);
			}
			Log.d("VideoEventsNew", "called 601 ");
			firebaseAnalytics.logEvent("VideoViewEnd", firebasebundle);
		}

		// Locked before any question is shown at the end of the video.
		isAnswerLocked = true;

		// Check if questions are linked
		if (questions != null && questions.length() > 0) {
			controlsLayout.setVisibility(View.VISIBLE);
			// Posted so the scroll runs after the controls are laid out.
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					getSubtitleScroll(VideoDetailsNew.this).fullScroll(ScrollView.FOCUS_DOWN);
					if (!isSeekPending(VideoDetailsNew.this)) {
						setSeekPending(VideoDetailsNew.this, true);
						if (Build.VERSION.SDK_INT >= 15) {
							getChoiceOneButton(VideoDetailsNew.this).callOnClick();
						} else {
							getChoiceOneButton(VideoDetailsNew.this).performClick();
						}
					}
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							showLoading(VideoDetailsNew.this);
						}
					}, 200);
				}
			});
		} else {
			// Both homework kinds are updated when both apply.
			if (hasDailyHomework) {
				updateHomeworkCompletion("normal");
			}

			if (hasRevisionHomework) {
				updateHomeworkCompletion("revision");
			}

			notifyVideoCompleted();
		}

		bottomLayout2.setVisibility(View.GONE);

		scrollView.post(new Runnable() {
			@Override
			public void run() {
				getSubtitleScroll(VideoDetailsNew.this).fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		if (isLandscape()) {
			findViewById(R.id.questionBackIcon).setVisibility(View.VISIBLE);
			findViewById(R.id.questionBackIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			});
		}
	}

}
