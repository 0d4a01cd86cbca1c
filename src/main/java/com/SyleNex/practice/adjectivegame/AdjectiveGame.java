/*
 * Runs one round of an adjective synonym game: shuffled questions for the game number come from
 * the local database, and up to ten are shown as falling letters, answered by typing a synonym or,
 * after the fifty-fifty aid, by tapping one of two options. showNextQuestion prepares each
 * question, animateLetters reveals it and starts the timer, and checkAnswer, skipQuestion or
 * onTimeout score it into the parallel answerStatuses and userAnswers lists. endGame then builds
 * the summary, and showEndPopup saves the best score, applies homework or revision bonuses and
 * animates the results. isPracticeGame picks the earning record and coin value.
 */
package com.SyleNex.practice.adjectivegame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.SyleNex.common.preferences.Preferences;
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
import java.util.Iterator;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity implements the download-state callbacks so downloadAudio can hand itself to the
 * download service as listener, and the payment listener so the ProPurchase overlay created in
 * onCreate can report back to it.
 */
public class AdjectiveGame extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener,ProPurchase.PaymentListener {

    /**
     * Request code matched in onActivityResult; a RESULT_OK reply carrying it marks the user as
     * pro in preferences.
     */
    private static final int SETTINGS_RESULT_CODE = 512;
    /**
     * Remote prefix for game audio; downloadAudio appends the game number, a slash and the clip
     * code followed by .mp3.
     */
    public static final String BASE_PATH = "http://media.example/RetentionListening/level";
    /**
     * Refers to the running activity between onResume and onPause, and is set to null in onPause.
     */
    public static AdjectiveGame instance;
    /**
     * Path below getFilesDir() for downloaded clips, completed with the game number like
     * BASE_PATH, so game 7 clip 2 is saved as /Adjective Game/level7/2.mp3.
     */
    public static final String LISTENING_GAME_SOUND_SAVE_PATH = "/Adjective Game/level";
    public RelativeLayout startScreenLayout,exitPopupLayout,updateAppLayout;
    public Button playButton, playAgainButton, playNextChallengeButton, skipButton, fiftyFiftyButton, startAgainButton, exitButton, updateAppButton;
    public RelativeLayout optionsLayout,summaryScreen;
    public LinearLayout option1Layout, option2Layout, taskEndBlueStrip, fillColorView;
    public Timer tickTimer, questionTimer;
    public ProgressBar timerProgressBar;
    public DailyTask dailyTask;
    public TextView endPopupText, reviewAgainText, instructionText;
    /**
     * Pixels per dp; screenHeight and screenWidth are kept in dp and multiplied by this wherever a
     * pixel size, margin or offset is needed.
     */
    public float density;
    /**
     * Minimum percentage of earned over total coins that a matching homework or revision entry
     * requires; set in onCreate, and a matching revision entry overwrites the value read from the
     * daily homework.
     */
    public int passingPercent;
    /**
     * Screen height in dp, computed in onCreate as heightPixels divided by density; all
     * full-screen slides and layout heights derive from it.
     */
    public float screenHeight;
    public float screenWidth;
    public JSONObject synonymObject;
    public JSONArray questions;
    /**
     * currentQuestion counts the questions shown so far, so the active one is
     * questions[currentQuestion - 1]; questionDurationMs is the answer time per question that
     * startQuestionTimer runs for.
     */
    public int currentQuestion = 0, questionDurationMs = 20000,organizationId;
    public Typeface typeface;
    /**
     * hasHomeWork and isHomeWorkDone come from a matching daily homework entry in onCreate and
     * decide whether updateHomeWorkScore runs and whether the end popup shows a bonus row.
     */
    public boolean isProUser,hasHomeWork=false,isCalledFromPractice=false,isHomeWorkDone= false;
    public RelativeLayout endPopUpLayout;
    public LinearLayout summaryTable;
    /**
     * isQuestionTimerActive is set when the question clock starts and cleared on the UI thread
     * when questionTimer reaches its deadline.
     */
    public boolean isStarted = false, isQuestionTimerActive = false;
    public int bonusCoins = 0;
    /**
     * warningTimeMs starts at 14000 here and is reset to three seconds before the end by each
     * startQuestionTimer call; elapsedMs is advanced by tickTimer in 50 ms steps and zeroed
     * whenever timers are reset.
     */
    public int warningTimeMs = questionDurationMs - 6000, elapsedMs = 0;
    public ProPurchase proPurchase;
    /**
     * questionTimerAnimator drives the progress ring and the timeout; cancelTimers also strips and
     * cancels scoreAnimator when it is set.
     */
    public ValueAnimator scoreAnimator, questionTimerAnimator;
    public int lastCount = 0;

    /**
     * One entry per finished question in order: 1 for a correct answer, 2 for a wrong answer, a
     * skip or a timeout.
     */
    public ArrayList<Integer> answerStatuses;
    /**
     * Kept in step with answerStatuses: the typed text, the tapped option's text, an empty string
     * for a skip, or timeout when the clock ran out.
     */
    public ArrayList<String> userAnswers;

    public CASoundPlayer soundPlayer;
    /**
     * Maps the four clip names to the ids returned by soundPlayer.load, read back by the play
     * methods.
     */
    public Bundle soundIds;

    /**
     * Holds 1 or 2, whichever option was given the current question's Synset1 in showNextQuestion;
     * option taps are compared with it.
     */
    public int correctOption = 0;

    public CoinsAnimation coinsAnimation;
    /**
     * Counts audio clips finished by the download service; onDownloadFinished enables the play
     * button when it reaches 4.
     */
    public int downloadedCount = 0;
    public TextView startScoreText;

    //Background Music
    public MediaPlayer backgroundPlayer;
    /**
     * Checked by the four play methods and by onResume before it starts the background music.
     */
    public boolean soundEnabled = true;

    //File DownLaods
    public CADownloadService downloadService;


    public int gameNumber = -1;
    public boolean isServiceBound;
    /**
     * earnedCoins and failedCoins total the coins won and lost in this round; lastHighestCoins is
     * the stored best read in onCreate and used for the start message and the summary delay.
     */
    public int earnedCoins = 0, failedCoins = 0, lastHighestCoins = 0;
    /**
     * 0 selects the PRACTICE_ADJECTIVE_GAME_UNLIMITED records, difficulty-based coins and the 1000
     * analytics offset; any other value selects PRACTICE_ADJECTIVE_GAME and getEquivalentCoins per
     * correct answer.
     */
    public int isPracticeGame;

