package com.SyleNex.practice.livequiz;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.server.Connectivity;
import com.SyleNex.teachers.CACreditsHistory;
import com.helloenglish.ielts.R;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveQuizGame extends CoinsAnimationActivity {

    public MediaPlayer ambientPlayer;
    // Polls the quiz video position every 100 ms
    public Timer countdownTimer;
    public Timer quizTimer;
    // Milliseconds left before the current question's video starts
    public int questionDelayMs;
    /**
     * Milliseconds into the quiz video to seek to on the next prepare. It is reset to 0 after that
     * seek.
     */
    public int seekOffset;
    /**
     * Milliseconds already played of the current question's clip when joining mid-clip.
     */
    public int leftoverMs;
    public Handler hintHandler;
    public Handler answerHandler;
    public Handler autoAdvanceHandler;
    public ValueAnimator glowAnimator;
    public String quizId;
    public Handler glowHandler;
    public ProgressBar downloadBar;
    public LinearLayout contentLayout;
    public TextView hourFirstView;
    public Handler tickerHandler;
    public TextView hourOnes;
    public TextView minuteFirstView;
    public TextView minuteOnes;
    public TextView secondFirstView;
    public Activity hostActivity;
    public TextView secondOnes;
    public float density;
    public String audioBasePath;
    public float screenHeightDp;
    public float screenWidthDp;
    public CASoundPlayer soundPlayer;
    public HandlerThread handlerThread;
    // Sound ids keyed by sound name
    public Bundle soundIds;
    public Handler timerHandler;
    public MediaPlayer effectPlayer;
    public MediaPlayer answerPlayer;
    public CoinsAnimation coinsAnimation;
    public VideoView quizVideoView;
    public VideoView introVideoView;
    public boolean awaitingResult;
    public TextView questionText;
    public LinearLayout optionsLayout;
    public View loadingView;
    public RecyclerView leaderboardList;
    public TextView countdownText;
    public LinearLayout rulesLayout;
    public RelativeLayout showRulesLayout;
    public TextView totalUsersText;
    public RelativeLayout bottomCoinLayout;
    public String shareImagePath;
    public GridView optionsGrid;
    public boolean isActive = true;
    public int questionIndex = 0;
    public JSONArray questions = new JSONArray();
    public boolean hasStarted = false;
    public int animationRepeats = 30;
    public int pauseDuration = 30;
    public boolean introPlayed = false;
    public boolean isPreparing = false;
    /**
     * 0 before the game starts, 1 once startGame has run.
     */
    public int gameState = 0;
    public boolean finishing = false;
    public boolean fetchDone = false;
    public boolean glowPending = false;

    public final void startBadgeGlow() {
        // A 400 ms fade that starts after 500 ms, then fades back and forth without end until the
        // view's animation is cleared.
        AlphaAnimation glowAnim = new AlphaAnimation(0.0f, 1.0f);
        glowAnim.setDuration(400);
        glowAnim.setFillAfter(true);
        glowAnim.setStartOffset(500);
        glowAnim.setRepeatCount(Animation.INFINITE);
        glowAnim.setRepeatMode(Animation.REVERSE);
        findViewById(R.id.rankBadgeGlow).startAnimation(glowAnim);
    }

    public final void startGlowEffects() {
        // The null check keeps a second call from starting a parallel switch chain. stopHandlers
        // nulls the handler, so the chain can be started again after it.
        if (glowHandler == null) {
            glowHandler = new Handler();
            glowHandler.postDelayed(rectangleSwitchTask, 200L);
        }
        startCountdownTicker();
        startBadgeGlow();
    }

    public final void startCountdownTicker() {
        if (tickerHandler == null) {
            tickerHandler = new Handler();
            tickerHandler.postDelayed(circleSwitchTask, 200L);
        }
    }

    /**
     * Returns 0 when the video is missing or not playing, or when reading the position throws.
     * Progress updates therefore see 0 between clips.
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

    public final void startGame() {
        findViewById(R.id.preparingQuiz).setVisibility(View.GONE);

        LinearLayout totalUserLayout = (LinearLayout) findViewById(R.id.totalUserLayout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) totalUserLayout.getLayoutParams();
        params.rightMargin = (int) (16 * density);
        totalUserLayout.setLayoutParams(params);

        // Stops any earlier poller before a new one is scheduled below, so two timers never report
        // progress at once.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }

        releaseAmbientPlayer();

        if (autoAdvanceHandler != null) {
            autoAdvanceHandler.removeCallbacks(autoAdvanceTask);
            autoAdvanceHandler = null;
        }

        // The intro must be stopped and its URI cleared before the quiz video takes over, so that
        // two players are not decoding together.
        introVideoView.setVisibility(View.GONE);
        introVideoView.stopPlayback();
        introVideoView.setVideoURI(null);

        // State 1 means the game is running. onStart re-registers the download receiver only in
        // states 0 and 1.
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
                if (getTeacherVideo(LiveQuizGame.this) != null) {
                    // Jumps to the position computed by seekToPosition, plus 100 ms. The listener
                    // is then cleared and seekOffset zeroed, so a later prepare does not seek to
                    // the same offset again.
                    getTeacherVideo(LiveQuizGame.this).seekTo(seekOffset + 100);
                    getTeacherVideo(LiveQuizGame.this).setOnPreparedListener(null);
                    seekOffset = 0;
                }
            }
        });

        // The timer thread is not the UI thread, so updateVideoProgress runs in the background
        // every 100 ms. The earlier cancel keeps only one such timer alive.
        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateVideoProgress(LiveQuizGame.this, getCurrentPosition());
            }
        }, 0, 100);

        findViewById(R.id.topHeader).setVisibility(View.GONE);
        showNextQuestion();
    }

    /**
     * Maps a position in the live quiz timeline, in milliseconds, to a question. Each question
     * takes time1 seconds of waiting followed by video_time seconds of video. The quiz video holds
     * only the video parts, so seekOffset gains only video time. Every question needs a numeric
     * video_time, because Float.valueOf cannot parse an empty string.
     */
    public final void seekToPosition(int position) {
        glowPending = true;
        int accumulatedTime = 0;

        // Example with two questions, each with time1 = 5 and video_time = 3.5, so each segment is
        // 8500 ms. Position 10000 passes question 0, giving accumulatedTime 8500 and seekOffset
        // 3500. It lands 1500 ms into question 1, which is still in the waiting part, so
        // questionDelayMs is 3500.
        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.optJSONObject(i);
            if (q == null) continue;

            int time1 = q.optInt("time1") * 1000;
            int videoTime = (int) (Float.valueOf(q.optString("video_time")) * 1000);
            int totalSegment = time1 + videoTime;

            // A position exactly at a segment's end still belongs to that question. If the
            // position is past every segment, questionIndex is left unchanged and seekOffset ends
            // up as the sum of all video times.
            if (position <= accumulatedTime + totalSegment) {
                questionIndex = i;
                int offsetInQuestion = position - accumulatedTime;

                // An offset equal to time1 takes the else branch with leftoverMs = 0, so the video
                // starts at the beginning of this question's clip.
                if (offsetInQuestion < time1) {
                    questionDelayMs = time1 - offsetInQuestion;
                    break;
                } else {
                    leftoverMs = offsetInQuestion - time1;
                    // seekOffset is added to, not assigned, so it must be 0 before this call. The
                    // onPrepared listener in startGame resets it to 0 after seeking.
                    seekOffset += leftoverMs;
                    break;
                }
            } else {
                accumulatedTime += totalSegment;
                seekOffset += videoTime;
            }
        }

        // While preparing, only the waiting screen is shown and the game is not started.
        // introPlayed is set so the intro is not played again.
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
        // countdownTask runs on this thread's looper, not on the UI thread. stopTimerThread
        // removes the task and quits the thread.
        handlerThread = new HandlerThread("remainingTimeThread");
        handlerThread.start();
        timerHandler = new Handler(handlerThread.getLooper());
        timerHandler.post(countdownTask);
    }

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

    public final void stopHandlers() {
        try {
            if (glowHandler != null) {
                glowHandler.removeCallbacks(rectangleSwitchTask);
                glowHandler = null;
            }

            if (tickerHandler != null) {
                tickerHandler.removeCallbacks(circleSwitchTask);
                tickerHandler = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }
    }

    /**
     * Pause, stop and release can throw on a player in the wrong state, so the try block swallows
     * that. Nulling the field makes repeated calls no-ops.
     */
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
            if (timerHandler != null) {
                timerHandler.removeCallbacks(countdownTask);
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
        // The checks go in priority order. A finishing activity exits at once. While a result is
        // pending, exit is blocked. The end screen exits. An open quit popup is dismissed.
        // Otherwise the quit popup is shown.
        if (finishing) {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        } else {
            if (awaitingResult) {
                Toast.makeText(this, "Waiting for result", Toast.LENGTH_SHORT).show();
            } else if (findViewById(R.id.gameEndScreen).getVisibility() == View.VISIBLE) {
                // Pauses the audio players before leaving, so audio does not keep playing during
                // the exit transition.
                pauseMedia();
                super.onBackPressed();
                overridePendingTransition(R.anim.left_in, R.anim.right_out);
            } else if (findViewById(R.id.quitWarningPopup).getVisibility() == View.VISIBLE) {
                findViewById(R.id.quitWarningPopup).setVisibility(View.GONE);
            } else {

                System.out.println("quizdev onback");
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
        audioBasePath = getFilesDir() + "/quiz/";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            quizId = extras.getString("quizId");
        }


        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        density = getResources().getDisplayMetrics().density;
        float dpHeight = outMetrics.heightPixels / density;
        float dpWidth = outMetrics.widthPixels / density;
        screenHeightDp = dpHeight;
        screenWidthDp = dpWidth;

        quizVideoView = (VideoView) findViewById(R.id.videoView);
        introVideoView = (VideoView) findViewById(R.id.introVideo);

        questionText = findViewById(R.id.questionView);
        optionsLayout = findViewById(R.id.optionsContainer);
        loadingView = findViewById(com.jirbo.adcolony.R.id.progressBar);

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
        hourFirstView = findViewById(R.id.hour1);
        hourOnes = findViewById(R.id.hour2);
        minuteFirstView = findViewById(R.id.min1);
        minuteOnes = findViewById(R.id.min2);
        secondFirstView = findViewById(R.id.sec1);
        secondOnes = findViewById(R.id.sec2);



        coinsAnimation = new CoinsAnimation(LiveQuizGame.this,this);

        shareImagePath = getFilesDir() + "/shareImage/images/quiz.png";


        // The glow views are square and as wide as the screen. For example, a 1080 px wide screen
        // with density 3 is 360 dp, so each glow is 1080 px. A left margin of -540 centres it on
        // the left edge.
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
        // The lower glows start halfway down the screen and half a screen width to the right,
        // which centres them on the right edge.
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
        // Set 40 dp wider than the screen.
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
                shareQuizScore(LiveQuizGame.this);
            }
        });
        findViewById(R.id.settingIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingsMenu(LiveQuizGame.this, v);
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

        // Downloaded quiz media under audioBasePath is deleted only in state 2. In other states
        // the files are kept for a later start.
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
                answerHandler.removeCallbacks(showGlowTask);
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

        if (gameState == 1 || gameState == 0) {
            // The matching unregister is in onStop, so the receiver is active only while the
            // activity is visible.
            LocalBroadcastManager.getInstance(this).registerReceiver(fetchReceiver, new IntentFilter("com.quiz.content.download"));
            showInitialState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (quizVideoView != null) quizVideoView.stopPlayback();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) e.printStackTrace();
        }
        try {
            // Kept in its own try block because soundPlayer may still be null here. A failure
            // there must not skip the player and timer cleanup below.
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
                answerHandler.removeCallbacks(showGlowTask);
                answerHandler = null;
            }

            if (autoAdvanceHandler != null) {
                autoAdvanceHandler.removeCallbacks(autoAdvanceTask);
                autoAdvanceHandler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fetchDone is cleared together with unregistering, because no download broadcasts are
        // received while the activity is stopped.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(fetchReceiver);
        fetchDone = false;
        // Quits the background looper that runs countdownTask. startRemainingTimer creates a new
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


    /**
     * Result sounds are read as files from audioBasePath, unlike the pooled UI sounds below.
     */
    public void playCorrectSound() {
        playAudio(audioBasePath + "quiz_right1.wav", false);

    }

    public void playIncorrectSound() {
        playAudio(audioBasePath + "quiz_wrong1.wav", false);

    }

    public void playQuestionSound() {
        // Sounds are played only while isActive is true. Bundle.getInt returns 0 for a missing
        // sound name.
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


}
