package com.SyleNex.practice.livequiz;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that runs a live quiz session.
 */
public class LiveQuizGame extends CoinsAnimationActivity {
    public MediaPlayer ambientPlayer;
    public Timer countdownTimer;
    public Handler autoAdvanceHandler;
    public String quizId;
    public ProgressBar downloadBar;
    public LinearLayout contentLayout;
    public TextView titleText;
    public TextView subtitleText;
    public TextView statusText;
    public Activity hostActivity;
    public float density;
    public String audioBasePath;
    public int offsetMs;
    public CASoundPlayer soundPlayer;
    public HandlerThread handlerThread;
    public Bundle savedState;
    public Handler backgroundHandler;
    public MediaPlayer effectPlayer;
    public int columnCount;
    public MediaPlayer answerPlayer;
    public int barBaseHeight;
    public int lastRound;
    public VideoView gameVideo;
    public TextView countdownText;
    public LinearLayout contentLayout2;
    public String audioPath;
    public RelativeLayout emptyLayout;
    public int answeredCount;
    public int answerTimeout = 30;
    public JSONObject gameData = new JSONObject();
    public int afterVideoDelay = 0;
    public JSONArray answersArray = new JSONArray();
    public JSONArray answerRecords = new JSONArray();
    public boolean isEliminated = false;
    public int animationRepeats = 30;
    public int afterVideoTime = 3;
    public int introLengthMs = 198;
    public boolean introPlayed = false;
    public boolean isPreparing = false;
    public boolean finishing = false;
    public int completionCount = 0;

    public final void startQuestionTimer2(final String questionVideo, int gotoo)
    {
        playAudio(audioBasePath + "opener.mp3",true);

        findViewById(R.id.topHeader).setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f); //to change visibility from visible to invisible
        animation.setDuration(2000);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        findViewById(R.id.gradientBG1).startAnimation(animation);

