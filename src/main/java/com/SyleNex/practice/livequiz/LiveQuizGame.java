/*
 * Runs one server-timed live quiz on Android, from the wait before it starts to the final
 * leaderboard. On start the screen fetches quiz details and checks that all quiz media is on disk;
 * if any is missing it enqueues a download whose progress and results come back as local
 * broadcasts. Either source then sums a timeline in milliseconds and hands the time left until the
 * quiz ends to applyServerState, which shows a too-late message, runs a wait countdown on a
 * background looper, or resumes part-way through the pre-intro timer, intro video, after-video
 * count or questions via resumeQuizAt and seekToPosition. Questions then cycle through
 * showNextQuestion, startCountdown() and nextQuestionTask, which share questionIndex, glowPending,
 * correctCount, leftoverMs and seekOffset, while answers and join, watch and count events go to
 * the server on plain threads. After the last question the end screen schedules
 * FinalLeaderboardTask, which fills the rank views and the winners list.
 */
package com.SyleNex.practice.livequiz;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.views.TranslateAnim;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.server.Connectivity;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.SyleNex.proMode.ProTaskBanner;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.teachers.CACreditsHistory;
import com.SyleNex.user.profile.SquareImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.helloenglish.ielts.R;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.TimerTask;
import java.util.regex.Pattern;
import org.json.JSONException;

/**
 * Activity that runs one live quiz. It counts down to the start, takes the quiz content from
 * download broadcasts, works out the total running time, and steps through the questions.
 * It also posts each answer to the server in the background, colours the tagged
 * question text, loops the sparkle effect and runs the per-question countdown bar.
 */
public class LiveQuizGame extends CoinsAnimationActivity {
    /**
     * Same action text as the IntentFilter that onStart registers downloadReceiver under, so a
     * sender using this constant reaches that receiver.
     */
    public static final String CONTENT_DOWNLOAD_REQUEST = "com.quiz.content.download";
    /**
     * Plays winning.mp3 on the end screen: created in showGameEndScreen, started once by
     * playEffectOnce, and released when it completes or by releaseEffectPlayer.
     */
    public MediaPlayer effectPlayer;
    // Polls the quiz video position every 100 ms
    public Timer countdownTimer;
    /**
     * One-shot timer that fires the answer reveal for the current question; startCountdown()
     * cancels the previous one before scheduling a new one, and onStop and onDestroy cancel it
     * too.
     */
    public Timer quizTimer;
    public int questionStepCount;
    /**
     * Taken from the launching intent's extras. It names the quiz to the server and builds the
     * media folder and file names, and FinalLeaderboardTask parses it as an integer when saving
     * coins.
     */
    public String quizId;
    public int answerElapsed;
    public int answerOffset;
    /**
     * Created lazily by the reveal step to post pauseVideoTask at the end of the current
     * question's video part.
     */
    public Handler videoPauseHandler;
    public Handler nextQuestionHandler;
    /**
     * Re-posts autoAdvanceTask, which refreshes the joined-user count every 5 s; resumeQuizAt
     * creates it, and startGame, onStop and onDestroy remove the task and drop the handler.
     */
    public Handler autoAdvanceHandler;
    /**
     * Drives the question progress bar and the gradient height in startQuestionTimer; it is
     * replaced for every question and cancelled in onStop and onDestroy.
     */
    public ValueAnimator glowAnimator;
    /**
     * Raw JSON text from the fetchCompleted broadcast, parsed into quizData.
     */
    public String quizResponse;
    public QuizState quizState;
    public int rectangleBlinkCount;
    public Handler rectangleHandler;
    public ProgressBar downloadProgressBar;
    public LinearLayout countdownLayout;
    public int circleBlinkCount;
    public TextView hourTensText;
    public Handler circleHandler;
    public TextView hourOnesText;
    public TextView minuteTensText;
    public TextView minuteOnesText;
    public TextView secondTensText;
    public Activity activity;
    public TextView secondOnesText;
    /**
     * Display density, used throughout to turn dp values into pixels; at density 3, 50 dp becomes
     * 150 px.
     */
    public float density;
    public String shareText;
    public float screenWidth;
    /**
     * Milliseconds from now until the quiz ends: start_in seconds times 1000, plus totalDelay,
     * plus questionAndVideoTimeMs.
     */
    public int quizDuration;
    public float screenHeight;
    public int quizFinishTime;
    public CASoundPlayer soundPlayer;
    /**
     * Background looper thread that runs countdownRunnable; startRemainingTimer creates it and
     * stopTimerThread quits it.
     */
    public HandlerThread handlerThread;
    public Bundle extras;
    public Handler backgroundHandler;
    /**
     * The one MediaPlayer that playAudio reuses for the opener, countdown clicks and right or
     * wrong sounds; each playAudio call releases the previous player before creating a new one.
     */
    public MediaPlayer ambientPlayer;
    /**
     * Milliseconds left before the quiz begins, shown as hh:mm:ss digits and lowered by 1000 on
     * each tick of countdownRunnable.
     */
    public int countdownRemaining;
    /**
     * Looping counter_quiz.mp3 track played while a question is open. It is prepared in
     * resumeQuizAt or applyServerState, started by startCountdown() and paused at the reveal.
     */
    public MediaPlayer answerPlayer;
    public int pendingScore;
    public CoinsAnimation coinsAnimation;
    /**
     * Sum of every question's time1 and video_time in milliseconds. It only grows while the
     * timeline is summed, so resetState sets it back to 0 before each fetch.
     */
    public int questionAndVideoTimeMs;
    /**
     * Same view as introVideoView, because onCreate assigns both together; layoutRankViews stops
     * it and clears only this reference.
     */
    public VideoView introVideo;
    /**
     * Same view as quizVideoView. playVideoFrom plays the intro file through this reference, and
     * startGame later loads the game file into the same view through quizVideoView.
     */
    public VideoView gameVideo;
    /**
     * True from the moment a media download is enqueued until onContentDownloaded. While it is
     * set, playVideoFrom, seekToPosition, startCountdown(int) and applyServerState show the
     * preparing notice instead of playing.
     */
    public boolean isPreparing = false;
    public TextView totalUsersText;
    public LinearLayout contentLayout;
    /**
     * Set only when the fetchCompleted broadcast carries a positive time, which also sets
     * downloadInProgress.
     */
    public long fetchTime;
    public View loadingView;
    public long finishTime;
    /**
     * Horizontal list of leaderboard winners, filled by setupWinnersList once FinalLeaderboardTask
     * succeeds.
     */
    public RecyclerView leaderboardList;
    public TextView questionText;
    public LinearLayout optionsLayout;
    public String nextQuizText;
    public RelativeLayout bottomCoinLayout;
    public TextView infoText;
    public String audioPath;
    public RelativeLayout triviaLayout;
    public String audioBasePath;
    /**
     * Three-column grid that the end screen scrolls slowly toward the last leaderboard entry.
     */
    public GridView optionsGrid;
    public int totalQuestionTime;
    public boolean isActive = true;
    public JSONObject currentQuestionObject = new JSONObject();
    /**
     * This index is shared by questions, coinsArray and the watchers array, which are read at
     * the same position. It must stay within all of them.
     */
    public int questionIndex = 0;
    public int elapsedMillis = 0;
    public int questionDuration = 30;
    /**
     * Coins per question, read at questionIndex; applyServerState replaces it with gameData's
     * coins_array.
     */
    public JSONArray coinsArray = new JSONArray();
    public JSONObject answerObject = new JSONObject();
    public int answerWaitMillis = 10000;
    public int tickCount = 0;
    public int selectedAnswer = -1;
    public boolean answerSubmitted = false;
    public boolean optionTapped = false;
    public int coinsCount = 0;
    public int scoreCount = 0;
    public double creditsCount = 0.0;
    /**
     * Credits per question, read at questionIndex; applyServerState replaces it with gameData's
     * credits_array.
     */
    public JSONArray creditsArray = new JSONArray();
    public JSONArray resultArray = new JSONArray();
    /**
     * Once true it stays true, because no code here clears it. Later correct answers in the same
     * run still add coins but no credits.
     */
    public boolean creditsForfeited = false;
    /**
     * These four fallbacks start in seconds. Each server read multiplies the value by 1000, so
     * after a fetch they hold milliseconds.
     */
    public int initialTimerDuration = 30;
    public int afterVideoTimer = 3;
    public int introVideoTime = 198;
    public int lastScreenWaitTime = 30;
    /**
     * Gates showing the download bar on start and progress broadcasts; finish and failed hide the
     * bar regardless of it.
     */
    public boolean showDownloadProgress = false;
    public boolean downloadInProgress = false;
    public int resumeCount = 0;
    public boolean introPlayed = false;
    /**
     * Makes the quiz details run through the timeline code once per fetch cycle, whichever of
     * FetchQuizDetailsTask and downloadReceiver gets there first. The finish broadcast and onStop
     * clear it.
     */
    public boolean fetchCompleted = false;
    public int retryCount = 0;

