/*
 * Plays one video lesson, in a web page when the isWebPlayer extra is set or in the native player
 * otherwise, with tappable subtitle words and timed quiz questions. onCreate reads the extras and
 * starts tasks that fill the time-keyed subtitleCues map and load the questions. During playback
 * progressUpdater re-posts itself every 100 ms to redraw the subtitle, and scheduleNextQuestion
 * posts a DelayedRunnable for the next question's showTime. After the video ends, the three
 * numbered question buttons run a timed quiz tracked in answerIds and answerHistory, until
 * advanceToNextQuestion calls endGame to store coins and task progress.
 */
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
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.DeviceUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.entity.AllCourses;
import com.SyleNex.database.entity.PremiumCourse;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.DictionaryDownloadService;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.landingpage.LessonDetails;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskBulkDownloader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.helloenglish.ielts.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.Random;
import java.util.TimerTask;
import java.util.TreeMap;
import org.json.JSONException;

// Video lesson screen. It plays a clip through a web page or a native player, pauses it at set times
// for up to three multiple-choice questions, awards coins per correct answer and records daily-task
// and homework progress. Subtitle words can be tapped for meanings. It is also the media player's
// prepared, error and completion listener. Holds the class constants, the state fields, the broadcast
// receivers, the playback progress loop, the touch handling, the static accessors that read and write
// the fields, and the tasks that load the video data, the questions and the subtitles.
public class VideoDetailsNew extends CoinsAnimationActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener
{
    /**
     * Any broadcast delivered here sets the static updateReceived flag through setUpdateReceived.
     * The intent's action and extras are never read, so the flag only says that some update
     * broadcast arrived.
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
    /**
     * Base for interview videos. When the videoData extra is present, onCreate builds both the
     * subtitle source (video_<id>.srt) and the video file (<id>.mp4) from this path.
     */
    public static final String INTERVIEW_VIDEO_PATH = Defaults.RESOURCES_BASE_PATH + "Interview/Video/";
    /**
     * Static, so every instance shares one value and it outlives a single screen. Only
     * setUpdateReceived writes it.
     */
    public static boolean updateReceived = false;
    /**
     * Word shown in the meaning panel, as decoded by wordClicked or QuestionLoadTask. The
     * coverImage click passes it to the detailed meaning screen, and the server word request sends
     * it.
     */
    public String selectedWord;
    /**
     * Share link that onCreate builds from BASE_URL, videoId, courseId and a cleaned title. It is
     * empty when videoId is empty, and the Facebook share dialog uses it as the content URL.
     */
    public String APP_URI;
    /**
     * Holds the dictionaries directory under the app files folder, not a word. onCreate joins it
     * with currentMeaning and ".json" to test whether the dictionary file exists.
     */
    public String currentWord;
    /**
     * backAction holds the slot (1 to 3) of the choice button that shows the correct answer for
     * the current question.
     * In showAnswerResult, lastAnswerResult 1 means the answer was correct, and any other value
     * counts as wrong with 0 coins.
     */
    public int lastAnswerResult, backAction = 0, currentQuestionId, alternateId, courseId;
    /**
     * Root of the share links, set once in onCreate before APP_URI is derived from it.
     */
    public Uri BASE_URL;
    /**
     * Dictionary file base name built as "<to>_to_<from>" in lower case. For example, toLanguage
     * "Hindi" and fromLanguage "English" give "hindi_to_english".
     */
    public String currentMeaning;
    public RelativeLayout captionLayout;
    public Button optionButton1;
    public TextView coinCountText;
    public String lessonTitle;
    public Button optionButton2;
    public TextView coinWonText;
    /**
     * Native player wrapper. It stays null when the web player is used (hasScored), so every
     * native-only path either checks it or runs only when hasScored is false.
     */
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
    public RelativeLayout backIcon;
    public boolean isBuffering;
    public TextView optionText1;
    public CASoundPlayer soundPlayer;
    public int bufferCount;
    public TextView optionText2;
    public Bundle extras;
    public TextView optionText3;
    public RelativeLayout headerLayout;
    /**
     * Despite its type name, this holds the server lookup for a tapped word's meaning. wordClicked
     * cancels it before starting a new one, so a late reply for an older word is dropped.
     */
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
    /**
     * Four answer cards for the questions shown during playback. Only the first three are filled.
     * DelayedRunnable.showQuestion hides the fourth each time.
     */
    public RelativeLayout[] cardLayouts;
    public LinearLayout feedbackLayout;
    public RelativeLayout hintContainer;
    public TextView explanationText;
    public ImageView restartButton;
    public Button continueButton;
    /**
     * Answer timeout, created by startProgressAnimation to call answerNotGivenInTime when the
     * timer bar finishes. checkAnswer, advanceToNextQuestion and onDestroy cancel it.
     */
    public Timer delayTimer;
    public Button retryButton;
    /**
     * Coins awarded per correct answer, taken from the "coins" extra. It stays 0 when the extra is
     * missing, empty or the text "null". A present value must parse as a whole number.
     */
    public int coinsPerQuestion;
    public Button skipButton;
    public String videoId; //Video ID
    public TextView headerText;
    public RelativeLayout completeLayout;
    public LinearLayout completeButtonsLayout;
    public TextView completeText;
    /**
     * One entry per answered question in the post-video quiz: [question index, 1 for correct or 0
     * otherwise]. onCorrect, recordAnswer and answerNotGivenInTime append to it, and
     * showAnswerResult reads only the last entry.
     */
    public ArrayList<ArrayList<Integer>> answerHistory;
    /**
     * Question indices passed to showQuestion(int), in the order shown. The last one is the
     * question on screen. advanceToNextQuestion checks membership so that no slot is opened twice.
     */
    public ArrayList<Integer> answerIds;
    public Timer hideTimer;
    /**
     * Cue start time in ms mapped to cue text. floorEntry(position) gives the cue active at that
     * position. This is the same map object as mSubtitles, and SubtitleLoadTask fills it on a
     * worker thread.
     */
    public NavigableMap<Long, String> subtitleCues;
    public Timer progressTimer;
    /**
     * Handler that drives progressUpdater. Setting it to null marks the loop as stopped. Every
     * start path removes the old callbacks and creates a fresh Handler, so two loops never run
     * together.
     */
    public Handler progressHandler;
    public LoadVideoDataTask loadVideoDataTask;
    public PlayerView exoPlayerView;
    public String subtitleUrl;
    /**
     * Despite its name, onCreate binds this to the result icon of question slot two.
     * showAnswerResult sets it to the done or clear image.
     */
    public ImageView playPauseButton;
    public ImageView backwardButton;
    public Timer blinkTimer;
    public ImageView forwardButton;
    public TextView subtitleView;
    public ScrollView scrollView;
    public RelativeLayout videoContainer;
    public TranslateAnim slideAnimation;
    /**
     * Words of the current subtitle, split on whitespace by displayClickableWords. It does not
     * hold quiz options.
     */
    public String[] answerOptions;
    /**
     * Set by loadQuestions to the same array as questions. Its length fixes the three post-video
     * slots at indices length-2, length-1 and length. For example, five questions give slots 3, 4
     * and 5.
     */
    public JSONArray questionsArray;
    public CustomWebView myWebView;
    public SpannableString styledText;
    /**
     * Question objects with questionId, question, answer, option1, option2, showTime and status.
     * markQuestionCorrect sets status 1 in memory, and showCoinsWonDialog counts those entries.
     */
    public JSONArray questions;
    public ScrollView shareScrollView;
    public LinearLayout sharePanel;
    public int halfScreenHeight;
    public LinearLayout shareRow1;
    public boolean autoStartVideo;
    public LinearLayout shareRow2;
    /**
     * Holds the "showAds" extra rather than a lesson id. Comparing it with "yes" turns on the
     * banner ad and the analytics sent by DelayedRunnable, and onCompletion uses it as the event
     * id.
     */
    public String lessonId;
    public LinearLayout shareRow3;
    /**
     * Language sent with the server question request. It is set only on the non-videoData path of
     * onCreate.
     */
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
    /**
     * Firebase Analytics object
     */
    public FirebaseAnalytics firebaseAnalytics;
    public TextView resultText;
    public DatabaseInterface database;
    public ImageView coinIcon;
    /**
     * Cancelled in onBackPressed inside a try, because it may be null there.
     */
    public Timer autoFinishTimer;
    public TextView coinText;
    public ProgressBarCircular progressBar;
    public String currentSubtitle = "";
    public String previousSubtitle = "";
    /**
     * Duration in ms of the sliding timer bar in the post-video quiz. It is also the answer
     * timeout, reduced by animationStartDelay.
     */
    public int animationDuration = 20000;
    /**
     * Delay in ms before the timer bar starts blinking. With the defaults, blinking starts at
     * 17000 ms, 3 seconds before the 20000 ms timeout.
     */
    public int blinkDelay = 17000;
    /**
     * Subtracted from both the timeout and the blink start. advanceToNextQuestion resets it to 0.
     */
    public int animationStartDelay = 0;
    /**
     * Blink phase toggled every 100 ms by progressTimer. 0 paints the bar dark and moves to 1, and
     * 1 paints it red and moves back to 0.
     */
    public int blinkState = 0;
    /**
     * True when the back action came from the header back icon. It keeps a link-launched screen
     * from finishing its whole task, and onBackPressed resets it at the end.
     */
    public boolean fromBackPress = false;
    public int currentIndexValue = 0;
    public float progressWidth = 0.0F;
    public float screenDensity = 0.0F;
    public float screenWidthDp = 0.0F;
    /**
     * Total coins earned this session. Both correct-answer paths add coinsPerQuestion to it, and
     * endGame broadcasts and stores it.
     */
    public int coinsEarned = 0;
    /**
     * Holds the "IS_BG_SOUND_ON" preference despite its name. playCoinSound plays only while it is
     * true.
     */
    public boolean autoScroll = true;
    /**
     * Question index last passed to showQuestion(int). showResultLayoutForIndex uses it to choose
     * the result layout.
     */
    public int currentIndex = 0;
    public Handler mainHandler = new Handler();
    /**
     * Playback position in ms used as the resume point. onCreate restores it from saved state and
     * onPause updates it for the native player. onPrepared treats 0 as a fresh start.
     */
    public long savedPosition = 0L; // saved back position
    /**
     * The "TASK_NUMBER" extra, -1 by default. Course coin records and the task id fall back to it
     * when alternateId is not positive.
     */
    public int answerIndex = 0;
    public JSONObject currentQuestion = null;
    public String feedbackMessage = "";
    public boolean completedOnce = false;
    /**
     * Holds the "isWebPlayer" extra. When true, playback runs in myWebView and is driven by
     * JavaScript calls. When false, the native videoPlayer plays the video.
     */
    public boolean hasScored = false;
    /**
     * Set when the video completes. From then on showTopHeader does nothing.
     */
    public boolean isAnswerLocked = false;
    public boolean isTranslating = false;
    public int selectedOption = 0;
    /**
     * Set in onCreate when the DAILY_HOMEWORK preference lists an unfinished video task for this
     * video. dailyBonusCoins then holds that task's bonus.
     */
    public boolean hasDailyHomework = false;
    public int dailyBonusCoins = 0;
    public String sourceTag = "";
    /**
     * Set by SubtitleLoadTask once cues are loaded. Many views (bottom panel, hint, stepping
     * buttons) appear only while it is true.
     */
    public boolean hasSubtitles = false;
    /**
     * Share text: the title line, a blank line, then APP_URI. It stays a single space when videoId
     * is empty.
     */
    public String APP_LINK_URI = " ";
    /**
     * The "shouldTrack" extra. A case-insensitive "yes" sends the activity analytics.
     */
    public String analyticsFlag = "";
    public boolean finishWithResult = false;
    /**
     * showQuestion(int) sets it false. showAnswerResult reads the outcome from answerHistory while
     * it is false, and from lastAnswerResult otherwise.
     */
    public boolean isPlaying = false;
    public boolean isReady = false;
    public boolean isMuted = false;
    /**
     * Set true when the widen animation in slideAndResizeView ends.
     */
    public boolean isFullscreen = false;
    public boolean isLandscapeLocked = false;

