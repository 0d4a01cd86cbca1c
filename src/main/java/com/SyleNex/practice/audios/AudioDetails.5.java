package com.SyleNex.practice.audios;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.Events;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.DictionaryDownloadService;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.TaskBulkDownloader;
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

/**
 * Plays the selected audio
 */
public class AudioDetails extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener ,MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener,SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener {
    /**
     * Remote folder for premium subtitle files; onCreate appends "audio_<id>.srt" to it when an
     * audioData extra is supplied.
     */
    public final static String PREMIUM_AUDIO_PATH = Defaults.RESOURCES_BASE_PATH+"Interview/Audio/";
    /**
     * Static, so the value outlives this screen; onCreate resets it to false and then checks for
     * the dictionary file again.
     */
    public static boolean dictionaryAvailable = false;
    public RelativeLayout backLayout;

    public String dictionaryLanguagePair;
    public String dictionaryDirectory;

    public TextView meaningText;
    public TextView wordText;

    public TextView subtitleText;
    public ImageView listenIcon;
    public ImageView detailedMeaningButton;



    public Handler handler;


    public RelativeLayout startupLayout;
    public RelativeLayout rootView;
    public ScrollView scrollView;
    public ImageView leftIcon;
    public ImageView rightIcon;
    public String activityId = "1";
    public JSONObject audioData = null;


    public float densityScale = 0;
    public float baseHeight = 0;
    public float baseWidth = 0;

    public ImageView question1Icon;
    public ImageView question2Icon;
    public ImageView question3Icon;

    public TextView coinText1;
    public TextView coinText2;
    public TextView coinText3;

    public ScrollView bottomScrollView;
    public LinearLayout copyLinkButton;
    public LinearLayout shareQuestionLinkButton;
    public LinearLayout whatsappButton;
    public LinearLayout messengerButton;
    public LinearLayout smsButton;
    public LinearLayout emailButton;
    public LinearLayout twitterButton;
    public LinearLayout facebookButton;

    public LinearLayout question1LayoutAnimation;
    public LinearLayout question2LayoutAnimation;
    public LinearLayout question3LayoutAnimation;

    public RelativeLayout questionOuterContainer;
    public RelativeLayout questionContainer;
    public RelativeLayout QuestionLayout;

    public LinearLayout questionTimerLayout;
    public TextView questionText;
    public String language;
    public FrameLayout sparkleLayout;
    public ImageView sparkle1;
    public ImageView sparkle2;
    public ImageView sparkle3;
    public TextView coinImage;
    public TextView coinFeedbackText;

    public RelativeLayout shareLayout;
    public Button question1Button;
    public Button question2Button;
    public Button question3Button;
    public TextView titleText;
    public String audioUrl="";
    public int taskNumber;
    public ProgressBarCircular progressBar;
    public int coinsFromExtras;
    public AudioDetails.AudioLoadTask loadTask;
    public boolean dailyHomeworkPending = false;
    public int dailyBonusCoins = 0;
    public boolean answered = false;
    public String audioFilePath = "";
    public String rawPath = "";
    public int organizationId = 0;

    public RelativeLayout shareContentLayout;
    public ImageView whatsAppShareIcon;
    public ImageView facebookShareIcon;
    public ImageView twitterShareIcon;
    public RelativeLayout footer;
    public LinearLayout footerShadow;
    public RelativeLayout footerInnerContainer;
    public RelativeLayout coinLayout;
    public TextView closeQuestionText;
    public TextView sourceButton;
    public ImageView settingIcon;
    public boolean hasRevisionQuestions = false;
    public int revisionBonusCoins = 0;
    public int questionId;
    public JSONArray questionArray;
    public ArrayList<Integer> questionOrder;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public DatabaseInterface database;
    public String source;
    public boolean musicFloatingService = false;
    public boolean calledFromPractice = false;
    public int activeAudioId;
    public Intent launchIntent;
    public ActionReceiver actionReceiver;
    public NavigableMap<Integer, String> timestampMap;


    public Button option1Button;
    public Button option2Button;
    public Button option3Button;

    public String APP_URI;
    /**
     * Starts as a single space and keeps that value when activityId is empty, because onCreate
     * only rebuilds it for a non-empty id.
     */
    public String APP_LINK_URI = "" +" ";
    public Uri BASE_URL;

