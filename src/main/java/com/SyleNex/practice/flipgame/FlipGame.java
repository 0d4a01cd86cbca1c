/*
 * Runs a timed word-order quiz. Each question string holds five '$'-separated parts, and the two
 * highlighted parts are shown either in place or swapped, so the player taps option 1 to swap them
 * or option 2 to keep them. onCreate reads the level, mode and organization from the launch
 * extras, the homework and revision flags from preferences and the stored best score, then loads
 * and shuffles the questions and wires the buttons. The play button leads to showNextQuestion, and
 * each answer or timeout updates earnedCoins, failedCoins and answerResults before hideQuestion
 * chains back to showNextQuestion. After ten questions or the end of the list, finishGame builds
 * the review table and showEndPopup saves the score, the homework bonus and the completed task.
 */
package com.SyleNex.practice.flipgame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CAFlowLayout;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.proMode.ProPurchase;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlipGame extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener, ProPurchase.PaymentListener
{
    /**
     * Remote folder prefix for a level's audio clips; a clip's address is this plus the level
     * number, a slash and the clip number with .mp3.
     */
    public static final String BASE_PATH = "http://s3.amazonaws.com/ca_web/RetentionListening/level";
    /**
     * Local counterpart of BASE_PATH, appended to the app's files directory with the same level
     * and clip suffix.
     */
    public static final String LISTENING_GAME_SOUND_SAVE_PATH = "/Flip Game/level";
    public static final String DICTIONARY_SAVE_PATH = "/Dictionaries/";
    public static final String EXT_ZIP = ".zip";
    /**
     * Count of questions shown so far. showNextQuestion increments it before reading, so the
     * current question sits at questionIndex - 1, and fillSummaryTable builds exactly this many
     * rows.
     */
    public int questionIndex = 0;
    /**
     * True when the two highlighted words are displayed in their stored order, which makes option
     * 2 (keep) right and option 1 (swap) wrong.
     */
    public boolean firstOptionCorrect = false;

    public RelativeLayout startScreenLayout;
    public Button playButton;
    public RelativeLayout timerLayout;
    public ProgressBar questionTimerCircle;
    public FrameLayout circleLayout;


    public CAFlowLayout flowLayout;
    public LinearLayout option1, option2;
    public ImageView tickImage;
    public TextView startScoreText;

    public RelativeLayout summaryScreen;
    public LinearLayout summaryTable;
    public TextView reviewAgainText;

    public RelativeLayout exitPopupLayout;
    public TextView dismissPopup;
    public Button  startAgainButton, exitButton;

    public RelativeLayout updateAppLayout;
    public Button updateAppButton;

    /**
     * Time allowed per question in milliseconds. It is the length of the ring animator in
     * startQuestionTimer, so 10000 gives a ten-second ring.
     */
    public int questionDuration = 10000;
    public Timer questionTimer;
    public Timer countdownTimer;
    /**
     * Recomputed as questionDuration - 3000 each time startQuestionTimer runs.
     */
    public int timerThreshold = questionDuration - 6000;
    public ValueAnimator questionAnimator;
    /**
     * Milliseconds counted up in 50 ms steps by progressTimer on its own thread, and reset to zero
     * at each new question.
     */
    public int elapsedTime = 0;
    public int spareCounter = 0;
    public boolean questionTimeUp = false;

    public CASoundPlayer soundPlayer;
    public Bundle soundIds;
    public Timer progressTimer;

    public CADownloadService downloadService;
    public boolean serviceBound;
    public int downloadedCount = 0;
    public boolean soundEnabled = true;

    public CoinsAnimation coinsAnimation;
    public RelativeLayout endPopUpLayout;
    public Button playNextButton;
    public Button playAgainButton;
    public TextView endPopupText;
    public LinearLayout taskEndStrip;
    public float density;

    /**
     * Questions for this level after shuffling; each element holds a question string plus
     * meaning_1 and meaning_2 for the review table.
     */
    public JSONArray questions;
    public float screenHeightDp;
    public float screenWidthDp;
    /**
     * Level number from the launch extras; it keys score lookups, homework matching, task ids and
     * file paths.
     */
    public int flipGameNumber = -1;
    /**
     * Launch mode from the isPracticeGame extra, 0 when absent. A value of 0 selects the unlimited
     * earning category, one-coin values and a longer pause after a right answer.
     */
    public int practiceMode;
    public boolean calledFromPractice = false;
    public Typeface typeface;
    public TextToSpeech textToSpeech;
    public String savedAudioPath;
    /**
     * The two highlighted word views of the current question, in display order. showNextQuestion
     * rebuilds the list, and the swap, colouring and timeout code read it.
     */
    public ArrayList<TextView> optionViews;
    /**
     * One entry per judged question: 1 for right, 2 for wrong or timed out. fillSummaryTable reads
     * it by the same index as questions.
     */
    public ArrayList<Integer> answerResults;
    /**
     * Right answers this run. Both scoring branches add one per right answer, because
     * getEquivalentCoins returns 1 when practiceMode is 0.
     */
    public int earnedCoins = 0;
    public DailyTask dailyTask;
    public JSONObject flipData;
    /**
     * Wrong or timed-out answers this run, counted the same way as earnedCoins; the two together
     * give the total used for percentages.
     */
    public int failedCoins = 0;
    /**
     * Best stored score for this level and category, read in onCreate; showStartScore and the
     * end-popup delay compare against it.
     */
    public int previousBestCoins = 0;
    public MediaPlayer backgroundPlayer;
    /**
     * Set by onPause and cleared by onResume under the activity's lock, so a background start
     * thread launched by onResume gives up if the screen paused first.
     */
    private boolean backgroundSoundPaused = false;
    public boolean isProUser;
    public ProPurchase proPurchase;

    public int[] enableTally = new int[] {0, 0, 0};

    /**
     * Organization id from the extras, 0 when absent; any other value selects the B2B earning
     * category and organization-prefixed task ids.
     */
    public int organization = 0;
    /**
     * True when today's homework list has a flip-game task for this level; homeWorkCompleted
     * copies that task's completed flag as read in onCreate.
     */
    public boolean isHomeWork = false;
    public boolean homeWorkCompleted = false;
    /**
     * Overwritten by every homework and revision entry scanned in onCreate, so it ends holding the
     * last entry's value.
     */
    public int passingPercent ;
    /**
     * Bonus coins granted by updateHomeWorkScore in this run, shown in the bonus row of the end
     * popup.
     */
    public int bonusCoinsEarned = 0;

    /**
     * Revision counterpart of isHomeWork, read from the revision homework preference.
     */
    public boolean isRevision = false;
    public boolean revisionCompleted = false;

    public int flag= 0;

    // Called when the activity is first created.
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flip_game);
        // Lock the activity to whichever orientation it opened in, so a rotation during play does
        // not recreate it and lose the game state held in fields.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Screen size is kept in dp and multiplied back by density wherever pixel offsets are
        // needed; for example, 1080 px at density 3 gives 360 dp.
        density = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        screenHeightDp = outMetrics.heightPixels/density;
        screenWidthDp = outMetrics.widthPixels/density;
        startScreenLayout           =   (RelativeLayout)    findViewById(R.id.startScreenLayout);
        playButton                  =   (Button)            findViewById(R.id.playButtonInStartPopup);
        timerLayout                 =   (RelativeLayout)    findViewById(R.id.questionTimerLayout);
        questionTimerCircle         =   (ProgressBar)       findViewById(R.id.questionTimerCircle);
        circleLayout                =   (FrameLayout)       findViewById(R.id.circleLayout);

        flowLayout                  =   (CAFlowLayout)        findViewById(R.id.flowLayout);
        option1                     =   (LinearLayout)        findViewById(R.id.option1);
        option2                     =   (LinearLayout)        findViewById(R.id.option2);
        tickImage                   =   (ImageView)         findViewById(R.id.tickImage);
        startScoreText              =   (TextView)          findViewById(R.id.startScoreText);
        summaryScreen               =   (RelativeLayout)    findViewById(R.id.summaryScreen);
        summaryTable                =   (LinearLayout)      findViewById(R.id.summaryTable);
        reviewAgainText             =   (TextView)          findViewById(R.id.reviewAgain);

        exitPopupLayout             =   (RelativeLayout)    findViewById(R.id.exitPopupLayout);
        dismissPopup                =   (TextView)          findViewById(R.id.dismis_popup);
        startAgainButton            =   (Button)            findViewById(R.id.startAgainInQuitPopup);
        exitButton                  =   (Button)            findViewById(R.id.exitInQuitPopup);

        updateAppLayout             =   (RelativeLayout)    findViewById(R.id.updateAppLayout);
        updateAppButton             =   (Button)            findViewById(R.id.updateAppButton);

        dailyTask                   =   new DailyTask(this, Defaults.getInstance(this));

        // Extras must be present. A missing int key reads as 0, so an absent isPracticeGame makes
        // this a practiceMode 0 game.
        Bundle extras = getIntent().getExtras();
        flipGameNumber = extras.getInt("flipGameNumber");
        practiceMode = extras.getInt("isPracticeGame");

        // Keeps the default false when the extra is absent. True routes exits through
        // finishAfterTransition and enables the completion broadcast in saveCoinsAndNotify.
        calledFromPractice = extras.getBoolean("calledFromPractice", calledFromPractice);
        if(extras.containsKey("organization")) {
            organization = extras.getInt("organization");
        }
        playNextButton          =   (Button)            findViewById(R.id.playNextChallenge);
        playAgainButton         =   (Button)            findViewById(R.id.playAgainButton);
        endPopupText            =   (TextView)          findViewById(R.id.endpopupText);
        endPopUpLayout        =   (RelativeLayout)    findViewById(R.id.endPopUpLayout);
        taskEndStrip                =   (LinearLayout) findViewById(R.id.taskEndBlueStrip);

        typeface                =   Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        playButton.setTypeface(typeface);
        playNextButton.setTypeface(typeface);
        playAgainButton.setTypeface(typeface);
        reviewAgainText.setTypeface(typeface);
        reviewAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        endPopupText.setTypeface(typeface);
        playNextButton.setTypeface(typeface);
        ((TextView)findViewById(R.id.option1Text)).setTypeface(typeface);
        ((TextView)findViewById(R.id.option2Text)).setTypeface(typeface);

        // Per-answer coin value for the shared coin animation: 1 in practiceMode 0, otherwise the
        // lesson's equivalent coins.
        coinsAnimation  =   new CoinsAnimation(this, this);
        if(practiceMode == 0){
            coinsAnimation.updateEquivalentCoins(1);
        } else{
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        }

        // Give the header image the transition name built from the tapped item's list position, so
        // the shared-element transition pairs it with the calling screen's item.
        if(extras.containsKey("transitionPosition") && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
            int transitionPosition = extras.getInt("transitionPosition");
            findViewById(R.id.articleImage).setTransitionName("image_" + transitionPosition);
        }

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        // Scan the daily homework list for a flip-game task (type 10) on this level. The default
        // "{}" has no HW array, so getJSONArray throws, the catch absorbs it and both homework
        // flags stay false.
        try{
            JSONObject homeWork = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK",
                    "{}"));
            JSONArray hwData = homeWork.getJSONArray("HW");

            for(int i=0; i<hwData.length() ; i++) {
                int taskType = Integer.valueOf(hwData.getJSONObject(i).getString("taskType"));
                passingPercent = Integer.valueOf(hwData.getJSONObject(i).getString("passingPercent"));
                Log.d("HWFlip", "taskType " + taskType + " ; 10");

                if(taskType == 10) {
                    if(flipGameNumber == hwData.getJSONObject(i).getInt("taskNumber")) {
                        Log.d("HWFlip", "Inside ifff");
                        isHomeWork = true;
                        homeWorkCompleted = hwData.getJSONObject(i).getBoolean("taskCompleted");
                        Log.d("HWFlip", "isHomeWorkCompleted " + homeWorkCompleted);
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same scan over the revision homework list, setting isRevision and revisionCompleted
        // instead.
        try{
            JSONObject homeWork = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK",
                    "{}"));
            JSONArray hwData = homeWork.getJSONArray("HW");

            for(int i=0; i<hwData.length() ; i++) {
                int taskType = Integer.valueOf(hwData.getJSONObject(i).getString("taskType"));
                passingPercent = Integer.valueOf(hwData.getJSONObject(i).getString("passingPercent"));
                Log.d("HWFlip", " Rev taskType " + taskType + " ; 10");

                if(taskType == 10) {
                    Log.d("HWFlip", "Revision inside iff: " + flipGameNumber);
                    if(flipGameNumber == hwData.getJSONObject(i).getInt("taskNumber")) {
                        Log.d("HWFlip", "is Revision set " );

                        isRevision = true;
                        revisionCompleted = hwData.getJSONObject(i).getBoolean("taskCompleted");
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }




        // Highest earning to start with
        DatabaseInterface dbHandler = new DatabaseInterface(this);

        // Stored best for this level under one of three earning categories: unlimited when
        // practiceMode is 0, B2B keyed also by organization, or plain practice.
        if (practiceMode == 0) {
            previousBestCoins   =   dbHandler.getUserEarningCoins(UserEarning.getUserId(this),
                    UserEarning.EarnedVia.PRACTICE_FLIP_GAME_UNLIMITED, flipGameNumber);
        } else {
            if(organization != 0) {
                previousBestCoins = dbHandler.getUserEarningCoins(UserEarning.getUserId(this),
                        UserEarning.EarnedVia.PRACTICE_FLIP_GAME_B2B, flipGameNumber, "" + organization);
            } else{
                previousBestCoins   =   dbHandler.getUserEarningCoins(UserEarning.getUserId(this),
                        UserEarning.EarnedVia.PRACTICE_FLIP_GAME, flipGameNumber);
            }
        }

        // Order matters: loadJson fills questions before showStartScore reads its length, and
        // setListeners creates answerResults before any answer can be recorded.
        createBackgroundCircles();

        loadJson();

        showStartScore();

        setListeners();

        setupSound();

        try{
            CAAnalyticsUtility.sendScreenName(this, "FlipGame - " + flipGameNumber + " - " + Defaults.getInstance(this).fromLanguage);
        }catch(Exception e){
            if(CAUtility.isDebugModeOn){
                e.printStackTrace();
            }
        }

        // Non-pro users get a purchase overlay whose payment callbacks come back to this activity;
        // pro users only send a screen-name event.
        isProUser = Preferences.get(getApplicationContext(), "IS_PRO_USER", false);
        if(!isProUser) {
            proPurchase = new ProPurchase(this, findViewById(R.id.rootView), getString(R.string.flip_pro_title), R.drawable.flip_card,
                    "FlipGame");
            proPurchase.setOnPaymentListener(this);
        }else {
            CAUtility.sendFirstProScreenName(getApplicationContext(), "FlipGame");
        }

        // Identify this run as a task by level number, the fixed game-flipgame type and
        // organization, all as strings.
        task_id = "" + flipGameNumber;
        task_type = "game-flipgame";
        task_organization = "" + organization;
    }


    /**
     * Scatter up to 50 faint circles over circleLayout, or none when DeviceUtility says the device
     * should not animate; removeAllViews first keeps repeated calls from stacking circles.
     */
    public final void createBackgroundCircles() {
        circleLayout.removeAllViews();
        int circleCount = 50;
        if(!DeviceUtility.canAnimate(this)) {
            circleCount = 0;
        }

        /*
         * Create small random circles for the background animation
         */
        for(int i=0; i< circleCount; i++) {
            View circle = LayoutInflater.from(this).inflate(R.layout.succinct_circle, circleLayout,
                    false);
            circleLayout.addView(circle);

            // Integer division i/25 splits the circles into two groups: the first 25 fall in the
            // top third of the screen and the rest between one third and the bottom. With a 1280
            // px screen that is 0–426 px and 426–1280 px.
            int circleTopMargin = (int) (Math.random() * (i/25 + 1) * screenHeightDp * density/3 + (i/25) * screenHeightDp * density/3);
            int circleLeftMargin = (int) (Math.random() * screenWidthDp * density + 10);
            // Size is a random 0–40 px plus 5 × density, and alpha is a random 0–15 plus 5 ×
            // density in percent; at density 2 the alpha ends between 0.10 and 0.25.
            int circleRadius = (int) (Math.random() * 40 + 5 * density);
            int alpha = (int) (Math.random() * 15 + 5 * density);
            // Set parameters and style parameters depending upon the index of circle
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) circle.getLayoutParams();
            layoutParams.topMargin = circleTopMargin;
            layoutParams.leftMargin = circleLeftMargin;
            layoutParams.width = layoutParams.height = circleRadius;
            circle.setLayoutParams(layoutParams);
            circle.setAlpha(alpha*0.01f);
        }
    }


    /**
     * Load the four effects once and keep their ids in a Bundle under short names, which the play
     * methods below look up; each play method does nothing while soundEnabled is false.
     */
    public final void setupSound(){
        soundPlayer     =   new CASoundPlayer(this, 4);
        soundIds        =   new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("tap_low", soundPlayer.load(R.raw.tap_low1, 1));
    }


    public void playCorrectSound(){
        if(soundEnabled){
            soundPlayer.play(soundIds.getInt("coin_sound"));
        }
    }


    public void playIncorrectSound(){
        if(soundEnabled){
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
        }
    }


    public void playTrumpetSound(){
        if(soundEnabled){
            soundPlayer.play(soundIds.getInt("trumpet"));
        }
    }


    public void playTapSound(){
        if(soundEnabled){
            soundPlayer.play(soundIds.getInt("tap_low"));
        }
    }


    /**
     * Fetches this level's data from the local database by level and organization. Without a
     * Questions key, the start screen and timer are hidden and the update-app panel is shown
     * instead.
     */
    public final void loadJson() {
        DatabaseInterface dbHandler     =   new DatabaseInterface(this);
        flipData                         =   new JSONObject();
        flipData = dbHandler.getLocalFlipGameObjectByLevel(flipGameNumber, organization);

        Log.d("HWFlip", "flipdata is " + flipData);

        questions               =   new JSONArray();
        if(!flipData.has("Questions")) {
            startScreenLayout.clearAnimation();
            startScreenLayout.setVisibility(View.GONE);
            timerLayout.setVisibility(View.INVISIBLE);
            updateAppLayout.setVisibility(View.VISIBLE);
        } else {
            try {
                updateAppLayout.setVisibility(View.GONE);
                questions               =   flipData.getJSONArray("Questions");
                // Shuffle so each run presents questions in a new order; only the first ten are
                // ever reached.
                questions       =   shuffleJsonArray(questions);
                // An empty list closes the activity. The return leaves only this method, and
                // onCreate goes on with its remaining setup while the close is pending.
                if(questions.length() == 0) {
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && calledFromPractice) {
                        finishAfterTransition();
                    }else{
                        finish();
                    }
                    return ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Shuffles in place and returns the same array. Walking i down from the end, each slot swaps
     * with a random index from 0 to i; for a length of 3, i=2 picks from 0–2, i=1 from 0–1, and
     * i=0 swaps element 0 with itself.
     */
    public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        // Implementing Fisher–Yates shuffle
        Random rnd = new Random();
        for (int i = array.length() - 1; i >= 0; i--)
        {
            int j = rnd.nextInt(i + 1);
            // Simple swap
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }
        return array;
    }


    /**
     * Wires every button on the start, question, summary, quit and update panels. It also creates
     * answerResults, so it has to run before the first question.
     */
    public final void setListeners() {
        if(organization != 0) {
            playNextButton.setText(getString(R.string.take_next_unit));
        } else {
            playNextButton.setText(getString(R.string.take_next_challenge));
        }
        answerResults = new ArrayList<>();

        // A half-second pulse draws attention to the play button until it is tapped.
        Animation pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse);
        pulseAnimation.setDuration(500);
        playButton.startAnimation(pulseAnimation);

        playButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disabling at once stops a second tap from starting a second question sequence
                // while the exit animation runs.
                playButton.setEnabled(false);
                // Slide the play button down by a full screen height; only when that ends is the
                // start screen hidden, the timer ring shown and the first question started.
                TranslateAnimation startScreenAnim = new TranslateAnim(0, 0, 0, screenHeightDp * density);
                startScreenAnim.setDuration(600);
                startScreenAnim.setAnimationListener(new CAAnimationListener()
                {
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        startScreenLayout.clearAnimation();
                        startScreenLayout.setVisibility(View.GONE);
                        timerLayout.setVisibility(View.VISIBLE);
                        showNextQuestion();
                    }
                });
                playButton.startAnimation(startScreenAnim);

                playTapSound();

                // Animate header up to look proper
                TranslateAnimation headerAnim  = new TranslateAnim(0, 0, 0, -screenHeightDp * density);
                headerAnim.setDuration(600);
                findViewById(R.id.topHeader).startAnimation(headerAnim);

                // The header image moves up by the same distance and duration, so it leaves
                // together with the header.
                TranslateAnimation imageAnim  = new TranslateAnim(0, 0, 0, -screenHeightDp * density);
                imageAnim.setDuration(600);
                findViewById(R.id.articleImage).startAnimation(imageAnim);
            }
        });

        // A no-op listener makes the start screen consume taps, so they do not reach the views
        // beneath it.
        startScreenLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Add dummy click
            }
        });

        // Option 1 means swap the highlighted words and option 2 means keep them; checkAnswer
        // judges each against firstOptionCorrect.
        option1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkAnswer(1);
            }
        });

        option2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                checkAnswer(2);
            }
        });

        // Leaving the review: the summary slides out to the left and is hidden at the end, while
        // the end popup slides back in from the right.
        findViewById(R.id.continueReport).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Animation leftOutAnimation  =   AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                leftOutAnimation.setAnimationListener(new CAAnimationListener()
                {
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.GONE);
                    }
                });
                summaryScreen.startAnimation(leftOutAnimation);
                Animation rightInAnimation  =   AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                rightInAnimation.setAnimationListener(new CAAnimationListener()
                {
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        endPopUpLayout.clearAnimation();
                    }
                });
                endPopUpLayout.startAnimation(rightInAnimation);
            }
        });

        dismissPopup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });

        // Start again relaunches this level as a fresh activity through startAgain.
        startAgainButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                startAgain();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Above KitKat and when launched from the practice screen, finishAfterTransition
                // plays the shared-element return; otherwise a plain finish with a slide-out.
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && calledFromPractice) {
                    finishAfterTransition();
                }else{
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }

            }
        });
        updateAppButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Open the app's store page through the market scheme, falling back to the web
                // store page when no app handles it; if neither opens, nothing happens beyond a
                // debug trace.
                String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try
                {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
                catch (ActivityNotFoundException anfe)
                {
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }
                    catch(ActivityNotFoundException anfe1){
                        if(CAUtility.isDebugModeOn) {
                            anfe1.printStackTrace();
                        }
                    }
                }
            }
        });
    }


    /**
     * Builds the start-screen line from the possible maximum and the stored best. Example: 12
     * questions at 3 coins each gives min(10, 12) × 3 = 30. A stored best of 18 uses the general
     * text with 30, 18 and 12 to go; a best of 30 or more is clamped to 30 and gets the
     * perfect-score text; -1 or less means a first attempt.
     */
    public final void showStartScore() {
        int maxScore            =   Math.min(10, questions.length()) * (practiceMode == 0 ? 1 : getEquivalentCoins());
        int lastHighestScore    =   getLastHighestEarnedCoins();
        System.out.println("maxScore: "+ maxScore + "/" + getEquivalentCoins());
        lastHighestScore        =   Math.min(maxScore, lastHighestScore);

        String scoreText        =   "";
        if(lastHighestScore <= -1) { // First attempt
            scoreText   =   getString(R.string.coins_game_last_score_0);
            scoreText   =   String.format(Locale.US, scoreText, maxScore);
        } else if(lastHighestScore == maxScore) { // Perfect Score
            scoreText   =   getString(R.string.coins_game_last_score_max);
            scoreText   =   String.format(Locale.US, scoreText, maxScore);
        } else {
            scoreText   =   getString(R.string.coins_game_last_score_any);
            scoreText   =   String.format(Locale.US, scoreText, maxScore, lastHighestScore, maxScore - lastHighestScore);
        }
        startScoreText.setVisibility(View.VISIBLE);
        startScoreText.setText(scoreText);
    }


    public final void showNextQuestion() {
        // The game ends after ten questions or when the list runs out, whichever comes first. The
        // check runs before the index moves, so it fires on the call that follows the last answer.
        if(questionIndex >= 10 || questionIndex == questions.length()) {
            finishGame();
            return;
        }
        // Reset per-question state: hide the sentence, stop any running timers, restore full
        // option opacity and empty the ring.
        flowLayout.clearAnimation();
        flowLayout.setVisibility(View.GONE);
        questionIndex++;
        elapsedTime = 0;
        cancelTimers();
        option1.setAlpha(1.0f);
        option2.setAlpha(1.0f);
        questionTimerCircle.setProgress(0);
        try
        {
            String questionString   =   questions.getJSONObject(questionIndex - 1).getString("question");
            // The question string is split into parts on '$'. Parts 1 and 3 are the two words to
            // compare and must exist; parts 0, 2 and 4 are the surrounding text.
            String[] words          =   questionString.split("\\$");

            flowLayout.removeAllViews();
            // (int)(1 + random × 2) is 1 or 2 with equal chance. A value of 2 swaps the two words
            // for display, while the stored question stays unchanged for the summary.
            int position            =   (int) (1 + Math.random() * 2);
            if(position == 1) {
                firstOptionCorrect  =   true;
            } else {
                firstOptionCorrect  =   false;
                String temp         =   words[1];
                words[1]            =   words[3];
                words[3]            =   temp;
            }

            optionViews = new ArrayList<>();
            // Plain parts are split on spaces into one view per word, so the flow layout can wrap
            // between them. Each highlighted part stays a single purple view and is added to
            // optionViews in display order.
            for(int wordIndex = 0; wordIndex < words.length; wordIndex++) {
                String[] word = words[wordIndex].split(" ");
                if(wordIndex == 1 || wordIndex == 3) {
                    TextView wordView = (TextView) LayoutInflater.from(this).inflate(R.layout.flipgame_word, flowLayout, false);
                    wordView.setText(words[wordIndex]);
                    wordView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple));
                    wordView.setTypeface(typeface);
                    if (CAUtility.isTablet(this)) {
                        CAUtility.setFontSizeToAllTextView(this, wordView);
                    }
                    flowLayout.addView(wordView);
                    optionViews.add(wordView);
                } else {
                    for(int i = 0; i < word.length; i++) {
                        TextView wordView = (TextView) LayoutInflater.from(this).inflate(R.layout.flipgame_word, flowLayout, false);
                        wordView.setText(word[i]);
                        wordView.setTypeface(typeface);
                        if (CAUtility.isTablet(this)) {
                            CAUtility.setFontSizeToAllTextView(this, wordView);
                        }
                        flowLayout.addView(wordView);
                    }
                }
            }

            // Pad the shorter highlighted word with spaces, alternating end then start, until both
            // have the same character count. Example: cat against horse differs by 2, giving cat
            // plus a trailing space, then a leading space as well.
            int op1Length   =   optionViews.get(0).getText().toString().length();
            int op2Length   =   optionViews.get(1).getText().toString().length();
            if(op1Length > op2Length) {
                String newOp = optionViews.get(1).getText().toString();
                boolean switchChar = false;
                for(int i = 0; i < op1Length - op2Length; i++) {
                    if(!switchChar) {
                        newOp += " ";
                        switchChar = true;
                    } else {
                        newOp = " " + newOp;
                        switchChar = false;
                    }
                }
                optionViews.get(1).setText(newOp);
                optionViews.get(1).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple));
            } else if(op1Length < op2Length) {
                String newOp = optionViews.get(0).getText().toString();
                boolean switchChar = false;
                for(int i = 0; i < op2Length - op1Length; i++) {
                    if(!switchChar) {
                        newOp += " ";
                        switchChar = true;
                    } else {
                        newOp = " " + newOp;
                        switchChar = false;
                    }
                }
                optionViews.get(0).setText(newOp);
                optionViews.get(0).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_purple));
            }

            // Options are re-enabled here after checkAnswer disabled them for the previous
            // question.
            option1.setEnabled(true);
            option2.setEnabled(true);

            // The sentence fades in over 500 ms. The two options then slide in from opposite
            // sides, starting at 500 ms and 600 ms and each lasting 500 ms.
            AlphaAnimation questionModeAnimation    =   new AlphaAnimation(0,1);
            questionModeAnimation.setFillAfter(true);
            questionModeAnimation.setDuration(500);
            flowLayout.setVisibility(View.VISIBLE);
            flowLayout.startAnimation(questionModeAnimation);

            TranslateAnimation option1Anim          =   new TranslateAnim(-screenWidthDp * density, 0, 0, 0);
            option1Anim.setDuration(500);
            option1Anim.setStartOffset(500);
            option1Anim.setFillAfter(true);
            option1Anim.setInterpolator(new AnticipateInterpolator());
            // The countdown starts only when option 1 has finished arriving, so time spent on the
            // entry animation is not charged to the player.
            option1Anim.setAnimationListener(new CAAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    option1.clearAnimation();
                    option1.setVisibility(View.VISIBLE);
                    playTapSound();
                    startQuestionTimer();
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                    option1.setVisibility(View.VISIBLE);
                }
            });
            option1.startAnimation(option1Anim);

            TranslateAnimation option2Anim = new TranslateAnim(screenWidthDp * density, 0, 0, 0);
            option2Anim.setDuration(500);
            option2Anim.setStartOffset(600);
            option2Anim.setInterpolator(new AnticipateInterpolator());
            option2Anim.setAnimationListener(new CAAnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // Option 2 ends last, at about 1100 ms, and clears option 1 again so both rest
                    // in place.
                    option2.clearAnimation();
                    option2.setVisibility(View.VISIBLE);
                    option1.clearAnimation();
                    option1.setVisibility(View.VISIBLE);
                    playTapSound();
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                    option2.setVisibility(View.VISIBLE);
                }
            });
            option2.startAnimation(option2Anim);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Fades the sentence and sends both options away. Option 2's end callback then calls
     * showNextQuestion, so each judged question advances only after both exits finish.
     */
    public final void hideQuestion() {
        AlphaAnimation questionModeAnimation    =   new AlphaAnimation(1, 0);
        questionModeAnimation.setDuration(500);
        questionModeAnimation.setFillAfter(true);
        flowLayout.setVisibility(View.VISIBLE);
        flowLayout.startAnimation(questionModeAnimation);

        TranslateAnimation option1Anim          =   new TranslateAnim(0, -screenHeightDp * density, 0, 0);
        option1Anim.setDuration(500);
        option1Anim.setStartOffset(500);
        option1Anim.setFillAfter(true);
        option1Anim.setInterpolator(new OvershootInterpolator());
        option1Anim.setAnimationListener(new CAAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                option1.clearAnimation();
                option1.setVisibility(View.INVISIBLE);
            }
        });
        option1.startAnimation(option1Anim);

        TranslateAnimation option2Anim          =   new TranslateAnim(0, screenHeightDp * density, 0, 0);
        option2Anim.setDuration(500);
        option2Anim.setStartOffset(600);
        option2Anim.setFillAfter(true);
        option2Anim.setInterpolator(new OvershootInterpolator());
        option2Anim.setAnimationListener(new CAAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                option2.clearAnimation();
                option2.setVisibility(View.INVISIBLE);
                showNextQuestion();
            }
        });
        option2.startAnimation(option2Anim);
    }


    /**
     * Locks and dims both options and cancels the timers first, so the timeout cannot also judge
     * this question. Option 2 is judged at once and is right if the words were shown in order.
     * Option 1 plays the swap and is judged when it ends.
     */
    public final void checkAnswer(int option)
    {
        option1.setEnabled(false);
        option2.setEnabled(false);
        option1.setAlpha(0.3f);
        option2.setAlpha(0.3f);
        cancelTimers();
        if(option == 1) {
            swapOptionWords(option);
        } else {
            if (firstOptionCorrect)
                onCorrect(option);
            else
                onIncorrect(option);
        }
    }


    /**
     * Moves each highlighted word by the offset between the two views' left and top positions, so
     * they appear to trade places, and fillAfter keeps them there. Judging happens when the second
     * word lands: swapping is right only if the words were shown swapped.
     */
    public final void swapOptionWords(final int option) {
        TranslateAnimation word1Anim = new TranslateAnim(0, optionViews.get(1).getLeft() - optionViews.get(0).getLeft(),
                0, optionViews.get(1).getTop() - optionViews.get(0).getTop());
        word1Anim.setDuration(500);
        word1Anim.setFillAfter(true);
        word1Anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        optionViews.get(0).startAnimation(word1Anim);

        TranslateAnimation word2Anim = new TranslateAnim(0, optionViews.get(0).getLeft() - optionViews.get(1).getLeft(),
                0, optionViews.get(0).getTop() - optionViews.get(1).getTop());
        word2Anim.setDuration(500);
        word2Anim.setFillAfter(true);
        word2Anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (firstOptionCorrect)
                    onIncorrect(option);
                else
                    onCorrect(option);
            }
        });
        optionViews.get(1).startAnimation(word2Anim);
    }


    /**
     * Reached when the ring animator reports its final value. A timeout counts as a wrong answer.
     * Both words turn green if the order shown was right and red if not, so the colour reveals
     * whether keeping them would have worked. hideQuestion follows after two seconds.
     */
    public final void onQuestionTimeUp()
    {
        option1.setEnabled(false);
        option2.setEnabled(false);
        option1.setAlpha(0.3f);
        option2.setAlpha(0.3f);
        cancelTimers();
        if(practiceMode == 0){
            failedCoins += getEquivalentCoins();
        } else{
            failedCoins ++;
        }
        answerResults.add(2);
        playIncorrectSound();
        if(firstOptionCorrect) {
            optionViews.get(0).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            optionViews.get(1).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
        } else {
            optionViews.get(0).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
            optionViews.get(1).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
        }
        showWrongAnswerAnimation();
        // java.util.Timer runs its task on a background thread, so the view work is posted back
        // with runOnUiThread.
        Timer timer =   new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(getApplicationContext() == null) {
                            return ;
                        }
                        hideQuestion();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Adds one coin, records a 1 and plays the award animation. The pause before hiding is 1100
     * ms, or 2100 ms in practiceMode 0.
     */
    public final void onCorrect(int option)
    {
        if(practiceMode == 0){
            earnedCoins += getEquivalentCoins();
        } else{
            earnedCoins ++;
        }
        answerResults.add(1);
        coinsAnimation.ShowAwardPoint();
        optionViews.get(0).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
        optionViews.get(1).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
        showRightAnswerAnimation();
        int delay = 1100;
        if(practiceMode == 0){
            delay = 2100;
        }
        Timer timer =   new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(getApplicationContext() == null) {
                            return ;
                        }
                        hideQuestion();
                    }
                });
            }
        }, delay);
    }


    /**
     * Mirrors onCorrect for a wrong answer: one failed coin, a 2 in answerResults, the wrong
     * sound, red words and a two-second pause before hideQuestion.
     */
    public final void onIncorrect(int option)
    {
        if(practiceMode == 0){
            failedCoins += getEquivalentCoins();
        } else{
            failedCoins ++;
        }
        answerResults.add(2);
        playIncorrectSound();
        optionViews.get(0).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
        optionViews.get(1).setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
        showWrongAnswerAnimation();
        Timer timer =   new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(getApplicationContext() == null) {
                            return ;
                        }
                        hideQuestion();
                    }
                });
            }
        }, 2000);
    }


    /**
     * Runs in two stages. The tick fades in over 400 ms; then, after 200 ms, it shrinks to a
     * quarter about its centre, fades out and rises half a screen height over 500 ms before being
     * hidden.
     */
    public final void showRightAnswerAnimation() {
        AlphaAnimation tickAnimation    =   new AlphaAnimation(0, 1);
        tickAnimation.setDuration(400);
        tickAnimation.setFillAfter(true);
        tickAnimation.setAnimationListener(new CAAnimationListener()
        {
            @Override
            public void onAnimationEnd(Animation animation)
            {
                AnimationSet tickScaleAnim      =   new AnimationSet(true);
                tickScaleAnim.setStartOffset(200);
                tickScaleAnim.setDuration(500);
                tickScaleAnim.setFillAfter(true);
                tickScaleAnim.addAnimation(new ScaleAnimation(1, 0.25f, 1, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                tickScaleAnim.addAnimation(new AlphaAnimation(1, 0));
                tickScaleAnim.addAnimation(new TranslateAnimation(0, 0, 0, -screenHeightDp * density/2));
                tickScaleAnim.setAnimationListener(new CAAnimationListener()
                {
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        tickImage.setVisibility(View.GONE);
                    }
                });
                tickImage.startAnimation(tickScaleAnim);
            }
        });
        tickImage.setImageResource(R.drawable.tick);
        tickImage.setColorFilter(ContextCompat.getColor(this, R.color.ca_green));
        tickImage.setVisibility(View.VISIBLE);
        tickImage.startAnimation(tickAnimation);
    }


    /**
     * Same two-stage motion as showRightAnswerAnimation, with a red cross instead of a green tick.
     */
    public final void showWrongAnswerAnimation() {
        AlphaAnimation tickAnimation    =   new AlphaAnimation(0, 1);
        tickAnimation.setDuration(400);
        tickAnimation.setFillAfter(true);
        tickAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet tickScaleAnim  =   new AnimationSet(true);
                tickScaleAnim.setStartOffset(200);
                tickScaleAnim.setDuration(500);
                tickScaleAnim.setFillAfter(true);
                tickScaleAnim.addAnimation(new ScaleAnimation(1, 0.25f, 1, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                tickScaleAnim.addAnimation(new AlphaAnimation(1, 0));
                tickScaleAnim.addAnimation(new TranslateAnimation(0, 0, 0, -screenHeightDp * density /2));
                tickScaleAnim.setAnimationListener(new CAAnimationListener()
                {
                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        tickImage.setVisibility(View.GONE);
                    }
                });
                tickImage.startAnimation(tickScaleAnim);
            }
        });
        tickImage.setImageResource(R.drawable.cross);
        tickImage.setColorFilter(ContextCompat.getColor(this, R.color.ca_red));
        tickImage.setVisibility(View.VISIBLE);
        tickImage.startAnimation(tickAnimation);
    }


    /**
     * The summary rows are built before the end popup, so they are ready when showEndPopup reveals
     * the summary screen.
     */
    public final void finishGame() {
        fillSummaryTable();
        showEndPopup();
    }


    /**
     * Adds one review row per shown question, with the sentence in its stored order, both
     * highlighted words with their meanings, and the coin result.
     */
    public final void fillSummaryTable() {
        Context baseContext = getBaseContext();
        new DatabaseInterface(baseContext);
        for(int i = 0; i < questionIndex; i++) {
            RelativeLayout row = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.flipgame_summary_row, summaryTable, false);
            TextView questionText   =   (TextView) row.findViewById(R.id.question);
            TextView word1Text      =   (TextView) row.findViewById(R.id.word1);
            TextView meaning1Text   =   (TextView) row.findViewById(R.id.meaning1);
            TextView word2Text      =   (TextView) row.findViewById(R.id.word2);
            TextView meaning2Text   =   (TextView) row.findViewById(R.id.meaning2);
            TextView coinsText      =   (TextView) row.findViewById(R.id.coins);
            try
            {
                String questionString   =   questions.getJSONObject(i).getString("question");
                String meaning1         =   questions.getJSONObject(i).getString("meaning_1");
                String meaning2         =   questions.getJSONObject(i).getString("meaning_2");
                String[] words          =   questionString.split("\\$");
                // Parts are joined with nothing between them, so any spacing must already be
                // inside the parts; this line needs all five parts.
                String sentence         =   words[0] + "" + words[1] + "" + words[2] + "" + words[3] + "" + words[4];
                Spannable spannable     =   new SpannableString(sentence);
                // Underline both flip words in the full sentence
                spannable.setSpan(new UnderlineSpan(), words[0].length(), words[0].length() + words[1].length(), 0);
                // Span bounds come from cumulative part lengths. Example: parts "I ", "went", " to
                // the ", "store", "." underline 2–6 and 14–19.
                spannable.setSpan(new UnderlineSpan(), words[0].length() + words[1].length() + words[2].length(),
                        words[0].length() + words[1].length() + words[2].length() + words[3].length(), 0);
                questionText.setText(spannable);
                word1Text.setText(words[1] + " : ");
                word2Text.setText(words[3] + " : ");
                meaning1Text.setText(meaning1);
                meaning2Text.setText(meaning2);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Labels show one coin per right answer, whatever the level's equivalent coins.
            if(answerResults.get(i) == 1) {
                coinsText.setText("+1 coin");
                coinsText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            } else {
                coinsText.setText("0 coin");
                coinsText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
            }
            summaryTable.addView(row);
        }
    }


    /**
     * Order matters: checkScoreToUpdate compares against the stored best, may write a new one and
     * fills in the end text and homework bonus before saveCoinsAndNotify runs. The completed task
     * is recorded and the music paused before any animation starts.
     */
    @Override
    public void showEndPopup() {
        showPracticeCompletedAnalytics();

        // Update coins if necessary
        checkScoreToUpdate();

        saveCoinsAndNotify();

        updateCompletedTaskTable();

        stopBackgroundSound();

        // The blue strip drops into place over 300 ms. The listener is attached after
        // startAnimation, which works because the animation begins on a later frame.
        TranslateAnimation anim = new TranslateAnimation(0, 0, taskEndStrip.getY()-screenHeightDp*density, 0);
        anim.setStartOffset(0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(anim);
        taskEndStrip.setVisibility(View.VISIBLE);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playTapSound();
                // After a one-second hold, the strip grows to the full screen height over 300 ms
                // while its alpha rises toward 1.0. The formula value × 0.2 / height + 0.8 gives
                // 0.9 at half height and 1.0 at full.
                ValueAnimator stripTransition = ValueAnimator.ofInt(taskEndStrip.getHeight(), (int)(screenHeightDp * density));
                stripTransition.setDuration(300);
                stripTransition.setStartDelay(1000);
                stripTransition.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (Integer)valueAnimator.getAnimatedValue();
                        taskEndStrip.getLayoutParams().height = value;
                        taskEndStrip.requestLayout();
                        taskEndStrip.setAlpha(value*0.2f/(screenHeightDp * density) + 0.8f);
                    }
                });
                stripTransition.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        int correctWordCount = getEarnedCoins();
                        int totalWordCount = getFailedToEarnedCoins();

                        // Once the strip covers the screen, it is removed and the coin animation
                        // fills in the end popup's stack, table, text and buttons.
                        taskEndStrip.clearAnimation();
                        taskEndStrip.setVisibility(View.GONE);

                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopupText);
                        coinsAnimation.showEndPopUpNextChallengeButton(playNextButton);
                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);

                        Log.d("HWFlip", "Value of the car is " + isRevision + " : " + revisionCompleted);

                        // A homework or revision task that was still open at launch shows the
                        // bonus row and replaces the end text with the bonus wording; homework
                        // takes precedence when both apply.
                        if((isHomeWork && !homeWorkCompleted) || (isRevision && !revisionCompleted))
                        {
                            Log.d("HWFlip", "is revision ya normal ");
                            if(isHomeWork &&!homeWorkCompleted)
                            {
                                findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.bonus_score)).setText(bonusCoinsEarned + " Coins");
                            }
                            else if(isRevision && !revisionCompleted)
                            {
                                Log.d("HWFlip", "Valll " + isRevision + " ; " + revisionCompleted);
                                findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.bonus_score)).setText(bonusCoinsEarned + " Coins");
                            }
                            endPopupText.setText(String.format(Locale.US, getResources().getString(R.string.coins_home_work), coinsAnimation.improvedScoreWithBonus));
                        }

                        endPopUpLayout.setVisibility(View.VISIBLE);
                        endPopUpLayout.setVisibility(View.VISIBLE);

                        // Delay before showing the summary when the score beats the stored best,
                        // letting the coin animation run: 1200 ms plus 30 ms times the milestone
                        // for the score, capped at the last entry. Example: 3 coins uses 27,
                        // giving 2010 ms; more than 11 uses 65, giving 3150 ms; no improvement
                        // gives no delay.
                        int milestonePositions[] = {1,20,27,34,37,40,43,47,50,52,65};

                        long totalAnimTime = 0;

                        if(getEarnedCoins() - previousBestCoins > 0){
                            if(getEarnedCoins() > milestonePositions.length) {
                                totalAnimTime = 1200 + ((milestonePositions[milestonePositions.length-1] * 30) );
                            } else if(getEarnedCoins() > 0) {
                                totalAnimTime = 1200 + ((milestonePositions[getEarnedCoins()-1] * 30) );
                            } else{
                                totalAnimTime = 0;
                            }
                        }

                        // The Handler is created here on the UI thread, so the delayed reveal of
                        // the summary and review link also runs there.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.summaryScreen).setVisibility(View.VISIBLE);
                                reviewAgainText.setVisibility(View.VISIBLE);
                            }
                        }, totalAnimTime);

                    }
                });
                stripTransition.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Going back to the review reverses the continue transition: the summary slides in from
        // the left while the end popup slides out to the right.
        reviewAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation leftInAnimation  =   AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                leftInAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.VISIBLE);
                    }
                });
                summaryScreen.setVisibility(View.VISIBLE);
                summaryScreen.startAnimation(leftInAnimation);
                Animation rightOutAnimation  =   AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                rightOutAnimation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopUpLayout.clearAnimation();
                    }
                });
                endPopUpLayout.startAnimation(rightOutAnimation);
            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAgain();
            }
        });

        playNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In practiceMode 0, the next level opens as a new activity with only level and
                // mode passed, so organization and calledFromPractice fall back to their defaults.
                // Other modes hand the choice to CAUtility.openNextChallenge.
                if (practiceMode == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("flipGameNumber", flipGameNumber + 1);
                    bundle.putInt("isPracticeGame", practiceMode);
                    Intent getScoreScreen = new Intent(FlipGame.this, FlipGame.class);
                    getScoreScreen.putExtras(bundle);
                    startActivity(getScoreScreen);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    CAUtility.openNextChallenge(FlipGame.this, organization, flipGameNumber, 10);
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public int getEarnedCoins()
    {
        return earnedCoins;
    }

    @Override
    public int getFailedToEarnedCoins()
    {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins()
    {
        return previousBestCoins;
    }

    /**
     * Reports no bonus to the superclass; homework bonuses reach the popup through
     * bonusCoinsEarned instead.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }

    /**
     * Coins a right answer is worth for display and maximum score: 1 in practiceMode 0, otherwise
     * looked up by CoinsUtility for this lesson number.
     */
    public int getEquivalentCoins()
    {
        if (practiceMode == 0)
            return 1;

        return CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(flipGameNumber)}, true);
    }

    /**
     * Reports false to the superclass, whatever the isHomeWork field holds.
     */
    @Override
    public boolean isHomeWork() {
        return false;
    }

    /**
     * Marks the level done in the daily task table, with UFLG- plus the level, or for organization
     * runs the organization id plus FG- plus the level; for example, organization 7 and level 3
     * give 7FG-3.
     */
    public final void updateCompletedTaskTable() {
        if (practiceMode == 0) {
            dailyTask.updateCompletedTask("UFLG-" + flipGameNumber);
        } else {
            if(organization != 0)
                dailyTask.updateCompletedTask(organization + "FG-" + flipGameNumber);
            else
                dailyTask.updateCompletedTask("UFLG-" + flipGameNumber);
        }
    }

    /**
     * Practice-launched runs broadcast completion and coins locally, so the caller can update. The
     * run's coins are then written only when they beat what is stored in this category.
     */
    public final void saveCoinsAndNotify() {
        DatabaseInterface dbHandler     =   new DatabaseInterface(this);
        if(calledFromPractice) {
            Intent intent = new Intent("com.task.completed.status");
            intent.putExtra("completed", true);
            intent.putExtra("coins", earnedCoins);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        // The user key is the saved email, falling back to the registration id preference and then
        // a fixed string. getLastHighestScore and updateScore use the same chain, while onCreate's
        // previous best uses UserEarning.getUserId.
        String userEmail    =   Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int savedCoins;
        if (practiceMode == 0) {
            savedCoins  =   dbHandler.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_UNLIMITED, flipGameNumber);
        } else if(organization != 0) {
            savedCoins  =   dbHandler.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_B2B, flipGameNumber, "" + organization);
        } else {
            savedCoins  =   dbHandler.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME, flipGameNumber);
        }
        // When checkScoreToUpdate has just written a higher score under the same key, the read
        // above returns it and this write is skipped.
        if(earnedCoins > savedCoins) {
            if (practiceMode == 0) {
                dbHandler.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_UNLIMITED, flipGameNumber, earnedCoins);
            } else if(organization != 0) {
                dbHandler.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_B2B, flipGameNumber, earnedCoins, "" + organization);
            } else {
                dbHandler.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME, flipGameNumber, earnedCoins);
            }
        }
    }

    /**
     * practiceMode 0 levels are reported offset by 1000, so level 5 is sent as 1005 and kept apart
     * from the other levels.
     */
    public final void showPracticeCompletedAnalytics() {
        // Analytics for game completion
        int gameNumber = flipGameNumber;
        if(practiceMode == 0) {
            gameNumber += 1000;
        }

        CAAnalyticsUtility.sendEvent("Games", "FlipGame completed", "number=" + gameNumber);
    }

    /**
     * Loops the bundled background track, creating the player on first use and leaving it alone if
     * it is already playing. prepare() loads synchronously, which is why onResume calls this from
     * a worker thread. The asset descriptor is closed in finally, and any failure leaves the game
     * silent.
     */
    public void startBackgroundSound()
    {
        try
        {
            if(backgroundPlayer == null)
            {
                backgroundPlayer = new MediaPlayer();
            }

            if(!backgroundPlayer.isPlaying()) {
                AssetFileDescriptor afd;
                afd = getAssets().openFd("sound/glassgame_bg.mp3");
                try {
                    backgroundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    backgroundPlayer.prepare();
                    backgroundPlayer.start();
                    backgroundPlayer.setLooping(true);
                } finally {
                    afd.close();
                }
            }
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Pauses rather than releases, so the player stays for onPause to stop and release.
     */
    public void stopBackgroundSound()
    {
        if(backgroundPlayer != null && backgroundPlayer.isPlaying())
        {
            backgroundPlayer.pause();
        }
    }


    /**
     * Non-pro users leave at once with the normal back behaviour. For pro users, the screen closes
     * when there are no questions or while the start screen shows; during play, back toggles the
     * quit popup instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if(!isProUser) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return;
        }
        Log.d("FlipUpdate", "1");
        if(questions.length() <= 0) { // no questions loaded
            Log.d("FlipUpdate", "10");
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                finishAfterTransition();
            } else {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        } else { // questions are loaded
            if(startScreenLayout.getVisibility() == View.VISIBLE) { // start scren is visible
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && calledFromPractice) {
                    finishAfterTransition();
                } else {
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            } else {
                if(exitPopupLayout.getVisibility() == View.VISIBLE) { // quit popup is visible
                    Log.d("FlipUpdate", "12");
                    exitPopupLayout.setVisibility(View.GONE);
                } else {
                    Log.d("FlipUpdate", "13");
                    exitPopupLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void startAgain() {
        // The game number, mode, organization and practice flag are passed on to the new instance.
        Bundle bundle = new Bundle();
        bundle.putInt("flipGameNumber", flipGameNumber);
        bundle.putInt("isPracticeGame", practiceMode);
        bundle.putInt("organization", organization);
        bundle.putBoolean("calledFromPractice", calledFromPractice);
        Intent getScoreScreen = new Intent(FlipGame.this, FlipGame.class);
        getScoreScreen.putExtras(bundle);
        startActivity(getScoreScreen);
        // Finishing this instance after starting the new one leaves a single game screen on the
        // back stack.
        finish();
    }


    public final void startQuestionTimer() {
        timerThreshold = questionDuration - 3000;
        questionAnimator = null;
        // The ring animator runs from 0 to 500 over questionDuration, and dividing by 5 maps that
        // to progress 0–100. At 5 s of a 10 s question the ring shows about 50, and the final
        // value 500 triggers onQuestionTimeUp; cancelTimers stops it when an answer comes first.
        questionAnimator = ValueAnimator.ofInt(0, 500);
        questionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int animatedValue = (int)animation.getAnimatedValue();
                questionTimerCircle.setProgress(animatedValue/5);
                if(animatedValue == 500) {
                    onQuestionTimeUp();
                }
            }
        });
        questionAnimator.setDuration(questionDuration);
        questionAnimator.start();

        questionTimerCircle.setVisibility(View.VISIBLE);
        elapsedTime = 0;
        questionTimeUp = true;
        // questionTimer only clears questionTimeUp once the full duration has passed; the timeout
        // itself comes from the animator.
        questionTimer = new Timer();
        questionTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(questionTimeUp) {
                            questionTimeUp = false;
                        }
                    }
                });
            }
        }, questionDuration - elapsedTime);

        // progressTimer adds 50 to elapsedTime every 50 ms from its own thread until cancelled.
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                elapsedTime += 50;
            }
        }, 0, 50);

        countdownTimer = new Timer();
        int timerStartTime = timerThreshold-elapsedTime;
    }

    /**
     * Each cancel sits in its own try, so a null field (as before the first question) or a failure
     * in one does not stop the others. It is called before each question, on every answer or
     * timeout, and in onDestroy.
     */
    public final void cancelTimers() {
        try{
            questionTimer.cancel();
        } catch (Exception e) {
            // Do nothing
        }
        try{
            countdownTimer.cancel();
        } catch (Exception e) {
            // Do nothing
        }
        try{
            questionAnimator.cancel();
        } catch (Exception e) {
            // Do nothing
        }
        try{
            progressTimer.cancel();
        } catch (Exception e) {
            // Do nothing
        }
    }

    /**
     * Synthesizes text to an mp3 under files/Flip Game/<level>/<accent>/<number>.mp3 and returns
     * early when that file already exists. The utteranceId entry in the params map is what makes
     * the engine report completion to the listener set afterwards; savedAudioPath holds only the
     * latest call's path.
     */
    public void saveAudio(String text, int number, int accent){
        HashMap<String, String> dummyHash = new HashMap<String, String>();
        String utteranceId = text;
        dummyHash.put("utteranceId", utteranceId);
        String savePath = getFilesDir().getAbsolutePath();
        File mydir = new File( savePath + "/Flip Game/" + flipGameNumber + "/" + accent + "/");
        mydir.mkdirs();
        String fileName = number + ".mp3";
        savedAudioPath = mydir.getAbsolutePath() + File.separator + fileName;
        File saveFile = new File(savedAudioPath);
        if(saveFile.exists())
            return;
        textToSpeech.synthesizeToFile(text, dummyHash, savedAudioPath);
        TextToSpeech.OnUtteranceCompletedListener speechListener = new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String utteranceId) {
                File file = new File(savedAudioPath);
                long length = file.length();
                boolean exist = file.exists();
            }
        };
        textToSpeech.setOnUtteranceCompletedListener(speechListener);
    }

    /**
     * Stores the run's coins when they beat the stored best, applies any homework and revision
     * bonus, and writes the coins-won line plus feedback into the end text. showEndPopup later
     * replaces that text with the bonus wording for open homework.
     */
    public void checkScoreToUpdate() {
        int lastHighestScore    =   getLastHighestScore();
        int earnedCoins         =   getEarnedCoins();

        // earnedCoins greater than the last highest coins, so update the new score
        if (earnedCoins > lastHighestScore)
            updateScore(earnedCoins);

        if(isHomeWork)
            updateHomeWorkScore("normal");

        if(isRevision)
            updateHomeWorkScore("revision");

        // Show earned score
        String coinsWon = getString(R.string.coins_won);
        coinsWon = String.format(Locale.US, coinsWon, earnedCoins);

        String scoreFeedback = getScoreFeedback(earnedCoins, failedCoins, lastHighestScore);
        endPopupText.setText(coinsWon + "\n" + scoreFeedback);
    }

    /**
     * Reads the stored best for the current category, choosing unlimited, B2B (also keyed by
     * organization) or plain practice exactly as updateScore writes.
     */
    public int getLastHighestScore() {
        String userEmail    =   Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface dbHandler     =   new DatabaseInterface(this);
        int lastScore   =   0;
        if (practiceMode == 0) {
            lastScore   =   dbHandler.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_UNLIMITED, flipGameNumber);
        } else {
            if(organization != 0) {
                lastScore   =   dbHandler.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_B2B, flipGameNumber, "" + organization);
            } else {
                lastScore   =   dbHandler.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME, flipGameNumber);
            }
        }

        return lastScore;
    }

    /**
     * Writes score to the same category and key that getLastHighestScore reads.
     */
    public void updateScore(int score)
    {
        String userEmail    =   Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface dbHandler     =   new DatabaseInterface(this);
        if (practiceMode == 0) {
            dbHandler.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_UNLIMITED, flipGameNumber, score);
        } else {
            if(organization != 0) {
                dbHandler.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_B2B, flipGameNumber, score, "" + organization);
            } else{
                dbHandler.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FLIP_GAME, flipGameNumber, score);
            }
        }
    }

    /**
     * Chooses the end feedback. A score lower than the best gives the lower text and an equal
     * score gives the equal text. Above it, a best of -1 counts as a first attempt graded by
     * percentage, and any other best gives the higher text with the old best, the questions
     * answered and the gain. Example: best 4 with 6 right and 4 wrong gives 4, 10 and 2.
     */
    public String getScoreFeedback(int newScore, int failedScore, int lastHighest) {
        String feedback = "";
        if(newScore  >= lastHighest) {
            if(lastHighest == -1) { // First attempt
                int percentScore = 0;
                try{
                    // With no answers, the division by zero throws ArithmeticException, which the
                    // catch reports, and the check below forces the percentage to 0. Example: 7
                    // right and 3 wrong give 70, in the 30–89 band.
                    percentScore = (newScore*100)/(newScore + failedScore);
                }catch(Throwable e){
                    // Any type of exceptions, catch it for now.
                    if(CAUtility.isDebugModeOn){
                        CAUtility.printStackTrace(e);
                    }else{
                        // Send it to Analytics for analysis.
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex="+ e.getClass() +"&msg="+ e.getMessage() +"&localizedMsg="+ e.getLocalizedMessage());
                    }
                }
                if(newScore + failedScore == 0){
                    percentScore = 0;
                }
                if(percentScore <30) {
                    feedback = getString(R.string.coins_first_score_0_to_29);
                } else if(percentScore <90) {
                    feedback = getString(R.string.coins_first_score_30_to_89);
                } else {
                    feedback = getString(R.string.coins_first_score_90_to_100);
                }
                feedback    =   String.format(Locale.US, feedback, newScore);
            } else if(newScore == lastHighest){ // scored equal. to last score
                feedback    =   getString(R.string.coins_scored_equal);
                feedback    =   String.format(Locale.US, feedback, newScore);
            } else{ // scored higher
                feedback    =   getString(R.string.coins_scored_higher);
                feedback    =   String.format(Locale.US, feedback, lastHighest, newScore+failedScore, newScore - lastHighest);
            }
        } else { // scored lower
            feedback    =   getString(R.string.coins_scored_lower);
        }

        return feedback;
    }

    /**
     * Request code 512 returning OK marks the user pro in preferences, removes the purchase
     * overlay and shows a purchase confirmation dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 512 && resultCode == RESULT_OK) {
            Preferences.put(this, "IS_PRO_USER", true);
            Preferences.put(getApplicationContext(), "PRO_PURCHASED_PLAN", "1 year");
            proPurchase.hideNonProLayout();
            CAUtility.showProPlanPurchaseDialog(this, Preferences.get(this, "PAYMENT_ID", "NA"), "3 months",
                    "HelloEnglishPro", "Hello English Pro");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * serviceConnection is assigned at construction, so onStop attempts to unbind. unbindService
     * throws when nothing was bound, and the catch absorbs that.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Cleanup things
        try{
            if (serviceConnection != null) {
                unbindService(serviceConnection);
            }
        }catch(Throwable e){
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Releases the sound pool and the coin animation's resources, then stops the question timers
     * and ring animator so they do not call back into a destroyed screen.
     */
    @Override
    public void onDestroy() {
        if(soundPlayer != null){
            soundPlayer.release();
        }
        coinsAnimation.onDestroy();
        super.onDestroy();
        cancelTimers();
    }

    /**
     * Under the activity's lock, the paused flag is set before the player is stopped and released,
     * so a start thread from onResume either finishes first or sees the flag and returns. Nulling
     * the field makes the next resume build a new player.
     */
    @Override
    public void onPause() {
        super.onPause();

        synchronized (this) {
            backgroundSoundPaused = true;
            if(backgroundPlayer != null)
            {
                if(backgroundPlayer.isPlaying()) {
                    backgroundPlayer.stop();
                }
                backgroundPlayer.release();
                backgroundPlayer    =   null;
            }
        }
    }

    /**
     * Clears the paused flag and, when sound is on and nothing is playing, starts the music on a
     * worker thread to keep prepare() off the UI thread. The thread rechecks the flag under the
     * same lock that onPause uses.
     */
    @Override
    public void onResume() {
        super.onResume();

        backgroundSoundPaused = false;
        if(soundEnabled) {
            if(backgroundPlayer == null || (backgroundPlayer != null && !backgroundPlayer.isPlaying()))
            {
                Thread backgroundThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        synchronized (FlipGame.this) {
                            if(backgroundSoundPaused) {
                                return;
                            }
                            startBackgroundSound();
                        }
                    }
                });
                backgroundThread.start();
            }
        }
    }

    /** Code to handle downloads using the download service **/

    public ServiceConnection serviceConnection = new ServiceConnection() {
        // Keeps the bound download service and enables the play button on connection;
        // downloadShortAudio can only queue clips while this binding holds.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            CADownloadService.ServiceBinder binder = (CADownloadService.ServiceBinder) iBinder;
            downloadService  = binder.getService();
            serviceBound = true;

            // serviceBound has just been set, so the play button is enabled right away
            if(serviceBound) {
                playButton.setText(getResources().getString(R.string.play));
                playButton.setEnabled(true);
            } else {
                for(int i=1; i<=4; i++) {
                    String savePath = LISTENING_GAME_SOUND_SAVE_PATH + flipGameNumber + "/" + i + ".mp3";
                    File saveFile = new File(getFilesDir() + savePath);
                    saveFile.getParentFile().mkdirs();
                    if (!saveFile.exists()) { // File does not exist at the moment
                        String audioPath = BASE_PATH + flipGameNumber + "/" + i + ".mp3";
                        if(downloadService.isDowloading(audioPath)) { // file is already being downloaded
                            continue;
                        }
                        downloadShortAudio(String.valueOf(i));
                    } else { // File has already been downloaded
                        ++downloadedCount;
                    }
                }

                if(downloadedCount == 4) {
                    playButton.setText(getResources().getString(R.string.play));
                    playButton.setEnabled(true);
                }
            }
        }

        // Clearing both fields makes downloadShortAudio return without queuing.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            serviceBound = false;
            downloadService = null;
        }
    };




    /**
     * Queues one numbered clip from the remote level folder to the matching local path, with this
     * activity as listener; does nothing while unbound.
     */
    public final void downloadShortAudio(String audioNumber) {
        if(!serviceBound || downloadService == null) {
            return;
        }
        String savePath     =   LISTENING_GAME_SOUND_SAVE_PATH + flipGameNumber + "/" + audioNumber + ".mp3";
        String audioPath    =   BASE_PATH + flipGameNumber + "/" + audioNumber + ".mp3";
        downloadService.addDownload(audioPath, savePath, this);
    }


    @Override
    public void onDownloadStarted() {

    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {

    }

    @Override
    public void onDownloadFailed(Throwable cause) {

    }

    /**
     * Each finished download bumps downloadedCount, and reaching four enables the play button.
     */
    @Override
    public void onDownloadFinished(CADownload download) {
        ++downloadedCount;
        if(downloadedCount == 4) {
            playButton.setText(getResources().getString(R.string.play));
            playButton.setEnabled(true);
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess(String paymentId) {

    }


    /**
     * Grants the homework or revision bonus once for this level. It reads the matching preference
     * and finds the flip-game entry (type 10) whose isPractice, defaulting to 1, equals
     * practiceMode, whose taskNumber is this level and which is not yet completed. It then checks
     * the score percentage against that entry's passingPercent; for example, 7 right of 10 is 70,
     * which passes a threshold of 60.
     */
    public void updateHomeWorkScore(String type) {
        Log.d("HWFlip", "inside updateHomeworkSCore");

        String userId   =   UserEarning.getUserId(this);
        int correctWordCount = getEarnedCoins();
        int totalWordCount = correctWordCount + getFailedToEarnedCoins();

        DatabaseInterface dbHandler     =   new DatabaseInterface(this);
        // The default "[]" is not a JSON object, so with no stored homework the constructor below
        // throws and the catch leaves everything unchanged.
        String homeWorkData         =   "[]";
        if(type.equals("revision")){
            homeWorkData = Preferences.get(getBaseContext(), "REVISION_DAILY_HOMEWORK", homeWorkData);
        }else {
            homeWorkData = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", homeWorkData);
        }
        try
        {
            JSONObject hwObj    =   new JSONObject(homeWorkData);
            Log.d("HWFlip", "inside  - hwObj is " + hwObj);
            String homeWorkId   =   hwObj.getString("HomeWorkId");
            JSONArray hwArray   = hwObj.getJSONArray("HW");

            /**
             * Loop through all the homework tasks and award the bonus for this game
             * when it is passed.
             */
            for(int i=0; i<hwArray.length() ; i++) {
                int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));

                if(taskType == 10) {
                    int isPrac  =   1;

                    if(hwArray.getJSONObject(i).has("isPractice")) {
                        isPrac  =   hwArray.getJSONObject(i).getInt("isPractice");
                    }
                    Log.d("HWFlip", "inside isPrac  is " + isPrac +" ; " + practiceMode);

                    if(practiceMode == isPrac) {
                         if(flipGameNumber == hwArray.getJSONObject(i).getInt("taskNumber")) {
                             if(!hwArray.getJSONObject(i).getBoolean("taskCompleted")) {
                                 // the percentage of score in the game
                                 if(100*correctWordCount/totalWordCount >= Integer.valueOf(hwArray.getJSONObject(i).getString("passingPercent"))) {
                                     Log.d("HWFlip", "Condition is matched");
                                     // A bonus of 0 or more is granted; a negative one sets
                                     // bonusCoinsEarned to 0.
                                     if(hwArray.getJSONObject(i).getInt("bonusCoins") >= 0) {
                                         bonusCoinsEarned = hwArray.getJSONObject(i).getInt("bonusCoins");
                                         // Organization runs record the bonus under the B2B bonus
                                         // category only, without touching the preference totals
                                         // or marking the task completed.
                                         if(organization != 0) {
                                             dbHandler.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_B2B_BONUS, flipGameNumber, hwArray.getJSONObject(i).getInt("bonusCoins"), "" + organization);
                                         }
                                         else if(type.equals("normal")){
                                             // Records the bonus with the homework id, adds it to
                                             // the running bonus total kept as a string, and marks
                                             // this entry completed. Since hwArray is the same
                                             // array held by hwObj, saving hwObj persists the
                                             // flag, so the bonus is not granted twice.
                                             dbHandler.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_BONUS, flipGameNumber, hwArray.getJSONObject(i).getInt("bonusCoins"), homeWorkId);

                                             int bonusEarned = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                             bonusEarned += hwArray.getJSONObject(i).getInt("bonusCoins");
                                             Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusEarned) );
                                             (hwObj.getJSONArray("HW")).getJSONObject(i).put("taskCompleted", true);
                                             Preferences.put(getBaseContext(), "DAILY_HOMEWORK", hwObj.toString());
                                         }
                                         else if(type.equals("revision")) {
                                             Log.d("HWFlip", "is revision ");
                                             // Revision mirror of the normal branch, using the
                                             // revision bonus category and the revision preference
                                             // keys.
                                             dbHandler.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_FLIP_GAME_REVISION_BONUS, flipGameNumber, hwArray.getJSONObject(i).getInt("bonusCoins"), homeWorkId);

                                             int bonusEarned = Integer.valueOf(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                             bonusEarned += hwArray.getJSONObject(i).getInt("bonusCoins");
                                             Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusEarned) );
                                             (hwObj.getJSONArray("HW")).getJSONObject(i).put("taskCompleted", true);
                                             Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK", hwObj.toString());

                                         }
                                     } else {
                                         bonusCoinsEarned = 0;
                                     }
                                 }
                             }
                         }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