    // Ticks the countdown digits once a second until the quiz starts
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // stopTimerThread nulls timerHandler, so a tick already queued on the background
            // looper exits here instead of updating the screen.
            if (timerHandler == null) {
                return;
            }
            // At zero the loop stops re-posting. The finish callback gets the post-start time
            // (totalDelay plus questionAndVideoTimeMs), both in milliseconds. It runs only while
            // the handler thread exists and the activity is not destroyed.
            if (countdownRemaining <= 0) {
                LiveQuizGame.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (handlerThread != null
                                && !CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
                            resumeQuizAt(
                                    totalDelay + questionAndVideoTimeMs);
                        }
                    }
                });
                return;
            }
            // Splits the remaining milliseconds into parts. For 3,725,000 ms: hours 1; minutes
            // 3,725,000 / 60,000 = 62, mod 60 = 2; seconds (3,725,000 − 3,600,000 − 120,000) /
            // 1000 = 5. This is shown as 01:02:05.
            long hoursLeft = countdownRemaining / 3600000;
            long minutesLeft = countdownRemaining / 60000 % 60;
            long secondsLeft = (countdownRemaining - hoursLeft * 60L * 60L * 1000L - 60L * minutesLeft * 1000L) / 1000L;
            // Two-digit padding makes sure charAt(0) and charAt(1) below exist for values under
            // 100.
            String hours = String.format("%02d", Long.valueOf(hoursLeft));
            String minutes = String.format("%02d", Long.valueOf(minutesLeft));
            String seconds = String.format("%02d", Long.valueOf(secondsLeft));
            LiveQuizGame.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Views can only be changed on the UI thread, so the digits are set there
                    // while the timing stays on the background looper.
                    contentLayout.setVisibility(View.VISIBLE);
                    hourFirstView.setText("" + hours.charAt(0));
                    hourOnes.setText("" + hours.charAt(1));
                    minuteFirstView.setText("" + minutes.charAt(0));
                    minuteOnes.setText("" + minutes.charAt(1));
                    secondFirstView.setText("" + seconds.charAt(0));
                    secondOnes.setText("" + seconds.charAt(1));
                    // The handler can be cleared between posting this block and running it;
                    // checking again stops the loop from rescheduling after stopTimerThread.
                    if (timerHandler == null) {
                        return;
                    }
                    // The decrement and re-post happen after the digits are drawn, so the first
                    // tick shows the full starting value.
                    countdownRemaining = countdownRemaining - 1000;
                    timerHandler.postDelayed(countdownRunnable, 1000L);
                }
            });
        }
    };
    /**
     * Handles download broadcasts by their action extra. fetchCompleted carries quiz details,
     * start and progress feed the download bar, finish triggers a fresh setup, and failed shows
     * the message. It is registered in onStart and unregistered in onStop.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // Every broadcast, whatever its action, hides the loading spinner.
                LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progress).setVisibility(View.GONE);
                String action = intent.getStringExtra("action");
                int index = 0;
                int value = intent.getIntExtra("value", 0);
                int max = intent.getIntExtra("max", 0);
                String message = intent.getStringExtra("message");
                long time = intent.getLongExtra("time", 0L);
                if ("fetchCompleted".equalsIgnoreCase(action)) {
                    try {
                        // A second copy of the details in the same cycle is ignored, including one
                        // that arrives after FetchQuizDetailsTask has already set up the timeline.
                        if (fetchCompleted) {
                            return;
                        }
                        fetchCompleted = true;
                        if (time > 0L) {
                            fetchTime = time;
                            downloadInProgress = true;
                        }
                        quizResponse = message;
                        quizData = new JSONObject(quizResponse);
                        // start_in arrives as a string of seconds; a missing or non-numeric value
                        // throws, and the catch below abandons the whole setup.
                        quizDuration = Integer.valueOf(quizData.optString("start_in")).intValue() * 1000;
                        quizData = quizData.optJSONObject("data");
                        questions = quizData.getJSONArray("quiz_data");
                        // Server values in seconds become milliseconds; when a key is absent, the
                        // field's current value is scaled instead.
                        lastScreenWaitTime = quizData.optInt("lastScreenWaitTime", lastScreenWaitTime)
                                * 1000;
                        introVideoTime = quizData.optInt("intro_video_time", introVideoTime)
                                * 1000;
                        initialTimerDuration = quizData.optInt("initalTimerDuration", initialTimerDuration)
                                * 1000;
                        coinsCount = Integer.valueOf(quizData.optString("coinsCount", "0"));
                        creditsCount = Double.valueOf(quizData.optString("creditsCount", "0"));
                        nextQuizText = quizData.optString("next_quiz_text", "");
                        ((TextView) LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.quizTime))
                                .setText(nextQuizText);
                        String prizeSubText = quizData
                                .optString("prizeSubText",
                                LiveQuizGame.this.getString(com.helloenglish.ielts.R.string.prize_sub_text));
                        int prizeValue = quizData.optInt("bumper", 0);
                        // A bumper of zero or less hides both prize lines.
                        if (prizeValue <= 0) {
                            LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.prizeText).setVisibility(View.GONE);
                            LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.prizeSubText).setVisibility(View.GONE);
                        } else {
                            LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.prizeText).setVisibility(View.VISIBLE);
                            LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.prizeSubText).setVisibility(View.VISIBLE);
                            ((TextView) LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.prizeSubText))
                                    .setText(prizeSubText);
                            ((TextView) LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.prizeText))
                                    .setText(String.format(Locale.US,
                                    LiveQuizGame.this.getString(com.helloenglish.ielts.R.string.prize_text),
                                    CAUtility.getNumberString(prizeValue)));
                        }
                        ((TextView) LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.prizeText))
                                .setText(String.format(Locale.US,
                                LiveQuizGame.this.getString(com.helloenglish.ielts.R.string.prize_text),
                                CAUtility.getNumberString(prizeValue)));
                        afterVideoTimer = quizData.optInt("afterVideoTimer", afterVideoTimer)
                                * 1000;
                        // Fixed time before the questions: intro video, initial timer and
                        // after-video count. With server values of 198, 30 and 3 seconds this is
                        // 231,000 ms.
                        totalDelay = introVideoTime + initialTimerDuration
                                + afterVideoTimer;
                        // Sum up the time taken by every question and its video
                        for (; index < questions.length(); index++) {
                            JSONObject question = questions.optJSONObject(index);
                            int questionTime = question.optInt("time1") * 1000;
                            // video_time is in fractional seconds, so "3.5" gives 3500 ms; a
                            // question with time1 5 then adds 8500 ms in all.
                            int videoTime = (int) (Float.valueOf(question.optString("video_time")) * 1000.0F);
                            questionAndVideoTimeMs = questionAndVideoTimeMs + questionTime + videoTime;
                        }
                        // Total time left until the quiz ends, which applyServerState turns into a
                        // phase. start_in 60 with the example above gives 60,000 + 231,000 + the
                        // question total.
                        quizDuration = quizDuration + totalDelay
                                + questionAndVideoTimeMs;
                        applyServerState(quizDuration);
                    } catch (Exception e2) {
                        // Any parse failure leaves fetchCompleted true, so later copies in this
                        // cycle are skipped as well.
                        if (CAUtility.isDebugModeOn) {
                            e2.printStackTrace();
                        }
                    }
                } else if ("start".equalsIgnoreCase(action)) {
                    if (showDownloadProgress) {
                        LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progreesBarLayout).setVisibility(View.VISIBLE);
                    }
                    // The start broadcast's value becomes the bar's maximum.
                    downloadBar.setMax(value);
                } else if ("progress".equalsIgnoreCase(action)) {
                    if (showDownloadProgress) {
                        LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progreesBarLayout).setVisibility(View.VISIBLE);
                    }
                    downloadBar.setProgress(value);
                    // A progress broadcast may carry a new maximum; zero keeps the old one.
                    if (max > 0) {
                        downloadBar.setMax(max);
                    }
                } else if ("finish".equalsIgnoreCase(action)) {
                    downloadInProgress = false;
                    LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progreesBarLayout).setVisibility(View.GONE);
                    finishTime = time;
                    // Cleared so that the fetch started by onContentDownloaded can run through the
                    // timeline again, now that the files are present.
                    fetchCompleted = false;
                    onContentDownloaded();
                } else if ("failed".equalsIgnoreCase(action)) {
                    LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progreesBarLayout).setVisibility(View.GONE);
                    // Hides both the bar and the spinner and shows the message text sent with the
                    // broadcast.
                    downloadBar.setVisibility(View.GONE);
                    LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progress).setVisibility(View.GONE);
                    showMessage(message);
                }
            }
        }
    };
    public boolean questionHandled = false;
    /**
     * Pauses the quiz video at the end of the current question's video part, so playback stops
     * before the next question's part until the next reveal calls start again.
     */
    public Runnable pauseVideoTask = new Runnable() {
        @Override
        public void run() {
            if (videoPauseHandler == null) {
                return;
            }
            if (quizVideoView != null && quizVideoView.isPlaying()) {
                quizVideoView.pause();
            }
        }
    };
    /**
     * Posted by the reveal 4 s before the current question's video part ends. It clears the resume
     * state and moves on to the next question or to the end screen.
     */
    public Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            if (answerHandler == null) {
                return;
            }
            LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.glowGreenImage).setVisibility(View.VISIBLE);
            // Resume values apply only to the question the player joined at. Clearing them here
            // makes every later question use its full time1 and the flip transition in
            // showNextQuestion.
            leftoverMs = 0;
            correctCount = 0;
            glowPending = false;
            questionStepCount = 0;
            if (!CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
                // Running past the last question ends the quiz.
                questionIndex++;
                if (questionIndex >= questions.length()) {
                    layoutRankViews();
                } else {
                    showNextQuestion();
                    // Slide the trivia panel out of view if it is showing
                    if (triviaLayout.getVisibility() == View.VISIBLE) {
                        // Slides the panel 50 dp down over 300 ms and hides it once the animation
                        // ends.
                        TranslateAnimation slideDown = new TranslateAnim(0.0F, 0.0F, 0.0F,
                                (int) (density * 50.0F));
                        slideDown.setDuration(300L);
                        slideDown.setAnimationListener(new CAAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                triviaLayout.clearAnimation();
                                triviaLayout.setVisibility(View.GONE);
                            }
                        });
                        triviaLayout.startAnimation(slideDown);
                    }
                }
            }
        }
    };
    /**
     * Refreshes the joined-user count while the player waits for the questions to start.
     */
    public Runnable autoAdvanceTask = new Runnable() {
        @Override
        public void run() {
            if (autoAdvanceHandler == null) {
                return;
            }
            fetchTotalUserCount();
            // Re-post every 5 seconds
            if (autoAdvanceHandler != null) {
                autoAdvanceHandler.postDelayed(autoAdvanceTask, 5000L);
            }
        }
    };
    public int questionTextSize = 22;
    public int optionTextSize = 20;
    public int baseHeight = 150;
    public int completionCount = 0;
    // Alternates the two rectangle images every 200 ms
    public Runnable rectangleBlinkTask = new Runnable() {
        @Override
        public void run() {
            // The counter rises even when the loop is about to stop; even steps show image 1 and
            // odd steps show image 2.
            int step = ++rectangleBlinkCount;
            if (glowHandler == null) {
                return;
            }
            if (step % 2 == 0) {
                findViewById(com.helloenglish.ielts.R.id.imageRectange1).setVisibility(View.VISIBLE);
                LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.imageRectange2).setVisibility(View.INVISIBLE);
            } else {
                findViewById(com.helloenglish.ielts.R.id.imageRectange2).setVisibility(View.VISIBLE);
                LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.imageRectange1).setVisibility(View.INVISIBLE);
            }
            Handler handler = glowHandler;
            if (handler != null) {
                handler.postDelayed(rectangleBlinkTask, 200L);
            }
        }
    };
    // Alternates the two circle images every 200 ms
    public Runnable circleBlinkTask = new Runnable() {
        @Override
        public void run() {
            // Same alternation as rectangleBlinkTask for the circles; it stops once stopHandlers
            // clears tickerHandler.
            int step = ++circleBlinkCount;
            if (tickerHandler == null) {
                return;
            }
            if (step % 2 == 0) {
                findViewById(com.helloenglish.ielts.R.id.imageCircle1).setVisibility(View.VISIBLE);
                LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.imageCircle2).setVisibility(View.INVISIBLE);
            } else {
                findViewById(com.helloenglish.ielts.R.id.imageCircle2).setVisibility(View.VISIBLE);
                LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.imageCircle1).setVisibility(View.INVISIBLE);
            }
            Handler handler = tickerHandler;
            if (handler != null) {
                handler.postDelayed(circleBlinkTask, 200L);
            }
        }
    };

    /**
     * A wrong or missing answer in an elimination quiz ends the player's run for credits: later
     * right answers still win coins, but creditsForfeited now keeps their credits from being added.
     */
    public static void forfeitCreditsIfEliminated(LiveQuizGame game) {
        if (game.isEliminated) {
            game.creditsForfeited = true;
        }
    }

    public LinearLayout contentLayout2;
    public TextView countdownText;
    public RelativeLayout emptyLayout;
    public TextView hourOnes, hourFirstView;
    public TextView minuteOnes, minuteFirstView;
    public TextView counterText;
    public TextView hintText;
    /**
     * Options of the current question as JSON text, taken before shuffling.
     */
    public String optionsJson;
    public int maxRank;
    /**
     * Leaderboard keyed "1" to "n". FinalLeaderboardTask replaces it with a filtered copy, and the
     * winners adapter reads that copy.
     */
    public JSONObject leaderboardEntries = new JSONObject();
    /**
     * Milliseconds to wait before the quiz starts, as computed in applyServerState.
     */
    public int startWaitMs;
    /**
     * 1-based option the player tapped for the current question, with 0 meaning none.
     */
    public int selectedOptionIndex = 0;
    public int playerRank;
    public int videoPositionMs = 0;

    /**
     * Seconds left on the pre-intro or after-video counter, shared by startCountdown(int),
     * startQuestionTimer2 and CountdownTask.
     */
    public int answerTimeout = 30;

    /**
     * Quiz questions in order; each object holds time1, video_time, video_start_time, time2,
     * question, options, correctIndex and questionId.
     */
    public JSONArray questions = new JSONArray();
    /**
     * The data object from FetchQuizDetailsTask; applyServerState reads the coin and credit
     * arrays, the elimination flag, the rules and the next-quiz text from it.
     */
    public JSONObject gameData = new JSONObject();
    public int currentOptionIndex = 0;
    public String currentQuestionId;
    public Handler hintHandler;
    public Handler answerHandler;
    public Handler timerHandler;
    public Handler uiHandler;
    public boolean roundStarted = false;
    public Bundle savedState;

    /**
     * Length of the pre-intro timer phase in seconds, and also the repeat count of its spinning
     * hand.
     */
    public int animationRepeats = 30;

    /**
     * Starts as 3 seconds; the fetch stores milliseconds here.
     */
    public int afterVideoTime = 3;
    /**
     * Intro length used for the phase bounds in resumeQuizAt; applyServerState replaces it with
     * the intro file's measured duration when the file exists.
     */
    public int introLengthMs = 198;
    public int pauseDuration = 30;
    public int barBaseHeight;
    public FinalLeaderboardTask leaderboardTask;
    /**
     * True from scheduleWatchTask until the leaderboard arrives or the task gives up; during play,
     * back presses only show a toast meanwhile.
     */
    public boolean awaitingResult;
    /**
     * When true, the back button leaves the screen at once; it is set in the too-late and waiting
     * states and cleared by resumeQuizAt.
     */
    public boolean finishing = false;
    public Activity hostActivity;
    public int offsetMs;
    public boolean fetchDone = false;
    /**
     * Leaderboard attempts so far, across every FinalLeaderboardTask; background retries stop at
     * 10.
     */
    public int attemptCount = 0;
    public long startTime;
    public long endTime;
    /**
     * Milliseconds left to answer the question the player joined part-way, not a count of right
     * answers; set by seekToPosition and read when glowPending is true.
     */
    public int correctCount;
    public boolean introSkipped = false;
    public String shareImagePath;
    public int circleStep;

    /**
     * Shuffles the array in place with a Fisher–Yates pass and returns the same array. Each
     * position i, from the end down, swaps with a random index in 0..i; an empty array is returned
     * untouched.
     */
    public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        Random random = new Random();
        for (int i = array.length() - 1; i >= 0; i--) {
            int swapIndex = random.nextInt(i + 1);
            Object item = array.get(swapIndex);
            array.put(swapIndex, array.get(i));
            array.put(i, item);
        }
        return array;
    }

    /**
     * Reports on a new thread that the player is watching the given question, then refreshes the
     * watcher count 6 s and 10 s later. A failed or unsuccessful call leads to the dismissible
     * connection warning, which appears only when offline.
     */
    public final void sendQuestionWatchEvent(final String questionId) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("live_quiz", "true"));
                params.add(new CAServerParameter("quizId", quizId));
                params.add(new CAServerParameter("questionId", questionId));
                params.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));

                try {
                    String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "addQuestionWatchEvent", params);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("success")) {
                        return;
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }

                showConnectionWarningDismissible();
            }
        });
        thread.start();

        // Both refreshes read questionIndex when they fire, not the id passed in, so they follow
        // whichever question is current by then.
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchQuestionWatchers(questions.optJSONObject(questionIndex).optString("questionId"));
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }, 6000);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    fetchQuestionWatchers(questions.optJSONObject(questionIndex).optString("questionId"));
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }, 10000);

    }

    /**
     * Runs the short after-video count before the questions, with duration in milliseconds shown
     * as whole seconds. The timer ticks at once and then every second: 2500 shows 2 and 1, and the
     * third tick either shows the preparing notice and stops, or calls seekToPosition(0) to start
     * the first question.
     */
    public final void startCountdown(int duration) {
        playAudio(audioBasePath + "counter_3_2_1.mp3", false);
        answerTimeout = duration / 1000;
        findViewById(R.id.timerHand).clearAnimation();
        // The pivot is at the view's left edge, half-way down, so the hand turns around its end;
        // each 1 s turn repeats animationRepeats times.
        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(1000);
        rotate.setRepeatCount(animationRepeats);

        rotate.setInterpolator(new AccelerateDecelerateInterpolator());

        findViewById(R.id.timerHand).startAnimation(rotate);
        findViewById(R.id.initialCounterLayout).setVisibility(View.VISIBLE);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        findViewById(R.id.preparingQuiz).setVisibility(View.GONE);

                        // The zero branch runs only once: either cancel() below stops the task, or
                        // startGame, reached through seekToPosition, cancels countdownTimer.
                        if (answerTimeout <= 0) {
                            if (isPreparing) {
                                findViewById(R.id.preparingQuiz).setVisibility(View.VISIBLE);
                                cancel();
                                return;
                            }
                            seekToPosition(0);
                        }
                        countdownText.setText("" + answerTimeout);
                        answerTimeout--;
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * Applies the current sizes. After layout, it estimates the height needed; when that exceeds
     * the screen minus the navigation bar, both sizes shrink by 1 and it tries again. Each retry
     * applies sizes one smaller, and no retry is made once the question size has been lowered to
     * 16.
     */
    public final void adjustTextSizes() {
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, questionTextSize);
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            ((TextView) optionsLayout.getChildAt(i).findViewById(R.id.option)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, optionTextSize);
        }

        // Shrinks the texts one step at a time until question and options fit on screen
        questionText.post(new Runnable() {
            @Override
            public void run() {
                // The question area is estimated as four lines of text plus 20 dp. At size 22 and
                // density 2 this gives (88 + 20) × 2 = 216 px, next to a 300 px header and a 64 px
                // footer.
                int questionHeight = (int) ((questionTextSize * 4 + 20) * density);
                int headerHeight = (int) (baseHeight * density);
                int footerHeight = (int) (32f * density);
                int optionsHeight = optionsLayout.getHeight();
                int totalHeight = headerHeight + questionHeight + footerHeight + optionsHeight;

                int availableHeight = (int) (density * screenHeightDp) - CAUtility.getNavigationBarHeight(getApplicationContext());
                if (totalHeight > availableHeight) {
                    optionTextSize -= 1;
                    questionTextSize -= 1;
                    if (questionTextSize > 16) {
                        adjustTextSizes();
                    }
                }
            }
        });
    }

    /**
     * Asks the server on a new thread how many users joined; the "success" value is the count,
     * shown on the UI thread. Any other reply or an error leads to the dismissible warning, which
     * appears only when offline.
     */
    public final void fetchTotalUserCount() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("live_quiz", "true"));
                params.add(new CAServerParameter("quizId", quizId));
                params.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));

                try {
                    String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getTotalQuizJoinedEvent", params);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("success")) {
                        final int count = jsonObject.optInt("success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                totalUsersText.setText(CAUtility.getNumberString(count));
                                findViewById(R.id.totalUserLayout).setVisibility(View.VISIBLE);
                            }
                        });
                        return;
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                showConnectionWarningDismissible();
            }
        });
        thread.start();
    }

    /**
     * Works like fetchTotalUserCount but counts the users watching one question.
     */
    public final void fetchQuestionWatchers(final String questionId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("live_quiz", "true"));
                params.add(new CAServerParameter("quizId", quizId));
                params.add(new CAServerParameter("questionId", questionId));
                params.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));

                try {
                    String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUsersQuestionWatching", params);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("success")) {
                        final int count = jsonObject.optInt("success");
                        // The reply may arrive after the quiz has moved on, so the count is shown
                        // only if questionId is still the current question's id.
                        if (questionId.equalsIgnoreCase(questions.optJSONObject(questionIndex).optString("questionId"))) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    totalUsersText.setText(CAUtility.getNumberString(count));
                                    findViewById(R.id.totalUserLayout).setVisibility(View.VISIBLE);
                                }
                            });
                        }
                        return;
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                showConnectionWarningDismissible();
            }
        });
        thread.start();
    }

    /**
     * The quiz media is on disk: the preparing hold ends and the quiz is set up again from fresh
     * server details, as on start.
     */
    public final void onContentDownloaded() {
        isPreparing = false;
        showInitialState();
    }

    /**
     * Resets the screen to the waiting spinner and starts a fresh details fetch. onStart and
     * onContentDownloaded both come here, so each start before the game ends syncs again with the
     * server clock.
     */
    public final void showInitialState() {
        try {
            findViewById(R.id.initialCounterLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.teacherVideoLayout).setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.progreesBarLayout).setVisibility(View.GONE);
            resetState();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the sums and resume values that the timeline and seek code add to; afterVideoTime
     * goes back to 3 because the fetch multiplies its fallback by 1000.
     */
    public final void resetState() {
        questionAndVideoTimeMs = 0;
        animationRepeats = 30;
        afterVideoTime = 3;
        introLengthMs = 198;
        introSkipped = false;
        correctCount = 0;
        leftoverMs = 0;
        seekOffset = 0;
        selectedOptionIndex = 0;

        FetchQuizDetailsTask fetchTask = new FetchQuizDetailsTask();
        // The thread pool keeps this task from queuing behind other AsyncTasks on the default
        // serial executor.
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Ends the game. It sets gameState 2, so onStart no longer syncs again and onDestroy deletes
     * the quiz media. It then sizes the rank card, shows the end screen, and stops the videos, the
     * ambient sound and the countdown timer.
     */
    public final void layoutRankViews() {
        gameState = 2;
        int size = CAUtility.getMetrics(LiveQuizGame.this).widthPixels - ((int) (density * 32));
        (findViewById(R.id.rankMainLayout)).getLayoutParams().width = size;
        (findViewById(R.id.rankMainLayout)).getLayoutParams().height = size;

        // The badge is the card width minus 60 dp, with a height of 203/324 of that. On a 1080 px
        // screen at density 3 the card is 984 px and the badge 804 × 503 px.
        size -= ((int) (density * 60));
        int rc = (size * 203) / 324;
        (findViewById(R.id.rectangeBadge)).getLayoutParams().width = size;
        (findViewById(R.id.rectangeBadge)).getLayoutParams().height = rc;

        showGameEndScreen();
        if (introVideo != null) {
            introVideo.stopPlayback();
            introVideo = null;
        }
        releaseAmbientPlayer();

        if (gameVideo != null) {
            gameVideo.stopPlayback();
            gameVideo = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }


    }

    /**
     * Marks a result as pending and, after 5 s, starts a fresh FinalLeaderboardTask, cancelling
     * any earlier one. The tag decides retries: "background" retries up to 10 attempts, while
     * "onClick" gives up after one failure.
     */
    public final void scheduleWatchTask(final String questionId) {
        awaitingResult = true;

        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (leaderboardTask != null) {
                    leaderboardTask.cancel(true);
                }
                leaderboardTask = new FinalLeaderboardTask();
                leaderboardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, questionId);
            }
        }, 5000);
    }

    /**
     * Copies selectedOptionIndex now, on the calling thread, so a later tap does not change what
     * the worker thread sends.
     */
    public final void submitAnswer(final String questionId) {
        final int selectedIndex = selectedOptionIndex;
        Thread thread = new Thread(new AnswerSubmitter(LiveQuizGame.this, questionId, selectedIndex));
        thread.start();
    }

    public ProgressBar downloadBar;
    public TextView titleText;
    public TextView subtitleText;
    public TextView statusText;
    public int afterVideoDelay = 0;
    public boolean isEliminated = false;

    /**
     * Shows the pre-intro countdown, where gotoo is the milliseconds already spent in this phase.
     * The opener plays looped, the background fades in and out every 2 s, and CountdownTask ticks
     * from 1 s on, playing the intro from its start when the count reaches zero.
     */
    public final void startQuestionTimer2(final String questionVideo, int gotoo)
    {
        playAudio(audioBasePath + "opener.mp3",true);

        findViewById(R.id.topHeader).setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f); //to change visibility from visible to invisible
        animation.setDuration(2000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.gradientBG1).startAnimation(animation);

        // Integer division truncates to whole seconds. With animationRepeats 30 and gotoo 12500
        // the timer shows 17.
        answerTimeout = (animationRepeats * 1000 - gotoo)/1000;
        countdownText.setText(answerTimeout + "");

        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(1000);
        // The one-second spin runs once, then repeats animationRepeats more times.
        rotate.setRepeatCount(animationRepeats);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        findViewById(R.id.timerHand).startAnimation(rotate);

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        countdownTimer.schedule(new CountdownTask(questionVideo),1000, 1000);
    }

    /**
     * Plays a video file in gameVideo from position ms, fading out the counter; while media is
     * still downloading it only shows the preparing notice. When the video ends,
     * startCountdown(afterVideoTime) starts the after-video count.
     */
    public final void playVideoFrom(final String path, final int position) {
        findViewById(R.id.topHeader).setVisibility(View.VISIBLE);
        if (isPreparing)
        {
            findViewById(R.id.preparingQuiz).setVisibility(View.VISIBLE);
            return;
        }

        releaseAmbientPlayer();
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f); //to change visibility from visible to invisible
        animation.setDuration(1000);
        animation.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.initialCounterLayout).clearAnimation();
                findViewById(R.id.initialCounterLayout).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.initialCounterLayout).startAnimation(animation);
        if (countdownTimer != null)
            countdownTimer.cancel();
        gameVideo.setVideoURI(Uri.parse(path));
        gameVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                if (gameVideo != null)
                {

                    // The seek happens once the player is prepared, and the listener is then
                    // removed so it runs only this once.
                    gameVideo.seekTo(position);
                    gameVideo.start();
                    findViewById(R.id.preparingQuiz).setVisibility(View.GONE);
                    countdownText.setText("");
                    gameVideo.setOnPreparedListener(null);
                    findViewById(R.id.progress).setVisibility(View.GONE);
                }
            }
        });
        gameVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startCountdown(afterVideoTime);
            }
        });
    }

    /**
     * Takes serverTime, the milliseconds left until the quiz ends, and decides where to enter. It
     * first loads the per-question coins and credits, the elimination flag and the rules from
     * gameData. Below zero, or zero while still downloading, the quiz is too late to join; a value
     * equal to the question total starts the questions now; any other value either waits or
     * resumes part-way.
     */
    public final void applyServerState(int serverTime) {
        try {
            if (gameData.has("coins_array")) {
                coinsArray = gameData.getJSONArray("coins_array");
            }
            if (gameData.has("credits_array")) {
                creditsArray = gameData.getJSONArray("credits_array");
            }
            if (gameData.has("elimination")) {
                isEliminated = gameData.getBoolean("elimination");
            }

            // The rules get a "Game Rules" header row, then one row per rule, numbered from 1.
            if (gameData.has("rules"))
            {
                ((LinearLayout) findViewById(R.id.rulesContainer)).removeAllViews();
                JSONArray rules = gameData.getJSONArray("rules");
                View layout1 = LayoutInflater.from(LiveQuizGame.this).inflate(R.layout.listitem_live_quiz_rules,  (LinearLayout) findViewById(R.id.rulesContainer) ,false);
                ((TextView) layout1.findViewById(R.id.index)).setText("Game Rules");
                ((LinearLayout) findViewById(R.id.rulesContainer)).addView(layout1);
                for (int i = 0; i < rules.length(); i++) {
                    View layout = LayoutInflater.from(LiveQuizGame.this).inflate(R.layout.listitem_live_quiz_rules,  (LinearLayout) findViewById(R.id.rulesContainer) ,false);
                    String n = rules.getString(i);
                    ((TextView) layout.findViewById(R.id.rule)).setText(n);
                    ((TextView) layout.findViewById(R.id.index)).setText((i + 1)+".");
                    ((LinearLayout) findViewById(R.id.rulesContainer)).addView(layout);
                }
                contentLayout2.setVisibility(View.VISIBLE);



                Typeface customFont = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
                CAUtility.setFontToAllTextView(LiveQuizGame.this, contentLayout2, customFont);
            }

            if (gameData.has("next_quiz_text")) ((TextView) findViewById(R.id.nextQuizDetail)).setText(gameData.getString("next_quiz_text"));
            // Setting finishing true lets the back button leave at once from this state.
            if (serverTime < 0 || (serverTime == 0 && isPreparing)) {
                downloadBar.setVisibility(View.GONE);
                stopTimerThread();
                if (countdownTimer != null)
                    countdownTimer.cancel();
                findViewById(R.id.teacherVideoLayout).setVisibility(View.GONE);
                contentLayout2.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                showMessage("Quiz has already started you can't join now");
                findViewById(R.id.progress).setVisibility(View.GONE);
                finishing = true;
                findViewById(R.id.topHeader).setVisibility(View.GONE);
            } else if (serverTime == questionAndVideoTimeMs) {
                // A value equal to the question total means the intro phases are over and the
                // first question is due now.
                if (isPreparing) {
                    findViewById(R.id.teacherVideoLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.rulesLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.preparingQuiz).setVisibility(View.VISIBLE);
                    introPlayed = true;
                } else {
                    findViewById(R.id.preparingQuiz).setVisibility(View.GONE);
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    findViewById(R.id.teacherVideoLayout).setVisibility(View.VISIBLE);

                    joinQuizAsync();
                    try {
                        // The answer track loops. When the current question is longer than 10 s it
                        // rewinds to 0 after 8 s on each buffering update, and after 10 s if the
                        // question cannot be read.
                        answerPlayer = new MediaPlayer();
                        answerPlayer.setDataSource(audioBasePath + "counter_quiz.mp3");
                        answerPlayer.prepare();
                        answerPlayer.setLooping(true);
                        answerPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                try {
                                    if (questions.getJSONObject(questionIndex).getInt("time1") * 1000 > 10000) {
                                        if (mp.getCurrentPosition() > 8000)
                                            mp.seekTo(0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    if (mp.getCurrentPosition() > 10000) mp.seekTo(0);
                                }
                            }
                        });
                    } catch (Exception e)
                    {
                        if (CAUtility.isDebugModeOn)e.printStackTrace();
                    }
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    startGame();
                }
            }else {
                String videoPath = audioBasePath + "quiz_" + quizId + "/livequiz_intro.3gp";
                File file = new File(videoPath);
                if (file.exists()) {
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(hostActivity, Uri.parse(videoPath));
                    // METADATA_KEY_DURATION is in milliseconds, so the intro file's real length
                    // replaces introLengthMs when the file exists.
                    introLengthMs = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                }
                // Time still to wait before the quiz begins, after removing totalDelay and
                // questionAndVideoTimeMs. A positive value starts the waiting timer; zero or less means the
                // quiz is already under way and is resumed at serverTime.
                startWaitMs = countdownRemaining = (serverTime - totalDelay - questionAndVideoTimeMs);
                // On a fresh fetch this equals start_in times 1000, because quizDuration added
                // totalDelay and the question total on top of it; start_in 60 gives 60,000.
                if (startWaitMs > 0) {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    startRemainingTimer();
                    // finishing lets the back button leave freely during the wait.
                    finishing = true;
                    findViewById(R.id.topHeader).setVisibility(View.VISIBLE);

                } else {
                    resumeQuizAt(serverTime);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initSounds()
    {

        // Sound ids are stored in soundIds under names, so playback can look them up by key.
        soundPlayer = new CASoundPlayer(this, 10);
        soundIds = new Bundle();
        soundIds.putInt("tap_low", soundPlayer.load(R.raw.tap_low1, 1));
        soundIds.putInt("slide_tran", soundPlayer.load(R.raw.slide_transition, 1));
        soundIds.putInt("question_open", soundPlayer.load(R.raw.positive_tap, 1));

    }

    /**
     * Releases the current ambient player, if any, and starts the given
     * stream in a new one.
     */
    public final void playAudio(String path, boolean lopping)
    {
        if (ambientPlayer!= null) {
            try {
                if (ambientPlayer.isPlaying())
                    ambientPlayer.stop();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) e.printStackTrace();
            }
            try {
                ambientPlayer.release();
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) e.printStackTrace();
            }
        }


        // Looping is set before prepare, and the prepared listener starts playback.
        ambientPlayer = new MediaPlayer();
        ambientPlayer.setLooping(lopping);
        try {
            ambientPlayer.setDataSource(path);
            ambientPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mp.start();
                }
            });

            ambientPlayer.prepare();
        } catch (IOException e) {
            // Only IOException is caught, such as for a missing file; the new player is then left
            // unstarted.
            e.printStackTrace();
        }
    }

    /**
     * Counts calls and plays the winning effect only on the first call; when it finishes, the
     * player is released.
     */
    public final void playEffectOnce() {
        completionCount++;
        if (completionCount < 2)
        {
            effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    releaseEffectPlayer();
                }
            });
            effectPlayer.seekTo(0);
            effectPlayer.start();
        }
    }

    /**
     * Enters the quiz part-way, given initialValue, the milliseconds left until the quiz ends. It
     * sends the join event, prepares the looping answer track, starts 5 s user-count polling and
     * stops the wait countdown, then picks a phase from the ladder below; larger values mean
     * earlier phases.
     */
    public final void resumeQuizAt(int initialValue) {
        finishing = false;

        joinQuizAsync();
        try {
            answerPlayer = new MediaPlayer();
            answerPlayer.setDataSource(audioBasePath + "counter_quiz.mp3");
            answerPlayer.prepare();
            answerPlayer.setLooping(true);
            answerPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    try {
                        if (questions.getJSONObject(questionIndex).getInt("time1") * 1000 > 10000) {
                            if (mp.getCurrentPosition() > 8000)
                                mp.seekTo(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (mp.getCurrentPosition() > 10000) mp.seekTo(0);
                    }
                }
            });
        } catch (Exception e)
        {
            if (CAUtility.isDebugModeOn)e.printStackTrace();
        }

        findViewById(R.id.progress).setVisibility(View.GONE);


        if (autoAdvanceHandler == null) {
            autoAdvanceHandler = new android.os.Handler();
        }
        autoAdvanceHandler.postDelayed(autoAdvanceTask, 5 * 1000);

        stopTimerThread();

        String videoPath = audioBasePath + "quiz_" + quizId + "/livequiz_intro.3gp";

        contentLayout.setVisibility(View.GONE);
        findViewById(R.id.teacherVideoLayout).setVisibility(View.VISIBLE);
        introPlayed = true;

        // Server time is placed on a fixed ladder of phases, each ending at a running total:
        // questionAndVideoTimeMs, then afterVideoTime, then introLengthMs, then animationRepeats. The first
        // bound not yet passed picks the phase. If initialValue is past the last bound, no branch
        // runs and only the setup above takes effect.
        if (initialValue <= questionAndVideoTimeMs) {
            // Questions phase: the position passed on is the time already spent in questions, so a
            // 100,000 ms total with 40,000 left gives 60,000.
            seekToPosition(questionAndVideoTimeMs - initialValue);
        } else if (initialValue <= questionAndVideoTimeMs + afterVideoTime) {
            // Time left in the post-video countdown. With questionAndVideoTimeMs 10, afterVideoTime 3 and
            // initialValue 12, gotoo is 12 - 10 = 2.
            int gotoo = initialValue - questionAndVideoTimeMs;
            startCountdown(gotoo);
        } else if (initialValue <= questionAndVideoTimeMs + afterVideoTime + introLengthMs) {
            // Intro phase: gotoo is the time already played. With questions at 100,000,
            // after-video at 3000, intro at 198,000 and 250,000 left, gotoo is 301,000 − 250,000 =
            // 51,000 ms into the intro.
            int gotoo = questionAndVideoTimeMs + afterVideoTime + introLengthMs - initialValue;

            playVideoFrom(videoPath, gotoo);
        } else if (initialValue <= questionAndVideoTimeMs + afterVideoTime + introLengthMs + animationRepeats * 1000) {
            // Pre-intro timer phase: gotoo is the time already spent in the animationRepeats
            // seconds of the timer.
            int gotoo = questionAndVideoTimeMs + afterVideoTime + introLengthMs + animationRepeats * 1000 - initialValue;
            startQuestionTimer2(videoPath, gotoo);
        }

    }

    public final void setupClickListeners() {
        initSounds();

        // An empty listener makes the popup backdrop clickable, so taps on it are consumed instead
        // of reaching the views behind.
        findViewById(R.id.quitWarningPopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.quitOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses all players before finishing so the sound stops at once.
                pauseMedia();
                finish();
                LiveQuizGame.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });
        findViewById(R.id.quitCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(LiveQuizGame.this, R.anim.bottom_out_200ms);
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.quitWarningPopup).setVisibility(View.GONE);
                    }
                });
                findViewById(R.id.quitWarningCard).startAnimation(animation);
            }
        });
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRulesLayout.setVisibility(View.GONE);
                // The rank panel grows from 56 units to (screen height - 332) units. Both values
                // are multiplied by density.
                ValueAnimator anim1 = ValueAnimator.ofInt ((int)(density * 56),
                    (int)((screenHeightDp - 332)*density));
                anim1.setDuration(500);
                anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rulesLayout.getLayoutParams();
                        layoutParams.height = val;
                        rulesLayout.setLayoutParams(layoutParams);
                    }
                });
                anim1.start();
                rulesLayout.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.hideRules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showRulesLayout.setVisibility(View.GONE);

                // The open height is kept so that, after collapsing, the panel is reset to it and
                // is ready for the next expand.
                final int restHeight = (int) ((screenHeightDp - 332) * density);
                ValueAnimator anim1 = ValueAnimator.ofInt (restHeight,
                        (int)(density * 56));
                anim1.setDuration(500);
                anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rulesLayout.getLayoutParams();
                        layoutParams.height = val;
                        rulesLayout.setLayoutParams(layoutParams);
                    }
                });
                anim1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        rulesLayout.setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rulesLayout.getLayoutParams();
                        layoutParams.height = restHeight;
                        rulesLayout.setLayoutParams(layoutParams);
                        showRulesLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });

                anim1.start();
            }
        });
        findViewById(R.id.eleminationScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.keepWatching).setOnTouchListener(CAUtility.mTouchListener);
        findViewById(R.id.keepWatching).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(LiveQuizGame.this, R.anim.bottom_out_200ms);
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.eleminationScreen).setVisibility(View.GONE);
                    }
                });
                findViewById(R.id.eleminationInnerLayout).startAnimation(animation);
            }
        });

        findViewById(R.id.closeEleminatedScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(LiveQuizGame.this, R.anim.bottom_out_200ms);
                animation.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.eleminationScreen).setVisibility(View.GONE);
                    }
                });
                findViewById(R.id.eleminationInnerLayout).startAnimation(animation);
            }
        });
    }

    /**
     * Sends the joined event at most once per quiz. A stored flag is checked before and after
     * building the request, and it is set only when the reply's success field is the word
     * "success".
     */
    public final void joinQuizAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (CAUtility.isQuizJoinedEventSend(getApplicationContext(), quizId))
                {
                    return;
                }
                final ArrayList<CAServerParameter> nameValuePairList = new ArrayList<CAServerParameter>();
                nameValuePairList.add(new CAServerParameter("live_quiz", "true"));
                nameValuePairList.add(new CAServerParameter("quizId", quizId));
                nameValuePairList.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));
                try {
                    if (CAUtility.isQuizJoinedEventSend(getApplicationContext(), quizId))
                    {
                        return;
                    }
                    String serverResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "addQuizJoinedEvent", nameValuePairList);

                    JSONObject json = new JSONObject(serverResponse);
                    if (json.has("success") && "success".equalsIgnoreCase(json.optString("success"))) {
                        CAUtility.updateQuizJoinedEventSend(getApplicationContext(), quizId);
                    }

                } catch (Exception e) {

                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        }).start();
    }

    public int currentQuestion;
    public boolean revealed = false;
    public Handler glowHandler;
    public boolean glowPending = false;

    public final void showMessage(String message) {
        findViewById(R.id.message).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.message)).setText(message);
    }

    /**
     * Runs one question. It schedules the reveal after the question time and starts the answer
     * track, the on-screen second counter and the 3-2-1 sound. It then builds the shuffled options
     * and starts the progress bar; the reveal is scheduled first but fires only after the options
     * are in place.
     */
    public final void startCountdown() {
        if(quizTimer != null) {
            quizTimer.cancel();
        }
        quizTimer = new Timer();
        // 10 s is used if the question has no time1.
        int timer = 10 * 1000;
        try {
            if(questions.getJSONObject(questionIndex).has("time1")) {
                timer = questions.getJSONObject(questionIndex).getInt("time1") * 1000;
                // When the player resumes inside this question, correctCount holds the
                // milliseconds still left, as set by seekToPosition.
                if(glowPending) {
                    timer = correctCount;
                }
            }
            // Reveal step: marks the right option and the player's choice, updates totals, then
            // lets the question's video part play and schedules the next question.
            quizTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(CAUtility.isActivityDestroyed(LiveQuizGame.this)) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            findViewById(R.id.counterTextContianer).setVisibility(View.GONE);
                            if(answerPlayer != null)
                            answerPlayer.pause();
                            try{
                                // Every option is disabled and given a wide shimmer bar. Each bar
                                // starts after a random delay of up to 500 ms, then swings between
                                // 75% and 85% of the width without end.
                                for(int i=0;i<optionsLayout.getChildCount();i++) {
                                    optionsLayout.getChildAt(i).findViewById(R.id.bgView).setBackgroundColor(Color.parseColor("#22000000"));
                                    optionsLayout.getChildAt(i).setEnabled(false);
                                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) optionsLayout.getChildAt(i).findViewById(R.id.bgView).getLayoutParams();
                                    params.width = (int) ((screenWidthDp-48) * density);
                                    optionsLayout.getChildAt(i).findViewById(R.id.bgView).setLayoutParams(params);
                                    optionsLayout.getChildAt(i).findViewById(R.id.bgView).invalidate();

                                    int randomNo = (int) (Math.random() * 500);
                                    TranslateAnimation anim = new TranslateAnim(-(screenWidthDp-48) * density, -((screenWidthDp-48) * density * .75f), 0, 0);
                                    anim.setDuration(300);
                                    anim.setStartOffset(randomNo);
                                    final int finalI = i;
                                    anim.setAnimationListener(new CAAnimationListener() {
                                        @Override
                                        public void onAnimationEnd(Animation animation) {
                                            TranslateAnimation anim = new TranslateAnim((-(screenWidthDp-48) * density * .75f), -((screenWidthDp-48) * density * .85f), 0, 0);
                                            anim.setDuration(300);
                                            anim.setRepeatMode(Animation.REVERSE);
                                            anim.setRepeatCount(Animation.INFINITE);
                                            optionsLayout.getChildAt(finalI).findViewById(R.id.bgView).startAnimation(anim);
                                        }
                                    });
                                    optionsLayout.getChildAt(finalI).findViewById(R.id.bgView).startAnimation(anim);
                                }
                                try{
                                    // correctIndex is 1-based and has already been rewritten to
                                    // the shuffled position.
                                    optionsLayout.getChildAt(questions.getJSONObject(questionIndex).getInt("correctIndex")-1).findViewById(R.id.bgView).setBackgroundColor(Color.parseColor("#5004f8c8"));
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                                // No option was tapped, so a "0" result
                                // with an empty answer is sent. The flag is "true" only for the
                                // last question.
                                if(!optionTapped) {
                                    storeQuestionResponse("0", questions.optJSONObject(questionIndex).optString("questionId"), questionIndex == questions.length() - 1 ? "true" : "false", "0", 0);
                                    forfeitCreditsIfEliminated(LiveQuizGame.this);
                                }
                                optionTapped = false;
                                // selectedOptionIndex is 1-based, with 0 meaning nothing was
                                // tapped, so the tick goes on the child at index − 1.
                                if(selectedOptionIndex > 0) {
                                    optionsLayout.getChildAt(selectedOptionIndex - 1).findViewById(R.id.tick).setVisibility(View.VISIBLE);
                                }
                                // With no tap, 0 never equals correctIndex, so an unanswered
                                // question takes the wrong branch.
                                if (questions.getJSONObject(questionIndex).getInt("correctIndex") != selectedOptionIndex) {
                                    playIncorrectSound();

                                    if (selectedOptionIndex > 0) {
                                        optionsLayout.getChildAt(selectedOptionIndex - 1).findViewById(R.id.bgView).setBackgroundColor(Color.parseColor("#F2FE5C57"));
                                        ((ImageView) optionsLayout.getChildAt(selectedOptionIndex - 1).findViewById(R.id.tick)).setImageResource(R.drawable.ic_close_black_24dp);
                                        ((ImageView) optionsLayout.getChildAt(selectedOptionIndex - 1).findViewById(R.id.tick)).setColorFilter(Color.parseColor("#FE5C57"));
                                    }
                                } else {
                                    playCorrectSound();
                                    // On a right answer, this question's coins from coinsArray are
                                    // added to the running coinsWon total and shown.
                                    coinsWon = coinsWon + coinsArray.getInt(questionIndex);
                                    ((TextView) findViewById(R.id.coinsWon)).setText(coinsWon + " Coins Won");
                                    showCoinWonFeedback();
                                    if(!creditsForfeited){
                                        // Credits are added only while they have not been
                                        // forfeited (see forfeitCreditsIfEliminated).
                                        credits = credits + creditsArray.getDouble(questionIndex);
                                        ((TextView) findViewById(R.id.creditsWon)).setText(String.format("%.2f", credits) + " Credits Won");
                                    }

                                }

                                // The trivia panel slides 50 dp up into view if it is hidden.
                                if(triviaLayout.getVisibility() == View.GONE) {
                                    TranslateAnimation anim = new TranslateAnim(0, 0,
                                            (int) (50 * density), 0);
                                    anim.setDuration(300);
                                    triviaLayout.startAnimation(anim);
                                    triviaLayout.setVisibility(View.VISIBLE);
                                }
                                // Milliseconds of the question's video still to play: video_time
                                // minus the part skipped on resume. With video_time 3.5 and no
                                // skip this is 3500.
                                int wait = (int)((Float.valueOf(questions.getJSONObject(questionIndex).optString("video_time")) * 1000)) - leftoverMs;
                                if (quizVideoView != null) {
                                    try {
                                        quizVideoView.start();
                                        int videoDelay = 0;
                                        // On the normal path, the gap from the current position to
                                        // video_start_time is added: a start of 12.0 s and a
                                        // position of 11,800 ms pause the video 200 + 3500 = 3700
                                        // ms later. On resume, startGame has already seeked, so no
                                        // gap is added.
                                        if (!glowPending) {
                                            videoDelay = quizVideoView.getCurrentPosition();
                                            videoDelay = (int) (Float.valueOf(questions.getJSONObject(questionIndex).optString("video_start_time")) * 1000) - videoDelay;
                                        }
                                        if (videoPauseHandler == null) {
                                            videoPauseHandler = new Handler();
                                        }
                                        videoPauseHandler.postDelayed(pauseVideoTask, videoDelay + wait);
                                        findViewById(R.id.glowGreenImage).setVisibility(View.INVISIBLE);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    if (answerHandler == null) {
                                        answerHandler = new Handler();
                                    }
                                    // The next question is set up 4 s before the video part ends;
                                    // a wait under 4000 ms gives a negative delay, which Handler
                                    // treats as zero.
                                    answerHandler.postDelayed(nextQuestionTask, wait - 4000);

                                    // The watcher count refreshes time2 seconds after the reveal.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(CAUtility.isActivityDestroyed(LiveQuizGame.this)) return;
                                            try {
                                                fetchQuestionWatchers(questions.optJSONObject(questionIndex).optString("questionId"));
                                            }catch (Exception e){
                                                if(CAUtility.isDebugModeOn) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }, questions.getJSONObject(questionIndex).getInt("time2") * 1000);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }, timer);

            if(!CAUtility.isActivityDestroyed(LiveQuizGame.this) && answerPlayer != null) {
                // A shorter question starts the track further in: a timer of 7000 begins playback
                // at 3000 ms, the point a 10 s question would reach after 3 s.
                if(timer < 10 * 1000) {
                    answerPlayer.seekTo(10 * 1000 - timer);
                }else{
                    answerPlayer.seekTo(0);
                }
                answerPlayer.start();
            }

            if(!CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
                // The second counter starts at timer / 1000 and counts down by parsing its own
                // text. This local Timer stops itself at zero or when the activity is destroyed,
                // since the countdownTimer field does not refer to it.
                findViewById(R.id.counterTextContianer).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.counterText)).setText(timer / 1000 + "");
                final Timer countdownTimer = new Timer();
                countdownTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
                                    countdownTimer.cancel();
                                    return;
                                }
                                int counter = Integer.parseInt(((TextView) findViewById(R.id.counterText)).getText().toString());
                                counter--;
                                if (counter <= 0) {
                                    countdownTimer.cancel();
                                    findViewById(R.id.counterTextContianer).setVisibility(View.GONE);
                                } else {
                                    ((TextView) findViewById(R.id.counterText)).setText(counter + "");
                                }
                            }
                        });
                    }
                }, 1000, 1000);
            }

            Handler mHandler;
            mHandler = new Handler();
            // Plays the 3-2-1 sound 3 s before the reveal; a timer under 3000 gives a negative
            // delay, which runs at once.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playAudio(audioBasePath + "counter_3_2_1.mp3", false);
                }
            }, timer - 3000);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            selectedAnswer = -1;
            selectedOptionIndex = 0;
            setQuestionText(questions.getJSONObject(questionIndex).getString("question"));

            optionsLayout.removeAllViews();
            JSONArray optionsArray = questions.getJSONObject(questionIndex).getJSONArray("options");
            // optionsJson keeps the order from before shuffling, so storeQuestionResponse sends
            // the option's original 1-based position.
            optionsJson = optionsArray.toString();
            // The answer text is taken before shuffling and found again afterwards, and
            // correctIndex is rewritten to its new 1-based place. With options A, B, C, D and
            // correctIndex 2, a shuffle to C, A, D, B makes it 4. If two options share the same
            // text, ignoring case, the first match wins.
            String answer = optionsArray.getString(questions.getJSONObject(questionIndex).getInt("correctIndex") - 1);
            shuffleJsonArray(optionsArray);
            for(int i=0;i<optionsArray.length();i++){
                if(answer.equalsIgnoreCase(optionsArray.getString(i))){
                    questions.getJSONObject(questionIndex).put("correctIndex", i+1);
                    break;
                }
            }
            for (int i = 0; i < optionsArray.length(); i++) {
                final View mView = LayoutInflater.from(this).inflate(R.layout.listitem_live_quiz_options, optionsLayout, false);
                final int finalI = i;
                ((TextView) mView.findViewById(R.id.option)).setText(optionsArray.getString(i));
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // All options are disabled on the first tap, so only one answer per
                        // question is recorded.
                        for (int j = 0; j < optionsLayout.getChildCount(); j++) {
                            optionsLayout.getChildAt(j).setEnabled(false);
                        }
                        mView.findViewById(R.id.outerContainer).setBackgroundResource(R.drawable.card_c6afe9_shadow);
                        playTapSound();
                        optionTapped = true;
                        selectedOptionIndex = finalI + 1;
                        String answerSent = ((TextView) mView.findViewById(R.id.option)).getText().toString();
                        try {
                            // A wrong tap ends credit earning in elimination quizzes before the
                            // response is sent.
                            if (questions.getJSONObject(questionIndex).getInt("correctIndex")-1 != finalI) {
                                forfeitCreditsIfEliminated(LiveQuizGame.this);
                                storeQuestionResponse("-1", questions.optJSONObject(questionIndex).optString("questionId"), questionIndex == questions.length() - 1 ? "true" : "false", answerSent, 0);
                            }else{
                                storeQuestionResponse("1", questions.optJSONObject(questionIndex).optString("questionId"), questionIndex == questions.length() - 1 ? "true" : "false", answerSent, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                optionsLayout.addView(mView);
                mView.measure(0,0);
                // After 100 ms the item has its laid-out height, which the background bar copies.
                optionsLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mView.measure(0,0);
                        System.out.println("mView.getHeight():"+mView.getHeight());
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mView.findViewById(R.id.bgView).getLayoutParams();
                        params.height = mView.getHeight();
                        mView.findViewById(R.id.bgView).setLayoutParams(params);
                    }
                }, 100);


            }

            // Sizes start again from 22 and 20 for each question before adjustTextSizes fits them.
            questionTextSize = 22;
            optionTextSize = 20;
            adjustTextSizes();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Typeface font = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(this, optionsLayout, font);

        startQuestionTimer();
    }

    /**
     * The helper returns three values: an image URL, a default drawable id, and serverImage.
     * Server images use Glide's caches, while other URLs and the default bypass both caches, so a
     * replaced local file shows fresh. Nothing loads when there is neither a valid URL nor a
     * positive default.
     */
    public final void loadUserImage() {
        ImageView userImage = (ImageView) findViewById(R.id.userImage);

        Object[] urlDetails = CAUtility.getUserImageLink(getApplicationContext(), (int) (300 * density), (int) (300 * density));
        String imageUrl = (String) urlDetails[0];
        int defaultImage = (Integer) urlDetails[1];
        boolean serverImage = (Boolean) urlDetails[2];

        if(CAUtility.isValidString(imageUrl)){
            if(serverImage) {
                // Glide does not accept a destroyed activity, hence this check before each load.
                if(CAUtility.isActivityDestroyed(this)) {
                    return;
                }
                Glide.with(this).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.person)).apply(RequestOptions.circleCropTransform()).into(userImage);
            } else {
                if(CAUtility.isActivityDestroyed(this)) {
                    return;
                }
                Glide.with(this).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.person).diskCacheStrategy(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.circleCropTransform()).into(userImage);
            }
        }else if(defaultImage > 0){
            if(CAUtility.isActivityDestroyed(this)) {
                return;
            }
            Glide.with(this).load(defaultImage).apply(new RequestOptions().placeholder(R.drawable.person).diskCacheStrategy(DiskCacheStrategy.NONE)).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.circleCropTransform()).into(userImage);
        }
    }

    public Handler handler;
    /**
     * Running coin total: seeded from the server's coinsCount, raised on right answers, and
     * overwritten by the server replies at the end.
     */
    public int coinsWon = 0;
    /**
     * Running credit total, kept the same way as coinsWon but not raised once credits are
     * forfeited.
     */
    public double credits = 0.0;
    public boolean isAnswerSubmitted = false;
    public boolean isQuizEnded = false;

    public final void setupWinnersList() {
        LinearLayoutManager layoutManager
                = new SafeLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);

        leaderboardList.setLayoutManager(layoutManager);
        QuizWinnerAdapter quizWinnerAdapter = new QuizWinnerAdapter(this);
        leaderboardList.setAdapter(quizWinnerAdapter);
        quizWinnerAdapter.notifyDataSetChanged();
    }

    /**
     * Shares rank screen through intent
     */
    public final void shareRankScreen() {
        CAUtility.sendSharedEvent(this, "All", quizId, "LiveQuiz");
        String shareBody;

        shareBody = getString(R.string.learn_text) + "\nhttps://share.example/app";

        // The share button is hidden while the card is drawn to a bitmap, so it does not appear in
        // the image.
        findViewById(R.id.shareScore).setVisibility(View.INVISIBLE);
        Bitmap bitmap = CAUtility.getBitmap(findViewById(R.id.rankMainLayout));
        findViewById(R.id.shareScore).setVisibility(View.VISIBLE);
        CAUtility.saveBitmapLocally(bitmap, shareImagePath, "png");

        String extraText = getString(R.string.invite_mail_email_chooser);
        Intent share = new Intent(Intent.ACTION_SEND);
        if (CAUtility.isValidString(shareImagePath)) {
            // The FileProvider authority is the package name; with no valid path, the intent
            // shares text only.
            Uri screenshotUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName(), new File(shareImagePath));
            share.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            share.setType("image/*");
        }
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        try {
            startActivity(Intent.createChooser(share, extraText));
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Pops up the running coin and credit totals and passes this question's coins to the coin
     * animation. The text rises 75 dp and grows to 1.7× over 500 ms, then fades over 100 ms and is
     * reset to invisible at full alpha for the next time.
     */
    public final void showCoinWonFeedback() {
        try {
            coinsAnimation.updateEquivalentCoins(coinsArray.getInt(questionIndex));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TextView upperCoinFlashTV = findViewById(R.id.coinWonFeedBackText1);
        upperCoinFlashTV.setText("+" + coinsWon + " Coins" + "\n+" + String.format("%.2f", credits) + " Credits");

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setStartOffset(0);
        animationSet.setDuration(500);
        animationSet.setFillAfter(true);

        TranslateAnimation transition1 = new TranslateAnimation(0f, 0f, 0f, -75 * density);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationSet.addAnimation(transition1);
        animationSet.addAnimation(scaleAnimation);

        findViewById(R.id.coinWonFeedBackText1).startAnimation(animationSet);
        findViewById(R.id.coinWonFeedBackText1).setVisibility(View.VISIBLE);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeAnimation1 = new AlphaAnimation(1.0f, 0f);
                fadeAnimation1.setStartOffset(0);
                fadeAnimation1.setDuration(100);
                fadeAnimation1.setFillAfter(true);
                findViewById(R.id.coinWonFeedBackText1).startAnimation(fadeAnimation1);
                fadeAnimation1.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.coinWonFeedBackText1).clearAnimation();
                        findViewById(R.id.coinWonFeedBackText1).setVisibility(View.INVISIBLE);
                        findViewById(R.id.coinWonFeedBackText1).setAlpha(1.0f);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        animationSet.start();
        coinsAnimation.awardCoinDuration = (int) 1000;
        coinsAnimation.ShowAwardPoint();


    }

    /**
     * Shows the end screen once the game is over
     */
    public final void showGameEndScreen() {
        new ProTaskBanner(this, findViewById(R.id.gameEndScreen), null, "LiveQuizGame", true, "false", -1, -1);
        Log.d("DebugLiveQuiz", "LB 1 ");
        // The leaderboard request goes out 5 s from now, tagged to retry in the background.
        scheduleWatchTask("background");
        optionsGrid.postDelayed(new Runnable() {
            @Override
            public void run() {

                optionsGrid.smoothScrollToPositionFromTop(leaderboardEntries.length() - 1, 0, 60 * 1000);
            }
        }, 1000);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
       animation.setAnimationListener(new CAAnimationListener(){
            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.coinStackNewScreen).setVisibility(View.VISIBLE);
                coinsAnimation.coinsWonCountForText = currentOptionIndex;
                coinsAnimation.showCoinStack(0);
            }
        });
        findViewById(R.id.gameEndScreen).startAnimation(animation);
        findViewById(R.id.gameEndScreen).setVisibility(View.VISIBLE);
        findViewById(R.id.closeEndScreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseMedia();
                finish();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            }
        });

        // The winning sound is prepared now, and playEffectOnce plays it once.
        effectPlayer = new MediaPlayer();
        try {
            effectPlayer.setDataSource(audioBasePath + "winning.mp3");
            effectPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    playEffectOnce();
                }
            });
            effectPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a warning dialog when there is no internet connection
     */
    public final void showConnectionWarning() {
        // Shown only when offline. Continue retries the leaderboard with the "onClick" tag, so
        // that attempt will not chain further retries.
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            // Connected
            return;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LiveQuizGame.this);

                        View dialogView = LayoutInflater.from(LiveQuizGame.this).inflate(R.layout.alert_dialog, null);
                        TextView leftButton = (TextView) dialogView.findViewById(R.id.negativeButton);
                        TextView rightButton = (TextView) dialogView.findViewById(R.id.positiveButton);
                        TextView title = dialogView.findViewById(R.id.titleText);
                        title.setText(getString(R.string.live_quiz_warning));
                        builder.setView(dialogView);
                        builder.setInverseBackgroundForced(true);
                        leftButton.setVisibility(View.GONE);
                        rightButton.setTextColor(ContextCompat.getColor(LiveQuizGame.this, R.color.ca_green));
                        rightButton.setText("Continue");

                        final AlertDialog dialog = builder.create();

                        leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                scheduleWatchTask("onClick");
                            }
                        });

                        if (!CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Shows a warning dialog when there is no internet connection; the user can simply dismiss it
     */
    public final void showConnectionWarningDismissible() {
        // Same dialog without the retry; callers on worker threads rely on the runOnUiThread
        // below.
        if (CAUtility.isConnectedToInternet(getApplicationContext())) {
            // Connected
            return;
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AlertDialog.Builder builder = new AlertDialog.Builder(LiveQuizGame.this);

                        View dialogView = LayoutInflater.from(LiveQuizGame.this).inflate(R.layout.alert_dialog, null);
                        TextView leftButton = (TextView) dialogView.findViewById(R.id.negativeButton);
                        TextView rightButton = (TextView) dialogView.findViewById(R.id.positiveButton);
                        TextView title = (TextView) dialogView.findViewById(R.id.titleText);
                        title.setText(getString(R.string.live_quiz_warning));
                        builder.setView(dialogView);
                        builder.setInverseBackgroundForced(true);
                        leftButton.setVisibility(View.GONE);
                        rightButton.setTextColor(ContextCompat.getColor(LiveQuizGame.this, R.color.ca_green));
                        rightButton.setText("Continue");

                        final AlertDialog dialog = builder.create();

                        leftButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });

                        rightButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        if (!CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
                            dialog.show();
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * Loads the next question
     */
    public final void showNextQuestion() {
        // Sends the watch event for the question at questionIndex. The first question and a
        // resumed one go straight to startCountdown(). Later ones flip the old question and
        // options out, show a green teaser of the coins and credits on offer for 4 s, then call
        // startCountdown() and flip the freshly built options in.
        sendQuestionWatchEvent(questions.optJSONObject(questionIndex).optString("questionId"));
        if (!Connectivity.isConnectedFast(this)) {
            Toast.makeText(this, getString(R.string.low_internet_connect), Toast.LENGTH_SHORT).show();
        }

        findViewById(R.id.progressBarContainer).setVisibility(View.GONE);
        if (questionIndex != 0 && !glowPending) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator backFlip2  = ObjectAnimator.ofFloat(questionText, "rotationY", 0.0f, 90f);
            backFlip2.setDuration(300);
            animatorSet.play(backFlip2);
            AnimatorSet animatorSet2 = new AnimatorSet();
            ValueAnimator textViewAnimator2 = ObjectAnimator.ofFloat(questionText,"alpha",1f, 0f);
            textViewAnimator2.setDuration(300);
            animatorSet2.play(textViewAnimator2);

            AnimatorSet animatorSet3 = new AnimatorSet();
            animatorSet3.playTogether(animatorSet,animatorSet2);
            animatorSet3.start();
            // Each option flips 100 ms after the one above it. Only the last one's end listener
            // continues the chain, so the teaser waits until every option has turned.
            for (int i=0;i < optionsLayout.getChildCount();i++) {
                AnimatorSet animatorSet5 = new AnimatorSet();
                ObjectAnimator backFlip = ObjectAnimator.ofFloat(optionsLayout.getChildAt(i), "rotationY", 0.0f, 90f);
                backFlip.setDuration(300);
                backFlip.setStartDelay(((i+1)*100));
                animatorSet5.play(backFlip);
                AnimatorSet animatorSet6 = new AnimatorSet();
                ValueAnimator textViewAnimator = ObjectAnimator.ofFloat(optionsLayout.getChildAt(i),"alpha",1f, 0f);
                textViewAnimator.setDuration(300);
                textViewAnimator.setStartDelay(((i+1)*100));
                animatorSet6.play(textViewAnimator);
                AnimatorSet animatorSet7 = new AnimatorSet();

                animatorSet7.playTogether(animatorSet5,animatorSet6);

                if (i == optionsLayout.getChildCount()-1){
                    animatorSet7.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                ForegroundColorSpan fcsGreen = new ForegroundColorSpan(ContextCompat.getColor(LiveQuizGame.this,R.color.neon_green));
                                String normalText = "Next question\nWin upto "+coinsArray.getInt(questionIndex)+" Coins";
                                normalText += " and "+creditsArray.getDouble(questionIndex)+" Credits";
                                SpannableString str = new SpannableString(normalText);
                                str.setSpan(fcsGreen, 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                questionText.setText(str);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            AnimatorSet animatorSet11 = new AnimatorSet();
                            ObjectAnimator backFlip20  = ObjectAnimator.ofFloat(questionText, "rotationY", -90f, 0.0f);
                            backFlip20.setDuration(300);
                            animatorSet11.play(backFlip20);
                            AnimatorSet animatorSet22 = new AnimatorSet();
                            ValueAnimator textViewAnimator22 = ObjectAnimator.ofFloat(questionText,"alpha",0f, 1f);
                            textViewAnimator22.setDuration(300);
                            animatorSet22.play(textViewAnimator22);

                            AnimatorSet animatorSet31 = new AnimatorSet();
                            animatorSet31.playTogether(animatorSet11,animatorSet22);
                            animatorSet31.start();
                            questionText.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    AnimatorSet animatorSet11 = new AnimatorSet();
                                    ObjectAnimator backFlip20  = ObjectAnimator.ofFloat(questionText, "rotationY", 0f, 90f);
                                    backFlip20.setDuration(300);
                                    animatorSet11.play(backFlip20);
                                    AnimatorSet animatorSet22 = new AnimatorSet();
                                    ValueAnimator textViewAnimator22 = ObjectAnimator.ofFloat(questionText,"alpha",1f, 0f);
                                    textViewAnimator22.setDuration(300);
                                    animatorSet22.play(textViewAnimator22);

                                    AnimatorSet animatorSet31 = new AnimatorSet();
                                    animatorSet31.playTogether(animatorSet11,animatorSet22);
                                    animatorSet31.start();
                                    animatorSet31.addListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            // startCountdown() replaces the option views first, so
                                            // the loop below flips in the new ones.
                                            startCountdown();
                                            AnimatorSet animatorSet11 = new AnimatorSet();
                                            ObjectAnimator backFlip20  = ObjectAnimator.ofFloat(questionText, "rotationY", -90f, 0.0f);
                                            backFlip20.setDuration(300);
                                            animatorSet11.play(backFlip20);
                                            AnimatorSet animatorSet22 = new AnimatorSet();
                                            ValueAnimator textViewAnimator22 = ObjectAnimator.ofFloat(questionText,"alpha",0f, 1f);
                                            textViewAnimator22.setDuration(300);
                                            animatorSet22.play(textViewAnimator22);

                                            final AnimatorSet animatorSet31 = new AnimatorSet();
                                            animatorSet31.playTogether(animatorSet11,animatorSet22);
                                            animatorSet31.addListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    playSlideSound();
                                                }
                                            });
                                            animatorSet31.start();
                                            for (int i=0;i < optionsLayout.getChildCount();i++) {
                                                AnimatorSet animatorSet41 = new AnimatorSet();
                                                ObjectAnimator backFlip40 = ObjectAnimator.ofFloat(optionsLayout.getChildAt(i), "rotationY", -90.0f, 0f);
                                                backFlip40.setDuration(300);
                                                backFlip40.setStartDelay(((i+1)*100));
                                                animatorSet41.play(backFlip40);
                                                AnimatorSet animatorSet42 = new AnimatorSet();
                                                ValueAnimator textViewAnimator42 = ObjectAnimator.ofFloat(optionsLayout.getChildAt(i),"alpha",0f, 1f);
                                                textViewAnimator42.setDuration(300);
                                                backFlip40.setStartDelay(((i+1)*100));
                                                animatorSet42.play(textViewAnimator42);
                                                final AnimatorSet animatorSet43 = new AnimatorSet();
                                                animatorSet43.playTogether(animatorSet41,animatorSet42);
                                                animatorSet43.addListener(new AnimatorListenerAdapter() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        playSlideSound();
                                                    }
                                                });
                                                animatorSet43.start();
                                            }
                                        }
                                    });
                                }
                            },4000);
                        }
                    });
                }
                animatorSet7.start();
            }

        }else {
            startCountdown();
        }
    }

    /**
     * Shows the share popup menu
     */
    public final void showShareMenu(View view) {
        // Popup with its first item hidden; the share item sends a text with this quiz's link, and
        // MenuPopupHelper forces the icons to show.
        final PopupMenu popup = new PopupMenu(this, view);
        popup.inflate(R.menu.popup_menu);
        popup.getMenu().getItem(0).setVisible(false);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popup.dismiss();
                switch (item.getItemId()) {
                    case R.id.share:
                        CAUtility.sendSharedEvent(LiveQuizGame.this, "All", quizId, "LiveQuiz");
                        String shareBody = getString(R.string.learn_text) + "\nhttps://share.example/app";
                        String extraText = getString(R.string.invite_mail_email_chooser);
                        Intent share = new Intent(android.content.Intent.ACTION_SEND);
                        String shareBodyText = "Live quiz: \nhttps://quiz.example/livequiz/"+quizId+"\n"+shareBody;
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, shareBodyText);
                        try {
                            startActivity(Intent.createChooser(share, extraText));
                            overridePendingTransition(R.anim.right_in, R.anim.left_out);

                        } catch (ActivityNotFoundException ex) {
                        }
                        break;
                }
                return false;
            }
        });
        // Adding icon to the popup menu:
        MenuBuilder menuBuilder = (MenuBuilder) popup.getMenu();
        MenuPopupHelper menuPopupHelper = new MenuPopupHelper(LiveQuizGame.this, menuBuilder, view);
        menuPopupHelper.setForceShowIcon(true);
        if (!CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
            menuPopupHelper.show();
        }
    }

    // Milliseconds left before the current question's video starts
    public int questionDelayMs;

    /**
     * Milliseconds into the game video where the current question's video part resumes; built by
     * seekToPosition and used once by startGame.
     */
    public int seekOffset;

    /**
     * The part of the current question's video already past when the player joined mid-way; it is
     * subtracted from the video wait at the reveal.
     */
    public int leftoverMs;

    public Handler tickerHandler;
    public TextView secondFirstView;
    public TextView secondOnes;
    public float screenHeightDp;
    public float screenWidthDp;

    // Sound ids keyed by sound name
    public Bundle soundIds;

    public VideoView quizVideoView;
    public VideoView introVideoView;
    public LinearLayout rulesLayout;
    public RelativeLayout showRulesLayout;
    public boolean hasStarted = false;

    /**
     * 0 before play, 1 once startGame runs, 2 after the last question; onStart and onDestroy
     * branch on it.
     */
    public int gameState = 0;

    public final void startBadgeGlow() {
        AlphaAnimation glowAnim = new AlphaAnimation(0.0f, 1.0f);
        glowAnim.setDuration(400);
        glowAnim.setFillAfter(true);
        // Fades in over 400 ms after a 500 ms delay, then reverses without end.
        glowAnim.setStartOffset(500);
        glowAnim.setRepeatCount(Animation.INFINITE);
        glowAnim.setRepeatMode(Animation.REVERSE);
        findViewById(R.id.rankBadgeGlow).startAnimation(glowAnim);
    }

    public final void startGlowEffects() {
        // Each loop starts only when its handler is null, so a repeated call does not double the
        // blinking; stopHandlers sets them back to null.
        if (glowHandler == null) {
            glowHandler = new Handler();
            glowHandler.postDelayed(rectangleBlinkTask, 200L);
        }
        startCountdownTicker();
        startBadgeGlow();
    }

    public final void startCountdownTicker() {
        if (tickerHandler == null) {
            tickerHandler = new Handler();
            tickerHandler.postDelayed(circleBlinkTask, 200L);
        }
    }

    /**
     * Returns 0 when the video is not playing or throws; the polling timer calls it every 100 ms
     * from its own thread.
     */
    public int getCurrentPosition() {
        int pos = 0;
        try {
            if (quizVideoView != null && quizVideoView.isPlaying()) {
                pos = quizVideoView.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pos;
    }

    /**
     * Switches from the intro to the question phase. It stops the countdown timer, the ambient
     * sound and the user-count polling, hides the intro, sets gameState 1, loads the game video
     * and opens the current question. The video is only seeked here; the reveal in
     * startCountdown() starts it.
     */
    public final void startGame() {
        findViewById(R.id.preparingQuiz).setVisibility(View.GONE);

        LinearLayout totalUserLayout = (LinearLayout) findViewById(R.id.totalUserLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) totalUserLayout.getLayoutParams();
        params.rightMargin = (int) (16 * density);
        totalUserLayout.setLayoutParams(params);

        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        releaseAmbientPlayer();

        if (autoAdvanceHandler != null) {
            autoAdvanceHandler.removeCallbacks(autoAdvanceTask);
            autoAdvanceHandler = null;
        }

        introVideoView.setVisibility(View.GONE);
        introVideoView.stopPlayback();
        introVideoView.setVideoURI(null);

        gameState = 1;

        findViewById(R.id.introScreen).setVisibility(View.GONE);
        findViewById(R.id.gradientBG1).clearAnimation();
        System.out.println("quizdev startGame");

        String path = audioBasePath + "quiz_" + quizId + "/livequiz_game.3gp";
        quizVideoView.setVideoURI(Uri.parse(path));
        quizVideoView.setOnCompletionListener(null);
        quizVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (quizVideoView != null) {
                    // seekOffset is the sum of earlier questions' video parts plus any part
                    // already played, from seekToPosition. 100 ms is added to it, and the offset
                    // is then cleared so it is not reused.
                    quizVideoView.seekTo(seekOffset + 100);
                    quizVideoView.setOnPreparedListener(null);
                    seekOffset = 0;
                }
            }
        });

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                videoPositionMs = getCurrentPosition();
            }
        }, 0, 100);

        findViewById(R.id.topHeader).setVisibility(View.GONE);
        showNextQuestion();
    }

    /**
     * Takes the milliseconds elapsed since the questions began and finds the question they fall
     * in. It sets questionIndex and then either correctCount (time left to answer) or leftoverMs
     * (time into the video part). glowPending marks the resume for startCountdown() and
     * startQuestionTimer.
     */
    public final void seekToPosition(int position) {
        glowPending = true;
        int accumulatedTime = 0;

        // Example with two questions, each with time1 = 5 and video_time = 3.5, so each segment is
        // 8500 ms. Position 10000 passes question 0, giving accumulatedTime 8500 and seekOffset
        // 3500. It lands 1500 ms into question 1, which is still in the waiting part, so
        // correctCount (the wait) is 3500.
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.optJSONObject(i);
            if (q == null) continue;

            int time1 = q.optInt("time1") * 1000;
            int videoTime = (int) (Float.valueOf(q.optString("video_time")) * 1000);
            int totalSegment = time1 + videoTime;

            // A position past every segment leaves questionIndex unchanged.
            if (position <= accumulatedTime + totalSegment) {
                questionIndex = i;
                int offsetInQuestion = position - accumulatedTime;

                // Inside the video part, correctCount is not set here, so it keeps its earlier
                // value (0 after resetState or nextQuestionTask). The reveal then fires at once,
                // and startQuestionTimer shows no bar.
                if (offsetInQuestion < time1) {
                    correctCount = time1 - offsetInQuestion;
                    break;
                } else {
                    leftoverMs = offsetInQuestion - time1;
                    seekOffset += leftoverMs;
                    break;
                }
            } else {
                accumulatedTime += totalSegment;
                // The game video holds only the video parts, so a passed question adds only its
                // video_time to the seek offset.
                seekOffset += videoTime;
            }
        }

        if (isPreparing) {
            findViewById(R.id.teacherVideoLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.rulesLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.preparingQuiz).setVisibility(View.VISIBLE);
            introPlayed = true;
            findViewById(R.id.topHeader).setVisibility(View.VISIBLE);

        } else {
            startGame();
        }
    }

    public final void startRemainingTimer() {
        // countdownRunnable runs on this thread's looper, not on the UI thread. stopTimerThread
        // removes the task and quits the thread.
        stopTimerThread();
        handlerThread = new HandlerThread("remainingTimeThread");
        handlerThread.start();
        timerHandler = new Handler(handlerThread.getLooper());
        timerHandler.post(countdownRunnable);
    }

    /**
     * Pauses the three players without releasing them, so sound stops at once before the screen is
     * left.
     */
    public final void pauseMedia() {
        if (effectPlayer != null && effectPlayer.isPlaying()) {
            effectPlayer.pause();
        }
        if (ambientPlayer != null && ambientPlayer.isPlaying()) {
            ambientPlayer.pause();
        }
        if (answerPlayer != null && answerPlayer.isPlaying()) {
            answerPlayer.pause();
        }
    }

    /**
     * Removing the callbacks and nulling the handlers also stops any blink task that is already
     * running, since each one checks its handler.
     */
    public final void stopHandlers() {
        try {
            if (glowHandler != null) {
                glowHandler.removeCallbacks(rectangleBlinkTask);
                glowHandler = null;
            }

            if (tickerHandler != null) {
                tickerHandler.removeCallbacks(circleBlinkTask);
                tickerHandler = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    public final void releaseAmbientPlayer() {
        try {
            if (ambientPlayer != null) {
                ambientPlayer.pause();
                ambientPlayer.stop();
                ambientPlayer.release();
                ambientPlayer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    public final void stopTimerThread() {
        try {
            // Callbacks are removed before the looper quits, and the null field also makes any
            // tick already in flight return.
            if (timerHandler != null) {
                timerHandler.removeCallbacks(countdownRunnable);
                timerHandler = null;
            }

            if (handlerThread != null) {
                handlerThread.quit();
                handlerThread = null;
            }

        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    public final void releaseClipPlayer() {
        try {
            if (answerPlayer != null) {
                answerPlayer.pause();
                answerPlayer.stop();
                answerPlayer.release();
                answerPlayer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // finishing is true in the too-late and waiting states, so the back button leaves at once
        // there; during play it is false and the checks below apply.
        if (finishing) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            // While a result is pending, the back button only shows a toast.
            if (awaitingResult) {
                Toast.makeText(this, "Waiting for result", Toast.LENGTH_SHORT).show();
            } else if (findViewById(R.id.gameEndScreen).getVisibility() == View.VISIBLE) {
                pauseMedia();
                super.onBackPressed();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else if (findViewById(R.id.quitWarningPopup).getVisibility() == View.VISIBLE) {
                findViewById(R.id.quitWarningPopup).setVisibility(View.GONE);
            } else {

                System.out.println("quizdev onback");
                // Otherwise the quit confirmation slides up.
                Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in_200ms);
                fadeIn.setAnimationListener(new CAAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.quitWarningCard).clearAnimation();
                    }
                });
                findViewById(R.id.quitWarningCard).startAnimation(fadeIn);
                findViewById(R.id.quitWarningPopup).setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_quiz_game);
        hostActivity = this;
        // All quiz media lives under files/quiz/; every media path and file check in this screen
        // uses this base.
        audioBasePath = getFilesDir() + "/quiz/";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            quizId = extras.getString("quizId");
        }


        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        density = getResources().getDisplayMetrics().density;
        // Screen size in dp, used together with density in the layout sums.
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;
        screenHeightDp = dpHeight;
        screenWidthDp = dpWidth;

        // Each video view is held under two field names that refer to the same view.
        gameVideo = quizVideoView = (VideoView) findViewById(R.id.videoView);
        introVideo = introVideoView = (VideoView) findViewById(R.id.introVideo);

        questionText = findViewById(R.id.questionView);
        optionsLayout = findViewById(R.id.optionsContainer);
        loadingView = findViewById(R.id.progressBar);

        optionsGrid = findViewById(R.id.gridView);
        optionsGrid.setNumColumns(3);


        leaderboardList = findViewById(R.id.top_recycler_view);

        countdownText = findViewById(R.id.initialCounterTV);
        rulesLayout = findViewById(R.id.rulesLayout);


        showRulesLayout = (RelativeLayout) findViewById(R.id.showRules);
        totalUsersText = findViewById(R.id.totalUsers);
        bottomCoinLayout = findViewById(R.id.bottomCoinBar);
        downloadBar = findViewById(R.id.downloadProgress);

        contentLayout = findViewById(R.id.remainingTimeLayout);
        contentLayout2 = findViewById(R.id.rulesContent);
        emptyLayout = findViewById(R.id.emptyLayout);
        triviaLayout = findViewById(R.id.triviaLayout);
        hourFirstView = findViewById(R.id.hour1);
        hourOnes = findViewById(R.id.hour2);
        minuteFirstView = findViewById(R.id.min1);
        minuteOnes = findViewById(R.id.min2);
        secondFirstView = findViewById(R.id.sec1);
        secondOnes = findViewById(R.id.sec2);



        coinsAnimation = new CoinsAnimation(LiveQuizGame.this,this);

        shareImagePath = getFilesDir() + "/shareImage/images/quiz.png";


        // The glow images are squares as wide as the screen. glow1 and glow3 sit 10% down with
        // half their width off the left edge, while glow2 and glow4 sit half-way down, shifted
        // right by half the screen. At 360 dp and density 3, each is 1080 px with a left margin of
        // −540 or +540.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.glow1).getLayoutParams();
        layoutParams.width = (int) (screenWidthDp * density);
        layoutParams.height = (int) (screenWidthDp * density);
        layoutParams.topMargin = (int) (screenHeightDp * density * (0.1f));

        double width =layoutParams.width;
        layoutParams.leftMargin = -(int) (width*0.5d);
        findViewById(R.id.glow1).setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.glow2).getLayoutParams();
        layoutParams.width = (int) (screenWidthDp * density);
        layoutParams.height = (int) (screenWidthDp * density);
        layoutParams.topMargin = (int) (screenHeightDp * density * (0.5f));
        layoutParams.leftMargin = (int) (screenWidthDp *density*(0.5d));
        findViewById(R.id.glow2).setLayoutParams(layoutParams);


        layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.glow3).getLayoutParams();
        layoutParams.width = (int) (screenWidthDp * density);
        layoutParams.height = (int) (screenWidthDp * density);
        layoutParams.topMargin = (int) (screenHeightDp * density * (0.1f));
        width = layoutParams.width;
        layoutParams.leftMargin = -(int) (width*0.5d);
        findViewById(R.id.glow3).setLayoutParams(layoutParams);

        layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.glow4).getLayoutParams();
        layoutParams.width = (int) (screenWidthDp * density);
        layoutParams.height = (int) (screenWidthDp * density);
        layoutParams.topMargin = (int) (screenHeightDp * density * (0.5f));
        layoutParams.leftMargin = (int) ((screenWidthDp*density)*(0.5d));
        findViewById(R.id.glow4).setLayoutParams(layoutParams);

        RelativeLayout progressBarContainer = findViewById(R.id.progressBarContainer);
        // The progress bar container is 40 dp wider than the screen.
        progressBarContainer.getLayoutParams().width = (int) ((screenWidthDp + 40.0f) * density);



        setupClickListeners();

        Typeface tf = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
        CAUtility.setFontToAllTextView(this, findViewById(R.id.parentView), tf);
        if (!Connectivity.isConnectedFast(this)) {
            Toast.makeText(this, getString(R.string.low_internet_connect), Toast.LENGTH_SHORT).show();
        }
        findViewById(R.id.viewCreditDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LiveQuizGame.this, CACreditsHistory.class));
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });
        findViewById(R.id.shareScore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareRankScreen();
            }
        });
        findViewById(R.id.settingIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareMenu(v);
            }
        });
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A finished quiz (gameState 2) deletes the whole quiz media folder.
        if (gameState == 2) {
            CAUtility.deleteFileRecursive(getApplicationContext(), new File(audioBasePath));
        }

        try {
            releaseAmbientPlayer();
            releaseClipPlayer();
            releaseEffectPlayer();

            if (introVideoView != null) {
                introVideoView.stopPlayback();
            }

            if (quizTimer != null) {
                quizTimer.cancel();
                quizTimer = null;
            }

            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }

            if (glowAnimator != null) {
                glowAnimator.cancel();
                glowAnimator = null;
            }

            if (hintHandler != null) {
                hintHandler.removeCallbacks(pauseVideoTask);
                hintHandler = null;
            }

            if (answerHandler != null) {
                answerHandler.removeCallbacks(nextQuestionTask);
                answerHandler = null;
            }

            if (autoAdvanceHandler != null) {
                autoAdvanceHandler.removeCallbacks(autoAdvanceTask);
                autoAdvanceHandler = null;
            }

            stopHandlers();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Before the game ends, each start registers for download broadcasts and syncs again from
        // a fresh fetch; after the end screen nothing restarts.
        if (gameState == 1 || gameState == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("com.quiz.content.download"));
            showInitialState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Stops everything time-based, since onStart rebuilds the state from the server.
            if (quizVideoView != null) quizVideoView.stopPlayback();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }
        try {
            soundPlayer.mSoundPool.autoPause();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }

        try {
            releaseAmbientPlayer();
            releaseClipPlayer();
            releaseEffectPlayer();

            if (introVideoView != null) {
                introVideoView.stopPlayback();
            }

            if (quizTimer != null) {
                quizTimer.cancel();
                quizTimer = null;
            }

            if (countdownTimer != null) {
                countdownTimer.cancel();
                countdownTimer = null;
            }

            if (glowAnimator != null) {
                glowAnimator.cancel();
                glowAnimator = null;
            }

            if (hintHandler != null) {
                hintHandler.removeCallbacks(pauseVideoTask);
                hintHandler = null;
            }

            if (answerHandler != null) {
                answerHandler.removeCallbacks(nextQuestionTask);
                answerHandler = null;
            }

            if (autoAdvanceHandler != null) {
                autoAdvanceHandler.removeCallbacks(autoAdvanceTask);
                autoAdvanceHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        // The fetch flags are cleared so the details from the next onStart are processed.
        fetchDone = false;
        fetchCompleted = false;
        // Quits the background looper that runs countdownRunnable. startRemainingTimer creates a new
        // thread every time it is called.
        stopTimerThread();

    }

    public final void releaseEffectPlayer() {
        try {
            if (effectPlayer != null) {
                effectPlayer.pause();
                effectPlayer.stop();
                effectPlayer.release();
                effectPlayer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    public void playCorrectSound() {
        playAudio(audioBasePath + "quiz_right1.wav", false);

    }

    public void playIncorrectSound() {
        playAudio(audioBasePath + "quiz_wrong1.wav", false);

    }

    public void playQuestionSound() {
        // isActive starts true and gates the pooled sounds, which are looked up by name in
        // soundIds.
        if (isActive) {
            int id = soundIds.getInt("question_open");
            soundPlayer.play(id);
        }
    }

    public void playTapSound() {
        if (isActive) {
            int id = soundIds.getInt("tap_low");
            soundPlayer.play(id);
        }
    }

    public void playSlideSound() {
        if (isActive) {
            int id = soundIds.getInt("slide_tran");
            soundPlayer.play(id);
        }
    }

    public String quizName;
    public String activityId;
    public float animEndScale;

    /**
     * Sends one answer result on a new thread, retrying 2 s after each failure; isCorrect is "1",
     * "-1", or "0" for none. An analytics event is logged only on the first attempt. retryCount
     * values 0 to 5 give six attempts at most, after which the call stops.
     */
    public final void storeQuestionResponse(final String isCorrect, final String questionId, final String isLastQuestion, String selectedOption, int retryCount) {
        Log.d("DebugLiveQuiz", "counter is " + retryCount + " ; " + questionId);
        if (retryCount == 0) {
            HashMap<String, String> map = new HashMap<>();
            map.put("actvity_id", "" + activityId);
            map.put("question_id", questionId);
            map.put("selectedOption", selectedOption);
            map.put("isCorrect", isCorrect);
            CAUtility.event(getApplicationContext(), "Live_Quiz_Response", map);
        }
        if (retryCount == 6) {
            return;
        }
        try {
            // For an answered question, the option text becomes its 1-based position in
            // optionsJson, the unshuffled order; text with no match is sent as is.
            if (!"0".equalsIgnoreCase(isCorrect)) {
                try {
                    // Send the 1-based position of the chosen option instead of its text
                    JSONArray options = new JSONArray(optionsJson);
                    for (int i = 0; i < options.length(); i++) {
                        if (selectedOption.equalsIgnoreCase(options.getString(i))) {
                            selectedOption = "" + (i + 1);
                            break;
                        }
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        final int nextRetryCount = retryCount + 1;
        final String option = selectedOption;
        Runnable responseTask = new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("live_quiz", "true"));
                params.add(new CAServerParameter("quizId", quizId));
                params.add(new CAServerParameter("isCorrect", isCorrect));
                params.add(new CAServerParameter("questionId", questionId));
                params.add(new CAServerParameter("option", option));
                params.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));
                params.add(new CAServerParameter("isLastQuestion", isLastQuestion));
                // On the last question the running coin and credit totals are sent along, and the
                // server's userCoin replaces coinsWon.
                if ("true".equalsIgnoreCase(isLastQuestion)) {
                    params.add(new CAServerParameter("coins", "" + coinsWon));
                    params.add(new CAServerParameter("credits", "" + credits));
                }
                try {
                    String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "storeQuestionResponse", params);
                    JSONObject responseObject = new JSONObject(response);
                    if (responseObject.has("success")) {
                        if ("true".equalsIgnoreCase(isLastQuestion)) {
                            JSONObject successObject = responseObject.optJSONObject("success");
                            coinsWon = Integer.valueOf(successObject.optString("userCoin", "" + coinsWon));
                        }
                        return;
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // Wait before trying again
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The retry recurses on a new thread with the count raised, passing the already
                // converted option.
                storeQuestionResponse(isCorrect, questionId, isLastQuestion, option, nextRetryCount);
            }
        };
        new Thread(responseTask).start();
    }

    /**
     * Colours a question written with one <left>…</left> pair and one <right>…</right> pair: the
     * left part neon green, the right part red, the text between them quoted and white, and the
     * rest plain. Without both pairs, the text is shown as given, tags included.
     */
    public void setQuestionText(CharSequence taggedQuestion) {
        try {
            // Colour the parts of the question marked with <left> and <right> tags
            String strQuestion = taggedQuestion.toString();
            ForegroundColorSpan mPrimaryTextColorSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.neon_green));
            // The tag lengths drive the offsets: 6 for <left>, 7 for </left> and <right>, and 8
            // for </right>.
            int questionStartTag = strQuestion.indexOf("<left>");
            int questionEndTag = strQuestion.indexOf("</left>", questionStartTag + 6);
            CharSequence formattedQuestion = taggedQuestion;

            if(questionStartTag > -1 && questionEndTag > -1) {
                String question1 = strQuestion.substring(0, questionStartTag);
                Log.d("NativeTextOPtion", "21: " + question1);
                String questionMedium = strQuestion.substring(questionStartTag + 6, questionEndTag);
                SpannableString question2 = new SpannableString(questionMedium);
                question2.setSpan(mPrimaryTextColorSpan, 0, question2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                int middleStart = questionEndTag + 7;
                questionStartTag = strQuestion.indexOf("<right>", middleStart);
                questionEndTag = strQuestion.indexOf("</right>", questionStartTag + 7);
                if( questionStartTag > -1 && questionEndTag > -1) {
                    // For example, "<left>cat</left> means <right>gato</right>?" shows as cat
                    // "means" gato? with the middle quoted and padded by a space on each side.
                    String question3 = strQuestion.substring(middleStart, questionStartTag).trim();
                    Log.d("NativeTextOPtion", "22: " + question3);
                    String questionRight = strQuestion.substring(questionStartTag + 7, questionEndTag);
                    SpannableString question4 = new SpannableString(questionRight);
                    question4.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ca_red_87_alpha)), 0, question4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    String questionLeft3 = strQuestion.substring(questionEndTag + 8, strQuestion.length());
                    Log.d("NativeTextOPtion", "23: " + questionLeft3);
                    Defaults defaults = Defaults.getInstance(getApplicationContext());
                    boolean arabicMiddle = (defaults.courseId == 29 || defaults.courseId == 38 || defaults.courseId == 44)
                            && Pattern.matches("[\u0600-\u06FF\uFB50-\uFDFF\uFE70-\uFEFF]+", question3);
                    // The middle text is quoted only when some other part has text, and it is
                    // padded with a space on each side that has text.
                    if (question3.length() > 0) {
                        if(question1.trim().length() > 0 || questionMedium.trim().length() > 0 || questionRight.trim().length() > 0 || questionLeft3.trim().length() > 0) {
                            // A middle text made of Arabic-script letters keeps its quotes beside it
                            // with U+200E left-to-right marks.
                            if (arabicMiddle) {
                                question3 = "\u200E" + "\"" + "\u200E" + question3 + "\u200E" + "\"" + "\u200E";
                            } else {
                                question3 = "\"" + question3 + "\"";
                            }
                        }
                        if (question1.trim().length() > 0 || questionMedium.trim().length() > 0) {
                            question3 = " " + question3;
                        }
                        if (questionRight.trim().length() > 0 || questionLeft3.trim().length() > 0) {
                            question3 = question3 + " ";
                        }
                    }
                    int questionTextColor = ContextCompat.getColor(this, R.color.white);
                    ForegroundColorSpan questionTextColorSpan = new ForegroundColorSpan(questionTextColor);
                    SpannableString question3Medium = new SpannableString(question3);
                    question3Medium.setSpan(questionTextColorSpan, 0, question3Medium.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    // An Arabic-script middle text (tested before quoting) starts the question with a
                    // U+200F right-to-left mark and uses the middle text without the white span.
                    if (arabicMiddle) {
                        formattedQuestion = TextUtils.concat("\u200F", question1, question2, question3, question4, questionLeft3);
                    } else {
                        formattedQuestion = TextUtils.concat(question1, question2, question3Medium, question4, questionLeft3);
                    }
                }
            }
            questionText.setText(formattedQuestion);
        } catch (Throwable e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Second step of the sparkle loop; timeOffSet delays the fade-in, and the chain always passes
     * 0.
     */
    public void showSparkle2ForLesson(long timeOffSet) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setStartOffset(timeOffSet);
        animation.setDuration(10);
        animation.setFillAfter(true);
        findViewById(R.id.sparkle5).startAnimation(animation);
        findViewById(R.id.sparkle5).setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(300);
                set.setFillAfter(true);
                ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scale);
                RotateAnimation rotateAnimation = new RotateAnimation(15f, 45f, findViewById(R.id.sparkle5).getWidth() / 2, findViewById(R.id.sparkle5).getHeight() / 2);
                set.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible
                set.addAnimation(alphaAnimation);
                findViewById(R.id.sparkle5).startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.sparkle5).clearAnimation();
                        findViewById(R.id.sparkle5).setVisibility(View.GONE);

                        showSparkle3ForLesson(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Third step of the sparkle loop; after it ends, the view waits 2 s and restarts
     * showSparkleAnimation.
     */
    public void showSparkle3ForLesson(long timeOffSet) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setStartOffset(timeOffSet);
        animation.setDuration(10);
        animation.setFillAfter(true);
        findViewById(R.id.sparkle6).startAnimation(animation);
        findViewById(R.id.sparkle6).setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(300);
                set.setFillAfter(true);
                ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scale);
                RotateAnimation rotateAnimation = new RotateAnimation(-15f, 15f, findViewById(R.id.sparkle6).getWidth() / 2, findViewById(R.id.sparkle6).getHeight() / 2);
                set.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible
                set.addAnimation(alphaAnimation);
                findViewById(R.id.sparkle6).startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.sparkle6).clearAnimation();
                        findViewById(R.id.sparkle6).setVisibility(View.GONE);

                        findViewById(R.id.sparkle6).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSparkleAnimation();
                            }
                        }, 2000);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Starts a three-sparkle loop: sparkle4, then sparkle5, then sparkle6. Each flashes in over 10
     * ms, then grows 1.5×, turns and fades over 300 ms. The loop repeats without end, 2 s after
     * sparkle6.
     */
    public void showSparkleAnimation() {
        findViewById(R.id.sparkleLayout1).setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(10);
        animation.setFillAfter(true);
        findViewById(R.id.sparkle4).startAnimation(animation);
        findViewById(R.id.sparkle4).setVisibility(View.VISIBLE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                findViewById(R.id.sparkle4).clearAnimation();
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(300);
                set.setFillAfter(true);
                ScaleAnimation scale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scale);
                RotateAnimation rotateAnimation = new RotateAnimation(0f, 30f, findViewById(R.id.sparkle4).getWidth() / 2, findViewById(R.id.sparkle4).getHeight() / 2);
                set.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f); // Change alpha from fully visible to invisible
                set.addAnimation(alphaAnimation);
                findViewById(R.id.sparkle4).startAnimation(set);

                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        findViewById(R.id.sparkle4).setVisibility(View.GONE);
                        findViewById(R.id.sparkle4).clearAnimation();

                        showSparkle2ForLesson(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Animates the question's progress bar from 0 to animEndScale × density over the question's
     * time, or over correctCount on resume; it returns early when that resume time is 0. Each
     * frame shrinks the gradient view by the value and widens the bar in proportion.
     */
    public final void startQuestionTimer() {
        // End the running timer animation.
        if (glowAnimator != null) {
            glowAnimator.cancel();
            glowAnimator = null;
        }

        // Animate the progress bar for the question countdown.
        glowAnimator = ValueAnimator.ofInt(0, (int) (animEndScale * density));
        try {
            if(glowPending) {
                if (correctCount == 0) {
                    return;
                }
                glowAnimator.setDuration(correctCount);
            } else {
                glowAnimator.setDuration(questions.getJSONObject(questionIndex).getInt("time1") * 1000);
            }
        } catch (JSONException e) {
            // Falls back to 10 s when time1 cannot be read.
            glowAnimator.setDuration(10000);
            e.printStackTrace();
        }
        glowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                // Update gradient view layout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.gradientBG).getLayoutParams();
                layoutParams.height = (int) (screenHeightDp * density - val);
                findViewById(R.id.gradientBG).setLayoutParams(layoutParams);
                // Update the progress bar
                ViewGroup.LayoutParams params = loadingView.getLayoutParams();
                // The bar width scales the value from screen height to usable screen width. At
                // density 2 on an 800 × 360 dp screen, a value of 800 px gives 800 × 688 / 1600 =
                // 344 px.
                params.width = (int) (val * ((screenWidthDp - 16f) * density) / (screenHeightDp * density));
                loadingView.requestLayout();
            }
        });
        glowAnimator.start();

        findViewById(R.id.progressBarContainer).setVisibility(View.VISIBLE);
    }

    /**
     * These CoinsAnimationActivity hooks report zero or false here; the quiz keeps its own totals
     * in coinsWon and credits.
     */
    @Override
    public int getEarnedCoins() {
        return 0;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return 0;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return 0;
    }

    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public boolean isHomeWork() {
        return false;
    }

    public Timer firstTimer;
    public Timer secondTimer;
    public String quizDetails;
    public int countdownValue;
    public TextView timerText;
    public MediaPlayer player;
    public MediaPlayer audioPlayer;
    public TextView countDownText;
    public GridView optionsList;
    public JSONObject quizData = new JSONObject();
    public int countdownMillis = 10000;
    public int elapsedTime = 0;
    /**
     * Milliseconds of intro, initial timer and after-video count that come before the questions.
     */
    public int totalDelay = 0;
    public boolean errorShown = false;

    /**
     * Fetches quiz details off the main thread and notes whether every media file is already on
     * disk. Back on the main thread, it starts a download if any file is missing, then sums the
     * timeline and calls applyServerState unless a broadcast already did.
     */
    public class FetchQuizDetailsTask extends AsyncTask<Void, Void, Boolean> {

        public boolean exist;
        public String url;
        public String errorMessage;

        @Override
        public Boolean doInBackground(Void... params) {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("live_quiz", "true"));
            parameters.add(new CAServerParameter("quizId", quizId));

            try {
                String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getQuizDetails", parameters);
                JSONObject resultJson = new JSONObject(result);

                if (resultJson.has("success")) {
                    JSONObject success = resultJson.optJSONObject("success");
                    String file = audioBasePath + "quiz_" + quizId + ".zip";
                    String videoFile1 = getFilesDir() + "/quiz/";
                    String videoFile2 = getFilesDir() + "/quiz/";
                    File quiz = new File(file);

                    exist = false;

                    // All nine files must exist: the zip, both videos and the six audio files.
                    if (quiz.exists() && new File(videoFile1 + "quiz_" + quizId + "/livequiz_intro.3gp").exists() && new File(videoFile2 + "quiz_" + quizId + "/livequiz_game.3gp").exists() && new File(audioBasePath + "winning.mp3").exists() && new File(audioBasePath + "quiz_wrong1.wav").exists() && new File(audioBasePath + "quiz_right1.wav").exists() && new File(audioBasePath + "opener.mp3").exists() && new File(audioBasePath + "counter_quiz.mp3").exists() && new File(audioBasePath + "counter_3_2_1.mp3").exists()) {
                        exist = true;
                    }

                    // The success object is passed through currentQuestionId as text and parsed
                    // back.
                    currentQuestionId = success.toString();
                    quizData = new JSONObject(currentQuestionId);
                    quizDuration = Integer.valueOf(quizData.optString("start_in")) * 1000;
                    quizData = quizData.optJSONObject("data");
                    gameData = quizData;
                    url = quizData.optString("data_url");

                    return true;
                } else if (resultJson.has("error")) {
                    errorMessage = resultJson.optString("error");
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            if (aBoolean) {
                try {
                    // Missing media: the download is enqueued and isPreparing holds back playback.
                    // The timeline is still set up, so the wait or resume point is known.
                    if (!exist) {
                        startTime = System.currentTimeMillis();
                        isPreparing = true;
                        Intent intent = new Intent();
                        intent.putExtra("quizId", quizId);
                        intent.putExtra("data_url", url);
                        LiveQuizDownloadService.enqueueWork(LiveQuizGame.this, intent);
                    }
                    if (fetchCompleted) {
                        return;
                    }

                    fetchCompleted = true;
                    questions = quizData.getJSONArray("quiz_data");
                    lastScreenWaitTime = quizData.optInt("lastScreenWaitTime", lastScreenWaitTime) * 1000;
                    introVideoTime = quizData.optInt("intro_video_time", introVideoTime) * 1000;
                    questionDuration = quizData.optInt("initalTimerDuration", questionDuration) * 1000;
                    // The server coin count is stored in coinsWon, and FinalLeaderboardTask
                    // later reads it as "totalCoins".
                    coinsWon = Integer.valueOf(quizData.optString("coinsCount", "0"));
                    credits = Double.valueOf(quizData.optString("creditsCount", "0"));
                    nextQuizText = quizData.optString("next_quiz_text", "");
                    int bumper = quizData.optInt("bumper", 0);

                    ((TextView) findViewById(R.id.quizTime)).setText(nextQuizText);
                    ((TextView) findViewById(R.id.prizeText)).setText(String.format(Locale.US, getString(R.string.prize_text), CAUtility.getNumberString(bumper)));
                    afterVideoTime = quizData.optInt("afterVideoTimer", afterVideoTime) * 1000;

                    // Same sum as in downloadReceiver, using questionDuration for the initial
                    // timer.
                    totalDelay = introVideoTime + questionDuration + afterVideoTime;

                    for (int i = 0; i < questions.length(); i++) {
                        JSONObject object = questions.optJSONObject(i);
                        int time1 = 1000 * object.optInt("time1");
                        int videoTime = (int) (1000.0f * Float.valueOf(object.optString("video_time")));
                        questionAndVideoTimeMs = questionAndVideoTimeMs + time1 + videoTime;
                    }
                    quizDuration = quizDuration + totalDelay + questionAndVideoTimeMs;
                    applyServerState(quizDuration);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Only a server error message is shown; a network or parse failure leaves the
                // spinner as it was.
                if (CAUtility.isValidString(errorMessage)) {
                    findViewById(R.id.progreesBarLayout).setVisibility(View.GONE);
                    downloadBar.setVisibility(View.GONE);
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    showMessage(errorMessage);
                    running = true;
                }
            }
        }
    }

    /**
     * Fetches the final leaderboard and the player's rank, coins and credits. The tag in params[0]
     * decides whether failures retry.
     */
    public class FinalLeaderboardTask extends AsyncTask<String, Void, Boolean> {

        public String val = "";

        @Override
        public Boolean doInBackground(String... params) {
            val = params[0];
            Log.d("DebugLiveQuiz", "callednewVal  " + val + " ; " + attemptCount);
            attemptCount++;
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("live_quiz", "true"));
            parameters.add(new CAServerParameter("quizId", quizId));
            parameters.add(new CAServerParameter("totalCoins", "" + coinsWon));
            parameters.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));
            try {
                String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getFinalLeaderboards", parameters);
                JSONObject resultJson = new JSONObject(result);
                leaderboardEntries = resultJson.optJSONObject("leaderboard");

                // Keep only leaderboard entries whose coins are not "-1"
                JSONObject finalLeaderboardData = new JSONObject();
                // Keys are read as "1" to n, where n is the original count. Entries 1 → 50 coins,
                // 2 → −1 and 3 → 20 coins become 1 → 50 and 2 → 20.
                for (int i = 0; i < leaderboardEntries.length(); i++) {
                    JSONObject object = leaderboardEntries.optJSONObject("" + (i + 1));
                    // Kept entries are renumbered from 1, so the filtered object has no gaps in
                    // its numbering.
                    if (!"-1".equalsIgnoreCase(object.optString("coins"))) {
                        finalLeaderboardData.put("" + (finalLeaderboardData.length() + 1), object);
                    }
                }

                leaderboardEntries = finalLeaderboardData;
                // A missing or non-numeric userRank throws, which counts as a failed attempt.
                playerRank = Integer.valueOf(resultJson.optString("userRank"));
                maxRank = Integer.valueOf(resultJson.optString("maxRank", "10"));

                coinsWon = Integer.valueOf(resultJson.optString("userCoin", "" + coinsWon));
                credits = Double.valueOf(resultJson.optString("userCredit", "" + credits));

                return true;
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
                if (val.equals("onClick")) {
                    awaitingResult = false;
                }
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean aBoolean) {
            Log.d("DebugLiveQuiz", "aBoolean is " + aBoolean);
            if (aBoolean) {
                ((TextView) findViewById(R.id.coinsWonFinal)).setText(coinsWon + " Coins Won");
                ((TextView) findViewById(R.id.creditsWonFinal)).setText(String.format("%.2f", credits) + " Credits Won");

                String name = Preferences.get(LiveQuizGame.this, "USER_FIRSTNAME", "Unknown");

                Typeface font = Typeface.create("sans-serif-condensed", Typeface.BOLD);
                // Ranks up to 100 show the number; larger ranks show a top-percentage band
                // instead.
                if (playerRank <= 100) {
                    findViewById(R.id.rankLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.topperLayout).setVisibility(View.GONE);
                    TextView userRank = ((TextView) findViewById(R.id.userRank));
                    userRank.setText("Rank " + playerRank);
                    ((TextView) findViewById(R.id.totalUserRank)).setText("Out of " + CAUtility.getNumberString(maxRank) + " people!");

                    findViewById(R.id.name).setVisibility(View.VISIBLE);
                    findViewById(R.id.nameSubText).setVisibility(View.VISIBLE);
                    findViewById(R.id.rankSecondText).setVisibility(View.GONE);

                    TextView nameView = ((TextView) findViewById(R.id.name));
                    nameView.setText(name);

                    CAUtility.setFontToAllTextView(LiveQuizGame.this, nameView, font);
                    CAUtility.setFontToAllTextView(LiveQuizGame.this, userRank, font);
                } else {
                    findViewById(R.id.rankLayout).setVisibility(View.GONE);
                    findViewById(R.id.topperLayout).setVisibility(View.VISIBLE);
                    findViewById(R.id.name).setVisibility(View.GONE);
                    findViewById(R.id.nameSubText).setVisibility(View.GONE);
                    findViewById(R.id.rankSecondText).setVisibility(View.VISIBLE);

                    TextView userName = ((TextView) findViewById(R.id.userName));
                    userName.setText(name);

                    CAUtility.setFontToAllTextView(LiveQuizGame.this, userName, font);

                    // Round the rank percentage up to the next multiple of ten
                    int rankPercentage = 100 * playerRank / maxRank;
                    // Rank 350 of 1000 gives 35, shown as Top 40%; exactly 40 gives 50, and
                    // anything under 10 gives 10.
                    int percentRound = (rankPercentage >= 10) ? ((rankPercentage < 20) ? 20 : (rankPercentage < 30) ? 30 : (rankPercentage < 40) ? 40 : (rankPercentage < 50) ? 50 : (rankPercentage < 60) ? 60 : (rankPercentage < 70) ? 70 : (rankPercentage < 80) ? 80 : (rankPercentage < 90) ? 90 : 100) : 10;
                    ((TextView) findViewById(R.id.rankSecondText)).setText("Top " + percentRound + "% out of " + CAUtility.getNumberString(maxRank) + " people!");

                }

                findViewById(R.id.resultLayout).setVisibility(View.GONE);
                findViewById(R.id.wonScreen).setVisibility(View.VISIBLE);
                startGlowEffects();
                // Coins are written to the database only when positive, off the main thread.
                // quizId must parse as an integer here.
                if (coinsWon > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            new DatabaseInterface(getApplicationContext()).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.LIVE_QUIZ, Integer.valueOf(quizId), coinsWon);
                        }
                    }).start();
                }
                awaitingResult = false;
                setupWinnersList();
                loadUserImage();
            } else if (attemptCount < 10 && !val.equals("onClick")) {
                Log.d("DebugLiveQuiz", "ELSE IF VAL ");
                Log.d("DebugLiveQuiz", "LB  2 ");
                scheduleWatchTask("background");

            } else {
                Log.d("DebugLiveQuiz", "ELSE VAl ");
                awaitingResult = false;
                showConnectionWarning();
            }


        }
    }

    public boolean running = false;

    /**
     * Binds leaderboardEntries, keyed "1" to "n", to round winner tiles in the horizontal list.
     */
    public class QuizWinnerAdapter extends RecyclerView.Adapter<QuizWinnerAdapter.ViewHolder> {
        public Context context;
        public LayoutInflater inflater;

        public QuizWinnerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = inflater.inflate(com.helloenglish.ielts.R.layout.griditem_live_quiz_winner, null);
            ViewHolder holder = new ViewHolder(root);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            try {
                // Circle colours cycle through yellow, red, purple and light blue every four
                // positions.
                if(position % 4 == 0) {
                    holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_yellow);
                } else if(position % 4 == 1) {
                    holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_red);
                } else if(position % 4 == 2) {
                    holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_purple);
                } else if(position % 4 == 3) {
                    holder.imageLayout.setBackgroundResource(com.helloenglish.ielts.R.drawable.circle_light_blue);
                }

                JSONObject selectedWinnerObject = leaderboardEntries.optJSONObject("" + (position + 1));
                // Tile height is a third of the screen width minus 118 dp.
                int height = (int) ((screenWidthDp - 118.0F) * density / 3.0F);
                holder.imageLayout.getLayoutParams().height = height;
                String name = selectedWinnerObject.optString("name");
                try {
                    if(CAUtility.isValidString(name)) {
                        name = name.trim();
                        // Long names are cut to the first word, then to 10 characters, so
                        // "Quizmaster Pro" becomes "Quizmaster".
                        if(name.contains(" ") && name.length() > 10) {
                            name = name.split("[\\s]")[0];
                        }

                        if(name.length() > 10) {
                            name = name.substring(0, 10);
                        }
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }

                holder.nameView.setText(name);
                // The initial letter comes from the untrimmed name; an empty name throws, and the
                // outer catch skips the rest of the binding.
                holder.letterView.setText(String.valueOf(selectedWinnerObject.optString("name").charAt(0)).toUpperCase());
                holder.creditView.setText(selectedWinnerObject.optString("coins") + " Coins");

                String imagekUrl = selectedWinnerObject.optString("image");
                holder.letterView.setVisibility(View.VISIBLE);
                // Without a usable image URL, an avatar drawable is looked up by name; the letter
                // stays visible until an image loads.
                if(!CAUtility.isValidString(imagekUrl) || "NOT SET".equalsIgnoreCase(imagekUrl)) {
                    String avatarName = selectedWinnerObject.optString("avatar");
                    int resId = LiveQuizGame.this.getResources().getIdentifier(avatarName, "drawable", LiveQuizGame.this.getPackageName());
                    if(resId > 0) {
                        Glide.with(LiveQuizGame.this)
                                .load(resId)
                                .apply(RequestOptions.circleCropTransform())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        holder.letterView.setVisibility(View.GONE);
                                        return false;
                                    }
                                })
                                .into(holder.imageView);
                    } else {
                        Glide.with(LiveQuizGame.this).clear(holder.imageView);
                    }
                } else {
                    Glide.with(LiveQuizGame.this)
                            .load(imagekUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    holder.letterView.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.imageView);
                }

                Typeface typeface = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
                CAUtility.setFontToAllTextView(LiveQuizGame.this, holder.parentLayout, typeface);
                final String helloCode = selectedWinnerObject.optString("helloCode");
                // Winners with a helloCode open their profile through the deep-link screen; others
                // get no click action.
                if(CAUtility.isValidString(helloCode)) {
                    holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                String deeplinkUrl = "https://profiles.example/profile/" + helloCode;
                                Intent normal = new Intent(LiveQuizGame.this, NewDeeplinkUtility.class);
                                normal.putExtra("isCalledFromApp", "true");
                                normal.putExtra("url", deeplinkUrl);
                                startActivity(normal);
                                overridePendingTransition(com.helloenglish.ielts.R.anim.right_in, com.helloenglish.ielts.R.anim.left_out);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    holder.parentLayout.setOnClickListener(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return leaderboardEntries.length();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public SquareImageView imageView;
            public RelativeLayout imageLayout;
            public TextView nameView;
            public TextView letterView;
            public TextView creditView;
            public LinearLayout parentLayout;

            public ViewHolder(View itemView) {
                super(itemView);
                parentLayout = (LinearLayout) itemView.findViewById(com.helloenglish.ielts.R.id.parent);
                imageView = (SquareImageView) itemView.findViewById(R.id.image);
                imageLayout = (RelativeLayout) itemView.findViewById(com.helloenglish.ielts.R.id.imageLayout);
                nameView = (TextView) itemView.findViewById(com.helloenglish.ielts.R.id.name);
                letterView = (TextView) itemView.findViewById(com.helloenglish.ielts.R.id.letter);
                creditView = (TextView) itemView.findViewById(com.helloenglish.ielts.R.id.credit);
                imageView.setOnTouchListener(CAUtility.mTouchListener);

                itemView.setOnClickListener(this);
            }

            /**
             * Empty; taps are handled by the listener set on parentLayout in onBindViewHolder.
             */
            @Override
            public void onClick(View v) {
            }
        }
    }

    /**
     * Linear layout manager that swallows exceptions thrown while laying out children.
     */
    /**
     * One second of startQuestionTimer2's countdown: shows the seconds left and, at zero, plays the
     * given video from its start.
     */
    public class CountdownTask extends TimerTask {
        private final String videoPath;

        CountdownTask(String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Decrements before showing, so starting from 17 the first tick shows 16; the
                    // timer starts after 1 s, leaving the initial value on screen for that long.
                    answerTimeout--;
                    if (answerTimeout <= 0) {
                        // Inside this Runnable, cancel() resolves to the enclosing TimerTask,
                        // which stops further ticks.
                        cancel();
                        playVideoFrom(videoPath, 0);
                        return;
                    }
                    countdownText.setText(answerTimeout + "");
                }
            });
        }
    }

    /**
     * Sends the option chosen for a question (1-based, 0 for none) through storeQuestionResponse:
     * "0" when none was chosen, "1" when it matches correctIndex, else "-1".
     */
    public class AnswerSubmitter implements Runnable {
        private final LiveQuizGame game;
        private final String questionId;
        private final int selectedIndex;

        AnswerSubmitter(LiveQuizGame game, String questionId, int selectedIndex) {
            this.game = game;
            this.questionId = questionId;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public void run() {
            // questionIndex is read when the thread runs, not when the submitter was created.
            JSONObject question = questions.optJSONObject(questionIndex);
            String isCorrect = selectedIndex == 0 ? "0" : (question.optInt("correctIndex") == selectedIndex ? "1" : "-1");
            game.storeQuestionResponse(isCorrect, questionId, questionIndex == questions.length() - 1 ? "true" : "false", "" + selectedIndex, 0);
        }
    }

    public class SafeLinearLayoutManager extends LinearLayoutManager {

        public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
