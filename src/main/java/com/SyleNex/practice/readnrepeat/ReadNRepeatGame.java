/*
 * Runs a read-aloud practice game in one Android activity. It loads a level's sentences from
 * stored JSON, fetches and unzips the level's audio pack when it is missing, and has the player
 * hold a button to record each sentence, up to ten of them. Releasing the button stops the
 * recorder, and a take that is long enough goes to a scoring server through ScoreUploadTask, whose
 * reply opens an answer popup with the total. The next-question button stores that reply through
 * SpeakingGame and in the summary list, and its exit animations chain into loadNextQuestion. After
 * the last question, showEndPopup saves coins and any homework bonus, runs SpeakingSyncTask to
 * upload pending takes, and then offers the summary. The current question, take and score are held
 * in public fields that are read and written on the UI thread, a polling HandlerThread, a Timer
 * thread and background tasks, so the order of updates matters.
 */
package com.SyleNex.practice.readnrepeat;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.common.views.MP3AudioRecorder;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.common.views.WavAudioRecorder;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.FetchDataLocally;
import com.SyleNex.database.entity.SpeakingGame;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.helloenglish.ielts.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadNRepeatGame extends CoinsAnimationActivity {
    /**
     * Data-source tag written into every SpeakingGame row and every upload, and used again to look
     * rows up. Rows stored under another value are not found by SpeakingGame.get or by the sync
     * queries.
     */
    public static final String SOURCE = "game_A";
    public static final String EXT_ZIP = ".zip";
    /**
     * Server folder that level zips are fetched from. downloadSoundFiles appends zipFileName to it
     * and passes the result through CAServerInterface.target before opening the connection.
     */
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/ReadRepeat/"; //For server
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HelloEnglish/ReadNRepeatGame/level"; //For App
    /**
     * Two request codes that differ by one (19877 and 19878), so onRequestPermissionsResult can
     * tell the microphone request from the storage request.
     */
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 100 * 198 + 77;
    public static final int REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS = 100 * 198 + 78;
    /**
     * Screen size in dp (pixels divided by density), set in onCreate. Layout code multiplies by
     * density again to get pixels: for example, 360 dp at density 2 is 720 px.
     */
    public float screenHeight, screenWidth, density;
    public RelativeLayout startScreenLayout;
    public Button playButton;
    public RelativeLayout progressLayout;
    public TextView informationText;
    public ProgressBar pendingUploadsBar;
    public TextView pendingUploadsLabel;
    public TextView tryUploadAgainText;
    /**
     * Drive progressUpdater. updateProgress sets the count ten below the target, and the runnable
     * raises the count until it passes the target.
     */
    public int progressTarget, progressCount;
    public TextView progressText;
    public TextView hintText;
    public TextView reviewAgainText;
    public TextView questionTextView, startScoreText;
    public LinearLayout fillColorView;
    public View bigCircle, smallCircle;
    public RelativeLayout answerLayout, endPopUpLayout;
    public LinearLayout tryAgainButton, nextQuestionButton;
    public ProgressBar progressBar;
    public RelativeLayout micLayout;
    public TextView micText;
    public LinearLayout rmsLevelLayout;
    public ImageView processingRing;
    public ListView summaryList;
    public RelativeLayout summaryScreen;
    public RelativeLayout exitPopupLayout;
    public TextView dismissPopupText;
    public Button exitButton, startAgainButton;
    public View recordingLayout, recordingLayoutContainer;
    public TextView recordingTimerText;
    public View waveView;
    public View rmsCircleInner;
    public View rmsCircleOuter;
    public View micPulseView;
    public RelativeLayout recordButton;
    public ProgressBar gameProgressBar;
    public TextView answerDescriptionText;
    public TextView pronunciationMaxText, speechMaxText, punctuationMaxText, totalMaxText;
    public TextView pronunciationScoreText, speechScoreText, punctuationScoreText, totalScoreText;
    public RelativeLayout recordedAudioLayout;
    public RelativeLayout originalAudioLayout;
    public CoinsAnimation coinsAnimation;
    /**
     * Milliseconds recorded in the current take, raised by 1000 on each recordingTimer tick.
     * stopRecording treats anything under 1000 as too short to score. cancelRecordingInternal
     * resets it only after stopRecording has read it.
     */
    public int recordedMillis = 0;
    /**
     * Path of the current take, rebuilt by audioParameters for each recording. The same string is
     * stored in the database row and the summary item, so replaying an earlier take depends on
     * that file still existing.
     */
    public String audioPath = null;
    public String zipFileName = "";
    public String audioFileName;
    /**
     * Raw reply of the last ScoreUploadTask. It is kept until the next-question button passes it
     * to recordSpeakingResponseInternal, so a retry replaces it before it is stored.
     */
    public String scoreResponse;
    public MediaPlayer mediaPlayer;
    public MediaPlayer backgroundPlayer;
    /**
     * The level object chosen by loadGameData. Its filename names the audio zip, and its questions
     * array feeds loadNextQuestion.
     */
    public JSONObject gameData;
    public JSONArray questions;
    /**
     * Index of the next question to load. loadNextQuestion reads questions[questionIndex] and then
     * increments it, so while a question is on screen this value is one past that question's
     * index.
     */
    public int questionIndex = 0;
    /**
     * Taken from the question's qid when it has one. Otherwise it keeps the previous question's
     * value, which is -1 before any question has set it.
     */
    public int questionId = -1;
    public String questionText = "";
    /**
     * Taken from the question's sno when present, otherwise the previous value plus one, so with
     * no sno fields the first question gets 0. audioParameters names the take file serialNumber +
     * 1.
     */
    public int serialNumber = -1;
    /**
     * Handler on the main looper that runs progressUpdater every 10 ms.
     */
    public Handler progressHandler;
    /**
     * Background thread and handler created for each take by startAmplitudePolling. stopRecording
     * removes the poller, quits the thread and nulls both fields.
     */
    public HandlerThread timerThread;
    public Handler timerHandler;
    /**
     * Per-take one-second ticker. It is replaced in startRecording and cancelled in
     * cancelRecordingInternal.
     */
    public Timer recordingTimer;
    public int gameLevel = 1;
    /**
     * Read from the isPracticeGame extra, defaulting to 0. A value of 0 fixes one coin per
     * question, adds 1000 to the completion event number, selects the URNRG daily-task key and
     * lets the next-challenge button open the following level.
     */
    public int practiceMode = 0;
    /**
     * Coins for takes scored 50 or more. It is raised on the worker thread started by the
     * next-question button and read when the game ends.
     */
    public int coinsEarned = 0;
    /**
     * Questions finished with a score below 50. It is counted in animateQuestionComplete and used
     * as the failed side of pass percentages and feedback.
     */
    public int failedCoins = 0;
    /**
     * Best stored coins for this level, read in onCreate before showStartScore needs it. It is
     * returned by getLastHighestEarnedCoins.
     */
    public int lastHighestCoins = 0;
    public int organization = 0;
    /**
     * Threshold that earned coins, as a whole percentage of all questions, must reach in
     * showEndPopup and updateHomeWorkScore.
     */
    public int passPercentage;
    public int bonusCoinsEarned = 0;
    public int summaryItemHeight = 0;
    /**
     * Passes made by SpeakingSyncTask's upload loop. The task stops with false once the count
     * exceeds 3, so after the fourth pause.
     */
    public int idleCount = 0;
    public boolean isHomeWork = false;
    /**
     * Set while a microphone permission dialog is pending, so repeated presses of the record
     * button do not ask again. onRequestPermissionsResult clears it.
     */
    public boolean permissionRequested;
    /**
     * While false, showEndPopup replaces the end text with a pass or fail message based on
     * passPercentage.
     */
    public boolean hwCheckSkipped = false;
    /**
     * True from startRecording until stopRecording. amplitudePoller and the recordingTimer task
     * read it off the UI thread to decide whether to keep running.
     */
    public boolean isRecording;
    /**
     * Set when the finger slides far enough left. stopRecording then skips scoring for that take
     * and clears the flag.
     */
    public boolean slideCancelled;
    /**
     * Chosen in onCreate from the CPU architecture. True selects MP3AudioRecorder and a .mp3 name;
     * false selects WavAudioRecorder and a .wav name.
     */
    public boolean useMp3Format = false;
    /**
     * Makes cancelRecordingInternal act once per press. ACTION_DOWN clears it before recording,
     * and beginRecording returns early if it is already set.
     */
    public boolean stopRequested;
    public MP3AudioRecorder mp3Recorder;
    public WavAudioRecorder wavRecorder;
    /**
     * Lets expandFillCircle run only on the first press for each question. loadNextQuestion clears
     * it.
     */
    public boolean recordingStarted = false;
    public CASoundPlayer soundPlayer;
    /**
     * Maps effect names to the ids returned by soundPlayer.load.
     */
    public Bundle soundIds;
    public DailyTask dailyTask;
    public Typeface typeface;
    public ArrayList<Integer> completedQuestions;
    /**
     * One map per question answered with the next button. Keys are questionText, audioPath,
     * audioFileName, status and questionId, plus score, tips and questionColor when the reply has
     * them. SummaryAdapter displays the maps and SpeakingSyncTask refreshes them from stored
     * replies.
     */
    public ArrayList<HashMap<String, String>> summaryItems;
    public LinearLayout taskEndStrip;
    public Button nextChallengeButton, playAgainButton, backToHomeworkButton;
    public TextView endPopupText;
    /**
     * Only the latest task of each kind is kept. startSyncTask and startScoreUpload cancel the
     * previous task before starting a new one.
     */
    public SpeakingSyncTask syncTask;
    public ScoreUploadTask scoreTask;

    // Polls the recorder amplitude while recording to animate the rms circles
    public Runnable amplitudePoller = new Runnable() {
        @Override
        public void run() {
            // Runs on timerHandler's background thread. The amplitude is read here, and only the
            // view update is posted to the UI thread. It reposts itself every 50 ms while
            // isRecording is set, about 20 updates a second, and stopRecording also removes any
            // pending post.
            if (useMp3Format) {
                if (mp3Recorder != null) {
                    final long amplitude = mp3Recorder.getAmplitude();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onRmsChanged(amplitude);
                        }
                    });
                    if (isRecording) {
                        timerHandler.postDelayed(amplitudePoller, 50);
                    }
                }
            } else if (wavRecorder != null) {
                final long amplitude = wavRecorder.getAmplitude();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onRmsChanged(amplitude);
                    }
                });
                if (isRecording) {
                    timerHandler.postDelayed(amplitudePoller, 50);
                }
            }
        }
    };
    // Record maximum amplitude
    public float maxAmplitude;
    /**
     * Holds the Total score of the last scored take, set in ScoreUploadTask.onPostExecute. A value
     * of 50 or more earns a coin when the next button is pressed; a lower value counts one failed
     * coin in animateQuestionComplete.
     */
    public int tapCount = 0;

    // Advances the game progress bar step by step up to the target
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Stops once the count passes the target. For question 3, updateProgress sets count 20
            // and target 30, so the bar is set to 21, 22 and so on up to 31 in 10 ms steps, and
            // the following run returns.
            if (progressCount > progressTarget) {
                return;
            }
            gameProgressBar.setProgress(++progressCount);
            progressHandler.postDelayed(progressUpdater, 10);
        }
    };

    /**
     * Starts the mediaPlayer field rather than the player passed in. playAudio installs this
     * listener on the player it has just stored in that field, so both refer to the same player.
     */
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer player) {
            mediaPlayer.start();
        }
    };


    /**
     * Stores the scoring reply for question qId and adds its summary row. It runs on the worker
     * thread started by the next-question button and reads the current question's fields. A reply
     * with no success key is dropped, so that take reaches neither the database nor the summary
     * list.
     */
    public final void recordSpeakingResponseInternal(String jsonResponse, int qId) {
        try {
            JSONObject responseObject = new JSONObject(jsonResponse);
            try {
                if (!responseObject.has("success")) {
                    return; // Don't save the response to DB if it failed
                }
                JSONObject successObject = responseObject.optJSONObject("success");
                if (successObject != null) {
                    // Looks the row up by source, level and question id, the same key
                    // SpeakingSyncTask uses to refresh summary rows, so a retried question keeps a
                    // single row.
                    SpeakingGame speakingGame = SpeakingGame.get(SOURCE, gameLevel, qId);

                    // New and existing rows get the same fields. The status is not-submitted,
                    // which makes SpeakingSyncTask upload the file again later and replace the
                    // stored reply with the server's answer.
                    if (speakingGame == null) {
                        speakingGame = new SpeakingGame();
                        speakingGame.status = Submitted.NOT_SUBMITTED;
                        speakingGame.level = gameLevel;
                        speakingGame.questionId = qId;
                        speakingGame.dataSource = SOURCE;
                        speakingGame.serialNumber = serialNumber;
                        speakingGame.audioPath = audioPath;
                        speakingGame.response = jsonResponse;
                        SpeakingGame.add(speakingGame);
                    } else {
                        speakingGame.status = Submitted.NOT_SUBMITTED;
                        speakingGame.level = gameLevel;
                        speakingGame.questionId = qId;
                        speakingGame.dataSource = SOURCE;
                        speakingGame.serialNumber = serialNumber;
                        speakingGame.audioPath = audioPath;
                        speakingGame.response = jsonResponse;
                        SpeakingGame.update(speakingGame);
                    }

                    // The summary row starts with status close, so SummaryAdapter first shows it
                    // collapsed.
                    HashMap<String, String> summaryItem = new HashMap<String, String>();
                    summaryItem.put("questionText", questionText);
                    summaryItem.put("audioPath", audioPath);
                    summaryItem.put("audioFileName", audioFileName);
                    summaryItem.put("status", "close");
                    summaryItem.put("questionId", String.valueOf(qId));
                    // The listed score is success.scoreDetails.Total.score and is missing when
                    // either object is absent. Tips are joined with a line break after each one,
                    // so two tips produce two lines.
                    JSONObject scoreDetails = successObject.optJSONObject("scoreDetails");

                    if (scoreDetails != null) {
                        JSONObject scoreObject = scoreDetails.optJSONObject("Total");
                        if (scoreObject != null) {
                            summaryItem.put("score", String.valueOf(scoreObject.optInt("score")));
                        }
                    }


                    JSONArray tipsArray = successObject.optJSONArray("tips");

                    if (tipsArray != null) {
                        StringBuffer tipsBuffer = new StringBuffer();
                        for (int i = 0; i < tipsArray.length(); i++) {
                            tipsBuffer.append(tipsArray.getString(i));
                            tipsBuffer.append("\n");
                        }
                        summaryItem.put("tips", tipsBuffer.toString());
                    }
                    // questionHTML is stored under questionColor, and SummaryAdapter sets it as
                    // plain text.
                    summaryItem.put("questionColor", successObject.optString("questionHTML"));
                    summaryItems.add(summaryItem);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On Android 6.0 and later, returns true only when external write permission is granted;
     * otherwise it starts the request and returns false, and the answer arrives in
     * onRequestPermissionsResult. Below 6.0 it returns false without asking, and
     * checkForPermissions does not call it there.
     */
    public final boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS);
                return false;
            }
            return true;
        }
        return false;
    }

    public final void hideProgressAndShowEnd() {
        gameProgressBar.setVisibility(View.GONE);
        showEndPopup();
    }

    /**
     * Sets gameData, zipFileName and questions for the current mode, and may finish the activity.
     * Homework mode reads the REPEAT_GAME_DATA preference and finishes at once when it is empty.
     * Practice mode reads the local read-and-listen data. A JSON error only prints its stack
     * trace, and a gameData without questions finishes the activity.
     */
    public final void loadGameData() {
        String levelData = null;
        if (isHomeWork) {
            levelData = Preferences.get(getApplicationContext(), "REPEAT_GAME_DATA", "");
            if ("".equalsIgnoreCase(levelData)) {
                finish();
                return;
            }
        } else {
            FetchDataLocally offlineData = new FetchDataLocally();
            levelData = offlineData.getLocalReadNListenData(getApplicationContext());
            // A non-empty READNLISTEN_JSON_DATA preference replaces the locally fetched data.
            if (!Preferences.get(com.SyleNex.practice.readnrepeat.ReadNRepeatGame.this, "READNLISTEN_JSON_DATA", "").equalsIgnoreCase("")) {
                levelData = Preferences.get(com.SyleNex.practice.readnrepeat.ReadNRepeatGame.this, "READNLISTEN_JSON_DATA", "");
            }
        }

        try {
            // convert JSON response to JSON and fetch result array.
            JSONObject jsonResult = new JSONObject(levelData);
            // Homework data holds a single level directly under data, and its level key may
            // replace gameLevel. Practice data holds every level keyed by its number, so level 3
            // reads data["3"].
            if (isHomeWork) {
                gameData = jsonResult.getJSONObject("data");
                if (gameData.has("level")) {
                    this.gameLevel = gameData.getInt("level");
                }
                zipFileName = gameData.getString("filename");
            } else {
                gameData = jsonResult.getJSONObject("data").getJSONObject(String.valueOf(gameLevel));
                zipFileName = gameData.getString("filename");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // questions is set to an empty array before the check, so later code can call length on it
        // even after the finish call below.
        questions = new JSONArray();
        if (gameData != null && gameData.has("questions")) {
            try {
                questions = gameData.getJSONArray("questions");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            finish();
        }
    }

    /**
     * Leaves the answer popup and moves on, but only when the popup is showing. It greys and fades
     * the five clouds, restores the mic look, hides the rms circles and gradient, and slides the
     * popup out; the end of that slide calls animateQuestionComplete, which loads the next
     * question. When loadNextQuestion calls this method, the popup has just been hidden, so
     * nothing repeats.
     */
    public final void dimClouds() {
        if (answerLayout.getVisibility() == View.VISIBLE) {
            ((ImageView) findViewById(R.id.cloud1)).setColorFilter(Color.parseColor("#cccccc"));
            ((ImageView) findViewById(R.id.cloud2)).setColorFilter(Color.parseColor("#cccccc"));
            ((ImageView) findViewById(R.id.cloud3)).setColorFilter(Color.parseColor("#cccccc"));
            ((ImageView) findViewById(R.id.cloud4)).setColorFilter(Color.parseColor("#cccccc"));
            ((ImageView) findViewById(R.id.cloud5)).setColorFilter(Color.parseColor("#cccccc"));
            findViewById(R.id.cloud1).setAlpha(0.2f);
            findViewById(R.id.cloud2).setAlpha(0.2f);
            findViewById(R.id.cloud3).setAlpha(0.2f);
            findViewById(R.id.cloud4).setAlpha(0.2f);
            findViewById(R.id.cloud5).setAlpha(0.2f);
            micText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.ca_red));
            rmsCircleInner.setVisibility(View.GONE);
            rmsCircleOuter.setVisibility(View.GONE);
            recordButton.setBackgroundResource(R.drawable.circle_light_blue);
            findViewById(R.id.blueBgGradient).setVisibility(View.GONE);
            // setFillAfter keeps the popup on its last frame until the listener hides it, so it
            // does not flash back in between.
            Animation closePopup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.unlimited_practice_popup_out);
            closePopup.setFillAfter(true);
            closePopup.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // An ended set is marked ended only after this call, so clearAnimation would end it again.
                    animation.setAnimationListener(null);
                    answerLayout.clearAnimation();
                    answerLayout.setVisibility(View.GONE);
                    animateQuestionComplete();
                }
            });
            answerLayout.startAnimation(closePopup);
        }
    }

    public final void prepareSlideAnimations() {
        TranslateAnimation slideUpAnimation = new TranslateAnim(0, -screenHeight * density, 0, 0);
        slideUpAnimation.setDuration(500);
        slideUpAnimation.setStartOffset(500);
        slideUpAnimation.setFillAfter(true);
        slideUpAnimation.setInterpolator(new OvershootInterpolator());

        TranslateAnimation slideDownAnimation = new TranslateAnim(0, screenHeight * density, 0, 0);
        slideDownAnimation.setDuration(500);
        slideDownAnimation.setStartOffset(500 + 100);
        slideDownAnimation.setFillAfter(true);
        slideDownAnimation.setInterpolator(new OvershootInterpolator());

    }

    /**
     * Every finished question is counted into completedQuestions, and one scored below 50 into
     * failedCoins; coins earned are counted separately by the next-question button. The question
     * and hint fade over 500 ms while
     * the big circle shrinks, and the next question loads only when that shrink ends.
     */
    public final void animateQuestionComplete() {
        // tapCount is still the score of the take being moved past: 42 adds one failed coin, and
        // 50 adds none.
        if (tapCount < 50) {
            failedCoins++;
        }
        completedQuestions.add(1);
        AlphaAnimation questionPopOut = new AlphaAnimation(1f, 0f);
        questionPopOut.setDuration(500);
        questionPopOut.setFillAfter(true);
        questionTextView.setVisibility(View.VISIBLE);
        questionTextView.startAnimation(questionPopOut);


        AlphaAnimation hintDissapear = new AlphaAnimation(1f, 0);
        hintDissapear.setDuration(500);
        hintDissapear.setFillAfter(true);
        hintText.setVisibility(View.VISIBLE);
        hintText.startAnimation(hintDissapear);


        // Shrinks the big circle to nothing about its own centre (pivot 0.5, 0.5). Its end
        // listener is the only place that loads the next question.
        ScaleAnimation questionDifferent = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        questionDifferent.setDuration(500);
        questionDifferent.setFillAfter(true);
        questionDifferent.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                bigCircle.clearAnimation();
                bigCircle.setVisibility(View.GONE);
                loadNextQuestion();
            }
        });
        bigCircle.startAnimation(questionDifferent);
        bigCircle.setVisibility(View.VISIBLE);

        // The small circle starts 200 ms later and runs for 300 ms, so both circles finish
        // together at 500 ms.
        ScaleAnimation smallCircleOut = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        smallCircleOut.setStartOffset(200);
        smallCircleOut.setDuration(300);
        smallCircleOut.setFillAfter(true);
        smallCircleOut.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                smallCircle.clearAnimation();
                smallCircle.setVisibility(View.GONE);
            }
        });
        smallCircle.startAnimation(smallCircleOut);

    }

    /**
     * Ends the current take, whether the finger lifted, the touch was cancelled or the slide went
     * far enough. The timer is cancelled first, and stopRecording runs before recordedMillis is
     * reset, so stopRecording still sees how long the take lasted and can choose between Try again
     * and scoring. The rest of the method restores the recording UI.
     */
    public final void cancelRecordingInternal() {
            // Only the first stop after each press takes effect. The slide-cancel path and the
            // following ACTION_UP would otherwise both stop the same take.
            if(stopRequested) {
            return;
        }
        stopRequested = true;
        if(recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
        stopRecording();
        // Waits 100 ms so that an amplitude update still queued on the UI thread, which would show
        // the circles again, has run before they are reset to scale 1 and hidden.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                rmsCircleInner.setScaleX(1f);
                rmsCircleInner.setScaleY(1f);
                rmsCircleOuter.setScaleX(1f);
                rmsCircleOuter.setScaleY(1f);
                rmsCircleInner.clearAnimation();
                rmsCircleOuter.clearAnimation();
                rmsCircleInner.setVisibility(View.GONE);
                rmsCircleOuter.setVisibility(View.GONE);
            }
        }, 100);
        recordedMillis = 0;
        recordingTimerText.setText("0 sec / 10 sec");
        micPulseView.clearAnimation();
        waveView.clearAnimation();
        recordButton.clearAnimation();
        // Gives the same 100 ms buzz as the start of a take, marking the stop.
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        AlphaAnimation fade = new AlphaAnimation(0f,1f);
        fade.setDuration(200);
        fade.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        ScaleAnimation scaleUp = new ScaleAnimation(0f,1f,0f,1f, ScaleAnimation.RELATIVE_TO_SELF, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleUp.setDuration(100);
        scaleUp.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        // After 200 ms, the recording strip slides off and the record button shrinks from 1.5x
        // back to normal size while shifting home.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation slideInLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
                slideInLeft.setDuration(200);
                TranslateAnimation translateOnZ = null;
                slideInLeft.setAnimationListener(new CAAnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        recordingLayoutContainer.setVisibility(View.GONE);
                        recordingLayout.setVisibility(View.GONE);
                    }
                });
                ScaleAnimation scale = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scale.setDuration(200);
                scale.setFillAfter(true);
                scale.setAnimationListener(new CAAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                // lp.rightMargin holds the last drag offset when a slide cancelled the take;
                // ACTION_UP has already reset it to 5 dp, which makes the shift zero. For example,
                // a 200 px margin at density 2 gives a 190 px shift. The end listener then writes
                // the 5 dp margins for real and clears the animation.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                translateOnZ = new TranslateAnimation(0.0f, lp.rightMargin - (density * 5), 0.0f, 0.0f);
                translateOnZ.setFillAfter(true);
                translateOnZ.setDuration(200);
                translateOnZ.setAnimationListener(new CAAnimationListener(){
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);
                        RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                        layoutParams.rightMargin = (int) (density * 5);
                        layoutParams.topMargin = (int) (density * 5);
                        recordButton.requestLayout();
                        recordButton.clearAnimation();
                        FrameLayout.LayoutParams circleParams =  (FrameLayout.LayoutParams) rmsCircleInner.getLayoutParams();
                        circleParams.rightMargin = (int) (density * 5);
                        rmsCircleInner.requestLayout();
                        circleParams =  (FrameLayout.LayoutParams) rmsCircleOuter.getLayoutParams();
                        circleParams.rightMargin = (int) (density * 5);
                        rmsCircleOuter.requestLayout();
                    }
                });
                // AnimationSet(true) applies one overshoot interpolator to both the scale-down and
                // the shift.
                AnimationSet popUp = new AnimationSet(true);
                popUp.setInterpolator(new OvershootInterpolator());
                popUp.addAnimation(scale);
                popUp.addAnimation(translateOnZ);
                recordingLayoutContainer.startAnimation(slideInLeft);
                recordButton.startAnimation(popUp);
            }
        }, 200);
    }

    /**
     * A level counts as downloaded when its folder under the app files directory exists and lists
     * at least one entry. A folder that cannot be listed (a null listing) counts as missing, so
     * onStart downloads it again.
     */
    public final boolean isLevelDownloaded() {
        boolean retValue = true;
        File levelFile = new File(getFilesDir() +"/ReadRepeat/level" + (gameLevel));
        if (levelFile.exists()) {
            File[] files = levelFile.listFiles();
            if (files == null)
                retValue = false;
            else
                retValue = files.length > 0;
        } else {
            retValue = false;
        }

        return retValue;
    }

    /**
     * Loads five effects and keeps their ids by name in soundIds. onDestroy releases the player.
     */
    public final void loadSoundEffects() {
        soundPlayer = new CASoundPlayer(this, 5);
        soundIds = new Bundle();
        soundIds.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        soundIds.putInt("quiz_wrong", soundPlayer.load(R.raw.quiz_wrong, 1));
        soundIds.putInt("trumpet", soundPlayer.load(R.raw.trumpet, 1));
        soundIds.putInt("tap_low", soundPlayer.load(R.raw.tap_low1, 1));
        soundIds.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * Used when SpeakingSyncTask ends without finishing. It shows the finished-test message and
     * the try-again link in place of the progress bar and percentage.
     */
    public final void showUploadRetry() {
        informationText.setText(getResources().getString(R.string.test_app_test_completed_text2));
        tryUploadAgainText.setVisibility(View.VISIBLE);
        pendingUploadsBar.setVisibility(View.GONE);
        pendingUploadsLabel.setVisibility(View.GONE);
    }

    /**
     * Relaunches with the intent that started this instance, so the same level, mode and homework
     * extras apply, and then finishes the current instance.
     */
    public final void restartGame() {
        Intent intent = getIntent();
        startActivity(intent);
        finish();
    }

    public final void vibrateDevice() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
    }

    /**
     * Wires every control on the game screen. onCreate calls it after loadGameData because the
     * play button's handler reads questions. It also creates completedQuestions, which
     * animateQuestionComplete adds to.
     */
    public final void setupListeners() {
        Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
        pulse.setDuration(500);
        recordButton.startAnimation(pulse);
        completedQuestions = new ArrayList<>();
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once, so a second tap during the 600 ms slide cannot start the game
                // twice.
                playButton.setEnabled(false);
                TranslateAnimation slideDown = new TranslateAnim(0, 0, 0, screenHeight * density);
                slideDown.setDuration(600);
                slideDown.setInterpolator(new AnticipateInterpolator());
                slideDown.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        startScreenLayout.clearAnimation();
                        startScreenLayout.setVisibility(View.GONE);
                        hintText.setText(com.SyleNex.practice.readnrepeat.ReadNRepeatGame.this.getResources().getString(R.string.readnlisten_game_hint_text));
                        findViewById(R.id.gameLayout).setVisibility(View.VISIBLE);
                        gameProgressBar.setVisibility(View.VISIBLE);
                        // The bar starts at the question count; updateProgress takes over once
                        // loadNextQuestion runs.
                        gameProgressBar.setProgress(questions.length());
                        loadNextQuestion();
                    }
                });
                findViewById(R.id.startScreenBottomBar).startAnimation(slideDown);
                TranslateAnimation slideUp = new TranslateAnim(0, 0, 0, -screenHeight * density);
                slideUp.setDuration(600);
                slideUp.setInterpolator(new AnticipateInterpolator());
                findViewById(R.id.headingText).startAnimation(slideUp);
            }
        });
        // Swallows clicks on the start screen
        startScreenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        nextQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is stored on a worker thread, keeping the database write off the UI
                // thread, while dimClouds starts the exit animation on the UI thread straight
                // away.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        recordSpeakingResponseInternal(scoreResponse, questionId);
                        // A take scored 50 or more (tapCount, the total of the last scoring) adds a coin.
                        if (tapCount >= 50) {
                            coinsEarned = coinsEarned + 1;
                        }
                    }
                });
                thread.start();
                dimClouds();
            }
        });
        // Leaves the summary for the end popup: the summary slides out to the left and the end
        // popup slides in from the right.
        findViewById(R.id.continueReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
                slideOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.GONE);
                    }
                });
                summaryScreen.startAnimation(slideOut);
                final Animation slideInEndPopup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                slideInEndPopup.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopUpLayout.clearAnimation();
                    }
                });
                endPopUpLayout.startAnimation(slideInEndPopup);

            }
        });
        dismissPopupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPopupLayout.setVisibility(View.GONE);
            }
        });
        // Both exit-popup buttons end this instance. One restarts the same level; the other just
        // closes with a reverse slide.
        startAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartGame();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        // Acts only while the answer popup is showing. It closes the popup and re-enables the
        // record button for the same question. questionIndex and serialNumber are unchanged, so
        // the next take reuses the same file name, and audioParameters deletes the old file first.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerLayout.getVisibility() == View.VISIBLE) {
                    Animation closePopup = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.unlimited_practice_popup_out);
                    closePopup.setFillAfter(true);
                    closePopup.setAnimationListener(new CAAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            answerLayout.clearAnimation();
                            answerLayout.setVisibility(View.GONE);
                        }
                    });
                    answerLayout.startAnimation(closePopup);
                    prepareSlideAnimations();
                    micText.setText(com.SyleNex.practice.readnrepeat.ReadNRepeatGame.this.getResources().getString(R.string.listennrepeat_game_hint_text1));
                    recordButton.setEnabled(true);
                    recordButton.setBackgroundResource(R.drawable.circle_light_blue_20);
                    findViewById(R.id.blueBgGradient).setVisibility(View.VISIBLE);
                }

            }
        });
        recordButton.setClickable(true);
        // Drives recording through press, slide and release. Every event returns true, so the
        // button keeps receiving the whole gesture.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            // Raw screen x in pixels at ACTION_DOWN; move events measure the leftward slide from
            // it.
            public float downStickerX = 0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                recordButton.clearAnimation();
                // A cancelled gesture, for example a parent taking over, stops the take like a
                // release and lets the parent intercept touches again.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    recordButton.getParent().requestDisallowInterceptTouchEvent(false);
                    cancelRecordingInternal();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    recordButton.getParent().requestDisallowInterceptTouchEvent(false);
                    // Snaps the button back to a 5 dp right margin and the rms circles to 85 dp
                    // from the right edge, the layout set in onCreate. At 360 dp and density 2 the
                    // circles sit at 550 px.
                    RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                    layoutParams.rightMargin = (int) (density * 5);
                    recordButton.requestLayout();
                    FrameLayout.LayoutParams circleParams =  (FrameLayout.LayoutParams) rmsCircleInner.getLayoutParams();
                    circleParams.leftMargin = (int) ((screenWidth - 80 - 5) * density);
                    rmsCircleInner.requestLayout();
                    circleParams =  (FrameLayout.LayoutParams) rmsCircleOuter.getLayoutParams();
                    circleParams.leftMargin = (int) ((screenWidth - 80 - 5) * density);
                    rmsCircleOuter.requestLayout();
                    // Releasing the button is the normal way a recording ends. cancelRecordingInternal
                    // stops it, and stopRecording then decides whether it is long enough to score.
                    if (checkForPermissions()) {
                        cancelRecordingInternal();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Disable touch events on the parent layout / pager
                    recordButton.getParent().requestDisallowInterceptTouchEvent(true);
                    downStickerX = event.getRawX();
                    // Recording starts only when permissions are in place. Otherwise
                    // checkForPermissions has asked for them and this press is ignored.
                    if (checkForPermissions()) {
                        stopRequested = false;
                        vibrateDevice();
                        beginRecording();

                        // The blue fill expands only on the first press for a question; retries
                        // skip it.
                        if(!recordingStarted) {
                            recordingStarted = true;
                            expandFillCircle();
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE && !stopRequested) {
                    // Sliding left far enough cancels the recording
                    float currentX = event.getRawX();
                    // deltaX is positive when the finger moves left. At 360 dp and density 2, the
                    // cancel point is 720 / 3 = 240 px. Below that the button follows the finger:
                    // a 100 px slide gives a 100 px right margin and moves the circles to 560 -
                    // 100 = 460 px.
                    float deltaX = downStickerX - currentX;
                    if (deltaX >= (screenWidth * density)/3) {
                        slideCancelled = true;
                        cancelRecordingInternal();
                    }  else {
                        RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams) recordButton.getLayoutParams();
                        layoutParams.rightMargin = (int) deltaX;
                        recordButton.requestLayout();
                        FrameLayout.LayoutParams circleParams =  (FrameLayout.LayoutParams) rmsCircleInner.getLayoutParams();
                        circleParams.leftMargin =(int) ((screenWidth - 80) * density - deltaX);
                        rmsCircleInner.requestLayout();
                        circleParams =  (FrameLayout.LayoutParams) rmsCircleOuter.getLayoutParams();
                        circleParams.leftMargin = (int) ((screenWidth - 80) * density - deltaX);
                        rmsCircleOuter.requestLayout();
                    }

                
                }
                return true;
            }
        });
        tryUploadAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Dims the link to half opacity while it is pressed. Returning false lets the click
        // listener still fire.
        tryUploadAgainText.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {
                    tryUploadAgainText.setAlpha(0.5f);
                } else {
                    tryUploadAgainText.setAlpha(1f);
                }
                return false;
            }
        });
        tryUploadAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the sync only when online, restoring the progress views that
                // showUploadRetry hid.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    informationText.setText(com.SyleNex.practice.readnrepeat.ReadNRepeatGame.this.getResources().getString(R.string.test_app_test_completed_text1));
                    tryUploadAgainText.setVisibility(View.GONE);
                    pendingUploadsLabel.setVisibility(View.VISIBLE);
                    pendingUploadsBar.setVisibility(View.VISIBLE);
                    startSyncTask();
                } else {
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });
        recordedAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(audioPath);
            }
        });
        // Plays the level's recording for this question if it was unzipped; otherwise the question
        // text is spoken through text to speech.
        originalAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String audioFile = getFilesDir() +"/ReadRepeat/level" + (gameLevel) + "/" + audioFileName;
                File mAudioFile = new File(audioFile);
                if(mAudioFile.exists()) {
                    playAudio(audioFile);
                } else {
                    playTTS(questionText);
                }
            }
        });

        return;
    }

    /**
     * Builds audioPath for the next take and removes any old file there. The folder is per level
     * on external storage and is created when missing. The name is serialNumber + 1 plus the
     * format's extension, so serialNumber 3 with WAV gives 4.wav. These names contain no
     * underscore, which onDestroy relies on when it deletes them.
     */
    public void audioParameters() {
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String audioPathDir = "/HelloEnglish/ReadNRepeatGame/level" + (gameLevel);
        File file = new File(audioPath , audioPathDir);

        // if path doesn't exists, create folders
        if (!file.exists()) {
            file.mkdirs();
        }
        if (useMp3Format) {
            audioPath = file.getAbsolutePath() + "/" + (serialNumber + 1) + ".mp3";
        } else {
            audioPath = file.getAbsolutePath() + "/" + (serialNumber + 1) + ".wav";
        }

        System.out.println("kelmor mFileName:" + audioPath);
        File file1 = new File(audioPath);
        if (file1.exists()) {
            file1.delete();
        }
    }

    /**
     * Adds 1000 to the level in mode 0, so the two modes report different numbers: level 3 sends
     * number=1003 in mode 0 and number=3 otherwise.
     */
    public final void sendCompletionEvent() {
        int input = (practiceMode == 0 ? (gameLevel + 1000) : gameLevel);
        String eventName = "ListenNRepeatGame completed";
        String details = "number=" + input;
        CAAnalyticsUtility.sendEvent("Games", eventName, details);
    }

    /**
     * Start-screen text about the coins available and the best so far. Available coins are min(10,
     * question count) times the per-question value, which is 1 in mode 0. The stored best is
     * capped at that total. A best of -1 or less gives the first-time text, a best equal to the
     * total gives the maximum text, and anything else gives the text with the total, the best and
     * the gap.
     */
    public final void showStartScore() {
        int numbQuestions = Math.min(10, questions.length());
        int equivalentCoins = (practiceMode == 0) ? 1 : getEquivalentCoins();
        int lastHighestScore = getLastHighestEarnedCoins();
        int numbCoins = numbQuestions * equivalentCoins;
        lastHighestScore = Math.min(numbCoins, lastHighestScore);
        String scoreMsg;
        String scoreMsgFormat;
        // Example: 12 questions in mode 0 with a best of 7 gives a total of 10, so the last branch
        // shows 10, 7 and 3.
        if (lastHighestScore <= -1) {
            scoreMsgFormat = getString(R.string.coins_game_last_score_0);
            scoreMsg = String.format(Locale.US, scoreMsgFormat, numbCoins);
        } else if (lastHighestScore == numbCoins) {
            scoreMsgFormat = getString(R.string.coins_game_last_score_max);
            scoreMsg = String.format(Locale.US, scoreMsgFormat, numbCoins);
        } else {
            // The score is higher than 0 and lower than max
            scoreMsgFormat = getString(R.string.coins_game_last_score_any);
            scoreMsg = String.format(Locale.US, scoreMsgFormat, numbCoins, lastHighestScore, (numbCoins - lastHighestScore));
        }
        startScoreText.setVisibility(View.VISIBLE);
        startScoreText.setText(scoreMsg);
    }

    /**
     * Returns true when recording may start. On 6.0 and later the microphone is checked first; if
     * it is missing, the method asks once and returns false. With the microphone granted, the
     * result is checkStoragePermission's, which may raise its own request. Below 6.0 permissions
     * are granted at install, so it returns true.
     */
    public boolean checkForPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                if(!permissionRequested) {
                    permissionRequested = true;
                    requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_PERMISSIONS);
                }
                return false;
            }

            return checkStoragePermission();

        }
        return true;

    }

    /**
     * Called from showEndPopup. It stores coinsEarned when it beats the stored best for this
     * level, applies any homework bonus, and writes the coins-won line plus getScoreFeedback's
     * line to endPopupText. The best is read before the update, so the feedback compares against
     * the previous best.
     */
    public void checkScoreToUpdate() {
        int lastHighestScore = getLastHighestScore();
        if (coinsEarned > lastHighestScore) { // If the new score is higher.
            // Update the money database.
            updateScore(coinsEarned);
        }
        if (isHomeWork) {
            updateHomeWorkScore();
        }
        String scoreText = getString(R.string.coins_won);
        scoreText = String.format(Locale.US, scoreText, coinsEarned);
        scoreText = scoreText + "\n" + getScoreFeedback(coinsEarned, failedCoins, (lastHighestScore));
        endPopupText.setText(scoreText);
    }

    /**
     * Non-cancellable dialog for a permission denied with no rationale allowed. Accepting opens
     * this app's settings page, or the general app list if that page cannot be opened, and
     * finishes the activity either way. Theme_Material_Light_Dialog exists from Android 5.0, which
     * the annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showSettingsDialog(int stringId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(stringId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                try {
                    //Open the specific App Info page:
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);

                } catch (ActivityNotFoundException e) {
                    //Open the generic Apps page:
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);

                }
                finish();
            }
        });
        builder.create();
        // The dialog is shown only while the activity has not been destroyed.
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }


    // Downloads the level's zip file and unzips it into the level folder
    public void downloadSoundFiles() {
        // The zip is saved under ReadRepeat in the app files directory, unzipped into
        // ReadRepeat/level<N>/ (the folder isLevelDownloaded checks) and then deleted. The method
        // runs on the thread started by onStart, and every view change goes through runOnUiThread.
        String fileName = getFilesDir() + "/ReadRepeat/" + zipFileName;
        String fileUrl = BASE_PATH + zipFileName;
        String folder = getFilesDir() +"/ReadRepeat/level" + (gameLevel) + "/";
        HttpURLConnection connnection = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            File audioFile = new File(fileName);
            // Any earlier zip is removed, so the download always writes a fresh file.
            audioFile.delete();
            if (audioFile.exists() == false) {
                URL mUrlObj = new URL(CAServerInterface.target(fileUrl));
                connnection = (HttpURLConnection) mUrlObj.openConnection();
                connnection.connect();
                input = new BufferedInputStream(connnection.getInputStream());
                audioFile.getParentFile().mkdirs();

                // create a new file
                if(!audioFile.exists()) {
                    audioFile.createNewFile();
                }
                output = new FileOutputStream(audioFile);
                // The content length becomes the bar's maximum. The bar then shows bytes and the
                // label shows a whole percentage: 409600 of 819200 bytes is 50%.
                final int totalSize = connnection.getContentLength();

                runOnUiThread(new Runnable() {
                    public void run() {
                        progressBar.setMax(totalSize);
                    }
                });
                byte data[] = new byte[4096];
                int downloadedSize = 0;
                int bytesRead;

                while ((bytesRead = input.read(data)) > 0) {
                    downloadedSize += bytesRead;
                    // writing data to file
                    output.write(data, 0, bytesRead);
                    final int downloadStatus = (downloadedSize * 100) / totalSize;
                    final int downloaded = downloadedSize;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setProgress(Math.round(downloaded));
                            progressText.setText(downloadStatus + "%");
                        }
                    });
                }

                // flushing output
                output.flush();
                output.close();
                input.close();
                // Unzipping starts only after both streams are closed, so the archive is complete
                // on disk.
                FileUnzipper fileUnzipper = new FileUnzipper(fileName, folder, false);
                fileUnzipper.unzip();
                audioFile.delete();
                // The play button is shown and pulsed only here, after a successful unzip.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressLayout.setVisibility(View.GONE);
                            playButton.setVisibility(View.VISIBLE);
                            playButton.setEnabled(true);
                            Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                            pulse.setDuration(500);
                            findViewById(R.id.startScreenBottomBar).startAnimation(pulse);
                        } catch (Exception e) {

                        }
                    }
                });
            }
        } catch (Throwable e) {
            // Any failure is logged, the user is told and the screen closes. The play button is
            // shown only on the success path above.
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    finish();
                }
            });
        } finally {
            try {
                if (output != null)
                    output.close();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            try {
                if (input != null)
                    input.close();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            if (connnection != null)
                connnection.disconnect();
        }
        return;
    }

    /**
     * Grows a blue circle from the record button until it covers the screen, then swaps it for the
     * fixed gradient and turns the clouds and mic text white, the reverse of dimClouds. The circle
     * is twice the screen height on each side: at 640 dp and density 2 it is 2560 px, with margins
     * of -640 px left and -320 px top.
     */
    public final void expandFillCircle() {
        recordButton.setBackgroundResource(R.drawable.circle_light_blue_20);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fillColorView.getLayoutParams();
        layoutParams.width = (int) (screenHeight * density * 2);
        layoutParams.height = (int) (screenHeight * density * 2);
        layoutParams.leftMargin = -(int) (screenHeight * density * 2 / 4);
        layoutParams.topMargin = -(int) (screenHeight * density * 2 / 8);
        fillColorView.setLayoutParams(layoutParams);
        fillColorView.setBackgroundResource(R.drawable.readnrepeat_light_blue_circle_bg_gradient);
        // The pivot sits slightly above and left of centre at 0.5 - 10 / (2 x height in dp). At
        // 640 dp this is 0.5 - 10 / 1280, about 0.492.
        ScaleAnimation scaleUpFillColor = new ScaleAnimation(
                0f, 1f,
                0f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF,
                (float) (0.5 - (50 - 40) / (2 * screenHeight)),
                ScaleAnimation.RELATIVE_TO_SELF,
                (float) (0.5 - (50 - 40) / (2 * screenHeight)));
        scaleUpFillColor.setDuration(300);
        scaleUpFillColor.setFillAfter(true);
        scaleUpFillColor.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                fillColorView.clearAnimation();
                fillColorView.setVisibility(View.GONE);
                findViewById(R.id.blueBgGradient).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.cloud1)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView) findViewById(R.id.cloud2)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView) findViewById(R.id.cloud3)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView) findViewById(R.id.cloud4)).setColorFilter(Color.parseColor("#ffffff"));
                ((ImageView) findViewById(R.id.cloud5)).setColorFilter(Color.parseColor("#ffffff"));
                findViewById(R.id.cloud1).setAlpha(0.1f);
                findViewById(R.id.cloud2).setAlpha(0.1f);
                findViewById(R.id.cloud3).setAlpha(0.1f);
                findViewById(R.id.cloud4).setAlpha(0.1f);
                findViewById(R.id.cloud5).setAlpha(0.1f);
                micText.setTextColor(Color.parseColor("#ffffff"));
            }
        });
        fillColorView.startAnimation(scaleUpFillColor);
    }

    /**
     * Shows the question at questionIndex or ends the game. At most ten questions are played: the
     * game ends when questionIndex reaches 10 or the question count, so 15 questions stop after
     * ten and an empty list ends at once. It moves the bar to question questionIndex + 1, reads
     * text, sno, qid and FileName, then increments the index and re-arms the recorder.
     */
    public final void loadNextQuestion() {
        if (questionIndex < 10 && questionIndex != questions.length()) {
            updateProgress(questionIndex + 1);
            try {
                JSONObject questionObj = questions.getJSONObject(questionIndex);
                String question = questionObj.getString("Question_text");
                questionText = question;
                // A question without sno or qid keeps numbering and id from the previous one, as
                // described on the fields.
                if(questionObj.has("sno")) {
                    serialNumber = questionObj.optInt("sno");
                } else {
                    serialNumber++; // Load the next question serial number
                }

                if(questionObj.has("qid")) {
                    questionId = questionObj.optInt("qid");
                }

                if(questionObj.has("FileName")) {
                    audioFileName = questionObj.optString("FileName");

                }
                questionTextView.setText(question);
                // The answer popup repeats the question text.
                TextView textView = findViewById(R.id.questiontextInAnswer);
                textView.setText(question);
            } catch (JSONException e) {
                e.printStackTrace();

            }
            dimClouds();
            questionIndex++;
            // Clearing the flag lets the first press on this question expand the fill circle
            // again.
            recordingStarted = false;

            micText.setText(getResources().getString(R.string.listennrepeat_game_hint_text1));
            recordButton.setEnabled(true);
            tryAgainButton.setVisibility(View.VISIBLE);
            tryAgainButton.setEnabled(true);
            AlphaAnimation questionAppear = new AlphaAnimation(0, 1);
            questionAppear.setDuration(500);
            questionAppear.setFillAfter(true);
            questionTextView.setVisibility(View.VISIBLE);
            questionTextView.startAnimation(questionAppear);


            AlphaAnimation hintShow = new AlphaAnimation(0, 1);
            hintShow.setDuration(500);
            hintShow.setFillAfter(true);
            hintText.setVisibility(View.VISIBLE);
            hintText.startAnimation(hintShow);
        } else { // Game completed
            hideProgressAndShowEnd();
        }
    }

    /**
     * Called on ACTION_DOWN once permissions pass. It shows the recording strip, starts the
     * recorder and timer through startRecording, and after 200 ms slides the strip in from the
     * right while the button grows to 1.5x. If startRecording throws IllegalStateException, the
     * take is stopped at once through stopRecording.
     */
    public final void beginRecording() {
        if (stopRequested) {  // Cancelled before recording began.
            return;
        }
        recordButton.clearAnimation();
        recordingLayout.clearAnimation();
        recordingLayoutContainer.clearAnimation();
        recordingLayout.setVisibility(View.VISIBLE);
        recordingLayoutContainer.setVisibility(View.GONE);
        try {
            startRecording();
        } catch (IllegalStateException e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            stopRecording();
        }

        AlphaAnimation fade = new AlphaAnimation(1f,0f);
        fade.setDuration(200);
        fade.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        ScaleAnimation scaleDown = new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleDown.setDuration(100);
        scaleDown.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
            }
        });
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(100);
        recordButton.clearAnimation();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TranslateAnimation slideInLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0);
                slideInLeft.setDuration(200);
                slideInLeft.setAnimationListener(new CAAnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                        super.onAnimationStart(animation);
                        recordingLayoutContainer.setVisibility(View.VISIBLE);
                    }

                });
                ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scale.setInterpolator(new OvershootInterpolator(1.0f));
                scale.setDuration(200);
                scale.setFillAfter(true);
                recordingLayoutContainer.startAnimation(slideInLeft);
                recordButton.startAnimation(scale);
            }
        }, 200);

    }

    /**
     * Read by showEndPopup and updateHomeWorkScore as the coins for this round.
     */
    @Override
    public int getEarnedCoins() {
        return coinsEarned;
    }

    /**
     * Coins per question: 1 in mode 0, otherwise looked up by CoinsUtility with the key pair
     * "Lesson" and the level number.
     */
    public int getEquivalentCoins() {
        if (practiceMode == 0)
            return 1;

        return CoinsUtility.getEquivalentCoins(this, new String[]{ "Lesson",String.valueOf(gameLevel) }, true);
    }

    @Override
    public int getFailedToEarnedCoins() {
        return failedCoins;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return lastHighestCoins;
    }

    /**
     * Stored best for this level. The user id is the USER_EMAIL preference, then GCM_REG_ID, then
     * a fixed fallback string; saveEarnedCoins and updateScore use the same chain, so all three
     * read and write the same record.
     */
    public int getLastHighestScore() {
        DatabaseInterface di = new DatabaseInterface(this);
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        return di.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, gameLevel);
    }

    /**
     * Picks the feedback line shown under the coins-won text. A lastScore of -1 is treated as no
     * earlier score: the band comes from coins as a whole percentage of coins + failedCoins, so 6
     * and 4 give 60%, the 30 to 89 band. If both are 0, the division throws and the share counts
     * as 0. Equal scores get the equal text, any lower score gets the lower text.
     */
    public String getScoreFeedback(int coins, int failedCoins, int lastScore) {
        String scoreFeedbackString;
        if (coins >= (lastScore)) {
            if (lastScore == -1) {
                int percentageScoreFirstTime;
                try {
                    int totalCoins = coins + failedCoins;
                    percentageScoreFirstTime = (coins * 100) / (totalCoins);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);
                    } else {
                        // Outside debug mode the exception is sent as an analytics event instead
                        // of being printed.
                        CAAnalyticsUtility.sendEvent("Error", "Caught Exception", "gcm=" + Preferences.get(this, "GCM_REG_ID", "") + "&ex=" + e.getClass() + "&msg=" + e.getMessage() + "&localizedMsg=" + e.getLocalizedMessage());
                    }
                    percentageScoreFirstTime = 0;
                }

                String scoreFeedbackStringFormat;
                if (percentageScoreFirstTime < 30) {
                    scoreFeedbackStringFormat = getString(R.string.coins_first_score_0_to_29);
                } else if (percentageScoreFirstTime < 90) {
                    scoreFeedbackStringFormat = getString(R.string.coins_first_score_30_to_89);
                } else {
                    scoreFeedbackStringFormat = getString(R.string.coins_first_score_90_to_100);
                }
                scoreFeedbackString = String.format(Locale.US, scoreFeedbackStringFormat, (coins));

            } else if (coins == lastScore) {
                String scoreFeedbackStringFormat = getString(R.string.coins_scored_equal);
                scoreFeedbackString = String.format(Locale.US, scoreFeedbackStringFormat, coins);
            } else {
                // Score is more than the previous
                String scoreFeedbackStringFormat = getString(R.string.coins_scored_higher);
                // A higher score gets the previous best, the question total and the gain: 8 coins
                // after a best of 5 with 2 failed gives 5, 10 and 3.
                scoreFeedbackString = String.format(Locale.US, scoreFeedbackStringFormat, lastScore, (coins + failedCoins), (coins - lastScore));
            }
        } else {
            // This score is less than the previous.
            scoreFeedbackString = getString(R.string.coins_scored_lower);
        }
        return scoreFeedbackString;
    }

    /**
     * Explains why a permission is needed. Dismissing it leaves the game open, and because
     * permissionRequested was cleared, the next press of the record button asks again.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public final void showRationaleDialog(int stringId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog);
        builder.setCancelable(false);
        builder.setMessage(stringId);
        builder.setPositiveButton(R.string.unlock_confirm_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create();
        if (!CAUtility.isActivityDestroyed(this)) {
            builder.show();
        }
    }

    /**
     * Starts the recorder for the current take and the UI that follows it. audioParameters runs
     * first because both recorders write to audioPath; they are given 16000, the same value
     * submitRecording sends as samplerate. It then starts amplitude polling, replaces any earlier
     * timer, and starts the wave and blinking mic animations.
     */
    @TargetApi(16)
    public final void startRecording() {
        // Nothing starts, and isRecording is not set, unless the record button is in touch mode.
        if (!recordButton.isInTouchMode()) {
            return;
        }
        isRecording = true;
        micText.setText("Recording...");
        micLayout.setBackgroundResource(R.drawable.circle_red);

        audioParameters();

        if (!useMp3Format) {
            wavRecorder = new WavAudioRecorder(audioPath, 16000);
            wavRecorder.start();
        } else {
            mp3Recorder = new MP3AudioRecorder(audioPath, 16000);
            mp3Recorder.start();
        }
        startAmplitudePolling();
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }

        recordingTimer = new Timer();
        recordedMillis = 0;
        recordingTimerText.setText("0 sec / 10 sec");
        // Ticks every second starting at 1 s, on the Timer's own thread. Each tick adds 1000 ms
        // and posts the label, so three ticks read 3 sec / 10 sec. The task cancels itself once
        // the strip is hidden or recording has stopped.
        recordingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(recordingLayout.getVisibility() == View.VISIBLE && isRecording) {
                    recordedMillis = recordedMillis + 1000;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String seconds = (recordedMillis / 1000) + " sec / 10 sec";
                            recordingTimerText.setText(seconds);
                        }
                    });
                } else {
                    cancel();
                }
            }
        }, 1000, 1000);
        // The wave slides in from its parent's right edge every 1.5 s and repeats until
        // cancelRecordingInternal clears it. The red mic dot fades in over 500 ms on repeat.
        TranslateAnimation translateWave = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        translateWave.setDuration(1500);
        translateWave.setStartTime(1000);
        translateWave.setStartOffset(300);
        translateWave.setRepeatCount(-1);
        waveView.startAnimation(translateWave);

        AlphaAnimation blinkPulse = new AlphaAnimation(0f, 1f);
        blinkPulse.setDuration(500);
        blinkPulse.setFillAfter(true);
        blinkPulse.setStartOffset(500);
        blinkPulse.setStartTime(1000);
        blinkPulse.setRepeatCount(-1);
        micPulseView.startAnimation(blinkPulse);
    }

    // Polls the microphone amplitude on a background thread to animate the rms circles
    public final void startAmplitudePolling() {
        // A new thread and handler are made for each take; stopRecording removes the poller and
        // quits the thread.
        timerThread = new HandlerThread("testTimeHandlerThread");
        timerThread.start();
        timerHandler = new Handler(timerThread.getLooper());
        //Start the initial runnable task by posting through the handler
        timerHandler.post(amplitudePoller);

    }

    /**
     * Stops the recorder and the polling thread, then decides what happens to the take. A slide
     * cancel, or less than 1000 ms recorded, shows Try again and re-enables the button; otherwise
     * the file goes to startScoreUpload. Releasing after 0.8 s leaves recordedMillis at 0, because
     * the first tick comes at 1 s.
     */
    public final void stopRecording() {
        isRecording = false;
        micText.setText("Recorded");
        micLayout.setBackgroundResource(R.drawable.circle_grey);
        try {
            if (timerHandler != null) {
                timerHandler.removeCallbacks(amplitudePoller);
                timerHandler = null;
            }
            if (timerThread != null) {
                timerThread.quit();
                timerThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!useMp3Format) {
            if (wavRecorder != null) {
                wavRecorder.stop();
            }
        } else if (mp3Recorder != null) {
            mp3Recorder.stop();
        }
        rmsCircleInner.setVisibility(View.GONE);
        rmsCircleOuter.setVisibility(View.GONE);
        if (slideCancelled || recordedMillis < 1000) {
            micText.setText("Try again");
            recordButton.setEnabled(true);
        } else {
            startScoreUpload();
        }
        // Cleared here so a slide cancel affects only one take.
        slideCancelled = false;
    }

    /**
     * Sends the take for scoring when online; otherwise it shows a network toast. A running upload
     * is cancelled, so only the newest reply reaches onPostExecute. The spinning ring shows until
     * then, and the thread-pool executor lets the upload run alongside SpeakingSyncTask.
     */
    public final void startScoreUpload() {
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            if (scoreTask != null) {
                scoreTask.cancel(true);
            }
            Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
            processingRing.startAnimation(rotate);
            processingRing.setVisibility(View.VISIBLE);
            recordButton.setBackgroundResource(R.drawable.circle_grey);
            scoreTask = new ScoreUploadTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                scoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                scoreTask.execute();
            }
        } else {
            CAUtility.showToast(getString(R.string.network_error_1));
        }
    }

    /**
     * Each row's audio and score blocks are a third of the screen width minus 48 dp high: at 360
     * dp and density 2, (312 x 2) / 3 = 208 px. The height is set before any adapter exists
     * because getView applies it only when it inflates new rows. An existing adapter is simply
     * refreshed.
     */
    public final void showSummaryList() {
        summaryItemHeight = (int) ((((screenWidth - 48) * density)) / 3);
        SummaryAdapter adapter = (SummaryAdapter) summaryList.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SummaryAdapter();
            summaryList.setAdapter(adapter);
            summaryList.setOnItemClickListener(adapter);
        }

    }

    /**
     * Daily-task key per mode: level 3 gives URNRG-3 in mode 0, 12RNRG-3 for organization 12, and
     * LRNRG-3 otherwise.
     */
    public final void markDailyTaskCompleted() {
        if (practiceMode == 0) {
            dailyTask.updateCompletedTask("URNRG-" + gameLevel);
        } else if (organization != 0) {
            dailyTask.updateCompletedTask(organization + "RNRG-" + gameLevel);
        } else {
            dailyTask.updateCompletedTask("LRNRG-" + gameLevel);
        }
    }

    /**
     * Writes coinsEarned for this level when it beats the stored best, using the same user-id
     * chain as getLastHighestScore.
     */
    public final void saveEarnedCoins() {
        DatabaseInterface di = new DatabaseInterface(this);
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        int lastHighestScore = di.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, gameLevel);
        if (coinsEarned > lastHighestScore) { // If the new score is higher.
            // Update the money database.
            di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, gameLevel, coinsEarned);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Back only toggles the exit popup; leaving the game goes through that popup's exit button.
     */
    @Override
    public void onBackPressed() {
        if (exitPopupLayout.getVisibility() == View.VISIBLE) {
            exitPopupLayout.setVisibility(View.GONE);
        } else {
            exitPopupLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Setup order matters here. Views are looked up first, then intent extras are read, then the
     * stored best goes into lastHighestCoins, then loadGameData runs before showStartScore and
     * setupListeners, which both read questions. summaryItems is created before any reply can be
     * stored.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readnrepeat_game);
        String cpuArchitecture = CAUtility.getCPUArch();
        // MP3 recording is used only on the two ARM ABIs named here; other CPUs record WAV.
        useMp3Format = "armeabi-v7a".equalsIgnoreCase(cpuArchitecture) || "arm64-v8a".equalsIgnoreCase(cpuArchitecture);
        // Locks the current orientation so a rotation cannot recreate the activity and drop the
        // game state held in fields.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        density = getResources().getDisplayMetrics().density;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels / density;
        screenWidth = outMetrics.widthPixels / density;
        startScreenLayout = findViewById(R.id.startScreenLayout);
        playButton = findViewById(R.id.playButtonInStartPopup);
        progressLayout = findViewById(R.id.progressLayout);
        progressBar = findViewById(R.id.progress_bar);
        progressText = findViewById(R.id.progress_text);
        hintText = findViewById(R.id.hintText);
        questionTextView = findViewById(R.id.questionTextView);
        startScoreText = findViewById(R.id.startScoreText);
        answerLayout = findViewById(R.id.answerLayout);
        bigCircle = findViewById(R.id.bigCircle);
        smallCircle = findViewById(R.id.smallCircle);
        tryAgainButton = findViewById(R.id.tryAgainButton);
        nextQuestionButton = findViewById(R.id.nextQuestionButton);
        fillColorView = findViewById(R.id.fillColorView);
        micLayout = findViewById(R.id.micLayout);
        micText = findViewById(R.id.mic_text);
        rmsLevelLayout = findViewById(R.id.rmsLevel);
        processingRing = findViewById(R.id.processingRing);
        rmsCircleInner = findViewById(R.id.whiteCircle5);
        rmsCircleOuter = findViewById(R.id.whiteCircle6);
        recordingLayout = findViewById(R.id.recording_layout);
        recordingLayoutContainer = findViewById(R.id.recording_layout_container);
        recordingTimerText = findViewById(R.id.recording_timer_text);
        waveView = findViewById(R.id.wave);
        micPulseView = findViewById(R.id.mic_red);
        recordButton = findViewById(R.id.bTextMessageSend);
        // Divisor used by onRmsChanged: an amplitude of 32762 gives 0.5.
        maxAmplitude = 65524f;

        // Sized to the screen width plus 50 dp and moved 25 dp left, so it overhangs both sides
        // equally. At 640 x 360 dp and density 2 it is 820 px wide, with a top margin of (640 -
        // 410 - 260) x 2 / 2 = -30 px.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bigCircle.getLayoutParams();
        layoutParams.width = (int) ((screenWidth + 50) * density);
        layoutParams.height = (int) ((screenWidth + 50) * density);
        layoutParams.leftMargin = (int) (-25 * density);
        layoutParams.topMargin = (int) ((screenHeight - (screenWidth + 50) - 200 - 60) * density / 2);
        bigCircle.setLayoutParams(layoutParams);
        summaryScreen = findViewById(R.id.summaryScreen);
        summaryList = findViewById(R.id.summaryList);
        reviewAgainText = findViewById(R.id.reviewAgain);
        exitPopupLayout = findViewById(R.id.exitPopupLayout);
        dismissPopupText = findViewById(R.id.dismis_popup);
        startAgainButton = findViewById(R.id.startAgainInQuitPopup);
        exitButton = findViewById(R.id.exitInQuitPopup);
        answerDescriptionText = findViewById(R.id.answerDescription);
        pronunciationMaxText = findViewById(R.id.pronunciationMax);
        speechMaxText = findViewById(R.id.speechMax);
        punctuationMaxText = findViewById(R.id.punctuationMax);
        totalMaxText = findViewById(R.id.totalMax);
        pronunciationScoreText = findViewById(R.id.pronunciationScore);
        speechScoreText = findViewById(R.id.speechScore);
        punctuationScoreText = findViewById(R.id.punctuationScore);
        totalScoreText = findViewById(R.id.totalScore);
        gameProgressBar = findViewById(R.id.game_progress);
        progressHandler = new Handler();
        recordedAudioLayout = findViewById(R.id.recordedAudio);
        originalAudioLayout = findViewById(R.id.originalAudio);

        dailyTask = new DailyTask(this, com.SyleNex.settings.defaults.Defaults.getInstance(this));
        Bundle extras = getIntent().getExtras();
        // Homework mode ignores the level, mode and organization extras; its level comes from the
        // stored homework data in loadGameData.
        if (extras != null) {
            if (extras.containsKey("isHomeWork"))
                isHomeWork = extras.getBoolean("isHomeWork");
            if (!isHomeWork) {
                if (extras.containsKey("gameNumber"))
                    gameLevel = extras.getInt("gameNumber");
                if (extras.containsKey("isPracticeGame"))
                    practiceMode = extras.getInt("isPracticeGame");
                if (extras.containsKey("organization"))
                    organization = extras.getInt("organization");
            }
        }

        nextChallengeButton = findViewById(R.id.playNextChallenge);
        playAgainButton = findViewById(R.id.playAgainButton);
        backToHomeworkButton = findViewById(R.id.backtoHomework);
        endPopupText = findViewById(R.id.endpopupText);
        endPopUpLayout = findViewById(R.id.endPopUpLayout);
        taskEndStrip = findViewById(R.id.taskEndBlueStrip);
        typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        playButton.setTypeface(typeface);
        nextChallengeButton.setTypeface(typeface);
        playAgainButton.setTypeface(typeface);
        backToHomeworkButton.setTypeface(typeface);
        reviewAgainText.setTypeface(typeface);
        reviewAgainText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        endPopupText.setTypeface(typeface);
        nextChallengeButton.setTypeface(typeface);
        hintText.setTypeface(typeface);
        pendingUploadsBar = findViewById(R.id.pending_uploads);
        pendingUploadsLabel = findViewById(R.id.pending_uploads_label2);
        informationText = findViewById(R.id.information);
        tryUploadAgainText = findViewById(R.id.tryUploadAgain);
        ((TextView) findViewById(R.id.headingText)).setTypeface(typeface);
        ((TextView) findViewById(R.id.startScoreText)).setTypeface(typeface);
        ((TextView) findViewById(R.id.introText)).setTypeface(typeface);
        micText.setTypeface(typeface);
        hintText.setTypeface(typeface);
        questionTextView.setTypeface(typeface);
        startScoreText.setTypeface(typeface);
        ((TextView) findViewById(R.id.slide_to_cancel_text)).setTypeface(typeface);
        ((TextView) findViewById(R.id.recording_timer_text)).setTypeface(typeface);
        ((TextView) findViewById(R.id.questiontextInAnswer)).setTypeface(typeface);
        ((TextView) findViewById(R.id.answerDescription)).setTypeface(typeface);
        ((TextView) findViewById(R.id.introText)).setTypeface(typeface);

        playButton.setTypeface(typeface);
        CAUtility.setFontToAllTextView(this, findViewById(R.id.answerLayoutInnerContainer), typeface);

        View whiteCircle1 = findViewById(R.id.whiteCircle1);
        View whiteCircle2 = findViewById(R.id.whiteCircle2);
        View whiteCircle3 = findViewById(R.id.whiteCircle3);
        View whiteCircle4 = findViewById(R.id.whiteCircle4);
        rmsCircleInner = findViewById(R.id.whiteCircle5);
        rmsCircleOuter = findViewById(R.id.whiteCircle6);
        // Four rings are centred on the screen's left edge (left margin minus half the size) and
        // centred vertically. A ring of f x height gets a top margin of (1 - f) / 2 x height, so
        // 0.9 gives 0.05 and 0.3 gives 0.35.
        layoutParams = (FrameLayout.LayoutParams) whiteCircle1.getLayoutParams();
        layoutParams.width = (int) (screenHeight * density * 0.9);
        layoutParams.height = (int) (screenHeight * density * 0.9);
        layoutParams.topMargin = (int) (screenHeight * density * 0.05);
        layoutParams.leftMargin = (int) (-screenHeight * density * 0.9 / 2);
        whiteCircle1.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) whiteCircle2.getLayoutParams();
        layoutParams.width = (int) (screenHeight * density * 0.7);
        layoutParams.height = (int) (screenHeight * density * 0.7);
        layoutParams.topMargin = (int) (screenHeight * density * 0.15);
        layoutParams.leftMargin = (int) (-screenHeight * density * 0.7 / 2);
        whiteCircle2.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) whiteCircle3.getLayoutParams();
        layoutParams.width = (int) (screenHeight * density * 0.5);
        layoutParams.height = (int) (screenHeight * density * 0.5);
        layoutParams.topMargin = (int) (screenHeight * density * 0.25);
        layoutParams.leftMargin = (int) (-screenHeight * density * 0.5 / 2);
        whiteCircle3.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) whiteCircle4.getLayoutParams();
        layoutParams.width = (int) (screenHeight * density * 0.3);
        layoutParams.height = (int) (screenHeight * density * 0.3);
        layoutParams.topMargin = (int) (screenHeight * density * 0.35);
        layoutParams.leftMargin = (int) (-screenHeight * density * 0.3 / 2);
        whiteCircle4.setLayoutParams(layoutParams);

        // The rms circles sit 140 dp above the bottom and 85 dp from the right. Touch handling
        // moves them with the button and resets them to this position.
        layoutParams = (FrameLayout.LayoutParams) rmsCircleInner.getLayoutParams();
        layoutParams.topMargin = (int) ((screenHeight - 140) * density);
        layoutParams.leftMargin = (int) ((screenWidth - 80 - 5) * density);
        rmsCircleInner.setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) rmsCircleOuter.getLayoutParams();
        layoutParams.topMargin = (int) ((screenHeight - 140) * density);
        layoutParams.leftMargin = (int) ((screenWidth - 80 - 5) * density);
        rmsCircleOuter.setLayoutParams(layoutParams);

        // Per-question coin value given to the coin animation: 1 in mode 0, otherwise
        // getEquivalentCoins.
        coinsAnimation = new CoinsAnimation(this, this);
        if(practiceMode == 0) {
            coinsAnimation.updateEquivalentCoins(1);
        } else {
            coinsAnimation.updateEquivalentCoins(getEquivalentCoins());
        }

        DatabaseInterface di = new DatabaseInterface(this);
        String userId = UserEarning.getUserId(this);
        // Read here because showStartScore, called just below, uses it through
        // getLastHighestEarnedCoins.
        lastHighestCoins = di.getUserEarningCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, gameLevel);
        loadGameData();
        showStartScore();
        setupListeners();
        loadSoundEffects();
        summaryItems = new ArrayList<>();
        try {
            CAAnalyticsUtility.sendScreenName(this, "ReadNRepeatGame - " + gameLevel + " - " + com.SyleNex.settings.defaults.Defaults.getInstance(this).fromLanguage);
        } catch(Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes this level's recordings from external storage, meaning files whose names have no
     * underscore; that matches the names audioParameters gives, such as 4.wav, and other files in
     * the folder are kept. It then releases the coin animation, the polling handler and the media
     * player.
     */
    @Override
    public void onDestroy() {

        if (soundPlayer != null) {
            soundPlayer.release();
        }
        audioPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String audioPathDir = "/HelloEnglish/ReadNRepeatGame/level" + (gameLevel);
        File file = new File(audioPath , audioPathDir);
        if (file.isDirectory()) {
            String[] list = file.list();
            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    if (list[i].indexOf("_") == -1) {
                        new File(file, list[i]).delete();
                    }
                }
            }
        }

        coinsAnimation.onDestroy();
        super.onDestroy();
        try {
            if (timerHandler != null) {
                timerHandler.removeCallbacks(amplitudePoller);
                timerHandler = null;
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.stop();
            backgroundPlayer.release();
            backgroundPlayer = null;
        }
    }

    /**
     * Clears permissionRequested so a later press may ask again. A granted microphone moves on to
     * the storage check, which may raise its own dialog. A denial shows the rationale when Android
     * allows one, otherwise the settings dialog, which ends the game. A granted storage permission
     * needs nothing more; the next press of the record button starts recording.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
        permissionRequested = false;
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkStoragePermission();
                } else {
                    // Permission Denied
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        showRationaleDialog(R.string.perm_microphone_why_we_need_message);
                    } else {
                        showSettingsDialog(R.string.perm_microphone_go_to_settings_message);
                    }
                }
                break;
            case REQUEST_CODE_ASK_WRITE_EXTERNAL_PERMISSIONS:
                if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showRationaleDialog(R.string.perm_writeexternal_why_we_need_message);
                    } else {
                        showSettingsDialog(R.string.perm_writeexternal_go_to_settings_message);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Runs on the UI thread, posted by amplitudePoller. The inner circle scales to 1 + rms and the
     * outer to 1.5 + rms, so at half the maximum they reach 1.5x and 2x.
     */
    public void onRmsChanged(long amplitude) {
        rmsLevelLayout.setVisibility(View.VISIBLE);
        float rms = amplitude / maxAmplitude;
        rmsCircleInner.setVisibility(View.VISIBLE);
        rmsCircleOuter.setVisibility(View.VISIBLE);
        rmsCircleInner.setScaleX(1 + rms);
        rmsCircleInner.setScaleY(1 + rms);
        rmsCircleOuter.setScaleX(1.5f + rms);
        rmsCircleOuter.setScaleY(1.5f + rms);
    }

    /**
     * Checks the level's audio on every start. A downloaded level shows and pulses the play button
     * at once; otherwise downloadSoundFiles runs on a new thread, keeping network and unzip work
     * off the UI thread, and the play button appears only if that succeeds.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isLevelDownloaded()) {
            progressLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            try {
                playButton.setEnabled(true);
                Animation pulse = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulse);
                pulse.setDuration(500);
                findViewById(R.id.startScreenBottomBar).startAnimation(pulse);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // not downloaded level
            Thread downloadSoundFiles = new Thread(new Runnable() {
                @Override
                public void run() {
                    downloadSoundFiles();
                }
            });
            downloadSoundFiles.start();
        }
    }


    /**
     * Uploads a stored recording to the scoring server.
     *
     * @param speakingGame from db.
     * @return the server response, or "upload error".
     */
    public final String submitSpeakingGame(SpeakingGame speakingGame) {

        String ret = "upload error";
        String audioPath = speakingGame.audioPath;
        String userId = UserEarning.getUserId(getApplicationContext());
        String test = speakingGame.dataSource;
        int questionId = speakingGame.questionId;
        int levelId = speakingGame.level;
        // dialog is the serial number stored with the row, whereas submitRecording sends
        // questionIndex.
        int dialog = speakingGame.serialNumber;
        String language = com.SyleNex.settings.defaults.Defaults.getInstance(getApplicationContext()).fromLanguage;
        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "not available");
        String state = Preferences.get(getApplicationContext(), "LOCATION_STATE", "not available");
        String country = Preferences.get(getApplicationContext(), "LOCATION_COUNTRY", "not available");
        String appversion = CAUtility.getAppVersionName(getApplicationContext());
        String avatars = Preferences.get(getApplicationContext(), "FROM_AVATARS", "avataar_profile");
        String profile = "male";
        // Gender is sent as female only when the avatar preference is set and contains avatar_f.
        if ("avataar_profile".equals(avatars) || !avatars.contains("avatar_f")) {
            profile = "male";
        } else {
            profile = "female";
        }

        HttpURLConnection conn = null;
        DataOutputStream os = null;
        BufferedReader rd = null;
        FileInputStream fileInputStream = null;
        String boundary = "*****";

        try {
            File file = new File(audioPath);
            fileInputStream = new FileInputStream(file);
            URL url = new URL(CAServerInterface.target("https://speech-scoring.example/test"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            os = new DataOutputStream(conn.getOutputStream());
            // Multipart body: the audio part first, then one text part per field, each opened by
            // the boundary line and a blank line; a final boundary line ending in two dashes
            // closes it.
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"audioFile\";filename=" + "\"" + file.getName() + "\"" + "\r\n");
            os.writeBytes("\r\n");
            // The file is copied in chunks sized by available(), capped at 1 MB. A 1.5 MB file
            // goes as 1 MB and then 0.5 MB, and the loop ends when available reaches 0 and the
            // read returns 0.
            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                os.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            fileInputStream.close();
            os.writeBytes("\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"level\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(levelId + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"questionId\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(questionId + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"dataSource\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(test + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"dialog\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(dialog + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"gender\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(profile + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"language\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(language + "\r\n");

            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"city\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(city + "\r\n");

            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"state\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(state + "\r\n");

            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"country\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(country + "\r\n");

            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"appversion\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(appversion + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");

            os.writeBytes("Content-Disposition: form-data; name=\"samplerate\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(16000 + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"email\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(userId + "\r\n");

            os.writeBytes("--" + boundary + "--" + "\r\n");
            os.flush();
            os.close();

            // The whole reply is read and its lines are joined without separators. Only URL and
            // I/O errors are caught below, and they leave ret as upload error, which
            // SpeakingSyncTask tests for.
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();

            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            ret = sb.toString();

        } catch (MalformedURLException ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        } catch (IOException ioe) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ioe);
            }
        } finally {
            // Each close has its own try, so one that throws does not skip the others.
            try {
                conn.disconnect();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            try {
                os.close();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            try {
                rd.close();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            try {
                fileInputStream.close();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }

        return ret;
    }

    /**
     * Replaces any current player with a new one for path. prepare runs on the calling thread, and
     * playback starts from preparedListener. Any error is printed and leaves nothing playing.
     */
    public final void playAudio(String path) {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(preparedListener);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops earlier speech and any media playback so that only the spoken text is heard.
     */
    public final void playTTS(String text) {
        CATTSUtility.stopSpeakingLearningLanguageWords();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        CATTSUtility.speakLearningLanguageWord(text);
    }

    /**
     * Uploads the current recording to the scoring server.
     *
     * @param recordingPath path of the recorded file.
     * @param qId question id of the recording.
     * @return the server response, or "upload error".
     */
    public final String submitRecording(String recordingPath, int qId) {

        String ret = "upload error";
        String userId = UserEarning.getUserId(getApplicationContext());
        // dialog is questionIndex, which is already one past the shown question because
        // loadNextQuestion increments it after loading; the first question sends 1.
        int dialog = questionIndex;
        String language = com.SyleNex.settings.defaults.Defaults.getInstance(getApplicationContext()).fromLanguage;
        String city = Preferences.get(getApplicationContext(), "LOCATION_CITY_SERVER", "not available");
        String state = Preferences.get(getApplicationContext(), "LOCATION_STATE", "not available");
        String country = Preferences.get(getApplicationContext(), "LOCATION_COUNTRY", "not available");
        String appversion = CAUtility.getAppVersionName(getApplicationContext());
        String avatars = Preferences.get(getApplicationContext(), "FROM_AVATARS", "avataar_profile");
        String profile = "male";
        if ("avataar_profile".equals(avatars) || !avatars.contains("avatar_f")) {
            profile = "male";
        } else {
            profile = "female";
        }

        HttpURLConnection conn = null;
        DataOutputStream os = null;
        BufferedReader rd = null;
        FileInputStream fileInputStream = null;
        String boundary = "*****";

        try {
            File file = new File(recordingPath);
            fileInputStream = new FileInputStream(file);
            URL url = new URL(CAServerInterface.target("https://speech-scoring.example/test"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            os = new DataOutputStream(conn.getOutputStream());
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"audioFile\";filename=" + "\"" + file.getName() + "\"" + "\r\n");
            os.writeBytes("\r\n");
            int bytesAvailable = fileInputStream.available();
            int maxBufferSize = 1024 * 1024;
            int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            while (bytesRead > 0) {
                os.write(buffer, 0, bufferSize);
                bytesAvailable = fileInputStream.available();
                bufferSize = Math.min(bytesAvailable, maxBufferSize);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            }
            fileInputStream.close();
            os.writeBytes("\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"level\"" + "\r\n");

            os.writeBytes("\r\n");
            // Uses the current gameLevel and SOURCE; submitSpeakingGame sends the values stored on
            // the row instead.
            os.writeBytes(gameLevel + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"questionId\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(qId + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"dataSource\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(SOURCE + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            // Unlike submitSpeakingGame, this request also sends a fixed accent field.
            os.writeBytes("Content-Disposition: form-data; name=\"accent\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes("uk" + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"dialog\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(dialog + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"gender\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(profile + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"language\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(language + "\r\n");

            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"city\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(city + "\r\n");

            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"state\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(state + "\r\n");

            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"country\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(country + "\r\n");

            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"appversion\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(appversion + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");

            os.writeBytes("Content-Disposition: form-data; name=\"samplerate\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(16000 + "\r\n");
            os.writeBytes("--" + boundary + "\r\n");
            os.writeBytes("Content-Disposition: form-data; name=\"email\"" + "\r\n");

            os.writeBytes("\r\n");
            os.writeBytes(userId + "\r\n");

            os.writeBytes("--" + boundary + "--" + "\r\n");
            os.flush();
            os.close();

            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line = null;
            StringBuilder sb = new StringBuilder();

            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            ret = sb.toString();

        } catch (MalformedURLException ex) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ex);
            }
        } catch (IOException ioe) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(ioe);
            }
        } finally {
            try {
                conn.disconnect();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            try {
                os.close();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            try {
                rd.close();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            try {
                fileInputStream.close();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
        }

        return ret;
    }

    /**
     * Replaces any running sync with a new task on the thread pool. Called by showEndPopup and by
     * the retry link.
     */
    public final void startSyncTask() {
        if (syncTask != null) {
            syncTask.cancel(true);
        }
        syncTask = new SpeakingSyncTask();
        syncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reached from hideProgressAndShowEnd after the last question. It starts the background sync,
     * hides the recorder, sends the completion event, saves the score and the daily task, then
     * plays the end sequence: a strip drops in over 300 ms, waits 1 s, grows to full screen height
     * in 300 ms, and on ending shows the coin stack, score table and end popup.
     */
    @Override
    public void showEndPopup() {
        startSyncTask();
        recordButton.setVisibility(View.GONE);
        micText.setVisibility(View.GONE);
        sendCompletionEvent();
        checkScoreToUpdate();
        saveEarnedCoins();
        markDailyTaskCompleted();
        stopBackgroundSound();
        // The strip starts above its place by the screen height minus its y: at y 100 px on a 1280
        // px screen, it starts 1180 px higher.
        TranslateAnimation stripIn = new TranslateAnimation(0, 0, taskEndStrip.getY() - screenHeight * density, 0);
        stripIn.setStartOffset(0);
        stripIn.setDuration(300);
        stripIn.setFillAfter(true);
        stripIn.setInterpolator(new OvershootInterpolator());
        taskEndStrip.startAnimation(stripIn);
        taskEndStrip.setVisibility(View.VISIBLE);
        stripIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ValueAnimator stripAnimator = ValueAnimator.ofInt(taskEndStrip.getHeight(),
                        (int) (screenHeight * density));
                stripAnimator.setDuration(300);
                stripAnimator.setStartDelay(1000);
                stripAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int height = (Integer) valueAnimator.getAnimatedValue();
                        taskEndStrip.getLayoutParams().height = height;
                        taskEndStrip.requestLayout();
                        // Alpha goes from 0.8 at zero height to 1.0 at full screen height; halfway
                        // it is 0.9.
                        taskEndStrip.setAlpha(height * 0.2f
                                / (screenHeight * density) + 0.8f);
                    }
                });
                stripAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        int earnedCoins = getEarnedCoins();
                        int totalCoins = getFailedToEarnedCoins() + earnedCoins;
                        taskEndStrip.clearAnimation();
                        taskEndStrip.setVisibility(View.GONE);
                        coinsAnimation.showCoinStack(0);
                        coinsAnimation.showEndScoreTable();
                        coinsAnimation.showEndPopUpText(endPopupText);
                        if (isHomeWork) {
                            coinsAnimation.showEndPopUpNextChallengeButton(backToHomeworkButton);
                        } else {
                            coinsAnimation.showEndPopUpNextChallengeButton(nextChallengeButton);
                            coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                        }
                        if (!hwCheckSkipped) {
                            // Pass rule: earned coins as a whole percentage of all questions must
                            // reach passPercentage. Six earned, four failed and a threshold of 60
                            // gives 60 and passes. A round with no questions counts as a fail.
                            if (totalCoins == 0 || earnedCoins * 100 / totalCoins < passPercentage) {
                                coinsAnimation.showEndPopUpPlayAgainButton(playAgainButton);
                                endPopupText.setText("You didn't pass the homework");
                            } else {
                                if (isHomeWork && !hwCheckSkipped) {
                                    findViewById(R.id.bonusTableRow).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.bonus_score)).setText(bonusCoinsEarned + " Coins");
                                }
                                endPopupText.setText(String.format(Locale.US,
                                        getResources().getString(R.string.coins_home_work),
                                        coinsAnimation.improvedScoreWithBonus));
                            }
                        }
                        endPopUpLayout.setVisibility(View.VISIBLE);
                        endPopUpLayout.setVisibility(View.VISIBLE);
                        int[] thresholds = {1, 20, 27, 34, 37, 40, 43, 47, 50, 52, 65};
                        if (coinsEarned - lastHighestCoins > 0) {
                            if (coinsEarned > 11) {
                                int threshold = thresholds[10];
                            } else if (coinsEarned > 0) {
                                int threshold = thresholds[coinsEarned - 1];
                            }
                        }
                    }
                });
                stripAnimator.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Opens the summary: it slides in from the left while the end popup slides out to the
        // right.
        reviewAgainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation slideIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
                slideIn.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        summaryScreen.clearAnimation();
                        summaryScreen.setVisibility(View.VISIBLE);
                    }
                });
                summaryScreen.setVisibility(View.VISIBLE);
                summaryScreen.startAnimation(slideIn);
                Animation slideOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                slideOut.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        endPopUpLayout.clearAnimation();
                    }
                });
                endPopUpLayout.startAnimation(slideOut);
            }
        });
        playAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restartGame();
            }
        });
        backToHomeworkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextChallengeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In mode 0 this opens the next level with the same mode; other modes fall back to
                // the exit popup through onBackPressed.
                if (practiceMode == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("gameNumber", gameLevel + 1);
                    bundle.putInt("isPracticeGame", practiceMode);
                    Intent intent = new Intent(ReadNRepeatGame.this, ReadNRepeatGame.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    finish();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    public void stopBackgroundSound() {
        if (backgroundPlayer != null && backgroundPlayer.isPlaying()) {
            backgroundPlayer.pause();
        }
    }

    /**
     * Awards a homework bonus once per task. It scans the stored DAILY_HOMEWORK tasks for type 26
     * matching this level in mode 0, not yet completed, with the pass percentage reached. With no
     * homework stored, the default "[]" is not a JSON object, so parsing throws and nothing
     * changes.
     */
    public void updateHomeWorkScore() {
        String userId = UserEarning.getUserId(this);
        int earnedCoins = getEarnedCoins();
        int totalCoins = earnedCoins + getFailedToEarnedCoins();
        DatabaseInterface di = new DatabaseInterface(this);
        String homeworkData = Preferences.get(getBaseContext(), "DAILY_HOMEWORK", "[]");
        try {
            JSONObject homework = new JSONObject(homeworkData);
            String homeWorkId = homework.getString("HomeWorkId");
            JSONArray tasks = homework.getJSONArray("HW");
            for (int i = 0; i < tasks.length(); i++) {
                if (Integer.valueOf(tasks.getJSONObject(i).getString("taskType")).intValue() == 26 && practiceMode == 0
                        && gameLevel == tasks.getJSONObject(i).getInt("taskNumber")
                        && !tasks.getJSONObject(i).getBoolean("taskCompleted") && totalCoins > 0 && earnedCoins * 100 / totalCoins >= passPercentage) {
                    // A non-negative bonus is recorded as a bonus earning and added to the
                    // DAILY_HOMEWORK_BONUS_EARNED total. The task is then marked completed and
                    // saved back, so a replay finds it already done.
                    if (tasks.getJSONObject(i).getInt("bonusCoins") >= 0) {
                        bonusCoinsEarned = tasks.getJSONObject(i).getInt("bonusCoins");
                        di.updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME_BONUS, gameLevel,
                                tasks.getJSONObject(i).getInt("bonusCoins"), homeWorkId);
                        int totalBonus = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED",
                                "0")).intValue() + tasks.getJSONObject(i).getInt("bonusCoins");
                        Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(totalBonus));
                        homework.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                        Preferences.put(getBaseContext(), "DAILY_HOMEWORK", homework.toString());
                    } else {
                        bonusCoinsEarned = 0;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a ten-step window ending at questionNumber x 10 and lets progressUpdater fill it.
     * Values of 0 or less are ignored.
     */
    public void updateProgress(int questionNumber) {
        if (questionNumber > 0) {
            progressTarget = questionNumber * 10;
            progressCount = progressTarget - 10;
            progressHandler.post(progressUpdater);
        }
    }

    /**
     * Writes score as this level's coins, using the same user-id chain as getLastHighestScore.
     */
    public void updateScore(int score) {
        String userId = Preferences.get(this, "USER_EMAIL", Preferences.get(this, "GCM_REG_ID", "VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"));
        new DatabaseInterface(this).updateUserCoins(userId, UserEarning.EarnedVia.PRACTICE_READ_REPEAT_GAME, gameLevel, score);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Status values for a stored SpeakingGame. SpeakingSyncTask uploads the rows marked
     * NOT_SUBMITTED.
     */
    private interface Submitted {
        int NOT_SUBMITTED = 0;
        int SUBMITTED = 1;
    }

    /**
     * Uploads the take just recorded. The result is always a string: the server reply, "upload
     * error", or the doInBackground error text when nothing was sent or an exception escaped.
     * onPostExecute resets the recording controls whatever the result holds.
     */
    public class ScoreUploadTask extends AsyncTask<Void, String, String> {

        @Override
        public String doInBackground(Void... params) {
            String ret = "doInBackground error";
            try {

                // Uploads only when audioPath is non-empty and not the text "null"; otherwise the
                // default error text is returned.
                if (audioPath != null
                        && !"null".equals(audioPath)
                        && !audioPath.isEmpty()
                        && audioPath != null
                        && !audioPath.isEmpty()) {
                    ret = submitRecording(audioPath, questionId);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                ret = "doInBackground error:" + e.getLocalizedMessage();
            }
            return ret;
        }

        @Override
        public void onPostExecute(String result) {
            // The controls are reset before parsing, so a failed reply still leaves the record
            // button usable.
            micLayout.setBackgroundResource(R.drawable.circle_green);
            processingRing.clearAnimation();
            processingRing.setVisibility(View.GONE);
            micText.setText("Try again");
            recordButton.setEnabled(true);
            // The reply is kept for the next-question button, which stores it. A scored take shows
            // its total in the answer popup; any other reply leaves the take to be recorded again.
            scoreResponse = result;
            try {
                // A scored reply must reach success.scoreDetails.Total.score. A score of 72 sets
                // tapCount to 72, shows 72 and opens the answer popup, where the next button will
                // count a coin.
                tapCount = new JSONObject(result).getJSONObject("success").getJSONObject("scoreDetails").getJSONObject("Total").getInt("score");
                totalScoreText.setText(String.valueOf(tapCount));
                answerLayout.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The record button is disabled while the upload runs.
         */
        @Override
        public void onPreExecute() {
            micText.setText("Submitting ...");
            recordButton.setEnabled(false);
        }
    }

    /**
     * Lists summaryItems once the sync finishes, one expandable row per answered question. Tapping
     * a row toggles its status between close and open and redraws the list.
     */
    public class SummaryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return summaryItems.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return summaryItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses rows through SummaryViewHolder, and the three block heights are set only when a
         * row is inflated. Listeners are bound again on every call because a recycled view may
         * show a different item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SummaryViewHolder summaryViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.summary_item, parent, false);
                summaryViewHolder = new SummaryViewHolder();
                summaryViewHolder.titleText = convertView.findViewById(R.id.title);
                summaryViewHolder.expandIcon = convertView.findViewById(R.id.expandButton);
                summaryViewHolder.detailLayout = convertView.findViewById(R.id.detailLayout);
                summaryViewHolder.recordedAudioLayout = convertView.findViewById(R.id.recordedAudio);
                summaryViewHolder.originalAudioLayout = convertView.findViewById(R.id.originalAudio);
                summaryViewHolder.audioScoreText = convertView.findViewById(R.id.audioScore);
                summaryViewHolder.questionText = convertView.findViewById(R.id.questionText);
                summaryViewHolder.scoreLayout = convertView.findViewById(R.id.scoreLayout);
                summaryViewHolder.tipsText = convertView.findViewById(R.id.tips);
                summaryViewHolder.recordedAudioLayout.getLayoutParams().height = summaryItemHeight;
                summaryViewHolder.originalAudioLayout.getLayoutParams().height = summaryItemHeight;
                summaryViewHolder.scoreLayout.getLayoutParams().height = summaryItemHeight;
                convertView.setTag(summaryViewHolder);
            } else {
                summaryViewHolder = (SummaryViewHolder) convertView.getTag();
            }
            final HashMap<String, String> item = getItem(position);
            summaryViewHolder.titleText.setText(item.get("questionText"));
            summaryViewHolder.questionText.setText(item.get("questionColor"));
            summaryViewHolder.tipsText.setText(item.get("tips"));
            summaryViewHolder.audioScoreText.setText(item.get("score") + "%");
            summaryViewHolder.recordedAudioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(item.get("audioPath"));
                }
            });
            summaryViewHolder.originalAudioLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String audioFile = getFilesDir() + "/ReadRepeat/level" + gameLevel + "/" + item.get("audioFileName");
                    if (new File(audioFile).exists()) {
                        playAudio(audioFile);
                    } else {
                        playTTS(item.get("questionText"));
                    }
                }
            });
            // The empty listener makes the detail area clickable, so taps inside it are taken
            // there and do not collapse the row.
            summaryViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Status decides expansion: close hides the details with the arrow at 0 degrees; any
            // other value shows them with the arrow turned 180 degrees.
            if ("close".equalsIgnoreCase(item.get("status"))) {
                summaryViewHolder.detailLayout.setVisibility(View.GONE);
                summaryViewHolder.expandIcon.setRotation(0);
            } else {
                summaryViewHolder.detailLayout.setVisibility(View.VISIBLE);
                summaryViewHolder.expandIcon.setRotation(180);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HashMap<String, String> item = getItem(position);
            if ("close".equalsIgnoreCase(item.get("status"))) {
                item.put("status", "open");
            } else {
                item.put("status", "close");
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Caches a summary row's views in the row's tag, so getView looks them up only once per
     * inflated row.
     */
    public class SummaryViewHolder {
        public TextView titleText;
        public ImageView expandIcon;
        public LinearLayout detailLayout;
        public RelativeLayout recordedAudioLayout;
        public RelativeLayout originalAudioLayout;
        public RelativeLayout scoreLayout;
        public TextView questionText;
        public TextView tipsText;
        public TextView audioScoreText;
    }

    /**
     * Uploads stored takes of this source that are still marked not submitted, showing a
     * percentage in pendingUploadsLabel. Each pass reads the pending rows and submits them one by
     * one. When a pass finds nothing pending and nothing unsynced, the summary rows are refreshed
     * and the result is true; losing the connection, or reaching a fourth pass, returns false.
     * onPostExecute then shows the summary or the retry link.
     */
    public class SpeakingSyncTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            if (isCancelled())
                return false;
            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                return false;
            }
            // Counts passes. It reaches 4 after the fourth 200 ms pause and ends the task.
            idleCount = 0;
            int uploaded = 0;
            while (CAUtility.isConnectedToInternet(getApplicationContext())) {
                final ArrayList<SpeakingGame> speakingGames = SpeakingGame.getAllNotSubmitted(SOURCE);
                if (speakingGames.size() == 0) {
                    // Rows that getAllNotSync still returns only set the bar's maximum; that pass
                    // uploads nothing and counts as idle.
                    final ArrayList<SpeakingGame> speakingGamesSync = SpeakingGame.getAllNotSync(SOURCE);
                    if (speakingGamesSync.size() == 0) {
                        if(summaryItems != null) {
                            for (int i = 0; i < summaryItems.size(); i++) {
                                HashMap<String, String> summaryItem = summaryItems.get(i);
                                // Refreshes score, tips and questionColor from the stored reply,
                                // which after a successful upload is the server's latest answer.
                                int questionId = Integer.valueOf(summaryItem.get("questionId"));
                                SpeakingGame speakingGame = SpeakingGame.get(SOURCE, gameLevel, questionId);
                                if (speakingGame != null) {
                                    String jsonString = speakingGame.response;
                                    if (CAUtility.isValidString(jsonString)) {
                                        try {
                                            JSONObject responseObject = new JSONObject(jsonString);
                                            if (responseObject.has("success")) {
                                                JSONObject successObject = responseObject.getJSONObject("success");
                                                summaryItem.put("score", String.valueOf(successObject.getJSONObject("scoreDetails").getJSONObject("Total").optInt("score")));
                                                JSONArray tipsArray = successObject.optJSONArray("tips");
                                                StringBuffer tipsBuffer = new StringBuffer();
                                                for (int j = 0; tipsArray != null && j < tipsArray.length(); j++) {
                                                    tipsBuffer.append(tipsArray.getString(j));
                                                    tipsBuffer.append("\n");
                                                }
                                                summaryItem.put("tips", tipsBuffer.toString());
                                                summaryItem.put("questionColor", successObject.getString("questionHTML"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            }
                        }
                        return true;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pendingUploadsBar.setMax(speakingGamesSync.size());
                                pendingUploadsLabel.setText("0%");
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingUploadsBar.setMax(speakingGames.size());
                            pendingUploadsLabel.setText("0%");
                        }
                    });
                }
                for (int i = 0; i < speakingGames.size(); i++) {
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        SpeakingGame speakingGame = speakingGames.get(i);
                        String ret = submitSpeakingGame(speakingGame);
                        // An upload error reply keeps the row pending for a later pass or sync.
                        // Any other reply marks the row submitted and replaces its stored
                        // response.
                        if ("upload error".equalsIgnoreCase(ret)) {
                            speakingGame.status = Submitted.NOT_SUBMITTED;
                            SpeakingGame.update(speakingGame);
                        } else {
                            speakingGame.status = Submitted.SUBMITTED;
                            speakingGame.response = ret;
                            SpeakingGame.update(speakingGame);
                            uploaded++;
                            // The percentage is uploaded rows over this pass's pending count; 3 of
                            // 4 shows 75%.
                            final int percentage = uploaded * 100 / speakingGames.size();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pendingUploadsLabel.setText(percentage + "%");
                                }
                            });

                        }
                    } else {
                        return false;
                    }
                }
                try {
                    Thread.sleep(200); // sleep for some time before processing new items in list.
                    idleCount++;

                    if (idleCount > 3) {
                        return false;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            return false;
        }

        /**
         * True shows 100% and the summary list; false swaps in the retry link.
         */
        @Override
        public void onPostExecute(Boolean result) {

            if (result) {
                pendingUploadsLabel.setText("100%");
                showSummaryList();
            } else {
                showUploadRetry();
            }
        }

    }
}