    // Polls the playback position every 100 ms to log view milestones and keep the subtitle in step.
    public Runnable progressUpdater = new Runnable()
    {
        // A loop tick runs only while no ad is shown (resultShown false) and progressHandler is
        // set. In any other case the tick falls through to hide the stepping buttons, subtitle
        // view and hint.
        @Override
        public void run()
        {
            if (!resultShown)
            {
                VideoDetailsNew details = VideoDetailsNew.this;
                if (details.progressHandler != null)
                {
                    // Only native paths post this loop, so videoPlayer is read here without a
                    // web-mode check.
                    final long position = details.videoPlayer.getCurrentPosition();
                    Log.d("VideoStream", "Inside native: " + position);
                    // Fires at most once, because the isCompleted flag is set just
                    // below. It also needs the position to be under 20000, so a seek from before
                    // 10 s straight past 20 s never logs VideoView10.
                    if (position >= 10000L && position < 20000L && !isCompleted)
                    {
                        if (firebaseAnalytics != null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", videoId);
                            Log.d("VideoEventsNew", "called 40 ");
                            firebaseAnalytics.logEvent("VideoView10", bundle);
                        }
                        isCompleted = true;
                    }
                    else if (position >= 20000L && !isLoaded)
                    {
                        if (firebaseAnalytics != null)
                        {
                            Bundle bundle = new Bundle();
                            bundle.putString("id", videoId);
                            Log.d("VideoEventsNew", "called 50 ");
                            firebaseAnalytics.logEvent("VideoView20", bundle);
                        }
                        isLoaded = true;
                    }
                    // runOnUiThread runs the block at once when the tick is already on the main
                    // thread. position is captured as final so the block uses this tick's value.
                    VideoDetailsNew.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // floorEntry returns the last cue starting at or before position. For
                            // cues {0:"", 1500:"Hi", 4000:"Bye"}, position 2300 gives "Hi". The
                            // words are redrawn only when the text changes, so a tapped word's
                            // highlight stays until the next cue.
                            if (subtitleCues != null && subtitleCues.size() > 0 && subtitleCues.floorEntry(position) != null)
                            {
                                currentSubtitle = subtitleCues.floorEntry(position).getValue();
                                if (!currentSubtitle.equals(previousSubtitle))
                                {
                                    displayClickableWords(currentSubtitle);
                                }
                                previousSubtitle = currentSubtitle;
                            }
                        }
                    });
                    VideoDetailsNew current = VideoDetailsNew.this;
                    // The loop keeps going only by re-posting itself. Setting progressHandler to
                    // null, or setting resultShown to true, ends it on the next tick.
                    current.progressHandler.postDelayed(current.progressUpdater, 100L);
                    return;
                }
            }
            // Reached when an ad is showing or the loop was stopped. Subtitle stepping and the
            // subtitle views are hidden until adEnded or a new start restores them.
            backwardButton.setEnabled(false);
            forwardButton.setEnabled(false);
            backwardButton.setVisibility(View.INVISIBLE);
            forwardButton.setVisibility(View.INVISIBLE);
            subtitleView.setVisibility(View.GONE);
            hintContainer.setVisibility(View.INVISIBLE);
        }
    };
    public boolean isAnimating = false;

    // Dims a view while it is pressed.
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Any action other than down or move restores full opacity, so a cancelled press does
            // not leave the view dimmed.
            // Alpha the view to 0.7 for touch down and move events.
            // For the rest of the events, alpha back to 1.
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(0.7f);
            } else {
                v.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires.
            return false;
        }
    };

    /**
     * These static accessors take an instance and read, write or call one member directly, with no
     * checks.
     */
    public static boolean isLandscape(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.isLandscape();
    }

    public static RelativeLayout getAnswerLayout(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.answerLayout;
    }

    public static DatabaseInterface getDatabase(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.database;
    }

    public static String getVideoId(VideoDetailsNew videoDetailsNew) {
        return videoDetailsNew.videoId;
    }

    /**
     * Returns the value just stored, so a caller can use it inline.
     */
    public static boolean setUpdateReceived(boolean received) {
        updateReceived = received;
        return received;
    }

    /**
     * The three numbered question buttons. They open the questions at indices length-2, length-1
     * and length of questionsArray. loadQuestions blanks the first one or two when there are fewer
     * than three questions.
     */
    public Button answerButton1;
    public Button answerButton2;
    public Button answerButton3;
    /**
     * The "bgColor" extra. Color.parseColor applies it to the video area, and a parse failure is
     * ignored.
     */
    public String backgroundColor;
    /**
     * Set true in onPause and false in onResume. startPlayer returns early while it is true, so
     * playback is not restarted while the screen is paused.
     */
    public boolean isAnswerCorrect;
    public RelativeLayout answerLayout;
    public LinearLayout bottomLayout;
    public LinearLayout completeLayoutTwo;
    public LinearLayout completeLayoutThree;
    public LinearLayout answerContainer;
    /**
     * choiceButton1, continueButton and choiceButton3 are the answer slots 1, 2 and 3 of the
     * post-video quiz. backAction names the slot that holds the correct answer.
     */
    public Button choiceButton1;
    public Button choiceButton3;
    /**
     * answerNotGivenInTime cancels it inside a try, because it may be null.
     */
    public Timer timer;
    public LoadVideoDataTask loadTask;
    public LinearLayout optionLayout;
    public RelativeLayout normalLayout;
    public LinearLayout bottomLayout3;
    /**
     * Holds the "orientation" extra. "landscape" locks landscape in onCreate and skips the
     * fullscreen toggle setup.
     */
    public String languageCode;
    public LinearLayout bottomLayout4;
    public DownloadCompletedReceiver downloadReceiver;
    public RelativeLayout controlsContainer;
    /**
     * JSON "data" from the word lookup. The coverImage click hands it to DetailedWordMeaning
     * through a static field.
     */
    public String videoTitle;
    public ImageView coverImage;
    public String videoDescription;
    public TextView nextLabel;
    public ImageView playButton;
    public TextView translatedText;
    public String videoPath = "";
    /**
     * onPrepared sets it true once the player is ready. SubtitleLoadTask reveals the subtitle
     * controls at once only when it is already true, and onPrepared reveals them in the other
     * order. PlayerControl.start calls onPrepared only while it is false.
     */
    public boolean isPaused = false;
    /**
     * Set when the practice list opened this screen. It enables the shared-element enter and
     * return transitions on the thumbnail.
     */
    public boolean calledFromPractice = false;
    /**
     * Set in onCreate from the REVISION_DAILY_HOMEWORK preference. lastQuestionIndex then holds
     * that task's bonus coins.
     */
    public boolean hasRevisionHomework = false;
    /**
     * isCompleted records that the 10-second view event was logged, and isLoaded records the
     * 20-second one. progressUpdater and DelayedRunnable share both, so each event is logged once
     * per screen.
     */
    public boolean isCompleted = false;
    public boolean isLoaded = false;

    /**
     * 解析 SRT 文件中时间轴数值
     *
     * @param srt
     * @return
     *  从 00:00:00,440 变成 440
     */
    public static Integer parse(String srt) {
        // Splits on ':' for hours and minutes, then splits the seconds field on ','. A time
        // without ',' throws, and SubtitleLoadTask catches that as a failed load.
        int hours   = Integer.parseInt(srt.split(":")[0].trim()); // 时
        int minutes = Integer.parseInt(srt.split(":")[1].trim()); // 分
        int seconds = Integer.parseInt(srt.split(":")[2].split(",")[0].trim()); // 秒
        int millies = Integer.parseInt(srt.split(":")[2].split(",")[1].trim()); // 毫秒

        // For example, "01:02:03,450" gives 3600000 + 120000 + 3000 + 450 = 3723450 ms. int
        // arithmetic holds for hour values up to 596.
        return hours * 60 * 60 * 1000 + minutes * 60 * 1000 + seconds * 1000 + millies;
    }

    /**
     * Stores the array and returns it, so a caller can assign and use it in one expression.
     */
    public static JSONArray setQuestions(VideoDetailsNew videoDetailsNew, JSONArray questions) {
        videoDetailsNew.questions = questions;
        return questions;
    }

    /**
     * Direct field reads. closeButton, playPauseButton and thumbnailImage are the three slot
     * result icons, not player controls.
     */
    public static Button getAnswerButton1(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.answerButton1; }
    public static Button getAnswerButton2(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.answerButton2; }
    public static Button getAnswerButton3(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.answerButton3; }
    public static ImageView getCloseButton(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.closeButton; }
    public static ImageView getPlayPauseButton(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.playPauseButton; }
    public static ImageView getThumbnailImage(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.thumbnailImage; }
    public static TextView getCoinText1(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.coinText1; }
    public static TextView getCoinText2(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.coinText2; }
    public static TextView getCoinText3(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.coinText3; }
    public static int getCourseId(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.courseId; }
    public static int getLastAnswerResult(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.lastAnswerResult; }
    public static JSONArray getQuestionsArray(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.questionsArray; }
    public static void setQuestionsArray(VideoDetailsNew videoDetailsNew, JSONArray value) { videoDetailsNew.questionsArray = value; }
    public static JSONArray getQuestions(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.questions; }
    public static LinearLayout getSubtitleLayout(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.subtitleLayout; }
    public static RelativeLayout getLoadingLayout(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.loadingLayout; }
    public static ImageView getMuteIcon(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.muteIcon; }
    public static float getProgressWidth(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.progressWidth; }
    public static float getScreenDensity(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.screenDensity; }
    public static boolean isReady(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.isReady; }
    public static void setFullscreen(VideoDetailsNew videoDetailsNew, boolean value) { videoDetailsNew.isFullscreen = value; }
    public static boolean hasSubtitles(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.hasSubtitles; }
    public static boolean isFromBackPress(VideoDetailsNew videoDetailsNew) { return videoDetailsNew.fromBackPress; }
    public static void setFromBackPress(VideoDetailsNew videoDetailsNew, boolean value) { videoDetailsNew.fromBackPress = value; }
    public static void advanceToNextQuestion(VideoDetailsNew videoDetailsNew) { videoDetailsNew.advanceToNextQuestion(); }

    /**
     * Records the current question as not attempted and shows the matching result layout.
     */
    public final void answerNotGivenInTime() {
        // The question on screen is the last index in answerIds. An empty list throws here, so
        // this must only run after showQuestion(int) has added an index.
        ArrayList<Integer> ids = answerIds;
        int questionIndex = ids.get(ids.size() - 1).intValue();
        Log.d("VideoAnalytics", "answerNotGivenInTime " + questionIndex);
        // Activity analytics go out only when the shouldTrack extra was "yes". The Firebase event
        // below is sent whenever the Firebase instance exists.
        if (analyticsFlag.toLowerCase().equals("yes")) {
            CAAnalyticsUtility.sendActivityQuestionAnalytics(getApplicationContext(), "Video", videoId,
                    String.valueOf(currentQuestionId), 0, "notAttempted");
        }
        // The cap is min(12, 31) = 12, the full length of "notAttempted". Responses here follow
        // the same 31-character cap as the answer paths.
        String response = "notAttempted".substring(0, Math.min(12, 31));
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("actvity_id", videoId);
            bundle.putString("question_id", String.valueOf(currentQuestionId));
            bundle.putString("response", response);
            bundle.putString("isCorrect", "0");
            firebaseAnalytics.logEvent("Video_question_response", bundle);
        }
        // Recorded as [index, 0], so showAnswerResult paints the slot red and shows 0 coins, the
        // same as a wrong answer.
        ArrayList<Integer> answer = new ArrayList<>();
        answer.add(Integer.valueOf(questionIndex));
        answer.add(Integer.valueOf(0));
        answerHistory.add(answer);
        try {
            // The cancel runs inside a try because the timer may be null. The exception is only
            // logged.
            timer.cancel();
        } catch (Exception e) {
            CAUtility.printStackTrace("VideoDetails", e);
        }
        // Sets the timer bar back to its dark colour after the blink.
        answerContainer.setBackgroundResource(com.helloenglish.ielts.R.color.black_22);
        // Picks the result layout from the question index. With 5 questions, indices 3, 4 and 5
        // map to layouts one, two and three. Any other index shows no result.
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
        // Runs on its own thread because it reads and writes preferences and calls the database.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Kept when the preference has no HomeWorkId. The coin record below is then stored
                // with this placeholder.
                String myHomeworkId = "NOT SET";
                try {
                    JSONObject myDailyHomework;
                    // "normal" selects the DAILY_HOMEWORK keys. Any other value selects the
                    // REVISION_DAILY_HOMEWORK keys.
                    if (homeworkType.equals("normal")) {
                        myDailyHomework = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
                    } else {
                        myDailyHomework = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}"));
                    }

                    // A missing HomeWorkId or HW array throws JSONException. The loop is then
                    // skipped, but the coin record after the catch still runs.
                    myHomeworkId = myDailyHomework.getString("HomeWorkId");
                    JSONArray myHomeworkArray = myDailyHomework.getJSONArray("HW");
                    for (int i = 0; i < myHomeworkArray.length(); i++) {
                        // Types 8 and 37 are the ones onCreate also treats as video tasks. A task
                        // matches when its taskNumber equals videoId and it is not yet completed.
                        int taskType = Integer.valueOf(myHomeworkArray.getJSONObject(i).getString("taskType"));
                        if ((taskType == 8 || taskType == 37)
                                && videoId.equals(String.valueOf(myHomeworkArray.getJSONObject(i).getInt("taskNumber")))
                                && !myHomeworkArray.getJSONObject(i).getBoolean("taskCompleted")) {
                            int oldCoins = 0;
                            if (homeworkType.equals("normal")) {
                                // The bonus is added to a running total kept as text. For example,
                                // "30" plus a bonus of 10 stores "40".
                                oldCoins = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                                oldCoins = oldCoins + myHomeworkArray.getJSONObject(i).getInt("bonusCoins");
                                Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(oldCoins));
                                // The task is marked completed and the whole JSON is written back,
                                // so a later completion of the same video finds no open task and
                                // adds no second bonus.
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

                // Runs whether or not a task matched, using dailyBonusCoins as read in onCreate.
                // Course 0 records against videoId with the homework id. Courses record against
                // alternateId when positive.
                if (courseId == 0) {
                    database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.VIDEO_LEARNING_BONUS, Integer.valueOf(videoId), dailyBonusCoins, myHomeworkId);
                } else {
                    // An advanced course and other courses are stored under different earned-via
                    // kinds. In both, courseId is the extra value.
                    if (CAAdvancedCourses.isAdvanceCourse(courseId)) {
                        database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.VIDEO_LEARNING_BONUS, (alternateId > 0 ? alternateId : Integer.valueOf(videoId)), dailyBonusCoins, courseId + "");
                    } else {
                        database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.VIDEO_LEARNING_B2B_BONUS, (alternateId > 0 ? alternateId : Integer.valueOf(videoId)), dailyBonusCoins, courseId + "");
                    }
                }
            }
        }).start();
    }

    /**
     * Sets status 1 on every question object with this questionId, in memory only.
     * showCoinsWonDialog totals coins from these flags, while callers write the database status
     * separately.
     */
    private void markQuestionCorrect(int questionId) {
        for (int q = 0; q < questions.length(); q++) {
            JSONObject item = questions.optJSONObject(q);
            if (item != null && item.optInt("questionId") == questionId) {
                try {
                    item.put("status", 1);
                } catch (JSONException e) {
                    CAUtility.printStackTrace("VideoDetails", e);
                }
            }
        }
    }

    /**
     * Called by the fullscreen toggle when the screen is in landscape.
     */
    public final void setPortraitOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Displays the correct answer result layout based on the current question
     * position (intermediate or final question).
     */
    public final void showResultLayoutForIndex() {
        // Uses currentIndex rather than answerIds. The close button calls this, and so does back
        // press when the options are already disabled.
        if (currentIndex == questionsArray.length() - 2) {
            showAnswerResult(bottomLayout);
        } else if (currentIndex == questionsArray.length() - 1) {
            showAnswerResult(completeLayoutTwo);
        } else if (currentIndex == questionsArray.length()) {
            showAnswerResult(completeLayoutThree);
        }
    }

    /**
     * Removes progressUpdater from the handler field, the Handler that carries the question
     * runnables. The subtitle loop runs on progressHandler, which callers clear on their own.
     */
    public final void removeProgressCallbacks() {
        Handler progressHandler = handler;
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Makes a blocking server call, so it must run off the UI thread.
     * LoadVideoDataTask.doInBackground calls it. It returns true only when new questions were
     * stored and reloaded.
     */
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
                // Question data is read from element 1 of the "success" array. A shorter array
                // throws, and the catch below returns false.
                JSONObject result = responseArray.getJSONObject(1);

                // Server questions are taken only when none are loaded yet, so questions from the
                // database or the intent win.
                if ((questions == null || questions.length() <= 0) && result.has("question") && result.get("question") instanceof JSONArray) {
                    JSONArray questionArray = result.getJSONArray("question");

                    if (questionArray.length() > 0) {
                        questions = questionArray;
                        // Saving first lets loadQuestions read the rows back, which sets
                        // questionsArray and the coin labels the same way as a stored lesson.
                        saveQuestionData();
                        loadQuestions();
                        return true;
                    }
                }
            } else {
                // Reached when "success" is missing or not an array. The toast is posted to the UI
                // thread because this runs in the background.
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

    /**
     * Runs when every quiz slot has been shown. It notifies the caller, shows the coins dialog,
     * then stores coins and task progress on a worker thread.
     */
    public final void endGame() {
        Log.d("VideoEventsNew", "gameEnd ");
        Log.d("VideoStream", "gameOver video Native ");
        if (calledFromPractice) {
            // Inform the caller about task completion
            Intent bculData = new Intent("com.task.completed.status");
            // The practice screen listens for this local broadcast to learn that the task was
            // completed and how many coins were earned.
            bculData.putExtra("completed", true);
            bculData.putExtra("coins", coinsEarned);
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(bculData);
        }

        // Scrolls to the top so the coins dialog is in view.
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        showCoinsWonDialog();

        // Database writes and broadcasts run on a worker thread so the dialog appears at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = UserEarning.getUserId(VideoDetailsNew.this);
                if (courseId != 0) {
                    //for b2c
                    if (answerIndex > 0 && (CAAdvancedCourses.isAdvanceCourse(courseId))) {
                        // Advanced courses record the coins against answerIds index answerIndex
                        // (the TASK_NUMBER extra), and only when it is positive. Other courses
                        // fall through to the B2B branch below.
                        database.updateUserCoins(userId, UserEarning.EarnedVia.VIDEO_LEARNING, answerIndex, coinsEarned, courseId + "");
                    }
                    //for b2b
                    else if (Integer.valueOf(videoId) > 0) {
                        // Uses alternateId when positive and videoId otherwise. videoId must be
                        // numeric, since Integer.valueOf parses it.
                        database.updateUserCoins(userId, UserEarning.EarnedVia.VIDEO_LEARNING_B2B, (alternateId > 0 ? alternateId : Integer.valueOf(videoId)), coinsEarned, courseId + "");
                    }
                } else {
                    // Lessons outside a course record coins with videoId both as the item and as
                    // the extra value, then mark activity type 8 complete for this id.
                    database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.VIDEO_LEARNING, Integer.valueOf(videoId), coinsEarned, videoId);
                    CAUtility.saveActivityCompletionInfo(Integer.valueOf(videoId), 8);
                }

                // The daily task key is "V-<id>" outside a course and "<courseId>V-<id>" inside
                // one. For example, course 12 and video 5 give "12V-5".
                if (Integer.valueOf(videoId) > 0) {
                    DailyTask dailyTask = new DailyTask(VideoDetailsNew.this);
                    if (courseId == 0) {
                        dailyTask.updateCompletedTask("V-" + videoId);
                    } else {
                        dailyTask.updateCompletedTask(courseId + "V-" + videoId);
                    }

                    try {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                        Intent intent = new Intent("ACTION_REFRESH_LIST");
                        intent.putExtra("EXTRA_ORG", courseId);
                        localBroadcastManager.sendBroadcast(intent);

                        LessonDetails.refresh();

                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }

                }

                // updateDailyTask repeats the task update and the list refresh. For advanced
                // courses it uses the language-pair form.
                updateDailyTask();
            }
        }).start();

        // Runs on the UI thread right after the worker starts, without waiting for the coin
        // writes.
        setResult(Activity.RESULT_OK);
    }

    /**
     * adContainer holds the banner. bottomPanel is the footer with the subtitle and meaning panel.
     */
    public RelativeLayout adContainer, bottomPanel;
    public TextView questionText, closeQuestion;
    public ImageView closeButton, thumbnailImage, playIcon;
    public LinearLayout bottomBar;
    /**
     * The pending DelayedRunnable for the next question on handler. scheduleNextQuestion removes
     * it and replaces it on every call.
     */
    public DelayedRunnable progressUpdater2;
    /**
     * Holds the sound ids returned by initSounds, keyed by resource name. It does not hold
     * activity state.
     */
    public Bundle savedState;
    public boolean wasPaused;
    public String encodedPath = "";

    /**
     * Only acts when the panel is visible. bottomBar is hidden at once, and the mute icon is
     * hidden when the slide-out ends.
     */
    public final void hideBottomPanel() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            Animation slideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_out_200ms);
            slideDown.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    muteIcon.setVisibility(View.GONE);
                }
            });
            bottomPanel.startAnimation(slideDown);
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * fillAfter keeps the sheet off screen until the end listener clears the animation and hides
     * both views. When the sheet is not visible, both views are simply set to gone.
     */
    public final void hideShareLayout() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            TranslateAnimation translateAnimationShare = new TranslateAnim(0, 0, 0, shareScrollView.getHeight());
            translateAnimationShare.setFillAfter(true);
            translateAnimationShare.setDuration(200);
            translateAnimationShare.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    shareScrollView.clearAnimation();
                    shareScrollView.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                }
            });
            shareScrollView.startAnimation(translateAnimationShare);
        } else {
            shareLayout.setVisibility(View.GONE);
            shareScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * The header is set to gone only when the slide-up ends, so it stays drawn during the
     * animation.
     */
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

    /**
     * Reads the current configuration, so the result follows rotation without any cached state.
     */
    public final boolean isLandscape() {
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Replaces questions from the database, then posts the button setup to the UI thread. It is
     * called from background threads, so only the posted part touches views.
     */
    public final void loadQuestions() {
        // Starts empty, so later length checks never see null even when there is no database or
        // videoId.
        questionsArray = new JSONArray();
        if (database != null && videoId != null) {
            // The database copy replaces whatever questions held before. An empty result returns
            // with questionsArray still empty, so no slot ever matches.
            questions = database.getVideoQuestionDataFromTable(videoId, courseId);
            if (questions.length() == 0) {
                return;
            }
            questionsArray = questions;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Q1 and Q2 stand for the third- and second-last questions: fewer questions leave them none.
                    // Without text they count as done when the next question is picked.
                    if (questionsArray.length() < 3) {
                        answerButton1.setVisibility(View.INVISIBLE);
                        answerButton1.setText("");
                        coinText1.setVisibility(View.INVISIBLE);
                    }
                    if (questionsArray.length() < 2) {
                        answerButton2.setVisibility(View.INVISIBLE);
                        answerButton2.setText("");
                        coinText2.setVisibility(View.INVISIBLE);
                    }
                    // Sets all three "win coins" labels after any unused slots are blanked.
                    setWinCoinTexts();
                }
            });
        }
    }

    /**
     * soundPler and soundPlayer name the same player, which plays on the ring stream. The loaded
     * sound ids are kept in savedState under "coin_sound" and "slide_transition".
     */
    public final void initSounds() {
        soundPler = soundPlayer = new CASoundPlayer(this, AudioManager.STREAM_RING);
        savedState = new Bundle();
        savedState.putInt("coin_sound", soundPlayer.load(R.raw.coin_sound, 1));
        savedState.putInt("slide_transition", soundPlayer.load(R.raw.slide_transition, 1));
    }

    /**
     * Handles a wrong answer in the post-video quiz. It records [index, 0], paints the chosen slot
     * red and the correct slot (backAction) green, then sends analytics.
     */
    public final void recordAnswer(int answerNumber) {
        ArrayList array = new ArrayList<>();
        int size = answerIds.size();
        array.add(answerIds.get(size - 1));
        array.add(0);
        answerHistory.add(array);

        String userAnswer = "";
        // answerNumber is the chosen slot. Slot 2 is continueButton.
        if (answerNumber == 1) {
            choiceButton1.setBackgroundResource(R.color.ca_red);
            userAnswer = choiceButton1.getText().toString();
        } else if (answerNumber == 2) {
            continueButton.setBackgroundResource(R.color.ca_red);
            userAnswer = continueButton.getText().toString();
        } else if (answerNumber == 3) {
            choiceButton3.setBackgroundResource(R.color.ca_red);
            userAnswer = choiceButton3.getText().toString();
        }

        // Applied after the red, so the correct slot always shows green even when the user picked
        // a different one.
        if (backAction == 1) {
            choiceButton1.setBackgroundResource(R.color.ca_green);
        } else if (backAction == 2) {
            continueButton.setBackgroundResource(R.color.ca_green);
        } else if (backAction == 3) {
            choiceButton3.setBackgroundResource(R.color.ca_green);
        }

        if (analyticsFlag.toLowerCase().equals("yes")) {
            CAAnalyticsUtility.sendActivityQuestionAnalytics(getApplicationContext(), "Video", videoId, String.valueOf(currentQuestionId), 0, userAnswer);
        }
        //FIREBASE ANALYTICS
        String eventParamValue = userAnswer.substring(0, Math.min(userAnswer.length(), 31));
        // Every response event here cuts the value to at most 31 characters.
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("actvity_id", videoId);
            bundle.putString("question_id", String.valueOf(currentQuestionId));
            bundle.putString("response", eventParamValue);
            bundle.putString("isCorrect", "0");
            firebaseAnalytics.logEvent("Video_question_response", bundle);
        }
    }

    /**
     * Sensor landscape allows either landscape rotation.
     */
    public final void lockLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * Opens a post-video quiz question by its 1-based index into questions. It pauses playback,
     * fills the three slots in random order and slides the matching slot layout into view.
     */
    public final void showQuestion(final int index) {
        // The web player is paused through page JavaScript, and the native player directly.
        if (hasScored) {
            removeProgressCallbacks();
            myWebView.loadUrl("javascript:pauseVideo()");
            myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
        } else if (videoPlayer != null) {
            removeProgressCallbacks();
            videoPlayer.pauseVideo();
        }
        currentIndex = index;
        bottomBar.setVisibility(View.GONE);
        // The numbered question buttons are disabled so no other question can be opened while this
        // one is on screen.
        answerButton1.setEnabled(false);
        answerButton2.setEnabled(false);
        answerButton3.setEnabled(false);
        choiceButton1.setAlpha(1);
        continueButton.setAlpha(1);
        continueButton.setAlpha(1);

        try {
            // The index is 1-based, so index 3 reads element 2. An index out of range throws, and
            // the fill below is skipped, but the index is still added to answerIds further down.
            questionsArray.getJSONObject(index - 1);
            JSONObject question = questions.getJSONObject(index - 1);
            String answerText = question.getString("question");
            String option1 = question.getString("answer");
            String option2 = question.getString("option1");
            String option3 = question.getString("option2");
            // Reset to 0 so slideAndResizeView starts the timer bar when its animation ends.
            lastAnswerResult = 0;
            currentQuestionId = question.getInt("questionId");

            questionText.setText(answerText);
            // size is 1, 2 or 3 and picks the slot for the correct answer. count, 1 or 2, orders
            // the other two. For example, size 2 and count 1 give slot 1 option1, slot 2 the
            // answer and slot 3 option2.
            int size = (int) (Math.random() * 3 + 1);
            int count = (int) (Math.random() * 2 + 1);
            if (size == 1) {
                backAction = 1;
                choiceButton1.setText(option1);
                if (count == 1) {
                    continueButton.setText(option3);
                    choiceButton3.setText(option2);
                } else if (count == 2) {
                    continueButton.setText(option2);
                    choiceButton3.setText(option3);
                }
            } else if (size == 2) {
                backAction = 2;
                continueButton.setText(option1);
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
                    continueButton.setText(option3);
                    choiceButton1.setText(option2);
                } else if (count == 2) {
                    continueButton.setText(option2);
                    choiceButton1.setText(option3);
                }
            }

            // Option text longer than 50 characters is drawn at 15dip, and anything shorter at
            // 18dip. The same rule applies to each slot.
            if (choiceButton1.getText().length() > 50) {
                choiceButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                choiceButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            if (continueButton.getText().length() > 50) {
                continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            if (choiceButton3.getText().length() > 50) {
                choiceButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                choiceButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            // Clears the red and green from any earlier answer before the new question is shown.
            choiceButton1.setBackgroundResource(R.color.ca_blue);
            continueButton.setBackgroundResource(R.color.ca_blue);
            choiceButton3.setBackgroundResource(R.color.ca_blue);

            choiceButton1.setAlpha(1);
            continueButton.setAlpha(1);
            choiceButton3.setAlpha(1);

            choiceButton1.setEnabled(true);
            continueButton.setEnabled(true);
            choiceButton3.setEnabled(true);

            // The close link stays hidden while the question is open.
            closeQuestion.setVisibility(View.GONE);
            isPlaying = false;
            try {
                // Status 2 is written when the question is shown. When checkQuestionDataForVideoId
                // returns 1, the video status is set to 1 and the caller gets RESULT_OK.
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

        // Added even when reading the question failed, so later code still finds this index as the
        // current one.
        answerIds.add(index);
        answerLayout.setVisibility(View.VISIBLE);
        // The slot layout matching the index is shown and slid up, and that slot's button and icon
        // are hidden. An unmatched index shows only answerLayout.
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
     * Schedules a DelayedRunnable for the first question, in array order, whose showTime is still
     * ahead of the playback position. At most one stays pending.
     */
    public final void scheduleNextQuestion() {
        // Clears any pending question before a new one is scheduled, so a seek or a resume cannot
        // leave two timers running.
        removeProgressCallbacks();
        if (handler != null) handler.removeCallbacks(progressUpdater2);
        // Returns with nothing scheduled when no questions are loaded.
        if (questions == null) return;

        for (int i = 0; i < questions.length(); i++) {
            JSONObject q = questions.optJSONObject(i);
            if (q != null) {
                // showTime is compared with playback positions in ms, so it is in ms as well.
                long showTimeSec = q.optLong("showTime");
                // Web mode only asks the page for its time. The reply updates timestamp, not
                // savedPosition, so the comparison below uses the last stored savedPosition.
                if (hasScored) {
                    myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
                } else {
                    savedPosition = videoPlayer.getCurrentPosition();
                }
                // For example, savedPosition 12000 and showTime 15000 post after 3000 ms in native
                // mode. Web mode re-checks every second, and DelayedRunnable re-schedules until
                // the time is reached.
                if (savedPosition < showTimeSec) {
                    if (handler == null) handler = new Handler();
                    progressUpdater2 = new DelayedRunnable(showTimeSec, q);
                    if (hasScored) {
                        handler.postDelayed(progressUpdater2, 1000); // re-check in 1 second
                    } else {
                        handler.postDelayed(progressUpdater2, showTimeSec - savedPosition);
                    }
                    // Stops at the first question ahead. Questions whose showTime has passed are
                    // skipped. If none remain ahead, nothing is scheduled.
                    return;
                }
            }
        }
    }

    /**
     * Writes status 0 for each question, so a new opening starts with every question unanswered.
     * Failures per question are printed and the loop goes on.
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
     * Holds the meaning text of the selected word. The coverImage click sends it as "meaning".
     */
    public String videoFileName;
    /**
     * 1-based card position of the correct answer for the question shown during playback.
     * DelayedRunnable sets it and optionClickListener and markAnswer compare against it.
     */
    public int correctOption;
    public TextView progressText;
    public TextView totalCoinText;
    public TextView coinText1;
    public RelativeLayout controlsLayout;
    public ImageView menuAnchor;
    public LinearLayout subtitleArea;
    /**
     * Bound to the messenger share row in onCreate.
     */
    public LinearLayout answerLayout2;
    /**
     * The DownloadCompletedReceiver registered in onResume and unregistered in onStop.
     */
    public DownloadCompletedReceiver connectivityReceiver;
    public LinearLayout controlsLayout2;
    public ImageView listenIcon;

    public final void setupClickListeners() {
        // forwardButton is bound to the view with id left, and its click steps back through the
        // cues. At an exact cue start it seeks to the previous cue. Inside a cue it skips the
        // current one and seeks to the cue before it. With no earlier cue it seeks to 0.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (videoPlayer == null)
                        return;
                    // For example, with cues 0, 1500 and 4000, a position of 4500 seeks to 1500
                    // and a position of exactly 4000 also seeks to 1500.
                    long currVideoDurationLong = videoPlayer.getCurrentPosition();
                    if (subtitleCues.containsKey(currVideoDurationLong)) {
                        if (subtitleCues.lowerKey(currVideoDurationLong) != null) {
                            long rewindDuration = subtitleCues.lowerKey(currVideoDurationLong);
                            videoPlayer.seekTo(rewindDuration);
                            currentSubtitle = subtitleCues.get(rewindDuration);
                            displayClickableWords(currentSubtitle);
                        } else {
                            videoPlayer.seekTo(0L);
                        }
                    } else if (subtitleCues.lowerKey(currVideoDurationLong) != null) {
                        long rewindDuration = subtitleCues.lowerKey(currVideoDurationLong);
                        if (subtitleCues.lowerKey(rewindDuration) != null) {
                            videoPlayer.seekTo(subtitleCues.lowerKey(rewindDuration));
                            currentSubtitle = subtitleCues.lowerEntry(rewindDuration).getValue();
                            displayClickableWords(currentSubtitle);
                        } else {
                            videoPlayer.seekTo(0L);
                        }
                    } else {
                        videoPlayer.seekTo(0L);
                    }
                    // Re-schedules from the new position, so a question whose time now lies ahead
                    // can fire again.
                    scheduleNextQuestion();
                    onBufferingUpdate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        // In portrait the button rests at 0.54 alpha, and in landscape at full alpha. Pressing
        // raises it to 0.8 in both.
        forwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE) {
                        forwardButton.setAlpha(0.8f);
                    } else {
                        forwardButton.setAlpha(0.54f);
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE) {
                        forwardButton.setAlpha(0.8f);
                    } else {
                        forwardButton.setAlpha(1f);
                    }
                }
                return false;
            }
        });

        // backwardButton is bound to the view with id right, and its click seeks to the next cue
        // start after the position. At the last cue higherKey gives null, unboxing it throws, and
        // the catch leaves playback unchanged.
        backwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (exoPlayerView == null)
                        return;
                    long currVideoDurationLong = videoPlayer.getCurrentPosition();
                    // Jump to the next subtitle coming on screen
                    long forwardDuration = subtitleCues.higherKey(currVideoDurationLong);
                    videoPlayer.seekTo(forwardDuration);
                    currentSubtitle = subtitleCues.higherEntry(currVideoDurationLong).getValue();
                    displayClickableWords(currentSubtitle);
                    onBufferingUpdate();
                    scheduleNextQuestion();
                    onBufferingUpdate();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        backwardButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE) {
                        backwardButton.setAlpha(0.8f);
                    } else {
                        backwardButton.setAlpha(0.54f);
                    }
                } else {
                    if (event.getAction() == MotionEvent.ACTION_DOWN
                            || event.getAction() == MotionEvent.ACTION_MOVE) {
                        backwardButton.setAlpha(0.8f);
                    } else {
                        backwardButton.setAlpha(1f);
                    }
                }
                return false;
            }
        });

        // Marking fromBackPress keeps a screen opened from a link from finishing its whole task.
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromBackPress = true;
                onBackPressed();
            }
        });

        // Pressing the back icon dims the video container, not the icon.
        backIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    videoContainer.setAlpha(0.5f);
                } else {
                    videoContainer.setAlpha(1f);
                }

                return false;
            }
        });

        // Opens the copy-link, share and source menu.
        menuAnchor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArticleOptionsMenu();
            }
        });

        // Speaks the word currently in the meaning panel.
        listenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CATTSUtility.speakLearningLanguageWord(nextLabel.getText().toString());
            }
        });

        listenIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    listenIcon.setAlpha(0.5f);
                } else {
                    listenIcon.setAlpha(1f);
                }

                return false;
            }
        });


        // Opens the detailed meaning screen with the word, its meaning and the lookup JSON. The
        // JSON goes through a static field, not through the intent.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("word", selectedWord);
                bundle.putString("meaning", videoFileName);
                DetailedWordMeaning.data = videoTitle;
                Intent meaningIntent = new Intent(VideoDetailsNew.this, DetailedWordMeaning.class);
                meaningIntent.putExtras(bundle);
                startActivity(meaningIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        // An empty listener keeps taps on the question area from reaching the views behind it.
        controlsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Consumes the click without any action
            }
        });
        // Each numbered button colours the question panel and opens its slot: button 1 at
        // length-2, button 2 at length-1 and button 3 at length.
        answerButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionLayout.setBackgroundResource(R.color.ca_yellow);
                showQuestion(questionsArray.length() - 2);
            }
        });

        answerButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionLayout.setBackgroundResource(R.color.ca_peace);
                showQuestion(questionsArray.length() - 1);
            }
        });

        answerButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionLayout.setBackgroundResource(R.color.ca_purple);
                showQuestion(questionsArray.length());
            }
        });

        // The three slots report 1, 2 and 3, which checkAnswer compares with backAction.
        choiceButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });

        choiceButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(3);
            }
        });

        // Closes the open question and shows its result.
        closeQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResultLayoutForIndex();
            }
        });

        // On release this listener runs before the click, so the click's red or green is applied
        // after the reset to blue.
        choiceButton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    choiceButton1.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    choiceButton1.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        continueButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    continueButton.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    continueButton.setBackgroundResource(R.color.ca_blue);
                }

                return false;
            }
        });

        choiceButton3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    choiceButton3.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    choiceButton3.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });
        // Pressing a numbered question button dims it to 0.8, and any other action restores it.
        answerButton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    answerButton1.setAlpha((float) 0.8);
                } else {
                    answerButton1.setAlpha((float) 1);
                }

                return false;
            }
        });
        answerButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    answerButton2.setAlpha((float) 0.8);
                } else {
                    answerButton2.setAlpha((float) 1);
                }

                return false;
            }
        });
        answerButton3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    answerButton3.setAlpha((float) 0.8);
                } else {
                    answerButton3.setAlpha((float) 1);
                }

                return false;
            }
        });

        // The share event is sent only when the share helper reports success. hideShareLayout runs
        // either way.
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each share row calls its helper with APP_LINK_URI. The event is sent only when
                // the helper returns true, and the sheet is closed either way.
                if (CALinkShareUtility.onShareViaWhatsappClicked(VideoDetailsNew.this, APP_LINK_URI, feedbackLayout)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "whatsApp", videoId, "Video");
                }
                hideShareLayout();
            }
        });
        // All share rows share one press-dimming listener.
        feedbackLayout.setOnTouchListener(touchAlphaListener);

        answerLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CALinkShareUtility.onShareViaMessengerClicked(VideoDetailsNew.this, APP_LINK_URI, answerLayout2)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "messenger", videoId, "Video");
                }
                hideShareLayout();
            }
        });

        answerLayout2.setOnTouchListener(touchAlphaListener);

        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CALinkShareUtility.onShareViaSMSClicked(VideoDetailsNew.this, APP_LINK_URI, optionLayout)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "sms", videoId, "Video");
                }
                hideShareLayout();
            }
        });

        optionLayout.setOnTouchListener(touchAlphaListener);

        bottomLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mail subject is a fixed prefix, a colon and space, then the heading text.
                String line = heading.getText().toString();
                final String BLANK = " ";
                if (CALinkShareUtility.onShareViaMailClicked(VideoDetailsNew.this, APP_LINK_URI, bottomLayout3, "Hello English Video" + ":" + BLANK + line)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "email", videoId, "Video");
                }
                hideShareLayout();
            }
        });
        bottomLayout3.setOnTouchListener(touchAlphaListener);
        bottomLayout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CALinkShareUtility.onShareViaTwitterClicked(VideoDetailsNew.this, APP_LINK_URI, bottomLayout4)) {
                    CAUtility.sendSharedEvent(getApplicationContext(), "twitter", videoId, "Video");
                }
                hideShareLayout();
            }
        });
        bottomLayout4.setOnTouchListener(touchAlphaListener);

        controlsLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ShareDialog dialog = new ShareDialog(VideoDetailsNew.this);
                String textString = getString(R.string.learn_text);

                // The Facebook dialog opens only when it can show link content, and the share
                // event is sent only then.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(APP_URI)).setQuote(textString).build();
                    dialog.show(linkContent);
                    CAUtility.sendSharedEvent(getApplicationContext(), "facebook", videoId, "Video");
                }
                hideShareLayout();
            }
        });
        controlsLayout2.setOnTouchListener(touchAlphaListener);
    }

    public String videoWebUrl;
    public TextView coinText2;
    public TextView coinText3;
    public DelayedRunnable scheduledRunnable;
    /**
     * Question panel of the post-video quiz. Its background colour marks which slot is open:
     * yellow, peace or purple.
     */
    public RelativeLayout QuestionLayout;
    public RelativeLayout bottomLayout2;
    public LinearLayout btnLayout;
    /**
     * Holds the current subtitle as one clickable span per word.
     */
    public TextView answerText2;
    public int videoNumber = 0;
    /**
     * Holds the video path or URL from the "path" extra, not a subtitle. onCreate prefixes it for
     * courses and for relative paths before passing it to a player.
     */
    public String lastSubtitle = "";
    /**
     * Holds the revision homework bonus coins, not a question index. showCoinsWonDialog shows it
     * when there is revision homework but no daily homework.
     */
    public int lastQuestionIndex = 0;

    /**
     * Writes the questions to the local table for this video and course. An empty or null list is
     * skipped, and a failure is only logged.
     */
    public final void saveQuestionData() {
        if (questions != null && questions.length() > 0) {
            try {
                database.SaveVideoQuestionData(videoId, questions,courseId);
            } catch (Exception e) {
                CAUtility.printStackTrace("VideoDetails",e);
            }
        }
    }

    /**
     * Records the daily task for this video and asks the lesson list to refresh. A videoId that is
     * not a number becomes 0, and then nothing is recorded.
     */
    public final void updateDailyTask() {
        try {
            videoNumber = Integer.parseInt(videoId);
        } catch (NumberFormatException e) {
            videoNumber = 0;
        }
        if (videoNumber > 0) {
            DailyTask dailyTask = new DailyTask(this);
            if (courseId == 0) {
                // The task key is "V-" and the number, as endGame records it. For example, video
                // 5 gives "V-5".
                dailyTask.updateCompletedTask("V-" + videoNumber);
            } else if (CAAdvancedCourses.isAdvanceCourse(courseId)) {
                // Advanced courses record the task with the course's language pair and language
                // ids, so it lands under the right language combination.
                int advancedCourseId = CAAdvancedCourses.getCourseId(courseId);
                dailyTask.updateCompletedTask(CAAdvancedCourses.getFromLanguage(advancedCourseId),
                        CAAdvancedCourses.getToLanguage(advancedCourseId), CAAdvancedCourses.getFromLanguageId(advancedCourseId),
                        CAAdvancedCourses.getToLanguageId(advancedCourseId), "V-" + videoNumber);
            } else {
                dailyTask.updateCompletedTask(courseId + "V-" + videoNumber);
            }
            // Let the lesson list refresh itself
            try {
                // The "ACTION_REFRESH_LIST" broadcast carries courseId, so receivers can tell
                // which course list to refresh.
                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
                Intent intent = new Intent("ACTION_REFRESH_LIST");
                intent.putExtra("EXTRA_ORG", courseId);
                broadcastManager.sendBroadcast(intent);
                LessonDetails.refresh();
            } catch (Throwable e) {
                // A refresh failure is printed only in debug mode, so a missing lesson screen does
                // not stop the task update.
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Loads the video thumbnail (video_<id>.webp under the practice base path) into the
     * shared-element image. It does nothing once the activity is destroyed.
     */
    public final void loadArticleImage1() {
        final ImageView img2 = (ImageView) findViewById(R.id.articleImage);
        final String downloadpath = Practice.BASE_PATH + "video/video_" + videoId + ".webp";
        Log.i("ImageTesting", "downloadpath = " + downloadpath);
        if (CAUtility.isActivityDestroyed(this)) {
            return;
        }

        Glide.with(this)
                .load(downloadpath)

                .apply(new RequestOptions().placeholder(R.drawable.placeholder_videos))
                .apply(new RequestOptions().noAnimation())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Both the failure and the success callback start the postponed enter
                        // transition, so the screen never stays frozen when the image fails.
                        // Returning false lets Glide go on with its normal placeholder or image
                        // handling.
                        if (calledFromPractice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startPostponedEnterTransition();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (calledFromPractice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            startPostponedEnterTransition();
                        }
                        return false;
                    }
                })
                .into(img2);
    }

    /**
     * Each of the three slot labels gets the same "win coins" text formatted with
     * coinsPerQuestion.
     */
    public final void setWinCoinTexts(){
        for (int i = 1; i <= 3; i++){
            String coinWinText = "";

            if (i == 1){
                coinWinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                coinText1.setText(coinWinText);
            }else if (i == 2){
                coinWinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                coinText2.setText(coinWinText);

            }else if (i == 3){
                coinWinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                coinText3.setText(coinWinText);
            }
        }
    }

    /**
     * Rebuilds the subtitle line as tappable words.
     */
    public final void displayClickableWords(String text){
        // Html.fromHtml turns tags and entities into plain text before the split.
        text = Html.fromHtml(text).toString();
        answerText2.setText("");
        // For example, "Hello  world" becomes ["Hello", "world"] and is shown as "Hello world ".
        // Leading whitespace yields an empty first token, which gets an empty span.
        answerOptions = text.split("\\s+");

        for (int i = 0; i < answerOptions.length; i++) {
            // make each word clickable
            styledText = new SpannableString(answerOptions[i]);
            styledText.setSpan(new WordClickSpan(), 0, styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            answerText2.append(styledText);
            answerText2.append(" ");
        }
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        answerText2.setMovementMethod(LinkMovementMethod.getInstance());

        answerText2.setVisibility(View.VISIBLE);
        captionLayout.setVisibility(View.VISIBLE);

    }

    /**
     * The parameter is the chosen slot. It is judged against backAction, then the result layout is
     * shown after a 1.5 s pause.
     */
    public final void checkAnswer(int correctAnswer){
        choiceButton1.setEnabled(false);
        continueButton.setEnabled(false);
        choiceButton3.setEnabled(false);

        // A match records the answer as correct with coins, and any other slot records it as
        // wrong.
        if(backAction == correctAnswer){
            onCorrect(correctAnswer);
        }else {
            recordAnswer(correctAnswer);
        }

        // Cancelling delayTimer keeps the timeout from firing after an answer, and cancelling
        // progressTimer stops the blink. Either timer may be null, so the cancels are wrapped.
        try{
            delayTimer.cancel();
            progressTimer.cancel();
        } catch (Exception e){
            CAUtility.printStackTrace("VideoDetails",e);
        }

        try {
            // Freezes the timer bar where it is.
            slideAnimation.pause();
        }catch (Exception e){
            CAUtility.printStackTrace("VideoDetails",e);
        }

        // Resets the timer bar to its dark colour.
        answerContainer.setBackgroundResource(R.color.black_22);
        Timer t1 = new Timer();
        // The 1500 ms delay keeps the red and green colours on screen before the result layout
        // replaces them. The timer thread must hop back to the UI thread.
        t1.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the last shown index. The mapping is the same as in
                        // answerNotGivenInTime.
                        int pauseTimes = answerIds.get(answerIds.size()-1);
                        if(pauseTimes == questionsArray.length()-2){
                            showAnswerResult(bottomLayout);
                        }else if(pauseTimes == questionsArray.length()-1){
                            showAnswerResult(completeLayoutTwo);
                        }else if(pauseTimes == questionsArray.length()){
                            showAnswerResult(completeLayoutThree);
                        }
                    }
                });
            }
        },1500);

    }

    /**
     * progressWidth holds the screen height in dp. In portrait the question container is 70% of
     * the screen height in pixels, and each slot layout is one third of the screen width in
     * pixels.
     */
    public final void adjustLayoutSizes(){
        if (!isLandscape()) {

            RelativeLayout.LayoutParams answerLayoutParams = (RelativeLayout.LayoutParams) answerLayout.getLayoutParams();
            answerLayoutParams.height = (int) ((progressWidth * screenDensity) * 0.70f);
            answerLayout.setLayoutParams(answerLayoutParams);
        }

        RelativeLayout.LayoutParams rytLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        // For example, a 360dp wide screen at density 3 gives slot layouts of 360 px each.
        rytLayoutParams.width = (int) ((screenWidthDp * screenDensity) / 3.0f);
        bottomLayout.setLayoutParams(rytLayoutParams);

        rytLayoutParams = (RelativeLayout.LayoutParams) completeLayoutTwo.getLayoutParams();
        rytLayoutParams.width = (int) ((screenWidthDp * screenDensity) / 3.0f);
        completeLayoutTwo.setLayoutParams(rytLayoutParams);

        rytLayoutParams = (RelativeLayout.LayoutParams) completeLayoutThree.getLayoutParams();
        rytLayoutParams.width = (int) ((screenWidthDp * screenDensity) / 3.0f);
        completeLayoutThree.setLayoutParams(rytLayoutParams);
    }

    /**
     * Only acts when the panel is gone. The mute icon and the subtitle layout are shown when the
     * slide-in ends.
     */
    public final void showBottomPanel(){

        if(bottomPanel.getVisibility() == View.GONE) {
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_in_200ms);
            bottomUp.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    muteIcon.setVisibility(View.VISIBLE);
                    subtitleLayout.setVisibility(View.VISIBLE);
                }
            });

            bottomPanel.startAnimation(bottomUp);
        }
    }

    /**
     * Totals the coins from the question status flags, builds the congratulation text, and shows a
     * dialog that only its OK button can close.
     */
    public final void showCoinsWonDialog(){

        // In landscape the question views are hidden so the dialog is not covered.
        if(isLandscape()) {
            dividerView.setVisibility(View.GONE);
            answerLayout.setVisibility(View.GONE);
            controlsLayout.setVisibility(View.GONE);
            findViewById(R.id.questionBackIcon).setVisibility(View.GONE);
        }

        // For example, statuses 1, 0 and 1 with 5 coins per question give 10. A question without a
        // status ends the count at that point.
        int numberOfCoins = 0;
        //count the coins
        for(int l = 0; l < questions.length(); l++){
            try{
                if(questions.getJSONObject(l).getInt("status") == 1){
                    numberOfCoins += coinsPerQuestion;
                }
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        String congratulationText = "";

        // The "awesome" prefix appears only when at least one coin was won.
        if(numberOfCoins > 0){
            congratulationText = String.format(Locale.US, getResources().getString(R.string.video_awesome_text)) + " ";
        }

        // Daily homework shows its bonus in the text. Revision homework shows lastQuestionIndex,
        // which holds that bonus. Without homework only the coin count is shown.
        if(hasDailyHomework || hasRevisionHomework){

            if(hasDailyHomework){
                congratulationText += String.format(Locale.US, getResources().getString(R.string.video_coins_won_text2),numberOfCoins, dailyBonusCoins);
            }else if(hasRevisionHomework){
                congratulationText += String.format(Locale.US, getResources().getString(R.string.video_coins_won_text2),numberOfCoins, lastQuestionIndex);
            }
        }else{
            congratulationText += String.format(Locale.US, getResources().getString(R.string.video_coins_won_text1),numberOfCoins);
        }

        ((TextView) findViewById(R.id.coinWonDialogText)).setText(congratulationText);
        //Clicks on the container are consumed and do nothing
        findViewById(R.id.coinsWonDiaologInnerContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        //Clicking outside
        findViewById(R.id.coinsWonDialogBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // OK hides the dialog and the question views, then goes back the usual way.
        findViewById(R.id.okCoinWonDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dividerView.setVisibility(View.GONE);
                answerLayout.setVisibility(View.GONE);
                findViewById(R.id.coinsWonDialogBox).setVisibility(View.GONE);
                onBackPressed();
            }
        });

        // Listeners are set before the dialog is shown, so the first tap is already handled.
        findViewById(R.id.coinsWonDialogBox).setVisibility(View.VISIBLE);

    }

    /**
     * After finishing, lessons outside a course show an interstitial 300 ms later, picked by how
     * new the user is: day 0, week 0 or other.
     */
    @Override
    public void finish() {
        super.finish();
        if(courseId == 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    boolean isDayZero = CAUtility.isADayZeroUser(getApplicationContext());
                    boolean isWeek0 = CAUtility.isAWeekZeroUser(getApplicationContext());

                    if (isDayZero) {
                        AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_other");
                    } else if(isWeek0){
                        AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_other");
                    }else {
                        AdsSingletonClass.showAD(getApplicationContext(), "interstitial_unlimited_practice_key");
                    }
                }
            }, 300);
        }

    }

    /**
     * Opens the next unshown quiz slot, or ends the game when none remain. The timers of the
     * previous question are stopped first.
     */
    public final void advanceToNextQuestion() {
        animationStartDelay = 0;
        // The cancels run in one try, so if one timer is null the cancels after it are skipped.
        try{
            delayTimer.cancel();
            progressTimer.cancel();
            hideTimer.cancel();
            if(slideAnimation!= null){
                slideAnimation.cancel();
            }
        } catch (Exception e){
            CAUtility.printStackTrace("VideoDetails",e);
        }

        // Every button is re-enabled and reset to blue before the next question is set up.
        answerButton1.setEnabled(true);
        answerButton2.setEnabled(true);
        answerButton3.setEnabled(true);

        choiceButton1.setEnabled(true);
        continueButton.setEnabled(true);
        choiceButton3.setEnabled(true);

        choiceButton1.setBackgroundResource(R.color.ca_blue);
        continueButton.setBackgroundResource(R.color.ca_blue);
        choiceButton3.setBackgroundResource(R.color.ca_blue);

        if (hasSubtitles && !isLandscape()) {
            bottomPanel.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
        }

        // Hides the startup layout.
        bottomLayout2.setVisibility(View.GONE);

        // A slot is open when its index is not in answerIds and its button has text. loadQuestions
        // blanks the buttons of unused slots, so those count as done. For example, with 2
        // questions only buttons 2 and 3 open.
        if (!answerIds.contains(questionsArray.length() - 2) && !answerButton1.getText().toString().equalsIgnoreCase("")) {
            showQuestion(questionsArray.length() - 2);
            QuestionLayout.setBackgroundResource(R.color.ca_yellow);
        } else if (!answerIds.contains(questionsArray.length() - 1) && !answerButton2.getText().toString().equalsIgnoreCase("")) {
            QuestionLayout.setBackgroundResource(R.color.ca_peace);
            showQuestion(questionsArray.length() -1);
        } else if (!answerIds.contains(questionsArray.length()) && !answerButton3.getText().toString().equalsIgnoreCase("")) {
            QuestionLayout.setBackgroundResource(R.color.ca_purple);
            showQuestion(questionsArray.length());
        }else {
            // All slots are done: the quiz closes, homework is recorded, and endGame stores coins
            // and shows the dialog.
            answerLayout.setVisibility(View.GONE);
            if (hasSubtitles && !isLandscape()) {
                bottomPanel.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }

            bottomLayout2.setVisibility(View.GONE);


            if (hasDailyHomework) {
                updateHomeworkCompletion("normal");
            }

            if (hasRevisionHomework) {
                updateHomeworkCompletion("revision");
            }

            endGame();
        }
    }

    /**
     * Shows the overflow menu anchored on menuAnchor. Items are matched by id, and copy link puts
     * APP_LINK_URI on the clipboard.
     */
    public final void showArticleOptionsMenu() {
        // Creating the instance of PopupMenu
        final PopupMenu menu = new PopupMenu(VideoDetailsNew.this, menuAnchor);

        menu.inflate(R.menu.article_option_menu);
        // Items at positions 0 and 2 of the inflated menu are hidden by position.
        menu.getMenu().getItem(0).setVisible(false);
        menu.getMenu().getItem(2).setVisible(false);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                menu.dismiss();
                int itemId = menuItem.getItemId();
                if (itemId == R.id.copyLinkButton) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(VideoDetailsNew.this.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Copied Text", APP_LINK_URI);
                    clipboard.setPrimaryClip(clip);
                    CAUtility.showToast(getString(R.string.forum_question_link_copied));
                } else if (itemId == R.id.shareQuestionLinkButton) {
                    showShareLayout();
                } else if (itemId == R.id.sourceButton) {
                    showSourceDialog();
                }
                // Returning false does not mark the click as handled. The menu is already
                // dismissed above.
                return false;
            }
        });
        // MenuPopupHelper is used so the icons are shown, which PopupMenu alone does not force.
        MenuPopupHelper menuHelper = new MenuPopupHelper(VideoDetailsNew.this, (MenuBuilder) menu.getMenu(), menuAnchor);
        menuHelper.setForceShowIcon(true);
        // Showing a popup on a destroyed activity would fail, so the check comes first.
        if (!CAUtility.isActivityDestroyed(VideoDetailsNew.this)) {
            menuHelper.show();
        }
    }

    /**
     * Timer started in onPrepared that calls onBufferingUpdate every 50 ms. onPrepared replaces it
     * on each call. Back press and onDestroy cancel it.
     */
    public Timer bufferTimer;
    /**
     * True while an ad plays, so progressUpdater stops and hides the subtitle controls.
     */
    public boolean resultShown;
    /**
     * Its text is the email share subject.
     */
    public TextView heading;

    /**
     * Reports only the daily homework flag. Revision homework is not included.
     */
    @Override
    public boolean isHomeWork() {
        return hasDailyHomework;
    }

    /**
     * The header slides in only when it is gone and the video has not completed.
     * TopBarAnimationListener makes it visible when the slide ends.
     */
    public final void showTopHeader() {
        if (findViewById(R.id.topHeader).getVisibility() == View.GONE
            && !isAnswerLocked) {
            TopBarAnimationListener topBarAnimationListener = new TopBarAnimationListener();

            Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in_200ms);
            anim1.setAnimationListener(topBarAnimationListener);
            findViewById(R.id.topHeader).startAnimation(anim1);
        }
    }

    /**
     * Paints the result of the last shown question on its slot, then shrinks layoutToSlide from
     * full width to one third. SlideOutListener gets the layout and index to finish up.
     */
    public final void showAnswerResult(final View layoutToSlide) {

        // The slot is found from the last index in answerIds, and the outcome from the last
        // answerHistory entry.
        int currentAnsId = answerIds.get(answerIds.size() - 1);

        if (!isPlaying) {
            if (currentAnsId == questionsArray.length() - 2) {
                // An outcome of 1 gives green, the done icon and coinsPerQuestion coins. Anything
                // else gives red, the clear icon and 0 coins. The same pattern applies to each
                // slot.
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    answerButton1.setBackgroundResource(R.color.ca_green);
                    closeButton.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton1.setBackgroundResource(R.color.ca_red);
                    closeButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            } else if (currentAnsId == questionsArray.length() - 1) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    answerButton2.setBackgroundResource(R.color.ca_green);
                    playPauseButton.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton2.setBackgroundResource(R.color.ca_red);
                    playPauseButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            } else if (currentAnsId == questionsArray.length()) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    answerButton3.setBackgroundResource(R.color.ca_green);
                    thumbnailImage.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton3.setBackgroundResource(R.color.ca_red);
                    thumbnailImage.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
        } else {
            // This branch hides the slot icon and coin label and reads lastAnswerResult instead of
            // answerHistory.
            if (currentAnsId == questionsArray.length() - 2) {
                closeButton.setVisibility(View.INVISIBLE);
                coinText1.setVisibility(View.INVISIBLE);
                if (lastAnswerResult == 1) {
                    answerButton1.setBackgroundResource(R.color.ca_green);
                    closeButton.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton1.setBackgroundResource(R.color.ca_red);
                    closeButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText1.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            } else if (currentAnsId == questionsArray.length() - 1) {
                playPauseButton.setVisibility(View.INVISIBLE);
                coinText2.setVisibility(View.INVISIBLE);

                if (lastAnswerResult == 1) {
                    answerButton2.setBackgroundResource(R.color.ca_green);
                    playPauseButton.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton2.setBackgroundResource(R.color.ca_red);
                    playPauseButton.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText2.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            } else if (currentAnsId == questionsArray.length()) {
                thumbnailImage.setVisibility(View.INVISIBLE);
                coinText3.setVisibility(View.INVISIBLE);

                if (lastAnswerResult == 1) {
                    answerButton3.setBackgroundResource(R.color.ca_green);
                    thumbnailImage.setImageResource(R.drawable.ic_done_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coinsPerQuestion));
                } else {
                    answerButton3.setBackgroundResource(R.color.ca_red);
                    thumbnailImage.setImageResource(R.drawable.ic_clear_white_24dp);
                    coinText3.setText(String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0));
                }
            }
        }

        // The question panel closes so the shrinking slot layout can be seen.
        QuestionLayout.setVisibility(View.GONE);
        answerLayout.setVisibility(View.VISIBLE);
        layoutToSlide.setVisibility(View.VISIBLE);
        // For example, a 360dp screen at density 3 animates the width from 1080 px to 360 px in
        // 300 ms.
        final int width = (int) (screenWidthDp * screenDensity * 1f / 3);
        ValueAnimator anims = ValueAnimator.ofInt((int) (screenWidthDp * screenDensity), width);
        anims.setDuration(300);
        anims.setStartDelay(0);

        anims.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                layoutToSlide.getLayoutParams().width = animatedValue;
                // Height grows in step with width. It ends at 100 * screenDensity and starts
                // three times that.
                layoutToSlide.getLayoutParams().height = (int) ((float) animatedValue * 100f * screenDensity / (float) width);
                layoutToSlide.requestLayout();
            }
        });
        // The listener gets the slot index so it can act on the right slot when the shrink ends.
        anims.addListener(new SlideOutListener(this, layoutToSlide, currentAnsId));
        anims.start();
    }

    /**
     * Moves a slot layout up from its bottom position, anchors it to the top, then widens it to
     * full width. When that ends the question panel appears and, for a new question, the timer bar
     * starts.
     */
    public final void slideAndResizeView(final View layoutToSlide) {

        // The distance is 100dp minus 70% of the screen height in portrait, or minus the full
        // height in landscape. For example, a 640dp high screen at density 3 gives 300 - 1344 =
        // -1044 px.
        float yTranslate = 100f * screenDensity - 0.7f * progressWidth * screenDensity;
        if (isLandscape())
            yTranslate = 100f * screenDensity - progressWidth * screenDensity;
        TranslateAnimation slideAnim = new TranslateAnim(0, 0, 0, yTranslate);

        slideAnim.setStartOffset(0);
        slideAnim.setDuration(300);
        slideAnim.setFillAfter(true);

        slideAnim.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationEnd(Animation animation) {
                layoutToSlide.clearAnimation();
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) layoutToSlide.getLayoutParams();
                // Once the slide is done the layout is re-anchored to the top, so it stays there
                // after clearAnimation drops the translation.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                layoutToSlide.setLayoutParams(params);

                // Shrinks from the current measured width to screenWidthDp * screenDensity.
                ValueAnimator anims = ValueAnimator.ofInt(layoutToSlide.getWidth(),
                        (int) (screenWidthDp * screenDensity));
                // The widen takes 300 ms and starts at once.
                anims.setDuration(300);
                anims.setStartDelay(0);

                anims.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                        layoutToSlide.getLayoutParams().width = animatedValue;
                        // screenDensity cancels out, so height = width * progressWidth /
                        // screenWidthDp, scaled by 0.7 unless isLandscape.
                        layoutToSlide.getLayoutParams().height = (int) ((float) animatedValue * progressWidth
                                * screenDensity * 0.7f
                                / (screenWidthDp * screenDensity));
                        if (isLandscape())
                            layoutToSlide.getLayoutParams().height = (int) ((float) animatedValue
                                    * progressWidth * screenDensity
                                    / (screenWidthDp * screenDensity));
                        layoutToSlide.requestLayout();
                    }
                });
                anims.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The slot layout is hidden and the question panel takes its place.
                        layoutToSlide.clearAnimation();
                        layoutToSlide.setVisibility(View.INVISIBLE);
                        isFullscreen = true;
                        QuestionLayout.setVisibility(View.VISIBLE);
                        // lastAnswerResult 0 means a fresh question, so the timer bar starts. Any
                        // other value hides the timer container.
                        if (lastAnswerResult == 0) {
                            startProgressAnimation();
                        } else {
                            answerContainer.clearAnimation();
                            answerContainer.setVisibility(View.GONE);
                        }

                        // In portrait the view scrolls down to the question. In landscape it
                        // scrolls up.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        } else {
                            scrollView.fullScroll(View.FOCUS_UP);
                        }
                    }
                });
                anims.start();
            }
        });
        layoutToSlide.startAnimation(slideAnim);
    }

    /**
     * Fills the source dialog and shows it. The OK button and taps outside the inner box close it.
     */
    public final void showSourceDialog() {

        TextView dialogText1 = findViewById(R.id.sourceDialogText1);
        TextView dialogText2 = findViewById(R.id.sourceDialogText2);

        // A null, empty or "null" source falls back to a fixed source name. The "null" check comes
        // first and is false for null, so the null check after it still guards isEmpty.
        if ("null".equalsIgnoreCase(videoSource) || videoSource == null || "".equals(videoSource) || videoSource.isEmpty()) {
            dialogText1.setText("Video Source : Northwind Media");
            dialogText2.setText("Image Source : Northwind Media");
        } else {
            dialogText1.setText("Video Source : " + videoSource);
            dialogText2.setText("Image Source : " + videoSource);
        }

        // OK only hides the dialog box.
        findViewById(R.id.okSourceDialog).setOnClickListener(view -> findViewById(R.id.sourceDialogBox).setVisibility(View.GONE));

        // Swallows taps so that only taps outside the inner box close the dialog.
        findViewById(R.id.sourceDiaologInnerContainer).setOnClickListener(view -> {

        });

        // A tap outside the inner box hides the dialog.
        findViewById(R.id.sourceDialogBox).setOnClickListener(view -> findViewById(R.id.sourceDialogBox).setVisibility(View.GONE));

        findViewById(R.id.sourceDialogBox).setVisibility(View.VISIBLE);

    }

    /**
     * Makes the header visible only when its slide-in ends.
     */
    private final class TopBarAnimationListener extends CAAnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
            super.onAnimationEnd(animation);
            findViewById(R.id.topHeader).setVisibility(View.VISIBLE);
        }
    }

	public ImageView fullscreenIcon, nextIcon;
	public TextView coinImageText;
	/**
	 * Advanced by 50 every 50 ms on the hideTimer thread, so it counts the elapsed ms while the
	 * timer bar runs.
	 */
	public int playbackPosition = 0;
	public int videoType;
	public boolean isDownload;
	public boolean isMultipleChoice;

	/**
	 * Builds a 320x50 banner request with targeting values and picks the ad unit by how new the
	 * user is. It does nothing when ads are disabled.
	 */
	public void loadNewBannerAd(){
		if(!CAUtility.isAdEnabled(getApplicationContext())){
			return;
		}

		//banner
		String locale = Defaults.getInstance(CAApplication.getApplication()).fromLanguage;
		// The resettable device id and the avatar preference are sent as custom targeting.
		String deviceId =  Preferences.get(CAApplication.getApplication(), "RESETABLE_DEVICE_ID", "");
		Log.d("TrackingShould", "Inside loadNewbanner: "+locale+ " ; "+ deviceId);

		// The avatar name sets the gender. Without one, a random draw picks either value half the
		// time each.
		String FROM_AVATARS = Preferences.get(CAApplication.getApplication(), "FROM_AVATARS", "");
		String gender = "";
		if(FROM_AVATARS.contains("avatar_m")){
			gender = "Male";
		} else if(FROM_AVATARS.contains("avatar_f")){
			gender = "Female";
		} else {
			Random rand = new Random();

			int rand_int = rand.nextInt(100);
			if(rand_int < 50){
				gender = "Male";
			} else {
				gender = "Female";
			}

		}

		// Special characters are replaced in the reason before it is used as a targeting value.
		String reasonForAds = Preferences.get(CAApplication.getApplication(), "WHY_LEARN_ENGLISH_COMPLETE_REASON", "");
		if(!TextUtils.isEmpty(reasonForAds)){
			reasonForAds = CAUtility.replaceSpecailCharacters(reasonForAds);
		};
		int daysSinceInstall = CAUtility.daysSinceInstall(CAApplication.getApplication());
		String appVersion = CAUtility.getAppVersion();
		// The old banner view is removed so repeated calls do not stack banners.
		adContainer.removeAllViews();

		// The request is built for the male case. The female case below builds a full replacement
		// with the female gender setting.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
				.setGender(AdRequest.GENDER_MALE)
				.addTestDevice("6F81ACDA3C9BC080AB9E433421FD95DA")
				.addTestDevice("225D4DF22CA4879234CD98DA2A634753")
				.addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
				.addTestDevice("8EC2D2F9D414E6845AD05C4B85D68DB0")
				.addCustomTargeting("User_Lang", locale)
				.addCustomTargeting("idtype", "adid")
				.addCustomTargeting("Activity", "video:"+lessonId)
				.addCustomTargeting("User_Gender", gender)
				.addCustomTargeting("rdid", deviceId)
				.addCustomTargeting("Why_Learn_English", reasonForAds)
				.addCustomTargeting("Avatar", FROM_AVATARS)
				.addCustomTargeting("daysSinceInstall", ""+daysSinceInstall)
				.addCustomTargeting("appVersion", appVersion)
				.build();

		if(gender.equals("Female")) {
			adRequest = new PublisherAdRequest.Builder()
					.setGender(AdRequest.GENDER_FEMALE)
					.addTestDevice("6F81ACDA3C9BC080AB9E433421FD95DA")
					.addTestDevice("225D4DF22CA4879234CD98DA2A634753")
					.addTestDevice("9BC0CAFA606897835FBF24A8C235B3D1")
					.addTestDevice("8EC2D2F9D414E6845AD05C4B85D68DB0")
					.addCustomTargeting("User_Lang", locale)
					.addCustomTargeting("User_Gender", gender)
					.addCustomTargeting("idtype", "adid")
					.addCustomTargeting("Activity", "video:"+lessonId)
					.addCustomTargeting("rdid", deviceId)
					.addCustomTargeting("Why_Learn_English", reasonForAds)
					.addCustomTargeting("Avatar", FROM_AVATARS)
					.addCustomTargeting("daysSinceInstall", ""+daysSinceInstall)
					.addCustomTargeting("appVersion", appVersion)
					.build();
		}

		// The banner view is built on the application context, not on the activity.
		PublisherAdView mPublisherAdView = new PublisherAdView(CAApplication.getApplication());
		mPublisherAdView.setAdSizes(new AdSize(320, 50));
		boolean isADayZeroUser = CAUtility.isADayZeroUser(CAApplication.getApplication());
		boolean isAWeekZeroUser = CAUtility.isAWeekZeroUser(CAApplication.getApplication());

		// Ad unit ids come from the "BANNER_ADS_DFP" preference. Each key that is missing, or
		// invalid JSON, keeps the fixed default for that group.
		String jsonString = Preferences.get( getApplicationContext(), "BANNER_ADS_DFP", "{}");
		JSONObject dfpJsonObject = new JSONObject();

		try{
			dfpJsonObject = new JSONObject(jsonString);
		}catch (JSONException e){
			e.printStackTrace();
		}

		String dayValue = "/AD_NETWORK_ID/B_HEDay0_a_lessonend";
		if(dfpJsonObject.has("banner_video_0")) {
			try {
				dayValue = dfpJsonObject.getString("banner_video_0");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String weekValue = "/AD_NETWORK_ID/B_HEDay7_a_lessonend";
		if(dfpJsonObject.has("banner_video_7")) {
			try {
				weekValue = dfpJsonObject.getString("banner_video_7");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String otherValue = "/AD_NETWORK_ID/B_HEOld_a_lessonend";
		if(dfpJsonObject.has("banner_video_old")) {
			try {
				otherValue = dfpJsonObject.getString("banner_video_old");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Day-zero users get the day unit, week-zero users the week unit, and everyone else the
		// general unit.
		if(isADayZeroUser)
		{
			Log.d("LessonBannerAds", "if - day 0");
			mPublisherAdView.setAdUnitId(dayValue);
		}
		else if(isAWeekZeroUser)
		{
			Log.d("LessonBannerAds", "if - week 0");
			mPublisherAdView.setAdUnitId(weekValue);
		}
		else
		{
			Log.d("LessonBannerAds", " other");
			mPublisherAdView.setAdUnitId(otherValue);
		}
		// The same choice as above, kept in a final local so the listener can report events
		// against the unit used.
		final String adUnit = isADayZeroUser ? dayValue : (isAWeekZeroUser ? weekValue : otherValue);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		adContainer.addView(mPublisherAdView,layoutParams);
		adContainer.setGravity(Gravity.CENTER);
		// The request-placed event is sent before loadAd.
		CAAnalyticsUtility.sendAdRequestplaced(getApplicationContext(),"Video",adUnit);
		mPublisherAdView.loadAd(adRequest);
		// The listener only forwards load, failure and click events to analytics.
		mPublisherAdView.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
			}

			@Override
			public void onAdFailedToLoad(int i) {
				super.onAdFailedToLoad(i);
				Log.d("EndLessonBanner", "banner failed ");
				CAAnalyticsUtility.sendAdFailedEvent(getApplicationContext(),"Video",adUnit,i);
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				CAAnalyticsUtility.sendBannerAdClickedEvent(getApplicationContext(),"Video",adUnit);
			}

			@Override
			public void onAdLoaded() {
				Log.d("EndLessonBanner", "banner loaded "+ this);
				super.onAdLoaded();
				CAAnalyticsUtility.sendAdLoadedEvent(getApplicationContext(),"Video", adUnit);
			}
		});
	}

	/**
	 * Starts the answer clock for a post-video question: the bar slides over animationDuration,
	 * delayTimer fires the timeout, hideTimer counts elapsed ms, and progressTimer starts blinking
	 * near the end.
	 */
	public final void startProgressAnimation() {
		// In portrait the bar moves 70% of the screen height, and in landscape the full height.
		float animMoveDistance = progressWidth * screenDensity * 0.70f;

		if (isLandscape()) {
			animMoveDistance = progressWidth * screenDensity;
		}

		slideAnimation = new TranslateAnim(0, 0, 0, animMoveDistance);
		slideAnimation.setStartOffset(0);
		slideAnimation.setDuration(animationDuration);
		// fillAfter holds the bar at its end point when the slide finishes.
		slideAnimation.setFillAfter(true);
		answerContainer.setVisibility(View.VISIBLE);
		answerContainer.startAnimation(slideAnimation);

		// Scheduled only when the slide lasts at least as long as the start delay. With the
		// defaults (20000 and 0) answerNotGivenInTime runs 20000 ms in, just as the slide ends.
		if(animationDuration >= animationStartDelay){
			// Timer callbacks run off the UI thread, so answerNotGivenInTime is posted back to it.
			// Math.max keeps the delay at 0 or more.
			delayTimer = new Timer();
			delayTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							answerNotGivenInTime();
						}
					});
				}
			}, Math.max(0, animationDuration - animationStartDelay));
		}

		// Counts 50 ms steps into playbackPosition from a fresh timer on each call.
		hideTimer = new Timer();
		hideTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				playbackPosition = playbackPosition + 50;
			}
		}, 0, 50);

		// Blink the bottom bar once the blink delay has passed
		progressTimer = new Timer();
		// With the defaults, blinking starts at 17000 ms and toggles every 100 ms, about 30 times
		// before the 20000 ms timeout.
		progressTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// blinkState alternates the bar between dark and red on each tick.
						if(blinkState == 0) {
							answerContainer.setBackgroundResource(R.color.black_22);
							blinkState = 1;
						} else {
							answerContainer.setBackgroundResource(R.color.ca_red);
							blinkState = 0;
						}
					}
				});
			}
		}, Math.max(blinkDelay - animationStartDelay,0), 100);
	}

	/**
	 * Shows the coin count, then after 600 ms slides it up by twice halfScreenHeight over 300 ms.
	 * On devices that cannot animate, a short fade follows.
	 */
	public final void showSlideAnimation() {
		coinImageText.setVisibility(View.VISIBLE);
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0-(halfScreenHeight*2)); 
		animation.setStartOffset(600); 
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setInterpolator(new LinearInterpolator());
		animation.setAnimationListener(new CAAnimationListener() {
			
			@Override
			public void onAnimationEnd(Animation animation) {
				coinImageText.clearAnimation();
				coinImageText.setVisibility(View.GONE);
				// Devices limited by DeviceUtility get the one-second fade instead of the sparkle
				// sequence.
				if(!DeviceUtility.canAnimate(VideoDetailsNew.this)) {
					showMinimalAnimationForLessons2();
				}
			}
		});
		coinImageText.startAnimation(animation);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Order matters: an open share sheet closes first, a question in progress is handled next, and
	 * only then does the screen close.
	 */
	@Override
	public void onBackPressed() {
		// Back closes only the share sheet.
		if(shareLayout.getVisibility() == View.VISIBLE){
			hideShareLayout();
			return;
		}

		// With the options already disabled, back shows the result instead of leaving.
		if(isMultipleChoice && !choiceButton1.isEnabled()){
			showResultLayoutForIndex();
			return;
		}

		// Back during an open question clicks a slot other than backAction, so leaving counts as a
		// wrong answer. backAction 1 clicks slot 2, and backAction 2 or 3 clicks slot 1.
		if(isMultipleChoice) {
			fromBackPress = true;
			if (backAction == 1) {
				if (Build.VERSION.SDK_INT >= 15) {
					continueButton.callOnClick();
				} else {
					continueButton.performClick();
				}
			} else if (backAction == 2) {
				if (Build.VERSION.SDK_INT >= 15) {
					choiceButton1.callOnClick();
				} else {
					choiceButton1.performClick();
				}
			} else if (backAction == 3) {
				if (Build.VERSION.SDK_INT >= 15) {
					choiceButton1.callOnClick();
				} else {
					choiceButton1.performClick();
				}
			}
		}else {

			// A screen opened from a link, left with the system back key and not started from
			// inside the app, finishes its whole task instead of returning.
			boolean started = getIntent().getBooleanExtra("isFromLink", false);

			String isCalledFromApp = "";
			// A missing "isCalledFromApp" extra counts as "false".
			if(getIntent().getExtras().containsKey("isCalledFromApp")){
				isCalledFromApp = getIntent().getStringExtra("isCalledFromApp");
			} else {
				isCalledFromApp = "false";
			}

			Log.d("ArticleBackPress", "isFromLink is ; " + started + " ; " + fromBackPress);

			if (started && !fromBackPress && isCalledFromApp.equals("false")) {
				ActivityCompat.finishAffinity(this);
			} else {
				// From practice, the player is released, then the screen either returns a result
				// or runs the shared-element return transition.
				if (calledFromPractice && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					try{
						if(videoPlayer != null) {
							videoPlayer.releasePlayer();
						}
					} catch (Exception e){
						if (CAUtility.isDebugModeOn) {
							e.printStackTrace();
						}
					}


					if (finishWithResult){
						setResult(Activity.RESULT_OK);
						finish();
					} else {
						// In portrait the thumbnail is shown again and the video hidden, so the
						// return transition animates the image.
						if (!isLandscape()) {
							findViewById(R.id.articleImage).setVisibility(View.VISIBLE);
							findViewById(R.id.videoLayout).setVisibility(View.GONE);
						}
						exoPlayerView.setVisibility(View.GONE);

						finishAfterTransition();
					}

				} else {
					// Other callers get the normal back with a reverse slide.
					super.onBackPressed();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			}
			// Runs on every non-question exit path. The timer may be null, and the exception is
			// only logged.
			try {
				autoFinishTimer.cancel();
				autoFinishTimer = null;
			} catch (Exception e) {
				CAUtility.printStackTrace("VideoDetails", e);
			}
			// Stops any spoken word and releases the player. On the practice path the release runs
			// a second time.
			CATTSUtility.stopSpeakingLearningLanguageWords();
			if(videoPlayer != null) {
				videoPlayer.releasePlayer();
			}

			try {
				bufferTimer.cancel();
				bufferTimer = null;
			} catch(Exception e) {

			}

			// Reset so a later system back is judged on its own.
			fromBackPress = false;

		}
	}

	/**
	 * Handles a correct answer in the post-video quiz: it records [index, 1], colours the chosen
	 * slot green, adds coins, flags the question, writes status 1 and plays the coin animation.
	 */
	public final void onCorrect(int id) {
		ArrayList<Integer> data = new ArrayList<Integer>();
		data.add(answerIds.get(answerIds.size() - 1));// current questionId
		data.add(1);
		answerHistory.add(data);
		String answerName = "";
		if(id == 1) {
			choiceButton1.setBackgroundResource(R.color.ca_green);
			answerName = choiceButton1.getText().toString();
		} else if(id == 2) {
			continueButton.setBackgroundResource(R.color.ca_green);
			answerName = continueButton.getText().toString();
		} else if(id == 3) {
			choiceButton3.setBackgroundResource(R.color.ca_green);
			answerName = choiceButton3.getText().toString();
		}

		// The coins are counted here and in markQuestionCorrect's status flag. The dialog total
		// comes from the flags.
		coinsEarned = coinsEarned + coinsPerQuestion;
		markQuestionCorrect(currentQuestionId);
		if (analyticsFlag.toLowerCase().equals("yes")) {
			CAAnalyticsUtility.sendActivityQuestionAnalytics(getApplicationContext(), "Video", videoId, String.valueOf(currentQuestionId), 1, answerName);
		}

		answerName = answerName.substring(0, Math.min(answerName.length(), 31));
		if (firebaseAnalytics != null) {
			Bundle firebasebundle = new Bundle();
			firebasebundle.putString("actvity_id", videoId);
			firebasebundle.putString("question_id", String.valueOf(currentQuestionId));
			firebasebundle.putString("response", answerName);
			firebasebundle.putString("isCorrect", "1");
			firebaseAnalytics.logEvent("Video_question_response", firebasebundle);
		}

		// The database write runs on a worker thread so the UI does not wait.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					database.updateVideoQuestionStatus(videoId, "" + currentQuestionId, 1, courseId);
				} catch (Exception e) {
					CAUtility.printStackTrace("VideoDetails", e);
				}
			}
		}).start();

		// The animation shows coinsPerQuestion as the amount won.
		runCoinAnimation(String.valueOf(coinsPerQuestion));
	}

	/**
	 * Reached from the MediaPlayer callback or from PlayerControl.complete with a null player. The
	 * subtitle loop stops before the questions take over.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.d("VideoStream", "onCompletion videoNative ");
		if (progressHandler != null) {
			progressHandler.removeCallbacks(progressUpdater);
			progressHandler = null;
		}

		if (firebaseAnalytics != null) {
			Bundle firebasebundle = new Bundle();
			// The end event id is alternateId or lessonId when videoType is not 0, and lessonId
			// otherwise.
			if (videoType != 0) {
				firebasebundle.putString("id", "" + (alternateId > 0 ? alternateId : Integer.valueOf(lessonId).intValue()));
			} else {
				firebasebundle.putString("id", lessonId);
			}
			Log.d("VideoEventsNew", "called 601 ");
			firebaseAnalytics.logEvent("VideoViewEnd", firebasebundle);
		}

		// After completion the header no longer slides back in.
		isAnswerLocked = true;

		// Check if questions are linked
		if (questions != null && questions.length() > 0) {
			controlsLayout.setVisibility(View.VISIBLE);
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					// answerRecorded makes sure the first slot opens automatically only once, even
					// if completion is reported again.
					if (!answerRecorded) {
						answerRecorded = true;
						if (Build.VERSION.SDK_INT >= 15) {
							answerButton1.callOnClick();
						} else {
							answerButton1.performClick();
						}
					}
					// The header is hidden 200 ms later, after the scroll has started.
					new Handler(getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							hideTopHeader();
						}
					}, 200);
				}
			});
		} else {
			// Without questions, homework and the daily task are recorded here directly, because
			// endGame never runs.
			if (hasDailyHomework) {
				updateHomeworkCompletion("normal");
			}

			if (hasRevisionHomework) {
				updateHomeworkCompletion("revision");
			}

			updateDailyTask();
		}

		// Hides the startup layout.
		bottomLayout2.setVisibility(View.GONE);

		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});

		// In landscape a back icon appears that finishes the screen.
		if (isLandscape()) {
			findViewById(R.id.questionBackIcon).setVisibility(View.VISIBLE);
			findViewById(R.id.questionBackIcon).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.left_in, R.anim.right_out);
				}
			});
		}
	}

    // True when the dictionary file for word meanings is available on the device.
    public static boolean isActive = false;

    /**
     * cachedTitle and the fields below are set or read in only a few places.
     */
    public String cachedTitle;
    public TextView coinWonFeedbackText;
    public Handler uiHandler;
    public Runnable playbackTicker;
    public boolean playbackStarted;
    /**
     * The same map object as subtitleCues, assigned together in onCreate.
     */
    public NavigableMap<Long, String> mSubtitles;
    /**
     * The "source" extra, shown by showSourceDialog.
     */
    public String videoSource;
    public ImageView playPause;
    public TextView answerText;
    /**
     * Parsed from the "videoData" extra for interview videos. When set, the id and title come from
     * it, subtitles and video use INTERVIEW_VIDEO_PATH, and LoadVideoDataTask is not started.
     */
    public JSONObject videoData = null;

    // Set when there is no subtitle file to load.
    public boolean forceHideSubtitles = false;

    public boolean isDownloaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_details_new);
         // Root of the share links.
         BASE_URL = Uri.parse("https://app.example/video/");

        answerText2 = (TextView) this.findViewById(R.id.spannableTextView);
        backIcon = (RelativeLayout) this.findViewById(R.id.backIcon);

        normalLayout = (RelativeLayout) this.findViewById(R.id.rootView);

        scrollView = (ScrollView) this.findViewById(R.id.scrollView);
        exoPlayerView = (PlayerView)
                findViewById(R.id.playerView);

        myWebView = (CustomWebView) findViewById(R.id.myWebView);

        adContainer = (RelativeLayout) findViewById(R.id.adRV);
        playPause = (ImageView) findViewById(R.id.playPause);
        // Created early so the loop can be started as soon as the player reports ready.
        progressHandler = new Handler();
        forwardButton = (ImageView) findViewById(R.id.left);
        backwardButton = (ImageView) findViewById(R.id.right);
        // Subtitle stepping stays off until both the cues and the player are ready.
        forwardButton.setEnabled(false);
        backwardButton.setEnabled(false);
        answerText = (TextView) findViewById(R.id.meaningTv);
        controlsContainer = (RelativeLayout) findViewById(R.id.footerInnerContainer);
        listenIcon = (ImageView) findViewById(R.id.listenIcon);
        nextLabel = (TextView) findViewById(R.id.wordTv);
        coverImage = (ImageView) findViewById(R.id.detailedMeaningButton);
        // Created before any question code can run, because answerNotGivenInTime and
        // showAnswerResult index into them.
        answerIds = new ArrayList<Integer>();
        answerHistory = new ArrayList<ArrayList<Integer>>();
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        shareScrollView = (ScrollView) findViewById(R.id.shareInnerLayout);
        feedbackLayout = (LinearLayout) findViewById(R.id.whatsapp);
        answerLayout2 = (LinearLayout) findViewById(R.id.messenger);
        optionLayout = (LinearLayout) findViewById(R.id.sms);
        bottomLayout3 = (LinearLayout) findViewById(R.id.email);
        bottomLayout4 = (LinearLayout) findViewById(R.id.twitter);
        controlsLayout2 = (LinearLayout) findViewById(R.id.facebook);
        // Tapping the dim area around the share sheet closes it.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareLayout();
            }
        });
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        answerButton1 = (Button) findViewById(R.id.question1);
        answerButton2 = (Button) findViewById(R.id.question2);
        answerButton3 = (Button) findViewById(R.id.question3);
        closeButton = (ImageView) findViewById(R.id.questionIcon1);
        playPauseButton = (ImageView) findViewById(R.id.questionIcon2);
        thumbnailImage = (ImageView) findViewById(R.id.questionIcon3);
        coinText1 = (TextView) findViewById(R.id.coinText1);
        coinText2 = (TextView) findViewById(R.id.coinText2);
        coinText3 = (TextView) findViewById(R.id.coinText3);

        // Tablets get a 20sp title.
        if(CAUtility.isTablet(this)){
            TextView title = (TextView) findViewById(R.id.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }

        answerLayout = (RelativeLayout) findViewById(R.id.questionContainer);
        controlsLayout = (RelativeLayout) findViewById(R.id.questionOuterContainer);
        bottomLayout = (LinearLayout) findViewById(R.id.question1LayoutAnimation);
        completeLayoutTwo = (LinearLayout) findViewById(R.id.question2LayoutAnimation);
        completeLayoutThree = (LinearLayout) findViewById(R.id.question3LayoutAnimation);
        QuestionLayout = (RelativeLayout) findViewById(R.id.QuestionLayout);
        answerContainer = (LinearLayout) findViewById(R.id.questionTimerLayout);
        questionText = (TextView) findViewById(R.id.questionText);
        choiceButton1 = (Button) findViewById(R.id.option1);
        continueButton = (Button) findViewById(R.id.option2);
        choiceButton3 = (Button) findViewById(R.id.option3);
        closeQuestion = (TextView) findViewById(R.id.closeQuestion);
        bottomPanel = (RelativeLayout) findViewById(R.id.footer);
        bottomBar = (LinearLayout) findViewById(R.id.footer_shadow);
        coinImageText = (TextView) findViewById(R.id.coinImage);
        coinWonFeedbackText = (TextView) findViewById(R.id.coinWonFeedBackText);
        overlayFrame = (FrameLayout) findViewById(R.id.sparkleLayout);
        nextIcon = (ImageView) findViewById(R.id.sparkle1);
        fullscreenIcon = (ImageView) findViewById(R.id.sparkle2);
        playIcon = (ImageView) findViewById(R.id.sparkle3);
        progressBar = (ProgressBarCircular) findViewById(R.id.progressBarCircular);
        dividerView = (View) findViewById(R.id.questionLayout);
        heading = (TextView) findViewById(R.id.heading);
        captionLayout = (RelativeLayout) findViewById(R.id.subtileLayout);
        menuAnchor = (ImageView) findViewById(R.id.settingIcon);
        // Four card views. Only the first three are used for answers.
        cardLayouts = new RelativeLayout[4];
        cardLayouts[0] = (RelativeLayout) findViewById(R.id.card_1);
        cardLayouts[1] = (RelativeLayout) findViewById(R.id.card_2);
        cardLayouts[2] = (RelativeLayout) findViewById(R.id.card_3);
        cardLayouts[3] = (RelativeLayout) findViewById(R.id.card_4);
        loadingBar = (ProgressBarCircular) findViewById(R.id.subtitleprogressBarCircular);
        bottomLayout2 = (RelativeLayout) findViewById(R.id.startupLayout);
        hintContainer = (RelativeLayout) findViewById(R.id.hintContainer);
        subtitleView = (TextView) findViewById(R.id.subtitleView);
        videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadingLayout);
        muteIcon = (ImageView) findViewById(R.id.muteIcon);
        subtitleLayout = (LinearLayout) findViewById(R.id.subtitleLayout);
        loadingProgress = (ProgressBarCircular) findViewById(R.id.loadingProgress);
        database =new DatabaseInterface(this);

        headerText = (TextView) findViewById(R.id.title);

        // A recreated screen resumes from the saved position. onPrepared then keeps it paused
        // there.
        if(savedInstanceState != null) {
            savedPosition = savedInstanceState.getLong("currentPosition");
        }

        // An empty array so length checks are safe before any load.
        questions = new JSONArray();
        Defaults defaults = Defaults.getInstance(VideoDetailsNew.this);
        // This local hides the extras field of the same name.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // TASK_ID becomes alternateId. When positive it replaces videoId in course coin
            // records and analytics ids.
            alternateId = extras.getInt("TASK_ID");
            languageCode = extras.getString("orientation");
            backgroundColor= extras.getString("bgColor");

            // "landscape" locks the screen to landscape for the whole visit.
            if("landscape".equalsIgnoreCase(languageCode)) {
                lockLandscape();
            }

            // An invalid colour is ignored and the layout default stays.
            if(CAUtility.isValidString(backgroundColor)){
                try {
                    findViewById(R.id.videoLayout).setBackgroundColor(Color.parseColor(backgroundColor));
                }catch (Exception e){
                    if(CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
            // isDownloaded, analyticsFlag, lessonId, hasScored and calledFromPractice are read
            // from their extras with defaults.
            isDownloaded = extras.getBoolean("isDownloaded", false);
            analyticsFlag = extras.getString("shouldTrack","");
            lessonId = extras.getString("showAds","");
            // Decides the whole playback mode: true uses the web view and skips the native player
            // below.
            hasScored = extras.getBoolean("isWebPlayer",false);
            Log.d("VideoAnalytics","shouldTrack in VideoDetailsNew is "+analyticsFlag + " ; "+hasScored);
            calledFromPractice = extras.getBoolean("calledFromPractice", false);

            if(extras.containsKey("organization")) {
                courseId = extras.getInt("organization");
            }

            // Interview path: only the id and title come from the JSON, and answerIndex from
            // TASK_NUMBER. language, coins and paths keep their defaults here.
            if(extras.containsKey("videoData")) {
                answerIndex = extras.getInt("TASK_NUMBER", -1);
                try {
                    videoData = new JSONObject(extras.getString("videoData"));
                    if(videoData.has("videoId")) {
                        videoId = String.valueOf(videoData.getInt("videoId"));
                    }
                    if(videoData.has("title")) {
                        String title = videoData.getString("title");
                        headerText.setText(title);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                // Regular path: the id, language, title, subtitle path, coins, video path, source
                // and questions all come from separate extras.
                answerIndex = extras.getInt("TASK_NUMBER", -1);

                videoId = extras.getString("KEY");

                language = extras.getString("language");

                ((TextView)findViewById(R.id.title)).setText(extras.getString("title"));

                // The "subTitle" extra holds the subtitle file path or URL, later used as
                // sourceType.
                sourceType = extras.getString("subTitle");
                String coinString = extras.getString("coins");
                if(!"null".equals(coinString) && coinString != null && !coinString.isEmpty()) {
                    coinsPerQuestion = Integer.valueOf(extras.getString("coins"));
                }

                // Spaces become %20 only for lessons outside a course. encodedPath always gets the
                // encoded form.
                if (extras.containsKey("path")) {
                    lastSubtitle = extras.getString("path");
                    if(courseId==0&&lastSubtitle!=null)
                        lastSubtitle = lastSubtitle.replaceAll(" ","%20");
                    encodedPath = lastSubtitle.replaceAll(" ","%20");
                }

                // Course videos live under the downloaded course folder, "<base><course
                // name>/Videos/<path>". The course is looked up first among all courses, then
                // among premium courses.
                if (courseId != 0) {
                    String filePath = TaskBulkDownloader.BASE_PATH;
                    AllCourses AllCourses = com.SyleNex.database.entity.AllCourses.get(courseId);
                    if (AllCourses != null) {
                        lastSubtitle = filePath + AllCourses.courseName + "/Videos/" + lastSubtitle;
                    } else {
                        // regular Premium Course
                        PremiumCourse PremiumCourse = com.SyleNex.database.entity.PremiumCourse.get(courseId);
                        if (PremiumCourse != null) {
                            lastSubtitle = filePath + PremiumCourse.getCourseName() + "/Videos/" + lastSubtitle;
                        }
                    }
                }

                if(extras.containsKey("source")) {
                    videoSource = extras.getString("source");
                }

                // Questions passed in the intent are saved and their statuses reset to 0, so each
                // visit starts with none answered.
                if(extras.containsKey("question")) {
                    try {
                        questions = new JSONArray(extras.getString("question"));
                        saveQuestionData();
                        resetQuestionStatuses(videoId, questions);
                    } catch (JSONException e) {
                        if(CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }
            }
        }
        Log.d("TrackingShould","in native : "+lessonId);
        // A banner loads when the showAds extra is "yes" or branded ads are enabled.
        if(lessonId.toLowerCase().equals("yes") || Preferences.get(getApplicationContext(),"IS_BRANDED_ADS_ENABLED","no").equals("yes")){
            loadNewBannerAd();
        }
        // Web mode: the thumbnail is hidden and the page at lastSubtitle is loaded. The page
        // reports back through the "Android" JavaScript interface (time, ready, completed, back).
        if(hasScored)
        {
            findViewById(R.id.articleImage).setVisibility(View.GONE);
          myWebView.setVisibility(View.VISIBLE);
            Log.d("VideoWebView","path is "+lastSubtitle +" ; "+hasScored);
          myWebView.loadUrl(lastSubtitle);
          myWebView.getSettings().setJavaScriptEnabled(true);
          myWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
          myWebView.addJavascriptInterface(new WebBrowserJSInterface(), "Android");

          // Swallow touches on the web player while the question views are shown.
          myWebView.setOnTouchListener(new View.OnTouchListener() {
              @Override
              public boolean onTouch(View view, MotionEvent event) {
                  if(dividerView.getVisibility() == View.VISIBLE || controlsLayout.getVisibility() == View.VISIBLE) {
                      return true;
                  } else {
                      return false;
                  }
              }
          });

          // WebView content debugging is on only in debug mode.
          if (CAUtility.isDebugModeOn && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
              WebView.setWebContentsDebuggingEnabled(true);
          }

        }

        // Open analytics go out only when tracking was requested.
        if(analyticsFlag.toLowerCase().equals("yes")) {
            CAAnalyticsUtility.sendActivityOpenAnalytics(getApplicationContext(),"Video", videoId);
        }

        // Course videos log the task id, which is alternateId when positive and answerIndex
        // otherwise. Other videos log videoId.
        if(firebaseAnalytics != null) {
            Bundle params = new Bundle();
            if (courseId != 0) {
                int taskId = alternateId > 0 ? alternateId : answerIndex;
                params.putString("id", taskId +"");
            } else {
                params.putString("id", videoId);
            }

            firebaseAnalytics.logEvent("Video_Open", params);
        }

        // Opening a course task records a 0-coin entry and asks the course list to refresh, so the
        // task shows as started.
        if(answerIndex > 0 && courseId != 0) {
            database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.VIDEO_LEARNING, alternateId > 0 ? alternateId : answerIndex, 0, "" + courseId);
            LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(VideoDetailsNew.this);
            Intent intent = new Intent("com.course.index.list.refresh");
            lbm.sendBroadcast(intent);
        }

        // Marks the course homework segment for type 8 and this task number.
        HomeworkUtility.setCompletedStatusForCourseHWSegment(getApplicationContext(), courseId, 8, answerIndex);

        Log.d("VideoStream", "Video Start called native");

        if(firebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("id", videoId);
            Log.d("VideoEventsNew","called 3 ");
            firebaseAnalytics.logEvent("VideoViewStart", params);
        }
        isMuted = true;

        // Builds the share text and link. For example, title "What's up, friend?" with video 42 in
        // course 0 gives APP_URI as BASE_URL plus "/42/0/Whats-up-friend".
        if (!TextUtils.isEmpty(videoId)) {
            String title = headerText.getText().toString();
            String shareTitle = "Hello English Video " + videoId + ":" + title.trim();

            // Apostrophes are removed, punctuation becomes spaces, runs of spaces collapse, and
            // spaces become hyphens.
            String cleanTitle = title;
            if (CAUtility.isValidString(title)) {
                cleanTitle = CAUtility.stripNonValidXMLCharacters(title.trim().replaceAll("[\n\r\n\t<>]"," ").replaceAll("'","").replaceAll("\\p{P}", " ").trim().replaceAll("( )+", " ").replaceAll(" ","-"));
            }

            cleanTitle = cleanTitle.trim();
            cleanTitle = cleanTitle.replace(" ", "-");
            APP_URI = BASE_URL.buildUpon().appendPath(videoId).appendPath("" + courseId).build().toString();
            APP_URI = APP_URI + "/" + cleanTitle;
            APP_LINK_URI = shareTitle + "\n\n" + APP_URI;
        } else {
            // Without an id there is no share link.
            APP_URI = "";
        }

        // Default local subtitle cache: "<files>/Video Subtitle/<videoId>.srt".
        String subtitlePath = getFilesDir() + "/Video Subtitle/" + videoId + ".srt";
        // In case of Interview course, rebuild the sourceType and subtitlePath
        if (videoData != null) {
            // Interview videos replace the subtitle source with the interview path, and the cache
            // path nests that full path under "Video Subtitle".
            sourceType = INTERVIEW_VIDEO_PATH + "video_" + videoId + ".srt";
            subtitlePath = getFilesDir() + "/Video Subtitle/" + sourceType;
        } else if (courseId != 0) {
            // Course subtitles are cached under "Downloadable Lessons/<courseId>/Videos" and
            // fetched from the company folder under the bulk download base path.
            subtitlePath = getFilesDir() + "/Downloadable Lessons/" + courseId + "/Videos/" + sourceType;
            sourceType = TaskBulkDownloader.BASE_PATH + defaults.companyName + "/Videos/" + sourceType;
        }

        // A TreeMap keeps the cues sorted by time, which floorEntry, lowerKey and higherKey depend
        // on. Both field names point to the same map.
        subtitleCues = mSubtitles = new TreeMap<Long, String>();

        // The subtitle views stay hidden until the cues and the player are ready.
        forwardButton.setVisibility(View.INVISIBLE);
        backwardButton.setVisibility(View.INVISIBLE);
        answerText2.setVisibility(View.GONE);
        captionLayout.setVisibility(View.INVISIBLE);
        // With no subtitle source, subtitles are marked off and their spinner hidden, and no load
        // starts.
        if(sourceType == null || sourceType.isEmpty() || "".equals(sourceType) || "null".equalsIgnoreCase(sourceType)) {
            forceHideSubtitles = true;
            loadingBar.setVisibility(View.GONE);
        } else {
            // Spaces in the subtitle URL are encoded. The local cache path keeps its spaces.
            sourceType = sourceType.replaceAll(" ", "%20");
            if(Build.VERSION.SDK_INT >= 11) {
                new SubtitleLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{sourceType, subtitlePath});
            } else {
                new SubtitleLoadTask().execute(new String[]{sourceType, subtitlePath});
            }
        }

        // Questions load in the background only for non-interview videos. Any earlier task is
        // cancelled first.
        if(videoData == null) {
            if(loadTask != null) {
                loadTask.cancel(true);
            }

            loadTask = new LoadVideoDataTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }

        // A special typeface for some languages is applied to every TextView under the root.
        Typeface customTypeface = Defaults.getSpecialLanguageTypeface(VideoDetailsNew.this);
        if(customTypeface != null) {
            CAUtility.setFontToAllTextView(this, normalLayout, customTypeface);
        }

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        screenDensity = getResources().getDisplayMetrics().density;
        // progressWidth is the screen height in dp and screenWidthDp the width in dp. For example,
        // 1080x2340 px at density 3 gives 780dp high and 360dp wide.
        progressWidth = outMetrics.heightPixels / screenDensity;
        screenWidthDp = outMetrics.widthPixels / screenDensity;

        // The video is 200dp high, or the full screen height in landscape.
        int videoHeight = (int)(screenDensity * 200);
        // In landscape the video and thumbnail take the full screen height. Otherwise they are
        // 200dp high.
        if(isLandscape()) {
            videoHeight = (int) (progressWidth * screenDensity);
        }
        findViewById(R.id.videoLayout).getLayoutParams().height = videoHeight;
        findViewById(R.id.articleImage).getLayoutParams().height = videoHeight;

        // From practice on API 21 and up, the enter transition waits until loadArticleImage1 has
        // loaded the thumbnail.
        if(calledFromPractice && Build.VERSION.SDK_INT >= 21) {
            postponeEnterTransition();
            loadArticleImage1();
        } else {
            findViewById(R.id.articleImage).setVisibility(View.GONE);
        }
        setupClickListeners();

        // The static isActive flag is reset, then set only if the dictionary file for this
        // language pair exists.
        isActive = false;
        String fromLanguage = defaults.fromLanguage;
        String toLanguage = defaults.toLanguage;
        // For example, toLanguage "Hindi" and fromLanguage "English" look for
        // "hindi_to_english.json" under the dictionaries folder.
        currentMeaning = toLanguage.toLowerCase(Locale.US) + "_to_" + fromLanguage.toLowerCase(Locale.US);
        currentWord = this.getFilesDir() + "/Dictionaries/";
        File file = new File(currentWord + currentMeaning + ".json");
        if(file.exists()) {
            isActive = true;
        }
        else {
            isActive = false;
            // When the file is missing and the device is online, a download is queued.
            // DownloadCompletedReceiver sets isActive when it finishes.
            if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                Intent intent = new Intent();
                intent.putExtra("calledFROM", "videNew");
                DictionaryDownloadService.enqueueWork(getApplicationContext(), intent);
            }
        }

        // The transition name "image_<position>" must match the one the list gave the tapped
        // image.
        if(extras.containsKey("transitionPosition")) {
            if(Build.VERSION.SDK_INT > 19) {
                int oldSelectedPosition = extras.getInt("transitionPosition");
                String imageId = "image_" + oldSelectedPosition;
                findViewById(R.id.articleImage).setTransitionName(imageId);
            }
        }

        // Scans the daily homework for an unfinished video task with this videoId. If several
        // match, the last one's bonus wins.
        try {
            JSONObject hwObj = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONArray hwArray = hwObj.optJSONArray("HW");
            if(hwArray != null) {
                for(int i=0; i<hwArray.length(); i++) {
                    int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                    if(taskType == 8 || taskType == 37) {
                        // Video task
                        String videoKey = String.valueOf(hwArray.getJSONObject(i).getInt("taskNumber"));
                        if(videoId.equals(videoKey) && !hwArray.getJSONObject(i).getBoolean("taskCompleted")) {
                            hasDailyHomework = true;
                            dailyBonusCoins = Integer.valueOf(hwArray.getJSONObject(i).getString("bonusCoins"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The same scan for revision homework stores its bonus in lastQuestionIndex.
        try {
            JSONObject hwObj = new JSONObject(Preferences.get(getApplicationContext(), "REVISION_DAILY_HOMEWORK", "{}"));
            JSONArray hwArray = hwObj.optJSONArray("HW");
            if(hwArray != null) {
                for(int i=0; i<hwArray.length(); i++) {
                    int taskType = Integer.valueOf(hwArray.getJSONObject(i).getString("taskType"));
                    if(taskType == 8 || taskType == 37) {
                        // Video task
                        String videoKey = String.valueOf(hwArray.getJSONObject(i).getInt("taskNumber"));
                        if(videoId.equals(videoKey) && !hwArray.getJSONObject(i).getBoolean("taskCompleted")) {
                            hasRevisionHomework = true;
                            lastQuestionIndex = Integer.valueOf(hwArray.getJSONObject(i).getString("bonusCoins"));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sizes depend on the screen metrics read above, so this call must come after them.
        adjustLayoutSizes();
        initSounds();

        // The coin sound plays only when the background-sound preference is on.
        autoScroll = Preferences.get(VideoDetailsNew.this, "IS_BG_SOUND_ON", true);

        // Native mode: the ExoPlayer wrapper fits the video inside its frame.
        if(!hasScored) {
            videoPlayer = new CANativeVideoPlayer(this, exoPlayerView, false, true);
            videoPlayer.setResizeMode(com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT);

            // The fullscreen toggle flips between landscape and portrait unless the orientation
            // extra locked landscape.
            if(!"landscape".equalsIgnoreCase(languageCode)) {
                PlaybackControlView playbackControlView = (PlaybackControlView) exoPlayerView.findViewById(R.id.exo_controller);
                ImageView iconView = playbackControlView.findViewById(R.id.exo_fullscreen_icon);
                if(isLandscape()) {
                    iconView.setImageResource(R.drawable.fullscreen_exit_white_18dp);
                } else {
                    iconView.setImageResource(R.drawable.fullscreen_white_18dp);
                }
                iconView.setVisibility(View.VISIBLE);
                FrameLayout frameLayout = playbackControlView.findViewById(R.id.exo_fullscreen_button);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(isLandscape())
                            setPortraitOrientation();
                        else
                            lockLandscape();
                    }
                });
            }

            // In landscape the header follows the player controls: it shows with them and hides
            // when they hide. Hiding the controls also resumes playback through startPlayer.
            if(isLandscape()) {
                hideTopHeader();
                exoPlayerView.setControllerVisibilityListener(new PlayerControlView.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hintContainer.getLayoutParams();
                        // While the controls are visible, the subtitle hint is lifted 26dp above
                        // them.
                        if (visibility == View.VISIBLE) {
                            params.bottomMargin = (int) (26 * screenDensity);
                            showTopHeader();
                        } else {
                            params.bottomMargin = 0;
                            hideTopHeader();
                            startPlayer();
                        }
                        hintContainer.setLayoutParams(params);
                    }
                });
            } else {
                exoPlayerView.setControllerVisibilityListener(null);
            }

            // Video ads use a tag URI from the "VIDEO_ADS_TAG_DATA" preference. Videos in
            // excludeIds get none.
            if (CAUtility.isAdEnabled(getApplicationContext())) {
                try {
                    String str = Preferences.get(getApplicationContext(), "VIDEO_ADS_TAG_DATA", "");
                    if (CAUtility.isValidString(str)) {
                        JSONObject adsTagDataObj = new JSONObject(str);
                        String tagUri = adsTagDataObj.optString("tagUri");
                        videoPlayer.adUri = tagUri;

                        String videoIds = adsTagDataObj.optString("excludeIds");

                        // contains is a plain substring test. With excludeIds "14,20", video "4"
                        // also counts as excluded.
                        if (!videoIds.contains(videoId)) {
                            if(CAUtility.isValidString(videoPlayer.adUri)) {
                                videoPlayer.isAdEnabled = true;
                                // The video id and an app version are appended as URL-encoded
                                // custom parameters.
                                videoPlayer.adUri = videoPlayer.adUri + "&cust_params=video_id%3D" + videoId + "%26app_version%3D999";
                            }
                        }
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }

            // Maps player states to this screen: ready prepares the first time, ads pause the
            // subtitle loop, end triggers completion, and pause and resume go to pausePlayer and
            // startPlayer.
            videoPlayer.setPlayerControl(new CANativeVideoPlayer.PlayerControl() {
                @Override
                public void start() {
                    CALogUtility.d("VideoDetails", "onPlayerStateChanged: Ready to play.");
                    // isPaused is set by onPrepared, so a later ready state, such as after a seek,
                    // does not run setup again.
                    if (!isPaused) {
                        onPrepared(null);
                        videoPlayer.setController(true);
                        findViewById(R.id.videoLayout).setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void videoSize(int width, int height) {

                }

                // While an ad plays, the loop stops and the subtitle controls are hidden.
                // resultShown tells progressUpdater to stop.
                @Override
                public void adPlaying() {
                    findViewById(R.id.videoLayout).setVisibility(View.VISIBLE);
                    resultShown = true;
                    forwardButton.setEnabled(false);
                    backwardButton.setEnabled(false);
                    forwardButton.setVisibility(View.INVISIBLE);
                    backwardButton.setVisibility(View.INVISIBLE);
                    subtitleView.setVisibility(View.GONE);
                    hintContainer.setVisibility(View.INVISIBLE);
                    if (progressHandler != null) {
                        progressHandler.removeCallbacks(progressUpdater);
                        progressHandler = null;
                    }
                }

                @Override
                public void adPause() {

                }

                @Override
                public void adResume() {
                    resultShown = true;
                }

                // After an ad, the controls and the loop come back only if cues are loaded, and
                // the next question is re-scheduled.
                @Override
                public void adEnded() {
                    resultShown = false;
                    if (hasSubtitles && subtitleCues != null && subtitleCues.size() > 0) {
                        forwardButton.setEnabled(true);
                        backwardButton.setEnabled(true);
                        forwardButton.setVisibility(View.VISIBLE);
                        backwardButton.setVisibility(View.VISIBLE);
                        coinWonFeedbackText.setVisibility(View.GONE);
                        subtitleView.setVisibility(View.VISIBLE);
                        hintContainer.setVisibility(View.VISIBLE);
                        scheduleNextQuestion();
                        if(progressHandler != null) {
                            progressHandler.removeCallbacks(progressUpdater);
                            progressHandler = null;
                        }
                        progressHandler = new Handler();
                        progressHandler.post(progressUpdater);
                    }
                }

                @Override
                public void buffering() {

                }

                // The video is rewound to 0 and paused before completion handling, so replay
                // starts from the beginning.
                @Override
                public void complete() {
                    CALogUtility.d("VideoDetails", "onPlayerStateChanged: Video ended.");
                    videoPlayer.pauseVideo();
                    videoPlayer.seekTo(0L);
                    onCompletion(null);
                }

                @Override
                public void pause() {
                    pausePlayer();
                }

                @Override
                public void resume() {
                    startPlayer();
                }
            });

            // Three sources: interview videos use "<id>.mp4" under the interview path, course
            // videos use the course path built above, and other videos use the path extra. Each
            // needs a connection.
            if(videoData != null) {
                // Going offline ends onCreate here, so the ad setup and task fields below are
                // skipped.
                if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    loadingBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                String path = videoId + ".mp4";
                path = INTERVIEW_VIDEO_PATH + path;
                lastSubtitle = path;
                lastSubtitle = lastSubtitle.replaceAll(" ","%20");
                videoPlayer.setPlayer(lastSubtitle);
            } else if(courseId != 0) {
                if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    loadingBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                // Course videos play from the path built earlier from the course folder.
                videoPlayer.setPlayer(lastSubtitle);
            } else {
                if(!CAUtility.isConnectedToInternet(getApplicationContext())) {
                    CAUtility.showToast(getString(R.string.network_error_1));
                    loadingBar.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    return;
                }
                Log.i("VideoTesting", "path = " + lastSubtitle);
                // A relative path is resolved against the video storage host.
                if(CAUtility.isValidString(lastSubtitle) && !lastSubtitle.contains("https://") && !lastSubtitle.contains("http://")) {
                    // A relative path is prefixed with the video storage host. For example,
                    // "lesson%201.mp4" becomes that host's Videos folder plus the file name.
                    lastSubtitle = "https://storage.app.example/English-App/Videos/" + lastSubtitle;
                }
                videoPlayer.setPlayer(lastSubtitle);
            }
        } else {
            // Web mode needs no subtitle spinner.
            loadingBar.setVisibility(View.GONE);
        }
        // Stepping stays off until onPrepared enables it.
        forwardButton.setEnabled(false);
        backwardButton.setEnabled(false);
        // For lessons outside a course, an interstitial is prepared by how new the user is. finish
        // shows it later.
        if(courseId == 0 && videoId != null) {
            boolean isDayZero = CAUtility.isADayZeroUser(getApplicationContext());
            boolean isWeekZero = CAUtility.isAWeekZeroUser(getApplicationContext());

            if (isDayZero) {
                AdsSingletonClass.initializeAd(VideoDetailsNew.this, "day0_unit_other", "video", "" + videoId );
            } else if (isWeekZero) {
                AdsSingletonClass.initializeAd(VideoDetailsNew.this, "week0_unit_other", "video", "" + videoId);
            } else {
                AdsSingletonClass.initializeAd(VideoDetailsNew.this, "interstitial_unlimited_practice_key", "video", "" + videoId);
            }
        }

        // The screen name includes the video id and the source language.
        try {
            CAAnalyticsUtility.sendScreenName(this, "VideoDetailsNew - " + videoId + " - " + Defaults.getInstance(VideoDetailsNew.this).fromLanguage);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        CAUtility.showVolumeWarning(VideoDetailsNew.this, getString(R.string.volume_warning));
        // The task id is alternateId when positive, otherwise videoId when it is a valid string,
        // otherwise answerIndex. For example, alternateId 0 and videoId "42" give "42".
        task_id = "" + (alternateId <= 0 ? ((!CAUtility.isValidString(videoId)) ? answerIndex : videoId) : alternateId)+"";
        task_type = "video";
        task_organization = "" + courseId;


    }

    /**
     * The same sound player as soundPlayer. onDestroy releases it through this name.
     */
    public CASoundPlayer soundPler;
    public QuestionLoadTask fetchTask;
    public LinearLayout containerLayout;
    /**
     * Half the window's decor height, refreshed on each focus change.
     */
    public int hieghtHook = 0;

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }

        progressBar.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    /**
     * Releases the player, the sounds and every timer, stops the subtitle loop and tears down the
     * web view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
        }
        // Each timer is cancelled and cleared, so no timer callback touches views of a destroyed
        // screen.
        try {
            if (this.soundPler != null) {
                this.soundPler.release();
            }
            if (this.delayTimer != null) {
                this.delayTimer.cancel();
                this.delayTimer = null;
            }
            if (this.hideTimer != null) {
                this.hideTimer.cancel();
                this.hideTimer = null;
            }
            if (this.progressTimer != null) {
                this.progressTimer.cancel();
                this.progressTimer = null;
            }
            if (this.bufferTimer != null) {
                this.bufferTimer.cancel();
                this.bufferTimer = null;
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }
            CAUtility.printStackTrace("VideoDetails", t);
        }
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
        // The web view is emptied and destroyed even in native mode, since it always comes from
        // the layout.
        try {
            myWebView.clearHistory();
            myWebView.clearCache(true);
            myWebView.loadUrl("about:blank");
            myWebView.destroy();
            myWebView = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Flags are cleared so a reused field state does not count as prepared or subtitled.
        isPaused = false;
        hasSubtitles = false;
    }

    /**
     * Stops the loop and the player, and saves the native position for resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
        pausePlayer();
        // The web player only gets a time request. Its reply updates timestamp, not savedPosition.
        if (hasScored) {
            myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
        } else {
            savedPosition = videoPlayer.getCurrentPosition();
        }
        // Blocks startPlayer until onResume clears it, so callbacks during pause cannot restart
        // playback.
        isAnswerCorrect = true;
    }

    /**
     * Pauses the video and stops both the question runnables and the subtitle loop.
     */
    public void pausePlayer() {
        if (videoPlayer != null) {
            videoPlayer.pauseVideo();
        }
        removeProgressCallbacks();
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
    }

    /**
     * Called by the native player's ready state with a null player. It reveals the controls,
     * starts or holds playback, seeks to savedPosition and restarts the loop.
     */
    @Override
    public void onPrepared(MediaPlayer player) {
        // The thumbnail gives way to the video.
        findViewById(R.id.articleImage).setVisibility(View.GONE);
        // Marks the player as ready, for SubtitleLoadTask and for the PlayerControl.start guard.
        isPaused = true;
        // Stepping and the subtitle line appear only if the cues have already arrived. Otherwise
        // SubtitleLoadTask shows them later.
        if (hasSubtitles && subtitleCues != null && subtitleCues.size() > 0) {

            forwardButton.setEnabled(true);
            backwardButton.setEnabled(true);
            forwardButton.setVisibility(View.VISIBLE);
            backwardButton.setVisibility(View.VISIBLE);

            loadingBar.setVisibility(View.GONE);
            answerText2.setVisibility(View.VISIBLE);

            captionLayout.setVisibility(View.VISIBLE);

        } else {
            forwardButton.setEnabled(false);
            backwardButton.setEnabled(false);
            forwardButton.setVisibility(View.INVISIBLE);
            backwardButton.setVisibility(View.INVISIBLE);
            captionLayout.setVisibility(View.INVISIBLE);
        }

        // With no subtitle source, the subtitle spinner is hidden.
        if ((null == sourceType || "".equals(sourceType) || "null".equalsIgnoreCase(sourceType) || sourceType.isEmpty()) || forceHideSubtitles) {
            loadingBar.setVisibility(View.GONE);
        }

        // The stepping buttons are enabled after either branch above.
        forwardButton.setEnabled(true);
        backwardButton.setEnabled(true);

        progressBar.setVisibility(View.GONE);
        // In portrait with subtitles, the footer with the subtitle and meaning panel is shown.
        if (hasSubtitles && !isLandscape()) {
            bottomPanel.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);
        bottomLayout2.setVisibility(View.GONE);
        }

        // savedPosition 0 means a fresh visit, so playback starts and the first question is
        // scheduled. Any other value is a restored visit that stays paused at that position.
        if (savedPosition == 0) {//if no position is saved means just entered the activity to play the current video
            startPlayer();
            scheduleNextQuestion();
        } else {//videoDetail activity being resumed.
            removeProgressCallbacks();
            pausePlayer();
        }

        // Seeks to 0 on a fresh visit, or to the restored position.
        if (videoPlayer != null)
            videoPlayer.seekTo(savedPosition);

        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
        // The loop is started in both cases, so the subtitle tracks the position even while
        // paused.
        progressHandler = new Handler();
        progressHandler.post(progressUpdater);

        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
        // Each call replaces the earlier buffer timer, so only one runs. It calls
        // onBufferingUpdate every 50 ms.
        bufferTimer = new Timer();
        bufferTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getApplicationContext() != null) {
                            try {
                                onBufferingUpdate();
                            } catch (Exception e) {
                                //Do nothing
                            }
                        }
                    }
                });
            }
        }, 50, 50);
    }

    /**
     * Resumes playback, re-schedules the next question from the current position and restarts the
     * subtitle loop.
     */
    public void startPlayer() {
        // Skips everything between onPause and onResume.
        if (isAnswerCorrect)
            return;

        if (videoPlayer != null) {
            videoPlayer.startVideo();
        }

        // Scheduled from the position the player reports now, so seeks and pauses are taken into
        // account.
        scheduleNextQuestion();

        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressUpdater);
            progressHandler = null;
        }
        progressHandler = new Handler();
        progressHandler.post(progressUpdater);

        // In landscape with subtitles, the footer slides away once playback runs.
        if (isLandscape() && hasSubtitles && subtitleCues != null && subtitleCues.size() > 0) {
            hideBottomPanel();
        }
    }

    /**
     * Registers the dictionary receiver while the screen is shown, and restarts playback only when
     * autoStartVideo is set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (connectivityReceiver == null) {
            connectivityReceiver = new DownloadCompletedReceiver();
        }
        // Registered on every onResume and unregistered in onStop, so the receiver is only live
        // while the screen is shown. Any broadcast on this action marks the dictionary as ready.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(connectivityReceiver, new IntentFilter("com.dictionary.download.completed"));
        // The video starts before isAnswerCorrect is cleared, so startVideo runs directly here and
        // not through startPlayer.
        if (videoPlayer != null && autoStartVideo) {
            videoPlayer.startVideo();
        }
        // From here on, startPlayer works again.
        isAnswerCorrect = false;
    }

    /**
     * Saves the last stored position. onCreate restores it, and onPrepared keeps the screen paused
     * there.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("currentPosition", savedPosition);
    }

    /**
     * Unregisters the receiver that onResume registered, so it only runs while the screen is
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (connectivityReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(connectivityReceiver);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured once the window has focus, when the decor view has its real height.
        hieghtHook = getWindow().getDecorView().getHeight() / 2;
    }

    /**
     * Plays the preloaded coin sound, looked up by its name in savedState.
     */
    public void playCoinSound() {
        if (autoScroll) {
            int soundId = savedState.getInt("coin_sound");
            soundPler.play(soundId);
        }
    }

    /**
     * Runs the coin sparkle sequence: sparkle one fades in after 250 ms, then a feedback phrase
     * rises and grows while sparkle one bursts. Sparkles two and three follow in a chain.
     */
    public void showSparkleAnimationForLesson() {
        overlayFrame.setVisibility(View.VISIBLE);
        // A 10 ms fade-in after a 250 ms offset.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setStartOffset(250);
        animation.setDuration(10);
        animation.setFillAfter(true);
        nextIcon.startAnimation(animation);
        nextIcon.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                nextIcon.clearAnimation();
                //Show Feedback.
                String[] coinFeedback = getResources().getStringArray(R.array.coins_feedback);
                double rand = Math.random();
                // Math.random is in [0, 1), so the index runs from 0 to length-1. For example,
                // length 4 and 0.9 give 3.
                int feedbackNumber = (int) (coinFeedback.length * rand + 0);

                coinWonFeedbackText.setText(coinFeedback[feedbackNumber]);
                coinWonFeedbackText.clearAnimation();

                // The phrase moves up by 75dp in pixels and grows to 1.7 times its size over 500
                // ms, then fades out in 100 ms and is reset to full alpha for the next time.
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(500);
                set.setFillAfter(true);

                TranslateAnimation moveAnim;
                // A negative y delta moves the text up by 75 times screenDensity.
                moveAnim = new TranslateAnimation(0.0f, 0.0f, 0f, 0f - (screenDensity * 75));

                set.addAnimation(moveAnim);
                ScaleAnimation scaleAnim;
                scaleAnim = new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scaleAnim);
                coinWonFeedbackText.startAnimation(set);
                coinWonFeedbackText.setVisibility(View.VISIBLE);

                set.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
                        fadeOut.setStartOffset(0);
                        fadeOut.setDuration(100);
                        fadeOut.setFillAfter(true);
                        coinWonFeedbackText.startAnimation(fadeOut);
                        fadeOut.setAnimationListener(new AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            public void onAnimationEnd(Animation animation) {
                                coinWonFeedbackText.clearAnimation();
                                coinWonFeedbackText.setVisibility(View.INVISIBLE);
                                coinWonFeedbackText.setAlpha(1);
                            }
                        });
                    }
                });

                // Sparkle one grows, turns 30 degrees and fades in 90 ms. Its end starts sparkle
                // two.
                AnimationSet set_1 = new AnimationSet(true);
                set_1.setStartOffset(0);
                set_1.setDuration(90);
                set_1.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0F, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set_1.addAnimation(scaleAnimation);
                RotateAnimation rotateAnimation = new RotateAnimation(0, 30, nextIcon.getWidth() / 2, nextIcon.getHeight() / 2);
                set_1.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                set_1.addAnimation(alphaAnimation);
                nextIcon.startAnimation(set_1);
                set_1.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        nextIcon.setVisibility(View.GONE);
                        nextIcon.clearAnimation();

                        // The chain goes on with no extra delay.
                        showSparkle2ForLesson(0);
                    }
                });

            }
        });
    }

    /**
     * Sparkle two fades in after i ms, then grows, turns from 15 to 45 degrees and fades. Its end
     * starts sparkle three.
     */
    public void showSparkle2ForLesson(long i) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setStartOffset(i);
        animation.setDuration(10);
        animation.setFillAfter(true);
        fullscreenIcon.startAnimation(animation);
        fullscreenIcon.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(90);
                set.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0F, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scaleAnimation);
                RotateAnimation rotateAnimation = new RotateAnimation(15, 45, fullscreenIcon.getWidth() / 2, fullscreenIcon.getHeight() / 2);
                set.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                set.addAnimation(alphaAnimation);
                fullscreenIcon.startAnimation(set);
                set.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        fullscreenIcon.clearAnimation();
                        fullscreenIcon.setVisibility(View.GONE);
                        showSparkle3ForLesson(0);
                    }
                });
            }
        });
    }

    /**
     * Sparkle three fades in after i ms, then grows, turns from -15 to 15 degrees and fades,
     * ending the sequence.
     */
    public void showSparkle3ForLesson(long i) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setStartOffset(i);
        animation.setDuration(10);
        animation.setFillAfter(true);
        playIcon.startAnimation(animation);
        playIcon.setVisibility(View.VISIBLE);
        animation.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                AnimationSet set = new AnimationSet(true);
                set.setStartOffset(0);
                set.setDuration(90);
                set.setFillAfter(true);
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.5f, 1.0F, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                set.addAnimation(scaleAnimation);
                RotateAnimation rotateAnimation = new RotateAnimation(-15, 15, playIcon.getWidth() / 2, playIcon.getHeight() / 2);
                set.addAnimation(rotateAnimation);
                AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                set.addAnimation(alphaAnimation);
                playIcon.startAnimation(set);
                set.setAnimationListener(new AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        playIcon.clearAnimation();
                        playIcon.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * The fallback for devices that cannot animate: the feedback text fades out over one second,
     * then is hidden.
     */
    public void showMinimalAnimationForLessons2() {
        AnimationSet set = new AnimationSet(true);
        set.setStartOffset(0);
        set.setDuration(1000);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        set.addAnimation(alphaAnim);
        set.setAnimationListener(new CAAnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                coinWonFeedbackText.setVisibility(View.VISIBLE);
                coinWonFeedbackText.setAlpha(1);
            }


            @Override
            public void onAnimationEnd(Animation animation) {
                coinWonFeedbackText.setVisibility(View.INVISIBLE);
                coinWonFeedbackText.clearAnimation();
            }

        });
        coinWonFeedbackText.startAnimation(set);
    }

    /**
     * Shows a random feedback phrase without animation. The index rule is the same as in the
     * sparkle sequence.
     */
    public void showMinimalAnimationForLessons1() {
        //Show Feedback.
        String[] coinFeedback = getResources().getStringArray(R.array.coins_feedback);
        double rand = Math.random();
        int feedbackNumber = (int) (coinFeedback.length * rand + 0);
        coinWonFeedbackText.setText(coinFeedback[feedbackNumber]);
        coinWonFeedbackText.setVisibility(View.VISIBLE);
        coinWonFeedbackText.clearAnimation();
    }

    /**
     * Shows the share sheet and slides it up from its own height over 200 ms.
     */
    public final void showShareLayout() {
        shareScrollView.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnim(0.0f, 0.0f, shareScrollView.getHeight(), 0.0f);
        animation.setFillAfter(true);
        animation.setDuration(200);
        shareScrollView.startAnimation(animation);
        shareLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the coin text and either runs the flip-in with sparkles or, on limited devices, shows a
     * plain phrase. Both paths end in showSlideAnimation.
     */
    public void runCoinAnimation(String finalAddedCoins) {
        coinImageText.setText(finalAddedCoins);
        // DeviceUtility decides whether full animation is allowed.
        if (DeviceUtility.canAnimate(VideoDetailsNew.this)) {
            showSparkleAnimationForLesson();
            AnimatorSet rotSet = new AnimatorSet();
            // The coin text flips in on the X axis from -90 to 0 degrees while it fades in, both
            // over 300 ms.
            ObjectAnimator rotYAnim = ObjectAnimator.ofFloat(coinImageText, "rotationX", -90f, 0f);
            rotYAnim.setDuration(300);
            rotSet.play(rotYAnim);

            AnimatorSet alphaSet = new AnimatorSet();
            ValueAnimator alphaAnim = ObjectAnimator.ofFloat(coinImageText, "alpha", 0f, 1f);
            alphaAnim.setDuration(300);
            alphaSet.play(alphaAnim);

            AnimatorSet set = new AnimatorSet();
            set.playTogether(rotSet, alphaSet);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The sound plays when the flip starts.
                    playCoinSound();
                    coinImageText.clearAnimation();
                    coinImageText.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    getWindowManager().getDefaultDisplay().getMetrics(new DisplayMetrics());
                    coinImageText.clearAnimation();
                    // When the flip ends, the coin text slides up and away.
                    showSlideAnimation();
                }
            });
            set.start();
        } else {
            // On limited devices the phrase is shown at once and the coin text still slides.
            showMinimalAnimationForLessons1();
            showSlideAnimation();
        }
    }

    /**
     * Shown together with the subtitle panel in portrait, and hidden while a question is open.
     */
    public ImageView muteIcon;
    public ImageView shareButton;
    public Bundle savedBundle;
    public RelativeLayout contentLayout;
    public LoadVideoDataTask videoLoadTask;
    public boolean isFirstLoad = true;

    /**
     * Methods the web page calls as "Android". They run on the WebView's JavaScript thread, so any
     * UI work is posted with runOnUiThread.
     */
    public class WebBrowserJSInterface {
        @JavascriptInterface
        public void getCurrentTime(int time) {
            // Stores the page's reported time. DelayedRunnable compares it with showTime in web
            // mode, so it must be in ms.
            timestamp = time;
        }

        /**
         * The page reports the player is ready: the spinner hides and the first question is
         * scheduled.
         */
        @JavascriptInterface
        public void playerReady() {
            VideoDetailsNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    // Runs on the UI thread because scheduleNextQuestion posts to a main-thread
                    // Handler.
                    scheduleNextQuestion();
                }
            });
        }

        /**
         * Web-mode version of onCompletion: it stops the loop, logs the end, and either opens the
         * first question slot or records homework and the daily task.
         */
        @JavascriptInterface
        public void videoCompleted() {
            Log.d("VideoStream", "VideoCompletetd JS interface ");
            VideoDetailsNew.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressHandler != null) {
                        progressHandler.removeCallbacks(progressUpdater);
                        progressHandler = null;
                    }
                    if (firebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        // Course videos log alternateId when positive, otherwise the numeric
                        // videoId.
                        if(courseId!=0){
                            int id = alternateId>0 ? alternateId : Integer.valueOf(videoId);
                            bundle.putString("id",id+"");
                        }
                        else
                            bundle.putString("id", videoId);
                        Log.d("VideoEventsNew", "called 602 ");
                        firebaseAnalytics.logEvent("VideoViewEnd", bundle);
                    }
                    // Locks the header once playback is over.
                    isAnswerLocked = true;
                    if (questions != null && questions.length() > 0) {
                        controlsLayout.setVisibility(View.VISIBLE);
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                // answerRecorded keeps this auto-open from running twice.
                                if (!answerRecorded) {
                                    answerRecorded = true;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                        answerButton1.callOnClick();
                                    } else {
                                        answerButton1.performClick();
                                    }
                                }
                            }
                        });
                    }
                    else{
                        // Without questions there is no quiz, so the homework and the daily task
                        // are recorded here.
                        if(hasDailyHomework){
                            updateHomeworkCompletion("normal");
                        }
                        if(hasRevisionHomework){
                            updateHomeworkCompletion("revision");
                        }
                        updateDailyTask();
                    }
                    loadingLayout.setVisibility(View.GONE);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                }
            });
        }

        /**
         * The page's back button closes the screen with the reverse slide.
         */
        @JavascriptInterface
        public void goBack() {
            VideoDetailsNew.this.finish();
            VideoDetailsNew.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Speaks the tapped word and shows its meaning. It looks in the local dictionary first, asks
     * the server when online, and otherwise shows a no-meaning message.
     */
    public final void wordClicked(String word) {
        // In landscape the footer slides in so the meaning can be seen.
        if (isLandscape()) {
            showBottomPanel();
        }
        // The word is spoken whether or not the dictionary is ready.
        CATTSUtility.speakLearningLanguageWord(word);
        // isActive is true only when the dictionary file exists or its download has finished.
        if (isActive) {
            if (questionLoadTask != null)
                questionLoadTask.cancel(true);
            // Lower-cased and stripped of line breaks, tabs and the punctuation ?"!:;,. so it
            // matches the dictionary keys.
            word = word.toLowerCase(Locale.US);
            word = word.replaceAll("[\n\r\n\t?\"!:;,.]", "");
            if (word != null) {
                // A trailing possessive "'s" is dropped, any other apostrophe is removed
                int i = word.indexOf("'s");
                // A trailing "'s" is dropped and any other apostrophe is removed. For example,
                // "Dog's" gives "dog", "don't" gives "dont", and "o'sullivan" gives "osullivan".
                if (i == -1)
                    word = word.replaceAll("'", "");
                else if (word.length() == i + 2)
                    word = word.replace("'s", "");
                else
                    word = word.replaceAll("'", "");
            }
            // The local lookup uses the source language from Defaults. A null result means no
            // entry.
            String meaning = database.getDictionaryMeaningFromTable(word, Defaults.getInstance(this).fromLanguage);

            // A local hit shows the word and meaning at once. The word request is still sent on a
            // worker thread with the found flag set to true.
            if (meaning != null) {
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                controlsContainer.setVisibility(View.VISIBLE);
                try {
                    // Stored values are URL-encoded, so they are decoded before display.
                    // URLDecoder also turns '+' into a space.
                    word = URLDecoder.decode(word, "UTF-8");
                    meaning = URLDecoder.decode(meaning, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    CAUtility.printStackTrace("VideoDetails", e);
                }
                nextLabel.setText(word);
                ((TextView) findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
                answerText.setText(meaning);
                selectedWord = word;
                videoFileName = meaning;
                listenIcon.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CAUtility.sendWordRequestToServer(VideoDetailsNew.this, selectedWord, "VIDEO", true);
                    }
                }).start();
            } else if (CAUtility.isConnectedToInternet(getApplicationContext())) {

                try {
                    word = URLDecoder.decode(word, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    CAUtility.printStackTrace("VideoDetails", e);
                }

                // Online with no local entry: "the" shows the no-meaning message. Any other word
                // shows a loading message while QuestionLoadTask asks the server.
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
                    // A new lookup replaces the one cancelled above.
                    questionLoadTask = new QuestionLoadTask();
                    if (Build.VERSION.SDK_INT >= 11) {
                        questionLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);
                    } else {
                        questionLoadTask.execute(word);
                    }

                }

            } else {
                // Offline with no local entry: the request is sent with found set to false and the
                // no-meaning message is shown.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        CAUtility.sendWordRequestToServer(VideoDetailsNew.this, selectedWord, "VIDEO", false);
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
            // While the dictionary is not ready, the panel shows the dictionary-loading message.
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
     * These coin summary overrides all return 0 here.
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

    /**
     * Subtitle source path or URL, from the "subTitle" extra or rebuilt in onCreate. Empty or
     * "null" means there are no subtitles.
     */
    public String sourceType="";
    public boolean isNetworkAvailable = false;

    /**
     * Any broadcast this receiver gets marks the dictionary as ready (isActive, which wordClicked reads); the intent is not
     * inspected.
     */
    public class DownloadCompletedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast delivered here marks the dictionary ready; the intent is not
            // inspected.
            VideoDetailsNew.isActive = true;
        }
    }

    /**
     * Has an empty body here. The buffer timer and the stepping buttons call it.
     */
    public void onBufferingUpdate(){

    }

    public ImageView controlIcon;
    public ImageView statusIcon;
    public TextView captionText;
    public LinearLayout subtitleLayout;
    public ProgressBarCircular loadingProgress;
    /**
     * Set the first time completion opens the first question slot, so a second completion report
     * does not open it again.
     */
    public boolean answerRecorded;

    /**
     * Background task to load video metadata (questions).
     */
    public class LoadVideoDataTask extends AsyncTask<String, Void, Boolean> {
        /**
         * Returns true when stored questions already exist. With none stored, the result depends
         * on fetchVideoQuestions, and only when online on the first viewing, with a repeat count of
         * 0.
         */
        @Override
        public Boolean doInBackground(String... params) {
            // Cancellation is checked only before the work starts.
            if (isCancelled())
                return false;
            // Clear the old data for question and all.
            questions = null;
            // Runs on this worker thread. loadQuestions posts its view updates to the UI thread
            // itself.
            loadQuestions();
            // Check if we have previously stored questions
            if (questions != null && !(questions.length() == 0)) {
                return true;
            } else {
                // Online mode is required to load the options and all.
                if (CAUtility.isConnectedToInternet(VideoDetailsNew.this)) {
                    // Only when the repeat count is zero
                    if (courseId == 0) {
                        return fetchVideoQuestions();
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
            if (result && !isLandscape()) {
                // Show loading layout
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Checks the playback position, logs the 10 and 20 second view events
     * and shows the current question once its show time is reached.
     */
    public class DelayedRunnable implements Runnable {
        /**
         * The question this runnable will show, and the showTime it was scheduled for.
         */
        public JSONObject currentQuestion;
        public long lastShowTime;
        /**
         * Filled by showQuestion for the answer handlers.
         */
        public int questionId;

        /**
         * Each run reads the position, logs the 10 s and 20 s view events once, then either shows
         * the question or re-schedules.
         */
        @Override
        public void run() {
            for (int i = 0; i < questions.length(); i++) {
                JSONObject tuple = questions.optJSONObject(i);
                // Compare the question's show time with the current one
                try {
                    tuple.getString("showTime").equals(currentQuestion.getString("showTime"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Request the current playback position
            if (hasScored)
                myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
            else
                timestamp = videoPlayer.getCurrentPosition();
            // In web mode timestamp is the last reply from the page, so a request made just above
            // is seen only on a later run.
            System.out.println("tobiasr json:" + lastShowTime + "/" + currentQuestion.optLong("showTime") + "/" + timestamp);
            // The same once-only view events as progressUpdater, guarded by the shared isCompleted
            // and isLoaded flags.
            if (timestamp >= 10000 && timestamp < 20000) {
                if (!isCompleted) {
                    if (firebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("id", videoId);
                        Log.d("VideoEventsNew", "called 1 ");
                        firebaseAnalytics.logEvent("VideoView10", bundle);
                    }
                    isCompleted = true;
                }
            }
            else if (timestamp >= 20000 && !isLoaded) {

                if (firebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", videoId);
                    Log.d("VideoEventsNew", "called 2 ");
                    firebaseAnalytics.logEvent("VideoView20", bundle);
                }
                isLoaded = true;
            }
            // Show the current question once its show time is reached
            if (currentQuestion != null && currentQuestion.optLong("showTime") == lastShowTime && timestamp >= lastShowTime) {
                // The recently passed showTime is valid, so show current question.
                if (hasScored) {
                    // The web player is paused and its time is requested before the question
                    // appears.
                    myWebView.loadUrl("javascript:pauseVideo()");
                    myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
                }
                // Show current question
                showQuestion(currentQuestion);
            } else {
                // Not reached yet, or the question changed: scheduling starts again from the
                // current position. In web mode this polls once a second.
                scheduleNextQuestion();
            }
        }

        /**
         * Shows a question over the paused video, with the answer text on a random card of three.
         * If the native player is not playing, it re-schedules instead and shows nothing.
         */
        public final void showQuestion(JSONObject question) {
            // Only go on while the web video is used or the native player is playing
            if (hasScored || (videoPlayer != null && videoPlayer.isPlaying())) {

            } else {
                // The native player is paused or not ready, so the question waits for a later run.
                scheduleNextQuestion();
                return;
            }
            // Stops the question runnables while the question is open.
            removeProgressCallbacks();
            // Pause it as we have current question
            if (hasScored) {

                myWebView.loadUrl("javascript:pauseVideo()");
                myWebView.loadUrl("javascript:getCurrentTimeAndroid()");
            } else {
                // The native player pauses directly. The web player pauses through page JavaScript
                // above.
                videoPlayer.pauseVideo();
            }
            // Set the divider container clickable but never perform anything on that
            dividerView.setVisibility(View.VISIBLE);
            // The empty listener makes the question overlay swallow taps, and the web view's touch
            // listener also ignores touches while it is visible.
            dividerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Hide the hint container view only
            hintContainer.setVisibility(View.GONE);
            // Hide the sound icon view
            muteIcon.setVisibility(View.GONE);
            // Hide the fourth option view
            cardLayouts[3].setVisibility(View.GONE);
            // Question string
            String questionText = question.optString("question", "");
            // Correct answer
            String correctAnswer = question.optString("answer", "");
            // Set available answer options
            String answerOption1 = question.optString("option1", "");
            // Missing fields become empty strings, so a question with fewer options shows blank
            // cards.
            String answerOption2 = question.optString("option2", "");
            // Kept for the answer handlers and the database write.
            questionId = question.optInt("questionId");
            // Set the question string to text view
            VideoDetailsNew.this.questionText.setText(questionText);
            // Option text views
            TextView option1 = (TextView) cardLayouts[0].findViewById(R.id.text_card_text);
            TextView option2 = (TextView) cardLayouts[1].findViewById(R.id.text_card_text);
            TextView option3 = (TextView) cardLayouts[2].findViewById(R.id.text_card_text);

            /***************** randomize the option data to show to the user ***************/
            int correctAnsRand = (int) ((Math.random() * 3.0) + 1);
            // correctAnsRand is 1, 2 or 3 and picks the card for the answer. optRand, 1 or 2,
            // orders the other two. For example, 3 and 2 give card 1 option2, card 2 option1 and
            // card 3 the answer.
            int optRand = (int) ((Math.random() * 2.0) + 1);

            // The click listener compares the tapped card with this position.
            correctOption = correctAnsRand;

            // Each branch fills all three cards, so no text from the previous question remains.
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
                // Text longer than 50 characters is drawn at 15dip, and shorter text at 18dip, on
                // each card.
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

            // Clears the colours, dimming and disabled state left by the previous answer.
            cardLayouts[0].setBackgroundResource(R.drawable.text_card);
            cardLayouts[1].setBackgroundResource(R.drawable.text_card);
            cardLayouts[2].setBackgroundResource(R.drawable.text_card);

            cardLayouts[0].setAlpha(1f);
            cardLayouts[1].setAlpha(1f);
            cardLayouts[2].setAlpha(1f);

            // Cards are enabled here and disabled again after the first tap.
            cardLayouts[0].setEnabled(true);
            cardLayouts[1].setEnabled(true);
            cardLayouts[2].setEnabled(true);

            // Set the click listeners for submitting answer
            cardLayouts[0].setOnClickListener(optionClickListener);
            // The card and its radio button share one listener, which tells them apart by view
            // identity.
            cardLayouts[1].setOnClickListener(optionClickListener);
            cardLayouts[2].setOnClickListener(optionClickListener);

            // The radio button is wired too, so a tap on it counts the same as a tap on its card.
            cardLayouts[0].findViewById(R.id.text_card_radio_button).setOnClickListener(optionClickListener);
            cardLayouts[1].findViewById(R.id.text_card_radio_button).setOnClickListener(optionClickListener);
            cardLayouts[2].findViewById(R.id.text_card_radio_button).setOnClickListener(optionClickListener);
            // Update the question status in db
            try {
                // Status 2 marks the question as shown.
                database.updateVideoQuestionStatus(videoId, String.valueOf(questionId), 2, courseId);
            } catch (Exception e) {
                CAUtility.printStackTrace("VideoDetails", e);
            }
            // scroll subtitle text view, so the divider view is always visible.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // scroll down to the bottom
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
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
            // Paints the chosen card red, then the correct card green, and sends the wrong-answer
            // analytics.
            RelativeLayout rl1 = cardLayouts[0];
            RelativeLayout rl2 = cardLayouts[1];
            RelativeLayout rl3 = cardLayouts[2];
            String incorrectAnswer = "";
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
            // The green is applied after the red, so the correct card always shows green.
            if (correctOption == 1) {
                rl1.setBackgroundResource(R.drawable.text_card_selected_correct);
            } else if (correctOption == 2) {
                rl2.setBackgroundResource(R.drawable.text_card_selected_correct);
            } else if (correctOption == 3) {
                rl3.setBackgroundResource(R.drawable.text_card_selected_correct);
            }


            // This path gates activity analytics on lessonId (the showAds extra), not on
            // analyticsFlag.
            if (lessonId.toLowerCase().equals("yes")) {
                // Send the activity question response analytics with isCorrect flag as 0
                CAAnalyticsUtility.sendActivityQuestionAnalytics(getApplicationContext(), "Video", videoId, String.valueOf(questionId), 0, incorrectAnswer);
            }

            // The response value is cut to at most 31 characters, the same cap as the other
            // response events.
            incorrectAnswer = incorrectAnswer.substring(0, Math.min(incorrectAnswer.length(), 31));

            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("actvity_id", videoId);
                bundle.putString("question_id", String.valueOf(questionId));
                bundle.putString("response", incorrectAnswer);
                bundle.putString("isCorrect", "0");
                firebaseAnalytics.logEvent("Video_question_response",bundle);
            }

        }

        /**
         * The show time and the question are fixed at scheduling. run compares them again before
         * showing.
         */
        public DelayedRunnable(long lastShowTime, JSONObject currentQuestion) {
            this.lastShowTime = lastShowTime;
            this.currentQuestion = currentQuestion;
        }

        /**
         * Maps the tapped card, or its radio button, to a 1-based answer: 1, 2 or 3, and -1 for
         * any other view. correctOption is compared against this number as the position of the
         * correct option. The correct card is highlighted, the others dimmed to 0.87 alpha, and
         * all three disabled, so only one answer counts per question.
         */
        public View.OnClickListener optionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1 stays for any view that is neither a card nor its radio button, and then
                // never matches correctOption.
                int selectedAnswer = -1;
                // The radio button is found inside each card by id, so a tap on either maps to the
                // same number.
                if (view == cardLayouts[0] || view == cardLayouts[0].findViewById(R.id.text_card_radio_button))
                    selectedAnswer = 1;
                else if (view == cardLayouts[1] || view == cardLayouts[1].findViewById(R.id.text_card_radio_button))
                    selectedAnswer = 2;
                else if (view == cardLayouts[2] || view == cardLayouts[2].findViewById(R.id.text_card_radio_button))
                    selectedAnswer = 3;

                RelativeLayout questionOption1 = cardLayouts[0];
                RelativeLayout questionOption2 = cardLayouts[1];
                RelativeLayout questionOption3 = cardLayouts[2];
                // The correct card is highlighted and the other two dimmed to 0.87, whatever was
                // tapped.
                if (correctOption == 1) {
                    questionOption1.setBackgroundResource(R.drawable.text_card_selected_correct);
                    questionOption2.setAlpha((float) 0.87);
                    questionOption3.setAlpha((float) 0.87);
                } else if (correctOption == 2) {
                    questionOption2.setBackgroundResource(R.drawable.text_card_selected_correct);
                    questionOption1.setAlpha((float) 0.87);
                    questionOption3.setAlpha((float) 0.87);
                } else if (correctOption == 3) {
                    questionOption3.setBackgroundResource(R.drawable.text_card_selected_correct);
                    questionOption1.setAlpha((float) 0.87);
                    questionOption2.setAlpha((float) 0.87);
                }
                // All three cards are disabled, so only one answer counts.
                questionOption1.setEnabled(false);
                questionOption2.setEnabled(false);
                questionOption3.setEnabled(false);
                // A match adds coins through recordCorrectAnswer. Anything else is marked wrong
                // through markAnswer.
                if (correctOption == selectedAnswer) {
                    submitCorrectAnswer(DelayedRunnable.this, selectedAnswer);
                } else {
                    submitWrongAnswer(DelayedRunnable.this, selectedAnswer);
                }
                // Playback resumes right after the answer, on whichever player is in use.
                if(hasScored)
                    myWebView.loadUrl("javascript:playVideo()");
                else
                    videoPlayer.startVideo();
                // Schedules the next question from the resumed position.
                scheduleNextQuestion();

                // After 2 s the overlay closes and the subtitle views come back, so the coloured
                // result stays on screen long enough to be seen.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dividerView.setVisibility(View.GONE);
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                        // In portrait with subtitles the mute icon is shown. Otherwise it stays
                        // hidden. The hint returns only when there are subtitles.
                        if (!isLandscape() && hasSubtitles) {
                            muteIcon.setVisibility(View.VISIBLE);
                            subtitleLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        } else {
                            muteIcon.setVisibility(View.GONE);
                            subtitleLayout.setVisibility(View.VISIBLE);
                        }
                        if(hasSubtitles) {
                            hintContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }, 2000);
            }
        };

        /**
         * Static helpers that forward to the instance methods, used by the click listener.
         */
        public static void submitCorrectAnswer(DelayedRunnable runnable, int selectedAnswer) {
            runnable.recordCorrectAnswer(selectedAnswer);
        }

        public static void submitWrongAnswer(DelayedRunnable runnable, int selectedAnswer) {
            runnable.markAnswer(selectedAnswer);
        }

        public static int getQuestionId(DelayedRunnable runnable) {
            return runnable.questionId;
        }

        /**
         * Highlights the chosen card and adds coinsPerQuestion coins. The question is then stored
         * with status 1, counted against the current repeat count, on a background thread.
         * Analytics and the coin animation follow.
         */
        public final void recordCorrectAnswer(int selectedAnswer) {
            // The three cards, in the same order as the 1-based answer positions.
            RelativeLayout questionOption1 = cardLayouts[0];
            RelativeLayout questionOption2 = cardLayouts[1];
            RelativeLayout questionOption3 = cardLayouts[2];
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
            // Coins are counted in memory and the question is flagged correct for the dialog
            // total.
            coinsEarned = coinsEarned + coinsPerQuestion;
            markQuestionCorrect(questionId);
            // The status write runs on a worker thread. The question id is read through
            // getQuestionId.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        database.updateVideoQuestionStatus(videoId, String.valueOf(getQuestionId(DelayedRunnable.this)), 1, courseId);
                    } catch (Exception e) {
                        CAUtility.printStackTrace("VideoDetails",e);
                    }
                }
            }).start();
            // As in markAnswer, the activity analytics depend on lessonId.
            if (lessonId.toLowerCase().equals("yes"))
                CAAnalyticsUtility.sendActivityQuestionAnalytics(VideoDetailsNew.this.getApplicationContext(), "Video", videoId, String.valueOf(questionId), 1, selectedOption);

            selectedOption = selectedOption.substring(0, Math.min(selectedOption.length(), 31));

            if (firebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("actvity_id", videoId);
                bundle.putString("question_id", "" + questionId);
                bundle.putString("response", selectedOption);
                bundle.putString("isCorrect", "1");
                firebaseAnalytics.logEvent("Video_question_response", bundle);
            }

            // The coin animation shows coinsPerQuestion.
            VideoDetailsNew.this.runCoinAnimation(String.valueOf(coinsPerQuestion));
        }
    }

	public String textValue;
	public ImageView iconImage;
	public TextView titleView;
	public Bundle extrasBundle;
	public TextView descriptionView;
	public boolean loaded;
	public TextView infoView;
	public ImageView actionImage;
	public Button actionButton;
	public ArrayList<Integer> positionList;
	public Timer secondTimer;
	public String secondaryText;
	public int longInterval = 20000;
	public int shortInterval = 17000;
	public int counter = 0;
	public int secondCounter = 0;
	public boolean enabled = true;
	public int index = 0;
	/**
	 * Main-thread Handler created with the activity. scheduleNextQuestion posts the question
	 * runnables on it and recreates it if it is null.
	 */
	public Handler handler = new Handler();
	/**
	 * Last playback position in ms: read from the native player by DelayedRunnable, or set by the
	 * page through getCurrentTime.
	 */
	public long timestamp = 0L;

	/**
	 * Despite its name, this looks up a tapped word's meaning on the server. The result is the
	 * meaning text, or null when there is none.
	 */
	public class QuestionLoadTask extends AsyncTask<String, Void, String> {

		@Override
		public String doInBackground(String... params) {
			// A lookup cancelled before it starts returns null, and onPostExecute is then not
			// called.
			if(isCancelled())
				return null;

			// Cleared first, so detail JSON from an earlier word is never passed on for this one.
			videoTitle = null;
			String word = params[0];
			try {
				ArrayList<CAServerParameter> postParameters = new ArrayList<CAServerParameter>();
				postParameters.add(new CAServerParameter("word", word));
				postParameters.add(new CAServerParameter("dictionary", "true"));
				postParameters.add(new CAServerParameter("search_category", "VIDEO"));
				postParameters.add(new CAServerParameter("language", Defaults.getInstance(VideoDetailsNew.this.getApplicationContext()).fromLanguage));
				// Blocking call, so it runs here on the worker thread.
				String response = CAServerInterface.callPHPActionSync(VideoDetailsNew.this,"getWordDataNew", postParameters);
				JSONObject jsonObject = new JSONObject(response);
				// A "success" value that is not an object falls through to return null.
				if(jsonObject.has("success") && jsonObject.get("success") instanceof JSONObject) {
					JSONObject successJson = jsonObject.getJSONObject("success");
					String meaning = successJson.getString("meaning");

					try {
						word = URLDecoder.decode(word, "UTF-8");
						meaning = URLDecoder.decode(meaning, "UTF-8");
						// The detail JSON is kept only when "data" exists, is not "null" and is an
						// object. Any other value makes getJSONObject throw, and the outer catch
						// returns null.
						if (successJson.has("data") && !"null".equals(successJson.getString("data")) && successJson.getJSONObject("data") instanceof JSONObject) {
							JSONObject data = successJson.getJSONObject("data");
							videoTitle = data.toString();
						}
					} catch (UnsupportedEncodingException e) {
						CAUtility.printStackTrace("VideoDetails", e);
					}

					// The fields are written on the worker thread and read in onPostExecute on the
					// UI thread.
					selectedWord = word;
					videoFileName = meaning;
					if (isCancelled())
						return null;

					// A meaning equal to the word, ignoring case, counts as none. For example,
					// "ok" with meaning "OK" returns null.
					if (selectedWord != null && selectedWord.equalsIgnoreCase(videoFileName))
						return null;

					return videoFileName;
				}
			} catch (JSONException e) {
				if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
				CAUtility.printStackTrace("VideoDetails", e);
			} catch (IOException e) {
				if(CAUtility.isDebugModeOn) CAUtility.printStackTrace(e);
				CAUtility.printStackTrace("VideoDetails", e);
			}
			// Server, network and JSON failures all end here with null.
			return null;
		}

		/**
		 * Shows the meaning when there is one, and the no-meaning message otherwise.
		 */
		@Override
		public void onPostExecute(String result) {
			if(result != null && result.length() > 0) {
				findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
				controlsContainer.setVisibility(View.VISIBLE);
				nextLabel.setText(selectedWord);
				((TextView)findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
				answerText.setText(videoFileName);
				listenIcon.setVisibility(View.VISIBLE);
				coverImage.setVisibility(View.VISIBLE);
			} else {
				nextLabel.setText("");
				findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
				controlsContainer.setVisibility(View.GONE);
				((TextView)findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
				listenIcon.setVisibility(View.GONE);
				coverImage.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads the subtitles into subtitleCues, from the cached file when present, otherwise by
	 * downloading when online while writing a cache copy. Returns whether a source was read.
	 */
	public class SubtitleLoadTask extends AsyncTask<String, Void, Boolean> {

		@Override
		public Boolean doInBackground(String... params) {
			try {
				// A blank cue at 0 ms makes floorEntry return "" before the first cue, instead of
				// null.
				subtitleCues.put(0L, "");
				String url = params[0];
				String fileName = params[1];
				File file = new File(fileName);
				// A cached file is parsed directly, with no network access.
				if (file.exists()) {
					FileInputStream inputStream = new FileInputStream(file);
					LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream, "UTF-8"));

					// Each block: index line, time range line, text lines up to a blank line
					while (lineNumberReader.readLine() != null){
						// The outer readLine consumed the index line, so this is the time range.
						// Text lines follow up to a blank line. For example, "3 / 00:00:05,000 -->
						// 00:00:07,500 / Hello there" gives key 5000 and value "Hello there\n".
						String line = lineNumberReader.readLine();
						String value = "";
						String data;
						while ((data = lineNumberReader.readLine()) != null) {
							if (!data.trim().equals("")) {
								value = value + data + "\n";
							} else {
								break;
							}
						}
						// Keeps the start time before "-->". The trailing space is trimmed inside
						// parse.
						String timeStamp = line.split("-->")[0];
						long key = parse(timeStamp);
						// A malformed block throws, and the catch below returns false. Cues added
						// before it stay in the map.
						subtitleCues.put(key, value);
					}
					// Closing the input stream also releases the reader wrapped around it.
					inputStream.close();
					return true;
				} else if (CAUtility.isConnectedToInternet(VideoDetailsNew.this)){
					// Download the subtitles, writing them to the file while parsing
					InputStream inputStream = new URL(url).openStream();
					// Starts null so the finally block can tell whether the file was opened.
					FileOutputStream outputStream = null;
					try {
						// The reader decodes UTF-8.
						LineNumberReader lineNumberReader = new LineNumberReader(new InputStreamReader(inputStream, "UTF-8"));
						// Creates the cache folder, which may not exist yet.
						file.getParentFile().mkdirs();
						if(!file.exists()){
							file.createNewFile();
						}
						// Each line read from the network is written back as it is parsed.
						outputStream = new FileOutputStream(file);

						String line;
						// Each loop reads one block: index line, time line, then text up to a
						// blank line.
						while ((line = lineNumberReader.readLine()) != null){
							outputStream.write(line.getBytes());
							outputStream.write("\n".getBytes());

							// A stream that ends after an index line gives null here, the write
							// then throws, and the partial file is deleted below.
							String timeStamp = lineNumberReader.readLine();
							outputStream.write(timeStamp.getBytes());
							outputStream.write("\n".getBytes());
							String value = "";
							String data;
							while ((data = lineNumberReader.readLine()) != null) {
								if (!data.trim().equals("")) {
									outputStream.write(data.getBytes());
									outputStream.write("\n".getBytes());
									value = value + data + "\n";
								} else {
									break;
								}
							}
							// The blank separator keeps the cached file in the block layout that
							// the cached-file parser expects.
							outputStream.write("\n".getBytes());
							// As in the cached branch, only the start time becomes the key.
							timeStamp = timeStamp.split("-->")[0];
							long key = parse(timeStamp);
							subtitleCues.put(key, value);
						}
						outputStream.flush();
						outputStream.close();
					} catch (Exception e) {
						// A failed download deletes the partial file, so the next visit downloads
						// again instead of reading a truncated cache.
						file.delete();
						throw e;
					} finally {
						// The nested finally closes the network stream even if closing the file
						// fails.
						try {
							if (outputStream != null) {
								outputStream.close();
							}
						} finally {
							inputStream.close();
						}
					}
					// The download finished and the cache was written.
					return true;
				}
			} catch (UnsupportedEncodingException e) {
				CAUtility.printStackTrace("VideoDetails", e);
			} catch (IOException e) {
				CAUtility.printStackTrace("VideoDetails", e);
			} catch (Exception e) {
				CAUtility.printStackTrace("VideoDetails", e);
			}
			// Reached when there is no cached file and no connection, or after any exception.
			return false;
		}

		/**
		 * Runs on the UI thread. It reveals the subtitle controls or marks subtitles as
		 * unavailable.
		 */
		@Override
		public void onPostExecute(Boolean result) {
			if(result){
				// The blank 0 ms cue seeded above makes the map non-empty after any successful
				// run.
				if(subtitleCues.size() > 0){
					hasSubtitles = true;
					// If the player is already ready, the controls appear now. Otherwise
					// onPrepared shows them once hasSubtitles is set.
					if (isPaused) {
						forwardButton.setEnabled(true);
						backwardButton.setEnabled(true);
						forwardButton.setVisibility(View.VISIBLE);
						backwardButton.setVisibility(View.VISIBLE);
						if(!isLandscape()){
							muteIcon.setVisibility(View.VISIBLE);
							subtitleLayout.setVisibility(View.VISIBLE);
						}
						loadingLayout.setVisibility(View.GONE);
						loadingProgress.setVisibility(View.GONE);
						subtitleView.setVisibility(View.VISIBLE);
						hintContainer.setVisibility(View.VISIBLE);
					}
					// The plain subtitle view is cleared. Words are drawn into answerText2 by
					// displayClickableWords.
					subtitleView.setText("");
				} else {
					// An empty result hides the spinner and marks subtitles off.
					loadingProgress.setVisibility(View.GONE);
					forceHideSubtitles = true;
				}
			} else {
				// A failed load hides the stepping buttons, the subtitle view and the hint.
				forwardButton.setEnabled(false);
				backwardButton.setEnabled(false);
				forwardButton.setVisibility(View.INVISIBLE);
				backwardButton.setVisibility(View.INVISIBLE);
				forceHideSubtitles = true;
				loadingProgress.setVisibility(View.GONE);
				subtitleView.setVisibility(View.GONE);
				hintContainer.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Click span for one subtitle word. It highlights the word and passes it to wordClicked.
	 */
	public class WordClickSpan extends ClickableSpan {

		/**
		 * Pauses the native player, highlights the tapped word, then hands it to wordClicked.
		 */
		@Override
		public void onClick(View view) {
			// The guard checks the native player view. The pause keeps the line on screen while
			// the meaning is read.
			if (exoPlayerView != null) {
				removeProgressCallbacks();
				videoPlayer.pauseVideo();
			}
			// The span finds its own bounds in the current text, so the same class works for every
			// word.
			Spanned currentText = (Spanned) answerText2.getText();
			int start = currentText.getSpanStart(this);
			int end = currentText.getSpanEnd(this);
			// Get the sub string
			String word = currentText.subSequence(start, end).toString();
			// Get the text of TextView
			Spannable newText = (Spannable) answerText2.getText();
			// Update the text color where you need
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
				// The whole line is set to white, then the tapped word to red in portrait or
				// yellow in landscape, so only the latest tap stands out.
				newText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(VideoDetailsNew.this, R.color.white)), 0, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				newText.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				newText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(VideoDetailsNew.this, R.color.white)), 0, newText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				newText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(VideoDetailsNew.this, R.color.ca_yellow)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// Setting the text again as SPANNABLE applies the new colour spans.
			answerText2.setText(newText, TextView.BufferType.SPANNABLE);

			wordClicked(word);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// No underline, so the words look like plain subtitle text while they stay tappable.
			ds.setUnderlineText(false);
		}
	}
}
