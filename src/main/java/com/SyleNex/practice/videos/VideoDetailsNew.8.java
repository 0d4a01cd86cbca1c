package com.SyleNex.practice.videos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.Videos.CANativeVideoPlayer;
import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.DictionaryDownloadService;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.settings.CustomWebView;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public static final String INTERVIEW_VIDEO_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/Video/";
    // True when the dictionary file for word meanings is available on the device.
    public static boolean isActive = false;
    public String cachedTitle;
    public String APP_URI;
    public int coinsPerQuestion;
    public Uri BASE_URL;
    public RelativeLayout adContainer;
    public Button answerButton1;
    public TextView coinImageText;
    public String lessonId;
    public Button answerButton2;
    public TextView coinWonFeedbackText;
    public CANativeVideoPlayer videoPlayer;
    public Button answerButton3;
    public FrameLayout overlayFrame;
    public ImageView closeButton;
    public ImageView nextIcon;
    public String languageCode;
    public ImageView playPauseButton;
    public ImageView fullscreenIcon;
    public String backgroundColor;
    public ImageView thumbnailImage;
    public ImageView playIcon;
    public TextView coinText1;
    public CASoundPlayer soundPlayer;
    public int alternateId;
    public TextView coinText2;
    public TextView coinText3;
    public RelativeLayout answerLayout;
    public RelativeLayout controlsLayout;
    public LinearLayout bottomLayout;
    public ProgressBarCircular progressBar;
    public Handler uiHandler;
    public LinearLayout completeLayoutTwo;
    public PlaybackTicker playbackTicker;
    public LinearLayout completeLayoutThree;
    public View dividerView;
    public boolean playbackStarted;
    public TextView heading;
    public RelativeLayout QuestionLayout;
    public RelativeLayout[] cardLayouts;
    public LinearLayout answerContainer;
    public RelativeLayout captionLayout;
    public TextView questionText;
    public ImageView menuAnchor;
    public Button choiceButton1;
    public Button continueButton;
    public int courseId;
    public Button choiceButton3;
    public String videoId;
    public TextView closeQuestion;
    public RelativeLayout bottomPanel;
    public LinearLayout bottomBar;
    public TextView headerText;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public ArrayList<Integer> answerIds;
    public NavigableMap<Long, String> mSubtitles;
    public Handler progressHandler;
    public VideoLoadTask loadTask;
    public PlayerView exoPlayerView;
    public String videoSource;
    public ImageView playPause;
    public ImageView forwardButton;
    public ImageView backwardButton;
    public TextView answerText2;
    public ScrollView scrollView;
    public RelativeLayout bottomLayout2;
    public CustomWebView myWebView;
    public JSONArray questions;
    public ScrollView shareScrollView;
    public LinearLayout feedbackLayout;
    public LinearLayout answerLayout2;
    public RelativeLayout backIcon;
    public LinearLayout optionLayout;
    public String language;
    public LinearLayout bottomLayout3;
    public String sourceType;
    public LinearLayout bottomLayout4;
    public RelativeLayout shareLayout;
    public RelativeLayout normalLayout;
    public LinearLayout controlsLayout2;
    public RelativeLayout controlsContainer;
    public String currentWord;
    public ImageView listenIcon;
    public String currentMeaning;
    public FirebaseAnalytics firebaseAnalytics;
    public TextView nextLabel;
    public DatabaseInterface database;
    public ImageView coverImage;
    public TextView answerText;
    public ProgressBarCircular loadingBar;
    public float progressWidth = 0.0F;
    public float screenDensity = 0.0F;
    public float screenWidthDp = 0.0F;
    public boolean autoScroll = true;
    public long savedPosition = 0L; // saved back position
    public int answerIndex = 0;
    public JSONObject videoData = null;
    public String lastSubtitle = "";
    // Set when there is no subtitle file to load.
    public boolean forceHideSubtitles = false;
    public boolean hasDailyHomework = false;
    public int dailyBonusCoins = 0;
    public boolean hasRevisionHomework = false;
    public int lastQuestionIndex = 0;
    public String encodedPath = "";
    public boolean calledFromPractice = false;
    public String APP_LINK_URI = " ";
    public String analyticsFlag = "";
    public boolean hasScored = false;
    public boolean isDownloaded = false;
    public boolean isMuted = false;
    public boolean finishWithResult = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details_new);
         BASE_URL = Uri.parse("https://app.example/video/");

        answerText2 = (TextView) this.findViewById(R.id.spannableTextView);
        backIcon = (RelativeLayout) this.findViewById(R.id.backIcon);

        normalLayout = (RelativeLayout) this.findViewById(R.id.rootView);

        scrollView = (ScrollView) this.findViewById(com.razorpay.R.id.scrollView);
        exoPlayerView = (PlayerView)
                findViewById(R.id.playerView);

        myWebView = (CustomWebView) findViewById(R.id.myWebView);

        adContainer = (RelativeLayout) findViewById(R.id.adRV);
        playPause = (ImageView) findViewById(R.id.playPause);
        progressHandler = new Handler();
        forwardButton = (ImageView) findViewById(com.airbnb.lottie.R.id.left);
        backwardButton = (ImageView) findViewById(com.airbnb.lottie.R.id.right);
        forwardButton.setEnabled(false);
        backwardButton.setEnabled(false);
        answerText = (TextView) findViewById(R.id.meaningTv);
        controlsContainer = (RelativeLayout) findViewById(R.id.footerInnerContainer);
        listenIcon = (ImageView) findViewById(R.id.listenIcon);
        nextLabel = (TextView) findViewById(R.id.wordTv);
        coverImage = (ImageView) findViewById(R.id.detailedMeaningButton);
        answerIds = new ArrayList<Integer>();
        answerHistory = new ArrayList<ArrayList<Integer>>();
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        shareScrollView = (ScrollView) findViewById(R.id.shareInnerLayout);
        feedbackLayout = (LinearLayout) findViewById(R.id.whatsapp);
        answerLayout2 = (LinearLayout) findViewById(R.id.messenger);
        optionLayout = (LinearLayout) findViewById(R.id.sms);
        bottomLayout3 = (LinearLayout) findViewById(com.jirbo.adcolony.R.id.email);
        bottomLayout4 = (LinearLayout) findViewById(R.id.twitter);
        controlsLayout2 = (LinearLayout) findViewById(R.id.facebook);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshLayout(VideoDetailsNew.this);
            }
        });
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        answerButton1 = (Button) findViewById(R.id.question1);
        answerButton2 = (Button) findViewById(R.id.question2);
        answerButton3 = (Button) findViewById(R.id.question3);
        closeButton = (ImageView) findViewById(R.id.questionIcon1);
        playPauseButton = (ImageView) findViewById(R.id.questionIcon2);
        thumbnailImage = (ImageView) findViewById(R.id.questionIcon3);
        coinText1 = (TextView) findViewById(R.id.coinText1);
        coinText2 = (TextView) findViewById(R.id.coinText2);
        coinText3 = (TextView) findViewById(R.id.coinText3);

        if(CAUtility.isTablet(this)){
            TextView title = (TextView) findViewById(com.razorpay.R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        answerLayout = (RelativeLayout) findViewById(R.id.questionContainer);
        controlsLayout = (RelativeLayout) findViewById(R.id.questionOuterContainer);
        bottomLayout = (LinearLayout) findViewById(R.id.question1LayoutAnimation);
        completeLayoutTwo = (LinearLayout) findViewById(R.id.question2LayoutAnimation);
        completeLayoutThree = (LinearLayout) findViewById(R.id.question3LayoutAnimation);
        QuestionLayout = (RelativeLayout) findViewById(R.id.QuestionLayout);
        answerContainer = (LinearLayout) findViewById(R.id.questionTimerLayout);
        questionText = (TextView) findViewById(R.id.questionText);
        choiceButton1 = (Button) findViewById(R.id.option1);
        continueButton = (Button) findViewById(R.id.option2);
        choiceButton3 = (Button) findViewById(R.id.option3);
        closeQuestion = (TextView) findViewById(R.id.closeQuestion);
        bottomPanel = (RelativeLayout) findViewById(R.id.footer);
        bottomBar = (LinearLayout) findViewById(R.id.footer_shadow);
        coinImageText = (TextView) findViewById(R.id.coinImage);
        coinWonFeedbackText = (TextView) findViewById(R.id.coinWonFeedBackText);
        overlayFrame = (FrameLayout) findViewById(R.id.sparkleLayout);
        nextIcon = (ImageView) findViewById(R.id.sparkle1);
        fullscreenIcon = (ImageView) findViewById(R.id.sparkle2);
        playIcon = (ImageView) findViewById(R.id.sparkle3);
        progressBar = (ProgressBarCircular) findViewById(R.id.progressBarCircular);
        dividerView = (View) findViewById(R.id.questionLayout);
        heading = (TextView) findViewById(R.id.heading);
        captionLayout = (RelativeLayout) findViewById(R.id.subtileLayout);
        menuAnchor = (ImageView) findViewById(R.id.settingIcon);
        cardLayouts = new RelativeLayout[4];
        cardLayouts[0] = (RelativeLayout) findViewById(R.id.card_1);
        cardLayouts[1] = (RelativeLayout) findViewById(R.id.card_2);
        cardLayouts[2] = (RelativeLayout) findViewById(R.id.card_3);
        cardLayouts[3] = (RelativeLayout) findViewById(R.id.card_4);
        loadingBar = (ProgressBarCircular) findViewById(R.id.subtitleprogressBarCircular);
        bottomLayout2 = (RelativeLayout) findViewById(R.id.startupLayout);
        database =new DatabaseInterface(this);

        headerText = (TextView) findViewById(com.razorpay.R.id.title);

        if(savedInstanceState != null) {
            savedPosition = savedInstanceState.getLong("currentPosition");
        }

        questions = new JSONArray();
        Defaults defaults = Defaults.getInstance(VideoDetailsNew.this);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            alternateId = extras.getInt("TASK_ID");
            languageCode = extras.getString("orientation");
            backgroundColor= extras.getString("bgColor");

            if("landscape".equalsIgnoreCase(languageCode)) {
                lockLandscape();
            }

            if(CAUtility.isValidString(backgroundColor)){
                try {
                    findViewById(R.id.videoLayout).setBackgroundColor(Color.parseColor(backgroundColor));
                }catch (Exception e){
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
            isDownloaded = extras.getBoolean("isDownloaded", false);
            analyticsFlag = extras.getString("shouldTrack","");
            lessonId = extras.getString("showAds","");
            hasScored = extras.getBoolean("isWebPlayer",false);
            Log.d("VideoAnalytics","shouldTrack in VideoDetailsNew is "+analyticsFlag + " ; "+hasScored);
            calledFromPractice = extras.getBoolean("calledFromPractice", false);

            if(extras.containsKey("organization")) {
                courseId = extras.getInt("organization");
            }

            if(extras.containsKey("videoData")) {
                answerIndex = extras.getInt("TASK_NUMBER", -1);
                try {
                    videoData = new JSONObject(extras.getString("videoData"));
                    if(videoData.has("videoId")) {
                        videoId = String.valueOf(videoData.getInt("videoId"));
                    }
                    if(videoData.has("title")) {
                        String title = videoData.getString("title");
                        headerText.setText(title);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                answerIndex = extras.getInt("TASK_NUMBER", -1);

                videoId = extras.getString("KEY");

                language = extras.getString("language");

                ((TextView)findViewById(com.razorpay.R.id.title)).setText(extras.getString("title"));

                sourceType = extras.getString("subTitle");
                String coinString = extras.getString("coins");
                if(!"null".equals(coinString) && coinString != null && !coinString.isEmpty()) {
                    coinsPerQuestion = Integer.valueOf(extras.getString("coins"));
                }

                if (extras.containsKey("path")) {
                    lastSubtitle = extras.getString("path");
                    if(courseId==0&&lastSubtitle!=null)
                        lastSubtitle = lastSubtitle.replaceAll(" ","%20");
                    encodedPath = lastSubtitle.replaceAll(" ","%20");
                }

                if (courseId != 0) {
                    String filePath = TaskBulkDownloader.BASE_PATH;
                    AllCourses AllCourses = com.SyleNex.database.entity.AllCourses.get(courseId);
                    if (AllCourses != null) {
                        lastSubtitle = filePath + AllCourses.courseName + "/Videos/" + lastSubtitle;
                    } else {
                        // regular Premium Course
                        PremiumCourse PremiumCourse = com.SyleNex.database.entity.PremiumCourse.get(courseId);
                        if (PremiumCourse != null) {
                            lastSubtitle = filePath + PremiumCourse.getCourseName() + "/Videos/" + lastSubtitle;
                        }
                    }
                }

                if(extras.containsKey("source")) {
                    videoSource = extras.getString("source");
                }

                if(extras.containsKey("question")) {
                    try {
                        questions = new JSONArray(extras.getString("question"));
                        saveQuestionData();
                        resetQuestionStatuses(videoId, questions);
                    } catch (JSONException e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }
            }
        }
        Log.d("TrackingShould","in native : "+lessonId);
        if(lessonId.toLowerCase().equals("yes") || Preferences.get(getApplicationContext(),"IS_BRANDED_ADS_ENABLED","no").equals("yes")){
            loadNewBannerAd();
        }
        if(hasScored)
        {
            findViewById(R.id.articleImage).setVisibility(View.GONE);
          myWebView.setVisibility(View.VISIBLE);
            Log.d("VideoWebView","path is "+lastSubtitle +" ; "+hasScored);
          myWebView.loadUrl(lastSubtitle);
          myWebView.getSettings().setJavaScriptEnabled(true);
          myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
          myWebView.addJavascriptInterface(new WebBrowserJSInterface(), "Android");

          // Swallow touches on the web player while the question views are shown.
          myWebView.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View view, MotionEvent event) {
                  if(getDividerView(VideoDetailsNew.this).getVisibility() == View.VISIBLE || getControlsLayout(VideoDetailsNew.this).getVisibility() == View.VISIBLE) {
                      return true;
                  } else {
                      return false;
                  }
              }
          });

          if (CAUtility.isDebugModeOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              WebView.setWebContentsDebuggingEnabled(true);
          }

        }

        if(analyticsFlag.toLowerCase().equals("yes")) {
            CAAnalyticsUtility.sendActivityOpenAnalytics(getApplicationContext(),"Video", videoId);
        }

        if(firebaseAnalytics != null) {
            Bundle params = new Bundle();
            if (courseId != 0) {
                int taskId = alternateId > 0 ? alternateId : answerIndex;
                params.putString("id", taskId +"");
            } else {
                params.putString("id", videoId);
            }

            firebaseAnalytics.logEvent("Video_Open", params);
        }

        if(answerIndex > 0 && courseId != 0) {
            database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.VIDEO_LEARNING, alternateId > 0 ? alternateId : answerIndex, 0, "" + courseId);
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(VideoDetailsNew.this);
            Intent intent = new Intent("com.course.index.list.refresh");
            lbm.sendBroadcast(intent);
        }

        HomeworkUtility.setCompletedStatusForCourseHWSegment(getApplicationContext(), courseId, 8, answerIndex);

        Log.d("VideoStream", "Video Start called native");

        if(firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("id", videoId);
            Log.d("VideoEventsNew","called 3 ");
            firebaseAnalytics.logEvent("VideoViewStart", params);
        }
        isMuted = true;

        if (!TextUtils.isEmpty(videoId)) {
            String title = headerText.getText().toString();
            String shareTitle = "Hello English Video " + videoId + ":" + title.trim();

            String cleanTitle = title;
            if (CAUtility.isValidString(title)) {
                cleanTitle = CAUtility.stripNonValidXMLCharacters(title.trim().replaceAll("[\n\r\n\t<>]"," ").replaceAll("'","").replaceAll("\\p{P}", " ").trim().replaceAll("( )+", " ").replaceAll(" ","-"));
            }

            cleanTitle = cleanTitle.trim();
            cleanTitle = cleanTitle.replace(" ", "-");
            APP_URI = BASE_URL.buildUpon().appendPath(videoId).appendPath("" + courseId).build().toString();
            APP_URI = APP_URI + "/" + cleanTitle;
            APP_LINK_URI = shareTitle + "\n\n" + APP_URI;
        } else {
            APP_URI = "";
        }

        String subtitlePath = getFilesDir() + "/Video Subtitle/" + videoId + ".srt";
        // In case of Interview course, rebuild the sourceType and subtitlePath
        if (videoData != null) {
            sourceType = INTERVIEW_VIDEO_PATH + "video_" + videoId + ".srt";
            subtitlePath = getFilesDir() + "/Video Subtitle/" + sourceType;
        } else if (courseId != 0) {
            subtitlePath = getFilesDir() + "/Downloadable Lessons/" + courseId + "/Videos/" + sourceType;
            sourceType = TaskBulkDownloader.BASE_PATH + defaults.companyName + "/Videos/" + sourceType;
        }

        mSubtitles = new TreeMap<Long, String>();

        forwardButton.setVisibility(View.INVISIBLE);
        backwardButton.setVisibility(View.INVISIBLE);
        answerText2.setVisibility(View.GONE);
        captionLayout.setVisibility(View.INVISIBLE);
        if(sourceType == null || sourceType.isEmpty() || "".equals(sourceType) || "null".equalsIgnoreCase(sourceType)) {
            forceHideSubtitles = true;
            loadingBar.setVisibility(View.GONE);
        } else {
            sourceType = sourceType.replaceAll(" ", "%20");
            if(Build.VERSION.SDK_INT >= 11) {
                new SubtitleLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{sourceType, subtitlePath});
            } else {
                new SubtitleLoadTask().execute(new String[]{sourceType, subtitlePath});
            }
        }

        if(videoData == null) {
            if(loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new VideoLoadTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        Typeface customTypeface = Defaults.getSpecialLanguageTypeface(VideoDetailsNew.this);
        if(customTypeface != null) {
            CAUtility.setFontToAllTextView(this, normalLayout, customTypeface);
        }

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenDensity = getResources().getDisplayMetrics().density;
        progressWidth = outMetrics.heightPixels / screenDensity;
        screenWidthDp = outMetrics.widthPixels / screenDensity;

        // The video is 200dp high, or the full screen height in landscape.
        int videoHeight = (int)(screenDensity * 200);
        if(isLandscape()) {
            videoHeight = (int) (progressWidth * screenDensity);
        }
        findViewById(R.id.videoLayout).getLayoutParams().height = videoHeight;
        findViewById(R.id.articleImage).getLayoutParams().height = videoHeight;

        if(calledFromPractice && Build.VERSION.SDK_INT >= 21) {
            postponeEnterTransition();
            loadArticleImage();
        } else {
            findViewById(R.id.articleImage).setVisibility(View.GONE);
        }
        setupClickListeners();

        isActive = false;
        String fromLanguage = defaults.fromLanguage;
        String toLanguage = defaults.toLanguage;
        currentMeaning = toLanguage.toLowerCase(Locale.US) + "_to_" + fromLanguage.toLowerCase(Locale.US);
        currentWord = this.getFilesDir() + "/Dictionaries/";
        File file = new File(currentWord + currentMeaning + ".json");
        if(file.exists()) {
            isActive = true;
        }
        else {
            isActive = false;
            if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                Intent intent = new Intent();
                intent.putExtra("calledFROM", "videNew");
                DictionaryDownloadService.enqueueWork(getApplicationContext(), intent);
            }
        }

        if(extras.containsKey("transitionPosition")) {
            if(Build.VERSION.SDK_INT > 19) {
                int oldSelectedPosition = extras.getInt("transitionPosition");
                String imageId = "image_" + oldSelectedPosition;
                findViewById(R.id.articleImage).setTransitionName(imageId);
            }
        }

        try {
            JSONObject hwObj = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray hwArray = hwObj.optJSONArray("HW");
            if(hwArray != null) {
                for(int i=0; i<hwArray.length(); i++) {
                    int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                    if(taskType == 8 || taskType == 37) {
                        // Video task
                        String videoKey = String.valueOf(hwArray.getJSONObject(i).getInt("taskNumber"));
                        if(videoId.equals(videoKey) && !hwArray.getJSONObject(i).getBoolean("taskCompleted")) {
                            hasDailyHomework = true;
                            dailyBonusCoins = Integer.valueOf(hwArray.getJSONObject(i).getString("bonusCoins"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            JSONObject hwObj = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}"));
            JSONArray hwArray = hwObj.optJSONArray("HW");
            if(hwArray != null) {
                for(int i=0; i<hwArray.length(); i++) {
                    int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                    if(taskType == 8 || taskType == 37) {
                        // Video task
                        String videoKey = String.valueOf(hwArray.getJSONObject(i).getInt("taskNumber"));
                        if(videoId.equals(videoKey) && !hwArray.getJSONObject(i).getBoolean("taskCompleted")) {
                            hasRevisionHomework = true;
                            lastQuestionIndex = Integer.valueOf(hwArray.getJSONObject(i).getString("bonusCoins"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        adjustLayoutSizes();
        initSounds();

        autoScroll = Preferences.get(VideoDetailsNew.this, "IS_BG_SOUND_ON", true);

        if(!hasScored) {
            videoPlayer = new CANativeVideoPlayer(this, exoPlayerView, false, true);
            videoPlayer.setResizeMode(com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT);

            if(!"landscape".equalsIgnoreCase(languageCode)) {
                PlaybackControlView playbackControlView = (PlaybackControlView) exoPlayerView.findViewById(R.id.exo_controller);
                ImageView iconView = playbackControlView.findViewById(R.id.exo_fullscreen_icon);
                if(isLandscape()) {
                    iconView.setImageResource(R.drawable.fullscreen_exit_white_18dp);
                } else {
                    iconView.setImageResource(R.drawable.fullscreen_white_18dp);
                }
                iconView.setVisibility(View.VISIBLE);
                FrameLayout frameLayout = playbackControlView.findViewById(R.id.exo_fullscreen_button);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isMediaReady(VideoDetailsNew.this))
                            hideControls(VideoDetailsNew.this);
                        else
                            advanceSubtitle(VideoDetailsNew.this);
                    }
                });
            }

            if(isLandscape()) {
                hideTopHeader();
                exoPlayerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getHintContainer(VideoDetailsNew.this).getLayoutParams();
                        if (visibility == View.VISIBLE) {
                            params.bottomMargin = (int) (26 * getTouchStartY(VideoDetailsNew.this));
                            saveProgress(VideoDetailsNew.this);
                        } else {
                            params.bottomMargin = 0;
                            showLoading(VideoDetailsNew.this);
                            startPlayer();
                        }
                        getHintContainer(VideoDetailsNew.this).setLayoutParams(params);
                    }
                });
            } else {
                exoPlayerView.setControllerVisibilityListener(null);
            }

            if (CAUtility.isAdEnabled(getApplicationContext())) {
                try {
                    String str = Preferences.get(getApplicationContext(), "VIDEO_ADS_TAG_DATA", "");
                    if (CAUtility.isValidString(str)) {
                        JSONObject adsTagDataObj = new JSONObject(str);
                        String tagUri = adsTagDataObj.optString("tagUri");
                        videoPlayer.adUri = tagUri;

                        String videoIds = adsTagDataObj.optString("excludeIds");

                        if (!videoIds.contains(videoId)) {
                            if(CAUtility.isValidString(videoPlayer.adUri)) {
                                videoPlayer.isAdEnabled = true;
                                videoPlayer.adUri = videoPlayer.adUri + "&cust_params=video_id%3D" + videoId + "%26app_version%3D999";
                            }
                        }
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }

            videoPlayer.setPlayerControl(new CANativeVideoPlayer.PlayerControl() {
                @Override
                public void start() {
                    CALogUtility.d("VideoDetails", "onPlayerStateChanged: Ready to play.");
                    if (!isPlaybackStarted(VideoDetailsNew.this)) {
                        onPrepared(null);
                        getVideoPlayer(VideoDetailsNew.this).setController(true);
                        findViewById(R.id.videoLayout).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void videoSize(int width, int height) {

                }

                @Override
                public void adPlaying() {
                    findViewById(R.id.videoLayout).setVisibility(View.VISIBLE);
                    setResultShown(VideoDetailsNew.this, true);
                    getForwardButton(VideoDetailsNew.this).setEnabled(false);
                    getRewindButton(VideoDetailsNew.this).setEnabled(false);
                    getForwardButton(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
                    getRewindButton(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
                    getSubtitleView(VideoDetailsNew.this).setVisibility(View.GONE);
                    getHintContainer(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
                    if (progressHandler != null) {
                        progressHandler.removeCallbacks(getProgressUpdater(VideoDetailsNew.this));
                        progressHandler = null;
                    }
                }

                @Override
                public void adPause() {

                }

                @Override
                public void adResume() {
                    setResultShown(VideoDetailsNew.this, true);
                }

                @Override
                public void adEnded() {
                    setResultShown(VideoDetailsNew.this, false);
                    if (isSubtitleVisible(VideoDetailsNew.this) && getSubtitleMap(VideoDetailsNew.this) != null && getSubtitleMap(VideoDetailsNew.this).size() > 0) {
                        getForwardButton(VideoDetailsNew.this).setEnabled(true);
                        getRewindButton(VideoDetailsNew.this).setEnabled(true);
                        getForwardButton(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                        getRewindButton(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                        getCurrentTimeView(VideoDetailsNew.this).setVisibility(View.GONE);
                        getSubtitleView(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                        getHintContainer(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                        startTimer(VideoDetailsNew.this);
                        if(progressHandler != null) {
                            progressHandler.removeCallbacks(getProgressUpdater(VideoDetailsNew.this));
                            progressHandler = null;
                        }
                        progressHandler = new Handler();
                        progressHandler.post(getProgressUpdater(VideoDetailsNew.this));
                    }
                }

                @Override
                public void buffering() {

                }

                @Override
                public void complete() {
                    CALogUtility.d("VideoDetails", "onPlayerStateChanged: Video ended.");
                    getVideoPlayer(VideoDetailsNew.this).pauseVideo();
                    getVideoPlayer(VideoDetailsNew.this).seekTo(0L);
                    onCompletion(null);
                }

                @Override
                public void pause() {
                    pausePlayer();
                }

                @Override
                public void resume() {
                    startPlayer();
                }
            });

            if(videoData != null) {
                if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    loadingBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                String path = videoId + ".mp4";
                path = INTERVIEW_VIDEO_PATH + path;
                lastSubtitle = path;
                lastSubtitle = lastSubtitle.replaceAll(" ","%20");
                videoPlayer.setPlayer(lastSubtitle);
            } else if(courseId != 0) {
                if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    loadingBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                videoPlayer.setPlayer(lastSubtitle);
            } else {
                if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    loadingBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                Log.i("VideoTesting", "path = " + lastSubtitle);
                // A relative path is resolved against the video storage host.
                if(CAUtility.isValidString(lastSubtitle) && !lastSubtitle.contains("https://") && !lastSubtitle.contains("http://")) {
                    lastSubtitle = "https://storage.app.example/English-App/Videos/" + lastSubtitle;
                }
                videoPlayer.setPlayer(lastSubtitle);
            }
        } else {
            loadingBar.setVisibility(View.GONE);
        }
        forwardButton.setEnabled(false);
        backwardButton.setEnabled(false);
        if(courseId == 0 && videoId != null) {
            boolean isDayZero = CAUtility.isADayZeroUser(getApplicationContext());
            boolean isWeekZero = CAUtility.isAWeekZeroUser(getApplicationContext());

            if (isDayZero) {
                AdsSingletonClass.initializeAd(VideoDetailsNew.this, "day0_unit_other", "video", "" + videoId );
            } else if (isWeekZero) {
                AdsSingletonClass.initializeAd(VideoDetailsNew.this, "week0_unit_other", "video", "" + videoId);
            } else {
                AdsSingletonClass.initializeAd(VideoDetailsNew.this, "interstitial_unlimited_practice_key", "video", "" + videoId);
            }
        }

        try {
            CAAnalyticsUtility.sendScreenName(this, "VideoDetailsNew - " + videoId + " - " + Defaults.getInstance(VideoDetailsNew.this).fromLanguage);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        CAUtility.showVolumeWarning(VideoDetailsNew.this, getString(R.string.volume_warning));
        task_id = "" + (alternateId <= 0 ? ((!CAUtility.isValidString(videoId)) ? answerIndex : videoId) : alternateId)+"";
        task_type = "video";
        task_organization = "" + courseId;


    }

    public class DownloadCompletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            VideoDetailsNew.setNetworkAvailable(true);
        }

    }
}