        // Integer division truncates to whole seconds. With animationRepeats 30000 and gotoo 12500
        // the timer shows 17.
        answerTimeout = (animationRepeats - gotoo)/1000;
        countdownText.setText(answerTimeout + "");

        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, .5f);
        rotate.setDuration(1000);
        // The one-second spin runs once, then repeats animationRepeats/1000 more times.
        rotate.setRepeatCount(animationRepeats/1000);
        rotate.setInterpolator(new AccelerateDecelerateInterpolator());
        findViewById(R.id.timerHand).startAnimation(rotate);

        // The old timer is cancelled before it is replaced, so only one countdown task ticks at a
        // time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        // The first tick comes one second after scheduling, then one every second.
        countdownTimer.schedule(new CountdownTask(questionVideo),1000, 1000);
    }

    public final void playVideoFrom(final String path, final int position) {
        findViewById(R.id.topHeader).setVisibility(View.VISIBLE);
        // While the quiz is still preparing, only the preparing indicator is shown and no video is
        // loaded.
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
                if (getResultVideo(LiveQuizGame.this) != null)
                {

                    // Seeks before starting so playback resumes at the given offset instead of at
                    // zero.
                    getResultVideo(LiveQuizGame.this).seekTo((int) position);
                    getResultVideo(LiveQuizGame.this).start();
                    findViewById(R.id.preparingQuiz).setVisibility(View.GONE);
                    getCountdownText(LiveQuizGame.this).setText("");
                    // The listener is cleared so a later re-prepare of the same view does not seek
                    // back to this position again.
                    getResultVideo(LiveQuizGame.this).setOnPreparedListener(null);
                    onVideoStarted(LiveQuizGame.this);
                }
            }
        });
        gameVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LiveQuizGame game = LiveQuizGame.this;
                // When the video ends, the next countdown starts from afterVideoTime.
                startCountdownFrom(game, getAfterVideoTime(game));
            }
        });
    }

    public final void applyServerState(int serverTime) {
        try {
            // Each array or flag is replaced only when its key is present, so a partial payload
            // keeps earlier values.
            if (gameData.has("coins_array")) {
                answersArray = gameData.getJSONArray("coins_array");
            }
            if (gameData.has("credits_array")) {
                answerRecords = gameData.getJSONArray("credits_array");
            }
            if (gameData.has("elimination")) {
                isEliminated = gameData.getBoolean("elimination");
            }

            if (gameData.has("rules"))
            {
                ((LinearLayout) findViewById(R.id.rulesContainer)).removeAllViews();
                JSONArray rules = gameData.getJSONArray("rules");
                // The header row reuses the rule item layout, with "Game Rules" in its index
                // field. The rules that follow are numbered from 1.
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
                // Applied after all rows are added, so the new rows get the condensed font too.
                CAUtility.setFontToAllTextView(LiveQuizGame.this, contentLayout2, customFont);
            }

            if (gameData.has("next_quiz_text")) ((TextView) findViewById(R.id.nextQuizDetail)).setText(gameData.getString("next_quiz_text"));
            // A negative time, or zero while still preparing, means joining is refused. Every
            // timer is stopped and finishing is set, so the screen only shows the message.
            if (serverTime < 0 || (serverTime == 0 && isPreparing)) {
                downloadBar.setVisibility(View.GONE);
                stopTimerThread();
                if (countdownTimer != null)
                    countdownTimer.cancel();
                findViewById(R.id.teacherVideoLayout).setVisibility(View.GONE);
                contentLayout2.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                showMessage("Quiz has already started you can't join now" + "\n\n" + audioPath);
                findViewById(R.id.progress).setVisibility(View.GONE);
                finishing = true;
                findViewById(R.id.topHeader).setVisibility(View.GONE);
            } else if (serverTime == answeredCount) {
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
                        answerPlayer = new MediaPlayer();
                        answerPlayer.setDataSource(audioBasePath + "counter_quiz.mp3");
                        answerPlayer.prepare();
                        answerPlayer.setLooping(true);
                        answerPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                            @Override
                            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                                try {
                                    // time1 is read in seconds. For questions longer than 10 s
                                    // (time1 12 gives 12000), the looping counter audio jumps back
                                    // to the start after 8 s. If the question can't be read, it
                                    // jumps back after 10 s instead.
                                    if (getQuestionList(LiveQuizGame.this).getJSONObject(getQuestionIndex(LiveQuizGame.this)).getInt("time1") * 1000 > 10000) {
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
                    // Replaces the default introLengthMs with the real duration of the intro file
                    // in milliseconds. If the duration can't be read, the exception goes to the
                    // outer catch and the remaining steps of this method are skipped.
                    introLengthMs = Integer.valueOf(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                }
                // Time still to wait before the quiz begins, after removing offsetMs and
                // answeredCount. A positive value starts the waiting timer; zero or less means the
                // quiz is already under way and is resumed at serverTime.
                columnCount = (serverTime - offsetMs - answeredCount);
                if (columnCount > 0) {
                    findViewById(R.id.progress).setVisibility(View.GONE);
                    startRemainingTimer();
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

        // Sound ids are stored in savedState under names, so playback can look them up by key.
        soundPlayer = new CASoundPlayer(this, 10);
        savedState = new Bundle();
        savedState.putInt("tap_low", soundPlayer.load(R.raw.tap_low1, 1));
        savedState.putInt("slide_tran", soundPlayer.load(R.raw.slide_transition, 1));
        savedState.putInt("question_open", soundPlayer.load(R.raw.positive_tap, 1));

    }

    /**
     * Releases the current ambient player, if any, and starts the given
     * stream in a new one.
     */
    public final void playAudio(String path, boolean lopping)
    {
        // Stop and release sit in separate try blocks, so release still runs if stop throws.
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


        // A new player is always created, so only one ambient stream is held at a time.
        ambientPlayer = new MediaPlayer();
        ambientPlayer.setLooping(lopping);
        try {
            ambientPlayer.setDataSource(path);
            ambientPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    getCountdownPlayer(LiveQuizGame.this).start();
                }
            });

            ambientPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void playEffectOnce() {
        completionCount++;
        // Only the first call plays the effect. Later calls just increase completionCount.
        if (completionCount < 2)
        {
            effectPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    onEffectCompleted(LiveQuizGame.this);
                }
            });
            // Rewinds so the effect always plays from the beginning.
            effectPlayer.seekTo(0);
            effectPlayer.start();
        }
    }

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
                        // Same loop rule as in applyServerState: jump back after 8 s when time1
                        // exceeds 10 s, or after 10 s if the question can't be read.
                        if (getQuestionList(LiveQuizGame.this).getJSONObject(getQuestionIndex(LiveQuizGame.this)).getInt("time1") * 1000 > 10000) {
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


        // Created once, on the calling thread's looper. Later calls reuse it.
        if (autoAdvanceHandler == null) {
            autoAdvanceHandler = new android.os.Handler();
        }
        // The auto-advance task runs 5 seconds after the quiz is resumed.
        autoAdvanceHandler.postDelayed(autoAdvanceTask, 5 * 1000);

        stopTimerThread();

        String videoPath = audioBasePath + "quiz_" + quizId + "/livequiz_intro.3gp";

        contentLayout.setVisibility(View.GONE);
        findViewById(R.id.teacherVideoLayout).setVisibility(View.VISIBLE);
        introPlayed = true;

        // Server time is placed on a fixed ladder of phases, each ending at a running total:
        // answeredCount, then afterVideoTime, then introLengthMs, then animationRepeats. The first
        // bound not yet passed picks the phase. If initialValue is past the last bound, no branch
        // runs and only the setup above takes effect.
        if (initialValue <= answeredCount) {
            seekToPosition(answeredCount - initialValue);
        } else if (initialValue <= answeredCount + afterVideoTime) {
            // Time left in the post-video countdown. With answeredCount 10, afterVideoTime 3 and
            // initialValue 12, gotoo is 10 + 3 - 12 = 1.
            int gotoo = answeredCount + afterVideoTime - initialValue;
            startCountdown(gotoo);
        } else if (initialValue <= answeredCount + afterVideoTime + introLengthMs) {
            // Remaining span of the intro phase, handed to playVideoFrom as the seek position.
            int gotoo = answeredCount + afterVideoTime + introLengthMs - initialValue;

            playVideoFrom(videoPath, (int) gotoo);
        } else if (initialValue <= answeredCount + afterVideoTime + introLengthMs + animationRepeats) {
            // Remaining span of the question phase. startQuestionTimer2 subtracts this from
            // animationRepeats to get the seconds still to show.
            int gotoo = answeredCount + afterVideoTime + introLengthMs + animationRepeats - initialValue;
            startQuestionTimer2(videoPath, gotoo);
        }

    }


    public final void setupClickListeners() {
        initSounds();

        // This empty listener consumes taps on the popup background, so they don't reach the views
        // beneath it.
        findViewById(R.id.quitWarningPopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.quitOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopQuiz(LiveQuizGame.this);
                // The quiz is stopped before finish, so playback ends with the screen.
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
                getTimerLayout2(LiveQuizGame.this).setVisibility(View.GONE);
                // The rank panel grows from 56 units to (screen height - 332) units. Both values
                // are multiplied by getScale.
                ValueAnimator anim1 = ValueAnimator.ofInt ((int)(getScale(LiveQuizGame.this) * 56),
                    (int)((getScreenHeight(LiveQuizGame.this) - 332)*getScale(LiveQuizGame.this)));
                anim1.setDuration(500);
                anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRankLayout(LiveQuizGame.this).getLayoutParams();
                        layoutParams.height = val;
                        getRankLayout(LiveQuizGame.this).setLayoutParams(layoutParams);
                    }
                });
                anim1.start();
                getRankLayout(LiveQuizGame.this).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.hideRules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                getTimerLayout2(LiveQuizGame.this).setVisibility(View.GONE);

                final int restHeight = (int) ((getScreenHeight(LiveQuizGame.this) - 332) * getScale(LiveQuizGame.this));
                ValueAnimator anim1 = ValueAnimator.ofInt (restHeight,
                        (int)(getScale(LiveQuizGame.this) * 56));
                anim1.setDuration(500);
                anim1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRankLayout(LiveQuizGame.this).getLayoutParams();
                        layoutParams.height = val;
                        getRankLayout(LiveQuizGame.this).setLayoutParams(layoutParams);
                    }
                });
                anim1.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        getRankLayout(LiveQuizGame.this).setVisibility(View.GONE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRankLayout(LiveQuizGame.this).getLayoutParams();
                        // While the panel is hidden, its expanded height is put back, so the
                        // layout params don't keep the collapsed height.
                        layoutParams.height = restHeight;
                        getRankLayout(LiveQuizGame.this).setLayoutParams(layoutParams);
                        getTimerLayout2(LiveQuizGame.this).setVisibility(View.VISIBLE);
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
        // This empty listener consumes taps on the elimination overlay, so the screen behind it
        // can't be touched.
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

    public final void joinQuizAsync() {
        // The server call is synchronous, so it runs on its own thread, off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The joined event is sent at most once per quiz id once the server has confirmed
                // it. The flag is checked again just before the request.
                if (CAUtility.isQuizJoinedEventSend(getApplicationContext(), getQuizId(LiveQuizGame.this)))
                {
                    return;
                }
                final ArrayList<CAServerParameter> nameValuePairList = new ArrayList<CAServerParameter>();
                nameValuePairList.add(new CAServerParameter("live_quiz", "true"));
                nameValuePairList.add(new CAServerParameter("quizId", getQuizId(LiveQuizGame.this)));
                nameValuePairList.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));
                try {
                    if (CAUtility.isQuizJoinedEventSend(getApplicationContext(), getQuizId(LiveQuizGame.this)))
                    {
                        return;
                    }
                    String serverResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "addQuizJoinedEvent", nameValuePairList);

                    JSONObject json = new JSONObject(serverResponse);
                    // The sent flag is stored only on a "success" reply, compared without case. On
                    // failure or an exception the flag stays unset, so a later call sends again.
                    if (json.has("success") && "success".equalsIgnoreCase(json.optString("success"))) {
                        CAUtility.updateQuizJoinedEventSend(getApplicationContext(), getQuizId(LiveQuizGame.this));
                    }

                } catch (Exception e) {

                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        }).start();
    }
}
