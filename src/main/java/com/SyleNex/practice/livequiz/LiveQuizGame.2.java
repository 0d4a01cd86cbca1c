package com.SyleNex.practice.livequiz;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveQuizGame extends CoinsAnimationActivity {
    public LinearLayout contentLayout;
    public LinearLayout contentLayout2;
    public TextView questionText;
    public LinearLayout optionsLayout;
    public GridView optionsGrid;

    public TextView countdownText;

    public RelativeLayout emptyLayout;
    public VideoView introVideo;
    public VideoView gameVideo;
    public RelativeLayout bottomCoinLayout;
    public TextView hourOnes, hourFirstView;
    public TextView minuteOnes, minuteFirstView;
    public View loadingView;
    public RecyclerView leaderboardList;
    public TextView totalUsersText;
    public TextView counterText;
    public TextView hintText;

    public CoinsAnimation coinsAnimation;
    public CASoundPlayer soundPlayer;
    public MediaPlayer answerPlayer;

    public boolean isActive = true;
    public String quizId;
    public String optionsJson;
    public int hintCount;
    public JSONObject currentQuestion2 = new JSONObject();
    public int columnCount;
    public int selectedOptionIndex = 0;
    public int lastRound;
    public int elapsedSeconds = 0;
    /**
     * In whole seconds once startCountdown has run. It keeps decrementing past zero on each tick
     * and can go negative.
     */
    public int answerTimeout = 30;
    public JSONArray questions = new JSONArray();
    public JSONObject gameData = new JSONObject();
    public int currentOptionIndex = 0;
    public JSONArray answersArray = new JSONArray();
    public JSONArray answerRecords = new JSONArray();
    public String currentQuestionId;

    public HandlerThread handlerThread;
    public Handler hintHandler;
    public Handler answerHandler;
    public Handler timerHandler;
    public Handler uiHandler;

    public boolean roundStarted = false;

    public Bundle savedState;

    public Timer countdownTimer;
    /**
     * This is the repeat count for the one-second timer-hand rotation. resetState sets it back to
     * 30.
     */
    public int animationRepeats = 30;
    public int afterVideoTime = 3;
    public int introLengthMs = 198;
    public int pauseDuration = 30;
    public boolean introPlayed = false;

    /**
     * While true, a countdown that reaches zero stops and shows the preparing view instead of
     * calling onCountdownFinished.
     */
    public boolean isPreparing = false;
    public int gameState = 0;
    public String audioBasePath;
    public MediaPlayer ambientPlayer, effectPlayer;
    public int barBaseHeight;
    public int seekOffset;
    public int leftoverMs;
    public float density;
    public float screenHeight;
    public float screenWidth;

    public FinalLeaderboardTask audioLoadTask;
    public boolean awaitingResult;
    public String audioPath;
    public boolean finishing = false;
    public Activity hostActivity;
    public int offsetMs;
    public boolean fetchDone = false;
    public int attemptCount = 0;

    public long startTime;
    public long endTime;
    public int correctCount;

    public boolean introSkipped = false;

    public String shareImagePath;
    public int answeredCount;

    /**
     * Sizes are in dip and shrink in place in adjustTextSizes. The question size never goes below
     * 16.
     */
    public int questionTextSize = 22;
    public int optionTextSize = 20;
    public int baseHeight = 150;
    public int circleStep;

    public class SafeLinearLayoutManager extends LinearLayoutManager {
        public SafeLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Any exception from the layout pass is printed and dropped instead of crashing the
            // activity. That pass may leave the list partly laid out.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The static helpers below read and write this activity's fields for the inner tasks. Setters
     * return the value assigned. getScale returns density, getCountdownSeconds returns
     * answerTimeout, and getWatchTask returns audioLoadTask.
     */
    public static void callAdjustTextSizes(LiveQuizGame game) {
        game.adjustTextSizes();
    }

    public static VideoView getGameVideo(LiveQuizGame game) {
        return game.gameVideo;
    }

    public static View getLoadingView(LiveQuizGame game) {
        return game.loadingView;
    }

    public static TextView getCountdownText(LiveQuizGame game) {
        return game.countdownText;
    }

    public static JSONObject getCurrentQuestion(LiveQuizGame game) {
        return game.currentQuestion2;
    }

    public static void callReleaseAmbientPlayer(LiveQuizGame game) {
        game.releaseAmbientPlayer();
    }

    public static JSONObject setCurrentQuestion(LiveQuizGame game, JSONObject question) {
        game.currentQuestion2 = question;
        return question;
    }

    public static int getAnsweredCount(LiveQuizGame game) {
        return game.answeredCount;
    }

    public static TextView getHourOnes(LiveQuizGame game) {
        return game.hourOnes;
    }

    public static Handler getHintHandler(LiveQuizGame game) {
        return game.hintHandler;
    }

    public static void callStartCountdown(LiveQuizGame game, int duration) {
        game.startCountdown(duration);
    }

    public static GridView getOptionsGrid(LiveQuizGame game) {
        return game.optionsGrid;
    }

    public static int getBarBaseHeight(LiveQuizGame game) {
        return game.barBaseHeight;
    }

    public static int setAnsweredCount(LiveQuizGame game, int count) {
        game.answeredCount = count;
        return count;
    }

    public static CoinsAnimation getCoinsAnimation(LiveQuizGame game) {
        return game.coinsAnimation;
    }

    public static TextView getMinuteOnes(LiveQuizGame game) {
        return game.minuteOnes;
    }

    public static int getCountdownSeconds(LiveQuizGame game) {
        return game.answerTimeout;
    }

    public static int getCurrentOptionIndex(LiveQuizGame game) {
        return game.currentOptionIndex;
    }

    public static MediaPlayer getAnswerPlayer(LiveQuizGame game) {
        return game.answerPlayer;
    }

    /**
     * This returns the value after decrementing. getAndDecrementCountdownSeconds below returns the
     * value before.
     */
    public static int decrementAndGetCountdownSeconds(LiveQuizGame game) {
        return --game.answerTimeout;
    }

    public static int setCurrentOptionIndex(LiveQuizGame game, int index) {
        game.currentOptionIndex = index;
        return index;
    }

    public static int setBarBaseHeight(LiveQuizGame game, int height) {
        game.barBaseHeight = height;
        return height;
    }

    public static int getAndDecrementCountdownSeconds(LiveQuizGame game) {
        return game.answerTimeout--;
    }

    public static void callShowQuestion(LiveQuizGame game) {
        game.showQuestion();
    }

    public static TextView getCounterText(LiveQuizGame game) {
        return game.counterText;
    }

    public static void callOnCountdownFinished(LiveQuizGame game) {
        game.onCountdownFinished();
    }

    public static String getQuizId(LiveQuizGame game) {
        return game.quizId;
    }

    public static TextView getHintText(LiveQuizGame game) {
        return game.hintText;
    }

    public static void callPlaySound(LiveQuizGame game, String path, int value) {
        game.playSound(path, value);
    }

    public static void callHandleServerFailure(LiveQuizGame game) {
        game.handleServerFailure();
    }

    public static Runnable getCountdownTask(LiveQuizGame game) {
        return game.countdownTask;
    }

    public static void callHideLoading(LiveQuizGame game) {
        game.hideLoading();
    }

    public static void callFetchQuestionWatchers(LiveQuizGame game, String questionId) {
        game.fetchQuestionWatchers(questionId);
    }

    public static boolean isFetchDone(LiveQuizGame game) {
        return game.fetchDone;
    }

    public static RelativeLayout getEmptyLayout(LiveQuizGame game) {
        return game.emptyLayout;
    }

    public static TextView getTotalUsersText(LiveQuizGame game) {
        return game.totalUsersText;
    }

    public static boolean setFetchDone(LiveQuizGame game, boolean done) {
        game.fetchDone = done;
        return done;
    }

    public static float getScale(LiveQuizGame game) {
        return game.density;
    }

    public static int getAttemptCount(LiveQuizGame game) {
        return game.attemptCount;
    }

    public static long setStartTime(LiveQuizGame game, long time) {
        game.startTime = time;
        return time;
    }

    public static float getScreenHeight(LiveQuizGame game) {
        return game.screenHeight;
    }

    public static int getAndIncrementAttemptCount(LiveQuizGame game) {
        return game.attemptCount++;
    }

    public static boolean isPreparing(LiveQuizGame game) {
        return game.isPreparing;
    }

    public static LinearLayout getContentLayout2(LiveQuizGame game) {
        return game.contentLayout2;
    }

    public static int getOffsetMs(LiveQuizGame game) {
        return game.offsetMs;
    }

    public static boolean setPreparing(LiveQuizGame game, boolean preparing) {
        game.isPreparing = preparing;
        return preparing;
    }

    public static VideoView getIntroVideo(LiveQuizGame game) {
        return game.introVideo;
    }

    public static int setOffsetMs(LiveQuizGame game, int offset) {
        game.offsetMs = offset;
        return offset;
    }

    public static String getCurrentQuestionId(LiveQuizGame game) {
        return game.currentQuestionId;
    }

    public static void callShowAnswerResult(LiveQuizGame game, int value) {
        game.showAnswerResult(value);
    }

    public static TextView getMinuteFirstView(LiveQuizGame game) {
        return game.minuteFirstView;
    }

    public static String setCurrentQuestionId(LiveQuizGame game, String questionId) {
        game.currentQuestionId = questionId;
        return questionId;
    }

    public static int setElapsedSeconds(LiveQuizGame game, int seconds) {
        game.elapsedSeconds = seconds;
        return seconds;
    }

    public static int getLastRound(LiveQuizGame game) {
        return game.lastRound;
    }

    public static JSONObject getGameData(LiveQuizGame game) {
        return game.gameData;
    }

    public static JSONArray getAnswersArray(LiveQuizGame game) {
        return game.answersArray;
    }

    public static int setLastRound(LiveQuizGame game, int round) {
        game.lastRound = round;
        return round;
    }

    public static JSONObject setGameData(LiveQuizGame game, JSONObject data) {
        game.gameData = data;
        return data;
    }

    public static JSONArray getAnswerRecords(LiveQuizGame game) {
        return game.answerRecords;
    }

    public static boolean setAwaitingResult(LiveQuizGame game, boolean awaiting) {
        game.awaitingResult = awaiting;
        return awaiting;
    }

    public static int getHintCount(LiveQuizGame game) {
        return game.hintCount;
    }

    public static TextView getQuestionText(LiveQuizGame game) {
        return game.questionText;
    }

    public static void callPlayIntroVideo(LiveQuizGame game) {
        game.playIntroVideo();
    }

    public static int setHintCount(LiveQuizGame game, int count) {
        game.hintCount = count;
        return count;
    }

    public static void callStartQuiz(LiveQuizGame game) {
        game.startQuiz();
    }

    public static void callShowLeaderboard(LiveQuizGame game) {
        game.showLeaderboard();
    }

    /**
     * Fisher–Yates shuffle done in place: the argument itself is reordered and returned. An empty
     * array skips the loop, and the last step (i = 0) always swaps an element with itself.
     */
    public static JSONArray shuffleJsonArray(JSONArray array) throws JSONException {
        Random random = new Random();
        for (int i = array.length() - 1; i >= 0; i--) {
            // nextInt(i + 1) picks from 0..i inclusive, so each element can stay where it is,
            // which keeps every order equally likely.
            int swapIndex = random.nextInt(i + 1);
            Object item = array.get(swapIndex);
            array.put(swapIndex, array.get(i));
            array.put(i, item);
        }
        return array;
    }

    public static HandlerThread getHandlerThread(LiveQuizGame game) {
        return game.handlerThread;
    }

    public static LinearLayout getOptionsLayout(LiveQuizGame game) {
        return game.optionsLayout;
    }

    public static void callStartTimer(LiveQuizGame game) {
        game.startTimer();
    }

    public static JSONArray getQuestionList(LiveQuizGame game) {
        return game.questions;
    }

    public static Handler getAnswerHandler(LiveQuizGame game) {
        return game.answerHandler;
    }

    public static void callScheduleWatchTask(LiveQuizGame game, String questionId) {
        game.scheduleWatchTask(questionId);
    }

    public static JSONArray setQuestionList(LiveQuizGame game, JSONArray array) {
        game.questions = array;
        return array;
    }

    public static Handler setAnswerHandler(LiveQuizGame game, Handler handler) {
        game.answerHandler = handler;
        return handler;
    }

    public static void callShowRewards(LiveQuizGame game) {
        game.showRewards();
    }

    public static int getPauseDuration(LiveQuizGame game) {
        return game.pauseDuration;
    }

    public static Handler getTimerHandler(LiveQuizGame game) {
        return game.timerHandler;
    }

    public static FinalLeaderboardTask getWatchTask(LiveQuizGame game) {
        return game.audioLoadTask;
    }

    public static int setPauseDuration(LiveQuizGame game, int duration) {
        game.pauseDuration = duration;
        return duration;
    }

    public static Handler setTimerHandler(LiveQuizGame game, Handler handler) {
        game.timerHandler = handler;
        return handler;
    }

    public static FinalLeaderboardTask setWatchTask(LiveQuizGame game, FinalLeaderboardTask task) {
        game.audioLoadTask = task;
        return task;
    }

    public static int getIntroLengthMs(LiveQuizGame game) {
        return game.introLengthMs;
    }

    public static void callLayoutRankViews(LiveQuizGame game) {
        game.layoutRankViews();
    }

    public static String getAudioPath(LiveQuizGame game) {
        return game.audioPath;
    }

    public static int setIntroLengthMs(LiveQuizGame game, int length) {
        game.introLengthMs = length;
        return length;
    }

    public static void callFinishQuiz(LiveQuizGame game) {
        game.finishQuiz();
    }

    public static boolean setFinishing(LiveQuizGame game, boolean finishing) {
        game.finishing = finishing;
        return finishing;
    }

    public final void sendQuestionWatchEvent(final String questionId) {

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("live_quiz", "true"));
                params.add(new CAServerParameter("quizId", getQuizId(LiveQuizGame.this)));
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

                // This is reached when the reply lacks "success" or parsing or the call threw. The
                // failure handler therefore runs on this background thread, not the main thread.
                callHandleServerFailure(LiveQuizGame.this);
            }
        });
        thread.start();

        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // This polls the question at the index current when the delay expires, not the
                    // questionId passed in. If the quiz has moved on, the newer question is
                    // fetched. An index with no question gives a null object, and the resulting
                    // exception is swallowed.
                    callFetchQuestionWatchers(LiveQuizGame.this, getQuestionList(LiveQuizGame.this).optJSONObject(getQuestionIndex(LiveQuizGame.this)).optString("questionId"));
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
                    callFetchQuestionWatchers(LiveQuizGame.this, getQuestionList(LiveQuizGame.this).optJSONObject(getQuestionIndex(LiveQuizGame.this)).optString("questionId"));
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }, 10000);

    }

    public final void startCountdown(int duration) {
        playAudio(audioBasePath + "counter_3_2_1.mp3", false);
        // duration is in milliseconds and is truncated to whole seconds, e.g. 3500 gives 3 and 999
        // gives 0. At 0 the very first tick goes straight to the zero branch.
        answerTimeout = duration / 1000;
        findViewById(R.id.timerHand).clearAnimation();
        RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        rotate.setDuration(1000);
        // The repeat count is in addition to the first run, so 30 repeats spin the hand 31 times
        // at one second each. The pivot is the left edge at half height.
        rotate.setRepeatCount(animationRepeats);

        rotate.setInterpolator(new AccelerateDecelerateInterpolator());

        findViewById(R.id.timerHand).startAnimation(rotate);
        findViewById(R.id.initialCounterLayout).setVisibility(View.VISIBLE);
        // A previous timer must be cancelled; otherwise two tasks would both decrement
        // answerTimeout and the count would drop by two per second.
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

                        // Hidden on every tick, so the preparing view stays visible only after the
                        // task stops below.
                        findViewById(R.id.preparingQuiz).setVisibility(View.GONE);

                        if (getCountdownSeconds(LiveQuizGame.this) <= 0) {
                            if (isPreparing(LiveQuizGame.this)) {
                                findViewById(R.id.preparingQuiz).setVisibility(View.VISIBLE);
                                // This cancel() resolves to the enclosing TimerTask, not the
                                // Runnable, so later ticks stop and the countdown holds at zero
                                // with the preparing view showing. The Timer object stays alive
                                // until startCountdown replaces it or layoutRankViews cancels it.
                                cancel();
                                return;
                            }
                            callOnCountdownFinished(LiveQuizGame.this);
                        }
                        // The value is shown before it is decremented. With answerTimeout 3 the
                        // ticks show 3, 2, 1, then 0, and the 0 tick is the one that reaches the
                        // zero check above.
                        getCountdownText(LiveQuizGame.this).setText("" + getCountdownSeconds(LiveQuizGame.this));
                        getAndDecrementCountdownSeconds(LiveQuizGame.this);
                    }
                });
            }
        }, 0, 1000);
    }

    public final void adjustTextSizes() {
        questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, questionTextSize);
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            ((TextView) optionsLayout.getChildAt(i).findViewById(R.id.option)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, optionTextSize);
        }

        // Shrinks the texts one step at a time until question and options fit on screen
        questionText.post(new Runnable() {
            @Override
            public void run() {
                // This runs after layout, so getHeight below reflects the sizes just set. Question
                // height is estimated as four lines plus 20. At size 22 and density 2 that is
                // (22*4+20)*2 = 216 px, plus a 300 px header and a 64 px footer before the
                // options.
                int questionHeight = (int) ((questionTextSize * 4 + 20) * getScale(LiveQuizGame.this));
                int headerHeight = (int) (baseHeight * getScale(LiveQuizGame.this));
                int footerHeight = (int) (32f * getScale(LiveQuizGame.this));
                int optionsHeight = getOptionsLayout(LiveQuizGame.this).getHeight();
                int totalHeight = headerHeight + questionHeight + footerHeight + optionsHeight;

                int availableHeight = (int) (getScale(LiveQuizGame.this) * getScreenHeight(LiveQuizGame.this)) - CAUtility.getNavigationBarHeight(getApplicationContext());
                // Each overflowing pass shrinks both sizes by one and posts another pass, stopping
                // once the question size reaches 16. From 22/20 the floor is 16/14 after six
                // passes. The shrunken sizes persist in the fields, and resetState does not
                // restore them.
                if (totalHeight > availableHeight) {
                    optionTextSize -= 1;
                    questionTextSize -= 1;
                    if (questionTextSize > 16) {
                        callAdjustTextSizes(LiveQuizGame.this);
                    }
                }
            }
        });
    }

    public final void fetchTotalUserCount() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("live_quiz", "true"));
                params.add(new CAServerParameter("quizId", getQuizId(LiveQuizGame.this)));
                params.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));

                try {
                    String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getTotalQuizJoinedEvent", params);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("success")) {
                        // The count is the value stored under "success". A non-numeric value gives
                        // 0.
                        final int count = jsonObject.optInt("success");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getTotalUsersText(LiveQuizGame.this).setText(CAUtility.getNumberString(count));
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
                callHandleServerFailure(LiveQuizGame.this);
            }
        });
        thread.start();
    }

    public final void fetchQuestionWatchers(final String questionId) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("live_quiz", "true"));
                params.add(new CAServerParameter("quizId", getQuizId(LiveQuizGame.this)));
                params.add(new CAServerParameter("questionId", questionId));
                params.add(new CAServerParameter("userId", UserEarning.getUserId(getApplicationContext())));

                try {
                    String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getUsersQuestionWatching", params);
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("success")) {
                        final int count = jsonObject.optInt("success");
                        // The reply is shown only if its question is still the current one, so a
                        // late answer for an earlier question cannot overwrite the count. A stale
                        // reply still returns here and is not treated as a failure.
                        if (questionId.equalsIgnoreCase(getQuestionList(LiveQuizGame.this).optJSONObject(getQuestionIndex(LiveQuizGame.this)).optString("questionId"))) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getTotalUsersText(LiveQuizGame.this).setText(CAUtility.getNumberString(count));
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
                // This is reached only when the reply lacks "success" or an exception was thrown.
                // It runs on the worker thread.
                callHandleServerFailure(LiveQuizGame.this);
            }
        });
        thread.start();
    }

    public final void showInitialState() {
        try {
            findViewById(R.id.initialCounterLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.teacherVideoLayout).setVisibility(View.GONE);
            contentLayout.setVisibility(View.GONE);
            findViewById(R.id.progress).setVisibility(View.VISIBLE);
            findViewById(R.id.progreesBarLayout).setVisibility(View.GONE);
            // This sits inside the try, so a missing view above throws before the reset and the
            // detail fetch never starts.
            resetState();
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores the per-game counters to their field defaults, then starts a fresh detail fetch on
     * the thread pool. Text sizes and answerTimeout are not reset here.
     */
    public final void resetState() {
        answeredCount = 0;
        animationRepeats = 30;
        afterVideoTime = 3;
        introLengthMs = 198;
        introSkipped = false;
        correctCount = 0;
        leftoverMs = 0;
        seekOffset = 0;
        selectedOptionIndex = 0;

        FetchQuizDetailsTask fetchTask = new FetchQuizDetailsTask();
        fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void layoutRankViews() {
        gameState = 2;
        // The rank panel is a square of screen width minus 32 dp. The badge is 60 dp narrower and
        // keeps a 324:203 ratio. With 1080 px at density 3: panel 984 px, badge width 804 px,
        // badge height 804*203/324 = 503 px.
        int size = CAUtility.getMetrics(LiveQuizGame.this).widthPixels - ((int) (density * 32));
        (findViewById(R.id.rankMainLayout)).getLayoutParams().width = size;
        (findViewById(R.id.rankMainLayout)).getLayoutParams().height = size;

        size -= ((int) (density * 60));
        int rc = (size * 203) / 324;
        (findViewById(R.id.rectangeBadge)).getLayoutParams().width = size;
        (findViewById(R.id.rectangeBadge)).getLayoutParams().height = rc;

        // Players are stopped and nulled after the end screen is shown, so later null checks skip
        // them. The countdown timer is cancelled so no tick fires on the end screen.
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

    public final void scheduleWatchTask(final String questionId) {
        // awaitingResult is set at once, but the task starts only five seconds later.
        awaitingResult = true;

        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only one FinalLeaderboardTask is kept in flight. A pending one is cancelled
                // before the new one replaces it.
                if (getWatchTask(LiveQuizGame.this) != null) {
                    getWatchTask(LiveQuizGame.this).cancel(true);
                }
                setWatchTask(LiveQuizGame.this, new FinalLeaderboardTask());
                getWatchTask(LiveQuizGame.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, questionId);
            }
        }, 5000);
    }

    public final void submitAnswer(final String questionId) {
        // The selection is copied before the thread starts, so a later tap cannot change what is
        // submitted for this question.
        final int selectedIndex = selectedOptionIndex;
        Thread thread = new Thread(new AnswerSubmitter(LiveQuizGame.this, questionId, selectedIndex));
        thread.start();
    }
}
