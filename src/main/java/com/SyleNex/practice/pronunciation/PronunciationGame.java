/*
 * Runs a timed pronunciation quiz as an Android activity: each question plays one of two
 * recordings of a word, the player picks an option, and coins are won or lost and saved as a best
 * score per game. onCreate reads the launch extras and the stored best, then loadQuestions picks
 * and shuffles the level's questions and either enables play or binds CADownloadService, whose
 * onDownloadFinished unzips the audio and enables play. The play button leads to showNextQuestion,
 * which starts the ring timer; a tap goes to checkAnswer and a timeout to onTimeUp, and both show
 * the answer panel, whose next button chains hideAnswerLayout, showQuestionViews and
 * showNextQuestion again. After ten questions, or fewer when the level has fewer, finishGame
 * builds the review rows and showEndPopup saves the score, homework bonus and daily task.
 * questionIndex, answerHistory and the coin totals are shared by all these steps, and gameMode
 * with organizationId picks the score store that every read and write uses.
 */
package com.SyleNex.practice.pronunciation;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.proMode.ProPurchase;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity also receives download callbacks from CADownloadService and purchase callbacks from
 * ProPurchase. Most of its state lives in public fields shared between UI callbacks, animation
 * listeners and Timer threads.
 */
public class PronunciationGame extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener, ProPurchase.PaymentListener {
    /**
     * Screen density from the display metrics, set in onCreate. The animations multiply the dp
     * sizes below by it to get back pixel distances.
     */
    public float density;

    /**
     * Folder under getFilesDir() where the level archive is downloaded and unzipped. For
     * organisation lessons, loadQuestions and playQuestionSound append the same suffix after an
     * organisation folder instead.
     */
    public static final String SAVE_PATH = "/Pronunciation/";
    public static final String LISTENING_GAME_SOUND_SAVE_PATH = "/Pronunciation/";
    /**
     * Remote folder the level archive is fetched from. serviceConnection and downloadSoundFiles
     * append the archive name from the level JSON to it.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Pronunciation/";
    public static final String EXT_ZIP = ".zip";
    public Typeface typeface;
    /**
     * Key into the level JSON's data object, read from the launching intent's gameNumber extra. It
     * stays -1 only until onCreate runs.
     */
    public int gameNumber = -1;
    /**
     * Archive name taken from the level JSON's filename entry. With the .zip suffix removed it
     * names the folder holding the unzipped audio. It stays empty when that entry cannot be read.
     */
    public String fileName = "";

    // All Screens
    public RelativeLayout startScreenLayout;
    public RelativeLayout summaryLayout;
    public RelativeLayout answerLayout;
    public RelativeLayout exitPopupLayout;
    public RelativeLayout questionTimerLayout;

    // Topic Start screen views
    public RelativeLayout progressLayout;
    public ProgressBar progressBar;
    public TextView progressText;
    public Button playButton;
    public TextView questionText, questionSubText;
    public TextView lastScoreText;

    public ImageView tickImage;
    public LinearLayout option1Layout;
    public LinearLayout option2Layout;
    public TextView hintText;
    public RelativeLayout playSoundLayout;
    public RelativeLayout updateAppLayout;
    public Button updateAppButton;
    public ProgressBar questionTimerCircle;

    // Answer Screen views
    public TextView correctPronunciationText;
    public TextView incorrectPronunciationText;
    public LinearLayout correctSoundLayout;
    public LinearLayout incorrectSoundLayout;
    public ImageView statusIcon;
    public TextView statusText;
    public Button nextQuestionButton;

    public LinearLayout summaryTable;
    public TextView reviewAgainText;
    public TextView dismissPopupText;

    public Button startAgainButton;
    public Button exitButton;

    /**
     * Count of questions shown so far, so the question on screen is questionsArray entry
     * questionIndex - 1. populateSummaryRows also uses it as the number of review rows.
     */
    public int questionIndex = 0;

    /**
     * Level object chosen in loadQuestions. It stays null when the JSON cannot be parsed or has no
     * entry for gameNumber, which sends the screen to the update-app layout.
     */
    public JSONObject currentLevelJson;
    /**
     * The level's questions in shuffled order. loadQuestions sets this to an empty array before
     * parsing, so the length checks in showNextQuestion and onBackPressed work even for a missing
     * level.
     */
    public JSONArray questionsArray;

    /**
     * Display size in dp, set in onCreate. The animations multiply it by density again. For a 1080
     * x 1920 pixel screen at density 3 these hold 360 x 640, and the slides move 1080 or 1920
     * pixels.
     */
    public float screenHeightDp;
    public float screenWidthDp;

    /**
     * Chosen at random for each question in showNextQuestion. When true the prompt plays the
     * correct recording and checkAnswer counts option 2 as right; when false it plays the
     * incorrect recording and option 1 is right.
     */
    public boolean isCorrectOptionFirst = false;

    // Sound related variables
    public CASoundPlayer soundPlayer;
    /**
     * Maps sound names to the ids returned by soundPlayer.load, so the play methods at the end of
     * the class can look sounds up by name.
     */
    public Bundle soundIds;

    public TextToSpeech textToSpeech;
    public String savedAudioPath;

    /**
     * Player for word recordings. playQuestionSound releases the previous player before each new
     * clip, so only one recording plays at a time.
     */
    public MediaPlayer questionPlayer;
    public MediaPlayer backgroundPlayer;

    // paid related
    public ProPurchase proPurchase;
    public boolean isProUser;

    public TextView endPopupText;
    public RelativeLayout endPopupLayout;
    public Button playAgainButton;
    public Button nextChallengeButton;
    public CoinsAnimation coinsAnimation;
    public ArrayList<Integer> answerHistory;
    public LinearLayout endBlueStrip;

    public Timer questionTimer;
    public Timer elapsedTimer;
    public Timer backupTimer;
    public ValueAnimator questionTimerAnimator;
    /**
     * Time allowed per question, 10000 ms. The ring animation in startQuestionTimer runs for
     * exactly this long.
     */
    public int questionTimeMs = 10 * 1000;
    /**
     * startQuestionTimer recomputes this as questionTimeMs - 3000, which is 7000 ms.
     */
    public int warningTimeMs = 10 * 1000 - 6 * 1000;
    /**
     * Milliseconds since the current question's timer started. The elapsedTimer thread raises it
     * by 50, and startQuestionTimer and showNextQuestion reset it to 0.
     */
    public int elapsedMs = 0;
    public int questionStep = 0;
    public boolean timerRunning = false;
    /**
     * Upper bound on questions per round. showNextQuestion ends the round at this count or at the
     * end of questionsArray, whichever comes first.
     */
    private static final int TOTAL_QUESTIONS = 10;
    public boolean soundEnabled = true;
    /**
     * Coins won this round, reported through the superclass contract. showEndPopup and
     * updateHomeWorkScore also call it to work out the homework pass percentage.
     */
    @Override
    public int getEarnedCoins() {
        System.out.println("jdoe coinsWonCount: "+coinsWon);
        return coinsWon;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return coinsLost;
    }

    /**
     * Stored best score loaded in onCreate. showScoreSummary treats -1 as never played.
     */
    @Override
    public int getLastHighestEarnedCoins() {
        return previousBestCoins;
    }

    //Game related variables
    public int coinsWon = 0;
    public int coinsLost = 0;
    /**
     * Best score stored before this round, read in onCreate from the store that matches gameMode
     * and organizationId.
     */
    public int previousBestCoins = 0;
    /**
     * Non-zero only when the activity is launched with an organization extra. It selects the
     * organisation audio folder, the organisation score store and the organisation task id.
     */
    public int organizationId = 0;
    /**
     * Read from the isPracticeGame extra. 0 awards one coin per answer and uses the unlimited
     * score store; any other value uses getEquivalentCoins() and the lesson or organisation store.
     */
    public int gameMode;
    public DailyTask dailyTask;
    public int[] scoreBuckets = new int[]{0, 0, 0};
    public Defaults defaults;

    //HomeWork
    public boolean isHomeWorkTask = false;
    public boolean homeWorkCompleted = false;
    public int passingPercent;
    /**
     * Bonus granted by updateHomeWorkScore on a first passing homework run. The end popup shows it
     * in the bonus row.
     */
    public int bonusCoins = 0;

    /**
     * Read from the calledFromPractice extra. It picks the shared-element exit on leaving and
     * makes saveGameResult send the completion broadcast.
     */
    public boolean calledFromPractice = false;