    public SeekBar mSeekBar;
    public TextView mCurrentTime;
    public TextView mTotalTime;
    public View playButton2;
    public ImageView playPauseIcon2;
    public ImageView qualityIcon;

    // Dims a view while it is pressed or dragged over
    public View.OnTouchListener alphaTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Only DOWN and MOVE dim the view; UP, CANCEL and any other action restore full
            // opacity. Returning false leaves the event unconsumed, so click handling still runs.
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                view.setAlpha(1.0f);
            } else {
                view.setAlpha(0.7f);
            }
            return false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_details);
        launchIntent = getIntent();
        BASE_URL = Uri.parse("https://sample-app.example/audio/");
        mSeekBar = (SeekBar) findViewById(R.id.seekBar);
        mCurrentTime = (TextView)findViewById(R.id.current_time);
        mTotalTime = (TextView)findViewById(R.id.total_time);
        playButton2 = findViewById(R.id.play_layout);
        playPauseIcon2 = (ImageView)findViewById(R.id.play);
        qualityIcon = (ImageView) findViewById(R.id.qualityLayout);
        subtitleText = (TextView) findViewById(R.id.spannableTextView);
        backLayout = (RelativeLayout) findViewById(R.id.backIcon);
        rootView = (RelativeLayout) findViewById(R.id.rootView);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        handler = new Handler();

        startupLayout = (RelativeLayout) findViewById(R.id.startupLayout);
        leftIcon = (ImageView)findViewById(R.id.left);
        rightIcon = (ImageView)findViewById(R.id.right);
        leftIcon.setEnabled(false);
        rightIcon.setEnabled(false);
        meaningText = (TextView)findViewById(R.id.meaningTv);
        footerInnerContainer = (RelativeLayout)findViewById(R.id.footerInnerContainer);
        listenIcon = (ImageView) findViewById(R.id.listenIcon);

        wordText = (TextView)findViewById(R.id.wordTv);

        detailedMeaningButton = (ImageView)findViewById(R.id.detailedMeaningButton);



        questionOrder = new ArrayList<Integer>();
        answerHistory = new ArrayList<ArrayList<Integer>>();
        question1Button = (Button) findViewById(R.id.question1);
        question2Button = (Button) findViewById(R.id.question2);
        question3Button = (Button) findViewById(R.id.question3);

        copyLinkButton = (LinearLayout) findViewById(R.id.copyLinkButton);
        shareQuestionLinkButton = (LinearLayout) findViewById(R.id.shareQuestionLinkButton);
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        bottomScrollView = (ScrollView) findViewById(R.id.shareInnerLayout);
        whatsappButton = (LinearLayout) findViewById(R.id.whatsapp);
        messengerButton = (LinearLayout) findViewById(R.id.messenger);
        smsButton = (LinearLayout) findViewById(R.id.sms);
        emailButton = (LinearLayout) findViewById(R.id.email);
        twitterButton = (LinearLayout) findViewById(R.id.twitter);
        facebookButton = (LinearLayout) findViewById(R.id.facebook);

        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioDetails.refreshControls(AudioDetails.this);
            }
        });

        question1Icon = (ImageView) findViewById(R.id.questionIcon1);
        question2Icon = (ImageView) findViewById(R.id.questionIcon2);
        question3Icon = (ImageView) findViewById(R.id.questionIcon3);

        coinText1 = (TextView) findViewById(R.id.coinText1);
        coinText2 = (TextView) findViewById(R.id.coinText2);
        coinText3 = (TextView) findViewById(R.id.coinText3);


        questionContainer = (RelativeLayout) findViewById(R.id.questionContainer);
        questionOuterContainer = (RelativeLayout) findViewById(R.id.questionOuterContainer);

        question1LayoutAnimation = (LinearLayout) findViewById(R.id.question1LayoutAnimation);
        question2LayoutAnimation = (LinearLayout) findViewById(R.id.question2LayoutAnimation);
        question3LayoutAnimation = (LinearLayout) findViewById(R.id.question3LayoutAnimation);
        if(CAUtility.isTablet(this)){
            ((TextView)findViewById(R.id.title)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        QuestionLayout = (RelativeLayout) findViewById(R.id.QuestionLayout);

        questionTimerLayout = (LinearLayout) findViewById(R.id.questionTimerLayout);
        questionText = (TextView) findViewById(R.id.questionText);

        option1Button = (Button) findViewById(R.id.option1);
        option2Button = (Button) findViewById(R.id.option2);
        option3Button = (Button) findViewById(R.id.option3);

        closeQuestionText = (TextView) findViewById(R.id.closeQuestion);

        footer = (RelativeLayout) findViewById(R.id.footer);
        footerShadow = (LinearLayout) findViewById(R.id.footer_shadow);
        coinImage = (TextView) findViewById(R.id.coinImage);
        coinFeedbackText = (TextView) findViewById(R.id.coinWonFeedBackText);

        sparkleLayout = (FrameLayout) findViewById(R.id.sparkleLayout);
        sparkle1 = (ImageView) findViewById(R.id.sparkle1);
        sparkle2 = (ImageView) findViewById(R.id.sparkle2);
        sparkle3 = (ImageView) findViewById(R.id.sparkle3);



        titleText = (TextView) findViewById(R.id.title);
        progressBar = (ProgressBarCircular) findViewById(R.id.progressBarCircular);

        coinLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        sourceButton = (TextView) findViewById(R.id.sourceButton);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);

        shareContentLayout = (RelativeLayout) findViewById(R.id.shareContentLayout);
        whatsAppShareIcon = (ImageView) findViewById(R.id.whatsAppShare);
        facebookShareIcon = (ImageView) findViewById(R.id.facebookShare);
        twitterShareIcon = (ImageView) findViewById(R.id.twitterShare);
        twitterShareIcon. setAlpha(0.8f);
        (findViewById(R.id.shareText)).setAlpha(0.8f);
        whatsAppShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // callOnClick exists only from API 15; older releases fall back to performClick.
                // Either way the target layout's click listener runs.
                if(Build.VERSION.SDK_INT >= 15){
                    AudioDetails.getWordsLayout(AudioDetails.this).callOnClick();
                }else {
                    AudioDetails.getWordsLayout(AudioDetails.this).performClick();
                }
            }
        });


        facebookShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= 15){
                    AudioDetails.getNoteLayout(AudioDetails.this).callOnClick();
                }else {
                    AudioDetails.getNoteLayout(AudioDetails.this).performClick();
                }
            }
        });

        twitterShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Build.VERSION.SDK_INT >= 15){
                    AudioDetails.getTranslationLayout(AudioDetails.this).callOnClick();
                }else {
                    AudioDetails.getTranslationLayout(AudioDetails.this).performClick();
                }
            }
        });

        // Setting intent data to the activity
        Bundle bundle = getIntent().getExtras();
        Defaults defaults = Defaults.getInstance(this);
        if(bundle!= null){
            // getInt yields 0 when TASK_ID is absent; later code treats any value <= 0 as no id
            // and falls back to activityId or taskNumber.
            activeAudioId = bundle.getInt("TASK_ID");

            // Only the key's presence matters; even a false value sets the flag.
            if(bundle.containsKey("musicFloatingService")){
                musicFloatingService = true;
            }

            calledFromPractice = bundle.getBoolean("calledFromPractice", calledFromPractice);

            if(bundle.containsKey("organization")) {
                organizationId = bundle.getInt("organization");
            }

            if(bundle.containsKey("audioData")) {
                // -1 marks a missing task number.
                taskNumber = bundle.getInt("TASK_NUMBER", -1);
                try {
                    // If parsing fails, audioData stays null and activityId keeps its default "1",
                    // so the non-premium subtitle path and AudioLoadTask are used later.
                    audioData = new JSONObject(bundle.getString("audioData"));
                    if(audioData.has("audioId")){
                        activityId = String.valueOf(audioData.getInt("audioId"));
                    }

                    if(audioData.has("Title")){
                        String title = audioData.getString("Title");
                        titleText.setText(title);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                taskNumber = bundle.getInt("TASK_NUMBER", -1);
                // May be null when KEY is absent; the share link below is only built for a
                // non-empty id.
                activityId = bundle.getString("KEY");
                language = bundle.getString("language");
                titleText.setText(bundle.getString("title"));
                audioUrl=bundle.getString("subTitle");

                String coinsString = bundle.getString("coins");
                // A missing, empty or literal "null" value leaves coinsFromExtras at 0.
                if(!"null".equals(coinsString) && coinsString != null && !coinsString.isEmpty()) {
                    coinsFromExtras = Integer.valueOf(bundle.getString("coins"));
                }

                if(bundle.containsKey("path")){
                    // Spaces become %20 before rawPath is taken, so rawPath holds the encoded
                    // relative name, e.g. "Unit 1.mp3" becomes "Unit%201.mp3".
                    audioFilePath = bundle.getString("path").replaceAll(" ", "%20");
                    rawPath = audioFilePath;
                }

                // organizationId was read from the extras above, so the prefix applies here. With
                // organization 12 the path becomes "<filesDir>/Downloadable
                // Lessons/12/Audio/Unit%201.mp3". The prefix is added even when no path extra was
                // given.
                if(organizationId != 0) {
                    audioFilePath = getFilesDir() + "/Downloadable Lessons/" + organizationId + "/Audio/" + audioFilePath;
                }

                if(bundle.containsKey("source")) {
                    source = bundle.getString("source");
                }


                if(bundle.containsKey("question")) {
                    try {
                        questionArray = new JSONArray(bundle.getString("question"));
                        // Questions are saved first, then their status is reset for this
                        // activityId.
                        saveAudioQuestions();
                        resetQuestionStatus(activityId, questionArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        String subject = "";
        if(!TextUtils.isEmpty(activityId)) {
            subject = "Sample App Audio " + activityId + ":" + titleText.getText().toString().trim();
        }

        String question = titleText.getText().toString();
        String formattedQuestion =  question;
        if(CAUtility.isValidString(question)) {
            // Builds the slug for the share link. Example: "What's up, Doc?" loses the apostrophe
            // ("Whats up, Doc?"), punctuation turns into spaces, runs of spaces collapse, and the
            // remaining spaces become hyphens: "Whats-up-Doc".
            formattedQuestion = CAUtility.stripNonValidXMLCharacters(question.trim().replaceAll("[\n\r\n\t<>]", " ").replaceAll("'","").replaceAll("\\p{P}", " ").trim().replaceAll("( )+", " ").replaceAll(" ", "-"));
        }
		// Runs even when the title failed the validity check above, so an unprocessed title still
		// gets its spaces hyphenated.
		formattedQuestion = formattedQuestion.trim().replace(" ","-");

        if(!TextUtils.isEmpty(activityId)) {
            // Example: activityId "42" gives BASE_URL followed by "42/Whats-up-Doc" as APP_URI.
            // APP_LINK_URI is the subject line, a blank line, then that URI.
            Uri.Builder uriBuilderOuter = BASE_URL.buildUpon().appendPath(activityId);
            APP_URI = uriBuilderOuter.build().toString();
            APP_URI = APP_URI +"/"+formattedQuestion;
            APP_LINK_URI = subject+"\n\n"+APP_URI;
        }else{
            APP_URI = "";
        }


        timestampMap = new TreeMap<Integer, String>();
        // Default subtitle location; the branches below replace it for premium and organization
        // audio.
        String subtitlePath = getFilesDir()+"/Audio/"+ activityId + ".srt";
        if (audioData != null){
            // Premium audio uses the same "audio_<id>.srt" name for the remote file and the local
            // copy.
            String str = "audio_" + activityId+ ".srt";
            audioUrl = PREMIUM_AUDIO_PATH + str;
            subtitlePath = getFilesDir()+"/Audio/"+str;
        }
        else if(organizationId != 0) {
            // audioUrl still holds the bare file name here. It must be used for the local path
            // before the next line turns it into a full remote URL.
            subtitlePath = getFilesDir() + "/Downloadable Lessons/" + organizationId + "/Audio/"+audioUrl;
            audioUrl = TaskBulkDownloader.BASE_PATH + defaults.companyName + "/Audio/" + audioUrl;
        }

        leftIcon.setVisibility(View.INVISIBLE);
        rightIcon.setVisibility(View.INVISIBLE);
        subtitleText.setVisibility(View.GONE);
        setPlayerVisibility(false);
        // A missing, empty or literal "null" (in any case) URL skips the download.
        if(audioUrl!=null && !audioUrl.isEmpty() && !"".equals(audioUrl) && !"null".equalsIgnoreCase(audioUrl)) {

            // Spaces are encoded again because the branches above may have added a base path;
            // existing %20 sequences are left unchanged.
            audioUrl = audioUrl.replaceAll(" ", "%20");
            // The thread pool lets the download run alongside AudioLoadTask instead of queueing
            // behind other AsyncTasks on the serial executor.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new AudioDownloadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, audioUrl, subtitlePath);
            }
            else {
                new AudioDownloadTask().execute(audioUrl, subtitlePath);
            }
        }
        else{
            answered =true;
        }
        backLayout.setOnClickListener(this);

        Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
        if (typeface != null)
            CAUtility.setFontToAllTextView(AudioDetails.this, rootView, typeface);


        // Converts the screen size to dp. Example: 1080 x 1920 px at density 3.0 gives baseWidth
        // 360 and baseHeight 640.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        densityScale = getResources().getDisplayMetrics().density;

        float dpHeight = outMetrics.heightPixels / densityScale;
        float dpWidth = outMetrics.widthPixels / densityScale;
        baseHeight = dpHeight;
        baseWidth = dpWidth;

        database = new DatabaseInterface(this);


        setupClickListeners();

        // Dictionary initialization
        dictionaryAvailable = false;
        String learningPair = defaults.fromLanguage;
        String baseLanguage = defaults.toLanguage;

        // Locale.US keeps lowercasing independent of the device locale. Example: toLanguage
        // "Hindi" and fromLanguage "English" give "hindi_to_english", looked up as
        // "hindi_to_english.json".
        dictionaryLanguagePair = baseLanguage.toLowerCase(Locale.US) + "_to_" + learningPair.toLowerCase(Locale.US);

        dictionaryDirectory = getFilesDir() + "/Dictionaries/";
        File dirFile = new File(dictionaryDirectory + dictionaryLanguagePair + ".json");
        if(dirFile.exists()) {
            dictionaryAvailable = true;
        }
        else {
            dictionaryAvailable = false;
            // When offline nothing is queued, and this method makes no later attempt.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                Intent dictionaryDownloadIntent = new Intent();
                dictionaryDownloadIntent.putExtra("calledFROM","audio");
                DictionaryDownloadService.enqueueWork(getApplicationContext(), dictionaryDownloadIntent);
            }
        }

        try {
            // Looks for an unfinished homework entry of taskType 9 whose taskNumber matches
            // activityId. If several match, the last one sets dailyBonusCoins. A JSONException in
            // any entry stops the scan but keeps what was found so far.
            JSONObject companyObject = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray subjectArray = companyObject.optJSONArray("HW");
            if(subjectArray!= null) {
                for (int j = 0; j < subjectArray.length(); j++) {
                    if (Integer.valueOf(subjectArray.getJSONObject(j).getString("taskType")) == 9) {
                        if(activityId.equals(String.valueOf(subjectArray.getJSONObject(j).getInt("taskNumber"))) && !subjectArray.getJSONObject(j).getBoolean("taskCompleted")) {
                            dailyHomeworkPending = true;
                            dailyBonusCoins = Integer.valueOf(subjectArray.getJSONObject(j).getString("bonusCoins"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Same scan over revision homework, setting hasRevisionQuestions and
            // revisionBonusCoins instead.
            JSONObject companyObject = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}"));
            JSONArray subjectArray = companyObject.optJSONArray("HW");
            if(subjectArray!= null) {
                for (int j = 0; j < subjectArray.length(); j++) {
                    if (Integer.valueOf(subjectArray.getJSONObject(j).getString("taskType")) == 9) {
                        if(activityId.equals(String.valueOf(subjectArray.getJSONObject(j).getInt("taskNumber"))) && !subjectArray.getJSONObject(j).getBoolean("taskCompleted")) {
                            hasRevisionQuestions = true;
                            revisionBonusCoins = Integer.valueOf(subjectArray.getJSONObject(j).getString("bonusCoins"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        resizeLayouts();
        initSounds();
        // Questions are loaded only for non-premium audio, meaning no audioData extra was parsed.
        if(audioData == null) {

            if (loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new AudioLoadTask();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                loadTask.execute();
            }
        }
        startMusicService();

        try {
            // Failures while preparing playback are swallowed; the stack trace is printed only in
            // debug mode.
            prepareAudio();
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
            CAUtility.printStackTrace("AudioDetails", e);
        }

        // Ads are set up only outside organization courses. Day-zero users take precedence over
        // week-zero users.
        if(organizationId == 0) {

        boolean isDayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
        boolean isWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());

        if (isDayZeroUser) {
            AdsSingletonClass.initializeAd(this, "day0_unit_other", "audio", "" + activityId);
        } else if (isWeekZeroUser) {
            AdsSingletonClass.initializeAd(this, "week0_unit_other", "audio", "" + activityId);
        } else {
            AdsSingletonClass.initializeAd(this, "interstitial_unlimited_practice_key", "audio", "" + activityId);
        }
        }

        // Firebase
        try {
            Bundle params = new Bundle();
            if(organizationId != 0) {
                // Organization audio reports activeAudioId when it is positive, otherwise
                // taskNumber, which may be -1.
                params.putString("id", "" + (activeAudioId > 0 ? activeAudioId : taskNumber) );
            }
            else {
                params.putString("id", activityId);
            }

            FirebaseAnalytics firebaseAnalytics = Events.getFirebaseAnalyticsInstance();
            if(firebaseAnalytics != null)
                firebaseAnalytics.logEvent("Audio_Open", params);

            CAAnalyticsUtility.sendScreenName(this, "AudioDetails - " + (CAUtility.isValidString(activityId) ? activityId : taskNumber) + " - " + Defaults.getInstance(this).fromLanguage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        // For advanced courses, opening the audio counts as done. A zero-coin earning is recorded,
        // the type 9 homework segment is marked complete, and the course index is told to refresh.
        if(organizationId != 0 && CAAdvancedCourses.isAdvanceCourse(organizationId)) {
            DatabaseInterface databaseInterface = database;
            databaseInterface.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.AUDIO_LEARNING, activeAudioId > 0 ? activeAudioId : taskNumber, 0, ""+organizationId);
            HomeworkUtility.setCompletedStatusForCourseHWSegment(getApplicationContext(), organizationId, 9, taskNumber);
            // Refresh the course index page
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.course.index.list.refresh"));

        }

        CAUtility.showVolumeWarning(this, getString(R.string.volume_warning));
        // Add currently playing audio id here
        task_id = (activeAudioId <= 0 ? (CAUtility.isValidString(activityId) ? activityId : taskNumber) : activeAudioId)  + "";
        task_type = "audio";
        task_organization = organizationId + "";
    }

    /**
     * Reloads the question array in the background; the result says whether the result container
     * should be shown.
     */
    public class AudioLoadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        public Boolean doInBackground(String... params) {
            if (isCancelled()) {
                return false;
            }

            // The array is cleared first, so a fetch happens only when no wrong answers are
            // recorded and the array is still null or empty after refreshRepeat. Otherwise the
            // task returns true without calling fetchQuestions. When offline it returns false.
            AudioDetails.setQuestionArray(AudioDetails.this, null);
            AudioDetails.refreshRepeat(AudioDetails.this);
            if(AudioDetails.getWrongAnswerCount(AudioDetails.this) == 0 && (AudioDetails.getQuestionArray(AudioDetails.this) == null || AudioDetails.getQuestionArray(AudioDetails.this).length() == 0)) {
                if(CAUtility.isConnectedToInternet(AudioDetails.this)) {
                    // Checked again right before the network call so that a cancelled task skips
                    // the fetch.
                    if(isCancelled())
                        return false;

                    return AudioDetails.fetchQuestions(AudioDetails.this);
                }
                else {
                    return false;
                }
            }
            else {
                return true;
            }
        }

        @Override
        public void onPostExecute(Boolean success) {
            // On false the container keeps its current visibility.
            if (success) {
                AudioDetails.getResultContainer(AudioDetails.this).setVisibility(View.VISIBLE);

            }
        }
    }


    /**
     * Only records that the broadcast arrived, through a static flag; nothing is paused here.
     */
    public class BecomingNoisyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            AudioDetails.setReceiverTriggered(true);
        }
    }

}
