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

/**
 * Activity that runs one live quiz. It counts down to the start, takes the quiz content from
 * download broadcasts, works out the total running time, and steps through the questions. The
 * static get/set/call helpers below are how the anonymous runnables and the receiver reach its
 * fields and methods.
 */
public class LiveQuizGame extends CoinsAnimationActivity {
    public static final String CONTENT_DOWNLOAD_REQUEST = "com.quiz.content.download";
    public MediaPlayer effectPlayer;
    public Timer countdownTimer;
    public Timer quizTimer;
    public int questionStepCount;
    public String quizId;
    public int answerElapsed;
    public int answerOffset;
    public Handler videoPauseHandler;
    public Handler nextQuestionHandler;
    public Handler autoAdvanceHandler;
    public ValueAnimator glowAnimator;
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
    public float density;
    public String shareText;
    public float screenWidth;
    public int quizDuration;
    public float screenHeight;
    public int quizFinishTime;
    public CASoundPlayer soundPlayer;
    public HandlerThread handlerThread;
    public Bundle extras;
    public Handler backgroundHandler;
    public MediaPlayer ambientPlayer;
    public int countdownRemaining;
    public MediaPlayer answerPlayer;
    public int pendingScore;
    public CoinsAnimation coinsAnimation;
    public int answeredCount;
    public VideoView introVideo;
    public VideoView gameVideo;
    public boolean isPreparing;
    public TextView totalUsersText;
    public LinearLayout contentLayout;
    public long fetchTime;
    public View loadingView;
    public long finishTime;
    public RecyclerView leaderboardList;
    public TextView questionText;
    public LinearLayout optionsLayout;
    public String nextQuizText;
    public RelativeLayout bottomCoinLayout;
    public TextView infoText;
    public String audioPath;
    public RelativeLayout triviaLayout;
    public String audioBasePath;
    public GridView optionsGrid;
    public int totalQuestionTime;
    public boolean isActive = true;
    public JSONObject currentQuestionObject = new JSONObject();
    public int questionIndex = 0;
    public int elapsedMillis = 0;
    public int questionDuration = 30;
    public JSONArray answersArray = new JSONArray();
    public JSONObject answerObject = new JSONObject();
    public int answerWaitMillis = 10000;
    public int tickCount = 0;
    public int selectedAnswer = -1;
    public boolean answerSubmitted = false;
    public boolean waitingForStart = false;
    public int coinsCount = 0;
    public int scoreCount = 0;
    public double creditsCount = 0.0;
    public JSONArray answerRecords = new JSONArray();
    public JSONArray resultArray = new JSONArray();
    public boolean roundActive = false;
    public int initialTimerDuration = 30;
    public int afterVideoTimer = 3;
    public int introVideoTime = 198;
    public int lastScreenWaitTime = 30;
    public boolean showDownloadProgress = false;
    public boolean downloadInProgress = false;
    public int resumeCount = 0;
    public boolean introPlayed = false;
    public boolean fetchCompleted = false;
    public int retryCount = 0;