    /**
     * Starts the per-question countdown. A ValueAnimator drives the ring and ends the question,
     * while Timer threads track the elapsed time; cancelTimers stops all of them.
     */
    public final void startQuestionTimer() {
        warningTimeMs = questionTimeMs - 3000;
        questionTimerAnimator = null;
        // Counts from 0 to 500 over questionTimeMs, and dividing by 5 gives ring progress from 0
        // to 100. At 5000 of 10000 ms the value is about 250, so the ring shows 50.
        questionTimerAnimator = ValueAnimator.ofInt(0, 500);
        questionTimerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (int) animation.getAnimatedValue();
                questionTimerCircle.setProgress(val / 5);
                // The animator reaches 500 only when it runs to its natural end. cancelTimers
                // calls cancel(), which stops it short, so an answer given in time keeps onTimeUp
                // from firing.
                if (val == 500) {
                    onTimeUp();
                }
            }
        });
        questionTimerAnimator.setDuration(questionTimeMs);
        questionTimerAnimator.start();
        questionTimerCircle.setVisibility(View.VISIBLE);
        // Reset before scheduling, so the one-shot task below fires after the full questionTimeMs.
        elapsedMs = 0;
        timerRunning = true;
        questionTimer = new Timer();
        // One-shot task that clears timerRunning after questionTimeMs. It runs on the Timer's own
        // thread, so the change is posted with runOnUiThread.
        questionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                PronunciationGame.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (timerRunning) {
                            timerRunning = false;
                        }
                    }
                });
            }
        }, questionTimeMs - elapsedMs);

        // Tick every 50ms
        elapsedTimer = new Timer();
        // Adds 50 to elapsedMs every 50 ms on a background thread, starting at once.
        elapsedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                elapsedMs += 50;
            }
        }, 0, 50);

        // Warning backup timer
        backupTimer = new Timer();
        int remainingWarningTime = warningTimeMs - elapsedMs;
    }

    /**
     * Handles a question left unanswered until the ring completes. It does what checkAnswer and
     * onIncorrect do together, so the question's coins are scored as lost.
     */
    public final void onTimeUp() {
        // Both options are disabled and dimmed first, so a tap during the feedback cannot also be
        // scored.
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        option1Layout.setAlpha(0.3f);
        option2Layout.setAlpha(0.3f);
        cancelTimers();
        statusIcon.setImageResource(R.drawable.cross);
        statusText.setText(getResources().getString(R.string.pronunciation_game_status_onincorrect));

        if (gameMode == 0) {
            coinsLost += getEquivalentCoins();
        } else {
            coinsLost += getEquivalentCoins();
        }
        // 2 marks a wrong or timed-out answer in answerHistory. populateSummaryRows reads it to
        // show the zero-coin text.
        answerHistory.add(2);
        playIncorrectSound();

        // The 1200 ms delay outlasts the feedback icon's 1100 ms (a 400 ms fade-in, a 200 ms
        // offset and a 500 ms fade-out), so the icon is gone before the answer panel appears.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAnswerLayout();
            }
        }, 1200);

        showIncorrectFeedback();
    }

    /**
     * Each stop sits in its own try, so a null field throws nothing and does not skip the others.
     * The fields are null before the first startQuestionTimer call and in onDestroy on an unplayed
     * round. A cancelled Timer cannot take new tasks, which is why startQuestionTimer builds new
     * Timer objects each time.
     */
    public final void cancelTimers() {
        try {
            questionTimer.cancel();
        } catch (Exception e) {
        }
        try {
            backupTimer.cancel();
        } catch (Exception e) {
        }
        try {
            questionTimerAnimator.cancel();
        } catch (Exception e) {
        }
        try {
            elapsedTimer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Builds the review rows before the end popup, so the summary screen that showEndPopup reveals
     * later is already filled.
     */
    public final void finishGame() {
        populateSummaryRows();
        showEndPopup();

    }

    /**
     * Bound in loadQuestions when the level audio is missing. Once connected, it attaches this
     * activity to an existing download of the archive or starts a new one.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.i("PronunciationGameCrash", "onconnected");
            Log.i("PronunciationGameCrash", "onconnected: " + service);
            // A binder of any other type is ignored and downloadService stays null.
            if (service instanceof CADownloadService.ServiceBinder) {
                Log.i("PronunciationGameCrash", "after if");
                CADownloadService.ServiceBinder binder = (CADownloadService.ServiceBinder) service;
                Log.i("PronunciationGameCrash", "after if 1");
                downloadService = binder.getService();
                Log.i("PronunciationGameCrash", "after if 2");

                // Local target path and remote source. The source URL is also the key the service
                // uses to look up and check the download.
                String fileName = SAVE_PATH + PronunciationGame.this.fileName;
                String sourceURL = BASE_PATH + PronunciationGame.this.fileName;
                Log.i("PronunciationGameCrash", "after if 2: " + sourceURL);
                CADownload download = downloadService.getDownload(sourceURL);
                Log.i("PronunciationGameCrash", "after if 2.0: " + download);
                // When the service already holds a download for this URL, this activity becomes
                // its listener and no broadcast is sent on completion. A NullPointerException here
                // is swallowed, which covers a lookup that returns no download.
                try {
                    download.setDownloadListener(PronunciationGame.this);
                    Log.i("PronunciationGameCrash", "after if 2.1: " + download);
                    download.setDownloadedBroadcastIntent(null);
                    Log.i("PronunciationGameCrash", "after if 2.2");
                } catch (NullPointerException e) {
                    Log.i("PronunciationGameCrash", "after if 2.3");
                    //do nothing
                }
                Log.i("PronunciationGameCrash", "after if 3");
                boolean isDowloading = downloadService.isDowloading(sourceURL);
                Log.i("PronunciationGameCrash", "after if 4");

                // When the download is already running, nothing more is started; progress and
                // completion reach this activity through the listener set above.
                if (isDowloading) {
                    Log.i("PronunciationGameCrash", "after if 5");
                } else {
                    Log.i("PronunciationGameCrash", "after if 6");
                    // Without a connection no download is queued and the progress layout stays on
                    // screen. The toast uses the special-language typeface when one is configured.
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) // Is Internet Connected?
                    {
                        Log.i("PronunciationGameCrash", "after if 7");
                        downloadService.addDownload(sourceURL, fileName, PronunciationGame.this);
                        Log.i("PronunciationGameCrash", "after if 8");
                    } else {
                        Log.i("PronunciationGameCrash", "after if 9");
                        String message = getString(R.string.network_error_1);
                        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface customTypeFace = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (customTypeFace != null)
                            CAUtility.setFontToAllTextView(PronunciationGame.this, toast.getView(), customTypeFace);
                        toast.show();
                        Log.i("PronunciationGameCrash", "after if 10");
                    }
                    Log.i("PronunciationGameCrash", "after if 11");
                }
                Log.i("PronunciationGameCrash", "after if 12");

            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // Cleared once the service has disconnected.
            downloadService = null;
        }
    };

    public CADownloadService downloadService;

    /**
     * Picks the level JSON and shuffles its questions. It then either enables the play button or
     * starts the download of the audio archive.
     */
    public final void loadQuestions() {
        String pronunciationJsonString = "";
        FetchDataLocally fetchDataLocally = new FetchDataLocally();
        // Data is fetched for the current from/to language pair and organizationId.
        String jsonStr = fetchDataLocally.getLocalPronunciationData(getApplicationContext(), defaults.fromLanguage, defaults.toLanguage, organizationId);

        pronunciationJsonString = jsonStr;
        // For non-organisation games, a non-empty PRONUNCIATION_JSON_DATA preference replaces the
        // locally fetched JSON.
        if (organizationId == 0 && !Preferences.get(this, "PRONUNCIATION_JSON_DATA", "").equalsIgnoreCase("")) {
            pronunciationJsonString = Preferences.get(this, "PRONUNCIATION_JSON_DATA", "");
        }

        // Any parsing failure is printed and does not stop the method. A missing data entry for
        // gameNumber leaves currentLevelJson null; a missing filename leaves currentLevelJson set
        // but fileName empty.
        try {

            JSONObject mainObject = new JSONObject(pronunciationJsonString);
            Log.d("InPron", "levlenumber is :" + gameNumber);

            currentLevelJson = mainObject.getJSONObject("data").getJSONObject(String.valueOf(gameNumber));
            Log.d("InPron", "mainObject is :" + currentLevelJson);
            fileName = currentLevelJson.getString("filename");
        } catch (Throwable t) {
            t.printStackTrace();
        }

        questionsArray = new JSONArray();

        // Without a Questions array, the start screen and timer are hidden and the update-app
        // layout is shown instead.
        if (currentLevelJson != null && currentLevelJson.has("Questions")) {
            updateAppLayout.setVisibility(View.GONE);
            try {
                questionsArray = currentLevelJson.getJSONArray("Questions");
                // Shuffled once per launch, so each play sees the questions in a new order and at
                // most the first ten are asked.
                questionsArray = shuffleJsonArray(questionsArray);
                // Only the first question's incorrect_audio file is checked, as a sign that the
                // archive has been unzipped. For a fileName of lesson3.zip the path ends in
                // /Pronunciation/lesson3/ followed by that file's name.
                String filePath = getFilesDir() + SAVE_PATH + fileName.replaceAll(EXT_ZIP, "") + "/" + questionsArray.getJSONObject(0).getString("incorrect_audio");
                // Organisation lessons that are not advanced courses keep their audio under
                // Downloadable Lessons/, then the organizationId held by Defaults, then
                // /Pronunciation/.
                if(organizationId != 0 && !CAAdvancedCourses.isAdvanceCourse(organizationId))
                {
                    filePath = getFilesDir() + "/Downloadable Lessons/" + Defaults.getInstance(getApplicationContext()).organizationId + SAVE_PATH + fileName.replaceAll(EXT_ZIP, "") + "/" + questionsArray.getJSONObject(0).getString("incorrect_audio");
                }
                Log.d("InPronunciation", "filePath is " + filePath);
                File audioFile = new File(filePath);
                // When the audio is missing, the progress bar replaces the play button. The
                // download service is started (as a foreground service when CAUtility.isOreo()
                // holds) and bound, and serviceConnection then queues the download.
                if(!audioFile.exists()){
                    progressLayout.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.GONE);
                    Log.i("PronunciationGameCrash", "before binding service");


                    Intent intent = new Intent(PronunciationGame.this, CADownloadService.class);
                    if (CAUtility.isOreo()) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                    Log.i("PronunciationGameCrash", "after binding service");
                } else {
                    // When the audio is already present, the play button is enabled and the bottom
                    // bar pulses for 500 ms.
                    playButton.setEnabled(true);
                    Animation toUpDown = AnimationUtils.loadAnimation(PronunciationGame.this, R.anim.pulse);
                    toUpDown.setDuration(500);
                    findViewById(R.id.startScreenBottomBar).startAnimation(toUpDown);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            startScreenLayout.clearAnimation();
            startScreenLayout.setVisibility(View.GONE);
            questionTimerLayout.setVisibility(View.INVISIBLE);
            updateAppLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fisher-Yates shuffle done in place. Walking i down from the last index, entry i is swapped
     * with a random entry j in 0..i, so every order is equally likely, and the same array is
     * returned. With three entries, i = 2 swaps with 0, 1 or 2, i = 1 swaps with 0 or 1, and i = 0
     * only with itself.
     */
    public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        Random random = new Random();
        for (int i = array.length() - 1; i >= 0; i--) {
            int j = random.nextInt(i + 1);
            Object temp = array.get(j);
            array.put(j, array.get(i));
            array.put(i, temp);
        }
        return array;
    }


    /**
     * Fills the start screen's last-score line from previousBestCoins and the most coins this
     * round can give.
     */
    public final void showScoreSummary() {


        // The round is capped at ten questions. With 15 questions at 2 coins each, maxScore is 20;
        // with 4 questions at 1 coin, it is 4.
        int totalQuestionCount = Math.min(10, questionsArray.length());
        int coinsPerQuestion = (gameMode == 0) ? 1 : getEquivalentCoins();
        int lastScore = getLastHighestEarnedCoins();
        int maxScore = totalQuestionCount * coinsPerQuestion;
        System.out.println("maxScore: "+maxScore+"/"+getEquivalentCoins());
        String scoreString;
        lastScore = Math.min(maxScore, lastScore); // Handles a previous score higher than the questions now available.
        // -1 from the store means no saved score. Otherwise the max string is used when the
        // clamped best equals maxScore, and the general string for anything in between.
        if (lastScore <= -1) scoreString = getString(R.string.coins_game_last_score_0); // Never played before
        else if (lastScore == maxScore)
            scoreString = getString(R.string.coins_game_last_score_max); // Maximum Score
        else scoreString = getString(R.string.coins_game_last_score_any); // Any middle score
        // All three strings get the same arguments in the same order: maxScore, the best, and the
        // gap between them. For a max of 20 and a best of 14 these are 20, 14 and 6.
        scoreString = String.format(Locale.US, scoreString,
                maxScore, // MaxScore
                lastScore, // Last Score
                maxScore - lastScore); // Max - Last Score
        lastScoreText.setVisibility(View.VISIBLE);
        lastScoreText.setText(scoreString);
    }


    /**
     * Loads the five effect sounds once, from onCreate, keyed by name in soundIds. The play
     * methods at the end of the class rely on this having run.
     */
    public final void loadSounds() {
        soundPlayer = new CASoundPlayer(this, 5);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("tap_low", soundPlayer.load(R.raw.tap_low1, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * Plays one word recording from the unzipped level folder. The file name comes from a view
     * tag.
     */
    public void playQuestionSound(String soundString) {
        // Stops and releases any clip still playing, so rapid taps restart playback instead of
        // layering clips.
        try {
            if (questionPlayer != null) {
                questionPlayer.stop();
                questionPlayer.release();
                questionPlayer = null;
            }
        } catch (Exception e) {
        }
        try {
            questionPlayer = new MediaPlayer();

            // Built the same way as the check in loadQuestions, so the file that check found is
            // the one played here.
            String fd = getFilesDir() + SAVE_PATH + fileName.replaceAll(EXT_ZIP, "") + "/" + soundString;
            if(organizationId != 0 && !CAAdvancedCourses.isAdvanceCourse(organizationId))
            {
                fd = getFilesDir() + "/Downloadable Lessons/" + Defaults.getInstance(getApplicationContext()).organizationId + SAVE_PATH + fileName.replaceAll(EXT_ZIP, "") + "/" + soundString;
            }
            Log.d("PlayPronunciationFile","fd is : " + fd);
            questionPlayer.setDataSource(fd);
            // prepare() is synchronous and runs on the calling thread. A missing or unreadable
            // file throws here and playback is skipped, with the trace printed only in debug mode.
            questionPlayer.prepare();
            questionPlayer.start();
            questionPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
        }
    }

    /**
     * Shows the answer panel with the correct and incorrect spellings. fillAfter keeps the panel
     * at the animation's end state, and the slide sound plays when the animation finishes.
     */
    public final void showAnswerLayout() {
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.unlimited_practice_popup_in);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                playSlideTransitionSound();
            }
        });
        answerLayout.startAnimation(fadeInAnimation);
        answerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Acts only when the panel is visible, so the call at the top of showNextQuestion does nothing
     * when it arrives through showQuestionViews. After the fade-out the panel is hidden and the
     * question views animate out, which in turn starts the next question.
     */
    public final void hideAnswerLayout() {
        if (answerLayout.getVisibility() == View.VISIBLE) {
            Animation fadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.unlimited_practice_popup_out);
            fadeOutAnimation.setFillAfter(true);
            fadeOutAnimation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    playSlideTransitionSound();
                    answerLayout.clearAnimation();
                    answerLayout.setVisibility(View.GONE);
                    showQuestionViews();
                }
            });
            answerLayout.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * Moves to the next question or, when the round is over, ends the game. The round ends once
     * ten questions have been shown or the array is used up: with 4 questions it ends when
     * questionIndex reaches 4, and with an empty array it ends at once.
     */
    public final void showNextQuestion() {
        if (questionIndex < TOTAL_QUESTIONS && questionIndex != questionsArray.length()) {
            hideAnswerLayout();
            // Incremented before reading, so the entry used below is questionIndex - 1.
            questionIndex++;
            elapsedMs = 0;
            // Stops any timer left from the previous question before the ring is reset to 0.
            cancelTimers();

            option1Layout.setAlpha(1f);
            option2Layout.setAlpha(1f);
            questionTimerCircle.setProgress(0);
            try {
                String wordString = questionsArray.getJSONObject(questionIndex - 1).getString("word");
                // Spellings are lower-cased and trimmed, and spaces become hyphens, so "KAH rot "
                // shows as kah-rot. The audio file names go into the text views' tags, where the
                // answer panel's sound buttons read them.
                correctPronunciationText.setText(questionsArray.getJSONObject(questionIndex - 1).getString("correct").toLowerCase(Locale.US).trim().replaceAll(" ", "-"));
                correctPronunciationText.setTag(questionsArray.getJSONObject(questionIndex - 1).getString("correct_audio"));
                incorrectPronunciationText.setText(questionsArray.getJSONObject(questionIndex - 1).getString("incorrect").toLowerCase(Locale.US).trim().replaceAll(" ", "-"));
                incorrectPronunciationText.setTag(questionsArray.getJSONObject(questionIndex - 1).getString("incorrect_audio"));
                //Random 1 or 2
                int rand = (int) (Math.random() * 2 + 1);
                if (rand == 1) {
                    isCorrectOptionFirst = true;
                    playSoundLayout.setTag(questionsArray.getJSONObject(questionIndex - 1).getString("correct_audio"));
                } else {
                    isCorrectOptionFirst = false;
                    playSoundLayout.setTag(questionsArray.getJSONObject(questionIndex - 1).getString("incorrect_audio"));
                }

                option1Layout.setEnabled(true);
                option2Layout.setEnabled(true);

                AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
                inAnimation.setDuration(500);
                inAnimation.setFillAfter(true);
                questionText.setVisibility(View.VISIBLE);
                questionText.startAnimation(inAnimation);
                questionText.setText("'" + wordString.toUpperCase(Locale.US) + "'?");
                questionSubText.setText(wordString);

                AlphaAnimation inAnimation1 = new AlphaAnimation(0.0f, 1.0f);
                inAnimation1.setDuration(500);
                inAnimation1.setFillAfter(true);
                hintText.setVisibility(View.VISIBLE);
                hintText.startAnimation(inAnimation1);


                AlphaAnimation inAnimation2 = new AlphaAnimation(0.0f, 1.0f);
                inAnimation2.setDuration(500);
                inAnimation2.setFillAfter(true);
                playSoundLayout.setVisibility(View.VISIBLE);
                playSoundLayout.startAnimation(inAnimation2);

                // Option 1 slides in from one screen width off the left after 500 ms. When it
                // lands, the prompt plays through callOnClick and the countdown starts, about 1000
                // ms after this call.
                TranslateAnim inAnimation3 = new TranslateAnim(-screenWidthDp * density, 0, 0, 0);
                inAnimation3.setDuration(500);
                inAnimation3.setStartOffset(500);
                inAnimation3.setFillAfter(true);
                inAnimation3.setInterpolator(new AnticipateInterpolator());
                inAnimation3.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        option1Layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        option1Layout.clearAnimation();
                        playTapSound();
                        playSoundLayout.callOnClick();
                        startQuestionTimer();
                    }
                });
                option1Layout.startAnimation(inAnimation3);
                // Option 2 follows from the right 100 ms later and only plays a tap sound when it
                // lands.
                TranslateAnim inAnimation4 = new TranslateAnim(screenWidthDp * density, 0, 0, 0);
                inAnimation4.setDuration(500);
                inAnimation4.setStartOffset(600);
                inAnimation4.setInterpolator(new AnticipateInterpolator());
                inAnimation4.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        option2Layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        option2Layout.clearAnimation();
                        playTapSound();
                    }
                });
                option2Layout.startAnimation(inAnimation4);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            finishGame();
        }
    }

    // Fades out the current question and slides the options away, then shows the next question.
    public final void showQuestionViews() {
        AlphaAnimation outAnimation = new AlphaAnimation(1.0f, 0.0f);
        outAnimation.setDuration(500);
        outAnimation.setFillAfter(true);
        questionText.setVisibility(View.VISIBLE);
        questionText.startAnimation(outAnimation);

        AlphaAnimation outAnimation1 = new AlphaAnimation(1.0f, 0.0f);
        outAnimation1.setDuration(500);
        outAnimation1.setFillAfter(true);
        hintText.setVisibility(View.VISIBLE);
        hintText.startAnimation(outAnimation1);

        AlphaAnimation outAnimation2 = new AlphaAnimation(1.0f, 0.0f);
        outAnimation2.setDuration(500);
        outAnimation2.setFillAfter(true);
        playSoundLayout.setVisibility(View.VISIBLE);
        playSoundLayout.startAnimation(outAnimation2);

        // Option 1 slides left by the screen height in pixels after 500 ms and ends invisible.
        TranslateAnimation outAnimation3 = new TranslateAnim(0, -screenHeightDp * density, 0, 0);
        outAnimation3.setDuration(500);
        outAnimation3.setStartOffset(500);
        outAnimation3.setFillAfter(true);
        outAnimation3.setInterpolator(new OvershootInterpolator());
        outAnimation3.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                option1Layout.clearAnimation();
                option1Layout.setVisibility(View.INVISIBLE);
            }
        });
        option1Layout.startAnimation(outAnimation3);

        // Option 2 moves the other way after 600 ms. Its end, at about 1100 ms, is the last of
        // these animations to finish, and it is what calls showNextQuestion.
        TranslateAnimation outAnimation4 = new TranslateAnim(0, screenHeightDp * density, 0, 0);
        outAnimation4.setDuration(500);
        outAnimation4.setStartOffset(600);
        outAnimation4.setFillAfter(true);
        outAnimation4.setInterpolator(new OvershootInterpolator());
        outAnimation4.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                option2Layout.clearAnimation();
                option2Layout.setVisibility(View.INVISIBLE);
                showNextQuestion();
            }
        });
        option2Layout.startAnimation(outAnimation4);
    }

    /**
     * Scores a tap on option 1 or 2 against isCorrectOptionFirst, then shows the answer panel.
     */
    public final void checkAnswer(int optionId) {
        // Options are disabled first, so a second tap during feedback cannot be scored again.
        // cancelTimers then stops the ring before it can call onTimeUp for the same question.
        option1Layout.setEnabled(false);
        option2Layout.setEnabled(false);
        option1Layout.setAlpha(0.3f);
        option2Layout.setAlpha(0.3f);
        cancelTimers();
        // When the correct recording was played, option 2 is right; when the incorrect one was
        // played, option 1 is right. Every other pairing counts as wrong.
        if ((isCorrectOptionFirst && optionId == 2) || (!isCorrectOptionFirst && optionId == 1)) {
            statusIcon.setImageResource(R.drawable.tick);
            statusText.setText(getResources().getString(R.string.pronunciation_game_status_oncorrect));
            onCorrect(optionId);
        } else {
            statusIcon.setImageResource(R.drawable.cross);
            statusText.setText(getResources().getString(R.string.pronunciation_game_status_onincorrect));
            onIncorrect(optionId);
        }

        // Uses the same 1200 ms delay as onTimeUp, so both paths reach the answer panel after the
        // feedback icon has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAnswerLayout();
            }
        }, 1200);
    }

    /**
     * Adds this level's per-question coins to coinsWon and records 1 in answerHistory, so the
     * summary row reads as won.
     */
    public final void onCorrect(int optionId) {
        {
            coinsWon += getEquivalentCoins();
        }
        answerHistory.add(1);
        coinsAnimation.ShowAwardPoint();
        showCorrectFeedback();
    }

    /**
     * Adds the coins at stake to coinsLost, so coinsWon + coinsLost stays the round's maximum for
     * the pass percentage and the score feedback.
     */
    public final void onIncorrect(int optionId) {
        {
            coinsLost += getEquivalentCoins();
        }
        answerHistory.add(2);
        playIncorrectSound();
        showIncorrectFeedback();
    }

    /**
     * Flashes a green tick. A 400 ms fade-in is followed, after 200 ms, by a 500 ms set that
     * shrinks the tick to a quarter around its centre, fades it out and lifts it by half the
     * screen height. The tick is then hidden.
     */
    public final void showCorrectFeedback() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(400);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                AnimationSet fadeOutSet = new AnimationSet(true);
                fadeOutSet.setStartOffset(200);
                fadeOutSet.setDuration(500);
                fadeOutSet.setFillAfter(true);
                fadeOutSet.addAnimation(new ScaleAnimation(1.0f, 0.25f, 1.0f, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                fadeOutSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fadeOutSet.addAnimation(new TranslateAnimation(0.0f, 0.0f, 0.0f, -screenHeightDp * density / 2.0f));
                fadeOutSet.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg1) {
                        tickImage.setVisibility(View.GONE);
                    }
                });
                tickImage.startAnimation(fadeOutSet);
            }
        });
        tickImage.setImageResource(R.drawable.tick);
        tickImage.setColorFilter(ContextCompat.getColor(this, R.color.ca_green));
        tickImage.setVisibility(View.VISIBLE);
        tickImage.startAnimation(fadeIn);
    }

    /**
     * Runs the same sequence as showCorrectFeedback with a red cross. Both use tickImage, so only
     * one icon shows at a time.
     */
    public final void showIncorrectFeedback() {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(400);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                AnimationSet fadeOutSet = new AnimationSet(true);
                fadeOutSet.setStartOffset(200);
                fadeOutSet.setDuration(500);
                fadeOutSet.setFillAfter(true);
                fadeOutSet.addAnimation(new ScaleAnimation(1.0f, 0.25f, 1.0f, 0.25f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
                fadeOutSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
                fadeOutSet.addAnimation(new TranslateAnimation(0.0f, 0.0f, 0.0f, -screenHeightDp * density / 2.0f));
                fadeOutSet.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg1) {
                        tickImage.setVisibility(View.GONE);
                    }
                });
                tickImage.startAnimation(fadeOutSet);
            }
        });
        tickImage.setImageResource(R.drawable.cross);
        tickImage.setColorFilter(ContextCompat.getColor(this, R.color.ca_red));
        tickImage.setVisibility(View.VISIBLE);
        tickImage.startAnimation(fadeIn);
    }

    /**
     * Relaunches this activity with the same intent and extras and finishes the current one. Every
     * field then starts afresh, without resetting anything by hand.
     */
    public final void restartGame() {
        startActivity(getIntent());
        finish();
    }


    /**
     * Fetches and unzips the level archive over a blocking HttpURLConnection. It must run off the
     * main thread, where Android rejects network calls; only the final button update is posted
     * back with runOnUiThread.
     */
    public void downloadSoundFiles() {
        String connectionFileName = getFilesDir() + SAVE_PATH + fileName;
        String unzipFolder = getFilesDir() + SAVE_PATH + fileName.replaceAll(EXT_ZIP, "") + "/";
        String connectionURL = BASE_PATH + fileName;
        URL url;
        try {
            File file = new File(connectionFileName);
            // Any old archive is removed first, and the download runs only when no file is left at
            // the path.
            file.delete();
            if (!file.exists()) {
                url = new URL(connectionURL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream inputStream = null;
                FileOutputStream fileOutput = null;
                try {
                    urlConnection.connect();
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                    file.getParentFile().mkdirs();
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    fileOutput = new FileOutputStream(file);
                    // Copies in 4 KB chunks until read returns 0 or -1. The finally block closes
                    // the streams and the connection even when the copy fails.
                    byte[] buffer = new byte[1024 * 4];
                    int bufferLength = 0;
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                    fileOutput.flush();
                } finally {
                    // close the streams and connection when complete
                    try {
                        if (fileOutput != null) fileOutput.close();
                    } catch (Exception e) {
                    }
                    try {
                        if (inputStream != null) inputStream.close();
                    } catch (Exception e) {
                    }
                    urlConnection.disconnect();
                }
                // The archive is unpacked into the folder named after it without .zip and then
                // deleted, leaving only the audio files.
                FileUnzipper ul = new FileUnzipper(connectionFileName, unzipFolder, false);
                ul.unzip();
                file.delete();
                PronunciationGame.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            playButton.setEnabled(true);
                            Animation toUpDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                            toUpDown.setDuration(500);
                            findViewById(R.id.startScreenBottomBar).startAnimation(toUpDown);
                        } catch (Exception e) {
                        }
                    }
                });
            }

        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

    }

    /**
     * Wires every button and touch handler once, from onCreate. It also creates answerHistory,
     * which must exist before the first answer is scored.
     */
    public final void setupListeners() {

        if (organizationId != 0) {
            nextChallengeButton.setText(getString(R.string.take_next_unit));
        } else {
            nextChallengeButton.setText(getString(R.string.take_next_challenge));
        }

        answerHistory = new ArrayList<Integer>();

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start the round twice. The first
                // question starts when the bottom bar has slid down, while the header slides up
                // over the same 600 ms.
                playButton.setEnabled(false);
                TranslateAnimation animation = new TranslateAnim(0.0f, 0.0f, 0.0f, screenHeightDp * density);
                animation.setDuration(600);
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        startScreenLayout.clearAnimation();
                        startScreenLayout.setVisibility(View.GONE);
                        questionTimerLayout.setVisibility(View.VISIBLE);
                        hintText.setText(getResources().getString(R.string.pronunciation_game_hint_text));
                        showNextQuestion();
                    }
                });
                findViewById(R.id.startScreenBottomBar).startAnimation(animation);
                playTapSound();
                TranslateAnimation animation1 = new TranslateAnim(0.0f, 0.0f, 0.0f, -screenHeightDp * density);
                animation1.setDuration(600);
                findViewById(R.id.topHeader).startAnimation(animation1);
            }
        });

        // Empty click handler that consumes taps on the start screen, so they do not reach the
        // views behind it.
        startScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        playSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playQuestionSound(playSoundLayout.getTag().toString());
            }
        });


        correctSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playQuestionSound(correctPronunciationText.getTag().toString());
            }
        });

        incorrectSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playQuestionSound(incorrectPronunciationText.getTag().toString());
            }
        });

        // The touch handlers only dim a view while it is pressed. Returning false lets normal
        // click handling run afterwards.
        option1Layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option1Layout.setAlpha(0.8f);
                } else {
                    option1Layout.setAlpha(1f);
                }
                return false;
            }
        });

        option2Layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option2Layout.setAlpha(0.8f);
                } else {
                    option2Layout.setAlpha(1f);
                }
                return false;
            }
        });

        // The play button also hides its shadow view while pressed.
        playSoundLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    playSoundLayout.setAlpha(0.8f);
                    findViewById(R.id.circle_Shadow).setVisibility(View.GONE);
                } else {
                    playSoundLayout.setAlpha(1f);
                    findViewById(R.id.circle_Shadow).setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

        // Each option passes its number to checkAnswer, and that number alone decides whether the
        // answer is right.
        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTapSound();
                checkAnswer(1);
            }
        });

        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTapSound();
                checkAnswer(2);
            }
        });

        // Hides the answer panel, which chains through showQuestionViews into showNextQuestion.
        nextQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAnswerLayout();
            }
        });


        // Swaps the summary for the end popup: the summary slides out to the left and is hidden,
        // while the popup slides in from the right.
        findViewById(R.id.continueReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                animSlideOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        summaryLayout.clearAnimation();
                        summaryLayout.setVisibility(View.GONE);
                    }
                });
                summaryLayout.startAnimation(animSlideOut);

                Animation animSlideOut2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                animSlideOut2.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        endPopupLayout.clearAnimation();
                    }
                });
                endPopupLayout.startAnimation(animSlideOut2);

            }
        });

        dismissPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });
        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartGame();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Above API 19, and when opened from practice, finishAfterTransition lets the
                // shared-element transition run back. Otherwise the activity finishes with a plain
                // slide.
                if (android.os.Build.VERSION.SDK_INT > 19 && calledFromPractice) {
                    PronunciationGame.this.finishAfterTransition();
                } else {
                    PronunciationGame.this.finish();
                    PronunciationGame.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });
        updateAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the market URI first and falls back to the web page when no app handles
                // it. A second failure is printed only in debug mode.
                final String appPackageName = getPackageName();
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                } catch (ActivityNotFoundException anfe) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    } catch (ActivityNotFoundException e) {
                        if (CAUtility.isDebugModeOn) e.printStackTrace();
                    }
                }
            }
        });


    }


    /**
     * Sends the completion event. Mode 0 adds 1000 to the number, so game 7 is labelled
     * number=1007 in mode 0 and number=7 otherwise.
     */
    public final void logGameCompleted() {
        String action = "PronunciationGame completed";
        int gameNum = gameMode == 0 ? (1000 + this.gameNumber) : this.gameNumber;
        String label = "number=" + gameNum;
        CAAnalyticsUtility.sendEvent("Games", action, label);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Coins at stake per question: 1 in mode 0, otherwise looked up through CoinsUtility with the
     * Lesson key and gameNumber. onCreate, showScoreSummary and every scored answer call this, and
     * each call repeats the lookup.
     */
    public int getEquivalentCoins() {
        if (gameMode == 0) {
            System.out.println("jdoe if: ");
            return 1;
        }
        System.out.println("jdoe else: ");
        int equivalentCoins = CoinsUtility.getEquivalentCoins(this, new String[]{"Lesson", String.valueOf(gameNumber)}, true);
        System.out.println("jdoe val: " + equivalentCoins);
        return equivalentCoins;
    }


    /**
     * Closes the round. The score text is built and the best score stored before the animations
     * start, so the popup text is ready when it appears. A chain of animations then ends with the
     * coin table, the buttons and, after a delay, the summary screen.
     */
    @Override
    public void showEndPopup() {
        logGameCompleted();
        checkScoreToUpdate();
        saveGameResult();
        updateTaskProgress();
        stopBackgroundSound();

        // The strip starts one screen height in pixels above its laid-out position and drops into
        // place in 300 ms with an overshoot.
        TranslateAnimation endStripAnimation = new TranslateAnimation(0.0f, 0.0f, endBlueStrip.getY() - screenHeightDp * density, 0);
        endStripAnimation.setStartOffset(000);
        endStripAnimation.setDuration(300);
        endStripAnimation.setFillAfter(true);
        endStripAnimation.setInterpolator(new OvershootInterpolator());
        endBlueStrip.startAnimation(endStripAnimation);
        endBlueStrip.setVisibility(View.VISIBLE);
        endStripAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                playTapSound();
                // After a 1000 ms pause, the strip grows from its own height to the full screen
                // height in 300 ms.
                ValueAnimator endStripExpandAnimation = ValueAnimator.ofInt(endBlueStrip.getHeight(), (int) (screenHeightDp * density));
                endStripExpandAnimation.setDuration(300);
                endStripExpandAnimation.setStartDelay(1000);
                endStripExpandAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();
                        endBlueStrip.getLayoutParams().height = (int) animatedValue;
                        endBlueStrip.requestLayout();

                        // Alpha rises from about 0.8 toward 1.0 as the strip grows. For a 1920
                        // pixel screen at a height of 960 it is 960 * 0.2 / 1920 + 0.8 = 0.9.
                        endBlueStrip.setAlpha((animatedValue * 0.2f) / (screenHeightDp * density) + 0.8f);
                    }
                });
                endStripExpandAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        int earnedCoins = getEarnedCoins();
                        int totalCoins = earnedCoins + getFailedToEarnedCoins();
                        endBlueStrip.clearAnimation();
                        endBlueStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(000);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopupText);
                        coinsAnimation.showEndPopUpNextChallengeButton(nextChallengeButton);
                        coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);

                        // For an unfinished homework task, the pass check is the whole-number
                        // percentage of coins won out of coins at stake. 7 of 10 gives 70, which
                        // passes at a passingPercent of 60; below it the failure text is shown,
                        // otherwise the bonus row and bonus message.
                        if (isHomeWorkTask && !homeWorkCompleted) {
                            Log.d("HWFlip", "isCopleted");
                            if (earnedCoins * 100 / totalCoins < passingPercent) {
                                Log.d("HWFlip", "Not pass");
                                coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                                endPopupText.setText("You didn't pass the homework");
                            } else {
                                Log.d("HWFlip", "Pass");
                                if (isHomeWorkTask && !homeWorkCompleted) {
                                    Log.d("HWFlip", "IFFF");
                                    findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.bonus_score)).setText(bonusCoins + " Coins");
                                }
                                endPopupText.setText(String.format(Locale.US, getResources().getString(R.string.coins_home_work), coinsAnimation.improvedScoreWithBonus));

                            }
                        }
                        endPopupLayout.setVisibility(View.VISIBLE);

                        endPopupLayout.setVisibility(View.VISIBLE);

                        // When the best score improved, the summary link waits for the coin
                        // animation: delay = 1200 + delayArr[coinsWon - 1] * 30. For 5 coins that
                        // is 1200 + 37 * 30 = 2310 ms, and 11 or more coins use the last entry,
                        // giving 3150 ms. With no improvement the link shows at once.
                        int[] delayArr = {1, 20, 27, 34, 37, 40, 43, 47, 50, 52, 65};
                        int delay = 0;
                        if (coinsWon - previousBestCoins > 0) {
                            if (coinsWon > 11)
                                delay = 1200 + delayArr[10] * 30;
                            else if (coinsWon > 0)
                                delay = 1200 + delayArr[coinsWon - 1] * 30;
                        }

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.summaryScreen).setVisibility(View.VISIBLE);
                                reviewAgainText.setVisibility(View.VISIBLE);
                            }
                        }, delay);
                    }
                });
                endStripExpandAnimation.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Reverse of continueReport: the summary slides in from the left and the end popup slides
        // out to the right.
        reviewAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                summaryLayout.setVisibility(View.VISIBLE);

                Animation animSlideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                animSlideIn.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        summaryLayout.clearAnimation();
                        summaryLayout.setVisibility(View.VISIBLE);
                    }
                });
                summaryLayout.startAnimation(animSlideIn);


                Animation animSlideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                animSlideOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        endPopupLayout.clearAnimation();
                    }
                });
                endPopupLayout.startAnimation(animSlideOut);

            }
        });

        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                restartGame();
            }
        });

        nextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 0 the next level is this same activity with gameNumber + 1, launched
                // fresh while the current one finishes. Otherwise CAUtility.openNextChallenge
                // picks the next level; it is passed 14, the same task type the homework code
                // matches.
                if (gameMode == 0) {
                    Bundle extras = new Bundle();
                    extras.putInt("gameNumber", gameNumber + 1);
                    extras.putInt("isPracticeGame", gameMode);
                    extras.putString("filename", fileName);
                    Intent gameIntent = new Intent(PronunciationGame.this, PronunciationGame.class); // create the intent for opening the other activity
                    gameIntent.putExtras(extras); // pass the extras
                    startActivity(gameIntent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    CAUtility.openNextChallenge(PronunciationGame.this, organizationId, gameNumber, 14);
                }
            }
        });
    }

    /**
     * Download failures, the two payment callbacks and the download-start notice below are not
     * acted on, so the progress layout stays as it is.
     */
    @Override
    public void onDownloadFailed(Throwable e) {

    }

    @Override
    public void onSuccess(String response) {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onDownloadStarted() {

    }

    /**
     * Runs when the service finishes the archive. It unpacks the archive into the level folder,
     * deletes the zip, replaces the progress layout with the enabled play button and pulses the
     * bottom bar.
     */
    @Override
    public void onDownloadFinished(CADownload download) {
        String connectionFileName = getFilesDir() + SAVE_PATH + fileName;
        String unzipFolder = getFilesDir() + SAVE_PATH + fileName.replaceAll(EXT_ZIP, "") + "/";
        File file = new File(connectionFileName);
        FileUnzipper ul = new FileUnzipper(connectionFileName, unzipFolder, false);
        ul.unzip();
        file.delete();
        progressLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        try {
            playButton.setEnabled(true);
            Animation toUpDown = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.pulse);
            toUpDown.setDuration(500);
            findViewById(R.id.startScreenBottomBar).startAnimation(toUpDown);
        } catch (Exception e) {
        }
    }

    /**
     * Progress arrives as a float and is rounded for both the bar and the label, so 42.6 shows as
     * 43 and 43%.
     */
    @Override
    public void onDownloadProgressUpdate(Float progress) {
        progressBar.setProgress(Math.round(progress));
        progressText.setText(Math.round(progress) + "%");
    }


    /**
     * Adds one review row per shown question, in the order shown, with both spellings, their play
     * buttons and the coin result. It reads answerHistory.get(i) for every i below questionIndex,
     * so every shown question needs the entry that onCorrect, onIncorrect or onTimeUp adds.
     */
    public final void populateSummaryRows() {
        DatabaseInterface myDb = new DatabaseInterface(this.getBaseContext());
        for (int i = 0; i < questionIndex; i++) {
            // Inflated with the table as parent for layout parameters but not attached; addView
            // adds it at the end of the loop.
            RelativeLayout questionView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.pronunciationgame_summary_row, summaryTable, false);
            TextView questionTextView = questionView.findViewById(R.id.question);
            final TextView correctSoundTextView = questionView.findViewById(R.id.word1);
            final TextView incorrectSoundTextView = questionView.findViewById(R.id.word2);
            TextView earnedCoinTextView = questionView.findViewById(R.id.coins);
            RelativeLayout playCorrectTone = questionView.findViewById(R.id.playCorrect);
            RelativeLayout playInCorrectTone = questionView.findViewById(R.id.playInCorrect);
            // The last row drops its bottom divider.
            if (i == questionIndex - 1) {
                questionView.findViewById(R.id.bottomLine).setVisibility(View.GONE);
            }
            try {
                questionTextView.setText(questionsArray.getJSONObject(i).getString("word"));
                correctSoundTextView.setText(questionsArray.getJSONObject(i).getString("correct").toLowerCase(Locale.US));
                correctSoundTextView.setTag(questionsArray.getJSONObject(i).getString("correct_audio"));
                correctSoundTextView.setTextColor(getResources().getColor(R.color.ca_green));
                incorrectSoundTextView.setText(questionsArray.getJSONObject(i).getString("incorrect").toLowerCase(Locale.US));
                incorrectSoundTextView.setTag(questionsArray.getJSONObject(i).getString("incorrect_audio"));
                incorrectSoundTextView.setTextColor(getResources().getColor(R.color.ca_red));
                playCorrectTone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        playQuestionSound(correctSoundTextView.getTag().toString());
                    }
                });
                playInCorrectTone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        playQuestionSound(incorrectSoundTextView.getTag().toString());
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 1 in answerHistory means a correct answer. 2, from onIncorrect or onTimeUp, shows
            // the zero-coin text.
            if (answerHistory.get(i) == 1) {
                earnedCoinTextView.setText("+1 coin won");
                earnedCoinTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_green));
            } else {
                earnedCoinTextView.setText("0 coins won");
                earnedCoinTextView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
            }
            summaryTable.addView(questionView);
        }
    }

    /**
     * Marks this game's daily task done. The id is UPRG-<gameNumber> in mode 0 and for games
     * without an organisation, and <organizationId>PRG-<gameNumber> otherwise, e.g. 12PRG-3.
     */
    public final void updateTaskProgress() {
        if (gameMode == 0) {
            String taskId = "UPRG-" + gameNumber;
            dailyTask.updateCompletedTask(taskId);
        } else if (organizationId != 0)
            dailyTask.updateCompletedTask(organizationId + "PRG-" + gameNumber);
        else {
            String taskId = "UPRG-" + gameNumber;
            dailyTask.updateCompletedTask(taskId);
        }
    }

    /**
     * Tells a practice caller that the round is done. Then it stores coinsWon as the new best when
     * it beats the stored value in the store that matches gameMode and organizationId.
     */
    public final void saveGameResult() {
        DatabaseInterface myDb = new DatabaseInterface(this);

        if (calledFromPractice) {
            Intent broadIntent = new Intent("com.task.completed.status");
            broadIntent.putExtra("completed", true);
            broadIntent.putExtra("coins", coinsWon);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadIntent);

        }

        // The user key is the USER_EMAIL preference, falling back to GCM_REG_ID and then to a
        // fixed default string. getLastHighestScore and updateScore build the same key, so all
        // three use the same record.
        String userEmail = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int previousCoins = 0;
        if (gameMode == 0) {
            previousCoins = myDb.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_UNLIMITED, gameNumber);
        } else if (organizationId != 0)
            previousCoins = myDb.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_B2B, gameNumber, "" + organizationId);
        else
            previousCoins = myDb.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME, gameNumber);
        if (coinsWon > previousCoins) // Update the new score only if it is improved.
        {
            if (gameMode == 0) {
                myDb.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_UNLIMITED, gameNumber, coinsWon);
            } else if (organizationId != 0)
                myDb.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_B2B, gameNumber, coinsWon, "" + organizationId);
            else
                myDb.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME, gameNumber, coinsWon);
        }
    }

    /**
     * Request code 512 with RESULT_OK counts as a finished purchase. The pro flag and plan are
     * saved, the non-pro layout is hidden and the confirmation dialog is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 512 && resultCode == Activity.RESULT_OK) // Special case to handle success pay
        {
            Preferences.put(this, "IS_PRO_USER", true);
            Preferences.put(getApplicationContext(), "PRO_PURCHASED_PLAN", "1 year");
            proPurchase.hideNonProLayout();
            CAUtility.showProPlanPurchaseDialog(this, Preferences.get(this, "PAYMENT_ID", "NA"), "3 months", "HelloEnglishPro", "Hello English Pro");
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Non-pro users get the default back behaviour. For pro users, back leaves at once when there
     * are no questions or the start screen is still up; during play it toggles the exit popup, so
     * a first press opens it and a second closes it.
     */
    @Override
    public void onBackPressed() {
        if (!isProUser) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            if (questionsArray.length() <= 0) {
                Log.d("FlipUpdate", "10");
                if (Build.VERSION.SDK_INT > 19 && calledFromPractice) {
                    PronunciationGame.this.finishAfterTransition();
                } else {
                    PronunciationGame.this.finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            } else if (startScreenLayout.getVisibility() == View.VISIBLE) {
                if (Build.VERSION.SDK_INT > 19 && calledFromPractice) {
                    PronunciationGame.this.finishAfterTransition();
                } else {
                    PronunciationGame.this.finish();
                    overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            } else if (exitPopupLayout.getVisibility() == View.VISIBLE) {
                exitPopupLayout.setVisibility(View.GONE);
            } else {
                exitPopupLayout.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Sets up the screen in a fixed order: views, intent extras, fonts, coin animation, homework
     * state and stored best score. Then come loadQuestions, showScoreSummary, setupListeners and
     * loadSounds, which depend on those fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pronunciation_game);

        // Locks the orientation the activity was opened in, so a rotation does not recreate it
        // mid-round.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        density = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        screenHeightDp = displayMetrics.heightPixels / density;
        screenWidthDp = displayMetrics.widthPixels / density;

        startScreenLayout = (RelativeLayout) findViewById(R.id.startScreenLayout);

        playButton = (Button) findViewById(R.id.playButtonInStartPopup);
        // Stays disabled until loadQuestions or onDownloadFinished finds the audio on disk.
        playButton.setEnabled(false);
        progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_text);
        questionTimerLayout = (RelativeLayout) findViewById(R.id.questionTimerLayout);
        questionTimerCircle = (ProgressBar) findViewById(R.id.questionTimerCircle);
        hintText = (TextView) findViewById(R.id.hintText);
        questionText = (TextView) findViewById(R.id.questionTextView);
        option1Layout = (LinearLayout) findViewById(R.id.option1);
        option2Layout = (LinearLayout) findViewById(R.id.option2);
        tickImage = (ImageView) findViewById(R.id.tickImage);
        playSoundLayout = (RelativeLayout) findViewById(R.id.playSoundButton);
        lastScoreText = (TextView) findViewById(R.id.startScoreText);

        answerLayout = (RelativeLayout) findViewById(R.id.answerLayout);
        statusIcon = (ImageView) findViewById(R.id.statusIcon);
        statusText = (TextView) findViewById(R.id.statusText);
        questionSubText = (TextView) findViewById(R.id.questionTextView1);
        correctSoundLayout = (LinearLayout) findViewById(R.id.playCorrectSound);
        incorrectSoundLayout = (LinearLayout) findViewById(R.id.playIncorrectSound);
        incorrectPronunciationText = (TextView) findViewById(R.id.incorrectPronunciation);
        correctPronunciationText = (TextView) findViewById(R.id.correctPronunciation);
        nextQuestionButton = (Button) findViewById(R.id.nextQuestionButton);

        summaryLayout = (RelativeLayout) findViewById(R.id.summaryScreen);
        summaryTable = (LinearLayout) findViewById(R.id.summaryTable);
        reviewAgainText = (TextView) findViewById(R.id.reviewAgain);
        exitPopupLayout = (RelativeLayout) findViewById(R.id.exitPopupLayout);
        dismissPopupText = (TextView) findViewById(R.id.dismis_popup);
        startAgainButton = (Button) findViewById(R.id.startAgainInQuitPopup);
        exitButton = (Button) findViewById(R.id.exitInQuitPopup);

        updateAppLayout = (RelativeLayout) findViewById(R.id.updateAppLayout);
        updateAppButton = (Button) findViewById(R.id.updateAppButton);

        dailyTask = new DailyTask(PronunciationGame.this, Defaults.getInstance(this));
        defaults = Defaults.getInstance(getApplicationContext());
        // The extras bundle must be present. gameNumber and isPracticeGame default to 0 when
        // absent, calledFromPractice defaults to false, and organizationId stays 0 without the
        // organization key.
        Bundle b = getIntent().getExtras();
        gameNumber = b.getInt("gameNumber");
        Log.d("PronunciationProgress", "5: " + gameNumber);
        gameMode = b.getInt("isPracticeGame");
        Log.d("PronunciationProgress", "11: " + gameMode);
        calledFromPractice = b.getBoolean("calledFromPractice", false);

        if (b.containsKey("organization")) {
            this.organizationId = b.getInt("organization");
        }

        nextChallengeButton = (Button) findViewById(R.id.playNextChallenge);
        playAgainButton = (Button) findViewById(R.id.playAgainButton);
        endPopupText = (TextView) findViewById(R.id.endpopupText);
        endPopupLayout = (RelativeLayout) findViewById(R.id.endPopUpLayout);
        endBlueStrip = (LinearLayout) findViewById(R.id.taskEndBlueStrip);

        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        playButton.setTypeface(typeface);
        nextChallengeButton.setTypeface(typeface);
        playAgainButton.setTypeface(typeface);
        reviewAgainText.setTypeface(typeface);
        reviewAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        endPopupText.setTypeface(typeface);
        nextChallengeButton.setTypeface(typeface);

        questionText.setTypeface(typeface);
        hintText.setTypeface(typeface);
        ((TextView) findViewById(R.id.option1Text1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option2Text1)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option1Text2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.option2Text2)).setTypeface(typeface);
        ((TextView) findViewById(R.id.headingText)).setTypeface(typeface);
        ((TextView) findViewById(R.id.headingText)).setTypeface(typeface);
        ((TextView) findViewById(R.id.startScoreText)).setTypeface(typeface);
        ((TextView) findViewById(R.id.introText)).setTypeface(typeface);

        playButton.setTypeface(typeface);

        coinsAnimation = new CoinsAnimation(PronunciationGame.this, this);
        // The coin animation is given the per-question value once, here: 1 in mode 0, otherwise
        // the looked-up value.
        if (gameMode == 0)
            coinsAnimation.updateEquivalentCoins(1);
        else coinsAnimation.updateEquivalentCoins(getEquivalentCoins());

        // Above API 19, names the header image image_<position>, so a shared-element transition
        // from the caller can match it.
        if (b.containsKey("transitionPosition") && android.os.Build.VERSION.SDK_INT > 19) {
            int transitionPosition = b.getInt("transitionPosition");
            findViewById(R.id.articleImage).setTransitionName("image_" + transitionPosition);

        }
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        try {
            // Scans the saved homework list for a type 14 task numbered like this game. With no
            // saved list, the default {} has no HW array, so the JSONException is caught and the
            // game is not treated as homework.
            JSONArray allHomeWork = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}")).getJSONArray("HW");
            for (int k = 0; k < allHomeWork.length(); k++) {
                int taskType = Integer.valueOf(allHomeWork.getJSONObject(k).getString("taskType"));
                if (taskType == 14 && gameNumber == allHomeWork.getJSONObject(k).getInt("taskNumber")) {
                    passingPercent = Integer.valueOf(allHomeWork.getJSONObject(k).getString("passingPercent"));
                    Log.d("HWFlip", "Inside ifff");
                    isHomeWorkTask = true;
                    homeWorkCompleted = allHomeWork.getJSONObject(k).getBoolean("taskCompleted");
                    Log.d("HWFlip", "isHomeWorkCompleted " + homeWorkCompleted);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //setup previous coins.
        DatabaseInterface databaseInterface = new DatabaseInterface(PronunciationGame.this);
        if (gameMode == 0)
            previousBestCoins = databaseInterface.getUserEarningCoins(UserEarning.getUserId(PronunciationGame.this), UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_UNLIMITED, gameNumber);
        else if (organizationId != 0) {
            previousBestCoins = databaseInterface.getUserEarningCoins(UserEarning.getUserId(PronunciationGame.this), UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_B2B, gameNumber, "" + organizationId);
        } else
            previousBestCoins = databaseInterface.getUserEarningCoins(UserEarning.getUserId(PronunciationGame.this), UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME, gameNumber);


        // loadQuestions must run before showScoreSummary, which reads questionsArray.length().
        loadQuestions();
        showScoreSummary();
        setupListeners();
        loadSounds();
        try {
            CAAnalyticsUtility.sendScreenName(PronunciationGame.this, "PronunciationGame - " + gameNumber + " - " + Defaults.getInstance(PronunciationGame.this).fromLanguage);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }
        // Non-pro users get the ProPurchase overlay with this activity as payment listener. Pro
        // users only send an analytics screen name.
        isProUser = Preferences.get(getApplicationContext(), "IS_PRO_USER", false);
        if (!isProUser) {
            proPurchase = new ProPurchase(this, findViewById(R.id.rootView), getString(R.string.pronunciation_pro_title), R.drawable.pronunciation_game, "PronunciationGame");
            proPurchase.setOnPaymentListener(this);
        } else {
            CAUtility.sendFirstProScreenName(getApplicationContext(), "PronunciationGame");
        }
        // task_id, task_type and task_organization are not declared in this class, so they are
        // inherited fields.
        task_id = gameNumber + "";
        task_type = "game-pronunciation";
        task_organization = organizationId + "";
    }

    /**
     * Fixed values for the superclass contract. The homework bonus and pass state are handled in
     * showEndPopup and updateHomeWorkScore instead.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops and releases the background music only while it is playing. startBackgroundSound then
     * creates a fresh player the next time.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.stop();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Releases both sound players and the coin animation, stops all timers, then unbinds and stops
     * the download service. unbindService throws when the service was never bound; the catch
     * handles that and anything stopService throws.
     */
    @Override
    public void onDestroy() {
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        try {
            if (questionPlayer != null) {
                questionPlayer.release();
                questionPlayer = null;
            }
        } catch (Exception e) {
        }
        coinsAnimation.onDestroy();
        super.onDestroy();
        cancelTimers();
        try {
            unbindService(serviceConnection);
            Intent intent = new Intent(PronunciationGame.this, CADownloadService.class);
            stopService(intent);

        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
        }
    }

    /**
     * Reuses the player when one exists. The looping background track is loaded from assets only
     * when it is not already playing.
     */
    public void startBackgroundSound() {
        try {
            if (backgroundPlayer == null) {
                backgroundPlayer = new MediaPlayer();
            }
            if (!backgroundPlayer.isPlaying()) {
                AssetFileDescriptor afd = getAssets().openFd("sound/glassgame_bg.mp3");
                backgroundPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                backgroundPlayer.prepare();
                backgroundPlayer.start();
                backgroundPlayer.setLooping(true);
                afd.close();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
        }
    }

    /**
     * Pauses without releasing, so the same player can be started again.
     */
    public void stopBackgroundSound() {
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    /**
     * Each effect sound plays only while soundEnabled is true, using the ids that loadSounds
     * stored.
     */
    public void playCorrectSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("coin_sound"));
        }
    }

    public void playIncorrectSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("quiz_wrong"));
        }
    }

    public void playTrumpetSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("trumpet"));
        }
    }

    public void playTapSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("tap_low"));
        }
    }

    public void playSlideTransitionSound() {
        if (soundEnabled) {
            soundPlayer.play(soundIds.getInt("slide_transition"));
        }
    }

    /**
     * Synthesises word with textToSpeech to <files>/Flip
     * Game/<gameNumber>/<languageSlug>/<index>.mp3, using the word as utterance id. When a file
     * already exists at that path it is kept and nothing is synthesised.
     */
    public void saveAudio(String word, int index, int languageSlug) {
        HashMap<String, String> myHashRender = new HashMap<>();

        myHashRender.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, word);
        String saveLoc = getFilesDir().getAbsolutePath();
        File mydir = new File(saveLoc + "/Flip Game/" + gameNumber + "/" + languageSlug + "/");
        mydir.mkdirs();
        String wavfilename = index + ".mp3";

        savedAudioPath = mydir.getAbsolutePath() + File.separator + wavfilename;
        if (new File(savedAudioPath).exists()) return;
        textToSpeech.synthesizeToFile(word, myHashRender, savedAudioPath);

        TextToSpeech.OnUtteranceCompletedListener OnTtsComplete = new TextToSpeech.OnUtteranceCompletedListener() {
            @Override
            public void onUtteranceCompleted(String s) {
                File f = new File(savedAudioPath);
                long leg = f.length();
                boolean file = f.exists();
            }
        };

        textToSpeech.setOnUtteranceCompletedListener(OnTtsComplete);
    }


    /**
     * Stores coinsWon as the new best when it beats the stored score, records homework progress,
     * and writes the end popup text. The text is the coins-won line followed by feedback that
     * compares this round with the previous best.
     */
    public void checkScoreToUpdate() {
        // Read before updateScore, so the feedback compares against the old best and not the score
        // just written.
        int score = getLastHighestScore();
        if (coinsWon > score) {
            updateScore(coinsWon);
        }
        if (isHomeWorkTask) {
            updateHomeWorkScore();

        }
        String scoreToDisplay;
        scoreToDisplay = getString(R.string.coins_won);
        scoreToDisplay = String.format(Locale.US, scoreToDisplay, coinsWon);
        String nextMessage = getScoreFeedback(coinsWon, coinsLost, score);
        String fullMessage = scoreToDisplay + "\n" + nextMessage;
        endPopupText.setText(fullMessage);
    }

    /**
     * Grants the homework bonus once. The task must be type 14 in gameMode 1, with taskNumber
     * equal to gameNumber, not yet completed and passed at passingPercent. The bonus coins are
     * then stored, added to the running DAILY_HOMEWORK_BONUS_EARNED total, and the task is marked
     * completed in the saved JSON.
     */
    public void updateHomeWorkScore() {
        String userEmail = UserEarning.getUserId(this);
        int earnedCoins = getEarnedCoins();
        int totalCoins = earnedCoins + getFailedToEarnedCoins();
        DatabaseInterface myDb = new DatabaseInterface(this);
        // With no saved homework, the default [] is not a JSON object, so the constructor throws
        // and the catch leaves everything unchanged.
        String json = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
        try {
            JSONObject obj = new JSONObject(json);
            String homeWorkId = obj.getString("HomeWorkId");
            JSONArray HW = obj.getJSONArray("HW");
            for (int i = 0; i < HW.length(); i++) {
                int taskType = Integer.valueOf(HW.getJSONObject(i).getString("taskType"));
                Log.d("HWFlip", "taskNuber is" + HW.getJSONObject(i).getInt("taskNumber"));
                if (taskType == 14 && gameMode == 1) {
                    if (gameNumber == HW.getJSONObject(i).getInt("taskNumber")) {
                        if (!HW.getJSONObject(i).getBoolean("taskCompleted") && earnedCoins * 100 / totalCoins >= passingPercent) {
                            if (HW.getJSONObject(i).getInt("bonusCoins") >= 0) {
                                Log.d("HWFlip", "New Inside ");
                                bonusCoins = HW.getJSONObject(i).getInt("bonusCoins");
                                // Organisation games store the bonus against the organizationId;
                                // others store it against the saved list's HomeWorkId.
                                if (organizationId != 0)
                                    myDb.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_B2B_BONUS, gameNumber, HW.getJSONObject(i).getInt("bonusCoins"), "" + organizationId);
                                else
                                    myDb.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_BONUS, gameNumber, HW.getJSONObject(i).getInt("bonusCoins"), homeWorkId);
                                // This local bonusCoins is the running total and hides the field
                                // set just above. A stored total of 5 with a task bonus of 3 saves
                                // 8.
                                int bonusCoins = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                bonusCoins = bonusCoins + HW.getJSONObject(i).getInt("bonusCoins");
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusCoins));
                                Log.d("098", "taskCompleted iss put to true");
                                // Marking taskCompleted and saving the JSON back is what stops a
                                // replay from granting the bonus again.
                                obj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK", obj.toString());

                            } else {
                                bonusCoins = 0;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads this game's stored best from the store that matches gameMode and organizationId, using
     * the same user key as saveGameResult and updateScore.
     */
    public int getLastHighestScore() {
        String userEmail = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface myDb = new DatabaseInterface(this);

        int coins;
        if (gameMode == 0)
            coins = myDb.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_UNLIMITED, gameNumber);
        else if (organizationId != 0)
            coins = myDb.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_B2B, gameNumber, "" + organizationId);
        else
            coins = myDb.getUserEarningCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME, gameNumber);

        return coins;
    }

    /**
     * Chooses the feedback sentence: lower than the best, a first score banded by percentage,
     * equal, or higher.
     */
    public String getScoreFeedback(int currentScore, int failedPoints, int lastScore) {
        String scoreString;
        if (currentScore < lastScore) {
            scoreString = getString(R.string.coins_scored_lower);
        } else if (currentScore >= lastScore) {
            // A lastScore of -1 marks a first score. The percentage is whole coins won out of
            // coins at stake: 7 won and 3 lost gives 70, which falls in the 30-89 band. Below 30
            // and from 90 up use the other two strings.
            if (lastScore == -1) {
                // First Score.
                int percentage;
                try {
                    percentage = (currentScore * 100) / (currentScore + failedPoints);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    } else {
                        String gcmUId = Preferences.get(this, "GCM_REG_ID", "");
                        String label = "gcm=" + gcmUId + "&ex=" + e.getClass() + "&msg=" + e.getMessage() + "&localizedMsg=" + e.getLocalizedMessage();
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", label);
                    }
                    percentage = 0;
                }

                // Recomputed with an explicit zero check, so a round with nothing at stake reads
                // as 0 percent.
                int totalCoins = currentScore + failedPoints;
                if (totalCoins == 0) {
                    percentage = 0;
                } else {
                    percentage = (currentScore * 100) / (currentScore + failedPoints);
                }
                if (percentage < 30)
                    scoreString = getString(R.string.coins_first_score_0_to_29);
                else if (percentage < 90) scoreString = getString(R.string.coins_first_score_30_to_89);
                else scoreString = getString(R.string.coins_first_score_90_to_100);

                scoreString = String.format(Locale.US, scoreString, currentScore);
            } else {
                // Not a First Score.
                if (currentScore == lastScore) {
                    scoreString = getString(R.string.coins_scored_equal);
                    scoreString = String.format(Locale.US, scoreString, currentScore);
                } else {
                    scoreString = getString(R.string.coins_scored_higher);
                    // The higher-score arguments are the old best, the round maximum and the gain.
                    // A best of 4, with 7 won and 3 lost, gives 4, 10 and 3.
                    scoreString = String.format(Locale.US, scoreString, lastScore, currentScore + failedPoints, currentScore - lastScore);
                }
            }
        } else {
            scoreString = getString(R.string.coins_scored_lower);
        }

        return scoreString;
    }

    /**
     * Writes score as this game's stored best in the store chosen by gameMode and organizationId.
     * It does not compare, so callers check for an improvement first, as checkScoreToUpdate does.
     */
    public void updateScore(int score) {
        String userEmail = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        DatabaseInterface myDb = new DatabaseInterface(this);
        if (gameMode == 0)
            myDb.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_UNLIMITED, gameNumber, score);
        else if (organizationId != 0)
            myDb.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME_B2B, gameNumber, score, "" + organizationId);
        else
            myDb.updateUserCoins(userEmail, UserEarning.EarnedVia.PRACTICE_PRONUNCIATION_GAME, gameNumber, score);
    }
}