    public int [] scores = new int[] {0,0,0};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjective_game);
        // Locks the activity to the orientation it started in, so turning the device does not
        // rebuild it while timers and counters are live.
        if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        density = getResources().getDisplayMetrics().density;
        Display display     = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Stored in dp; code elsewhere multiplies by density again, so 1280 px at density 2 is
        // stored as 640 and turned back into 1280 px where needed.
        screenHeight     = outMetrics.heightPixels / density;
        screenWidth     = outMetrics.widthPixels / density;

        startScreenLayout = (RelativeLayout) findViewById(R.id.startScreenLayout);
        playButton = (Button) findViewById(R.id.playButtonInStartPopup);
        timerProgressBar = (ProgressBar) findViewById(R.id.questionTimerCircle);
        letterContainer = (LinearLayout) findViewById(R.id.letterContainer);


        questionText = (TextView) findViewById(R.id.questionText1);
        option1Text = (TextView) findViewById(R.id.option1Text);
        option2Text = (TextView) findViewById(R.id.option2Text);

        typingBox = (EditText) findViewById(R.id.typingBox);
        option1Layout = (LinearLayout) findViewById(R.id.option1);
        option2Layout = (LinearLayout) findViewById(R.id.option2);
        tickImage = (ImageView) findViewById(R.id.tickImage);

        fillColorView = (LinearLayout) findViewById(R.id.fillColorView);
        optionsLayout = (RelativeLayout) findViewById(R.id.optionsLayout);

        skipButton = (Button) findViewById(R.id.skipQuestion);
        fiftyFiftyButton = (Button) findViewById(R.id.fiftyfifty);

        startScoreText = (TextView) findViewById(R.id.startScoreText);

        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        dismissPopupText = (TextView) findViewById(R.id.dismis_popup);
        startAgainButton = (Button) findViewById(R.id.startAgainInQuitPopup);
        exitButton = (Button) findViewById(R.id.exitInQuitPopup);
        dailyTask   = new DailyTask(this, Defaults.getInstance(this));

        // calledFromPractice later decides whether exit and back use finishAfterTransition and
        // whether recordCoins broadcasts the result; it stays false when the extras are missing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isCalledFromPractice = extras.getBoolean("calledFromPractice", false);

        }

        gameNumber = extras.getInt("adjectiveGameNumber");
        isPracticeGame = extras.getInt("isPracticeGame");

        playNextChallengeButton = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endPopupText = (TextView) findViewById(R.id.endpopupText);
        endPopUpLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        taskEndBlueStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);
        summaryScreen = (RelativeLayout) findViewById(R.id.summaryScreen);
        summaryTable = (LinearLayout) findViewById(R.id.summaryTable);
        reviewAgainText = (TextView) findViewById(R.id.reviewAgain);
        instructionText = (TextView) findViewById(R.id.instruction);
        updateAppLayout = (RelativeLayout) findViewById(R.id.updateAppLayout);
        updateAppButton = (Button) findViewById(R.id.updateAppButton);

        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        playButton.setTypeface(typeface);
        playNextChallengeButton.setTypeface(typeface);
        playAgainButton.setTypeface(typeface);
        reviewAgainText.setTypeface(typeface);
        reviewAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        endPopupText.setTypeface(typeface);
        playNextChallengeButton.setTypeface(typeface);

        TextView optionText1 = (TextView) findViewById(R.id.option1Text);
        TextView optionText2 = (TextView) findViewById(R.id.option2Text);

        optionText1.setTypeface(typeface);
        optionText2.setTypeface(typeface);

        // Sets the coin animation's multiplier: 1 when isPracticeGame is 0, otherwise the
        // equivalent-coin value for this game number.
        coinsAnimation = new CoinsAnimation(this, this);
        if (isPracticeGame == 0) {
            coinsAnimation.updateEquivalentCoins(1);
        } else {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        }

        DatabaseInterface   dbHelper    = new DatabaseInterface(this);
        // Earlier best for this game under the same record key that recordCoins and updateScore
        // write, picked by isPracticeGame.
        if (isPracticeGame == 0) {
            lastHighestCoins = dbHelper.getUserEarningCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_UNLIMITED, gameNumber);
        } else {
            lastHighestCoins = dbHelper.getUserEarningCoins(UserEarning.getUserId(this), UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME, gameNumber);
        }

        // On API levels above 19 the header image gets the shared-element name image_ followed by
        // the passed position, so the opening transition from the calling screen can match it.
        if(extras.containsKey("transitionPosition")) {
            if (Build.VERSION.SDK_INT > 19) {
                Log.d("transitionPosition", "synonym game reached");
                int transitionPosition = extras.getInt("transitionPosition");
                View articleImageView = findViewById(R.id.articleImage);
                articleImageView.setTransitionName("image_" + transitionPosition);
            }
        }

        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Scans the stored daily homework for an entry of task type 23 whose taskNumber equals
        // this game; when the preference is absent its {} default has no HW array, the
        // JSONException is caught and no homework applies.
        try {
            JSONObject daily_homework_object = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK","{}"));
            JSONArray homeworkArray = daily_homework_object.getJSONArray("HW");

            for (int i = 0; i < homeworkArray.length(); i++) {

                // taskType and passingPercent are stored as strings in the entry and parsed to int
                // here, while taskNumber is read directly as an int.
                int taskType = Integer.valueOf(homeworkArray.getJSONObject(i).getString("taskType"));
                if(taskType == 23)
                {
                    if(gameNumber == homeworkArray.getJSONObject(i).getInt("taskNumber")){
                        passingPercent =Integer.valueOf(homeworkArray.getJSONObject(i).getString("passingPercent"));
                        hasHomeWork = true;
                        isHomeWorkDone = homeworkArray.getJSONObject(i).getBoolean("taskCompleted");
                    }
                }
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Same scan over the revision homework; a match here sets the revision flags and
            // overwrites passingPercent taken from a daily entry.
            JSONObject daily_homework_object = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK","{}"));
            JSONArray homeworkArray = daily_homework_object.getJSONArray("HW");

            for (int i = 0; i < homeworkArray.length(); i++) {

                int taskType = Integer.valueOf(homeworkArray.getJSONObject(i).getString("taskType"));
                if(taskType == 23)
                {
                    if(gameNumber == homeworkArray.getJSONObject(i).getInt("taskNumber")){
                        passingPercent =Integer.valueOf(homeworkArray.getJSONObject(i).getString("passingPercent"));
                        isRevisionTask = true;
                        isRevisionDone = homeworkArray.getJSONObject(i).getBoolean("taskCompleted");
                    }
                }
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Order matters: showLastScore reads questions.length(), and setupListeners creates the
        // answer lists used by every scoring path.
        loadQuestions();
        showLastScore();
        setupListeners();

        loadSounds();

        //Analytics Screen Name
        try {
            CAAnalyticsUtility.sendScreenName(AdjectiveGame.this, "AdjectiveGame - " + gameNumber + " - " + Defaults.getInstance(this).fromLanguage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        // Non-pro users get a purchase overlay over the root view, and this activity is registered
        // to receive its payment events; pro users only trigger the first-pro-screen analytics
        // call.
        isProUser = Preferences.get(getApplicationContext(), "IS_PRO_USER", false);
        if (!isProUser) {
            String synonymUnLockProDescription = getString(R.string.synonymn_pro_title);
            proPurchase = new ProPurchase(this, findViewById(R.id.rootView), synonymUnLockProDescription, R.drawable.comprehension_reading1, "SynonymGame");
            proPurchase.setOnPaymentListener(this);
        } else {
            //Analytics First Pro Screen
            CAUtility.sendFirstProScreenName(getApplicationContext(), "SynonymGame");
        }
        // Labels this round for task tracking as type game-adjective, with the game number and
        // organization id converted to strings.
        task_id = gameNumber+"";
        task_type = "game-adjective";
        task_organization = organizationId+"";

    }

    /**
     * Drops each letter of the current word from one screen height above into place with a random
     * spin, then makes the letters white, starts the question clock and enables the aids.
     */
    public final void animateLetters() {
        for (int i = 0; i < letterViews.size(); i++) {
            AnimationSet animationSet = new AnimationSet(true);
            // Each letter falls for 1800 to 2000 ms, so the letters land slightly apart from one
            // another.
            animationSet.setDuration((int) (Math.random() * 200 + 1800));
            animationSet.setFillAfter(true);
            Math.random();
            // -screenHeight * density is the full screen height in pixels, so each letter starts
            // just above the top edge and ends at its laid-out position.
            final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -screenHeight * density, 0);
            translateAnimation.setFillAfter(true);
            animationSet.addAnimation(translateAnimation);
            // Start angle falls within -20 to 20 degrees: Math.random() * -40 + 20 spans (-20, 20]
            // and the int cast truncates toward zero, so a random value of 0.3 gives 8 degrees.
            int angle = (int) (Math.random() * -40 + 20);
            RotateAnimation rotateAnimation = new RotateAnimation(angle, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setFillAfter(true);
            animationSet.addAnimation(rotateAnimation);
            final int index = i;
            animationSet.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The index check keeps this callback from reading past letterViews, which
                    // showNextQuestion replaces with a new list for each word.
                    if (index < letterViews.size()) {
                        letterViews.get(index).clearAnimation();
                    }
                    // Only the last letter's end reveals and focuses the typing box, so the player
                    // types once the whole word has landed.
                    if (index == letterViews.size() - 1) {
                        typingBox.setVisibility(View.VISIBLE);
                        typingBox.requestFocus();
                    }

                    // The instruction is only flashed for the first question
                    if (currentQuestion == 1) {
                        // The instruction fades in over 300 ms and its animation is cleared on
                        // end, leaving it visible until the delayed fade-out below.
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(300);
                        alphaAnimation.setAnimationListener(new CAAnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                instructionText.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                instructionText.clearAnimation();
                            }
                        });
                        instructionText.startAnimation(alphaAnimation);

                        // Three seconds later the instruction fades out over 300 ms and is set
                        // GONE; any exception during this fade-out is swallowed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                                    alphaAnimation.setDuration(300);
                                    alphaAnimation.setAnimationListener(new CAAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            instructionText.clearAnimation();
                                            instructionText.setVisibility(View.GONE);
                                        }
                                    });
                                    instructionText.startAnimation(alphaAnimation);
                                } catch (Exception e) {
                                }
                            }
                        }, 3000);
                    }
                }

            });
            // Letters fall in a muted purple and are switched to white 1800 ms later by the
            // delayed task below.
            letterViews.get(i).setTextColor(Color.parseColor("#A788AE"));
            letterViews.get(i).setVisibility(View.VISIBLE);
            letterViews.get(i).startAnimation(animationSet);
        }
        // The container was left invisible by showNextQuestion and is shown only once every letter
        // has its animation started.
        letterContainer.setVisibility(View.VISIBLE);
        // 1800 ms matches the shortest fall, so at the earliest landing the letters turn white,
        // the question clock starts, and skip and fifty-fifty, disabled in showNextQuestion,
        // become usable.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < letterViews.size(); i++) {
                    letterViews.get(i).setTextColor(Color.parseColor("#FFFFFF"));
                }
                startQuestionTimer();
                skipButton.setEnabled(true);
                fiftyFiftyButton.setEnabled(true);
            }
        }, 1800);
    }

    /**
     * Fetches the game object for gameNumber, keeps its Questions array in random order, and
     * handles both the missing and the empty case.
     */
    public final void loadQuestions() {
        DatabaseInterface dbHelper = new DatabaseInterface(this);
        synonymObject = new JSONObject();
        synonymObject = dbHelper.getLocalAdjectiveGameObjectByLevel(gameNumber);
        questions = new JSONArray();
        // Without a Questions key the start screen and timer are hidden and the update-app prompt
        // is shown; questions stays an empty array, which onBackPressed uses to close the screen
        // directly.
        if (!synonymObject.has("Questions")) {
            startScreenLayout.clearAnimation();
            startScreenLayout.setVisibility(View.GONE);
            View timerLayout = findViewById(R.id.questionTimerLayout);
            timerLayout.setVisibility(View.INVISIBLE);
            updateAppLayout.setVisibility(View.VISIBLE);
        } else {
            updateAppLayout.setVisibility(View.GONE);
            try {
                questions = synonymObject.getJSONArray("Questions");
                questions = shuffleJsonArray(questions);
                // An existing but empty array closes the activity at once.
                if (questions.length() == 0) {
                    finish();
                    return;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Fisher–Yates shuffle done in place on the given array, which is also returned. Working down
     * from the last index, slot i swaps with a random j in 0..i: for length 3, slot 2 swaps with
     * any of 0 to 2, slot 1 with 0 or 1, and slot 0 with itself. With a uniform Random every
     * ordering is equally likely.
     */
    public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        Random rnd = new Random();
        for (int i = array.length() - 1; i >= 0; i--) {
            int j = rnd.nextInt(i + 1);
            // Simple swap
            Object object = array.get(j);
            array.put(j, array.get(i));
            array.put(i, object);
        }
        return array;
    }

    /**
     * Loads the coin, wrong-answer, trumpet and tap clips into the sound player and saves their
     * ids by name for the play methods.
     */
    public final void loadSounds() {
        soundPlayer = new CASoundPlayer(this, 4);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("tap_low", soundPlayer.load(R.raw.tap_low1, 1));
    }

    /**
     * Starts a fresh instance for the same game and mode, then stops the timers and closes this
     * one; only the game number and isPracticeGame are passed, so calledFromPractice and
     * transitionPosition are absent in the new instance.
     */
    public final void restartGame() {
        Bundle bundle = new Bundle();
        bundle.putInt("adjectiveGameNumber", gameNumber);
        bundle.putInt("isPracticeGame", isPracticeGame);
        Intent intent = new Intent(this, AdjectiveGame.class);
        intent.putExtras(bundle);
        startActivity(intent);
        cancelTimers();
        finish();
    }

    /**
     * Static wrapper so code holding only a game reference can advance to the next question.
     */
    public static void runShowNextQuestion(AdjectiveGame game) {
        game.showNextQuestion();
    }

    /**
     * Either ends the game or moves to the next question, resets all per-question state and
     * schedules the letter drop.
     */
    public final void showNextQuestion() {
        // Ends after ten questions, or earlier when fewer exist and all are used: with 7 questions
        // the eighth call goes to endGame.
        if (currentQuestion >= 10 || currentQuestion == questions.length()) {
            endGame();
        } else {
            // Advances first, so the active question is at index currentQuestion - 1 below;
            // timers, coins per question, option look and state, typing box, letters and the
            // submit guard are then reset.
            currentQuestion++;
            elapsedMs = 0;
            coinsPerQuestion = 1;
            cancelTimers();
            optionsLayout.setVisibility(View.GONE);
            option1Layout.setBackgroundResource(R.drawable.adjectivegame_button_orange_2dp);
            option2Layout.setBackgroundResource(R.drawable.adjectivegame_button_orange_2dp);
            option1Layout.setAlpha(1.0f);
            option2Layout.setAlpha(1.0f);
            // Aids stay disabled until animateLetters has landed the letters and started the
            // clock.
            skipButton.setEnabled(false);
            fiftyFiftyButton.setEnabled(false);
            timerProgressBar.setProgress(0);
            typingBox.setText("");
            letterContainer.removeAllViews();
            isAnswerSubmitted = false;
            try {
                String question = questions.getJSONObject(currentQuestion - 1).getString("index_word");
                questionText.setText(question);
                // The wrong option is the synonym of the next question, or of the first one at the end
                int random = (int) (Math.random() * 2 + 1);
                if (random == 1) {
                    correctOption = 1;
                    option1Text.setText(questions.getJSONObject(currentQuestion - 1).getString("Synset1"));
                    // On the last question there is no next entry, so the distractor wraps to the
                    // first question's Synset1: with 10 questions, question 10 borrows from index
                    // 0.
                    if (currentQuestion == 10 || currentQuestion == questions.length()) {
                        option2Text.setText(questions.getJSONObject(0).getString("Synset1"));
                    } else {
                        option2Text.setText(questions.getJSONObject(currentQuestion).getString("Synset1"));
                    }
                } else {
                    correctOption = 2;
                    if (currentQuestion == 10 || currentQuestion == questions.length()) {
                        option1Text.setText(questions.getJSONObject(0).getString("Synset1"));
                    } else {
                        option1Text.setText(questions.getJSONObject(currentQuestion).getString("Synset1"));
                    }
                    option2Text.setText(questions.getJSONObject(currentQuestion - 1).getString("Synset1"));
                }

                // One inflated TextView per character of the word, starting fully transparent so
                // nothing shows until animateLetters colours them.
                char[] lettersArray = question.toCharArray();
                letterViews = new ArrayList<>();
                letterContainer.removeAllViews();
                for (int i = 0; i < lettersArray.length; i++) {
                    TextView letterView = (TextView) LayoutInflater.from(this).inflate(R.layout.adjectivegame_letter, letterContainer, false);
                    letterView.setText(String.valueOf(lettersArray[i]));
                    letterView.setTypeface(typeface);
                    letterView.setTextColor(Color.parseColor("#00000000"));
                    if(CAUtility.isTablet(this)){
                        CAUtility.setFontSizeToAllTextView(this, letterView);
                    }

                    letterContainer.addView(letterView);
                    letterViews.add(letterView);
                }
                letterContainer.setVisibility(View.INVISIBLE);
                // animateLetters runs 100 ms after the new letter views have been added to the
                // container.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        animateLetters();
                    }
                }, 100);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            option1Layout.setEnabled(true);
            option2Layout.setEnabled(true);
        }
    }

    /**
     * Plays the fifty-fifty reveal: a gradient circle grows from near the question area to cover
     * the screen, and when the 600 ms scale ends the circle is removed and the two-option layout
     * is shown.
     */
    public final void animateFillColorView() {

        // The keyboard is hidden first because the player now answers by tapping an option.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(typingBox.getWindowToken(), 0);


        FrameLayout.LayoutParams circleLayoutParams = (FrameLayout.LayoutParams) fillColorView.getLayoutParams();
        int orientation = getResources().getConfiguration().orientation;
        boolean isPortrait = false;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else {
            isPortrait = false;
        }

        // Portrait circle is twice the screen height in pixels and shifted up and left by a
        // quarter of that: 640 dp at density 2 gives a 2560 px circle with -640 px margins.
        if (isPortrait) {
            circleLayoutParams.width = (int) (screenHeight * density * 2);
            circleLayoutParams.height = (int) (screenHeight * density * 2);
            circleLayoutParams.leftMargin = -(int) (screenHeight * density * 2 / 4);
            circleLayoutParams.topMargin = -(int) (screenHeight * density * 2 / 4);
        } else {
            // Landscape uses four times the screen height, shifted left by half a screen height
            // and up by a fifth of one, so the circle still covers the wider screen.
            circleLayoutParams.width = (int) (screenHeight * density * 4);
            circleLayoutParams.height = (int) (screenHeight * density * 4);
            circleLayoutParams.leftMargin = -(int) (screenHeight * density * 2 / 4);
            circleLayoutParams.topMargin = -(int) (screenHeight * density * 4 / 20);
        }

        fillColorView.setLayoutParams(circleLayoutParams);
        fillColorView.setBackgroundResource(R.drawable.adjectivegame_orange_circle_bg_gradient);
        // Portrait pivot sits just above and left of the circle's centre at 0.5 - 40 / (2 *
        // screenHeight): for 640 dp that is 0.5 - 40/1280 = 0.46875 on both axes.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.5f - (40) / (screenHeight * 2), Animation.RELATIVE_TO_SELF, 0.5f - (40) / (screenHeight * 2));
        int flipAngle = (int) (screenWidth * density / 2);
        if (!isPortrait) {
            // Landscape pivot is a quarter of the circle plus a small offset: 36 dp horizontally,
            // and half the screen width plus 20 dp vertically, each taken as a fraction of the
            // four-screen-height circle; flipAngle holds that half width in pixels.
            scaleAnimation = new ScaleAnimation(0, 1f, 0, 1f, Animation.RELATIVE_TO_SELF, 0.25f + (36 * density) / (screenHeight * density * 4), Animation.RELATIVE_TO_SELF, 0.25f + (flipAngle + 20 * density) / (screenHeight * density * 4));
        }
        scaleAnimation.setDuration(600);
        scaleAnimation.setFillAfter(true);
        fillColorView.startAnimation(scaleAnimation);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fillColorView.clearAnimation();
                fillColorView.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Hides the fifty-fifty button, and nothing in this activity makes it visible again, then runs
     * the reveal that shows the two options.
     */
    public final void applyFiftyFifty() {
        fiftyFiftyButton.setVisibility(View.GONE);
        animateFillColorView();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Hides the keyboard, fills the summary table from the answer lists, then runs scoring and the
     * result animation.
     */
    public final void endGame() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(typingBox.getWindowToken(), 0);
        buildSummaryRows();
        showEndPopup();
    }

    public EditText typingBox;
    public TextView questionText, option1Text, option2Text, dismissPopupText;

    /**
     * Creates the answer lists that every scoring path appends to, sizes the letter area and the
     * summary screen, and attaches handlers to every control; onCreate calls it once before play
     * begins.
     */
    public final void setupListeners() {
        answerStatuses = new ArrayList<>();
        userAnswers = new ArrayList<>();
        RelativeLayout parent = (RelativeLayout) letterContainer.getParent();
        RelativeLayout.LayoutParams parentLayoutParams = (RelativeLayout.LayoutParams) parent.getLayoutParams();
        // The letter area's parent gets half the screen height in pixels, and the summary screen
        // gets the full height.
        parentLayoutParams.height = (int) (screenHeight * density / 2);
        parent.setLayoutParams(parentLayoutParams);

        RelativeLayout.LayoutParams summaryParams = (RelativeLayout.LayoutParams) summaryScreen.getLayoutParams();
        summaryParams.height = (int) (screenHeight * density);
        summaryScreen.setLayoutParams(summaryParams);

        Animation animation1 = AnimationUtils.loadAnimation(this, R.anim.pulse);
        animation1.setDuration(500);
        playButton.startAnimation(animation1);
        // Play slides the button down one screen height and the header up one, both over 600 ms;
        // when the button's slide ends, the start screen goes, the timer and aids appear, the
        // keyboard is forced open and the first question is prepared.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot start several slides and several first
                // questions.
                playButton.setEnabled(false);

                Animation animation1 = new TranslateAnim(0, 0, 0, screenHeight * density);
                animation1.setDuration(600);
                animation1.setAnimationListener(new CAAnimationListener() {


                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startScreenLayout.clearAnimation();
                        startScreenLayout.setVisibility(View.GONE);
                        findViewById(R.id.questionTimerLayout).setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        findViewById(R.id.helpOptions).setVisibility(View.VISIBLE);
                        showNextQuestion();
                    }
                });
                playButton.startAnimation(animation1);

                playTapSound();

                Animation animation2 = new TranslateAnim(0, 0, 0, -screenHeight * density);
                animation2.setDuration(600);
                findViewById(R.id.topHeader).startAnimation(animation2);
            }
        });
        // An empty listener makes the start screen consume taps so they do not reach the game
        // views beneath it.
        startScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });

        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });

        // The editor action submits a typed answer only when the box is not empty and nothing was
        // submitted yet for this question; showNextQuestion clears isAnswerSubmitted. Returning
        // true marks the action handled.
        typingBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (!typingBox.getText().toString().equalsIgnoreCase("") && !isAnswerSubmitted) {
                    checkAnswer(-1);
                    isAnswerSubmitted = true;
                }
                return true;
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipQuestion();
            }
        });

        fiftyFiftyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyFiftyFifty();
            }
        });
        // Continue slides the summary off to the left and the end popup in from the right; the
        // review link set in showEndPopup does the reverse.
        findViewById(R.id.continueReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.GONE);
                    }
                });
                summaryScreen.startAnimation(animation);
                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                animation1.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopUpLayout.clearAnimation();
                    }
                });
                endPopUpLayout.startAnimation(animation1);
            }
        });
        dismissPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });

        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartGame();
            }
        });

        // Exit stops the timers first; on API levels above 19 a launch from practice reverses the
        // shared-element transition, otherwise the activity closes with a slide.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelTimers();
                if(Build.VERSION.SDK_INT > 19)
                {
                    if(isCalledFromPractice)
                    {
                        finishAfterTransition();
                    }
                    else {
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }
                }
                else{
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

        // Opens the app's store page through a market: URI, falls back to the web store page when
        // no app handles that, and ignores a failure of both.
        updateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appPackageName = getPackageName();

                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + appPackageName)));
                    overridePendingTransition(R.anim.right_in,R.anim.left_out);
                } catch (ActivityNotFoundException anfe) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + appPackageName)));
                        overridePendingTransition(R.anim.right_in,R.anim.left_out);
                    } catch (ActivityNotFoundException anfe1) {
                        if (CAUtility.isDebugModeOn)
                            anfe1.printStackTrace();
                    }
                }
            }
        });

    }

    public boolean isRevisionTask = false;
    public boolean isRevisionDone = false;

    /**
     * The analytics label adds 1000 to the game number when isPracticeGame is 0, so game 5 reports
     * number=1005 in that mode and number=5 otherwise.
     */
    public final void trackGameCompleted() {
        CAAnalyticsUtility.sendEvent("Games", "AdjectiveGame completed", "number=" + (isPracticeGame == 0 ? gameNumber + 1000 : gameNumber));
    }

    /**
     * Shows the start-screen line about the earlier best. A round can give at most min(30, 3 ×
     * question count), ten questions at three coins each, times the multiplier: 8 questions give
     * 24, or 48 with a multiplier of 2. The best is capped at that; -1 or lower means no earlier
     * play, equal gets the max message, and anything else shows max, best and gap, e.g. 48, 30 and
     * 18.
     */
    public final void showLastScore() {
        int lowerCoinValue = Math.min(30, questions.length() * 3);
        int coinMultiple = isPracticeGame == 0 ? 1 : getEquivalentCoins();
        lowerCoinValue *= coinMultiple;
        int lastScore = getLastHighestEarnedCoins();
        lastScore = Math.min(lowerCoinValue, lastScore);
        String lastScoreMessage;
        if (lastScore <= -1) {
            String scoreFormat = getString(R.string.coins_game_last_score_0);

            lastScoreMessage = String.format(Locale.US, scoreFormat, lowerCoinValue);
        } else if (lastScore == lowerCoinValue) {
            String scoreFormat = getString(R.string.coins_game_last_score_max);

            lastScoreMessage = String.format(Locale.US, scoreFormat, lowerCoinValue);
        } else {
            String scoreFormat = getString(R.string.coins_game_last_score_any);

            lastScoreMessage = String.format(Locale.US, scoreFormat, lowerCoinValue, lastScore, lowerCoinValue - lastScore);
        }
        startScoreText.setVisibility(View.VISIBLE);
        startScoreText.setText(lastScoreMessage);
    }

    @Override
    public void showEndPopup() {
        trackGameCompleted();
        // Runs before recordCoins, so it reads the best score from before this round. It stores
        // the score and any homework bonus before the popup is shown.
        checkScoreToUpdate();
        recordCoins();
        // Marks the daily task UADG- plus the game number, the same key in either mode.
        markTaskCompleted();
        stopBackgroundSound();
        // Starts from the strip's current top minus a full screen height in pixels, so it falls
        // from above the screen into place with an overshoot over 300 ms.
        TranslateAnimation taskEndAnimation = new TranslateAnimation(0, 0, taskEndBlueStrip.getY() - screenHeight * density, 0);
        taskEndAnimation.setStartOffset(0);
        taskEndAnimation.setDuration(300);
        taskEndAnimation.setFillAfter(true);
        taskEndAnimation.setInterpolator(new OvershootInterpolator());

        taskEndBlueStrip.startAnimation(taskEndAnimation);
        taskEndBlueStrip.setVisibility(View.VISIBLE);
        taskEndAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                playTapSound();
                // After a one-second pause the strip grows from its own height to the full screen
                // height over 300 ms before the coin screens take over.
                ValueAnimator anim = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int) (screenHeight * density));
                anim.setDuration(300);
                anim.setStartDelay(1000);
                anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        taskEndBlueStrip.getLayoutParams().height = val;
                        taskEndBlueStrip.requestLayout();
                        // Alpha rises linearly from 0.8 to 1.0 with height: at half the screen
                        // height valf is 0.1 and alpha 0.9.
                        float valf = val * 0.2f / (screenHeight * density);
                        taskEndBlueStrip.setAlpha(0.8f + valf);
                    }
                });
                anim.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        taskEndBlueStrip.clearAnimation();
                        taskEndBlueStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopupText);
                        coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);
                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        int delay = 0;
                        // When the round beats the stored best, the summary waits longer for more
                        // coins: delays[earnedCoins - 1] × 30 + 1200 ms, so 3 coins give 27 × 30 +
                        // 1200 = 2010 ms and 11 or more use the last entry for 3150 ms; otherwise
                        // there is no wait.
                        int[] delays = new int[]{1, 20, 27, 34, 37, 40, 43, 47, 50, 52, 65};
                        if (earnedCoins - lastHighestCoins > 0) {
                            if (earnedCoins > 11) {
                                delay = delays[10] * 30 + 1200;
                            } else if (earnedCoins > 0) {
                                delay = delays[earnedCoins - 1] * 30 + 1200;
                            }

                        }
                        // Unfinished revision or homework tasks show the bonus row with
                        // revisionBonusCoins or bonusCoins, set during checkScoreToUpdate, and
                        // replace the popup text; if both apply, the homework values are written
                        // last and remain.
                        if(isRevisionTask && !isRevisionDone) {
                            if(isRevisionTask && !isRevisionDone) {
                                findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.bonus_score)).setText(revisionBonusCoins + " Coins");
                            }
                            endPopupText.setText(String.format(Locale.US, getResources().getString(R.string.coins_home_work), coinsAnimation.improvedScoreWithBonus));

                        }
                        if (hasHomeWork && !isHomeWorkDone) {
                            if(hasHomeWork && !isHomeWorkDone) {
                                findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.bonus_score)).setText(bonusCoins + " Coins");
                            }
                            endPopupText.setText(String.format(Locale.US, getResources().getString(R.string.coins_home_work), coinsAnimation.improvedScoreWithBonus));

                        }
                        endPopUpLayout.setVisibility(View.VISIBLE);

                        // The summary screen and the review link appear after the computed delay,
                        // which is 0 when the score did not improve.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                findViewById(R.id.summaryScreen).setVisibility(View.VISIBLE);
                                reviewAgainText.setVisibility(View.VISIBLE);
                            }
                        }, delay);

                    }

                });
                anim.start();

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Review slides the summary back in from the left and the end popup out to the right.
        reviewAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.VISIBLE);
                    }
                });
                summaryScreen.setVisibility(View.VISIBLE);
                summaryScreen.startAnimation(animation);
                Animation animation1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                animation1.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopUpLayout.clearAnimation();
                    }
                });
                endPopUpLayout.startAnimation(animation1);
            }
        });
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                restartGame();
            }
        });

        // Next challenge starts game number + 1 in the same mode when isPracticeGame is 0,
        // stopping timers and closing this instance; in the other mode it goes back through
        // onBackPressed.
        playNextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPracticeGame == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("adjectiveGameNumber", gameNumber + 1);
                    bundle.putInt("isPracticeGame", isPracticeGame);
                    Intent intent = new Intent(AdjectiveGame.this, AdjectiveGame.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    cancelTimers();
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Reports the result to a practice caller, then stores earnedCoins when it beats the saved
     * score for this game and mode.
     */
    public final void recordCoins() {
        DatabaseInterface   dbHelper    = new DatabaseInterface(this);
        // Local broadcast with completed=true and the coin count, sent only when launched from
        // practice, for receivers registered for the com.task.completed.status action.
        if(isCalledFromPractice) {
            Intent gameCompletedIntent = new Intent("com.task.completed.status");
            gameCompletedIntent.putExtra("completed", true);
            gameCompletedIntent.putExtra("coins", earnedCoins);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(gameCompletedIntent);
        }
        // The user key is the stored USER_EMAIL, else the GCM_REG_ID preference, else a fixed
        // fallback string; getLastHighestScore and updateScore use the same lookup, while onCreate
        // uses UserEarning.getUserId.
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int oldScore;
        if (isPracticeGame == 0) {
            oldScore = dbHelper.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_UNLIMITED, gameNumber);

        } else {
            oldScore = dbHelper.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME, gameNumber);

        }
        if (earnedCoins > oldScore) {

            if (isPracticeGame == 0) {
                dbHelper.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_UNLIMITED, gameNumber, earnedCoins);
            } else {
                dbHelper.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME, gameNumber, earnedCoins);
            }
        }


    }

    /**
     * Both branches record the same key, UADG- plus the game number, so the daily task is marked
     * in either mode.
     */
    public final void markTaskCompleted() {
        if (isPracticeGame == 0) {
            dailyTask.updateCompletedTask("UADG-" + gameNumber);
        } else {
            dailyTask.updateCompletedTask("UADG-" + gameNumber);
        }
    }

    /**
     * Report no homework and a zero bonus through these overrides; homework and revision bonuses
     * are shown by showEndPopup itself.
     */
    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    /**
     * Round totals exposed through the overrides: coins earned, coins lost, and the best read in
     * onCreate.
     */
    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestCoins;
    }

    /**
     * Coins a correct answer is worth when isPracticeGame is 0; showNextQuestion resets it to 1
     * and checkAnswer sets it from the matched synonym's difficulty.
     */
    public int coinsPerQuestion = 1;

    /**
     * When isPracticeGame is 0 each question splits three coins between earned and lost: a
     * difficulty-2 typed answer adds 2 earned and 1 lost, an option tap adds 1 and 2. In the other
     * mode the equivalent-coin value is added and nothing is lost. Status 1, the award animation
     * and the tick follow.
     */
    public final void onCorrect(int option) {
        if (isPracticeGame == 0) {
            earnedCoins += coinsPerQuestion;
            coinsAnimation.updateEquivalentCoins(coinsPerQuestion);
            failedCoins += 3-coinsPerQuestion;
        }
        else{
            earnedCoins += getEquivalentCoins();
        }
        System.out.println("tester coinsLostCount: " + earnedCoins + " / "+ failedCoins);
        answerStatuses.add(1);
        coinsAnimation.awardCoinDuration = 700;
        coinsAnimation.ShowAwardPoint();
        showCorrectTick();
        // ShowKeyboardTask is scheduled 2100 ms later, after the 400 + 200 + 500 ms tick sequence
        // has finished.
        new Timer().schedule(new ShowKeyboardTask(this, option), 2100);
    }

    /**
     * A miss loses three coins when isPracticeGame is 0 or the equivalent-coin value otherwise,
     * records status 2 with the wrong sound and cross, and schedules ToggleKeyboardTask 2000 ms
     * later. Callers add the user's answer before calling so both answer lists stay the same
     * length.
     */
    public final void onIncorrect(int option) {
        if (isPracticeGame == 0) {
            failedCoins += 3;
        }
        else{
            failedCoins += getEquivalentCoins();
        }
        System.out.println("tester coinsLostCount: " + earnedCoins + " / "+ failedCoins);
        playIncorrectSound();
        answerStatuses.add(2);
        showWrongCross();
        new Timer().schedule(new ToggleKeyboardTask(this, option), 2000);
    }

    /**
     * Counts as a wrong answer with an empty text; timers stop first so the running clock cannot
     * also time the same question out.
     */
    public final void skipQuestion() {
        cancelTimers();
        userAnswers.add("");
        onIncorrect(-1);
    }

    /**
     * Bursts for the chosen option: after 100 ms its three left and three right decoration images
     * appear and fly outward over 100 ms, the upper and lower ones 20 dp sideways and 15 dp up or
     * down, the middle one 30 dp straight out. The option pulses from 90% to full size over 200 ms
     * and the other option is hidden.
     */
    public final void animateOptionFeedback(int option) {
        if (option == 1) {
            final ImageView leftDraw1 = (ImageView) findViewById(R.id.leftDraw1);
            final ImageView leftDraw2 = (ImageView) findViewById(R.id.leftDraw2);
            final ImageView leftDraw3 = (ImageView) findViewById(R.id.leftDraw3);
            final ImageView rightDraw1 = (ImageView) findViewById(R.id.rightDraw1);
            final ImageView rightDraw2 = (ImageView) findViewById(R.id.rightDraw2);
            final ImageView rightDraw3 = (ImageView) findViewById(R.id.rightDraw3);

            // Showing the containers waits 100 ms to match the start offset of the outward
            // flights.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) leftDraw1.getParent()).setVisibility(View.VISIBLE);
                    ((LinearLayout) rightDraw1.getParent()).setVisibility(View.VISIBLE);
                }
            }, 100);

            TranslateAnimation leftDraw1Translate = new TranslateAnimation(0, -20 * density, 0, -15 * density);
            leftDraw1Translate.setDuration(100);
            leftDraw1Translate.setStartOffset(100);
            leftDraw1Translate.setFillAfter(true);
            leftDraw1.startAnimation(leftDraw1Translate);

            TranslateAnimation leftDraw2Translate = new TranslateAnimation(0, -30 * density, 0 * density, 0);
            leftDraw2Translate.setDuration(100);
            leftDraw2Translate.setStartOffset(100);
            leftDraw2Translate.setFillAfter(true);
            leftDraw2.startAnimation(leftDraw2Translate);

            TranslateAnimation leftDraw3Translate = new TranslateAnimation(0, -20 * density, 0, 15 * density);
            leftDraw3Translate.setDuration(100);
            leftDraw3Translate.setStartOffset(100);
            leftDraw3Translate.setFillAfter(true);
            leftDraw3.startAnimation(leftDraw3Translate);

            TranslateAnimation rightDraw1Translate = new TranslateAnimation(0, 20 * density, 0, -15 * density);
            rightDraw1Translate.setDuration(100);
            rightDraw1Translate.setStartOffset(100);
            rightDraw1Translate.setFillAfter(true);
            rightDraw1.startAnimation(rightDraw1Translate);

            TranslateAnimation rightDraw2Translate = new TranslateAnimation(0, 30 * density, 0 * density, 0);
            rightDraw2Translate.setDuration(100);
            rightDraw2Translate.setStartOffset(100);
            rightDraw2Translate.setFillAfter(true);
            rightDraw2.startAnimation(rightDraw2Translate);

            TranslateAnimation rightDraw3Translate = new TranslateAnimation(0, 20 * density, 0, 15 * density);
            rightDraw3Translate.setDuration(100);
            rightDraw3Translate.setStartOffset(100);
            rightDraw3Translate.setFillAfter(true);
            rightDraw3.startAnimation(rightDraw3Translate);

            ScaleAnimation zoomAnimation = new ScaleAnimation(
                    0.9f, 1f, 0.9f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);

            zoomAnimation.setDuration(200);
            zoomAnimation.setFillAfter(true);
            zoomAnimation.setInterpolator(new AnticipateInterpolator());

            option1Layout.startAnimation(zoomAnimation);
            option2Layout.setVisibility(View.INVISIBLE);
        } else if (option == 2) {
            final ImageView leftDraw4 = (ImageView) findViewById(R.id.leftDraw4);
            final ImageView leftDraw5 = (ImageView) findViewById(R.id.leftDraw5);
            final ImageView leftDraw6 = (ImageView) findViewById(R.id.leftDraw6);
            final ImageView rightDraw4 = (ImageView) findViewById(R.id.rightDraw4);
            final ImageView rightDraw5 = (ImageView) findViewById(R.id.rightDraw5);
            final ImageView rightDraw6 = (ImageView) findViewById(R.id.rightDraw6);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((LinearLayout) leftDraw4.getParent()).setVisibility(View.VISIBLE);
                    ((LinearLayout) rightDraw4.getParent()).setVisibility(View.VISIBLE);
                }
            }, 100);

            TranslateAnimation leftDraw1Translate = new TranslateAnimation(0, -20 * density, 0, -15 * density);
            leftDraw1Translate.setDuration(100);
            leftDraw1Translate.setStartOffset(100);
            leftDraw1Translate.setFillAfter(true);
            leftDraw4.startAnimation(leftDraw1Translate);

            TranslateAnimation leftDraw2Translate = new TranslateAnimation(0, -30 * density, 0 * density, 0);
            leftDraw2Translate.setDuration(100);
            leftDraw2Translate.setStartOffset(100);
            leftDraw2Translate.setFillAfter(true);
            leftDraw5.startAnimation(leftDraw2Translate);

            TranslateAnimation leftDraw3Translate = new TranslateAnimation(0, -20 * density, 0, 15 * density);
            leftDraw3Translate.setDuration(100);
            leftDraw3Translate.setStartOffset(100);
            leftDraw3Translate.setFillAfter(true);
            leftDraw6.startAnimation(leftDraw3Translate);

            TranslateAnimation rightDraw1Translate = new TranslateAnimation(0, 20 * density, 0, -15 * density);
            rightDraw1Translate.setDuration(100);
            rightDraw1Translate.setStartOffset(100);
            rightDraw1Translate.setFillAfter(true);
            rightDraw4.startAnimation(rightDraw1Translate);

            TranslateAnimation rightDraw2Translate = new TranslateAnimation(0, 30 * density, 0 * density, 0);
            rightDraw2Translate.setDuration(100);
            rightDraw2Translate.setStartOffset(100);
            rightDraw2Translate.setFillAfter(true);
            rightDraw5.startAnimation(rightDraw2Translate);

            TranslateAnimation rightDraw3Translate = new TranslateAnimation(0, 20 * density, 0, 15 * density);
            rightDraw3Translate.setDuration(100);
            rightDraw3Translate.setStartOffset(100);
            rightDraw3Translate.setFillAfter(true);
            rightDraw6.startAnimation(rightDraw3Translate);


            ScaleAnimation zoomAnimation = new ScaleAnimation(
                    0.9f, 1f, 0.9f, 1f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            zoomAnimation.setDuration(200);
            zoomAnimation.setFillAfter(true);
            zoomAnimation.setInterpolator(new AnticipateInterpolator());
            option2Layout.startAnimation(zoomAnimation);
            option1Layout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Set once a typed answer is submitted so repeated editor actions in the same question are
     * ignored; showNextQuestion clears it.
     */
    public boolean isAnswerSubmitted = false;

    /**
     * Scores an answer: -1 means the typed text, 1 or 2 an option tap. Timers stop first so the
     * running clock cannot also time the question out.
     */
    public final void checkAnswer(int option) {
        cancelTimers();
        if (option == -1) {
            // Typed answer: compare it with every non-empty synonym, ignoring punctuation
            String m_answer = typingBox.getText().toString();
            userAnswers.add(m_answer);

            try {
                JSONObject questionObject = questions.getJSONObject(currentQuestion-1);
                boolean isAnswered = false;
                // Every key containing synset, in any case, with a non-blank value is an accepted
                // answer; index_word and the difficulty keys fail that test and are skipped.
                for (Iterator<String> i = questionObject.keys(); i.hasNext(); ) {
                    final String key = i.next();
                    if(!questionObject.getString(key).trim().equalsIgnoreCase("")) {
                        if (key.toLowerCase(Locale.US).indexOf("synset") > -1) {
                            String answerString = questionObject.getString(key);
                            // Both strings are trimmed and lose the same class of quote and
                            // punctuation characters before a case-insensitive compare, so a typed
                            // word with a trailing full stop or quotes still matches.
                            answerString = answerString.trim().replaceAll("[\u2018\u2019\u201c\u201d''\"\"\u2019'\u300c  \u300d,;\\.\\?\u00bf!\u00a1\u2012\u2013\u2014\u2015\u2010-\u3002\u3001\u30fc\uff01\uff1f]", "");
                            String normalizedAnswer = m_answer.trim().replaceAll("[\u2018\u2019\u201c\u201d''\"\"\u2019'\u300c  \u300d,;\\.\\?\u00bf!\u00a1\u2012\u2013\u2014\u2015\u2010-\u3002\u3001\u30fc\uff01\uff1f]", "");
                            if(normalizedAnswer.equalsIgnoreCase(answerString)){
                                    isAnswered = true;
                                    // Coins come from the difficulty key with the same suffix, so
                                    // a match on Synset2 reads difficulty2.
                                    coinsPerQuestion = questionObject.getInt("difficulty"+key.toLowerCase(Locale.US).replace("synset", ""));
                                    onCorrect(-1);
                                    break;
                            }
                        }
                    }
                }
                if(!isAnswered){
                    onIncorrect(-1);
                }
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Both options are disabled at once so a second tap cannot score the question twice.
            option1Layout.setEnabled(false);
            option2Layout.setEnabled(false);

            animateOptionFeedback(option);
            if (option == 1) {
                userAnswers.add(option1Text.getText().toString());
            } else {
                userAnswers.add(option2Text.getText().toString());
            }
            // Option answers keep the coinsPerQuestion of 1 set by showNextQuestion, since only
            // typed answers read a difficulty.
            if (correctOption == option) {
                onCorrect(option);
            } else {
                onIncorrect(option);
            }
        }

    }

    /**
     * Starts the question clock: an animator counts 0 to 500 over questionDurationMs, driving a 0
     * to 100 progress ring as value / 5 and calling onTimeout at 500; halfway through a 20-second
     * clock the value is about 250 and the ring at 50. A Timer clears isQuestionTimerActive at the
     * same deadline, and tickTimer adds 50 to elapsedMs every 50 ms.
     */
    public final void startQuestionTimer() {
        // The warning point is three seconds before the end, 17000 ms for the 20-second default.
        warningTimeMs = questionDurationMs - 3000;
        if (questionTimerAnimator != null) {
            questionTimerAnimator = null;
        }
        questionTimerAnimator = ValueAnimator.ofInt(0, 500);
        questionTimerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                timerProgressBar.setProgress(val / 5);
                // The last frame of the animator delivers exactly 500, so onTimeout runs when the
                // full duration has passed without an answer.
                if (val == 500) {
                    onTimeout();
                }
            }
        });
        questionTimerAnimator.setDuration(questionDurationMs);
        questionTimerAnimator.start();
        timerProgressBar.setVisibility(View.VISIBLE);
        elapsedMs = 0;

        isQuestionTimerActive = true;
        // Earlier timers are cancelled before new ones are made, so one set runs per question.
        if (questionTimer != null) {
            questionTimer.cancel();
            questionTimer = null;
        }
        // The delay is questionDurationMs - elapsedMs, which is the full duration here because
        // elapsedMs was just reset.
        questionTimer = new Timer();
        questionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isQuestionTimerActive) {
                            isQuestionTimerActive = false;
                        }

                    }
                });
            }
        }, questionDurationMs - elapsedMs);
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
        tickTimer = new Timer();
        // This task runs on the Timer's own thread, not on the UI thread.
        tickTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                    elapsedMs += 50;
            }
        }, 0, 50);

    }

    /**
     * Handles an unanswered question like a wrong one: options are disabled and dimmed to 0.8,
     * letters removed, timeout stored as the answer with status 2, coins lost as in onIncorrect,
     * and the next question shown two seconds later on the UI thread.
     */
    public final void onTimeout() {
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);

        option1Layout.setAlpha(0.8f);
        option2Layout.setAlpha(0.8f);

        letterContainer.removeAllViews();
        userAnswers.add("timeout");


        cancelTimers();
        if (isPracticeGame == 0) {
            failedCoins += 3;
        }
        else{
            failedCoins += getEquivalentCoins();
        }
        System.out.println("tester coinsLostCount: " + earnedCoins + " / "+ failedCoins);
        answerStatuses.add(2);
        playIncorrectSound();
        showWrongCross();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getApplicationContext() == null) {
                            return;
                        }
                        showNextQuestion();
                    }
                });
            }
        }, 2000);
    }

    /**
     * Stops every clock that can score or animate the current question. Each step sits in its own
     * try, so a field that is still null, before the first question or after an earlier cancel,
     * does not stop the remaining steps.
     */
    public final void cancelTimers() {
        elapsedMs = 0;
        try {
            questionTimer.cancel();
        } catch (Exception e) {
        }
        try {
            scoreAnimator.removeAllUpdateListeners();
            scoreAnimator.removeAllListeners();
            scoreAnimator.cancel();
        } catch (Exception e) {
        }
        try{
            // Listeners are removed before cancelling so no callback from this animator reaches
            // the finished question; the field is nulled so startQuestionTimer builds a new one.
            questionTimerAnimator.removeAllUpdateListeners();
            questionTimerAnimator.removeAllListeners();
            questionTimerAnimator.cancel();
            questionTimerAnimator = null;
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            tickTimer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * One TextView per character of the current word, rebuilt by showNextQuestion and animated by
     * animateLetters.
     */
    public LinearLayout letterContainer;
    public ArrayList<TextView> letterViews;

    /**
     * Writes text-to-speech audio for utteranceId to files/Adjective
     * Game/<game>/<folder>/<audioNumber>.mp3 unless that file exists. The utteranceId string is
     * passed both as the text to speak and as the utterance id parameter. The completion listener
     * is attached after the request and checks the path in audioFilePath when it fires, logging
     * when no file was made.
     */
    public void saveAudio(String utteranceId, int audioNumber, int folderNumber) {
        HashMap<String, String> myHashAlarm = new HashMap<>();
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        String internalFileNamePath = getFilesDir().getAbsolutePath();
        File ttsSoundFile = new File(internalFileNamePath + "/Adjective Game/" + gameNumber + "/" + folderNumber + "/");
        ttsSoundFile.mkdirs();
        String ttsFilePath = audioNumber + ".mp3";
        audioFilePath = ttsSoundFile.getAbsolutePath() + File.separator + ttsFilePath;
        File file = new File(audioFilePath);
        if (file.exists()) {
            return;
        }
        tts.synthesizeToFile(utteranceId,
                myHashAlarm,
                audioFilePath);
        TextToSpeech.OnUtteranceCompletedListener onUtteranceCompletedListener = new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String s) {
                File ttsFile = new File(audioFilePath);
                ttsFile.length();
                if (!ttsFile.exists()) {
                    System.out.println("tester failed while creating fileTTS");
                }
            }
        };
        tts.setOnUtteranceCompletedListener(onUtteranceCompletedListener);
    }

    public TextToSpeech tts;
    public String audioFilePath;

    /**
     * Awards a homework bonus if this round passes. coinsLostCount becomes earned plus lost, the
     * round's total, so 18 earned and 12 lost give 18 × 100 / 30 = 60, passing a passingPercent of
     * 60. A matching entry has task type 23, the same isPractice value (1 when absent), this
     * game's taskNumber and taskCompleted false.
     */
    public void updateHomeWorkScore(String mode) {
        String userId = UserEarning.getUserId(this);
        int coins = getEarnedCoins();
        int coinsLostCount = getFailedToEarnedCoins();

        coinsLostCount += coins;

        DatabaseInterface repository = new DatabaseInterface(this);

        JSONObject daily_homework_object;
        String homework;
        // mode revision reads the revision list and anything else the daily list; a missing
        // preference yields [], which is not a JSON object, so the JSONException is caught and
        // nothing changes.
        if(mode.equals("revision"))
            homework = Preferences.get(getBaseContext(), "REVISION_DAILY_HOMEWORK", "[]");
        else
            homework = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");

        try {
            daily_homework_object = new JSONObject(homework);
            String homeworkId = daily_homework_object.getString("HomeWorkId");
            JSONArray homeworkArray = daily_homework_object.getJSONArray("HW");
            for (int i = 0; i < homeworkArray.length(); i++) {
                if (Integer.valueOf(homeworkArray.getJSONObject(i).getString("taskType")) == 23) {
                    int isPracticeTask = homeworkArray.getJSONObject(i).has("isPractice") ? homeworkArray.getJSONObject(i).getInt("isPractice") : 1;
                    if (isPracticeGame == isPracticeTask && gameNumber == homeworkArray.getJSONObject(i).getInt("taskNumber") && !homeworkArray.getJSONObject(i).getBoolean("taskCompleted") && (coins * 100 / coinsLostCount) >= this.passingPercent) {
                        // A non-negative bonus is kept in bonusCoins for the end popup. With a
                        // non-zero organization id it is stored as a B2B bonus; otherwise only
                        // mode normal stores it with the homework id, adds it to
                        // DAILY_HOMEWORK_BONUS_EARNED and saves the entry as completed. A negative
                        // bonus sets bonusCoins to 0.
                        if (homeworkArray.getJSONObject(i).getInt("bonusCoins") >= 0) {
                            bonusCoins = homeworkArray.getJSONObject(i).getInt("bonusCoins");
                            if (organizationId != 0)
                                repository.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_B2B_BONUS, gameNumber, homeworkArray.getJSONObject(i).getInt("bonusCoins"),organizationId+"");
                            else if (mode.equals("normal")) {
                                repository.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_BONUS, gameNumber, homeworkArray.getJSONObject(i).getInt("bonusCoins"), homeworkId);
                                int currentBonus = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                currentBonus = currentBonus + homeworkArray.getJSONObject(i).getInt("bonusCoins");
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(currentBonus));
                                daily_homework_object.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK", daily_homework_object.toString());
                            }
                        }
                        else{
                            bonusCoins = 0;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    public int revisionBonusCoins = 0;
    /**
     * Same pass test as updateHomeWorkScore over the revision list. On a pass with a non-negative
     * bonus it keeps revisionBonusCoins for the popup, stores the bonus record only when
     * organizationId is 0, and in either case adds it to REVISION_DAILY_HOMEWORK_BONUS_EARNED and
     * saves the entry as completed, so a later round finds taskCompleted true and awards nothing.
     */
    public void updateRevisionHomeWorkScore() {
        String userId = UserEarning.getUserId(this);
        int coins = getEarnedCoins();
        int coinsLostCount = getFailedToEarnedCoins();

        coinsLostCount += coins;

        DatabaseInterface repository = new DatabaseInterface(this);

        JSONObject daily_homework_object;
        String homework = Preferences.get(getBaseContext(), "REVISION_DAILY_HOMEWORK", "[]");

        try {
            daily_homework_object = new JSONObject(homework);
            String homeworkId = daily_homework_object.getString("HomeWorkId");
            JSONArray homeworkArray = daily_homework_object.getJSONArray("HW");
            for (int i = 0; i < homeworkArray.length(); i++) {
                if (Integer.valueOf(homeworkArray.getJSONObject(i).getString("taskType")) == 23) {
                    int isPracticeTask = homeworkArray.getJSONObject(i).has("isPractice") ? homeworkArray.getJSONObject(i).getInt("isPractice") : 1;
                    if (isPracticeGame == isPracticeTask && gameNumber == homeworkArray.getJSONObject(i).getInt("taskNumber") && !homeworkArray.getJSONObject(i).getBoolean("taskCompleted") && (coins * 100 / coinsLostCount) >= this.passingPercent) {
                        if (homeworkArray.getJSONObject(i).getInt("bonusCoins") >= 0) {
                            revisionBonusCoins = homeworkArray.getJSONObject(i).getInt("bonusCoins");
                            if (organizationId == 0)
                                repository.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_REVISION_BONUS, gameNumber, homeworkArray.getJSONObject(i).getInt("bonusCoins"),homeworkId);
                            int currentBonus = Integer.valueOf(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", "0"));
                            currentBonus = currentBonus + homeworkArray.getJSONObject(i).getInt("bonusCoins");
                            Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(currentBonus));
                            daily_homework_object.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                            Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK", daily_homework_object.toString());

                        }
                        else{
                            revisionBonusCoins = 0;
                        }
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored best from the record chosen by isPracticeGame, keyed by the same user
     * lookup as recordCoins.
     */
    public int getLastHighestScore() {
        int lastHighestScore;
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface dbHelper = new DatabaseInterface(this);
        if (isPracticeGame == 0) {

            lastHighestScore = dbHelper.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_UNLIMITED, gameNumber);

        } else {

            lastHighestScore = dbHelper.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME, gameNumber);

        }
        return lastHighestScore;
    }
    /**
     * Writes score to that same record without comparing; callers check that it beats the best
     * first.
     */
    public void updateScore(int score) {
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface dbHelper = new DatabaseInterface(this);
        if (isPracticeGame == 0) {

            dbHelper.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME_UNLIMITED, gameNumber, score);

        } else {

            dbHelper.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_ADJECTIVE_GAME, gameNumber, score);

        }
    }

    /**
     * Reads the best before any write, stores a higher earnedCoins, applies homework and revision
     * bonuses, and sets the popup text to the coins won plus feedback judged against that earlier
     * best.
     */
    public void checkScoreToUpdate() {
        int lastHighest = getLastHighestScore();
        if(earnedCoins>lastHighest)
            updateScore(earnedCoins);

        if(hasHomeWork)
            updateHomeWorkScore("normal");
        if(isRevisionTask)
            updateRevisionHomeWorkScore();

        String formatString = getString(R.string.coins_won);

        String formattedScoreWon = String.format(Locale.US, formatString, earnedCoins);

        String feedbackText = getScoreFeedback(earnedCoins,failedCoins,lastHighest);
        endPopupText.setText(formattedScoreWon + '\n' + feedbackText);

    }

    /**
     * Per-answer coin value for the non-zero isPracticeGame mode, looked up through CoinsUtility
     * for this game number.
     */
    public int getEquivalentCoins(){
        return CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(gameNumber)}, true);
    }

    /**
     * Adds one row per entry in answerStatuses. Row i pairs questions[i], the i-th word shown
     * since questions are asked in array order, with userAnswers[i]; the two lists grow together,
     * one item per question. Wrong rows strike through the answer and list Synset1 and Synset2 as
     * suggestions.
     */
    public final void buildSummaryRows() {
        for (int i = 0; i < answerStatuses.size(); i++) {
            RelativeLayout summaryRow = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.adjectivegame_summary_row, summaryTable, false);
            TextView question = (TextView) summaryRow.findViewById(R.id.question);
            TextView userAnswerTextView = (TextView) summaryRow.findViewById(R.id.answer);
            TextView solution = (TextView) summaryRow.findViewById(R.id.suggestions);
            ImageView statusIcon = (ImageView) summaryRow.findViewById(R.id.statusIcon);
            try {
                question.setText(questions.getJSONObject(i).getString("index_word"));
                if(answerStatuses.get(i) == 2){
                    solution.setText(questions.getJSONObject(i).getString("Synset1") + ", " + questions.getJSONObject(i).getString("Synset2"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (answerStatuses.get(i) == 1) {
                statusIcon.setImageResource(R.drawable.ic_done_white_24dp);
                (summaryRow.findViewById(R.id.suggestionRow)).setVisibility(View.GONE);
            }
            else {
                statusIcon.setImageResource(R.drawable.ic_clear_white_24dp);
                (summaryRow.findViewById(R.id.suggestionRow)).setVisibility(View.VISIBLE);
                userAnswerTextView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            userAnswerTextView.setText(userAnswers.get(i));
            summaryTable.addView(summaryRow);
        }
        summaryTable.setVisibility(View.VISIBLE);
    }

    /**
     * Frees the sound player, music player and coin animation, hides the keyboard and cancels both
     * timers, whose tasks would otherwise keep running on their own threads.
     */
    @Override
    public void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        if (backgroundPlayer != null) {
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
        coinsAnimation.onDestroy();
        super.onDestroy();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(typingBox.getWindowToken(), 0);
        if (questionTimer != null) {
            questionTimer.cancel();
            questionTimer = null;
        }
        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Each play method does nothing when soundEnabled is false and plays the id stored by
     * loadSounds.
     */
    public void playCorrectSound() {
        if(soundEnabled)
        soundPlayer.play(soundIds.getInt("coin_sound"));
    }

    public void playIncorrectSound() {
        if(soundEnabled)
        soundPlayer.play(soundIds.getInt("quiz_wrong"));
    }

    public void playTrumpetSound() {
        if(soundEnabled)
        soundPlayer.play(soundIds.getInt("trumpet"));
    }

    public void playTapSound() {
        if(soundEnabled)
        soundPlayer.play(soundIds.getInt("tap_low"));
    }


    @Override
    public void onBackPressed() {
        if (!isProUser) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            return;
        }
        if (questions.length() <= 0) {
            Log.d("AdjectiveUpdate","10");

            if(Build.VERSION.SDK_INT > 19)
            {
                if(isCalledFromPractice)
                {
                    finishAfterTransition();
                }
                else{
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
            else{
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        } else {

            if (startScreenLayout.getVisibility() == View.VISIBLE) {

                if(Build.VERSION.SDK_INT > 19)
                {
                    if(isCalledFromPractice)
                    {
                        finishAfterTransition();
                    }
                    else{
                        finish();
                        overridePendingTransition(R.anim.left_in, R.anim.right_out);
                    }
                }
                else{
                    finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }

            } else {
                if (exitPopupLayout.getVisibility() == View.VISIBLE) {
                    exitPopupLayout.setVisibility(View.GONE);
                } else {
                    exitPopupLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Unbinds the download connection; unbindService throws when the connection is not bound,
     * which the catch absorbs.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (downloadServiceConnection != null) {
                unbindService(downloadServiceConnection);
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * On connecting, keeps the service and the bound flag, then enables the play button with the
     * play label.
     */
    public ServiceConnection downloadServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CADownloadService.ServiceBinder binder = (CADownloadService.ServiceBinder) service;
            downloadService = binder.getService();
            isServiceBound = true;

            if (isServiceBound) {
                playButton.setText(getResources().getString(R.string.play));
                playButton.setEnabled(true);
            } else {
                for (int i = 1; i <= 4; i++) {
                    String fileName = LISTENING_GAME_SOUND_SAVE_PATH + gameNumber + "/" + i + ".mp3";
                    File file = new File(getFilesDir() + fileName);
                    file.getParentFile().mkdirs();
                    if (!file.exists()) {
                        String url = BASE_PATH + gameNumber + "/" + i + ".mp3";

                        if (!downloadService.isDowloading(url)) {
                            downloadAudio(String.valueOf(i));
                        }
                    } else {
                        downloadedCount++;
                    }
                }
                if (downloadedCount == 4) {
                    playButton.setText(getResources().getString(R.string.play));
                    playButton.setEnabled(true);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            isServiceBound = false;
            downloadService = null;
        }
    };

    /**
     * A successful reply to SETTINGS_RESULT_CODE stores the pro flag and plan in preferences,
     * hides the purchase overlay and shows the plan dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SETTINGS_RESULT_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    Preferences.put(this, "IS_PRO_USER", true);
                    Preferences.put(getApplicationContext(), "PRO_PURCHASED_PLAN", "1 year");
                    proPurchase.hideNonProLayout();
                    CAUtility.showProPlanPurchaseDialog(this, Preferences.get(this, "PAYMENT_ID", "NA"), "3 months", "HelloEnglishPro", "Hello English Pro");
                }
                break;
        }
    }

    /**
     * Clears instance and stops and releases the music player when it is playing; a player already
     * paused by stopBackgroundSound is kept.
     */
    @Override
    public void onPause() {
        instance = null;
        super.onPause();
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.stop();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    /**
     * Sets instance and starts the music on a worker thread when sound is on and the player is
     * missing or not playing, keeping asset setup and prepare off the UI thread.
     */
    @Override
    public void onResume() {
        instance = this;
        super.onResume();
        if (soundEnabled &&(backgroundPlayer == null || (backgroundPlayer != null  && !backgroundPlayer.isPlaying()))) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startBackgroundSound();
                }
            }).start();
        }
        Log.d("transitionPosition", "onresume finished");
    }

    /**
     * Creates the player when needed and, while it is idle, loads the looping background track
     * from assets, prepares and starts it. The asset descriptor is closed in finally whether or
     * not setup succeeds, and any error is logged only in debug mode.
     */
    public void startBackgroundSound() {
        try {
            if (backgroundPlayer == null) {
                backgroundPlayer = new MediaPlayer();
            }
            if (!backgroundPlayer.isPlaying()) {
                AssetFileDescriptor afd = getAssets().openFd( "sound/glassgame_bg.mp3");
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
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }
    }

    /**
     * Pauses rather than releases, so the player stays for onPause or onDestroy to release.
     */
    public void stopBackgroundSound() {
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    @Override
    public void onDownloadStarted() {

    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onSuccess(String downloadedFileName) {

    }

    /**
     * Counts each finished clip; the fourth one enables the play button with the play label.
     */
    @Override
    public void onDownloadFinished(CADownload download) {
        downloadedCount++;
        if (downloadedCount == 4) {
            playButton.setText(getResources().getString(R.string.play));
            playButton.setEnabled(true);
        }
    }

    @Override
    public void onDownloadFailed(Throwable t) {

    }

    /**
     * Queues clip code for this game with this activity as listener, and does nothing until the
     * service is bound. For game 7 and code 2 the local file is /Adjective Game/level7/2.mp3 and
     * the remote name is BASE_PATH followed by 7/2.mp3.
     */
    public final void downloadAudio(String code) {
        if (!isServiceBound || downloadService == null) {
            return;
        }
        String fileName = LISTENING_GAME_SOUND_SAVE_PATH + gameNumber + "/" + code + ".mp3";
        downloadService.addDownload(BASE_PATH + gameNumber + "/" + code + ".mp3", fileName, this);
    }

    public ImageView tickImage;

    /**
     * Fades the white tick in over 400 ms, then after 200 ms shrinks it to a quarter, fades it out
     * and lifts it half a screen over 500 ms before hiding it.
     */
    public final void showCorrectTick() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(200);
                animationSet.setDuration(500);
                animationSet.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.25f, 1, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
                animationSet.addAnimation(alphaAnimation1);
                TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0, -screenHeight*density/2);
                animationSet.addAnimation(translateAnimation);
                animationSet.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tickImage.setVisibility(View.GONE);
                    }
                });
                tickImage.startAnimation(animationSet);
            }
        });
        tickImage.setImageResource(R.drawable.tick);
        tickImage.setColorFilter(ContextCompat.getColor(this, R.color.white));
        tickImage.setVisibility(View.VISIBLE);
        tickImage.startAnimation(alphaAnimation);

    }

    /**
     * Same sequence as showCorrectTick, using the cross tinted red in the shared tickImage view.
     */
    public final void showWrongCross() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0,1);
        alphaAnimation.setDuration(400);
        alphaAnimation.setFillAfter(true);
        alphaAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.setStartOffset(200);
                animationSet.setDuration(500);
                animationSet.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.25f, 1, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animationSet.addAnimation(scaleAnimation);
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(1, 0);
                animationSet.addAnimation(alphaAnimation1);
                TranslateAnimation translateAnimation = new TranslateAnimation(0,0,0, -screenHeight*density/2);
                animationSet.addAnimation(translateAnimation);
                animationSet.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tickImage.setVisibility(View.GONE);
                    }
                });
                tickImage.startAnimation(animationSet);
            }
        });
        tickImage.setImageResource(R.drawable.cross);
        tickImage.setColorFilter(ContextCompat.getColor(this, R.color.ca_red));
        tickImage.setVisibility(View.VISIBLE);
        tickImage.startAnimation(alphaAnimation);

    }

    /**
     * Picks the feedback line by comparing score with the earlier best. A best of -1 counts as a
     * first play graded by score × 100 / (score + coinsLostCount): 12 earned and 18 lost give 40,
     * the 30 to 89 band. Equal gets the equal message, higher gets the old best, the total and the
     * gain, and lower gets a fixed message.
     */
    public String getScoreFeedback(int score, int coinsLostCount, int lastHighest) {

        String feedbackText;
        if (score >= lastHighest) {
            if (lastHighest == -1) {
                String feedbackFormat;
                int percentage = 0;
                // Integer division by zero, when nothing was earned or lost, throws
                // ArithmeticException, which is logged in debug mode or sent to analytics; the
                // guarded recomputation below then yields 0.
                try {
                    percentage = (score * 100 / (score + coinsLostCount));
                } catch (Throwable t) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(t);
                    } else {
                        String analyticsEventParams = "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + t.getClass() + "&msg=" + t.getMessage() + "&localizedMsg=" + t.getLocalizedMessage();
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", analyticsEventParams);
                    }
                }

                if ((score + coinsLostCount) == 0)
                    percentage = 0;
                else
                    percentage = (score * 100 / (score + coinsLostCount));

                if (percentage < 30) {
                    feedbackFormat = getString(R.string.coins_first_score_0_to_29);
                } else if (percentage < 90) {
                    feedbackFormat = getString(R.string.coins_first_score_30_to_89);
                } else {
                    feedbackFormat = getString(R.string.coins_first_score_90_to_100);
                }

                feedbackText = String.format(Locale.US, feedbackFormat, score);
            } else if (score == lastHighest) {
                String feedbackEqual = getString(R.string.coins_scored_equal);
                feedbackText = String.format(Locale.US, feedbackEqual, score);
            } else {
                String feedbackGreater = getString(R.string.coins_scored_higher);
                // Arguments are the old best, the round's total of earned plus lost, and the gain:
                // best 10, score 14 and 16 lost give 10, 30 and 4.
                feedbackText = String.format(Locale.US, feedbackGreater, lastHighest, score + coinsLostCount, score - lastHighest);
            }
        } else {
            feedbackText = getString(R.string.coins_scored_lower);
        }
        return feedbackText;
    }
}
