package com.SyleNex.practice.videos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SyleNex.Videos.CANativeVideoPlayer;
import com.SyleNex.common.CASoundPlayer;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.views.ProgressBarCircular;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.CustomWebView;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.NavigableMap;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

// Video lesson screen. This part holds the class constants, the state fields, a broadcast receiver,
// the playback progress loop, the touch handling and the static accessors that read and write the
// fields; the other members are declared in the other parts of this class.
public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
    /**
     * Only sets the static updateReceived flag. Nothing else in the activity reacts here, so any
     * code that cares must read the flag itself.
     */
    public class UpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            VideoDetailsNew.setUpdateReceived(true);
        }
    }

    public static final String DICTIONARY_SAVE_PATH = "/Dictionaries/";
    public static final String EXT_ZIP = ".zip";
    public static final String SAVE_PATH = "/Video Subtitle/";
    public static final String INTERVIEW_VIDEO_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/Video/";
    /**
     * Static, so one value is shared by every instance of this activity and outlives any single
     * one. Nothing here resets it to false.
     */
    public static boolean updateReceived = false;
    public String selectedWord;
    public String APP_URI;
    public String currentWord;
    public int courseId;
    public Uri BASE_URL;
    public String currentMeaning;
    public RelativeLayout captionLayout;
    public Button optionButton1;
    public TextView coinCountText;
    public String lessonTitle;
    public Button optionButton2;
    public TextView coinWonText;
    public CANativeVideoPlayer videoPlayer;
    public Button optionButton3;
    public FrameLayout overlayFrame;
    public boolean useNativePlayer;
    public ImageView optionIcon1;
    public ImageView shareIcon;
    public String videoUrl;
    public ImageView optionIcon2;
    public ImageView closeIcon;
    public String thumbnailUrl;
    public ImageView optionIcon3;
    public ImageView backIcon;
    public boolean isBuffering;
    public TextView optionText1;
    public CASoundPlayer soundPlayer;
    public int bufferCount;
    public TextView optionText2;
    public Bundle extras;
    public TextView optionText3;
    public RelativeLayout headerLayout;
    public QuestionLoadTask questionLoadTask;
    public RelativeLayout nextLayout;
    public int retryCount;
    public LinearLayout optionLayout1;
    public ProgressBarCircular loadingBar;
    public Handler dismissHandler;
    public LinearLayout optionLayout2;
    public DelayedRunnable delayedRunnable;
    public LinearLayout optionLayout3;
    public View dividerView;
    public boolean answerSelected;
    public TextView questionTitle;
    public RelativeLayout hintLayout;
    public RelativeLayout[] cardLayouts;
    public LinearLayout feedbackLayout;
    public RelativeLayout hintContainer;
    public TextView explanationText;
    public ImageView restartButton;
    public Button continueButton;
    public Timer delayTimer;
    public Button retryButton;
    public int coinsPerQuestion;
    public Button skipButton;
    public String videoId;
    public TextView headerText;
    public RelativeLayout completeLayout;
    public LinearLayout completeButtonsLayout;
    public TextView completeText;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public ArrayList<Integer> answerIds;
    public Timer hideTimer;
    public NavigableMap<Long, String> subtitleCues;
    public Timer progressTimer;
    public Handler progressHandler;
    public LoadVideoDataTask loadVideoDataTask;
    public PlayerView exoPlayerView;
    public String subtitleUrl;
    public ImageView playPauseButton;
    public ImageView backwardButton;
    public Timer blinkTimer;
    public ImageView forwardButton;
    public TextView subtitleView;
    public ScrollView scrollView;
    public RelativeLayout videoContainer;
    public TranslateAnim slideAnimation;
    public String[] answerOptions;
    public JSONArray questionsArray;
    public CustomWebView myWebView;
    public SpannableString styledText;
    public JSONArray questions;
    public ScrollView shareScrollView;
    public LinearLayout sharePanel;
    public int halfScreenHeight;
    public LinearLayout shareRow1;
    public RelativeLayout questionLayout;
    public boolean autoStartVideo;
    public LinearLayout shareRow2;
    public String lessonId;
    public LinearLayout shareRow3;
    public String language;
    public LinearLayout shareRow4;
    public RelativeLayout shareLayout;
    public RelativeLayout loadingLayout;
    public UpdateReceiver updateReceiver;
    public LinearLayout shareFooter;
    public RelativeLayout resultLayout;
    public String courseName;
    public ImageView resultIcon;
    public String levelName;
    public FirebaseAnalytics firebaseAnalytics;
    public TextView resultText;
    public DatabaseInterface database;
    public ImageView coinIcon;
    public Timer autoFinishTimer;
    public TextView coinText;
    public ProgressBarCircular progressBar;
    /**
     * Starts non-null so that the equals check in the progress loop cannot fail before the first
     * cue is read.
     */
    public String currentSubtitle = "";
    /**
     * Holds the last cue text that was displayed. The progress loop compares against it to skip
     * redundant redraws.
     */
    public String previousSubtitle = "";
    public int animationDuration = 20000;
    public int blinkDelay = 17000;
    public int animationStartDelay = 0;
    public int blinkState = 0;
    public int backAction = 0;
    public boolean fromBackPress = false;
    public int currentIndexValue = 0;
    public float progressWidth = 0.0F;
    public float screenDensity = 0.0F;
    public float screenWidthDp = 0.0F;
    public int coinsEarned = 0;
    public boolean autoScroll = true;
    public int currentIndex = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread.
     */
    public Handler mainHandler = new Handler();
    public long savedPosition = 0L;
    public int answerIndex = 0;
    public JSONObject currentQuestion = null;
    public String feedbackMessage = "";
    public boolean completedOnce = false;
    public boolean hasScored = false;
    public boolean isAnswerLocked = false;
    public boolean isTranslating = false;
    public int selectedOption = 0;
    public boolean hasDailyHomework = false;
    public int dailyBonusCoins = 0;
    public String sourceTag = "";
    public boolean hasSubtitles = false;
    public String APP_LINK_URI = " ";
    public String analyticsFlag = "";
    public boolean finishWithResult = false;
    public boolean isPlaying = false;
    public boolean isReady = false;
    public boolean isMuted = false;
    public boolean isFullscreen = false;
    public boolean isLandscapeLocked = false;

    // Polls the playback position every 100 ms to log view milestones and keep the subtitle in step.
    public Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            // Once the result is showing, this tick does not re-post, so polling stops for good
            // until something posts the updater again.
            if (!isResultShown(VideoDetailsNew.this))
            {
                VideoDetailsNew details = VideoDetailsNew.this;
                if (details.progressHandler != null)
                {
                    // Read once per tick and kept final so that the analytics checks and the
                    // UI-thread subtitle lookup both use the same position.
                    final long position = getVideoPlayer(details).getCurrentPosition();
                    Log.d("VideoStream", "Inside native: " + position);
                    // Fires at most once, because the flag read by isTimerRunning is set just
                    // below. It also needs the position to be under 20000, so a seek from before
                    // 10 s straight past 20 s never logs VideoView10.
                    if (position >= 10000L && position < 20000L && !isTimerRunning(VideoDetailsNew.this))
                    {
                        if (getAnalytics(VideoDetailsNew.this) != null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", getVideoId(VideoDetailsNew.this));
                            Log.d("VideoEventsNew", "called 40 ");
                            getAnalytics(VideoDetailsNew.this).logEvent("VideoView10", bundle);
                        }
                        // Set even when analytics is null, so a missing FirebaseAnalytics drops
                        // the milestone rather than retrying it on every tick.
                        setTimerRunning(VideoDetailsNew.this, true);
                    }
                    else if (position >= 20000L && !isVideoReady(VideoDetailsNew.this))
                    {
                        if (getAnalytics(VideoDetailsNew.this) != null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", getVideoId(VideoDetailsNew.this));
                            Log.d("VideoEventsNew", "called 50 ");
                            getAnalytics(VideoDetailsNew.this).logEvent("VideoView20", bundle);
                        }
                        // Set even when analytics is null, for the same reason as the 10 s flag.
                        setVideoReady(VideoDetailsNew.this, true);
                    }
                    // Posted to the UI thread because it touches views. If this tick is already on
                    // the UI thread, runOnUiThread runs it at once.
                    VideoDetailsNew.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // floorEntry picks the cue with the greatest start time at or before
                            // the position. With cues at 0, 4000 and 9000 and a position of 5200,
                            // it picks the 4000 cue. Before the first cue it returns null and the
                            // subtitle is left as it was.
                            if (getSubtitleCues(VideoDetailsNew.this) != null && getSubtitleCues(VideoDetailsNew.this).size() > 0 && getSubtitleCues(VideoDetailsNew.this).floorEntry(position) != null)
                            {
                                // The cast is needed because getSubtitleCues returns a raw
                                // NavigableMap.
                                setCurrentSubtitle(VideoDetailsNew.this, (String) getSubtitleCues(VideoDetailsNew.this).floorEntry(position).getValue());
                                // Re-renders the clickable words only when the cue text changes,
                                // not on every 100 ms tick. Because previousSubtitle starts as "",
                                // the first non-empty cue is always shown.
                                if (!getCurrentSubtitle(VideoDetailsNew.this).equals(getPreviousSubtitle(VideoDetailsNew.this)))
                                {
                                    displaySubtitle(VideoDetailsNew.this, getCurrentSubtitle(VideoDetailsNew.this));
                                }
                                setPreviousSubtitle(VideoDetailsNew.this, getCurrentSubtitle(VideoDetailsNew.this));
                            }
                        }
                    });
                    VideoDetailsNew current = VideoDetailsNew.this;
                    // The loop keeps going only by re-posting itself. Setting progressHandler to
                    // null, or making isResultShown return true, ends it on the next tick.
                    current.progressHandler.postDelayed(getProgressUpdater(current), 100L);
                    return;
                }
            }
            // Reached only when the loop stops, which happens on the tick after the result shows
            // or progressHandler becomes null. The seek buttons, subtitle and hint are hidden, so
            // the four views must already exist by then.
            getBackwardButton(VideoDetailsNew.this).setEnabled(false);
            getForwardButton(VideoDetailsNew.this).setEnabled(false);
            getBackwardButton(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
            getForwardButton(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
            getSubtitleView(VideoDetailsNew.this).setVisibility(View.GONE);
            getHintContainer(VideoDetailsNew.this).setVisibility(View.INVISIBLE);
        }
    };
    public boolean isAnimating = false;

    // Dims a view while it is pressed.
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any action other than down or move restores full opacity, so a cancelled press does
            // not leave the view dimmed.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(0.7f);
            } else {
                v.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the view's own click handling still
            // runs.
            return false;
        }
    };

    /**
     * Returns a raw map; callers must cast the values to String.
     */
    public static NavigableMap getSubtitleCues(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.subtitleCues;
    }

    public static LinearLayout getShareRow1(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.shareRow1;
    }

    /**
     * Forwards to loadQuestions and touches no subtitle state.
     */
    public static void refreshSubtitleView(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.loadQuestions();
    }

    public static String getCurrentSubtitle(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.currentSubtitle;
    }

    public static LinearLayout getShareRow2(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.shareRow2;
    }

    /**
     * Returns whatever fetchVideoQuestions returns.
     */
    public static boolean isCompleted(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.fetchVideoQuestions();
    }

    /**
     * Like the other setters here, it returns the value it stored so the call can be used inside
     * an expression.
     */
    public static String setCurrentSubtitle(VideoDetailsNew videoDetailsNew, String subtitle) {
        videoDetailsNew.currentSubtitle = subtitle;
        return subtitle;
    }

    public static TextView getCompleteText(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.completeText;
    }

    /**
     * Forwards to setWinCoinTexts.
     */
    public static void scheduleStatusUpdate(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.setWinCoinTexts();
    }

    public static String getPreviousSubtitle(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.previousSubtitle;
    }

    public static LinearLayout getShareRow3(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.shareRow3;
    }

    public static TextView getCoinCountText(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.coinCountText;
    }

    public static String setPreviousSubtitle(VideoDetailsNew videoDetailsNew, String subtitle) {
        videoDetailsNew.previousSubtitle = subtitle;
        return subtitle;
    }

    public static LinearLayout getShareRow4(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.shareRow4;
    }

    /**
     * Forwards to showSlideAnimation.
     */
    public static void showSubtitleDialog(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.showSlideAnimation();
    }

    public static void displaySubtitle(VideoDetailsNew videoDetailsNew, String str) {
        videoDetailsNew.displayClickableWords(str);
    }

    public static ScrollView getScrollView(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.scrollView;
    }

    public static Runnable getProgressUpdater(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.progressUpdater;
    }

    public static boolean isAnimating(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.isAnimating;
    }

    /**
     * Forwards to hideShareLayout.
     */
    public static void refreshLayout(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.hideShareLayout();
    }

    public static boolean setAnimating(VideoDetailsNew videoDetailsNew, boolean animating) {
        videoDetailsNew.isAnimating = animating;
        return animating;
    }

    public static View getDividerView(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.dividerView;
    }

    public static RelativeLayout getCompleteLayout(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.completeLayout;
    }

    public static CANativeVideoPlayer getVideoPlayer(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.videoPlayer;
    }

    public static ImageView getBackwardButton(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.backwardButton;
    }

    public static RelativeLayout getNextLayout(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.nextLayout;
    }

    public static LinearLayout getCompleteButtonsLayout(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.completeButtonsLayout;
    }

    /**
     * Returns the result of isLandscape, not any player state.
     */
    public static boolean isMediaReady(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.isLandscape();
    }

    public static RelativeLayout getVideoContainer(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.videoContainer;
    }

    /**
     * Forwards to setPortraitOrientation.
     */
    public static void hideControls(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.setPortraitOrientation();
    }

    public static boolean setCompletedOnce(VideoDetailsNew videoDetailsNew, boolean completed) {
        videoDetailsNew.completedOnce = completed;
        return completed;
    }

    /**
     * Forwards to lockLandscape.
     */
    public static void advanceSubtitle(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.lockLandscape();
    }

    public static RelativeLayout getResultLayout(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.resultLayout;
    }

    public static float getScreenDensity(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.screenDensity;
    }

    public static TextView getCoinText(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.coinText;
    }

    public static void showTopHeader(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.showTopHeader();
    }

    public static ImageView getCoinIcon(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.coinIcon;
    }

    /**
     * Forwards to hideTopHeader, not to any loading view.
     */
    public static void showLoading(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.hideTopHeader();
    }

    public static float getScreenWidthDp(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.screenWidthDp;
    }

    public static boolean hasScored(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.hasScored;
    }

    public static float getProgressWidth(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.progressWidth;
    }

    public static boolean isAnswerLocked(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.isAnswerLocked;
    }

    public static boolean setAnswerSelected(VideoDetailsNew videoDetailsNew, boolean selected) {
        videoDetailsNew.answerSelected = selected;
        return selected;
    }

    public static boolean setAnswerLocked(VideoDetailsNew videoDetailsNew, boolean locked) {
        videoDetailsNew.isAnswerLocked = locked;
        return locked;
    }

    public static int getHalfScreenHeight(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.halfScreenHeight;
    }

    public static ProgressBarCircular getProgressBar(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.progressBar;
    }

    public static ImageView getForwardButton(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.forwardButton;
    }

    public static TextView getSubtitleView(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.subtitleView;
    }

    /**
     * Forwards to startProgressAnimation; it is not the touch listener.
     */
    public static void onTouch(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.startProgressAnimation();
    }

    public static void scheduleNextQuestion(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.scheduleNextQuestion();
    }

    public static LinearLayout getFeedbackLayout(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.feedbackLayout;
    }

    public static boolean hasSubtitles(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.hasSubtitles;
    }

    /**
     * Forwards to handleTimeout.
     */
    public static void onVideoReady(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.handleTimeout();
    }

    public static boolean isFromBackPress(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.fromBackPress;
    }

    public static int getAnimationStartDelay(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.animationStartDelay;
    }

    public static boolean setFromBackPress(VideoDetailsNew videoDetailsNew, boolean fromBack) {
        videoDetailsNew.fromBackPress = fromBack;
        return fromBack;
    }

    public static int setAnimationStartDelay(VideoDetailsNew videoDetailsNew, int delay) {
        videoDetailsNew.animationStartDelay = delay;
        return delay;
    }

    public static PlayerView getPlayerView(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.exoPlayerView;
    }

    public static RelativeLayout getQuestionLayout(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.questionLayout;
    }

    public static ArrayList getAnswerIds(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.answerIds;
    }

    /**
     * Forwards to cancelPendingCallback.
     */
    public static void resumePlayback(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.cancelPendingCallback();
    }

    public static void showArticleOptionsMenu(VideoDetailsNew videoDetailsNew) {
        videoDetailsNew.showArticleOptionsMenu();
    }

    public static LinearLayout getOptionLayout1(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.optionLayout1;
    }

    public static FirebaseAnalytics getAnalytics(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.firebaseAnalytics;
    }

    public static TextView getResultText(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.resultText;
    }

    /**
     * Forwards to showAnswerResult with the clicked view.
     */
    public static void onViewClicked(VideoDetailsNew videoDetailsNew, View view) {
        videoDetailsNew.showAnswerResult(view);
    }

    public static TextView getCoinWonText(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.coinWonText;
    }

    public static ImageView getResultIcon(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.resultIcon;
    }

    public static LinearLayout getOptionLayout2(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.optionLayout2;
    }

    public static boolean shouldFinishWithResult(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.finishWithResult;
    }

    public static String getCurrentWord(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.currentWord;
    }

    public static LinearLayout getOptionLayout3(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.optionLayout3;
    }

    public static long getSavedPosition(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.savedPosition;
    }

    public static String setCurrentWord(VideoDetailsNew videoDetailsNew, String word) {
        videoDetailsNew.currentWord = word;
        return word;
    }

    public static int getCoinsPerQuestion(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.coinsPerQuestion;
    }

    public static long setSavedPosition(VideoDetailsNew videoDetailsNew, long position) {
        videoDetailsNew.savedPosition = position;
        return position;
    }

    public static String getCurrentMeaning(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.currentMeaning;
    }

    public static RelativeLayout getHintContainer(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.hintContainer;
    }

    public static RelativeLayout[] getCardLayouts(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.cardLayouts;
    }

    public static String setCurrentMeaning(VideoDetailsNew videoDetailsNew, String meaning) {
        videoDetailsNew.currentMeaning = meaning;
        return meaning;
    }

    public static DatabaseInterface getDatabase(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.database;
    }

    public static TextView getQuestionTitle(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.questionTitle;
    }

    public static String getSelectedWord(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.selectedWord;
    }

    public static ImageView getOptionIcon1(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.optionIcon1;
    }

    public static int getBackAction(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.backAction;
    }

    public static String setSelectedWord(VideoDetailsNew videoDetailsNew, String word) {
        videoDetailsNew.selectedWord = word;
        return word;
    }

    public static TextView getOptionText1(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.optionText1;
    }

    public static int setBackAction(VideoDetailsNew videoDetailsNew, int action) {
        videoDetailsNew.backAction = action;
        return action;
    }

    public static void onWordClicked(VideoDetailsNew videoDetailsNew, String str) {
        videoDetailsNew.wordClicked(str);
    }

    public static ImageView getOptionIcon2(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.optionIcon2;
    }

    public static int getCourseId(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.courseId;
    }

    public static RelativeLayout getHintLayout(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.hintLayout;
    }

    public static TextView getOptionText2(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.optionText2;
    }

    public static String getVideoId(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.videoId;
    }

    public static JSONArray getQuestionsArray(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.questionsArray;
    }

    public static ImageView getOptionIcon3(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.optionIcon3;
    }

    public static String getAnalyticsFlag(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.analyticsFlag;
    }

    public static JSONArray setQuestionsArray(VideoDetailsNew videoDetailsNew, JSONArray jsonArray) {
        videoDetailsNew.questionsArray = jsonArray;
        return jsonArray;
    }

    public static TextView getOptionText3(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.optionText3;
    }

    public static int getSelectedOption(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.selectedOption;
    }

    public static void showQuestion(VideoDetailsNew videoDetailsNew, int i) {
        videoDetailsNew.showQuestion(i);
    }

    public static boolean isAutoStartVideo(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.autoStartVideo;
    }

    /**
     * Static because the flag is static, so no instance is needed. Called from UpdateReceiver.
     */
    public static boolean setUpdateReceived(boolean received) {
        updateReceived = received;
        return received;
    }

    public static void checkAnswer(VideoDetailsNew videoDetailsNew, int i) {
        videoDetailsNew.checkAnswer(i);
    }

    public static JSONArray getQuestions(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.questions;
    }
}
