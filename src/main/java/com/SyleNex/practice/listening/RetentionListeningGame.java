/*
 * Runs a timed listening quiz for one level. It first makes sure four numbered audio clips for
 * that level are in app storage, and the play button is gated by a bound download service. Each
 * round plays one clip behind an animated wave display, then asks a four-option question against a
 * growing time bar. A tap on the start screen calls resetForNextRound, which starts a loop:
 * playQuestionSound leads to startQuestion and showQuestion, then checkAnswer or onAnswerTimeUp
 * leads back to resetForNextRound, until roundNumber reaches the question count. The three timers
 * and the animator are shared fields, and each answer path cancels them before anything else. At
 * the end, showEndPopup logs completion, marks the daily task, stores the best coin score and
 * animates in the result popup.
 */
package com.SyleNex.practice.listening;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.views.SineWave;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetentionListeningGame extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener {
    /**
     * Relative folder under getFilesDir(). The level number and "/<index>.mp3" are appended, so
     * level 5 clip 2 becomes "/Listening Game/level5/2.mp3". playQuestionSound spells out the same
     * path by hand, so both must change together.
     */
    public static final String LISTENING_GAME_SOUND_SAVE_PATH = "/Listening Game/level";
    /**
     * Remote prefix that gets the level number and "/<index>.mp3" appended in the same shape as
     * the local path, so one clip index maps to one URL and one local file.
     */
    public static final String BASE_PATH = CAServerInterface.target("http://downloads.example/RetentionListening/level");

    // Sound effects
    public CASoundPlayer soundPlayer;

    /**
     * Current round, counted from 1 once play begins. resetForNextRound increments it before each
     * round, and both the question (at index roundNumber - 1) and the clip file
     * ("<roundNumber>.mp3") are picked with it. It stays 0 until the first round.
     */
    public int roundNumber = 0;
    /**
     * Duration of the time bar animation in milliseconds. The red and yellow blinking is scheduled
     * 3000 ms before this value, so a value below 3000 would give Timer.schedule a negative delay,
     * which it rejects.
     */
    public int answerTimeMillis = 10000; // Time for user to answer each question.

    public RelativeLayout startPopupLayout;
    public Button playButtonInStartPopup;
    public RelativeLayout startScreen1;
    public RelativeLayout pulsatingCircle1;
    public RelativeLayout pulsatingCircle2;
    public LinearLayout pulsatingInnerCircle11;
    public LinearLayout pulsatingInnerCircle12;
    public LinearLayout pulsatingInnerCircle21;
    public LinearLayout pulsatingInnerCircle22;
    /**
     * Repeating timer behind the start-screen pulse. It is cancelled when the start screen is
     * tapped and again in onDestroy.
     */
    public Timer animationTimer;
    /**
     * Pixels per dp. The screen sizes below are kept in dp, and every use multiplies them back by
     * this value to get pixels.
     */
    public float density;
    public float screenHeight;
    public float screenWidth;
    public LinearLayout straightLine;
    public TextView topText;
    public TextView bottomText;
    public RelativeLayout waveLayout;
    /**
     * Number of wave views built each round. They form three equal groups of waveCount / 3 (24
     * with 72) that differ in alpha, start delay and pulse spacing.
     */
    public int waveCount = 72;
    /**
     * Holds the inner SineWave views rather than the inflated roots, so animating and hiding act
     * on the waves themselves.
     */
    public ArrayList<View> waveViews;
    public RelativeLayout questionScreen;
    public TextView questionText;
    public Button option1Button;
    public Button option2Button;
    public Button option3Button;
    public Button option4Button;
    public RelativeLayout answerTimerOuterLayout;
    public LinearLayout answerTimerLayout;
    public LinearLayout answerTimerGradient1;
    public LinearLayout answerTimerGradient2;
    /**
     * answerTickTimer drives the blinking, questionTimer delays the start of the bar, and
     * answerTimerAnimator grows the bar. All three stay null until the first question, which is
     * why every cancel of them sits inside a catch.
     */
    public Timer answerTickTimer;
    public Timer questionTimer;
    public ValueAnimator answerTimerAnimator;
    /**
     * 0 means the next tick paints the gradients red; 1 means it paints them yellow.
     */
    public int blinkState = 0;
    public MediaPlayer questionPlayer; //media player for mp3 files
    /**
     * Slot from 1 to 4 that holds the right answer. showQuestion sets it and checkAnswer compares
     * the tapped slot with it.
     */
    public int correctOption = 0;
    public boolean soundEnabled = true;
    /**
     * Maps sound names to the ids returned by soundPlayer.load. The play*Sound methods read the
     * ids back by the same keys.
     */
    public Bundle soundIds;
    /**
     * Stays -1 until onCreate reads the "retentionListeningNumber" extra.
     */
    public int levelNumber = -1;
    /**
     * 0 selects the coin-valued mode, with level-based coin values, "_UNLIMITED" earning records
     * and the "URLG-" task tag. Any other value counts 1 per answer and uses PRACTICE_FAST_READING
     * records and the "LRLG-" tag.
     */
    public int isPracticeGame;
    public DailyTask dailyTask;
    public JSONObject levelObject;
    public JSONArray questions;

    // coins
    public int earnedCoins = 0;
    /**
     * failedCoins uses the same unit as earnedCoins, adding per wrong answer. In mode 0 both sum
     * getEquivalentCoins per answer; otherwise both are plain counts.
     */
    public int failedCoins = 0;
    public int lastHighestEarnedCoins = 0;

    public LinearLayout taskEndBlueStrip;
    public Button playNextChallengeButton;
    public Button playAgainButton;
    public TextView endPopupText;
    public RelativeLayout endPopUpLayout;

    // coins animation
    public CoinsAnimation coinsAnimation;
    /**
     * Slots already given a wrong answer in the current question. It is rebuilt for every
     * question.
     */
    public ArrayList<Integer> usedOptionIndexes;

    public CADownloadService downloadService;
    /**
     * Number of clips known to be on disk. It is reset to 0 on each service connection, and play
     * is enabled when it reaches exactly 4.
     */
    public int downloadCount = 0;
    public boolean serviceConnected;
    /**
     * Once bound, checks the four clip files and queues downloads for the missing ones.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            CADownloadService.ServiceBinder binder = (CADownloadService.ServiceBinder) service;
            downloadService = binder.getService();
            serviceConnected = true;
            downloadCount = 0;
            // Clip indices run from 1 to 4. Files already on disk count at once. Missing ones are
            // queued unless the service is already downloading that URL, and each finished
            // download adds one in onDownloadFinished. For example, 3 clips on disk and 1
            // downloading give 3 here and 4 after the finish callback.
            for (int i = 1; i <= 4; i++) {
                String fileName = LISTENING_GAME_SOUND_SAVE_PATH + levelNumber + "/" + i + ".mp3";
                File file = new File(getFilesDir() + fileName);
                // Creates the level folder so the download has a place to write the file.
                file.getParentFile().mkdirs();
                if (!file.exists()) {
                    String url = BASE_PATH + levelNumber + "/" + i + ".mp3";
                    if (!downloadService.isDowloading(url)) {
                        downloadQuestionAudio(String.valueOf(i));
                    }
                } else {
                    downloadCount++;
                }
            }

            // Covers the case where every clip was already stored, so no download callback will
            // come to enable play.
            if (downloadCount == 4) {
                playButtonInStartPopup.setText(getResources().getString(R.string.play));
                playButtonInStartPopup.setEnabled(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Clears the references; downloadQuestionAudio checks both before queueing anything.
            serviceConnected = false;
            downloadService = null;
        }
    };


    /**
     * Current Activity
     */
    public static RetentionListeningGame currentActivity;

    /**
     * Get Current Activity Instance
     *
     * @return Active instance of this game, or null when paused
     */
    public static RetentionListeningGame getCurrentActivity() {
        // Set in onResume and cleared in onPause, so null means the screen is not in the
        // foreground. Timer callbacks check it before playing audio or starting waves.
        return currentActivity;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the slide-out transition when leaving with the back button.
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retention_listening_game);

        // Locks the screen to the orientation the activity opened in, so rotating the device
        // mid-round does not change the layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        density = this.getResources().getDisplayMetrics().density;

        // The metrics are in pixels, and dividing by density stores dp. For example, 1080 px at
        // density 3 becomes 360.
        Display mdisp = getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        mdisp.getMetrics(metrics);
        screenHeight = metrics.heightPixels / density;
        screenWidth = metrics.widthPixels / density;

        startPopupLayout = findViewById(R.id.StartPopupLayout);
        playButtonInStartPopup = findViewById(R.id.playButtonInStartPopup);

        //Initially play button will be disabled for audio files to load
        playButtonInStartPopup.setEnabled(false);

        startScreen1 = findViewById(R.id.StartScreen1);
        pulsatingCircle1 = findViewById(R.id.pulsatingCircle1);
        pulsatingCircle2 = findViewById(R.id.pulsatingCircle2);
        pulsatingInnerCircle11 = findViewById(R.id.pulsatingInnerCircle11);
        pulsatingInnerCircle12 = findViewById(R.id.pulsatingInnerCircle12);
        pulsatingInnerCircle21 = findViewById(R.id.pulsatingInnerCircle21);
        pulsatingInnerCircle22 = findViewById(R.id.pulsatingInnerCircle22);
        straightLine = findViewById(R.id.straightLine);
        topText = findViewById(R.id.topText);
        bottomText = findViewById(R.id.bottomText);
        waveLayout = findViewById(R.id.waveLayout);
        waveViews = new ArrayList<View>();

        questionScreen = findViewById(R.id.QuestionScreen);
        questionText = findViewById(R.id.questionText);
        option1Button = findViewById(R.id.option1);
        option2Button = findViewById(R.id.option2);
        option3Button = findViewById(R.id.option3);
        option4Button = findViewById(R.id.option4);
        answerTimerOuterLayout = findViewById(R.id.answerTimerOuterLayout);
        answerTimerLayout = findViewById(R.id.answerTimerLayout);
        answerTimerGradient1 = findViewById(R.id.answerTimerGradient1);
        answerTimerGradient2 = findViewById(R.id.answerTimerGradient2);
        // Used only by updateDailyTask when the game ends.
        dailyTask = new DailyTask(this, Defaults.getInstance(this));

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry both extras. The play-again and next-challenge buttons
        // in showEndPopup build the same pair.
        levelNumber = extras.getInt("retentionListeningNumber");
        isPracticeGame = extras.getInt("isPracticeGame");

        playNextChallengeButton = findViewById(R.id.playNextChallenge);
        playAgainButton = findViewById(R.id.playAgainButton);
        endPopupText = findViewById(R.id.endpopupText);
        endPopUpLayout = findViewById(R.id.endPopUpLayout);
        taskEndBlueStrip = findViewById(R.id.taskEndBlueStrip);



        // Tells the coin display what one correct answer is worth: the level's coin value in mode
        // 0, otherwise 1.
        coinsAnimation = new CoinsAnimation(this, this);
        if (isPracticeGame == 0) {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        } else {
            coinsAnimation.updateEquivalentCoins(1);
        }


        // Loads the questions, sound effects and click handlers. The audio clips are checked
        // later, when the download service connects after onStart.
        loadLevelData();
        loadSounds();
        setClickListeners();

        // Sends the analytics screen name "RetentionListeningGame - <level> - <UI language>". A
        // failure is printed only in debug mode.
        try {
            String uiLang = Defaults.getInstance(this).fromLanguage;
            CAAnalyticsUtility.sendScreenName(this, "RetentionListeningGame - " + levelNumber + " - " + uiLang);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }


    }

    /**
     * Reads the level JSON from the local database. If "Questions" is missing, questions keeps the
     * empty array, and the first resetForNextRound then ends the game at once because 0 equals 0.
     */
    public final void loadLevelData() {
        DatabaseInterface di = new DatabaseInterface(this);
        levelObject = new JSONObject();
        levelObject = di.getLocalRetentionListeningObjectByLevel(levelNumber);
        questions = new JSONArray();
        try {
            questions = levelObject.getJSONArray("Questions");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires the start popup, the start screen and the four option buttons.
     */
    public final void setClickListeners() {
        playButtonInStartPopup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled first, so a second tap during the 500 ms slide cannot start another
                // animation and another pulse timer.
                playButtonInStartPopup.setEnabled(false);
                // Moves the popup up by one full screen height in pixels (dp height times
                // density). AnticipateInterpolator pulls it back slightly before it leaves.
                TranslateAnimation translateAnimation3 = new TranslateAnim(0, 0, 0, -screenHeight * density);
                translateAnimation3.setStartOffset(0);
                translateAnimation3.setDuration(500);
                translateAnimation3.setFillAfter(true);
                translateAnimation3.setInterpolator(new AnticipateInterpolator());
                CAAnimationListener animationListener3 = new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clears the fill-after transform before hiding the popup, then starts the
                        // pulsing on the start screen underneath.
                        startPopupLayout.clearAnimation();
                        startPopupLayout.setVisibility(View.GONE);
                        startPulseAnimation();
                    }
                };
                translateAnimation3.setAnimationListener(animationListener3);
                startPopupLayout.startAnimation(translateAnimation3);
            }
        });

        // Tapping the pulsing start screen fades it out over 300 ms. Only when the fade ends are
        // the pulse timer stopped, the start event logged and round 1 opened through
        // resetForNextRound.
        startScreen1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(1.0f, 0f);
                alphaAnimation1.setDuration(300);
                CAAnimationListener animationListener1 = new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startScreen1.clearAnimation();
                        startScreen1.setVisibility(View.GONE);
                        if (animationTimer != null) {
                            animationTimer.cancel();
                        }
                        sendStartedEvent();
                        resetForNextRound();
                    }
                };
                alphaAnimation1.setAnimationListener(animationListener1);
                startScreen1.startAnimation(alphaAnimation1);
            }
        });

        // The empty listener makes the popup clickable, so its taps are consumed and never reach
        // startScreen1 beneath, which would start the game before play is pressed.
        startPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Each button passes its fixed slot number, 1 to 4, which checkAnswer compares with
        // correctOption.
        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });

        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });

        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(3);
            }
        });

        option4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(4);
            }
        });
    }

    /**
     * Loads the four effect sounds once and keeps their ids under name keys in soundIds.
     */
    public final void loadSounds() {
        soundPlayer = new CASoundPlayer(this, 4);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * The first tick runs immediately, then one every 2500 ms. Timer threads cannot touch views,
     * so each tick posts its animations to the UI thread.
     */
    public final void startPulseAnimation() {
        animationTimer = new Timer();
        TimerTask animationTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clears before restarting so each cycle begins again from zero scale.
                        pulsatingCircle1.clearAnimation();
                        pulsatingCircle2.clearAnimation();
                        ScaleAnimation scaleAnimation1 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation1.setDuration(1000);
                        scaleAnimation1.setFillAfter(true);
                        pulsatingCircle1.setVisibility(View.VISIBLE);
                        pulsatingCircle1.startAnimation(scaleAnimation1);

                        // The second ring lags by 500 ms, so the rings grow one after the other.
                        // Both finish by 1500 ms, leaving 1000 ms still in each 2500 ms cycle.
                        ScaleAnimation scaleAnimation2 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation2.setDuration(1000);
                        scaleAnimation2.setStartOffset(500);
                        scaleAnimation2.setFillAfter(true);
                        pulsatingCircle2.setVisibility(View.VISIBLE);
                        pulsatingCircle2.startAnimation(scaleAnimation2);

                        // The inner circles fade in a staggered order: circle 12 from 0.5 at 0 ms,
                        // circles 22 and 11 at 500 ms (from 0.5 and 0.8), and circle 21 from 0.8
                        // at 1000 ms.
                        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.5f, 0f);
                        alphaAnimation1.setDuration(1000);
                        alphaAnimation1.setFillAfter(true);
                        pulsatingInnerCircle12.startAnimation(alphaAnimation1);

                        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.5f, 0f);
                        alphaAnimation2.setDuration(1000);
                        alphaAnimation2.setFillAfter(true);
                        alphaAnimation2.setStartOffset(500);
                        pulsatingInnerCircle22.startAnimation(alphaAnimation2);

                        AlphaAnimation alphaAnimation3 = new AlphaAnimation(0.8f, 0f);
                        alphaAnimation3.setDuration(1000);
                        alphaAnimation3.setFillAfter(true);
                        alphaAnimation3.setStartOffset(500);
                        pulsatingInnerCircle11.startAnimation(alphaAnimation3);

                        AlphaAnimation alphaAnimation4 = new AlphaAnimation(0.8f, 0f);
                        alphaAnimation4.setDuration(1000);
                        alphaAnimation4.setFillAfter(true);
                        alphaAnimation4.setStartOffset(1000);
                        pulsatingInnerCircle21.startAnimation(alphaAnimation4);
                    }
                });
            }
        };
        animationTimer.schedule(animationTimerTask, 0, 2500);
    }

    /**
     * Mode 0 adds 1000 so the two modes log different numbers. For example, level 7 logs
     * "number=1007" in mode 0 and "number=7" otherwise.
     */
    public final void sendStartedEvent() {
        int eventNumber = levelNumber;
        if (isPracticeGame == 0) {
            eventNumber += 1000;
        }
        CAAnalyticsUtility.sendEvent("Games", "RetentionListeningGame started", "number=" + eventNumber);
    }

    /**
     * Uses the same numbering as sendStartedEvent and is sent from showEndPopup.
     */
    public final void sendCompletedEvent() {
        int eventNumber = levelNumber;
        if (isPracticeGame == 0) {
            eventNumber += 1000;
        }
        CAAnalyticsUtility.sendEvent("Games", "RetentionListeningGame completed", "number=" + eventNumber);
    }


    /**
     * Called from the clip's completion callback: it brings up the question and removes the waves.
     */
    public final void startQuestion() {
        showQuestion();
        hideWaveViews();
    }

    /**
     * The end of the round loop, reached from resetForNextRound once all questions have been
     * played.
     */
    public final void endGame() {
        showEndPopup();
    }


    /**
     * Fills the options for question roundNumber - 1, slides the buttons in and schedules the time
     * bar for 1 s later. A JSON error is only printed, and the question screen is still shown.
     */
    public final void showQuestion() {

        try {
            questionText.setText(questions.getJSONObject(roundNumber - 1).getString("question"));
            String rightAnswer = questions.getJSONObject(roundNumber - 1).getString("rightAnswer");
            // Wrong answers are read from the "worngAnswer" array, so that key must match the
            // stored level JSON exactly.
            JSONArray wrongAnswers = questions.getJSONObject(roundNumber - 1).getJSONArray("worngAnswer");
            correctOption = 0;
            // Math.random() lies in [0, 1), so times 4 plus 1, truncated, gives 1 to 4 with equal
            // chance. For example, 0.62 becomes 3.48, then 3.
            int randomNumber = (int) ((Math.random() * 4) + 1);
            correctOption = randomNumber;
            if (randomNumber == 1) {
                option1Button.setText(rightAnswer);
            } else if (randomNumber == 2) {
                option2Button.setText(rightAnswer);
            } else if (randomNumber == 3) {
                option3Button.setText(rightAnswer);
            } else if (randomNumber == 4) {
                option4Button.setText(rightAnswer);
            }

            usedOptionIndexes = new ArrayList<Integer>();

            // i advances only when a draw hits a slot that is neither correctOption nor already
            // used, so draws repeat until each wrong answer lands on its own button. With three
            // wrong answers and the right answer in slot 2, draws such as 2, 4, 4, 1, 3 place the
            // answers in slots 4, 1 and 3.
            for (int i = 0; i < wrongAnswers.length(); ) {
                randomNumber = (int) ((Math.random() * 4) + 1);
                if (randomNumber != correctOption && !usedOptionIndexes.contains(randomNumber)) {
                    usedOptionIndexes.add(randomNumber);
                    if (randomNumber == 1) {
                        option1Button.setText(wrongAnswers.getString(i));
                    } else if (randomNumber == 2) {
                        option2Button.setText(wrongAnswers.getString(i));
                    } else if (randomNumber == 3) {
                        option3Button.setText(wrongAnswers.getString(i));
                    } else if (randomNumber == 4) {
                        option4Button.setText(wrongAnswers.getString(i));
                    }
                    i++;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        questionScreen.setVisibility(View.VISIBLE);

        AlphaAnimation questionAnimation = new AlphaAnimation(0.0f, 1.0f);
        questionAnimation.setDuration(300);
        questionAnimation.setFillAfter(true);
        questionText.startAnimation(questionAnimation);

        // Buttons 1 and 3 slide in from half a screen width on the left, and buttons 2 and 4 from
        // the right, all over 500 ms with overshoot.
        TranslateAnimation translateAnimationRight = new TranslateAnimation(-(screenWidth * density / 2), 0, 0, 0);
        translateAnimationRight.setDuration(500);
        translateAnimationRight.setFillAfter(true);
        translateAnimationRight.setInterpolator(new OvershootInterpolator());

        TranslateAnimation translateAnimationLeft = new TranslateAnimation((screenWidth * density / 2), 0, 0, 0);
        translateAnimationLeft.setDuration(500);
        translateAnimationLeft.setFillAfter(true);
        translateAnimationLeft.setInterpolator(new OvershootInterpolator());

        option1Button.startAnimation(translateAnimationRight);
        option2Button.startAnimation(translateAnimationLeft);
        option3Button.startAnimation(translateAnimationRight);
        option4Button.startAnimation(translateAnimationLeft);

        // Waits 1000 ms so the bar starts only after the 500 ms slide-in has finished.
        questionTimer = new Timer();
        TimerTask questionTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        answerTimerOuterLayout.setVisibility(View.VISIBLE);
                        answerTimerLayout.setVisibility(View.VISIBLE);
                        answerTimerAnimator = new ValueAnimator();
                        // The bar grows from 0 to the full screen height in pixels over
                        // answerTimeMillis. For example, 640 dp at density 3 runs from 0 to 1920
                        // px over 10 s.
                        answerTimerAnimator = ValueAnimator.ofInt(0, (int) (screenHeight * density));
                        answerTimerAnimator.setDuration(answerTimeMillis);
                        answerTimerAnimator.setStartDelay(0);
                        // Only onAnimationEnd matters: a natural end means time ran out. Because
                        // ValueAnimator.cancel() also calls onAnimationEnd, the answer paths
                        // remove the listeners before cancelling, so a tap is not followed by
                        // onAnswerTimeUp.
                        answerTimerAnimator.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator arg0) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {

                            }

                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                onAnswerTimeUp();

                            }

                            @Override
                            public void onAnimationCancel(Animator arg0) {

                            }
                        });
                        answerTimerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator v_animator) {
                                // The same height goes to the bar and both gradient layers, so the
                                // three move as one.
                                int animated_value = (int) v_animator.getAnimatedValue();
                                answerTimerLayout.getLayoutParams().height = animated_value;
                                answerTimerLayout.requestLayout();

                                answerTimerGradient1.getLayoutParams().height = animated_value;
                                answerTimerGradient1.requestLayout();
                                answerTimerGradient2.getLayoutParams().height = animated_value;
                                answerTimerGradient2.requestLayout();
                            }
                        });
                        answerTimerAnimator.start();

                        // The first tick comes answerTimeMillis - 3000 ms after the bar starts
                        // (7000 ms with 10000). Ticks then toggle the gradients red and yellow
                        // every 100 ms, about 30 switches in the last 3 s, until an answer path
                        // cancels the timer.
                        answerTickTimer = new Timer();
                        TimerTask answerTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (blinkState == 0) {
                                            answerTimerGradient1.setBackgroundResource(R.drawable.red_bg_gradient_20_0);
                                            answerTimerGradient2.setBackgroundResource(R.drawable.red_bg_gradient_20_0);
                                            blinkState = 1;
                                        } else {
                                            answerTimerGradient1.setBackgroundResource(R.drawable.yellow_bg_gradient_20_0);
                                            answerTimerGradient2.setBackgroundResource(R.drawable.yellow_bg_gradient_20_0);
                                            blinkState = 0;
                                        }
                                    }
                                });
                            }
                        };
                        answerTickTimer.schedule(answerTimerTask, answerTimeMillis - 3000, 100);
                    }
                });
            }
        };
        questionTimer.schedule(questionTimerTask, 1000);
    }

    /**
     * Runs when the bar finishes untouched. It stops the timers and animator, disables the buttons
     * and moves on 500 ms later, leaving both coin totals unchanged.
     */
    public final void onAnswerTimeUp() {
        try {
            // If questionTimer is still null, the exception skips the second cancel in this try.
            // The animator has its own try, so it is still cancelled.
            questionTimer.cancel();
            answerTickTimer.cancel();
        } catch (Exception ignore) {

        }
        try {
            answerTimerAnimator.removeAllListeners();
            answerTimerAnimator.cancel();
        } catch (Exception ignore) {

        }
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        option4Button.setEnabled(false);
        // A fresh one-shot timer gives a short pause, then posts the next round to the UI thread.
        Timer feedbackTimer = new Timer();
        TimerTask feedbackTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetForNextRound();
                    }
                });
            }
        };
        feedbackTimer.schedule(feedbackTimerTask, 500); // increase this interval if you want to show answer for more time before moving to the next question
    }

    /**
     * Stops the bar before grading, so its end callback cannot also run onAnswerTimeUp. The tapped
     * slot is then compared with correctOption.
     */
    public final void checkAnswer(int answeredOption) {
        try {
            questionTimer.cancel();
            answerTickTimer.cancel();
        } catch (Exception ignore) {

        }
        try {
            answerTimerAnimator.removeAllListeners();
            answerTimerAnimator.cancel();
        } catch (Exception ignore) {

        }
        if (correctOption == answeredOption) {
            onCorrect(answeredOption);
        } else {
            onIncorrect(answeredOption);
        }
    }

    /**
     * In mode 0 this adds the level's coin value and plays the award animation; otherwise it adds
     * 1. The tapped button turns green, and all buttons are disabled so no second tap is graded
     * during the 500 ms pause.
     */
    public final void onCorrect(int answeredOption) {
        if (isPracticeGame == 0) {
            earnedCoins = earnedCoins + getEquivalentCoins();
            coinsAnimation.ShowAwardPoint();
        } else {
            earnedCoins++;
        }
        // The listeners only pass 1 to 4, so one branch always assigns the button.
        Button answeredButton = null;
        if (answeredOption == 1) {
            answeredButton = option1Button;
        } else if (answeredOption == 2) {
            answeredButton = option2Button;
        } else if (answeredOption == 3) {
            answeredButton = option3Button;
        } else if (answeredOption == 4) {
            answeredButton = option4Button;
        }
        answeredButton.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_green));
        answeredButton.setEnabled(false);
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        option4Button.setEnabled(false);
        Timer feedbackTimer = new Timer();
        TimerTask feedbackTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetForNextRound();
                    }
                });
            }
        };
        feedbackTimer.schedule(feedbackTimerTask, 500);
    }

    /**
     * Adds to failedCoins in the same unit onCorrect uses for earnedCoins, plays the wrong-answer
     * sound and marks the tapped button red. The right option is not highlighted.
     */
    public final void onIncorrect(int answeredOption) {
        if (isPracticeGame == 0) {
            failedCoins = failedCoins + getEquivalentCoins();
        } else {
            failedCoins++;
        }
        playIncorrectSound();
        Button answeredButton = null;
        if (answeredOption == 1) {
            answeredButton = option1Button;
        } else if (answeredOption == 2) {
            answeredButton = option2Button;
        } else if (answeredOption == 3) {
            answeredButton = option3Button;
        } else if (answeredOption == 4) {
            answeredButton = option4Button;
        }
        answeredButton.setEnabled(false);
        answeredButton.setBackgroundColor(ContextCompat.getColor(this, R.color.ca_red));
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        option4Button.setEnabled(false);
        Timer feedbackTimer = new Timer();
        TimerTask feedbackTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetForNextRound();
                    }
                });
            }
        };
        feedbackTimer.schedule(feedbackTimerTask, 500);
    }

    /**
     * The shared entry point both for the first round and after every answer or timeout. It
     * cancels the old round's timers, ends the game once all questions are done, and otherwise
     * resets the screen, increments roundNumber, fades the texts and, 2 s later, plays the clip
     * and starts the waves.
     */
    public final void resetForNextRound() {
        try {
            questionTimer.cancel();
            answerTickTimer.cancel();
        } catch (Exception ignore) {

        }
        try {
            answerTimerAnimator.removeAllListeners();
            answerTimerAnimator.cancel();
        } catch (Exception ignore) {

        }

        // Checked before the increment, so this compares rounds already played. With 4 questions,
        // calls 1 to 4 start rounds 1 to 4, and the fifth call sees 4 == 4 and ends.
        if (roundNumber == questions.length()) {
            endGame();
            return;
        }

        topText.setText("");
        straightLine.setVisibility(View.VISIBLE);
        option1Button.setEnabled(true);
        option2Button.setEnabled(true);
        option3Button.setEnabled(true);
        option4Button.setEnabled(true);
        // Undoes the green or red marking from the last answer, and sets the gradients back to
        // yellow because the blinking may have left them red.
        option1Button.setBackgroundColor(ContextCompat.getColor(this, R.color.black_10));
        option2Button.setBackgroundColor(ContextCompat.getColor(this, R.color.black_10));
        option3Button.setBackgroundColor(ContextCompat.getColor(this, R.color.black_10));
        option4Button.setBackgroundColor(ContextCompat.getColor(this, R.color.black_10));
        answerTimerGradient1.setBackgroundResource(R.drawable.yellow_bg_gradient_20_0);
        answerTimerGradient2.setBackgroundResource(R.drawable.yellow_bg_gradient_20_0);
        questionScreen.setVisibility(View.GONE);
        answerTimerOuterLayout.setVisibility(View.GONE);
        answerTimerLayout.setVisibility(View.GONE);
        roundNumber++;
        // The round label is formatted with the new round number. After 1000 ms it fades out over
        // 300 ms and is replaced by the listen-carefully text.
        String questionString = getResources().getString(R.string.retention_listening_game_rounds_text);
        bottomText.setText(String.format(Locale.US, questionString, roundNumber));

        AlphaAnimation topTextAnimation = new AlphaAnimation(1.0f, 0f);
        topTextAnimation.setStartOffset(1000);
        topTextAnimation.setDuration(300);
        CAAnimationListener animationListener1 = new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                topText.clearAnimation();
                try {
                    // Runs at about 1300 ms, once the fade-out ends. It sets the new round's
                    // questionTitle, then fades it in.
                    topText.setText(questions.getJSONObject(roundNumber - 1).getString("questionTitle"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AlphaAnimation topTextAnimation1 = new AlphaAnimation(0f, 1f);
                topTextAnimation1.setDuration(300);
                topText.startAnimation(topTextAnimation1);
            }
        };

        topTextAnimation.setAnimationListener(animationListener1);
        topText.startAnimation(topTextAnimation);

        AlphaAnimation bottomTextAnimation = new AlphaAnimation(1.0f, 0f);
        bottomTextAnimation.setStartOffset(1000);
        bottomTextAnimation.setDuration(300);
        CAAnimationListener animationListener2 = new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bottomText.clearAnimation();
                bottomText.setText(getResources().getString(R.string.retention_listening_game_listen_carefully));
                AlphaAnimation bottomTextAnimation1 = new AlphaAnimation(0f, 1f);
                bottomTextAnimation1.setDuration(300);
                bottomText.startAnimation(bottomTextAnimation1);
            }
        };

        bottomTextAnimation.setAnimationListener(animationListener2);
        bottomText.startAnimation(bottomTextAnimation);

        Timer timer = new Timer();

        TimerTask resetForNextRoundTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the screen was paused during the 2 s wait, the clip and waves are not
                        // started.
                        if (getCurrentActivity() != null) {
                            straightLine.setVisibility(View.GONE);
                            playQuestionSound();
                            createWaveViews();


                            // Three groups of waveCount / 3 (24) views. Group g (0, 1, 2) moves
                            // view i from 24g - i to 24g + 23 - i screen widths, with start delays
                            // of 0, 1000 and 2000 ms and speeds of 1, 0.75 and 0.5. For example, i
                            // = 0 moves from 0 to 23, i = 30 from -6 to 17, and i = 71 from -23 to
                            // 0. Neighbours sit one screen width apart, forming a continuous
                            // scrolling strip.
                            for (int i = 0; i < waveCount; i++) {
                                if (i < waveCount / 3) {
                                    animateWaveView(waveViews.get(i), -i, (waveCount / 3) - 1 - i, 0, 1);
                                } else if (i < waveCount * 2 / 3) {
                                    animateWaveView(waveViews.get(i), (waveCount / 3) - i, (waveCount * 2 / 3) - 1 - i, 1000, 0.75f);
                                } else if (i < waveCount) {
                                    animateWaveView(waveViews.get(i), (waveCount * 2 / 3) - i, waveCount - 1 - i, 2000, 0.5f);
                                }
                            }
                        }
                    }
                });
            }
        };
        timer.schedule(resetForNextRoundTimerTask, 2000);
    }

    /**
     * Hides the wave container and stops and hides every wave view created for this round.
     */
    public final void hideWaveViews() {
        waveLayout.setVisibility(View.GONE);
        for (int i = 0; i < waveViews.size(); i++) {
            waveViews.get(i).clearAnimation();
            waveViews.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Builds 72 fresh views each round after emptying the layout. Every view first gets alpha
     * 0.75; indices 24 and up are then set to 0.5, and indices 48 and up to 0.25. The alpha is set
     * on both the inflated root and its SineWave.
     */
    public final void createWaveViews() {
        waveViews = new ArrayList<View>();
        waveLayout.removeAllViews();
        for (int i = 0; i < waveCount; i++) {
            View viewRoot = LayoutInflater.from(this).inflate(R.layout.sinewave, waveLayout, false);
            final SineWave view = viewRoot.findViewById(R.id.sineWave);
            if (i >= 0) {
                viewRoot.setAlpha(0.75f);
                view.setAlpha(0.75f);
            }
            if (i > (waveCount / 3) - 1) {
                viewRoot.setAlpha(0.5f);
                view.setAlpha(0.5f);
            }
            if (i > (waveCount * 2 / 3) - 1) {
                viewRoot.setAlpha(0.25f);
                view.setAlpha(0.25f);
            }

            waveViews.add(view);
            // Inserting at index 0 puts each new root at the back, so later groups are drawn
            // beneath earlier ones.
            waveLayout.addView(viewRoot, 0);
        }
    }

    /**
     * fromXPercent and toXPercent are multiplied by the screen width in pixels, so they count
     * whole screen widths. The slide always lasts 30000 ms; speed changes only totalDuration,
     * which spaces out eight vertical pulses.
     */
    public final void animateWaveView(View view, float fromXPercent, float toXPercent, int offset, float speed) {
        view.clearAnimation();
        waveLayout.setVisibility(View.VISIBLE);
        // Speed 1 gives 30000, so pulses start every 3750 ms, each right after the last. Speed 0.5
        // gives 15000, so pulses start every 1875 ms and overlap, since each lasts 3750 ms.
        int totalDuration = (int) (30000 * speed);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setStartOffset(offset);
        TranslateAnimation animation1 = new TranslateAnimation(fromXPercent * screenWidth * density, toXPercent * screenWidth * density, 0, 0);
        animation1.setDuration(30000);
        animationSet.addAnimation(animation1);

        float fromX = 1;
        float toX = 1;
        float fromY = 1;
        float toY = 1.5f;
        // Scales Y only, about a pivot at the screen's horizontal centre and 100 dp down. The
        // eight pulses alternate stretching (1.5 or 2) and squeezing (0.5).
        ScaleAnimation animationScale1 = new ScaleAnimation(fromX, toX, fromY, toY, screenWidth * density / 2, 100 * density);
        animationScale1.setDuration(3750);
        animationScale1.setStartOffset(0);
        animationSet.addAnimation(animationScale1);

        fromX = 1;
        toX = 1;
        fromY = 1;
        toY = 0.5f;
        ScaleAnimation animationScale2 = new ScaleAnimation(fromX, toX, fromY, toY, screenWidth * density / 2, 100 * density);
        animationScale2.setDuration(3750);
        animationScale2.setStartOffset(totalDuration * 1 / 8);
        animationSet.addAnimation(animationScale2);

        fromX = 1;
        toX = 1;
        fromY = 1;
        toY = 2;
        ScaleAnimation animationScale3 = new ScaleAnimation(fromX, toX, fromY, toY, screenWidth * density / 2, 100 * density);
        animationScale3.setDuration(3750);
        animationScale3.setStartOffset(totalDuration * 2 / 8);
        animationSet.addAnimation(animationScale3);

        fromX = 1;
        toX = 1;
        fromY = 1;
        toY = 0.5f;
        ScaleAnimation animationScale4 = new ScaleAnimation(fromX, toX, fromY, toY, screenWidth * density / 2, 100 * density);
        animationScale4.setDuration(3750);
        animationScale4.setStartOffset(totalDuration * 3 / 8);
        animationSet.addAnimation(animationScale4);

        fromX = 1;
        toX = 1;
        fromY = 1;
        toY = 2;
        ScaleAnimation animationScale5 = new ScaleAnimation(fromX, toX, fromY, toY, screenWidth * density / 2, 100 * density);
        animationScale5.setDuration(3750);
        animationScale5.setStartOffset(totalDuration * 4 / 8);
        animationSet.addAnimation(animationScale5);

        fromX = 1;
        toX = 1;
        fromY = 1;
        toY = 0.5f;
        ScaleAnimation animationScale6 = new ScaleAnimation(fromX, toX, fromY, toY, screenWidth * density / 2, 100 * density);
        animationScale6.setDuration(3750);
        animationScale6.setStartOffset(totalDuration * 5 / 8);
        animationSet.addAnimation(animationScale6);

        fromX = 1;
        toX = 1;
        fromY = 1;
        toY = 2;
        ScaleAnimation animationScale7 = new ScaleAnimation(fromX, toX, fromY, toY, screenWidth * density / 2, 100 * density);
        animationScale7.setDuration(3750);
        animationScale7.setStartOffset(totalDuration * 6 / 8);
        animationSet.addAnimation(animationScale7);

        fromX = 1;
        toX = 1;
        fromY = 1;
        toY = 0.5f;
        ScaleAnimation animationScale8 = new ScaleAnimation(fromX, toX, fromY, toY, screenWidth * density / 2, 100 * density);
        animationScale8.setDuration(3750);
        animationScale8.setStartOffset(totalDuration * 7 / 8);
        animationSet.addAnimation(animationScale8);

        view.setVisibility(View.VISIBLE);
        view.startAnimation(animationSet);
    }

    /**
     * Releases any earlier player, then prepares and starts clip "<roundNumber>.mp3" of this level
     * from app storage, synchronously. On completion the player is released and startQuestion
     * shows the options. Errors such as a missing file are printed only in debug mode.
     */
    public void playQuestionSound() {
        try {
            try {
                if (questionPlayer != null) {
                    questionPlayer.stop();
                    questionPlayer.release();
                    questionPlayer = null;
                }
            } catch (Exception ignore) {

            }
            questionPlayer = new MediaPlayer();
            String fileName = getFilesDir() + "/Listening Game/level" + levelNumber + "/" + roundNumber + ".mp3";
            questionPlayer.setDataSource(fileName);
            questionPlayer.prepare();
            questionPlayer.start();
            questionPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer arg0) {
                    arg0.release();
                    questionPlayer = null;
                    startQuestion();
                }
            });
            // After 5 s a one-shot check runs on the timer thread. If a player still exists but is
            // not playing while the screen is resumed, it calls this method again, which replays
            // the clip from a new player. A clip still playing, or already finished (player null),
            // is left alone.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (questionPlayer != null && !questionPlayer.isPlaying() && getCurrentActivity() != null) {
                            playQuestionSound();
                        }
                    } catch (Exception ignore) {

                    }
                }
            }, 5000);

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Each play method sounds only while soundEnabled is true, using the ids stored by loadSounds.
     */
    public void playCorrectSound() {
        if (soundEnabled)
            soundPlayer.play(soundIds.getInt("coin_sound"));
    }

    public void playTrumpetSound() {
        if (soundEnabled)
            soundPlayer.play(soundIds.getInt("trumpet"));
    }

    public void playIncorrectSound() {
        if (soundEnabled)
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
    }

    public void playTransitionSound() {
        if (soundEnabled)
            soundPlayer.play(soundIds.getInt("slide_transition"));
    }

    /**
     * The roundNumber parameter here is the clip index string "1" to "4", not the field. A
     * download is queued only while the service is bound, and this activity receives the
     * callbacks.
     */
    public final void downloadQuestionAudio(String roundNumber) {
        if (serviceConnected && downloadService != null) {
            // Save audio file to device.
            String fileName = LISTENING_GAME_SOUND_SAVE_PATH + levelNumber + "/" + roundNumber + ".mp3";
            downloadService.addDownload(BASE_PATH + levelNumber + "/" + roundNumber + ".mp3", fileName, this);
        }
    }

    @Override
    public void onDownloadStarted() {
    }

    @Override
    public void onDownloadProgressUpdate(Float percentageComplete) {
    }

    @Override
    public void onDownloadFailed(Throwable error) {

    }

    /**
     * onDownloadFailed leaves the count unchanged, so a failed clip keeps the play button
     * disabled.
     */
    @Override
    public void onDownloadFinished(CADownload info) {
        // Enable play once all four audio files are available
        downloadCount++;
        if (downloadCount == 4) {
            playButtonInStartPopup.setText(getResources().getString(R.string.play));
            playButtonInStartPopup.setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Intent intent = new Intent(this, CADownloadService.class);
        if (CAUtility.isOreo()) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * The catch covers, among others, unbinding when the binding is not active, which throws.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Unbind from the download service and stop it.
        try {
            unbindService(serviceConnection);
            Intent intent = new Intent(this, CADownloadService.class);
            stopService(intent);
        } catch (Throwable ee) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(ee);
        }
    }

    /**
     * currentActivity is cleared first, so pending timer tasks see null and skip audio and waves.
     * The current clip is stopped and released.
     */
    @Override
    public void onPause() {
        currentActivity = null;
        super.onPause();
        try {
            if (questionPlayer != null) {
                questionPlayer.stop();
                questionPlayer.release();
                questionPlayer = null;
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * Releases the sound effects, stops any remaining pulse timer and lets the coin animation
     * clean up.
     */
    @Override
    public void onDestroy() {
        if (soundPlayer != null)
            soundPlayer.release();
        if (animationTimer != null)
            animationTimer.cancel();
        coinsAnimation.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        currentActivity = this;
        super.onResume();
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public int getEarnedCoins() {
        return earnedCoins;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestEarnedCoins;
    }

    /**
     * Asks CoinsUtility for the coin value of category {"Lesson", level number}. Mode 0 uses it
     * per answer.
     */
    public int getEquivalentCoins() {
        String[] categoryToShowHint = {"Lesson", String.valueOf(levelNumber)};
        return CoinsUtility.getEquivalentCoins(this, categoryToShowHint, true);
    }

    /**
     * The user key falls back from USER_EMAIL to GCM_REG_ID, then to a fixed string. The stored
     * best is read from the earning record that matches the mode, the same record updateScore and
     * saveEarnedCoins write.
     */
    public int getLastHighestScore() {
        String userEmail = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface di = new DatabaseInterface(this);
        int lastHighestScore;
        if (isPracticeGame == 0) {
            lastHighestScore = di.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, levelNumber);
        } else {
            lastHighestScore = di.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING, levelNumber);
        }


        return lastHighestScore;
    }

    /**
     * Chooses the end message. A stored best of -1 counts as a first score, with the message
     * picked by the share of correct answers. A score equal to the best gets the equal message, a
     * higher one gets the improvement message, and a lower one gets a fixed message.
     */
    public String getScoreFeedback(int currentScore, int failedScore, int lastHighestScore) {
        String message;
        int percentScore = 10;
        if (currentScore >= lastHighestScore) {
            if (lastHighestScore == -1) {
                //First score
                try {
                    // When both scores are 0 this division throws ArithmeticException, which is
                    // caught and reported. The guarded computation below gives 0 for that case.
                    percentScore = (currentScore * 100) / (currentScore + failedScore);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    } else {
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + e.getClass() + "&msg=" + e.getMessage() + "&localizedMsg=" + e.getLocalizedMessage());
                    }
                }
                // For example, 3 correct and 1 failed give 300 / 4 = 75, which falls in the 30 to
                // 89 band.
                int totalScore = currentScore + failedScore;
                if (totalScore == 0) {
                    percentScore = 0;
                } else {
                    percentScore = ((currentScore * 100) / totalScore);
                }

                String messageTemplate;
                if (percentScore < 30) {
                    messageTemplate = getString(R.string.coins_first_score_0_to_29);
                } else if (percentScore < 90) {
                    messageTemplate = getString(R.string.coins_first_score_30_to_89);
                } else {
                    messageTemplate = getString(R.string.coins_first_score_90_to_100);
                }
                message = String.format(Locale.US, messageTemplate, currentScore);
            } else if (currentScore == lastHighestScore) {
                //Equals last high score
                String messageTemplate = getString(R.string.coins_scored_equal);
                message = String.format(Locale.US, messageTemplate, currentScore);
            } else {
                //More than last high score
                String messageTemplate = getString(R.string.coins_scored_higher);
                // The arguments are the old best, the total of both scores and the gain. For
                // example, a best of 20 with 30 earned and 10 failed gives 20, 40 and 10.
                message = String.format(Locale.US, messageTemplate, lastHighestScore, currentScore + failedScore, currentScore - lastHighestScore);
            }
        } else {
            //less than last high score
            message = getString(R.string.coins_scored_lower);
        }
        return message;
    }

    /**
     * Logs completion and marks the daily task. It then slides a strip down from above, grows it
     * to full screen, hides it and reveals the coin stack, the result text and the buttons. Score
     * storage runs right away, not after the animation.
     */
    @Override
    public void showEndPopup() {
        sendCompletedEvent();
        updateDailyTask();
        // Starts one screen height (in pixels) above the strip's position and settles in place
        // over 300 ms with overshoot.
        TranslateAnimation showEndLayoutAnimation = new TranslateAnimation(0, 0, taskEndBlueStrip.getY() - screenHeight * density, 0);
        showEndLayoutAnimation.setStartOffset(0);
        showEndLayoutAnimation.setDuration(300);
        showEndLayoutAnimation.setFillAfter(true);
        showEndLayoutAnimation.setInterpolator(new OvershootInterpolator());
        taskEndBlueStrip.startAnimation(showEndLayoutAnimation);
        taskEndBlueStrip.setVisibility(View.VISIBLE);

        Animation.AnimationListener showEndLayoutAnimationListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                // After a 1 s pause, grows the strip's height to the full screen height in pixels
                // over 300 ms.
                ValueAnimator animator = ValueAnimator.ofInt(taskEndBlueStrip.getHeight(), (int) (screenHeight * density));
                animator.setDuration(300);
                animator.setStartDelay(1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                        int animatedValue = (int) updatedAnimation.getAnimatedValue();

                        taskEndBlueStrip.getLayoutParams().height = animatedValue;
                        taskEndBlueStrip.requestLayout();
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        taskEndBlueStrip.clearAnimation();
                        taskEndBlueStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0L);
                        coinsAnimation.showEndPopUpText(endPopupText);
                        // Hides the next challenge button when levelNumber is at least the
                        // level count and the mode is not 1.
                        if (levelNumber >= new DatabaseInterface(RetentionListeningGame.this).getLocalRetentionListeningObject().optJSONArray("data").length() && isPracticeGame != 1) {
                            playNextChallengeButton.setVisibility(View.INVISIBLE);
                        } else {
                            coinsAnimation.showEndPopUpNextChallengeButton(playNextChallengeButton);
                        }
                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        endPopUpLayout.setVisibility(View.VISIBLE);
                    }
                });
                animator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        };

        // The listener is attached after startAnimation, but before the first frame runs, so its
        // end callback still fires.
        showEndLayoutAnimation.setAnimationListener(showEndLayoutAnimationListener);
        // The result text and the stored best are ready before the popup appears.
        // checkScoreToUpdate reads the old best before anything is written.
        checkScoreToUpdate();
        saveEarnedCoins();

        // Play again restarts this level with the same mode. finish() keeps the finished game off
        // the back stack.
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extras = new Bundle();
                extras.putInt("retentionListeningNumber", levelNumber);
                extras.putInt("isPracticeGame", isPracticeGame);
                Intent intent = new Intent(RetentionListeningGame.this, RetentionListeningGame.class);
                intent.putExtras(extras);
                startActivity(intent);
                finish();
            }
        });

        // In mode 0 this opens the next level number; otherwise it goes back like the back button.
        playNextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPracticeGame == 0) {
                    Bundle extras = new Bundle();
                    extras.putInt("retentionListeningNumber", levelNumber + 1);
                    extras.putInt("isPracticeGame", isPracticeGame);
                    Intent intent = new Intent(RetentionListeningGame.this, RetentionListeningGame.class);
                    intent.putExtras(extras);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Writes earnedCoins as the level's stored score in the earning record for the current mode,
     * keyed by the same fallback user id.
     */
    public void updateScore(int earnedCoins) {
        String userEmail = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface di = new DatabaseInterface(this);
        if (isPracticeGame == 0) {
            di.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, levelNumber, earnedCoins);
        } else {
            di.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING, levelNumber, earnedCoins);
        }
    }

    /**
     * Stores a new best only when earnedCoins exceeds the old one, but builds the feedback from
     * the old value. For example, with a best of 12 and 15 earned, 15 is stored and the message
     * reports an improvement over 12.
     */
    public void checkScoreToUpdate() {
        int lastHighestScore = getLastHighestScore();
        if (earnedCoins > lastHighestScore) {
            updateScore(earnedCoins);
        }
        String endPopupTemplate = getString(R.string.coins_won);
        String endPopupMessage = String.format(Locale.US, endPopupTemplate, earnedCoins);
        String feedBackMessage = getScoreFeedback(earnedCoins, failedCoins, lastHighestScore);
        // The result text is the coins-won line, then a newline, then the feedback from
        // getScoreFeedback.
        endPopupText.setText(endPopupMessage + "\n" + feedBackMessage);
    }

    /**
     * Re-reads the stored best. After checkScoreToUpdate has saved a higher score, the read equals
     * earnedCoins and nothing more is written.
     */
    public final void saveEarnedCoins() {
        DatabaseInterface di = new DatabaseInterface(this);
        String userEmail = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int previousScore;
        if (isPracticeGame == 0) {
            previousScore = di.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, levelNumber);
        } else {
            previousScore = di.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING, levelNumber);
        }

        if (earnedCoins > previousScore) {
            if (isPracticeGame == 0) {
                di.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING_UNLIMITED, levelNumber, earnedCoins);
            } else {
                di.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_FAST_READING, levelNumber, earnedCoins);
            }
        }
    }

    /**
     * Marks this level done in the daily task, as "URLG-<level>" in mode 0 or "LRLG-<level>"
     * otherwise.
     */
    public final void updateDailyTask() {
        // updating daily task//
        if (isPracticeGame == 0) {
            dailyTask.updateCompletedTask("URLG-" + levelNumber);
        } else {
            dailyTask.updateCompletedTask("LRLG-" + levelNumber);
        }

    }
}
