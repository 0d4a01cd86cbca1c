package com.SyleNex.practice.videos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.LessonDetails;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.tasks.DailyTask;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public static boolean isActive = false;
    public Button answerButton1;
    public Button answerButton2;
    public Button answerButton3;
    public boolean isPlaying;
    public String sourceType;
    public String backgroundColor;
    public boolean isAnswerCorrect;
    public int alternateId;
    public RelativeLayout answerLayout;
    public int currentQuestionId;
    public LinearLayout bottomLayout;
    public ProgressBarCircular progressBar;
    public Handler handler;
    public LinearLayout completeLayoutTwo;
    public DelayedRunnable progressUpdater;
    public LinearLayout completeLayoutThree;
    public LinearLayout answerContainer;
    public Button choiceButton1;
    public Button continueButton;
    public Button choiceButton3;
    public String videoId;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public ArrayList<Integer> answerIds;
    public Timer timer;
    public LoadVideoDataTask loadTask;
    public ScrollView scrollView;
    public String[] answerOptions;
    public JSONArray questionsArray;
    public JSONArray questions;
    public ScrollView shareScrollView;
    public LinearLayout optionLayout;
    public RelativeLayout normalLayout;
    public boolean autoStartVideo;
    public LinearLayout bottomLayout2;
    public String language;
    public LinearLayout bottomLayout3;
    public String languageCode;
    public LinearLayout bottomLayout4;
    public RelativeLayout backIcon;
    public DownloadCompletedReceiver downloadReceiver;
    public LinearLayout feedbackLayout;
    public RelativeLayout controlsContainer;
    public String videoTitle;
    public ImageView coverImage;
    public String videoDescription;
    public FirebaseAnalytics firebaseAnalytics;
    public TextView nextLabel;
    public DatabaseInterface database;
    public ImageView playButton;
    public Timer progressTimer;
    public TextView translatedText;
    public ProgressBarCircular loadingBar;
    public String videoPath = "";
    public boolean isPaused = false;
    public int currentIndex = 0;
    public float progressWidth = 0.0F;
    public float screenDensity = 0.0F;
    public int coinsEarned = 0;
    public int answerIndex = 0;
    public boolean hasScored = false;
    public boolean hasDailyHomework = false;
    public boolean calledFromPractice = false;
    public String analyticsFlag = "";
    public boolean hasRevisionHomework = false;
    public boolean isTranslating = false;
    public boolean isMuted = false;
    public boolean isCompleted = false;
    public boolean finishWithResult = false;
    public boolean isAnswerLocked = false;
    public boolean isLoaded = false;

    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Alpha the view to 0.7 for touch down and move events.
            // For the rest of the events, alpha back to 1.
            if (event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(0.7f);
            } else {
                v.setAlpha(1f);
            }
            // Returning false lets the event continue to the view's click handling; this listener
            // only changes alpha.
            return false;
        }
    };

    public class DownloadCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast delivered here marks the network available; the intent is not
            // inspected.
            VideoDetailsNew.setNetworkAvailable(true);
        }
    }

    /**
     * 解析 SRT 文件中时间轴数值
     *
     * @param srt
     * @return
     *  从 00:00:00,440 变成 440
     */
    public static Integer parse(String srt) {
        int hours   = Integer.parseInt(srt.split(":")[0].trim()); // 时
        int minutes = Integer.parseInt(srt.split(":")[1].trim()); // 分
        int seconds = Integer.parseInt(srt.split(":")[2].split(",")[0].trim()); // 秒
        int millies = Integer.parseInt(srt.split(":")[2].split(",")[1].trim()); // 毫秒

        // Worked example: "01:02:03,456" gives 1*3600000 + 2*60000 + 3*1000 + 456 = 3723456 ms.
        // The input must have three colon-separated fields, with a comma before the milliseconds;
        // otherwise an index or number-format exception is thrown. The sum is an int, so it
        // overflows past about 596 hours.
        return hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000 + millies;
    }

    public static ScrollView getScrollContainer(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.shareScrollView;
    }

    public static void triggerShowResultLayout(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.showResultLayoutForIndex();
    }

    /**
     * The setter accessors return the value they assign, so a call can be used inside an
     * expression.
     */
    public static JSONArray setQuestions(VideoDetailsNew videoDetailsNew, JSONArray questions) {
        videoDetailsNew.questions = questions;
        return questions;
    }

    public static ProgressBarCircular getProgressBar(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.progressBar;
    }

    /**
     * Returns choiceButton1; getRetryButton returns continueButton and getSkipButton returns
     * choiceButton3.
     */
    public static Button getSubmitButton(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.choiceButton1;
    }

    public static void callAdvanceToNextQuestion(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.advanceToNextQuestion();
    }

    public static boolean setAnswerLocked(VideoDetailsNew videoDetailsNew, boolean isAnswerLocked) {
        videoDetailsNew.isAnswerLocked = isAnswerLocked;
        return isAnswerLocked;
    }

    public static Button getRetryButton(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.continueButton;
    }

    /**
     * Despite the name, this reads isCompleted; setTimerRunning writes the same field.
     */
    public static boolean isTimerRunning(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.isCompleted;
    }

    public static boolean isScored(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.hasScored;
    }

    public static Button getSkipButton(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.choiceButton3;
    }

    public static RelativeLayout getResultLayout(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.answerLayout;
    }

    public static void invokeUpdateHomework(VideoDetailsNew videoDetailsNew, String homeworkType) {
        videoDetailsNew.updateHomeworkCompletion(homeworkType);
    }

    public static Button getAnswerButton1(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.answerButton1;
    }

    public static boolean setTimerRunning(VideoDetailsNew videoDetailsNew, boolean isCompleted) {
        videoDetailsNew.isCompleted = isCompleted;
        return isCompleted;
    }

    /**
     * Returns hasDailyHomework.
     */
    public static boolean isAnswered(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.hasDailyHomework;
    }

    public static Button getAnswerButton2(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.answerButton2;
    }

    public static int getBonusAmount(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.answerIndex;
    }

    public static void callShowQuestion(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.showQuestion();
    }

    public static boolean getIsPlaying(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.isPlaying;
    }

    public static int getCoinsEarned(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.coinsEarned;
    }

    public static boolean isAutoFinish(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.finishWithResult;
    }

    public static Button getAnswerButton3(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.answerButton3;
    }

    public static int setCoinsEarned(VideoDetailsNew videoDetailsNew, int coinsEarned) {
        videoDetailsNew.coinsEarned = coinsEarned;
        return coinsEarned;
    }

    public static void callShowShareLayout(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.showShareLayout();
    }

    public static boolean setIsPlaying(VideoDetailsNew videoDetailsNew, boolean isPlaying) {
        videoDetailsNew.isPlaying = isPlaying;
        return isPlaying;
    }

    public static int getAlternateId(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.alternateId;
    }

    public static boolean setAutoFinish(VideoDetailsNew videoDetailsNew, boolean autoFinish) {
        videoDetailsNew.finishWithResult = autoFinish;
        return autoFinish;
    }

    public static LinearLayout getOptionLayout(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.optionLayout;
    }

    public static void callNotifyVideoCompleted(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.notifyVideoCompleted();
    }

    /**
     * Records the current question as not attempted and shows the matching result layout.
     */
    public final void answerNotGivenInTime() {
        ArrayList<Integer> ids = answerIds;
        // The question index is the last entry of answerIds, so the list must not be empty here.
        int questionIndex = ids.get(ids.size() - 1).intValue();
        Log.d("VideoAnalytics", "answerNotGivenInTime " + questionIndex);
        // The flag is compared case-insensitively, so "YES" and "Yes" also send the analytics.
        if (analyticsFlag.toLowerCase().equals("yes")) {
            CAAnalyticsUtility.sendActivityQuestionAnalytics(getApplicationContext(), "Video", videoId,
                    String.valueOf(currentQuestionId), 0, "notAttempted");
        }
        // Math.min(12, 31) is 12, which is exactly the length of "notAttempted", so the whole word
        // is kept.
        String response = "notAttempted".substring(0, Math.min(12, 31));
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("actvity_id", videoId);
            bundle.putString("question_id", String.valueOf(currentQuestionId));
            bundle.putString("response", response);
            bundle.putString("isCorrect", "0");
            firebaseAnalytics.logEvent("Video_question_response", bundle);
        }
        // A history entry is the pair [questionIndex, 0]; the 0 records that no correct answer was
        // given.
        ArrayList<Integer> answer = new ArrayList<>();
        answer.add(Integer.valueOf(questionIndex));
        answer.add(Integer.valueOf(0));
        answerHistory.add(answer);
        // A null or already cancelled timer must not stop the result layout from showing, so any
        // exception is only logged.
        try {
            timer.cancel();
        } catch (Exception e) {
            CAUtility.printStackTrace("VideoDetails", e);
        }
        answerContainer.setBackgroundResource(com.helloenglish.ielts.R.color.black_22);
        // With 5 questions, index 3 shows bottomLayout, 4 shows completeLayoutTwo and 5 shows
        // completeLayoutThree. Any other index leaves the screen unchanged.
        if (questionIndex == questionsArray.length() - 2) {
            showAnswerResult(bottomLayout);
        } else if (questionIndex == questionsArray.length() - 1) {
            showAnswerResult(completeLayoutTwo);
        } else if (questionIndex == questionsArray.length()) {
            showAnswerResult(completeLayoutThree);
        }
    }

    /**
     * Updates the daily homework progress by checking if the completed video
     * matches a pending homework task, and awards bonus coins.
     */
    public final void updateHomeworkCompletion(final String homeworkType) {
        // Preferences and database work run off the UI thread. The read-modify-write of the
        // homework JSON happens without a lock.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This placeholder is kept if parsing fails before HomeWorkId is read. The coin
                // update below still runs with it.
                String myHomeworkId = "NOT SET";
                try {
                    JSONObject myDailyHomework;
                    if (homeworkType.equals("normal")) {
                        // If the preference is missing, the "{}" default has no HomeWorkId.
                        // getString then throws, the loop is skipped, and only the coin update
                        // runs.
                        myDailyHomework = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
                    } else {
                        myDailyHomework = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}"));
                    }

                    myHomeworkId = myDailyHomework.getString("HomeWorkId");
                    JSONArray myHomeworkArray = myDailyHomework.getJSONArray("HW");
                    for (int i = 0; i < myHomeworkArray.length(); i++) {
                        int taskType = Integer.valueOf(myHomeworkArray.getJSONObject(i).getString("taskType"));
                        // Only task types 8 and 37 count. The video id is compared as a string to
                        // taskNumber, and tasks already marked complete are skipped, so their
                        // bonus is added only once.
                        if ((taskType == 8 || taskType == 37)
                                && getVideoId(VideoDetailsNew.this).equals(String.valueOf(myHomeworkArray.getJSONObject(i).getInt("taskNumber")))
                                && !myHomeworkArray.getJSONObject(i).getBoolean("taskCompleted")) {
                            int oldCoins = 0;
                            if (homeworkType.equals("normal")) {
                                oldCoins = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                oldCoins = oldCoins + myHomeworkArray.getJSONObject(i).getInt("bonusCoins");
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(oldCoins));
                                // In org.json, getJSONArray returns the same nested array, so this
                                // marks the task in myDailyHomework before the whole object is
                                // written back.
                                myDailyHomework.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK", myDailyHomework.toString());
                            } else {
                                oldCoins = Integer.valueOf(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                oldCoins = oldCoins + myHomeworkArray.getJSONObject(i).getInt("bonusCoins");
                                Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(oldCoins));
                                myDailyHomework.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                Preferences.put(getBaseContext(), "REVISION_DAILY_HOMEWORK", myDailyHomework.toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // With a repeat count of 0, the homework id is the last argument. Otherwise the
                // repeat count is passed as text, and alternateId replaces the video id when it is
                // positive.
                if (getRepeatCount(VideoDetailsNew.this) == 0) {
                    getDatabase(VideoDetailsNew.this).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.VIDEO_LEARNING_BONUS, Integer.valueOf(getVideoId(VideoDetailsNew.this)), getPendingQuestion(VideoDetailsNew.this), myHomeworkId);
                } else {
                    // Advanced courses earn VIDEO_LEARNING_BONUS; all other non-zero repeat counts
                    // earn VIDEO_LEARNING_B2B_BONUS.
                    if (CAAdvancedCourses.isAdvanceCourse(getRepeatCount(VideoDetailsNew.this))) {
                        getDatabase(VideoDetailsNew.this).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.VIDEO_LEARNING_BONUS, (getAlternateId(VideoDetailsNew.this) > 0 ? getAlternateId(VideoDetailsNew.this) : Integer.valueOf(getVideoId(VideoDetailsNew.this))), getPendingQuestion(VideoDetailsNew.this), getRepeatCount(VideoDetailsNew.this) + "");
                    } else {
                        getDatabase(VideoDetailsNew.this).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.VIDEO_LEARNING_B2B_BONUS, (getAlternateId(VideoDetailsNew.this) > 0 ? getAlternateId(VideoDetailsNew.this) : Integer.valueOf(getVideoId(VideoDetailsNew.this))), getPendingQuestion(VideoDetailsNew.this), getRepeatCount(VideoDetailsNew.this) + "");
                    }
                }
            }
        }).start();
    }

    public final void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Displays the correct answer result layout based on the current question
     * position (intermediate or final question).
     */
    public final void showResultLayoutForIndex() {
        // Uses the same index-to-layout mapping as answerNotGivenInTime, but keyed on currentIndex
        // instead of the last answered id.
        if (currentIndex == questionsArray.length() - 2) {
            showAnswerResult(bottomLayout);
        } else if (currentIndex == questionsArray.length() - 1) {
            showAnswerResult(completeLayoutTwo);
        } else if (currentIndex == questionsArray.length()) {
            showAnswerResult(completeLayoutThree);
        }
    }

    public final void removeProgressCallbacks() {
        Handler progressHandler = handler;
        // The handler may not exist yet, so removal is skipped rather than failing.
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
    }

    public final boolean fetchVideoQuestions() {
        try {
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            parameters.add(new CAServerParameter("id", videoId));
            parameters.add(new CAServerParameter("language", language));
            parameters.add(new CAServerParameter("video", "true"));

            String response = CAServerInterface.callPHPActionSync(this, "getVideoQuestions", parameters);

            JSONObject output = new JSONObject(response);
            if (output.has("success") && output.get("success") instanceof JSONArray) {
                JSONArray responseArray = output.getJSONArray("success");
                // Results are read from index 1 of "success". A shorter array throws, the
                // exception is caught, and the method returns false.
                JSONObject result = responseArray.getJSONObject(1);

                // Questions already loaded are never replaced by the server copy.
                if ((questions == null || questions.length() <= 0) && result.has("question") && result.get("question") instanceof JSONArray) {
                    JSONArray questionArray = result.getJSONArray("question");

                    // An empty question array falls through and returns false, so nothing is saved
                    // or loaded.
                    if (questionArray.length() > 0) {
                        setQuestions(this, questionArray);
                        saveQuestionData();
                        loadQuestions();
                        return true;
                    }
                }
            } else {
                // The toast is posted through runOnUiThread so this method can be called from a
                // worker thread. It shows when "success" is missing or is not an array.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CAUtility.showToast("Unable to connect with Hello English Server.");
                    }
                });
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            CAUtility.printStackTrace("VideoDetails", e);
        }

        return false;
    }

    public final void endGame() {
        Log.d("VideoEventsNew", "gameEnd ");
        Log.d("VideoStream", "gameOver video Native ");
        // Only a practice launch gets the completion broadcast, with coinsEarned attached.
        if (calledFromPractice) {
            // Inform the caller about task completion
            Intent bculData = new Intent("com.task.completed.status");
            bculData.putExtra("completed", true);
            bculData.putExtra("coins", coinsEarned);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(bculData);
        }

        scrollView.fullScroll(ScrollView.FOCUS_UP);
        showCoinsWonDialog();

        // Coin, task and list updates run on a separate thread. setResult below runs immediately,
        // without waiting for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = UserEarning.getUserId(VideoDetailsNew.this);
                if (getRepeatCount(VideoDetailsNew.this) != 0) {
                    //for b2c
                    if (getBonusAmount(VideoDetailsNew.this) > 0 && (CAAdvancedCourses.isAdvanceCourse(getRepeatCount(VideoDetailsNew.this)))) {
                        getDatabase(VideoDetailsNew.this).updateUserCoins(userId, UserEarning.EarnedVia.VIDEO_LEARNING, getBonusAmount(VideoDetailsNew.this), getCoinsEarned(VideoDetailsNew.this), getRepeatCount(VideoDetailsNew.this) + "");
                    }
                    //for b2b
                    else if (Integer.valueOf(getVideoId(VideoDetailsNew.this)) > 0) {
                        getDatabase(VideoDetailsNew.this).updateUserCoins(userId, UserEarning.EarnedVia.VIDEO_LEARNING_B2B, (getAlternateId(VideoDetailsNew.this) > 0 ? getAlternateId(VideoDetailsNew.this) : Integer.valueOf(getVideoId(VideoDetailsNew.this))), getCoinsEarned(VideoDetailsNew.this), getRepeatCount(VideoDetailsNew.this) + "");
                    }
                } else {
                    getDatabase(VideoDetailsNew.this).updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.VIDEO_LEARNING, Integer.valueOf(getVideoId(VideoDetailsNew.this)), getCoinsEarned(VideoDetailsNew.this), getVideoId(VideoDetailsNew.this));
                    // Completion is saved with type 8, the same value matched as a video task type
                    // in updateHomeworkCompletion.
                    CAUtility.saveActivityCompletionInfo(Integer.valueOf(getVideoId(VideoDetailsNew.this)), 8);
                }

                if (Integer.valueOf(getVideoId(VideoDetailsNew.this)) > 0) {
                    DailyTask dailyTask = new DailyTask(VideoDetailsNew.this);
                    if (getRepeatCount(VideoDetailsNew.this) == 0) {
                        // The task key is "V-<id>" for a repeat count of 0, or
                        // "<repeatCount>V-<id>" otherwise. For example, repeat count 3 and id 42
                        // give "3V-42".
                        dailyTask.updateCompletedTask("V-" + getVideoId(VideoDetailsNew.this));
                    } else {
                        dailyTask.updateCompletedTask(getRepeatCount(VideoDetailsNew.this) + "V-" + getVideoId(VideoDetailsNew.this));
                    }

                    // A failure in refreshing the lists is swallowed so that notifyVideoCompleted
                    // still runs.
                    try {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                        Intent intent = new Intent("ACTION_REFRESH_LIST");
                        intent.putExtra("EXTRA_ORG", getRepeatCount(VideoDetailsNew.this));
                        localBroadcastManager.sendBroadcast(intent);

                        LessonDetails.refresh();

                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }

                }

                // This runs on the worker thread after all earning updates above.
                notifyVideoCompleted();
            }
        }).start();

        setResult(Activity.RESULT_OK);
    }
}