    // Ticks the countdown digits once a second until the quiz starts
    public Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // A null countdown handler means the countdown was stopped. Returning without
            // re-posting ends the loop.
            if (LiveQuizGame.getCountdownHandler(LiveQuizGame.this) == null) {
                return;
            }
            // At zero the loop stops re-posting. The finish callback gets the post-start time
            // (quizFinishTime plus totalQuestionTime), both in milliseconds. It runs only while
            // the handler thread exists and the activity is not destroyed.
            if (LiveQuizGame.getCountdownRemaining(LiveQuizGame.this) <= 0) {
                LiveQuizGame.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LiveQuizGame.getHandlerThread(LiveQuizGame.this) != null
                                && !CAUtility.isActivityDestroyed(LiveQuizGame.this)) {
                            LiveQuizGame game = LiveQuizGame.this;
                            LiveQuizGame.callOnCountdownFinished(game,
                                    LiveQuizGame.getQuizFinishTime(game) + LiveQuizGame.getTotalQuestionTime(LiveQuizGame.this));
                        }
                    }
                });
                return;
            }
            // Example: 3,725,000 ms left gives hours 1, minutes 62 % 60 = 2, and seconds
            // (3,725,000 - 3,600,000 - 120,000) / 1000 = 5, so the display reads 01:02:05.
            long hoursLeft = LiveQuizGame.getCountdownRemaining(LiveQuizGame.this) / 3600000;
            long minutesLeft = LiveQuizGame.getCountdownRemaining(LiveQuizGame.this) / 60000 % 60;
            long secondsLeft = (LiveQuizGame.getCountdownRemaining(LiveQuizGame.this) - hoursLeft * 60L * 60L * 1000L - 60L * minutesLeft * 1000L) / 1000L;
            // Each value is zero-padded to at least two characters, because the digit views read
            // charAt(0) and charAt(1). The display has room for two hour digits, so this expects
            // under 100 hours left.
            String hours = String.format("%02d", Long.valueOf(hoursLeft));
            String minutes = String.format("%02d", Long.valueOf(minutesLeft));
            String seconds = String.format("%02d", Long.valueOf(secondsLeft));
            LiveQuizGame.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LiveQuizGame.getCountdownLayout(LiveQuizGame.this).setVisibility(View.VISIBLE);
                    LiveQuizGame.getHourTensText(LiveQuizGame.this).setText("" + hours.charAt(0));
                    LiveQuizGame.getHourOnesText(LiveQuizGame.this).setText("" + hours.charAt(1));
                    LiveQuizGame.getMinuteTensText(LiveQuizGame.this).setText("" + minutes.charAt(0));
                    LiveQuizGame.getMinuteOnesText(LiveQuizGame.this).setText("" + minutes.charAt(1));
                    LiveQuizGame.getSecondTensText(LiveQuizGame.this).setText("" + seconds.charAt(0));
                    LiveQuizGame.getSecondOnesText(LiveQuizGame.this).setText("" + seconds.charAt(1));
                    // Checked again after the hop to the UI thread, because the countdown may have
                    // been stopped between posting and running.
                    if (LiveQuizGame.getCountdownHandler(LiveQuizGame.this) == null) {
                        return;
                    }
                    LiveQuizGame game = LiveQuizGame.this;
                    // Remaining time is lowered by a fixed 1000 ms for each post rather than read
                    // from a clock. One tick means one posted second.
                    LiveQuizGame.setCountdownRemaining(game, LiveQuizGame.getCountdownRemaining(game) - 1000);
                    LiveQuizGame.getCountdownHandler(LiveQuizGame.this).postDelayed(LiveQuizGame.getCountdownRunnable(LiveQuizGame.this), 1000L);
                }
            });
        }
    };
    /**
     * Receives download broadcasts. The extras "action", "value", "max", "message" and "time" are
     * read for every action. Unknown actions and a null intent do nothing except what is listed
     * below.
     */
    public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // The loading spinner is hidden on any broadcast with an intent, whatever the
                // action.
                LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progress).setVisibility(View.GONE);
                String action = intent.getStringExtra("action");
                int index = 0;
                int value = intent.getIntExtra("value", 0);
                int max = intent.getIntExtra("max", 0);
                String message = intent.getStringExtra("message");
                long time = intent.getLongExtra("time", 0L);
                if ("fetchCompleted".equalsIgnoreCase(action)) {
                    try {
                        // Content is applied only once. The flag is set before parsing, so if
                        // parsing throws, later fetchCompleted broadcasts are still ignored until
                        // "finish" clears the flag.
                        if (LiveQuizGame.isFetchCompleted(LiveQuizGame.this)) {
                            return;
                        }
                        LiveQuizGame.setFetchCompleted(LiveQuizGame.this, true);
                        // A positive time is kept as the fetch time and marks a download as still
                        // running. Without it, downloadInProgress is left as it was.
                        if (time > 0L) {
                            LiveQuizGame.setFetchTime(LiveQuizGame.this, time);
                            LiveQuizGame.setDownloadInProgress(LiveQuizGame.this, true);
                        }
                        LiveQuizGame.setQuizContent(LiveQuizGame.this, message);
                        // Any bad JSON, missing key or unparsable number from here on lands in the
                        // catch below. The remaining fields and the quiz timer are then skipped.
                        LiveQuizGame.setQuizData(LiveQuizGame.this, new JSONObject(LiveQuizGame.getQuizContent(LiveQuizGame.this)));
                        LiveQuizGame game = LiveQuizGame.this;
                        // "start_in" is seconds, read as a string. A missing key gives an empty
                        // string, which Integer.valueOf rejects.
                        LiveQuizGame.setQuizDuration(game,
                                Integer.valueOf(LiveQuizGame.getQuizData(game).optString("start_in")).intValue() * 1000);
                        LiveQuizGame game1 = LiveQuizGame.this;
                        // From here on, keys are read from the nested "data" object, not the top
                        // level. If "data" is missing, the next line throws.
                        LiveQuizGame.setQuizData(game1, LiveQuizGame.getQuizData(game1).optJSONObject("data"));
                        LiveQuizGame game2 = LiveQuizGame.this;
                        LiveQuizGame.setQuizQuestions(game2, LiveQuizGame.getQuizData(game2).getJSONArray("quiz_data"));
                        LiveQuizGame game3 = LiveQuizGame.this;
                        // Payload times are seconds and are stored as milliseconds. When a key is
                        // absent, the current field value is the fallback.
                        LiveQuizGame.setLastScreenWaitTime(game3,
                                LiveQuizGame.getQuizData(game3).optInt("lastScreenWaitTime", LiveQuizGame.getLastScreenWaitTime(LiveQuizGame.this))
                                * 1000);
                        LiveQuizGame game4 = LiveQuizGame.this;
                        LiveQuizGame.setIntroVideoTime(game4,
                                LiveQuizGame.getQuizData(game4).optInt("intro_video_time", LiveQuizGame.getIntroVideoTime(LiveQuizGame.this))
                                * 1000);
                        LiveQuizGame game5 = LiveQuizGame.this;
                        // The key must be spelled exactly as the payload sends it,
                        // "initalTimerDuration".
                        LiveQuizGame.setInitialTimerDuration(game5,
                                LiveQuizGame.getQuizData(game5).optInt("initalTimerDuration", LiveQuizGame.getInitialTimerDuration(LiveQuizGame.this))
                                * 1000);
                        LiveQuizGame game6 = LiveQuizGame.this;
                        // Coins and credits arrive as strings and are parsed. A non-numeric value
                        // aborts the rest of this block.
                        LiveQuizGame.setCoinsCount(game6, Integer.valueOf(LiveQuizGame.getQuizData(game6).optString("coinsCount", "0")));
                        LiveQuizGame game7 = LiveQuizGame.this;
                        LiveQuizGame.setCreditsCount(game7, Double.valueOf(LiveQuizGame.getQuizData(game7).optString("creditsCount", "0")));
                        LiveQuizGame game8 = LiveQuizGame.this;
                        LiveQuizGame.setNextQuizText(game8, LiveQuizGame.getQuizData(game8).optString("next_quiz_text", ""));
                        ((TextView) LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.quizTime))
                                .setText(LiveQuizGame.getNextQuizText(LiveQuizGame.this));
                        String prizeSubText = LiveQuizGame.getQuizData(LiveQuizGame.this)
                                .optString("prizeSubText",
                                LiveQuizGame.this.getString(com.helloenglish.ielts.R.string.prize_sub_text));
                        // A bumper of zero or less, or none at all, hides both prize views.
                        int prizeValue = LiveQuizGame.getQuizData(LiveQuizGame.this).optInt("bumper", 0);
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
                        LiveQuizGame game9 = LiveQuizGame.this;
                        LiveQuizGame.setAfterVideoTimer(game9,
                                LiveQuizGame.getQuizData(game9).optInt("afterVideoTimer", LiveQuizGame.getAfterVideoTimer(LiveQuizGame.this))
                                * 1000);
                        LiveQuizGame game10 = LiveQuizGame.this;
                        // Time from the quiz start until the first question, in ms. With the field
                        // defaults converted, that is 198000 + 30000 + 3000 = 231000.
                        LiveQuizGame.setQuizFinishTime(game10,
                                LiveQuizGame.getIntroVideoTime(game10) + LiveQuizGame.getInitialTimerDuration(LiveQuizGame.this)
                                + LiveQuizGame.getAfterVideoTimer(LiveQuizGame.this));
                        // Sum up the time taken by every question and its video
                        for (; index < LiveQuizGame.getQuizQuestions(LiveQuizGame.this).length(); index++) {
                            JSONObject question = LiveQuizGame.getQuizQuestions(LiveQuizGame.this).optJSONObject(index);
                            int questionTime = question.optInt("time1") * 1000;
                            // A missing "video_time" gives an empty string, which Float.valueOf
                            // rejects. A null entry in the array also throws.
                            int videoTime = (int) (Float.valueOf(question.optString("video_time")) * 1000.0F);
                            LiveQuizGame game11 = LiveQuizGame.this;
                            LiveQuizGame.setTotalQuestionTime(game11, LiveQuizGame.getTotalQuestionTime(game11) + questionTime + videoTime);
                        }
                        LiveQuizGame game11 = LiveQuizGame.this;
                        // Full quiz length = wait until start + lead-in + all questions. For
                        // example, start_in 600 with the defaults and one 22500 ms question gives
                        // 600000 + 231000 + 22500 = 853500 ms.
                        LiveQuizGame.setQuizDuration(game11,
                                LiveQuizGame.getQuizDuration(game11) + LiveQuizGame.getQuizFinishTime(LiveQuizGame.this)
                                + LiveQuizGame.getTotalQuestionTime(LiveQuizGame.this));
                        LiveQuizGame game12 = LiveQuizGame.this;
                        LiveQuizGame.callStartQuizTimer(game12, LiveQuizGame.getQuizDuration(game12));
                    } catch (Exception e2) {
                        if (CAUtility.isDebugModeOn) {
                            e2.printStackTrace();
                        }
                    }
                } else if ("start".equalsIgnoreCase(action)) {
                    // The bar layout appears only when download progress display is on. The
                    // "value" extra of the start action becomes the bar maximum.
                    if (LiveQuizGame.shouldShowDownloadProgress(LiveQuizGame.this)) {
                        LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progreesBarLayout).setVisibility(View.VISIBLE);
                    }
                    LiveQuizGame.getDownloadProgressBar(LiveQuizGame.this).setMax(value);
                } else if ("progress".equalsIgnoreCase(action)) {
                    if (LiveQuizGame.shouldShowDownloadProgress(LiveQuizGame.this)) {
                        LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progreesBarLayout).setVisibility(View.VISIBLE);
                    }
                    LiveQuizGame.getDownloadProgressBar(LiveQuizGame.this).setProgress(value);
                    // A progress event may also carry a new maximum. Zero or a missing max keeps
                    // the old one.
                    if (max > 0) {
                        LiveQuizGame.getDownloadProgressBar(LiveQuizGame.this).setMax(max);
                    }
                } else if ("finish".equalsIgnoreCase(action)) {
                    // A finished download clears fetchCompleted, so the next fetchCompleted
                    // broadcast is processed again.
                    LiveQuizGame.setDownloadInProgress(LiveQuizGame.this, false);
                    LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progreesBarLayout).setVisibility(View.GONE);
                    LiveQuizGame.setFinishTime(LiveQuizGame.this, time);
                    LiveQuizGame.setFetchCompleted(LiveQuizGame.this, false);
                    LiveQuizGame.callOnContentDownloaded(LiveQuizGame.this);
                } else if ("failed".equalsIgnoreCase(action)) {
                    // On failure every progress view is hidden before the error is shown with the
                    // broadcast message.
                    LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progreesBarLayout).setVisibility(View.GONE);
                    LiveQuizGame.getDownloadProgressBar(LiveQuizGame.this).setVisibility(View.GONE);
                    LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.progress).setVisibility(View.GONE);
                    LiveQuizGame.callShowDownloadError(LiveQuizGame.this, message);
                }
            }
        }
    };
    public boolean questionHandled = false;
    public Runnable pauseVideoTask = new Runnable() {
        @Override
        public void run() {
            // A null pause handler means pausing was cancelled. The video is paused only if it is
            // playing.
            if (LiveQuizGame.getVideoPauseHandler(LiveQuizGame.this) == null) {
                return;
            }
            if (LiveQuizGame.getQuizVideo(LiveQuizGame.this) != null && LiveQuizGame.getQuizVideo(LiveQuizGame.this).isPlaying()) {
                LiveQuizGame.getQuizVideo(LiveQuizGame.this).pause();
            }
        }
    };
    public Runnable nextQuestionTask = new Runnable() {
        @Override
        public void run() {
            if (LiveQuizGame.getNextQuestionHandler(LiveQuizGame.this) == null) {
                return;
            }
            // Per-question state is reset before the index moves on, so the next question starts
            // with no elapsed time, no offset and no handled flag.
            LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.glowGreenImage).setVisibility(View.VISIBLE);
            LiveQuizGame game = LiveQuizGame.this;
            game.answerOffset = 0;
            game.answerElapsed = 0;
            game.questionHandled = false;
            game.questionStepCount = 0;
            if (!CAUtility.isActivityDestroyed(game)) {
                // incrementQuestionIndex returns the old index. The check below uses the new one,
                // and running past the last question ends the quiz.
                LiveQuizGame.incrementQuestionIndex(LiveQuizGame.this);
                if (LiveQuizGame.getQuestionIndex(LiveQuizGame.this) >= LiveQuizGame.getQuizQuestions(LiveQuizGame.this).length()) {
                    LiveQuizGame.callFinishQuiz(LiveQuizGame.this);
                } else {
                    LiveQuizGame.callShowNextQuestion(LiveQuizGame.this);
                    // Slide the trivia panel out of view if it is showing
                    if (LiveQuizGame.getTriviaLayout(LiveQuizGame.this).getVisibility() == View.VISIBLE) {
                        // Slides the trivia panel 50 dp down over 300 ms. It is cleared and set to
                        // GONE only when the animation ends.
                        TranslateAnimation slideDown = new TranslateAnim(0.0F, 0.0F, 0.0F,
                                (int) (LiveQuizGame.getDensity(LiveQuizGame.this) * 50.0F));
                        slideDown.setDuration(300L);
                        slideDown.setAnimationListener(new CAAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation animation) {
                                LiveQuizGame.getTriviaLayout(LiveQuizGame.this).clearAnimation();
                                LiveQuizGame.getTriviaLayout(LiveQuizGame.this).setVisibility(View.GONE);
                            }
                        });
                        LiveQuizGame.getTriviaLayout(LiveQuizGame.this).startAnimation(slideDown);
                    }
                }
            }
        }
    };
    public Runnable autoAdvanceTask = new Runnable() {
        @Override
        public void run() {
            // A null handler means auto-advance was stopped. It is checked again after the
            // refresh, which may have stopped it.
            if (LiveQuizGame.getAutoAdvanceHandler(LiveQuizGame.this) == null) {
                return;
            }
            LiveQuizGame.callRefreshQuizStatus(LiveQuizGame.this);
            // Re-post every 5 seconds
            if (LiveQuizGame.getAutoAdvanceHandler(LiveQuizGame.this) != null) {
                LiveQuizGame.getAutoAdvanceHandler(LiveQuizGame.this).postDelayed(LiveQuizGame.getAutoAdvanceTask(LiveQuizGame.this), 5000L);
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
            LiveQuizGame game = LiveQuizGame.this;
            // The step counter advances even when the handler is gone. Even steps show image 1 and
            // odd steps show image 2.
            int step = ++game.rectangleBlinkCount;
            if (game.rectangleHandler == null) {
                return;
            }
            if (step % 2 == 0) {
                game.findViewById(com.helloenglish.ielts.R.id.imageRectange1).setVisibility(View.VISIBLE);
                LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.imageRectange2).setVisibility(View.INVISIBLE);
            } else {
                game.findViewById(com.helloenglish.ielts.R.id.imageRectange2).setVisibility(View.VISIBLE);
                LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.imageRectange1).setVisibility(View.INVISIBLE);
            }
            LiveQuizGame game1 = LiveQuizGame.this;
            Handler handler = game1.rectangleHandler;
            if (handler != null) {
                // Re-posting only while the handler is set. Clearing the handler stops the
                // blinking after at most one more run.
                handler.postDelayed(game1.rectangleBlinkTask, 200L);
            }
        }
    };
    // Alternates the two circle images every 200 ms
    public Runnable circleBlinkTask = new Runnable() {
        @Override
        public void run() {
            LiveQuizGame game = LiveQuizGame.this;
            // Same parity rule as the rectangles: even steps show circle 1 and odd steps show
            // circle 2.
            int step = ++game.circleBlinkCount;
            if (game.circleHandler == null) {
                return;
            }
            if (step % 2 == 0) {
                game.findViewById(com.helloenglish.ielts.R.id.imageCircle1).setVisibility(View.VISIBLE);
                LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.imageCircle2).setVisibility(View.INVISIBLE);
            } else {
                game.findViewById(com.helloenglish.ielts.R.id.imageCircle2).setVisibility(View.VISIBLE);
                LiveQuizGame.this.findViewById(com.helloenglish.ielts.R.id.imageCircle1).setVisibility(View.INVISIBLE);
            }
            LiveQuizGame game1 = LiveQuizGame.this;
            Handler handler = game1.circleHandler;
            if (handler != null) {
                handler.postDelayed(game1.circleBlinkTask, 200L);
            }
        }
    };

    public static int getInitialTimerDuration(LiveQuizGame game) {
        return game.initialTimerDuration;
    }

    public static LinearLayout getCountdownLayout(LiveQuizGame game) {
        return game.countdownLayout;
    }

    public static int setInitialTimerDuration(LiveQuizGame game, int duration) {
        game.initialTimerDuration = duration;
        return duration;
    }

    public static RelativeLayout getTriviaLayout(LiveQuizGame game) {
        return game.triviaLayout;
    }

    public static int getCoinsCount(LiveQuizGame game) {
        return game.coinsCount;
    }

    public static Handler getAutoAdvanceHandler(LiveQuizGame game) {
        return game.autoAdvanceHandler;
    }

    public static int setCoinsCount(LiveQuizGame game, int count) {
        game.coinsCount = count;
        return count;
    }

    public static void callRefreshQuizStatus(LiveQuizGame game) {
        game.refreshQuizStatus();
    }

    public static double getCreditsCount(LiveQuizGame game) {
        return game.creditsCount;
    }

    public static Runnable getAutoAdvanceTask(LiveQuizGame game) {
        return game.autoAdvanceTask;
    }

    public static double setCreditsCount(LiveQuizGame game, double credits) {
        game.creditsCount = credits;
        return credits;
    }

    public static MediaPlayer getAnswerPlayer(LiveQuizGame game) {
        return game.answerPlayer;
    }

    public static String getNextQuizText(LiveQuizGame game) {
        return game.nextQuizText;
    }

    public static float getScreenHeight(LiveQuizGame game) {
        return game.screenHeight;
    }

    public static String setNextQuizText(LiveQuizGame game, String text) {
        game.nextQuizText = text;
        return text;
    }

    public static boolean isWaitingForStart(LiveQuizGame game) {
        return game.waitingForStart;
    }

    public static int getAfterVideoTimer(LiveQuizGame game) {
        return game.afterVideoTimer;
    }

    public static boolean setWaitingForStart(LiveQuizGame game, boolean waiting) {
        game.waitingForStart = waiting;
        return waiting;
    }

    public static int setAfterVideoTimer(LiveQuizGame game, int timer) {
        game.afterVideoTimer = timer;
        return timer;
    }

    public static void callShowQuizResult(LiveQuizGame game, String s1, String s2, String s3, String s4, int value) {
        game.showQuizResult(s1, s2, s3, s4, value);
    }

    public static void callStartQuizTimer(LiveQuizGame game, int duration) {
        game.startQuizTimer(duration);
    }

    public static int incrementTickCount(LiveQuizGame game) {
        // Post-increment: returns the count before the increase.
        return game.tickCount++;
    }

    public static boolean shouldShowDownloadProgress(LiveQuizGame game) {
        return game.showDownloadProgress;
    }

    public static int getSelectedAnswer(LiveQuizGame game) {
        return game.selectedAnswer;
    }

    public static int getQuizFinishTime(LiveQuizGame game) {
        return game.quizFinishTime;
    }

    public static int setSelectedAnswer(LiveQuizGame game, int answer) {
        game.selectedAnswer = answer;
        return answer;
    }

    public static ProgressBar getDownloadProgressBar(LiveQuizGame game) {
        return game.downloadProgressBar;
    }

    public static TextView getHourTensText(LiveQuizGame game) {
        return game.hourTensText;
    }

    public static int setQuizFinishTime(LiveQuizGame game, int finishTime) {
        game.quizFinishTime = finishTime;
        return finishTime;
    }

    public static void callRefreshQuizScreen(LiveQuizGame game) {
        game.refreshQuizScreen();
    }

    public static long setFinishTime(LiveQuizGame game, long time) {
        game.finishTime = time;
        return time;
    }

    public static boolean isRoundActive(LiveQuizGame game) {
        return game.roundActive;
    }

    public static void callOnContentDownloaded(LiveQuizGame game) {
        game.onContentDownloaded();
    }

    public static Runnable getPauseVideoTask(LiveQuizGame game) {
        return game.pauseVideoTask;
    }

    public static void callShowDownloadError(LiveQuizGame game, String message) {
        game.showDownloadError(message);
    }

    public static Runnable getNextQuestionTask(LiveQuizGame game) {
        return game.nextQuestionTask;
    }

    public static void callRefreshScreen(LiveQuizGame game) {
        game.refreshScreen();
    }

    public static void callOnQuizMessage(LiveQuizGame game, String message) {
        game.onQuizMessage(message);
    }

    public static void callOnOptionClicked(LiveQuizGame game, View view) {
        game.onOptionClicked(view);
    }

    public static String getShareText(LiveQuizGame game) {
        return game.shareText;
    }

    public static int getQuestionIndex(LiveQuizGame game) {
        return game.questionIndex;
    }

    public static void callPlayAudio(LiveQuizGame game, String path, boolean isBgm) {
        game.playAudio(path, isBgm);
    }

    public static int incrementQuestionIndex(LiveQuizGame game) {
        // Post-increment: returns the index before the increase, so callers that need the new
        // index must read it again.
        return game.questionIndex++;
    }
}
