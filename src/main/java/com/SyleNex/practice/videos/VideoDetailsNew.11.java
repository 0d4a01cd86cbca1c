package com.SyleNex.practice.videos;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.settings.CustomWebView;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.exoplayer2.ui.PlayerView;
import com.helloenglish.ielts.R;
import java.util.NavigableMap;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays a video either in a web view or in a native player and pauses it at set times to ask
 * multiple-choice questions.
 */
public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
    public static final String INTERVIEW_VIDEO_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/Video/";
    public static boolean isActive = false;
    public boolean autoScroll = true;
    public ImageView forwardButton, backwardButton;
    public ImageView playPause;
    public ImageView playIcon;
    public ImageView controlIcon;
    public ImageView statusIcon;
    public FrameLayout overlayFrame;
    public Button continueButton;
    public NavigableMap<Long, String> subtitleCues;
    public Handler progressHandler;
    public PlayerView playerView;
    public TextView articleText;
    public TextView headerText;
    public TextView captionText;
    public LinearLayout questionLayout;
    public LinearLayout controlsLayout;
    public LinearLayout subtitleLayout;
    public ProgressBarCircular loadingProgress;
    public LoadVideoDataTask loadTask;
    public CustomWebView myWebView;
    public boolean answerRecorded;
    public String answerText;
    public boolean hasDailyHomework = false;
    public String analyticsFlag = "";
    public SpannableString styledText;
    public boolean isCompleted = false;
    public boolean isTranslating = false;
    public boolean isAnswerLocked = false;
    public int currentQuestionId;
    public String[] answerOptions;



    /**
     * Background task to load video metadata (questions).
     */
    public class LoadVideoDataTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Returns true when stored questions already exist. With none stored, the result depends
         * on isVideoCompleted, and only when online on the first viewing, with a repeat count of
         * 0.
         */
        @Override
        public Boolean doInBackground(String... params) {
            // A task cancelled before it starts skips the work, including clearing the stored
            // questions.
            if (isCancelled())
                return false;
            // Clear the old data for question and all.
            setQuestions(VideoDetailsNew.this, null);
            refreshSubtitleView(VideoDetailsNew.this);
            // Check if we have previously stored questions
            if (getOptionsJson(VideoDetailsNew.this) != null && !(getOptionsJson(VideoDetailsNew.this).length() == 0)) {
                return true;
            } else {
                // Online mode is required to load the options and all.
                if (CAUtility.isConnectedToInternet(VideoDetailsNew.this)) {
                    // Only when the repeat count is zero
                    if (getRepeatCount(VideoDetailsNew.this) == 0) {
                        // Only the first viewing, with a repeat count of 0, reaches this check.
                        // Repeat viewings without stored questions return false.
                        return isVideoCompleted(VideoDetailsNew.this);
                    } else {
                        return false;
                    }
                }
                return false;
            }
        }

        /**
         * Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        public void onPostExecute(Boolean result) {
            // Validate the result and media ready
            if (result && !isMediaReady(VideoDetailsNew.this)) {
                // Show loading layout
                getLoadingLayout(VideoDetailsNew.this).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Checks the playback position, logs the 10 and 20 second view events
     * and shows the current question once its show time is reached.
     */
    public class DelayedRunnable implements Runnable {
        /**
         * run shows a question only when lastShowTime equals currentQuestion's "showTime" and
         * playback has reached it.
         */
        public JSONObject currentQuestion;
        public long lastShowTime;
        public int questionId;

        /**
         * Each tick stores the playback position, logs the view events once each, then either
         * shows the due question or schedules the next tick.
         */
        @Override
        public void run() {
            for (int i = 0; i < getOptionsJson(VideoDetailsNew.this).length(); i++) {
                JSONObject tuple = getOptionsJson(VideoDetailsNew.this).optJSONObject(i);
                // Compare the question's show time with the current one
                try {
                    tuple.getString("showTime").equals(currentQuestion.getString("showTime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Request the current playback position
            if (VideoDetailsNew.isWebVideo(VideoDetailsNew.this))
                myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
            else
                VideoDetailsNew.setLastPosition(VideoDetailsNew.this, getVideoPlayer(VideoDetailsNew.this).getCurrentPosition());
            System.out.println("tobiasr json:" + lastShowTime + "/" + currentQuestion.optLong("showTime") + "/" + getLastPosition(VideoDetailsNew.this));
            // The window is 10 to 20 seconds, with the position in milliseconds. The timer-running
            // flag makes VideoView10 fire only once, not on every tick inside the window.
            if (getLastPosition(VideoDetailsNew.this) >= 10000 && getLastPosition(VideoDetailsNew.this) < 20000) {
                if (!isTimerRunning(VideoDetailsNew.this)) {
                    if (getAnalytics(VideoDetailsNew.this) != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", VideoDetailsNew.getVideoId(VideoDetailsNew.this));
                        Log.d("VideoEventsNew", "called 1 ");
                        getAnalytics(VideoDetailsNew.this).logEvent("VideoView10", bundle);
                    }
                    // The flag is set even when analytics is null, so the event is not tried again
                    // later.
                    setTimerRunning(VideoDetailsNew.this, true);
                }
            }
            else if (getLastPosition(VideoDetailsNew.this) >= 20000 && !isVideoReady(VideoDetailsNew.this)) {

                if (getAnalytics(VideoDetailsNew.this) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", VideoDetailsNew.getVideoId(VideoDetailsNew.this));
                    Log.d("VideoEventsNew", "called 2 ");
                    getAnalytics(VideoDetailsNew.this).logEvent("VideoView20", bundle);
                }
                // This flag stops VideoView20 from being logged again on later ticks past 20
                // seconds.
                setVideoReady(VideoDetailsNew.this, true);
            }
            // Show the current question once its show time is reached
            if (currentQuestion != null && currentQuestion.optLong("showTime") == lastShowTime && getLastPosition(VideoDetailsNew.this) >= lastShowTime) {
                // The recently passed showTime is valid, so show current question.
                if (VideoDetailsNew.isWebVideo(VideoDetailsNew.this)) {
                    // The web player is paused first, then asked to report its time, so the stored
                    // position matches the paused frame.
                    myWebView.loadUrl("javascript:pauseVideo()");
                    myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
                }
                // Show current question
                showQuestion(currentQuestion);
            } else {
                // If the question is not due yet, the timer is re-armed so this check runs again.
                startTimer(VideoDetailsNew.this);
            }
        }

        /**
         * This only goes on while a web video is in use or the native player is actually playing.
         * Otherwise it re-arms the timer and tries again on the next tick.
         */
        public final void showQuestion(JSONObject question) {
            // Only go on while the web video is used or the native player is playing
            if (VideoDetailsNew.isWebVideo(VideoDetailsNew.this) || (getVideoPlayer(VideoDetailsNew.this) != null && getVideoPlayer(VideoDetailsNew.this).isPlaying())) {

            } else {
                startTimer(VideoDetailsNew.this);
                return;
            }
            VideoDetailsNew.resumePlayback(VideoDetailsNew.this);
            // Pause it as we have current question
            if (VideoDetailsNew.isWebVideo(VideoDetailsNew.this)) {

                myWebView.loadUrl("javascript:pauseVideo()");
                myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
            } else {
                getVideoPlayer(VideoDetailsNew.this).pauseVideo();
            }
            // Set the divider container clickable but never perform anything on that
            getDividerView(VideoDetailsNew.this).setVisibility(View.VISIBLE);
            // Setting a listener makes the divider clickable, so it takes taps that would
            // otherwise reach the views below it, even though the handler is empty.
            getDividerView(VideoDetailsNew.this).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Hide the hint container view only
            getHintContainer(VideoDetailsNew.this).setVisibility(View.GONE);
            // Hide the sound icon view
            getSoundIcon(VideoDetailsNew.this).setVisibility(View.GONE);
            // Hide the fourth option view
            getOptionViews(VideoDetailsNew.this)[3].setVisibility(View.GONE);
            // Question string
            String questionText = question.optString("question", "");
            // Correct answer
            String correctAnswer = question.optString("answer", "");
            // Set available answer options
            String answerOption1 = question.optString("option1", "");
            // Missing options fall back to empty strings, so their cards show blank text instead
            // of failing.
            String answerOption2 = question.optString("option2", "");
            // optInt gives 0 when "questionId" is missing, and 0 is then written to the database.
            questionId = question.optInt("questionId");
            // Set the question string to text view
            getHintView(VideoDetailsNew.this).setText(questionText);
            // Option text views
            TextView option1 = (TextView) getOptionViews(VideoDetailsNew.this)[0].findViewById(R.id.text_card_text);
            TextView option2 = (TextView) getOptionViews(VideoDetailsNew.this)[1].findViewById(R.id.text_card_text);
            TextView option3 = (TextView) getOptionViews(VideoDetailsNew.this)[2].findViewById(R.id.text_card_text);

            /***************** randomize the option data to show to the user ***************/
            int correctAnsRand = (int) ((Math.random() * 3.0) + 1);
            // This value is 1 or 2 and only decides which of the two wrong options goes into which
            // remaining slot.
            int optRand = (int) ((Math.random() * 2.0) + 1);

            // The slot chosen here is the only record of where the correct answer was placed.
            // markAnswer reads it back to paint that card green.
            setCorrectCount(VideoDetailsNew.this, correctAnsRand);

            if (correctAnsRand == 1) {
                option1.setText(correctAnswer);
                if(optRand == 1) {
                    option2.setText(answerOption2);
                    option3.setText(answerOption1);
                } else {
                    option2.setText(answerOption1);
                    option3.setText(answerOption2);
                }
            } else if(correctAnsRand == 2) {
                option2.setText(correctAnswer);
                if(optRand == 1) {
                    option1.setText(answerOption1);
                    option3.setText(answerOption2);
                } else {
                    option1.setText(answerOption2);
                    option3.setText(answerOption1);
                }
            } else if(correctAnsRand == 3) {
                option3.setText(correctAnswer);
                if(optRand == 1) {
                    option2.setText(answerOption2);
                    option1.setText(answerOption1);
                } else {
                    option2.setText(answerOption1);
                    option1.setText(answerOption2);
                }
            }

            /*******************************************************************************/

            if (option1.getText().length() > 50) {
                // Option texts over 50 characters get 15dip and the rest 18dip. For example, 51
                // characters gives 15dip and exactly 50 gives 18dip.
                option1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                option1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            if (option2.getText().length() > 50) {
                option2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                option2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            if (option3.getText().length() > 50) {
                option3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                option3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            // The same three cards are reused for every question. Background, alpha and enabled
            // state are reset here because markAnswer and the click handling may have changed them
            // for the previous question.
            getOptionViews(VideoDetailsNew.this)[0].setBackgroundResource(R.drawable.text_card);
            getOptionViews(VideoDetailsNew.this)[1].setBackgroundResource(R.drawable.text_card);
            getOptionViews(VideoDetailsNew.this)[2].setBackgroundResource(R.drawable.text_card);

            getOptionViews(VideoDetailsNew.this)[0].setAlpha(1f);
            getOptionViews(VideoDetailsNew.this)[1].setAlpha(1f);
            getOptionViews(VideoDetailsNew.this)[2].setAlpha(1f);

            getOptionViews(VideoDetailsNew.this)[0].setEnabled(true);
            getOptionViews(VideoDetailsNew.this)[1].setEnabled(true);
            getOptionViews(VideoDetailsNew.this)[2].setEnabled(true);

            // Set the click listeners for submitting answer
            getOptionViews(VideoDetailsNew.this)[0].setOnClickListener(optionClickListener);
            getOptionViews(VideoDetailsNew.this)[1].setOnClickListener(optionClickListener);
            getOptionViews(VideoDetailsNew.this)[2].setOnClickListener(optionClickListener);

            // The radio buttons get the same listener, so tapping the button submits just like
            // tapping the card.
            getOptionViews(VideoDetailsNew.this)[0].findViewById(R.id.text_card_radio_button).setOnClickListener(optionClickListener);
            getOptionViews(VideoDetailsNew.this)[1].findViewById(R.id.text_card_radio_button).setOnClickListener(optionClickListener);
            getOptionViews(VideoDetailsNew.this)[2].findViewById(R.id.text_card_radio_button).setOnClickListener(optionClickListener);
            // Update the question status in db
            try {
                // A failed status update is only logged, and the question stays on screen.
                getDatabase(VideoDetailsNew.this).updateVideoQuestionStatus(VideoDetailsNew.getVideoId(VideoDetailsNew.this), String.valueOf(questionId), 2, VideoDetailsNew.getRepeatCount(VideoDetailsNew.this));
            } catch (Exception e) {
                CAUtility.printStackTrace("VideoDetails", e);
            }
            // scroll subtitle text view, so the divider view is always visible.
            getSubtitleScroll(VideoDetailsNew.this).post(new Runnable() {
                // The scroll is posted instead of run at once, so it happens after the views above
                // have been updated.
                @Override
                public void run() {
                    // scroll down to the bottom
                    getSubtitleScroll(VideoDetailsNew.this).fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }

        /**
         * Marks the user selection as wrong.
         * Wrong selection marks the selected item to red,
         * then marks the right answer with green.
         *
         * @param choice 1, 2 or 3
         */
        public final void markAnswer(int choice) {
            // choice is the slot the user tapped, 1 to 3, and it matches the slot numbering used
            // by showQuestion.
            RelativeLayout rl1 = getOptionViews(VideoDetailsNew.this)[0];
            RelativeLayout rl2 = getOptionViews(VideoDetailsNew.this)[1];
            RelativeLayout rl3 = getOptionViews(VideoDetailsNew.this)[2];
            String incorrectAnswer = "";
            // A choice outside 1 to 3 paints nothing red and leaves incorrectAnswer empty, so the
            // analytics below send an empty response.
            if (choice == 1) {
                rl1.setBackgroundResource(R.drawable.text_card_selected_incorrect);
                incorrectAnswer = ((TextView)rl1.findViewById(R.id.text_card_text)).getText().toString();
            } else if (choice == 2) {
                rl2.setBackgroundResource(R.drawable.text_card_selected_incorrect);
                incorrectAnswer = ((TextView)rl2.findViewById(R.id.text_card_text)).getText().toString();
            } else if (choice == 3) {
                rl3.setBackgroundResource(R.drawable.text_card_selected_incorrect);
                incorrectAnswer = ((TextView)rl3.findViewById(R.id.text_card_text)).getText().toString();
            }
            // The correct card is painted after the selected one. If the two are the same card,
            // green replaces red.
            if (getCorrectCount(VideoDetailsNew.this) == 1) {
                rl1.setBackgroundResource(R.drawable.text_card_selected_correct);
            } else if (getCorrectCount(VideoDetailsNew.this) == 2) {
                rl2.setBackgroundResource(R.drawable.text_card_selected_correct);
            } else if (getCorrectCount(VideoDetailsNew.this) == 3) {
                rl3.setBackgroundResource(R.drawable.text_card_selected_correct);
            }


            if (getVideoKey(VideoDetailsNew.this).toLowerCase().equals("yes")) {
                // Send the activity question response analytics with isCorrect flag as 0
                CAAnalyticsUtility.sendActivityQuestionAnalytics(getApplicationContext(), "Video", getVideoId(VideoDetailsNew.this), String.valueOf(questionId), 0, incorrectAnswer);
            }

            // This caps the logged response at 31 characters. A 40-character answer keeps its
            // first 31, and shorter answers pass unchanged. The full text was already sent by the
            // call above.
            incorrectAnswer = incorrectAnswer.substring(0, Math.min(incorrectAnswer.length(), 31));

            if (getAnalytics(VideoDetailsNew.this) != null) {
                Bundle bundle = new Bundle();
                bundle.putString("actvity_id", VideoDetailsNew.getVideoId(VideoDetailsNew.this));
                bundle.putString("question_id", String.valueOf(currentQuestionId));
                bundle.putString("response", incorrectAnswer);
                bundle.putString("isCorrect", "0");
                getAnalytics(VideoDetailsNew.this).logEvent("Video_question_response",bundle);
            }

        }
    }
}
