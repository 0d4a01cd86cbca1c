package com.SyleNex.practice.videos;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.CustomWebView;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.exoplayer2.ui.PlayerView;
import com.helloenglish.ielts.R;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.Timer;
import org.json.JSONObject;

/**
 * Video screen that plays through a web page or a native player. Subtitle words can be tapped for
 * meanings, and multiple-choice questions pause the video.
 */
public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    public static final String INTERVIEW_VIDEO_PATH = Defaults.RESOURCES_BASE_PATH+"Interview/Video/";
    public QuestionLoadTask questionLoadTask;
    public String currentWord;
    public TextView coinText1;
    public TextView coinText2;
    public boolean isCompleted = false;
    public boolean isMuted;
    public TextView coinText3;
    public boolean isReady = false;
    public ImageView fullscreenIcon;
    public static boolean isActive = false;
    public NavigableMap<Long, String> subtitleCues;
    public FrameLayout overlayFrame;
    public SpannableString styledText;
    public ImageView playPause;
    public ImageView forwardButton;
    public ImageView muteIcon;
    public ImageView closeButton;
    public ImageView shareButton;
    public Bundle savedBundle;
    public RelativeLayout contentLayout;
    public Button continueButton;
    public VideoLoadTask videoLoadTask;
    public PlayerView playerView;
    public String videoUrl;
    public String videoTitle;
    public boolean isFirstLoad = true;
    public boolean isPaused = false;


    /**
     * Bridge whose methods the player page calls from JavaScript.
     */
    public class WebBrowserJSInterface {
        @JavascriptInterface
        public void getCurrentTime(int time) {
            // Only stores the position, so it does not switch to the UI thread.
            setLastPosition(VideoDetailsNew.this, time);
        }

        @JavascriptInterface
        public void playerReady() {
            // Called from JavaScript off the main thread; hiding the progress bar and starting the
            // timer must happen on the UI thread.
            VideoDetailsNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getProgressBar(VideoDetailsNew.this).setVisibility(View.GONE);
                    startTimer(VideoDetailsNew.this);
                }
            });
        }

        @JavascriptInterface
        public void videoCompleted() {
            Log.d("VideoStream", "VideoCompletetd JS interface ");
            VideoDetailsNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressHandler != null) {
                        progressHandler.removeCallbacks(getProgressUpdater(VideoDetailsNew.this));
                        progressHandler = null;
                    }
                    if (getAnalytics(VideoDetailsNew.this) != null) {
                        Bundle bundle = new Bundle();
                        if(getRepeatCount(VideoDetailsNew.this)!=0){
                            // On a repeat view the alternate id is logged when it is positive.
                            // Otherwise the video id is parsed as an int, which throws
                            // NumberFormatException if that id is not numeric.
                            int id = getAlternateId(VideoDetailsNew.this)>0 ? getAlternateId(VideoDetailsNew.this) : Integer.valueOf(getVideoId(VideoDetailsNew.this));
                            bundle.putString("id",id+"");
                        }
                        else
                            bundle.putString("id", getVideoId(VideoDetailsNew.this));
                        Log.d("VideoEventsNew", "called 602 ");
                        getAnalytics(VideoDetailsNew.this).logEvent("VideoViewEnd", bundle);
                    }
                    setAnswerLocked(VideoDetailsNew.this, true);
                    if (getOptionsJson(VideoDetailsNew.this) != null && getOptionsJson(VideoDetailsNew.this).length() > 0) {
                        getControlsLayout(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                        // Posted so the scroll and click run after the newly visible controls have
                        // been laid out.
                        getSubtitleScroll(VideoDetailsNew.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getSubtitleScroll(VideoDetailsNew.this).fullScroll(ScrollView.FOCUS_DOWN);
                                // The seek-pending flag makes the automatic click happen at most
                                // once, even if the page reports completion more than once.
                                if (!isSeekPending(VideoDetailsNew.this)) {
                                    setSeekPending(VideoDetailsNew.this, true);
                                    // callOnClick exists only from API 15. Older devices fall back
                                    // to performClick, which also plays the click sound.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        getChoiceOneButton(VideoDetailsNew.this).callOnClick();
                                    } else {
                                        getChoiceOneButton(VideoDetailsNew.this).performClick();
                                    }
                                }
                            }
                        });
                    }
                    else{
                        if(isAnswered(VideoDetailsNew.this)){
                            invokeUpdateHomework(VideoDetailsNew.this, "normal");
                        }
                        if(isVideoCompleted2(VideoDetailsNew.this)){
                            invokeUpdateHomework(VideoDetailsNew.this, "revision");
                        }
                        completeVideo(VideoDetailsNew.this);
                    }
                    getLoadingLayout(VideoDetailsNew.this).setVisibility(View.GONE);
                    getSubtitleScroll(VideoDetailsNew.this).post(new Runnable() {
                        @Override
                        public void run() {
                            getSubtitleScroll(VideoDetailsNew.this).fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void goBack() {
            // overridePendingTransition is called right after finish so the custom exit animation
            // replaces the default.
            VideoDetailsNew.this.finish();
            VideoDetailsNew.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    public Handler progressHandler;
    public ImageView backwardButton;

    /**
     * Speaks the tapped word, then shows its meaning. The local dictionary is tried first, then a
     * network lookup. Without a connection a "no meaning" message is shown. While the activity is
     * not active, only the dictionary-loading message is shown.
     */
    public final void wordClicked(String word) {
        if (isLandscape()) {
            showBottomPanel();
        }
        CATTSUtility.speakLearningLanguageWord(word);
        if (isActive) {
            // A lookup still running for an earlier tap is cancelled so its result cannot
            // overwrite this one.
            if (questionLoadTask != null)
                questionLoadTask.cancel(true);
            word = word.toLowerCase(Locale.US);
            word = word.replaceAll("[\n\r\n\t?\"!:;,.]", "");
            if (word != null) {
                // A trailing possessive "'s" is dropped, any other apostrophe is removed
                int i = word.indexOf("'s");
                if (i == -1)
                    word = word.replaceAll("'", "");
                else if (word.length() == i + 2)
                    word = word.replace("'s", "");
                else
                    word = word.replaceAll("'", "");
            }
            String meaning = database.getDictionaryMeaningFromTable(word, Defaults.getInstance(this).fromLanguage);

            if (meaning != null) {
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                controlsContainer.setVisibility(View.VISIBLE);
                try {
                    // URLDecoder also turns '+' into a space, so a stored "ice+cream" is shown as
                    // "ice cream".
                    word = URLDecoder.decode(word, "UTF-8");
                    meaning = URLDecoder.decode(meaning, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    CAUtility.printStackTrace("VideoDetails", e);
                }
                nextLabel.setText(word);
                ((TextView) findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
                answerText2.setText(meaning);
                selectedWord = word;
                currentSubtitle = meaning;
                listenIcon.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                // Network call kept off the main thread. The last argument is true when the
                // meaning was found locally and false when the device is offline.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CAUtility.sendWordRequestToServer(VideoDetailsNew.this, getSelectedWord(VideoDetailsNew.this), "VIDEO", true);
                    }
                }).start();
            } else if (CAUtility.isConnectedToInternet(getApplicationContext())) {

                try {
                    word = URLDecoder.decode(word, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    CAUtility.printStackTrace("VideoDetails", e);
                }

                // "the" gets the no-meaning message at once and never starts a network lookup.
                if (word.equalsIgnoreCase("the")) {
                    nextLabel.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    controlsContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                    listenIcon.setVisibility(View.GONE);
                    coverImage.setVisibility(View.GONE);
                } else {
                    nextLabel.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    controlsContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_loading_text));
                    controlsContainer.setVisibility(View.GONE);
                    listenIcon.setVisibility(View.GONE);
                    coverImage.setVisibility(View.GONE);
                    questionLoadTask = new QuestionLoadTask();
                    // From API 11 the thread-pool executor is used, so this lookup does not queue
                    // behind other AsyncTasks on the default serial executor.
                    if (Build.VERSION.SDK_INT >= 11) {
                        questionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);
                    } else {
                        questionLoadTask.execute(word);
                    }

                }

            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CAUtility.sendWordRequestToServer(VideoDetailsNew.this, getSelectedWord(VideoDetailsNew.this), "VIDEO", false);
                    }
                }).start();
                nextLabel.setText("");
                findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                controlsContainer.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                listenIcon.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
            }
        }
        else{
            nextLabel.setText("");
            findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
            controlsContainer.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_dictionary_loading_text));
            controlsContainer.setVisibility(View.VISIBLE);
            listenIcon.setVisibility(View.GONE);
            coverImage.setVisibility(View.GONE);
        }
    }

    /**
     * This screen reports no coins through these overrides; coins are shown through
     * runCoinAnimation instead.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }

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

    public class DelayedRunnable implements Runnable {
        public long lastShowTime;
        public JSONObject currentQuestion;
        public int questionId;

        /**
         * Holds the show time and the question JSON; questionId is set separately.
         */
        public DelayedRunnable(long lastShowTime, JSONObject currentQuestion) {
            this.lastShowTime = lastShowTime;
            this.currentQuestion = currentQuestion;
        }

        /**
         * Maps the tapped card, or its radio button, to a 1-based answer: 1, 2 or 3, and -1 for
         * any other view. getCorrectCount is compared against this number as the position of the
         * correct option. The correct card is highlighted, the others dimmed to 0.87 alpha, and
         * all three disabled, so only one answer counts per question.
         */
        public View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedAnswer = -1;
                if (view == getOptionViews(VideoDetailsNew.this)[0] || view == getOptionViews(VideoDetailsNew.this)[0].findViewById(R.id.text_card_radio_button))
                    selectedAnswer = 1;
                else if (view == getOptionViews(VideoDetailsNew.this)[1] || view == getOptionViews(VideoDetailsNew.this)[1].findViewById(R.id.text_card_radio_button))
                    selectedAnswer = 2;
                else if (view == getOptionViews(VideoDetailsNew.this)[2] || view == getOptionViews(VideoDetailsNew.this)[2].findViewById(R.id.text_card_radio_button))
                    selectedAnswer = 3;

                RelativeLayout questionOption1 = getOptionViews(VideoDetailsNew.this)[0];
                RelativeLayout questionOption2 = getOptionViews(VideoDetailsNew.this)[1];
                RelativeLayout questionOption3 = getOptionViews(VideoDetailsNew.this)[2];
                if (getCorrectCount(VideoDetailsNew.this) == 1) {
                    questionOption1.setBackgroundResource(R.drawable.text_card_selected_correct);
                    questionOption2.setAlpha((float) 0.87);
                    questionOption3.setAlpha((float) 0.87);
                } else if (getCorrectCount(VideoDetailsNew.this) == 2) {
                    questionOption2.setBackgroundResource(R.drawable.text_card_selected_correct);
                    questionOption1.setAlpha((float) 0.87);
                    questionOption3.setAlpha((float) 0.87);
                } else if (getCorrectCount(VideoDetailsNew.this) == 3) {
                    questionOption3.setBackgroundResource(R.drawable.text_card_selected_correct);
                    questionOption1.setAlpha((float) 0.87);
                    questionOption2.setAlpha((float) 0.87);
                }
                questionOption1.setEnabled(false);
                questionOption2.setEnabled(false);
                questionOption3.setEnabled(false);
                if (getCorrectCount(VideoDetailsNew.this) == selectedAnswer) {
                    submitCorrectAnswer(DelayedRunnable.this, selectedAnswer);
                } else {
                    submitWrongAnswer(DelayedRunnable.this, selectedAnswer);
                }
                // Playback resumes in whichever player is in use, the web page or the native
                // player.
                if(isWebPlayer(VideoDetailsNew.this))
                    myWebView.loadUrl("javascript:playVideo()");
                else
                    getVideoPlayer(VideoDetailsNew.this).startVideo();
                startTimer(VideoDetailsNew.this);

                // After 2000 ms the divider is hidden and the subtitle area is restored. The sound
                // icon shows only while media is not ready and subtitles are visible.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getDividerView(VideoDetailsNew.this).setVisibility(View.GONE);
                        getSubtitleScroll(VideoDetailsNew.this).fullScroll(ScrollView.FOCUS_UP);
                        if (!isMediaReady(VideoDetailsNew.this) && isSubtitleVisible(VideoDetailsNew.this)) {
                            getSoundIcon(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                            getSubtitleLayout(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                            getLoadingLayout(VideoDetailsNew.this).setVisibility(View.GONE);
                        } else {
                            getSoundIcon(VideoDetailsNew.this).setVisibility(View.GONE);
                            getSubtitleLayout(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                        }
                        if(isSubtitleVisible(VideoDetailsNew.this)) {
                            getHintContainer(VideoDetailsNew.this).setVisibility(View.VISIBLE);
                        }
                    }
                }, 2000);
            }
        };

        /**
         * Static entry points so the listener can call the answer recorders of a given runnable.
         */
        public static void submitCorrectAnswer(DelayedRunnable runnable, int selectedAnswer) {
            runnable.recordCorrectAnswer(selectedAnswer);
        }

        public static void submitWrongAnswer(DelayedRunnable runnable, int selectedAnswer) {
            runnable.recordWrongAnswer(selectedAnswer);
        }

        public static int getQuestionId(DelayedRunnable runnable) {
            return runnable.questionId;
        }

        /**
         * Highlights the chosen card and adds getCurrentIndex coins. The question is then stored
         * with status 1, counted against the current repeat count, on a background thread.
         * Analytics and the coin animation follow.
         */
        public final void recordCorrectAnswer(int selectedAnswer) {
            RelativeLayout questionOption1 = getOptionViews(VideoDetailsNew.this)[0];
            RelativeLayout questionOption2 = getOptionViews(VideoDetailsNew.this)[1];
            RelativeLayout questionOption3 = getOptionViews(VideoDetailsNew.this)[2];
            String selectedOption = "";
            if (selectedAnswer == 1) {
                questionOption1.setBackgroundResource(R.drawable.text_card_selected_correct);
                selectedOption = ((TextView) questionOption1.findViewById(R.id.text_card_text)).getText().toString();
            } else if (selectedAnswer == 2) {
                questionOption2.setBackgroundResource(R.drawable.text_card_selected_correct);
                selectedOption = ((TextView) questionOption2.findViewById(R.id.text_card_text)).getText().toString();
            } else if (selectedAnswer == 3) {
                questionOption3.setBackgroundResource(R.drawable.text_card_selected_correct);
                selectedOption = ((TextView) questionOption3.findViewById(R.id.text_card_text)).getText().toString();
            }
            setCoinsEarned(VideoDetailsNew.this, getCoinsEarned(VideoDetailsNew.this) + getCurrentIndex(VideoDetailsNew.this));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getDatabase(VideoDetailsNew.this).updateVideoQuestionStatus(getVideoId(VideoDetailsNew.this), String.valueOf(getQuestionId(DelayedRunnable.this)), 1, getRepeatCount(VideoDetailsNew.this));
                    } catch (Exception e) {
                        CAUtility.printStackTrace("VideoDetails",e);
                    }
                }
            }).start();
            // The per-question activity analytics are sent only when the video key equals "yes",
            // ignoring case.
            if (getVideoKey(VideoDetailsNew.this).toLowerCase().equals("yes"))
                CAAnalyticsUtility.sendActivityQuestionAnalytics(VideoDetailsNew.this.getApplicationContext(), "Video", getVideoId(VideoDetailsNew.this), String.valueOf(questionId), 1, selectedOption);

            // The logged response is capped at 31 characters; a 40-character option sends only its
            // first 31.
            selectedOption = selectedOption.substring(0, Math.min(selectedOption.length(), 31));

            if (getAnalytics(VideoDetailsNew.this) != null) {
                Bundle bundle = new Bundle();
                bundle.putString("actvity_id", getVideoId(VideoDetailsNew.this));
                bundle.putString("question_id", "" + currentQuestionId);
                bundle.putString("response", selectedOption);
                bundle.putString("isCorrect", "1");
                getAnalytics(VideoDetailsNew.this).logEvent("Video_question_response", bundle);
            }

            VideoDetailsNew.this.runCoinAnimation(String.valueOf(getCurrentIndex(VideoDetailsNew.this)));
        }
    }

    public String[] answerOptions;
    public CustomWebView myWebView;
    public String sourceType="";
    public boolean isNetworkAvailable = false;

    public Timer progressTimer;
    public RelativeLayout normalLayout;
    public RelativeLayout controlsContainer;
    public String selectedWord;
    public String currentSubtitle;
    public TextView nextLabel;
    public TextView answerText2;
    public boolean finishWithResult = false;
    public LinearLayout answerLayout2;
    public RelativeLayout bottomLayout2;
    public String language;
    public DelayedRunnable progressUpdater2;
    public DatabaseInterface database;
    public ImageView coverImage;
    public ImageView listenIcon;
    public int currentQuestionId;

    /**
     * Any broadcast this receiver gets marks the network as available; the intent is not
     * inspected.
     */
    public class DownloadCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setNetworkAvailable(true);
        }
    }

    public void onBufferingUpdate(){

    }
}
