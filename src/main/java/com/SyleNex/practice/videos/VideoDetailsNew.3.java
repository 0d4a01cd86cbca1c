package com.SyleNex.practice.videos;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SyleNex.Videos.CANativeVideoPlayer;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.CustomWebView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a video and pauses it at set times to show multiple-choice questions. It listens to the
 * native player's prepare, error and completion events.
 */
public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public String videoId;
    public String language;
    public CANativeVideoPlayer videoPlayer;
    public RelativeLayout backIcon, answerLayout, adContainer, bottomPanel, shareLayout;
    public ScrollView shareScrollView;
    public DatabaseInterface database;
    public TextView questionText, closeQuestion;
    public Button answerButton1, answerButton2, answerButton3, choiceButton1, choiceButton2, choiceButton3;
    public ImageView playPauseButton, closeButton, thumbnailImage, playIcon;
    public LinearLayout bottomLayout, completeLayoutTwo, completeLayoutThree, bottomBar;
    public Handler handler;
    public DelayedRunnable progressUpdater2;
    public int currentIndex = 0;
    public JSONArray questions, questionsArray;
    /**
     * backAction holds the slot (1 to 3) of the choice button that shows the correct answer for
     * the current question.
     */
    public int lastAnswerResult, backAction = 0, currentQuestionId, alternateId, courseId;
    public ArrayList<Integer> answerIds;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public long savedPosition = 0L;
    public Bundle savedState;
    public CASoundPlayer soundPlayer;
    public boolean isPlaying, wasPaused;
    public String encodedPath = "";
    public QuestionLoadTask questionLoadTask;
    public String analyticsFlag = "";
    public CustomWebView myWebView;
    public boolean hasScored = false;
    /**
     * Firebase Analytics object
     */
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * Runs only while the panel is visible, so repeated calls do not replay the animation. The bar
     * hides at once; the sound icon hides when the slide ends.
     */
    public final void hideBottomPanel() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out_200ms);
            slideDown.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    getSoundIcon(VideoDetailsNew.this).setVisibility(View.GONE);
                }
            });
            bottomPanel.startAnimation(slideDown);
            bottomBar.setVisibility(View.GONE);
        }
    }

    public final void hideShareLayout() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            // fillAfter keeps the view off-screen until the end listener hides it.
            TranslateAnimation translateAnimationShare = new TranslateAnim(0, 0, 0, shareScrollView.getHeight());
            translateAnimationShare.setFillAfter(true);
            translateAnimationShare.setDuration(200);
            translateAnimationShare.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    getScrollContainer(VideoDetailsNew.this).clearAnimation();
                    getScrollContainer(VideoDetailsNew.this).setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                }
            });
            shareScrollView.startAnimation(translateAnimationShare);
        } else {
            shareLayout.setVisibility(View.GONE);
            shareScrollView.setVisibility(View.GONE);
        }
    }

    public final void hideTopHeader() {
        if (findViewById(R.id.topHeader).getVisibility() == View.VISIBLE) {
            Animation slideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_out_200ms);
            slideUp.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    findViewById(R.id.topHeader).setVisibility(View.GONE);
                }
            });
            findViewById(R.id.topHeader).startAnimation(slideUp);
        }
    }

    public final boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * questionsArray is reset first, so it stays empty when nothing loads. Scheduling is posted to
     * the UI thread so this method can run from a background task.
     */
    public final void loadQuestions() {
        questionsArray = new JSONArray();
        if (database != null && videoId != null) {
            questions = database.getVideoQuestionDataFromTable(videoId, courseId);
            if (questions.length() == 0) {
                return;
            }
            questionsArray = questions;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scheduleStatusUpdate(VideoDetailsNew.this);
                }
            });
        }
    }

    /**
     * The sound ids are stored under their names in savedState for later playback. They play on
     * the ring stream, so the ringer volume applies.
     */
    public final void initSounds() {
        soundPlayer = new CASoundPlayer(this, AudioManager.STREAM_RING);
        savedState = new Bundle();
        savedState.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        savedState.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * Appends [last shown index, 0] to answerHistory. answerIds must not be empty. The chosen slot
     * turns red and the correct slot (backAction) then turns green, so a correct pick ends up
     * green.
     */
    public final void recordAnswer(int answerNumber) {
        ArrayList array = new ArrayList<>();
        int size = answerIds.size();
        array.add(answerIds.get(size - 1));
        array.add(0);
        answerHistory.add(array);

        String userAnswer = "";
        if (answerNumber == 1) {
            choiceButton1.setBackgroundResource(R.color.ca_red);
            userAnswer = choiceButton1.getText().toString();
        } else if (answerNumber == 2) {
            choiceButton2.setBackgroundResource(R.color.ca_red);
            userAnswer = choiceButton2.getText().toString();
        } else if (answerNumber == 3) {
            choiceButton3.setBackgroundResource(R.color.ca_red);
            userAnswer = choiceButton3.getText().toString();
        }

        if (backAction == 1) {
            choiceButton1.setBackgroundResource(R.color.ca_green);
        } else if (backAction == 2) {
            choiceButton2.setBackgroundResource(R.color.ca_green);
        } else if (backAction == 3) {
            choiceButton3.setBackgroundResource(R.color.ca_green);
        }

        // The flag is matched case-insensitively and must not be null; it defaults to "".
        if (analyticsFlag.toLowerCase().equals("yes")) {
            CAAnalyticsUtility.sendActivityQuestionAnalytics(getApplicationContext(), "Video", videoId, String.valueOf(currentQuestionId), 0, userAnswer);
        }
        //FIREBASE ANALYTICS
        String eventParamValue = userAnswer.substring(0, Math.min(userAnswer.length(), 31));
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("actvity_id", videoId);
            bundle.putString("question_id", String.valueOf(currentQuestionId));
            bundle.putString("response", eventParamValue);
            bundle.putString("isCorrect", "0");
            firebaseAnalytics.logEvent("Video_question_response", bundle);
        }
    }

    public final void lockLandscape() {
        // Sensor landscape allows either landscape direction.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * index is 1-based; the question is read at index - 1. The active player (web view or native)
     * is paused and any pending question callback is cancelled, so a second question cannot fire
     * while this one is open.
     */
    public final void showQuestion(final int index) {
        if (hasScored) {
            cancelPendingCallback();
            myWebView.loadUrl("javascript:pauseVideo()");
            myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
        } else if (videoPlayer != null) {
            cancelPendingCallback();
            videoPlayer.pauseVideo();
        }
        currentIndex = index;
        bottomBar.setVisibility(View.GONE);
        answerButton1.setEnabled(false);
        answerButton2.setEnabled(false);
        answerButton3.setEnabled(false);
        choiceButton1.setAlpha(1);
        choiceButton2.setAlpha(1);
        choiceButton2.setAlpha(1);

        try {
            questionsArray.getJSONObject(index - 1);
            JSONObject question = questions.getJSONObject(index - 1);
            String answerText = question.getString("question");
            String option1 = question.getString("answer");
            String option2 = question.getString("option1");
            String option3 = question.getString("option2");
            lastAnswerResult = 0;
            currentQuestionId = question.getInt("questionId");

            questionText.setText(answerText);
            // Math.random() * 3 + 1 truncates to 1, 2 or 3 and picks the slot for the correct
            // "answer". count (1 or 2) picks the order of the two wrong options in the other
            // slots.
            int size = (int) (Math.random() * 3 + 1);
            int count = (int) (Math.random() * 2 + 1);
            if (size == 1) {
                backAction = 1;
                choiceButton1.setText(option1);
                if (count == 1) {
                    choiceButton2.setText(option3);
                    choiceButton3.setText(option2);
                } else if (count == 2) {
                    choiceButton2.setText(option2);
                    choiceButton3.setText(option3);
                }
            } else if (size == 2) {
                backAction = 2;
                choiceButton2.setText(option1);
                if (count == 1) {
                    choiceButton1.setText(option2);
                    choiceButton3.setText(option3);
                } else if (count == 2) {
                    choiceButton1.setText(option3);
                    choiceButton3.setText(option2);
                }
            } else if (size == 3) {
                backAction = 3;
                choiceButton3.setText(option1);
                if (count == 1) {
                    choiceButton2.setText(option3);
                    choiceButton1.setText(option2);
                } else if (count == 2) {
                    choiceButton2.setText(option2);
                    choiceButton1.setText(option3);
                }
            }

            // The buttons are reused for every question, so the size is set both ways each time:
            // 15 dip above 50 characters, otherwise 18.
            if (choiceButton1.getText().length() > 50) {
                choiceButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                choiceButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            if (choiceButton2.getText().length() > 50) {
                choiceButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                choiceButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            if (choiceButton3.getText().length() > 50) {
                choiceButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                choiceButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            // This clears the red and green colouring that recordAnswer left from the previous
            // question.
            choiceButton1.setBackgroundResource(R.color.ca_blue);
            choiceButton2.setBackgroundResource(R.color.ca_blue);
            choiceButton3.setBackgroundResource(R.color.ca_blue);

            choiceButton1.setAlpha(1);
            choiceButton2.setAlpha(1);
            choiceButton3.setAlpha(1);

            choiceButton1.setEnabled(true);
            choiceButton2.setEnabled(true);
            choiceButton3.setEnabled(true);

            closeQuestion.setVisibility(View.GONE);
            isPlaying = false;
            // Database failures are only logged, so the question is still shown.
            try {
                database.updateVideoQuestionStatus(videoId, String.valueOf(currentQuestionId), 2, courseId);
                if (database.checkQuestionDataForVideoId(videoId, courseId) == 1) {
                    database.setVideoStatus(videoId, language, 1, courseId);
                    setResult(RESULT_OK);
                }
            } catch (Exception e) {
                CAUtility.printStackTrace("VideoDetails", e);
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace("VideoDetails", e);
        }

        // recordAnswer reads the last entry added here, so showQuestion must run before it.
        answerIds.add(index);
        answerLayout.setVisibility(View.VISIBLE);
        // Each of the last three questions reveals its own completion layout. With fewer than
        // three questions, only the matching later branches are reached.
        if (index == questionsArray.length() - 2) {
            answerButton1.setVisibility(View.INVISIBLE);
            closeButton.setVisibility(View.INVISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            slideAndResizeView(bottomLayout);
        } else if (index == questionsArray.length() - 1) {
            answerButton2.setVisibility(View.INVISIBLE);
            playPauseButton.setVisibility(View.INVISIBLE);
            completeLayoutTwo.setVisibility(View.VISIBLE);
            slideAndResizeView(completeLayoutTwo);
        } else if (index == questionsArray.length()) {
            answerButton3.setVisibility(View.INVISIBLE);
            thumbnailImage.setVisibility(View.INVISIBLE);
            completeLayoutThree.setVisibility(View.VISIBLE);
            slideAndResizeView(completeLayoutThree);
        }
    }

    /**
     * Only one question is scheduled at a time. The pending callback is cancelled first, and the
     * loop stops at the first entry whose showTime is still ahead. That is the next one in time
     * only if the array is sorted by showTime. An empty array or a missing showTime (read as 0)
     * schedules nothing.
     */
    public final void scheduleNextQuestion() {
        cancelPendingCallback();
        if (questions == null) return;

        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.optJSONObject(i);
            if (q != null) {
                long showTimeSec = q.optLong("showTime");
                if (hasScored) {
                    myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
                } else {
                    // showTime is compared directly with the player position, and the gap is used
                    // as a millisecond delay, so both must use the same unit. For example, a
                    // showTime of 15000 at position 12000 posts after 3000 ms.
                    savedPosition = videoPlayer.getCurrentPosition();
                }
                if (savedPosition < showTimeSec) {
                    if (handler == null) handler = new Handler();
                    progressUpdater2 = new DelayedRunnable(showTimeSec, q);
                    // In the web view path the position is only requested through JavaScript, so
                    // the comparison uses whatever savedPosition already holds. The check is then
                    // re-posted every second instead of waiting for the exact gap.
                    if (hasScored) {
                        handler.postDelayed(progressUpdater2, 1000); // re-check in 1 second
                    } else {
                        handler.postDelayed(progressUpdater2, (long)(showTimeSec - savedPosition));
                    }
                    return;
                }
            }
        }
    }

    /**
     * Sets every question of the video back to status 0. A failure on one entry is logged and the
     * rest still run.
     */
    public final void resetQuestionStatuses(String videoId, JSONArray questions) {
        for (int j = 0; j < questions.length(); j++) {
            try {
                String questionId = questions.getJSONObject(j).getString("questionId");
                database.updateVideoQuestionStatus(videoId, questionId, 0, courseId);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns false so the view's own click handling still runs. The view is dimmed to 0.7 while
     * pressed or dragged and restored on any other action.
     */
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(0.7f);
            } else {
                v.setAlpha(1.0f);
            }
            return false;
        }
    };

}
