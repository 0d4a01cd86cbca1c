/*
 * Displays one news article with a short quiz inside a host activity, taking the article from the
 * fragment arguments, the local database or the server, and credits coins to the user. onAttach
 * binds the host callbacks, and onCreateView reads the article JSON, builds the share links and
 * homework-bonus flags, wires views through setListeners and starts ArticleLoadTask. That task
 * renders the body directly or hands off to CountTask to fetch it first; both paths go through
 * setArticleContent and then loadQuestions. Text bodies become tappable word spans through
 * formatArticle, while bodies containing span tags switch to the WebView, and taps from either end
 * in lookUpWord, which tries the offline dictionary before TranslateTask. A question runs as
 * showQuestion, animateCollapse, the timers of startReadingAnimation, handleAnswer or
 * recordNotAttempted, then showAnswerResult, with answerIds and answerHistory shared by every step
 * and their last entries describing the current question.
 */
package com.SyleNex.practice.newsarticlemeaning;
import android.app.Activity;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.google.firebase.analytics.FirebaseAnalytics;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CustomLog;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.helloenglish.ielts.R;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TimerTask;
import org.json.JSONException;

/**
 * To show News summary and associate quiz
 * <p>
 * Shows one news article from the JSON passed in its arguments: the header image, a WebView whose
 * body is loaded by ArticleLoadTask, the relative publish time, share links and the quiz and coin
 * views. It looks up tapped words in a dictionary, asks word questions, counts coins for correct
 * answers, shows how many users completed the article, drives the reading timers and animations,
 * and offers background colours, font sizes and share options. Homework bonus state is also read
 * from preferences here. The host activity must implement DictionaryDownloadListener and
 * CoinsEarnedAnimation, and attaching fails otherwise. AddItemListener is optional.
 */
public class NewsArticleContentFragment extends Fragment {

    /**
     * Host callbacks for coin feedback: onCorrectAnswer passes the coins for one answer as a
     * string to runCoinAnimation, and handleBackPress calls showAd just before the activity
     * finishes when no AddItemListener is attached.
     */
    public interface CoinsEarnedAnimation {
        void runCoinAnimation(String animationType);

        void showAd();
    }

    /**
     * lookUpWord asks this on every tap and keeps the answer in the static isDataLoaded; a false
     * answer shows the dictionary-loading message instead of any lookup.
     */
    public interface DictionaryDownloadListener {
        boolean isDictionaryDownloaded();
    }

    /**
     * Optional host hooks. A false result from openRelatedNews lets the fragment open the related
     * article itself, setItem replaces finishing the activity on back, setWordListData receives
     * words from a worker thread in publishWordList, and updateViewPager receives the related-news
     * array, this article's id and the capped card count.
     */
    public interface AddItemListener {
        boolean openRelatedNews(String newsTag);

        void setItem();

        void setWordListData(String wordData);

        void updateViewPager(JSONArray wordList, String title, int position);
    }

    public static final String SAVE_PATH = "/News Meaning/";
    /**
     * Static, so one value is shared by every instance of this fragment; lookUpWord overwrites it
     * with the host's answer on each tap before reading it.
     */
    public static boolean isDataLoaded;
    /**
     * showQuestion sets this to false for each new question, and showAnswerResult chooses between
     * its two result branches by it.
     */
    public boolean isAnswered;
    /**
     * Assigned in onCreateView; every logging site checks for null, so events raised before the
     * view exists are not sent to Firebase.
     */
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * Base URI plus the article id and a hyphenated title slug, built in onCreateView, or empty
     * when the article has no id; the Facebook share, the app index entry and the view action all
     * use it.
     */
    public String APP_URI;
    public DictionaryDownloadListener dictionaryDownloadListener;
    public Uri BASE_URL;
    public boolean isQuestionShown;
    public CoinsEarnedAnimation coinsEarnedAnimation;
    public AddItemListener addItemListener;
    /**
     * The context passed to onAttach, cast to Activity, so the cast fails for a host that is not
     * an activity; lookUpWord builds its task intents from it.
     */
    public Activity activity;
    public LinearLayout sideLayout;
    public RelativeLayout rootLayout;
    /**
     * questionId of the question currently on screen, set by showQuestion and sent with every
     * answer analytics event and database status update.
     */
    public int currentQuestionId;
    /**
     * The dictionary lookup in flight; lookUpWord cancels it before starting another, and a
     * cancelled AsyncTask skips onPostExecute, so an older reply cannot overwrite a newer word.
     */
    public TranslateTask translateTask;
    public TextView readTimeText;
    public ArticleLoadTask articleLoadTask;
    // Result layout views
    public CountTask countTask;
    public ImageView secondStatusIcon;
    public RelativeLayout dictionaryLayout;
    public ImageView thirdStatusIcon;
    public TextView floatingIndicator;
    public TextView firstStatusText;
    public TextView floatingHeader;
    public TextView secondStatusText;
    public RelativeLayout coinsPopupLayout;
    public TextView thirdStatusText;
    public RelativeLayout closeLayout;
    public String activityId;
    public LinearLayout answerLayout;
    public JSONObject articleJson;
    public RelativeLayout resultLayout;
    public TextView coinsWonText;
    public LinearLayout optionsLayout;
    public TextView closeCoinsText;
    public Button optionButton1;
    public Button optionButton2;
    public Button optionButton3;
    public TextView resultText;
    public TextView wordCountText;
    public LinearLayout webViewLayout;
    public ScrollView articleScrollView;
    public RelativeLayout bottomBar;
    public TextView titleText;
    public ScrollView meaningScroll;
    /**
     * One two-element list per finished question: the question position (1 to 3), then 1 for
     * correct or 0 for wrong or timed out. showAnswerResult reads the second element of the last
     * entry.
     */
    public ArrayList<ArrayList<Integer>> answerHistory;
    public LinearLayout emptyLayout;
    public TextView dateText;
    /**
     * Question positions in the order they were opened, appended by showQuestion; the last element
     * is the current question, and resetQuestionState uses contains to find a position not yet
     * asked.
     */
    public ArrayList<Integer> answerIds;
    public ImageView articleImage;
    /**
     * Toggles the toolbar colour every 100 ms once the read delay has passed;
     * startReadingAnimation creates it, and answering or timing out cancels it.
     */
    public Timer readTimer;
    public LinearLayout bottomLayout;
    public RelativeLayout headerLayout;
    /**
     * Adds 50 to animationCounter every 50 ms so later schedules can subtract the time already
     * spent on a question.
     */
    public Timer idleTimer;
    public ImageView bookmarkIcon;
    public LinearLayout buttonLayout;
    public TextView categoryText;
    public ImageView shareIcon;
    public LinearLayout contentLayout;
    /**
     * One-shot timer that calls recordNotAttempted when the idle delay runs out; handleAnswer
     * cancels it so an answered question is not also recorded as skipped.
     */
    public Timer autoScrollTimer;
    public int selectedTab;
    public ImageView closeIcon;
    public TextView meaningText;
    public LinearLayout bodyLayout;
    /**
     * Position (1 to 3) of the question last opened by showQuestion; restoreAnswerLayout collapses
     * the matching layout.
     */
    public int currentPosition;
    public TextView bodyText;
    public RelativeLayout firstReadLayout;
    public String articleId;
    public DatabaseInterface databaseInterface;
    public ImageView pronounceIcon;
    public String articleUrl;
    /**
     * Questions for this article: loadQuestions fills it with up to the first three database rows,
     * and CountTask may first set it from the server's QUESTIONS array. showQuestion only checks
     * that an entry exists at the position, and the post-load steps show the quiz rows only when
     * it is non-empty.
     */
    public JSONArray pendingQuestions;
    public ImageView closeIcon2;
    public String imageUrl;
    public String articleDate;
    /**
     * Toolbar slide started by startReadingAnimation; handleAnswer pauses it and
     * resetQuestionState cancels it.
     */
    public TranslateAnim slideAnim;
    public RelativeLayout tabBarLayout;
    public RelativeLayout shareLayout;
    public int articlePosition;
    public TextView pageTitleText;
    public RelativeLayout popupLayout;
    public LinearLayout wordTab;
    public String articleCategory;
    public JSONArray relatedNews;
    public String articleSource;
    public LinearLayout toolbarLayout;
    public LinearLayout shareTab;
    public String articleContent = "";
    public LinearLayout footerLayout;
    public TextView dictionaryLabel;
    public String audioUrl;
    /**
     * Question rows read from the database for this article; showQuestion takes the question text
     * from here, and showCoinsWon reloads it to count rows whose status is 1.
     */
    public JSONArray coinsStatusArray;
    /**
     * Lower-cased words split on commas from newWords or DIFFICULT_WORDS, used to underline words
     * in both the text view and the WebView. Lookups trim and lower-case the tapped word, so a
     * stored entry matches only when it carries no spaces around it.
     */
    public ArrayList<String> difficultWords;
    public String shareUrl;
    /**
     * Coins per correct answer, from the coins argument, the database row (default 1) or the
     * server's COINS; it stays 0 when none of these sets it.
     */
    public int coinsPerQuestion;
    public String articleTitle = "Article Title";
    /**
     * Sum of coinsPerQuestion over correct answers in this session; completeArticle broadcasts and
     * stores it. showCoinsWon declares a local with the same name and does not read this field.
     */
    public int coinsEarned = 0;
    /**
     * Heights derived from it scale linearly: closeLayout gets 0.7 × aspectRatio × density pixels,
     * and the toolbar slide in startReadingAnimation covers the same distance.
     */
    public float aspectRatio = 0.0F;
    /**
     * Display density from the resources, set in onCreateView; multiplying by it turns dp into
     * pixels, e.g. 100 dp at density 2.0 is 200 px.
     */
    public float density = 0.0F;
    /**
     * Set to the screen width in dp in onCreateView; question layouts and the result drawer end at
     * a third of it, e.g. 360 dp at density 3.0 gives 360 px each.
     */
    public float maxScroll = 0.0F;
    public String searchText = "";
    /**
     * These are plain instance fields rather than constants, so each fragment can carry its own
     * value. The idle default is 3000 larger than the read default (20000 against 17000).
     * Both delays are in milliseconds. With these defaults and animationCounter at 0, the
     * background starts alternating at 17 s and meanings are fetched at 20 s, 3 s later.
     */
    public int idleDelay = 20000;
    public int readDelay = 17000;
    /**
     * Milliseconds spent on the current question, counted by idleTimer and subtracted from
     * idleDelay and readDelay when the timers are scheduled; e.g. after 5000 ms the timeout comes
     * 15000 ms later and the colour toggling after 12000 ms. resetQuestionState sets it back to 0.
     */
    public int animationCounter = 0;
    /**
     * Toolbar colour state flipped on every readTimer tick: at 0 the dark colour is painted next,
     * at 1 the red one.
     */
    public int clickCount = 0;
    /**
     * Set in onCreateView when a normal homework item can be completed by this article;
     * completeArticle then calls updateHomeworkBonus("normal"), and showCoinsWon picks the bonus
     * text.
     */
    public boolean isBonus = false;
    public int articleIndex = 0;
    public boolean isExpanded = false;
    /**
     * Bonus of the last matching homework item; the revision check runs after the normal one in
     * onCreateView, so a revision match overwrites a normal one.
     */
    public int bonusCoins = 0;
    /**
     * showQuestion resets it to 0; animateCollapse starts the reading timers only while it is 0,
     * and the answered branch of showAnswerResult treats 1 as a win.
     */
    public int selectedOption = 0;
    public boolean isMeaningShown = false;
    /**
     * Read from the isFromLink argument; the back button logs it.
     */
    public boolean isLinkAvailable = false;
    public boolean isLoaded = false;
    public boolean isBonusShown = false;
    public boolean isSharePopupVisible = false;
    /**
     * A single space, not an empty string, so an isEmpty() check on the default reports a value as
     * present. Only a check that trims first treats it as absent.
     * This stays a single space when the article has no id, because only the id branch in
     * onCreateView replaces it.
     */
    public String APP_LINK_URI = " ";
    public String earnedCoinsCount = "0";
    public String analyticsSource = "";
    public boolean dictionaryReady = false;
    /**
     * Dims a view to 70% opacity while a finger is down or moving on it. Every other action,
     * including ACTION_UP and ACTION_CANCEL, restores full opacity, so a drag that leaves the view
     * still ends fully opaque. The listener keeps no state, so any number of views can share it.
     * This press feedback is shared by all the share rows.
     */
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(0.7f);
            } else {
                v.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the view's own click listener still
            // runs after the alpha change.
            return false;
        }
    };
    /**
     * Starts at -1, a value no 0-based position can hold, so the first real index compared with it
     * always differs.
     * It stays -1 until setPosition is called; getPosition returns it as is.
     */
    public int lastIndex = -1;

    /**
     * Button (1 to 3) that holds the right answer, drawn at random in showQuestion; handleAnswer
     * compares the tapped button with it, and handleBackPress taps a different one.
     */
    public int correctOption = 0;
    /**
     * The article's shouldTrack value; question and open analytics go out only when it equals yes
     * in any letter case, so the empty default sends none.
     */
    public String analyticsFlag = "";
    public ArticleLoadTask contentLoadTask;
    public int selectedIndex = -1;

    // Turns the space-separated tag markup of an article into styled, clickable text
    public final CharSequence formatArticle(CharSequence sentence, TextView v) {
        // Built by concatenation: each plain word or link is followed by one space, while tag
        // tokens add nothing or a newline.
        CharSequence finalFormattedText = "";
        String phraseString = "";
        String fontColor = "";
        // Tag state persists across tokens until the matching closing token, so every word between
        // <b> and </b> is bold, and heading spans stack if several heading tags are open.
        boolean isInBlock = false;
        boolean isH1 = false;
        boolean isH2 = false;
        boolean isH3 = false;
        boolean isH4 = false;
        boolean isBold = false;
        boolean isItalic = false;
        boolean isFontColor = false;

        // start points at the space before a token (0 for the first); end is the next space after
        // start + 1, and the slice is trimmed. E.g. for "a <b> x", the second pass takes start 1
        // and end 5, giving "<b>".
        int start = 0;
        while (start != -1 && start < sentence.length()) {
            String wordIndexEndLnks;
            String links1;
            String links2;
            int end = sentence.toString().indexOf(" ", start + 1);
            // With no space left, the rest becomes the last token when anything follows start + 1;
            // otherwise the method returns what it has. E.g. "x y" reaches start 1, finds no space
            // after index 2 and takes end 3, giving y; a one-character input returns empty.
            if ((end < 0) && sentence.toString().substring(start + 1, sentence.length()).length() > 0) {
                end = sentence.toString().length();
            } else if (end < 0 || end >= sentence.length()) {
                return finalFormattedText;
            }

            // Tag comparisons ignore case, so <B> and <b> behave alike.
            String word = sentence.subSequence(start, end).toString().trim();
            if (word.equalsIgnoreCase("<h1>")) {
                isH1 = true;
            }
            if (word.equalsIgnoreCase("</h1>")) {
                isH1 = false;
            }
            if (word.equalsIgnoreCase("<h2>")) {
                isH2 = true;
            }
            if (word.equalsIgnoreCase("</h2>")) {
                isH2 = false;
            }
            if (word.equalsIgnoreCase("<h3>")) {
                isH3 = true;
            }
            if (word.equalsIgnoreCase("</h3>")) {
                isH3 = false;
            }
            if (word.equalsIgnoreCase("<h4>")) {
                isH4 = true;
            }
            if (word.equalsIgnoreCase("</h4>")) {
                isH4 = false;
            }
            if (word.equalsIgnoreCase("<b>")) {
                isBold = true;
            }
            if (word.equalsIgnoreCase("</b>")) {
                isBold = false;
            }
            if (word.equalsIgnoreCase("<i>")) {
                isItalic = true;
            }
            if (word.equalsIgnoreCase("</i>")) {
                isItalic = false;
            }
            // A list item emits a bullet and skips styling; the <li> token itself is never shown.
            if (word.equalsIgnoreCase("<li>")) {
                finalFormattedText = TextUtils.concat(finalFormattedText, "  \u2022", " ");
                start = sentence.toString().indexOf(" ", end);
                continue;
            }
            if (word.equalsIgnoreCase("</li>")) {
            }
            // The colour value follows <color directly, e.g. <color#FF0000> gives #FF0000 by
            // dropping the first six characters and the last one. The value must parse with
            // Color.parseColor, or the span step below throws out of this method.
            if (word.indexOf("<color") > -1) {
                isFontColor = true;
                fontColor = word.substring(6, word.length() - 1);
            }
            if (word.equalsIgnoreCase("</color>")) {
                isFontColor = false;
                fontColor = "";
            }
            // Inside <phrase> and </phrase> the words are gathered instead of emitted, so a
            // multi-word phrase is tapped and highlighted as one span.
            if (word.equalsIgnoreCase("<phrase>")) {
                isInBlock = true;
            }
            SpannableString wordWithIndexEnd;
            if (isInBlock) {
                // Words inside a phrase are collected and emitted as one span at </phrase>
                if (word.equalsIgnoreCase("</phrase>") == false) {
                    if (!word.equalsIgnoreCase("<phrase>")) {
                        phraseString += word + " ";
                    }
                    start = sentence.toString().indexOf(" ", end);
                    continue;
                } else {
                    // The joined phrase replaces word, so the tag branch below no longer matches
                    // it and the phrase is emitted as one plain clickable span; e.g. "<phrase> New
                    // York </phrase>" yields the single span "New York".
                    word = phraseString.trim();
                    phraseString = "";
                    wordWithIndexEnd = new SpannableString(word);
                    isInBlock = false;
                }
            } else {
                wordWithIndexEnd = new SpannableString(word);
            }
            // Heading spans scale relative to the base text size, from 1.4 for h1 down to 1.1 for
            // h4, and each also makes the text bold.
            if (isH1) {
                wordWithIndexEnd.setSpan(new RelativeSizeSpan(1.4f), 0, word.length(), 0);
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
            }
            if (isH2) {
                wordWithIndexEnd.setSpan(new RelativeSizeSpan(1.3f), 0, word.length(), 0);
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
            }
            if (isH3) {
                wordWithIndexEnd.setSpan(new RelativeSizeSpan(1.2f), 0, word.length(), 0);
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
            }
            if (isH4) {
                wordWithIndexEnd.setSpan(new RelativeSizeSpan(1.1f), 0, word.length(), 0);
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
            }
            if (isBold && isItalic) {
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, word.length(), 0);
            } else if (isBold) {
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), 0);
            } else if (isItalic) {
                wordWithIndexEnd.setSpan(new StyleSpan(Typeface.ITALIC), 0, word.length(), 0);
            }
            if (isFontColor) {
                wordWithIndexEnd.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)), 0, word.length(), 0);
            }
            // $*$ is the line-break marker that setArticleContent substitutes for newlines; it
            // adds a newline and no trailing space.
            if (word.equalsIgnoreCase("$*$")) {
                finalFormattedText = TextUtils.concat(finalFormattedText, "\n");
                start = sentence.toString().indexOf(" ", end);
                continue;
            }
            // A link token must hold no spaces, since tokens split on spaces; its URL starts at
            // index 7 after <link=' and ends at '>, and the label runs to </link>. E.g.
            // <link='a/b'>Go</link> shows Go and opens a/b.
            if (word.contains("<link")) {
                wordIndexEndLnks = word.substring(7, word.indexOf("'>", 7));
                links1 = word.substring(word.indexOf("'>") + 2, word.indexOf("</link>"));
                links2 = links1;
                SpannableString wordWithIndexEnd1 = new SpannableString(links1);
                if (isH1) {
                    wordWithIndexEnd1.setSpan(new RelativeSizeSpan(1.4f), 0, links2.length(), 0);
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD), 0, links2.length(), 0);
                }
                if (isH2) {
                    wordWithIndexEnd1.setSpan(new RelativeSizeSpan(1.3f), 0, links2.length(), 0);
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD), 0, links2.length(), 0);
                }
                if (isH3) {
                    wordWithIndexEnd1.setSpan(new RelativeSizeSpan(1.2f), 0, links2.length(), 0);
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD), 0, links2.length(), 0);
                }
                if (isH4) {
                    wordWithIndexEnd1.setSpan(new RelativeSizeSpan(1.1f), 0, links2.length(), 0);
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD), 0, links2.length(), 0);
                }
                if (isBold && isItalic) {
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, links2.length(), 0);
                } else if (isBold) {
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.BOLD), 0, links2.length(), 0);
                } else if (isItalic) {
                    wordWithIndexEnd1.setSpan(new StyleSpan(Typeface.ITALIC), 0, links2.length(), 0);
                }
                if (isFontColor) {
                    wordWithIndexEnd1.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)), 0, links2.length(), 0);
                }
                Log.d("UIs", "1: " + links2);
                // The clickable span carries the URL, so a tap both looks up the label and opens
                // the link; link labels are not checked against difficultWords.
                wordWithIndexEnd1.setSpan(new UnderlineSpan(), 0, links2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordWithIndexEnd1.setSpan(new WordClickableSpan(wordIndexEndLnks, v), 0, links2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                finalFormattedText = TextUtils.concat(finalFormattedText, wordWithIndexEnd1, " ");
                start = sentence.toString().indexOf(" ", end);
                continue;
            } else if (word.equalsIgnoreCase("<h1>") || word.equalsIgnoreCase("</h1>") || word.equalsIgnoreCase("<h2>") || word.equalsIgnoreCase("</h2>") || word.equalsIgnoreCase("<h3>") || word.equalsIgnoreCase("</h3>") || word.equalsIgnoreCase("<h4>") || word.equalsIgnoreCase("</h4>") || word.equalsIgnoreCase("<p>") || word.equalsIgnoreCase("</p>")
                    || word.equalsIgnoreCase("<b>") || word.equalsIgnoreCase("</b>") || word.equalsIgnoreCase("<i>") || word.equalsIgnoreCase("</i>") || word.equalsIgnoreCase("<li>") || word.equalsIgnoreCase("</li>")
                    || word.contains("<color") || word.equalsIgnoreCase("</color>") || word.equalsIgnoreCase("<phrase>") || word.equalsIgnoreCase("</phrase>")) {
                // Closing block tags end the line; inline and opening tags add nothing
                if (word.equalsIgnoreCase("<b>") || word.equalsIgnoreCase("</b>") || word.equalsIgnoreCase("<i>") || word.equalsIgnoreCase("</i>") || word.contains("<color") || word.equalsIgnoreCase("</color>") || word.equalsIgnoreCase("<phrase>") || word.equalsIgnoreCase("</phrase>")
                        || word.equalsIgnoreCase("<h1>") || word.equalsIgnoreCase("<h2>") || word.equalsIgnoreCase("<h3>") || word.equalsIgnoreCase("<h4>") || word.equalsIgnoreCase("<p>") || word.equalsIgnoreCase("<li>")) {
                } else {
                    finalFormattedText = TextUtils.concat(finalFormattedText, "\n");
                }
            } else {
                // Plain words get a clickable span with an empty URL, which makes a tap look up
                // the word without opening anything.
                wordWithIndexEnd.setSpan(new WordClickableSpan("", v), 0, word.length(), 0);
                if (checkForDifficultWords(word)) {
                    wordWithIndexEnd.setSpan(new UnderlineSpan(), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                finalFormattedText = TextUtils.concat(finalFormattedText, wordWithIndexEnd, " ");
            }
            // A -1 here, when no space follows, ends the loop.
            start = sentence.toString().indexOf(" ", end);
        }
        return finalFormattedText;
    }

    /**
     * Runs on the UI thread when autoScrollTimer fires: it records the current question as 0 in
     * answerHistory, logs a notAttempted response, stops the colour toggling and collapses the
     * question layout again.
     */
    public final void recordNotAttempted() {
        // The last answerIds entry is the position of the open question; it also chooses which
        // layout collapses at the end.
        int option = answerIds.get(answerIds.size() - 1).intValue();
        ArrayList<Integer> answer = new ArrayList<>();
        answer.add(option);
        answer.add(0);
        answerHistory.add(answer);
        if(analyticsFlag.toLowerCase().equals("yes"))
        CAAnalyticsUtility.sendActivityQuestionAnalytics(getActivity(), "News", activityId, String.valueOf(currentQuestionId), 0, "notAttempted");
        String res = "notAttempted";
        // The same 31-character cap applies as in the other answer events; notAttempted has 12
        // characters, so it passes unchanged.
        res = res.substring(0, Math.min(res.length(), 31));
        if(firebaseAnalytics !=null) {
            Bundle bundle = new Bundle();
            bundle.putString("actvity_id", activityId);
            bundle.putString("question_id", String.valueOf(currentQuestionId));
            bundle.putString("response", res);
            bundle.putString("isCorrect", String.valueOf(0));
            firebaseAnalytics.logEvent("News_question_response", bundle);
        }
        try {
            // readTimer is null if the reading animation never started; the catch absorbs that.
            readTimer.cancel();
        } catch (Exception e) {

        }
        // Resets the toolbar from whichever colour the toggling left it on.
        toolbarLayout.setBackgroundResource(R.color.black_22);

        if (option == 1) {
            animateCollapse(questionLayout1);
        } else if (option == 2) {
            animateCollapse(questionLayout2);
        } else if (option == 3) {
            animateCollapse(questionLayout3);
        }
    }

    /**
     * Runs on a new thread: scans the chosen homework preference for items this article completes,
     * adds their bonus to the bonus-earned preference, marks finished items and credits bonusCoins
     * in the database, then sets the article's status to 1. completeArticle calls it after
     * showCoinsWon, whose updateHomeworkNewsCount has already lowered noOfNews, so the last
     * required article sees 0 here.
     */
    public final void updateHomeworkBonus(final String dailyHomeworkKey) {
        Thread userTaskTestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The thread can outlive the fragment; once it is detached, getActivity
                    // returns null and the preference calls could not run.
                    if (!isAdded())
                        return;
                    JSONObject homeworkObj;

                    if (dailyHomeworkKey.equals("revision"))
                        homeworkObj = new JSONObject(Preferences.get(getActivity(), "REVISION_DAILY_HOMEWORK", "{}"));
                    else
                        homeworkObj = new JSONObject(Preferences.get(getActivity(), "DAILY_HOMEWORK", "{}"));

                    // getString throws when the key is absent, as with the "{}" default, so with
                    // no homework stored the loop is skipped and only the status update below
                    // runs.
                    String homeworkId = homeworkObj.getString("HomeWorkId");
                    JSONArray homeworkArray = homeworkObj.getJSONArray("HW");
                    Log.d("NewsBONN", "1: " + dailyHomeworkKey + " ; " + homeworkObj);
                    for (int i = 0; i < homeworkArray.length(); i++) {
                        int taskId = Integer.valueOf(homeworkArray.getJSONObject(i).getString("taskType"));
                        Log.d("NewsBONN", "taskType is " + taskId);
                        // A type 6 item matches when its taskNumber, compared as text, equals
                        // activityId (e.g. 512 and "512") and it is not yet completed.
                        if (taskId == 6 && String.valueOf(homeworkArray.getJSONObject(i).optInt("taskNumber")).equals(activityId)
                                && !homeworkArray.getJSONObject(i).optBoolean("taskCompleted", false)) {
                            if (!isAdded())
                                return;

                            String coins = Preferences.get(getActivity(), "DAILY_HOMEWORK_BONUS_EARNED", "0");
                            // The preference total adds the item's own bonusCoins, while the
                            // database credit below uses the bonusCoins field chosen in
                            // onCreateView.
                            int c = Integer.valueOf(coins) + homeworkArray.getJSONObject(i).getInt("bonusCoins");
                            coins = String.valueOf(c);
                            Preferences.put(getActivity(), "DAILY_HOMEWORK_BONUS_EARNED", coins);
                            homeworkObj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                            Preferences.put(getActivity(), "DAILY_HOMEWORK", homeworkObj.toString());

                            databaseInterface.updateUserCoins(UserEarning.getUserId(getActivity()), UserEarning.EarnedVia.NEWS_READING_BONUS,
                                    Integer.valueOf(activityId),
                                    bonusCoins, homeworkId);
                        } else if (taskId == 24) {
                            if (!isAdded())
                                return;

                            // For type 24 items the bonus-earned preference grows on every call,
                            // but the item is marked complete and credited only once its noOfNews
                            // has reached 0.
                            if (dailyHomeworkKey.equals("revision")) {
                                String coins = Preferences.get(getActivity(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", "0");
                                int c = Integer.valueOf(coins) + homeworkArray.getJSONObject(i).getInt("bonusCoins");
                                coins = String.valueOf(c);
                                Preferences.put(getActivity(), "REVISION_DAILY_HOMEWORK_BONUS_EARNED", coins);

                                if (homeworkArray.getJSONObject(i).getInt("noOfNews") == 0) {
                                    homeworkObj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                    databaseInterface.updateUserCoins(UserEarning.getUserId(getActivity()), UserEarning.EarnedVia.NEWS_READING_REVISION_BONUS,
                                            Integer.valueOf(activityId),
                                            bonusCoins, homeworkId);
                                }

                                Preferences.put(getActivity(), "REVISION_DAILY_HOMEWORK", homeworkObj.toString());
                            } else {
                                String coins = Preferences.get(getActivity(), "DAILY_HOMEWORK_BONUS_EARNED", "0");
                                int c = Integer.valueOf(coins) + homeworkArray.getJSONObject(i).getInt("bonusCoins");
                                coins = String.valueOf(c);
                                Preferences.put(getActivity(), "DAILY_HOMEWORK_BONUS_EARNED", coins);

                                if (homeworkArray.getJSONObject(i).getInt("noOfNews") == 0) {
                                    homeworkObj.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                                    databaseInterface.updateUserCoins(UserEarning.getUserId(getActivity()), UserEarning.EarnedVia.NEWS_READING_BONUS,
                                            Integer.valueOf(activityId),
                                            bonusCoins, homeworkId);
                                }

                                Preferences.put(getActivity(), "DAILY_HOMEWORK", homeworkObj.toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs even after a JSON failure above; exceptions from the status update are
                // ignored.
                try {
                    databaseInterface.setArticleStatus(activityId,
                            language, 1);
                } catch (Exception e) {
                }
            }
        });

        userTaskTestThread.start();
    }

    /**
     * Stores the choice (1 normal, 2 large, 3 huge) and resizes the body text now: 16, 19 and 21
     * sp, 20 sp for any other value, times 1.5 on tablets with the fraction dropped, e.g. 19
     * becomes 28.
     */
    public final void setFontSize(int size) {
        if (!isAdded()) return;
        Preferences.put(getActivity(), "ARTICLE_FONT_SIZE", size);
        int fontSize = 20;
        String name = "Normal";
        if (size == 1) {
            fontSize = 16;
        } else if (size == 2) {
            fontSize = 19;
            name = "Large";
        } else if (size == 3) {
            fontSize = 21;
            name = "Huge";
        }

        if (CAUtility.isTablet(getActivity())) {
            fontSize = (int) (1.5f * fontSize);
        }

        // titleText shows the formatted body (see setArticleContent), so this resizes the article
        // itself; the WebView page reads the preference only when its HTML is built.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        fontSizeDialogBox.setVisibility(View.GONE);

        CAUtility.showToast("Font size changed to " + name);
    }

    /**
     * Called by the three option buttons and by handleBackPress. The buttons are disabled first so
     * a second tap cannot score the same question twice; then the answer is scored, the timeout,
     * colour toggling and toolbar slide stop, and 1500 ms later the result for the current
     * question is shown.
     */
    public final void handleAnswer(int selectedOption) {
        optionButton1.setEnabled(false);
        optionButton2.setEnabled(false);
        optionButton3.setEnabled(false);

        if (correctOption == selectedOption) {
            onCorrectAnswer(selectedOption);
        } else {
            logIncorrectAnswer(selectedOption);
        }

        try {
            // Cancelling the timeout first keeps recordNotAttempted from also recording this
            // question.
            autoScrollTimer.cancel();
            readTimer.cancel();
        } catch (Exception e) {

        }

        try {
            slideAnim.pause();
        } catch (Exception e) {

        }

        toolbarLayout.setBackgroundResource(R.color.black_22);

        // Moves on to the next layout after the answer has been shown for a moment
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so the result step is posted to
                // the UI thread, and isAdded is checked because the fragment may detach during the
                // delay.
                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NewsArticleContentFragment fragment = NewsArticleContentFragment.this;
                        // The last answerIds entry is still the question just answered, since only
                        // showQuestion appends to the list.
                        int option = fragment.answerIds
                                .get(fragment.answerIds.size() - 1);

                        if (option == 1) {
                            fragment.showAnswerResult(fragment.questionLayout1);
                        } else if (option == 2) {
                            fragment.showAnswerResult(fragment.questionLayout2);
                        } else if (option == 3) {
                            fragment.showAnswerResult(fragment.questionLayout3);
                        }
                    }
                });
            }
        }, 1500L);
    }

    /**
     * Collapses the layout of the question opened last; handleBackPress uses it once that question
     * has been answered.
     */
    public final void restoreAnswerLayout() {
        if (currentPosition == 1) {
            animateCollapse(questionLayout1);
        } else if (currentPosition == 2) {
            animateCollapse(questionLayout2);
        } else if (currentPosition == 3) {
            animateCollapse(questionLayout3);
        }

    }

    /**
     * Holds the related-news array parsed by fetchRelatedNews; addRelatedArticles builds at most
     * three cards from it.
     */
    public JSONArray difficultWordsArray;
    /**
     * Set by handleBackPress just before it taps a wrong option on the user's behalf.
     */
    public boolean isAnswering = false;
    /**
     * Decides, on leaving, between finishAfterTransition and a plain finish, and gates the
     * completion broadcast in completeArticle.
     */
    public boolean hasCompletedTask = false;
    /**
     * handleBackPress branches on it: when true, back acts on the open question instead of
     * leaving.
     */
    public boolean isWordSelected;

    /**
     * Formatted completion count from the viewCount argument or the server; "0" means no count yet
     * and makes showCompletedCount fetch one.
     */
    public String completedCount = "0";

    public TextView headingText;
    /**
     * Raw article content; setArticleContent rewrites its newline escapes in place, so a second
     * call finds nothing left to replace.
     */
    public String articleBody;

    // Dims a view while it is pressed or the finger moves on it.
    public View.OnTouchListener buttonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                view.setAlpha(1.0f);
            } else {
                view.setAlpha(0.7f);
            }
            return false;
        }
    };

    /**
     * Shows the completion count at once when one was passed in; otherwise, when online, fetches
     * it on a worker thread and posts it back. A fetched "0" or no connection leaves the count
     * hidden.
     */
    public final void showCompletedCount() {
        if (!"0".equalsIgnoreCase(completedCount)) {
            viewCount.setText(completedCount);
            viewLayout.setVisibility(View.VISIBLE);
        }else if (isAdded()){
            if (CAUtility.isConnectedToInternet(getActivity())) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NewsArticleContentFragment fragment = NewsArticleContentFragment.this;
                        // fetchCompletedCount blocks on the network, which is why it runs here and
                        // not on the UI thread.
                        fragment.completedCount =
                                fragment.fetchCompletedCount(fragment.activityId);
                        if (!isAdded())
                            return;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!"0".equalsIgnoreCase(completedCount)) {
                                    viewCount
                                            .setText(completedCount);
                                    viewLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }
                }).start();
            }
        }
    }

    /**
     * Ends the article: scrolls to the top, optionally broadcasts completion, shows the coin
     * popup, applies homework bonuses, stores the session's coins on a worker thread and sets the
     * activity result. showCoinsWon must run before updateHomeworkBonus, because it lowers the
     * noOfNews value that the bonus step then checks.
     */
    public final void completeArticle() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        if (hasCompletedTask) {
            // A local broadcast, so only receivers registered with LocalBroadcastManager inside
            // this app get the completed flag and coinsEarned.
            Intent intent = new Intent("com.task.completed.status");
            intent.putExtra("completed", true);
            Log.d("BroadcastTest", "completeStatus coins : " + coinsEarned);
            intent.putExtra("coins", coinsEarned);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
        showCoinsWon();

        if (isBonus)
            updateHomeworkBonus("normal");
        if (isRevisionBonus)
            updateHomeworkBonus("revision");

        // Store the coins earned for this article.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded())
                    return;
                // activityId must be numeric; Integer.valueOf throws otherwise and ends this
                // thread before anything is stored.
                databaseInterface.updateUserCoins(UserEarning.getUserId(getActivity()),
                        UserEarning.EarnedVia.NEWS_READING,
                        Integer.valueOf(activityId),
                        coinsEarned, activityId);
                CAUtility.saveActivityCompletionInfo(Integer.valueOf(activityId), 6);
            }
        }).start();

        if (!isAdded())
            return;
        // Reports the completed article to the activity that started this screen through its
        // result.
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Formats a count with a K, L or M suffix, e.g. 4.3K.
     **/
    public final String formatCount(int myNum) {
        String counterValue = "0";

        String country = CAUtility.getCountry(TimeZone.getDefault());

        // Below 1000 the number is shown as is, negative values included.
        if (myNum < 1000) {
            counterValue = String.valueOf(myNum);
        } else if (myNum >= 1000 && myNum < 100000) {
            //1000-99999
            float num = myNum / 1000f;
            // isAdded is needed before getActivity; a detached fragment gets "0", which callers
            // treat as nothing to show.
            if (!isAdded())
                return "0";
            int localeCode = CAUtility.shouldSetEnglishLocaleForString(getActivity());

            // localeCode picks the number format: 0 for US, 1 for English India, anything else the
            // device default, which may print a comma decimal such as 4,3K.
            if (localeCode == 0) {
                // Whole values drop the decimal and others keep one, rounded: 5000 gives 5K, 4300
                // gives 4.3K and 12345 gives 12.3K.
                counterValue = (num % 1 == 0) ? String.format(Locale.US, "%d", (int) num) + "K" : String.format(Locale.US, "%.1f", num) + "K";
            } else if (localeCode == 1) {
                counterValue = (num % 1 == 0) ? String.format(new Locale("en", "in"), "%d", (int) num) + "K" : String.format(new Locale("en", "in"), "%.1f", num) + "K";
            } else {
                counterValue = (num % 1 == 0) ? String.format(Locale.getDefault(), "%d", (int) num) + "K" : String.format(Locale.getDefault(), "%.1f", num) + "K";
            }
        } else if (myNum >= 100000 && myNum < 1000000) {
            // For this time-zone country list, values from 100000 are divided by 100000 and marked
            // L, e.g. 250000 gives 2.5L; elsewhere they stay in thousands, e.g. 250000 gives 250K.
            if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                // L
                float num = myNum / 100000.0f;
                if (!isAdded())
                    return "0";
                int localeCode = CAUtility.shouldSetEnglishLocaleForString(getActivity());

                if (localeCode == 0) {
                    counterValue = (num % 1 == 0) ? String.format(Locale.US, "%d", (int) num) + "L" : String.format(Locale.US, "%.1f", num) + "L";
                } else if (localeCode == 1) {
                    counterValue = (num % 1 == 0) ? String.format(new Locale("en", "in"), "%d", (int) num) + "L" : String.format(new Locale("en", "in"), "%.1f", num) + "L";
                } else {
                    counterValue = (num % 1 == 0) ? String.format(Locale.getDefault(), "%d", (int) num) + "L" : String.format(Locale.getDefault(), "%.1f", num) + "L";
                }
            } else {
                // K
                float num = myNum / 1000.0f;
                if (!isAdded())
                    return "0";
                int localeCode = CAUtility.shouldSetEnglishLocaleForString(getActivity());

                if (localeCode == 0) {
                    counterValue = (num % 1 == 0) ? String.format(Locale.US, "%d", (int) num) + "K" : String.format(Locale.US, "%.1f", num) + "K";
                } else if (localeCode == 1) {
                    counterValue = (num % 1 == 0) ? String.format(new Locale("en", "in"), "%d", (int) num) + "K" : String.format(new Locale("en", "in"), "%.1f", num) + "K";
                } else {
                    counterValue = (num % 1 == 0) ? String.format(Locale.getDefault(), "%d", (int) num) + "K" : String.format(Locale.getDefault(), "%.1f", num) + "K";
                }
            }
        } else {
            // From one million up, the same countries keep the L unit, e.g. 1200000 gives 12L,
            // while others switch to millions, giving 1.2M.
            if (country.equals("India") || country.equals("Pakistan") || country.equals("Bangladesh") || country.equals("Nepal")) {
                // L
                float num = myNum / 100000.0f;
                if (!isAdded())
                    return "0";
                int localeCode = CAUtility.shouldSetEnglishLocaleForString(getActivity());

                if (localeCode == 0) {
                    counterValue = (num % 1 == 0) ? String.format(Locale.US, "%d", (int) num) + "L" : String.format(Locale.US, "%.1f", num) + "L";
                } else if (localeCode == 1) {
                    counterValue = (num % 1 == 0) ? String.format(new Locale("en", "in"), "%d", (int) num) + "L" : String.format(new Locale("en", "in"), "%.1f", num) + "L";
                } else {
                    counterValue = (num % 1 == 0) ? String.format(Locale.getDefault(), "%d", (int) num) + "L" : String.format(Locale.getDefault(), "%.1f", num) + "L";
                }
            } else {
                // M
                float num = myNum / 1000000.0f;
                if (!isAdded())
                    return "0";
                int localeCode = CAUtility.shouldSetEnglishLocaleForString(getActivity());

                if (localeCode == 0) {
                    counterValue = (num % 1 == 0) ? String.format(Locale.US, "%d", (int) num) + "M" : String.format(Locale.US, "%.1f", num) + "M";
                } else if (localeCode == 1) {
                    counterValue = (num % 1 == 0) ? String.format(new Locale("en", "in"), "%d", (int) num) + "M" : String.format(new Locale("en", "in"), "%.1f", num) + "M";
                } else {
                    counterValue = (num % 1 == 0) ? String.format(Locale.getDefault(), "%d", (int) num) + "M" : String.format(Locale.getDefault(), "%.1f", num) + "M";
                }
            }
        }
        return counterValue;
    }

    /**
     * Blocking server call for related articles, so callers run it on a worker thread. It returns
     * true whenever difficultWordsArray is non-null, which includes an array left from an earlier
     * call when this response carries none.
     */
    public final boolean fetchRelatedNews() {
        boolean result = false;
        try {
            ArrayList<CAServerParameter> params = new ArrayList<>();
            params.add(new CAServerParameter("newsId", activityId));
            if (!isAdded())
                return false;
            params.add(new CAServerParameter("language", Defaults.getInstance(getActivity()).fromLanguage));
            if (!isAdded())
                return false;
            String networkResponse = CAServerInterface.callHelloEnglishActionSync(getActivity(), "getRelatedNewsForNews", params);

            JSONObject networkResponseJson = new JSONObject(networkResponse);
            String success = networkResponseJson.optString("success");
            // optString returns a JSON array value in its text form, which is parsed again here.
            if (CAUtility.isValidString(success)) {
                difficultWordsArray = new JSONArray(success);
            }
            if (difficultWordsArray != null)
                result = true;
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Blocking GET of one article's metadata, formatted with formatCount; any failure, a missing
     * field or a detached fragment yields "0". Callers run it on worker threads.
     */
    public final String fetchCompletedCount(String id) {

        String result = "0";
        try {
            if (!isAdded())
                return result;
            // Create the URL.
            String url = Practice.BASE_URL+"/api/metadata" + "?" + "access_token" + "=" + UserEarning.getUserId(getActivity());
            url += "&target=news:" + id;
            if (!isAdded())
                return result;
            url += "&city=" + Preferences.get(getActivity(), "LOCATION_CITY_SERVER", "");
            if (!isAdded())
                return result;
            url += "&group=" + Defaults.getInstance(getActivity()).fromLanguage;

            // Make request to server and get response
            String jsonResult = Practice.getRequest(url);
            JSONObject responseJson = new JSONObject(jsonResult);
            JSONArray successArray = responseJson.optJSONArray("success");
            if (successArray != null && successArray.length() > 0) {
                JSONObject tagsJson = successArray.optJSONObject(0);
                if (tagsJson != null) {
                    String completedText = tagsJson.optString("totalCompletedCount");
                    if (CAUtility.isValidString(completedText)) {
                        // The count must be a numeric string; Integer.valueOf throws otherwise and
                        // the catch returns "0".
                        result = formatCount(Integer.valueOf(completedText));
                    }
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        return result;
    }

    /**
     * Slides the share sheet down by its own height over 200 ms and hides both views at the end;
     * when the share layout is already hidden both are hidden at once.
     */
    public final void hideShareLayout() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            TranslateAnimation toBottom = new TranslateAnim(0 /*fromXdelta*/, 0 /*toXDelta*/, 0 /*fromYDelta*/, meaningScroll.getHeight() /*toYDelta*/);
            // setFillAfter keeps the sheet at its end position until the listener hides it.
            toBottom.setFillAfter(true);
            toBottom.setDuration(200);
            toBottom.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Clearing the animation before hiding lets showShareLayout start its next
                    // slide from a clean state.
                    meaningScroll.clearAnimation();
                    meaningScroll.setVisibility(View.GONE);
                    shareLayout.setVisibility(View.GONE);
                }
            });
            meaningScroll.startAnimation(toBottom);
        } else {
            shareLayout.setVisibility(View.GONE);
            meaningScroll.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps articleBody in a full HTML page for the WebView, with sizing styles and a script that
     * reports taps and asks which words to underline.
     */
    public final void loadArticleHtml() {

        int textSize = 16;
        int articleSize = 1;

        // Stored values map 1 to 16 px, 2 to 19 and 3 to 21; anything else keeps 16.
        articleSize = Preferences.get(getActivity(), "ARTICLE_FONT_SIZE", 1);

        switch (articleSize) {
            case 1:
                textSize = 16;
                break;
            case 2:
                textSize = 19;
                break;
            case 3:
                textSize = 21;
                break;
        }
        if (CAUtility.isTablet(getActivity()))
            textSize *= 1.5;
        String finalHtmlData;
        // A body with its own <head> has that head's inner content moved into the standard head
        // and the rest kept as the body; e.g. "<head>X</head>Y" becomes a page whose head ends
        // with X and whose body is Y.
        if (articleBody.indexOf("<head>") > -1 && articleBody.indexOf("</head>") > -1) {
            String head = "<html>" +
                    "<head> <title>Hello English</title> <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'> <meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'> <meta name='viewport' content='initial-scale=1,maximum-scale=1,user-scalable=no'> <meta name='apple-mobile-web-app-capable' content='yes'>" + articleBody.substring((articleBody.indexOf("<head>") + ("<head>").length()), articleBody.indexOf("</head>"))
                    + "</head>" +
                    "<body>";
            articleBody = articleBody.substring((articleBody.indexOf("</head>") + ("</head>").length()), articleBody.length());

            finalHtmlData = head + articleBody;
        } else {
            String head = "<html>" +
                    "<head> <title>Hello English</title> <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'> <meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'> <meta name='viewport' content='initial-scale=1,maximum-scale=1,user-scalable=no'> <meta name='apple-mobile-web-app-capable' content='yes'></head>" +
                    "<body>";
            finalHtmlData = head + articleBody;
        }

        // The script binds on document ready: a tap on a span not marked notClickable clears the
        // other highlights, tints the tapped span and calls Android.wordClick, and every span asks
        // Android.checkForDifficultWords whether to underline itself.
        finalHtmlData += "<script " +
                "src='js/jquery-1.10.2.min.js'" +
                " ></script>" +
                "<script>$(function(){ $('span').click(function(){if($(this).hasClass('notClickable')){return;} $('span').css('background',''); $(this).css('background','rgba(248, 206, 70,.3)'); Android.wordClick($(this).text()); }); $('span').each(function(){var status = Android.checkForDifficultWords($(this).text());if(status == 'true'|| status){$(this).css('text-decoration','underline');} })});</script>";

        // Headings scale from the base size as formatArticle's spans do, e.g. 16 px text gives h1
        // at 22.4 px.
        finalHtmlData += "<style>body{margin:0px;padding:0px;}ul{padding: 0px 0px 0px 20px;}body,table,td,p,div{color:#2B3E50;font-size:" + textSize + "px;}h1{font-size:" + 1.4 * textSize + "px!important;}h2{font-size:" + 1.3 * textSize + "px!important;}h3{font-size:" + 1.2 * textSize + "px!important;}h4{font-size:" + 1.1 * textSize + "px!important;}img{width:100%;}a{color:#49bdec!important;}</style>";

        finalHtmlData += "</body></html>";
        // The asset base URL makes the relative js/ script path resolve inside the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", finalHtmlData, "text/html", "UTF-8", null);
    }

    /**
     * Called from the load tasks' worker threads: reads this article's question rows, copies up to
     * the first three into pendingQuestions, and posts updateCoinTexts to the UI thread. A missing
     * database or id, or no rows, returns with pendingQuestions empty.
     */
    public final void loadQuestions() {
        pendingQuestions = new JSONArray();
        if (databaseInterface == null || activityId == null)
            return;
        // Get all available questions from the table
        coinsStatusArray = databaseInterface.getNewsQuestionDataFromTable(activityId);

        if (coinsStatusArray.length() == 0)
            return;
        // Pick the first three questions
        for (int i = 0; i < 3; i++) {
            try {
                // With fewer than three rows the missing index throws, is printed and skipped, so
                // pendingQuestions holds only the rows that exist.
                JSONObject questionJson = coinsStatusArray.getJSONObject(i);
                pendingQuestions.put(questionJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!isAdded())
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCoinTexts();
            }
        });
    }

    /**
     * Back is handled in order: close an open share sheet; collapse an answered question; answer
     * an open question with a wrong option; otherwise stop speech and leave through the host or by
     * finishing.
     */
    public final void handleBackPress() {
        if (shareLayout.getVisibility() == View.VISIBLE) {
            hideShareLayout();
        } else if (isWordSelected && !optionButton1.isEnabled()) {
            // Disabled option buttons mean handleAnswer has already run for this question.
            restoreAnswerLayout();
        } else if (isWordSelected) {
            isAnswering = true;
            // The tapped button differs from correctOption in each case, so leaving an open
            // question scores it as wrong: correct 1 taps button 2, correct 2 or 3 taps button 1.
            if (correctOption == 1) {
                // callOnClick exists from API 15; performClick reaches the same listener on older
                // versions.
                if (Build.VERSION.SDK_INT >= 15) {
                    optionButton2.callOnClick();
                } else {
                    optionButton2.performClick();
                }
            } else if (correctOption == 2) {
                if (Build.VERSION.SDK_INT >= 15) {
                    optionButton1.callOnClick();
                } else {
                    optionButton1.performClick();
                }
            } else if (correctOption == 3) {
                if (Build.VERSION.SDK_INT >= 15) {
                    optionButton1.callOnClick();
                } else {
                    optionButton1.performClick();
                }

            }
        } else {
            CATTSUtility.stopSpeakingLearningLanguageWords();
            // A host that implements AddItemListener decides what back means; otherwise an ad is
            // offered and the activity finishes.
            if(addItemListener!=null){
                addItemListener.setItem();
            } else {
                coinsEarnedAnimation.showAd();
                // finishAfterTransition needs API 21 or later; it plays the shared-element return
                // only after a completed task.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && hasCompletedTask) {
                    if (!isAdded())
                        return;
                    getActivity().finishAfterTransition();
                } else {
                    getActivity().finish();
                    if (!isAdded())
                        return;
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        }
    }

    /**
     * option 1, 2 and 3 map to optionButton1, optionButton2 and optionButton3. Any other value
     * leaves the logged response empty.
     */
    public final void onCorrectAnswer(int option) {
        // Record this answer as correct
        ArrayList<Integer> currentAnswerDetails = new ArrayList<>();
        // Same entry shape as in logIncorrectAnswer and recordNotAttempted: the question position,
        // then 1 for correct.
        currentAnswerDetails.add(answerIds.get(answerIds.size() - 1));
        currentAnswerDetails.add(1);
        answerHistory.add(currentAnswerDetails);
        String tag = "";

        if (option == 1) {
            optionButton1.setBackgroundResource(R.color.ca_green);
            tag=optionButton1.getText().toString();
        } else if (option == 2) {
            optionButton2.setBackgroundResource(R.color.ca_green);
            tag=optionButton2.getText().toString();
        } else if (option == 3) {
            optionButton3.setBackgroundResource(R.color.ca_green);
            tag=optionButton3.getText().toString();
        }
        Log.d("NewsAnalytics", "onCorrect news " + analyticsFlag);
        if (analyticsFlag.toLowerCase().equals("yes")) {
            if (!isAdded())
                return;
            CAAnalyticsUtility.sendActivityQuestionAnalytics(getActivity(), "News", activityId, String.valueOf(currentQuestionId), 1, tag);
        }

        // Responses longer than 31 characters are cut, e.g. a 40-character option keeps its first
        // 31.
        String optionTruncated = tag.substring(0, Math.min(tag.length(), 31));
        if (firebaseAnalytics != null) {
            Bundle fireBaseAnalyticsBundle = new Bundle();
            fireBaseAnalyticsBundle.putString("actvity_id", activityId);
            fireBaseAnalyticsBundle.putString("question_id", String.valueOf(currentQuestionId));
            fireBaseAnalyticsBundle.putString("response", optionTruncated);
            fireBaseAnalyticsBundle.putString("isCorrect", "1");
            firebaseAnalytics.logEvent("News_question_response", fireBaseAnalyticsBundle);
        }

        // Increment the total coins earned
        coinsEarned += coinsPerQuestion;
        // Store as correct
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Status 1 marks the question correct in the database; showQuestion sets 2
                    // when a question is shown, and showCoinsWon counts only the 1s.
                    databaseInterface.updateNewsQuestionStatus(activityId,
                            String.valueOf(currentQuestionId), 1);
                } catch (Exception e) {

                }
            }
        }).start();

        // Run the coin animation
        coinsEarnedAnimation.runCoinAnimation(String.valueOf(coinsPerQuestion));
    }

    /**
     * Hidden by showQuestion whenever a question loads.
     */
    public TextView sourceLinkView;

    /**
     * Records the current question as wrong, paints the picked button red and the right one green,
     * and logs the picked text with the same 31-character cap used for correct answers.
     */
    public final void logIncorrectAnswer(int selectedPosition) {
        ArrayList questionHistory = new ArrayList();
        questionHistory.add(this.answerIds.get(this.answerIds.size() - 1));
        questionHistory.add(0);
        this.answerHistory.add(questionHistory);
        String selectedAnswer = "";
        if(selectedPosition == 1) {
            this.optionButton1.setBackgroundResource(R.color.ca_red);
            selectedAnswer = optionButton1.getText().toString();
        } else if(selectedPosition == 2) {
            this.optionButton2.setBackgroundResource(R.color.ca_red);
            selectedAnswer = optionButton2.getText().toString();
        } else if(selectedPosition == 3) {
            this.optionButton3.setBackgroundResource(R.color.ca_red);
            selectedAnswer = optionButton3.getText().toString();
        }

        // The correct button is painted after the picked one, so both colours stay visible.
        if(this.correctOption == 1) {
            this.optionButton1.setBackgroundResource(R.color.ca_green);
        } else if(this.correctOption == 2) {
            this.optionButton2.setBackgroundResource(R.color.ca_green);
        } else if(this.correctOption == 3) {
            this.optionButton3.setBackgroundResource(R.color.ca_green);
        }

        Log.d("NewsAnalytics","onInccorrect news "+analyticsFlag);
        if (analyticsFlag.toLowerCase().equals("yes")) {
            CAAnalyticsUtility.sendActivityQuestionAnalytics(getActivity(), "News", activityId, "" + currentQuestionId, 0, selectedAnswer);
        }

        String newResponse = selectedAnswer;
        int maxLength = 31;
        if(selectedAnswer.length() < maxLength){
            maxLength = selectedAnswer.length();
        }
        newResponse = selectedAnswer.substring(0, maxLength);
        if(firebaseAnalytics!=null){
            Bundle bundle = new Bundle();
            bundle.putString("actvity_id",activityId);
            bundle.putString("question_id",""+currentQuestionId);
            bundle.putString("response",newResponse);
            bundle.putString("isCorrect", "0");
            firebaseAnalytics.logEvent("News_question_response", bundle);
        }
    }

    /***
     * Saves the article content in the database for offline reading and shows the result in a toast
     */
    public final void saveArticleOffline() {
        // Runs on a worker thread started by the options menu, so both toasts are posted to the UI
        // thread. The database call returns a count; any value above 0 counts as saved, and an
        // exception leaves 0.
        int n = 0;
        try {

            n = databaseInterface.setNewsArticleContent(activityId, articleId, articleBody);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (n > 0) {
            if(!isAdded()){return;}
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    CAUtility.showToast("Saved Offline");
                }
            });
        } else {
            if(!isAdded()){return;}
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    CAUtility.showToast("Error. Try again.");
                }
            });
        }
    }

    /**
     * Opens a related article in a new NewsArticleMeaningNew activity with a slide transition; the
     * bundle carries the id, the current language, category, title (also as taskTitle), position
     * and shouldTrack, plus searchText as smallImageName.
     */
    public final void launchArticleMeaning(String articleId, String myFeedId, String articleType, int index, String shouldTrackNewsActivity){
        Bundle bundle = new Bundle();
        bundle.putString("articleId", articleId);
        if(!isAdded()){return;}
        bundle.putString("language", Defaults.getInstance(getActivity()).fromLanguage);
        bundle.putString("category", myFeedId);
        bundle.putString("smallImageName", searchText);
        bundle.putString("title", articleType);
        bundle.putInt("callingfrom", 1);
        bundle.putInt("position", index);
        bundle.putString("taskTitle", articleType);
        bundle.putString("shouldTrack", shouldTrackNewsActivity);
        if(!isAdded()){return;}
        Intent newsMeaningIntent = new Intent(getActivity(), NewsArticleMeaningNew.class);
        newsMeaningIntent.putExtras(bundle);
        startActivity(newsMeaningIntent);
        if(!isAdded()){return;}
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Opens question 1, 2 or 3: loads its text and options with the answer on a random button,
     * marks it shown in the database, appends the position to answerIds and slides its layout with
     * animateCollapse.
     */
    public final void showQuestion(int position) {
        this.currentPosition = position;
        this.questionViewText.setText("hello");
        this.resultLayout.setVisibility(View.GONE);
        this.answerLayout.setVisibility(View.GONE);
        // Disabling the chips stops a second question from opening while this one animates or
        // waits for an answer; resetQuestionState enables them again.
        this.question1Button.setEnabled(false);
        this.question2Button.setEnabled(false);
        this.question3Button.setEnabled(false);
        this.optionButton1.setAlpha(1.0F);
        this.optionButton2.setAlpha(1.0F);
        this.optionButton2.setAlpha(1.0F);

        // the question status is only updated when the question could be shown
        boolean questionShown = false;
        try {
            // throws when there is no entry for this question
            this.pendingQuestions.getJSONObject(position - 1);
            JSONObject questionObject = this.coinsStatusArray.getJSONObject(position - 1);
            String question = questionObject.getString("question");
            String answer = questionObject.getString("answer");
            String options1 = questionObject.getString("option1");
            String options2 = questionObject.getString("option2");
            this.selectedOption = 0;
            this.currentQuestionId = questionObject.getInt("questionId");
            this.questionViewText.setText(question);
            // Math.random is in [0, 1), so correctPos is 1, 2 or 3 and optionPos is 1 or 2;
            // optionPos only swaps the two wrong options between the other buttons. E.g.
            // correctPos 2 with optionPos 1 puts option1, the answer and option2 on buttons 1 to
            // 3.
            int correctPos = (int) (Math.random() * 3.0D + 1.0D);
            int optionPos = (int) (Math.random() * 2.0D + 1.0D);
            this.correctOption = correctPos;
            if(correctPos == 1) {
                this.optionButton1.setText(answer);
                if(optionPos == 1) {
                    this.optionButton2.setText(options2);
                    this.optionButton3.setText(options1);
                } else {
                    this.optionButton2.setText(options1);
                    this.optionButton3.setText(options2);
                }
            } else if(correctPos == 2) {
                this.optionButton2.setText(answer);
                if(optionPos == 1) {
                    this.optionButton1.setText(options1);
                    this.optionButton3.setText(options2);
                } else {
                    this.optionButton1.setText(options2);
                    this.optionButton3.setText(options1);
                }
            } else if(correctPos == 3) {
                this.optionButton3.setText(answer);
                if(optionPos == 1) {
                    this.optionButton2.setText(options2);
                    this.optionButton1.setText(options1);
                } else {
                    this.optionButton2.setText(options1);
                    this.optionButton1.setText(options2);
                }
            }
            // Texts over 50 characters drop from 18 to 15 so long options fit.
            if(this.optionButton1.getText().length() > 50) {
                this.optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            }else{
                this.optionButton1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            }

            if(this.optionButton2.getText().length() > 50) {
                this.optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            }else{
                this.optionButton2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            }

            if(this.optionButton3.getText().length() > 50) {
                this.optionButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0F);
            }else{
                this.optionButton3.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18.0F);
            }
            this.optionButton1.setBackgroundResource(R.color.ca_blue);
            this.optionButton2.setBackgroundResource(R.color.ca_blue);
            this.optionButton3.setBackgroundResource(R.color.ca_blue);
            this.optionButton1.setAlpha(1.0F);
            this.optionButton2.setAlpha(1.0F);
            this.optionButton3.setAlpha(1.0F);
            this.optionButton1.setEnabled(true);
            this.optionButton2.setEnabled(true);
            this.optionButton3.setEnabled(true);
            this.sourceLinkView.setVisibility(View.GONE);
            this.isAnswered = false;
            questionShown = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Status 2 marks the question as shown. When checkNewsQuestionDataForArticleId returns 1
        // the article status is set and the result becomes -1, the value of Activity.RESULT_OK.
        if (questionShown) {
            try {
                this.databaseInterface.updateNewsQuestionStatus(activityId, String.valueOf(currentQuestionId), 2);
                if(this.databaseInterface.checkNewsQuestionDataForArticleId(activityId) == 1) {
                    this.databaseInterface.setNewsArticleStatus(activityId, articleId, 1);
                    if(!isAdded()){return;}
                    getActivity().setResult(-1);
                }
            } catch (Exception e) {
                // status update failures are ignored
            }
        }

        // The position is appended even when the question failed to load, so resetQuestionState
        // will not offer it again.
        this.answerIds.add(position);
        this.closeLayout.setVisibility(View.VISIBLE);

        // The chosen chip and its icon turn invisible while its animation layout takes their
        // place.
        if(position == 1) {
            this.question1Button.setVisibility(View.INVISIBLE);
            this.imageIcon1.setVisibility(View.INVISIBLE);
            this.questionLayout1.setVisibility(View.VISIBLE);
            this.animateCollapse(this.questionLayout1);
        } else if(position == 2) {
            this.question2Button.setVisibility(View.INVISIBLE);
            this.imageIcon2.setVisibility(View.INVISIBLE);
            this.questionLayout2.setVisibility(View.VISIBLE);
            this.animateCollapse(this.questionLayout2);
        } else if(position == 3) {
            this.question3Button.setVisibility(View.INVISIBLE);
            this.imageIcon3.setVisibility(View.INVISIBLE);
            this.questionLayout3.setVisibility(View.VISIBLE);
            this.animateCollapse(this.questionLayout3);
        }
    }

    public static boolean isRunning;
    public ImageView headerImage;
    public RelativeLayout topBarLayout;
    public LinearLayout wordLayout;
    public LinearLayout meaningLayout;
    public TextView wordText;
    public RelativeLayout meaningPopupLayout;
    public TextView headlineText;
    public int currentIndex;
    public TextView popupWordText;
    /**
     * Holds the articleLink argument at first; lookUpWord and TranslateTask then overwrite it with
     * the looked-up meaning, which the detailed-meaning button passes on.
     */
    public String articleLink;
    public float startX = 0.0F;
    public float startY = 0.0F;

    /**
     * Attaches every click, touch and scroll handler; onCreateView calls it after all views are
     * bound, since each handler dereferences those fields.
     */
    public final void setListeners() {
        // GESTURE TO SPEAK WORD
        listenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks whatever word the meaning panel shows at the time of the tap.
                CATTSUtility.speakLearningLanguageWord(wordTv.getText().toString());
            }
        });

        listenIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    listenIcon.setAlpha(0.5f);
                } else {
                    listenIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        detailedMeaningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen gets articleContent as the word and articleLink as the
                // meaning, plus the raw data JSON through the static DetailedWordMeaning.data;
                // shareText is null after a dictionary hit.
                Bundle bundle = new Bundle();
                bundle.putString("word", articleContent);
                bundle.putString("meaning", articleLink);
                DetailedWordMeaning.data = shareText;
                if (!isAdded()) return;
                Intent detailIntent = new Intent(getActivity(), DetailedWordMeaning.class);
                detailIntent.putExtras(bundle);
                startActivity(detailIntent);
                if (!isAdded()) return;
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike handleBackPress, this button finishes at once: no ad, no setItem call and
                // no scoring of an open question.
                if (!isAdded()) return;
                Log.d("NewsBackHandle", "isFromLink: " + isLinkAvailable + " ; " + calledFromBookmark);
                if (Build.VERSION.SDK_INT > 19 && hasCompletedTask) {
                    getActivity().finishAfterTransition();
                } else {
                    if (!isAdded()) return;
                    getActivity().finish();
                    if (!isAdded()) return;
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.right_out);
                }
            }
        });

        // COLORS
        question1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each chip sets its own panel colour before showQuestion opens that position.
                sliderLayout.setBackgroundResource(R.color.ca_yellow);
                showQuestion(1);
            }
        });

        question2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sliderLayout.setBackgroundResource(R.color.ca_peace);
                showQuestion(2);
            }
        });

        question3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sliderLayout.setBackgroundResource(R.color.ca_purple);
                showQuestion(3);
            }
        });

        // optionButton1, optionButton2 and optionButton3 map to options 1, 2 and 3 of
        // handleAnswer in that order.
        optionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAnswer(1);
            }
        });

        optionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAnswer(2);
            }
        });

        optionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAnswer(3);
            }
        });

        resultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                completeArticle();
            }
        });

        // Touch listeners run before the click, so ACTION_UP restores blue first and the green or
        // red from handleAnswer then wins. Once handleAnswer disables the buttons, Android stops
        // calling these touch listeners, so the result colours stay.
        optionButton1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    optionButton1.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    optionButton1.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        optionButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    optionButton2.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    optionButton2.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        optionButton3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    optionButton3.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    optionButton3.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        question1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    question1Button.setAlpha(0.8f);
                } else {
                    question1Button.setAlpha(1.0f);
                }
                return false;
            }
        });

        question2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    question2Button.setAlpha(0.8f);
                } else {
                    question2Button.setAlpha(1.0f);
                }
                return false;
            }
        });

        question3Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    question3Button.setAlpha(0.8f);
                } else {
                    question3Button.setAlpha(1.0f);
                }
                return false;
            }
        });

        // Fades the header from 0.5 towards full opacity over the first 130 dp of scroll (alpha =
        // scrollY / 260 dp + 0.5), shows the header title past 350 dp, and shrinks the header from
        // 100 dp by the scroll amount until 44 dp. E.g. at density 2, scrollY 130 px gives alpha
        // 0.75 and scrollY 60 px a 140 px header.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                float transitionAlpha;
                float scrollY = scrollView.getScrollY();
                if (scrollY < density * 130.0F) {
                    transitionAlpha = (scrollY / (density * 130.0F * 2.0F)) + 0.5f;
                    headerLayout.setAlpha(transitionAlpha);
                }

                if (scrollY < density * 350.0F) {
                    transitionAlpha = scrollY / density;
                    articleTitleInHeader.setVisibility(View.GONE);
                } else {
                    articleTitleInHeader.setVisibility(View.VISIBLE);
                }

                if (scrollY < density * 44.0F) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
                    params.height = (int) ((density * 100.0F) - scrollY);
                    headerLayout.setLayoutParams(params);
                }
            }
        });

        // Opens the options menu for font size, source, link copy, sharing and offline saving.
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showArticleOptionsMenu();
            }
        });

        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                float transitionAlpha;
                float scrollY = scrollView.getScrollY();
                if (scrollY < density * 130.0F) {
                    transitionAlpha = (scrollY / (density * 130.0F * 2.0F)) + 0.5f;
                    headerLayout.setAlpha(transitionAlpha);
                }
            }
        });

        // The font rows pass 1, 2 and 3 to setFontSize, the same values updateFontSizeRadios reads
        // back.
        normalFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFontSize(1);
            }
        });

        largeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFontSize(2);
            }
        });

        hugeFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFontSize(3);
            }
        });

        // The cancel button is looked up inside fontSizeDialogBox, so fontSizeDialogBox must be the view that contains
        // the font size dialog.
        fontSizeDialogBox.findViewById(R.id.cancelFontSizeDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontSizeDialogBox.setVisibility(View.GONE);
            }
        });

        // Consumes clicks so they do not reach the views behind the dialog
        fontSizeDialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Each share helper receives APP_LINK_URI and the row; a true result means the share went
        // ahead, and it is logged with the article body. The sheet closes either way.
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CALinkShareUtility.onShareViaWhatsappClicked(getActivity(), APP_LINK_URI, whatsapp)) {
                    CAUtility.sendSharedEvent(getActivity(), "whatsApp", articleBody, "News");
                }
                hideShareLayout();
            }
        });

        whatsapp.setOnTouchListener(touchAlphaListener);

        messenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CALinkShareUtility.onShareViaMessengerClicked(getActivity(), APP_LINK_URI, messenger)) {
                    CAUtility.sendSharedEvent(getActivity(), "messenger", articleBody, "News");
                }
                hideShareLayout();
            }
        });

        messenger.setOnTouchListener(touchAlphaListener);

        sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CALinkShareUtility.onShareViaSMSClicked(getActivity(), APP_LINK_URI, sms)) {
                    CAUtility.sendSharedEvent(getActivity(), "sms", articleBody, "News");
                }
                hideShareLayout();
            }
        });

        sms.setOnTouchListener(touchAlphaListener);

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CALinkShareUtility.onShareViaMailClicked(getActivity(), APP_LINK_URI, email, "Hello English News: " + articleTitle)) {
                    CAUtility.sendSharedEvent(getActivity(), "email", articleBody, "News");
                }
                hideShareLayout();
            }
        });

        email.setOnTouchListener(touchAlphaListener);

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CALinkShareUtility.onShareViaTwitterClicked(getActivity(), APP_LINK_URI, twitter)) {
                    CAUtility.sendSharedEvent(getActivity(), "twitter", articleBody, "News");
                }
                hideShareLayout();
            }
        });

        twitter.setOnTouchListener(touchAlphaListener);

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isAdded())
                    return;

                String title = getString(R.string.learn_text);
                ShareDialog shareDialog = new ShareDialog(getActivity());

                if (ShareDialog.canShow(ShareLinkContent.class)) {

                    // ShareLinkContent takes a Uri, so the bare APP_URI is used here instead of
                    // the text-plus-link APP_LINK_URI, with learn_text as the quote.
                    Uri uri = Uri.parse(APP_URI);

                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentUrl(uri)
                            .setQuote(title)
                            .build();

                    // The dialog opens only while attached, and the share event is logged when the
                    // dialog is shown, not when a post completes.
                    if (isAdded()) {
                        shareDialog.show(linkContent);
                        CAUtility.sendSharedEvent(getActivity(), "facebook", articleBody, "News");
                    }
                }
                hideShareLayout();
            }
        });

        facebook.setOnTouchListener(touchAlphaListener);
    }

    public int coinsEarnedCounter;
    public RelativeLayout coinsPopupContent;
    public TextView meaningLabel;
    public LinearLayout dictionaryLayout2;
    public boolean isLoaded2 = false;
    /**
     * Makes publishWordList forward the whole difficult-word list only once per fragment.
     */
    public boolean wordListSaved;
    /**
     * Lets the first tap on the source link update the article's visibility status; later taps
     * only open the link.
     */
    public boolean linkOpened;

    /**
     * EDGE CASE:  Check if homework of news is present or not and update the count.
     *
     * @param counter Coins earned; the count is only updated when positive
     */
    public final void updateHomeworkNewsCount(int counter) {
        try {
            JSONObject homeWorkObject = new JSONObject(Preferences.get(getActivity(), "DAILY_HOMEWORK", "{}"));
            Log.d("NewsBONN", "normalOb " + homeWorkObject);
            if (homeWorkObject.has("HW")) {
                JSONArray homework = homeWorkObject.getJSONArray("HW");
                for (int i = 0; i < homework.length(); i++) {
                    JSONObject homeworkItem = homework.getJSONObject(i);
                    // Each type 24 item counts down by one when counter is positive, so reading
                    // with no correct answers does not count. A broadcast to
                    // NewsCompletedGlobalReceiver follows only while items remain: noOfNews 3
                    // stores 2 and broadcasts remaining 2, while noOfNews 1 stores 0 and sends
                    // nothing.
                    if (homeworkItem.getInt("taskType") == 24) {
                        if (counter > 0) {
                            int noOfNews = homeworkItem.getInt("noOfNews");
                            Log.d("NewsBONN", "noOfNews " + noOfNews);
                            int totalNumOfNews = homeworkItem.getInt("taskNumber");
                            homeworkItem.put("noOfNews", noOfNews - 1);
                            // The whole homework object is written back after each change, so
                            // later readers of the preference see the lowered value.
                            Preferences.put(getActivity(), "DAILY_HOMEWORK", homeWorkObject.toString());
                            Intent intent = new Intent(getActivity(), NewsCompletedGlobalReceiver.class);
                            intent.putExtra("remaining", noOfNews - 1);
                            intent.putExtra("totalNumOfNews", totalNumOfNews);

                            if (noOfNews > 1)
                                getActivity().sendBroadcast(intent);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The revision homework counts down the same way under its own key.
            JSONObject homeWorkObject = new JSONObject(Preferences.get(getActivity(), "REVISION_DAILY_HOMEWORK", "{}"));
            if (homeWorkObject.has("HW")) {
                JSONArray homework = homeWorkObject.getJSONArray("HW");
                for (int i = 0; i < homework.length(); i++) {
                    JSONObject homeworkItem = homework.getJSONObject(i);
                    if (homeworkItem.getInt("taskType") == 24) {
                        if (counter > 0) {
                            int noOfNews = homeworkItem.getInt("noOfNews");
                            int totalNumOfNews = homeworkItem.getInt("taskNumber");
                            homeworkItem.put("noOfNews", noOfNews - 1);
                            Preferences.put(getActivity(), "REVISION_DAILY_HOMEWORK", homeWorkObject.toString());
                            Intent intent = new Intent(getActivity(), NewsCompletedGlobalReceiver.class);
                            intent.putExtra("remaining", noOfNews - 1);
                            intent.putExtra("totalNumOfNews", totalNumOfNews);

                            if (noOfNews > 1)
                                getActivity().sendBroadcast(intent);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on a new thread, so the host's setWordListData is called off the UI thread. The tapped
     * word goes first; on the first call the whole difficult-word list follows, and wordListSaved
     * stops later calls from sending it again.
     */
    public final void publishWordList(final String word) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (addItemListener != null) {
                        addItemListener.setWordListData(word);
                        if (!wordListSaved
                                && difficultWords != null
                                && difficultWords.size() > 0) {
                            for (String item : difficultWords) {
                                if (addItemListener != null) {
                                    addItemListener.setWordListData(item);
                                }
                            }
                            wordListSaved = true;
                        }
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Lower-cases with the US locale and trims before an exact list match, e.g. "Economy " matches
     * economy; a null or empty list returns false.
     */
    public boolean checkForDifficultWords(String clickedViewText) {
        try {
            if (difficultWords != null && difficultWords.size() > 0) {
                clickedViewText = clickedViewText.toLowerCase(Locale.US).trim();
                if (difficultWords.contains(clickedViewText)) {
                    return true;
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Each title view gets its own formatted copy because WordClickableSpan reads its range from
     * the text of the view it was built for; LinkMovementMethod is what makes those spans respond
     * to taps.
     */
    public final void setupTitleViews() {
        String titleText = "News: " + articleTitle;
        Log.d("MUIPTS", "1L " + titleText);
        articleBeforeReadText.setText(formatArticle(titleText, articleBeforeReadText));
        articleAfterReadText.setText(formatArticle(titleText, articleAfterReadText));
        articleTitleInHeaderSingleLine.setText(formatArticle(titleText, articleTitleInHeaderSingleLine));
        articleBeforeReadText.setMovementMethod(LinkMovementMethod.getInstance());
        articleAfterReadText.setMovementMethod(LinkMovementMethod.getInstance());
        articleTitleInHeaderSingleLine.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called from the load tasks' worker threads: formatting runs on the caller's thread and every
     * view change is posted to the UI thread. Bodies containing both <span> and </span> switch to
     * the WebView; all others become tappable text.
     */
    public final void setArticleContent() {
        Log.d("IshaDebugSetData", "1: " + System.currentTimeMillis());

        if (articleBody == null) {
            return;
        }
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (articleBody.indexOf("<span>") > -1
                        && articleBody.indexOf("</span>") > -1) {
                    webView.setVisibility(View.VISIBLE);
                    dictionaryLayout.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    dictionaryLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        if (articleBody.indexOf("<span>") > -1 && articleBody.indexOf("</span>") > -1) {
            // On the WebView path, literal backslash-n sequences become <br> tags.
            articleBody = articleBody.replace("\\n", "<br>");
            if (!isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideShareLayout();
                    bottomBar.setVisibility(View.GONE);
                }
            });
        } else {
            // On the text path, a literal backslash-n becomes a real newline and every newline
            // becomes the $*$ token that formatArticle turns back into a line break, e.g.
            // "Hi\nthere" becomes "Hi $*$ there".
            articleBody = articleBody.replace("\\n", "\n");
            articleBody = articleBody.replace("\n", " $*$ ");
            Log.d("IshaDebugSetData", "2: " + System.currentTimeMillis());

            if (!isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("ContentFragmentNews", "Visi 2 ");
                    bottomBar.setVisibility(View.VISIBLE);
                }
            });

            // Building the spans here keeps that work off the UI thread; the result is handed to
            // the posted runnable.
            CharSequence bodyText = formatArticle(articleBody, articleTextView);
            Log.d("IshaDebugSetData", "3: " + System.currentTimeMillis());

            if (!isAdded()) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("IshaDebugSetData", "4: " + System.currentTimeMillis());

                        // Maps the stored size as setFontSize does, except that unknown values
                        // fall back to 16 here; tablets multiply by 1.5, e.g. 21 becomes 31.
                        int textSize = Preferences.get(getActivity(), "ARTICLE_FONT_SIZE", 1);
                        switch (textSize) {
                            case 1:
                                textSize = 16;
                                break;
                            case 2:
                                textSize = 19;
                                break;
                            case 3:
                                textSize = 21;
                                break;
                            default:
                                textSize = 16;
                                break;
                        }
                        if (CAUtility.isTablet(getActivity())) {
                            float size = (float) textSize;
                            size = size * 1.5F;
                            textSize = (int) size;
                        }
                        Log.d("IshaDebugSetData", "5: " + System.currentTimeMillis());

                        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        titleText.setMovementMethod(LinkMovementMethod.getInstance());
                        titleText.setText(bodyText);
                        Log.d("ContentFragmentNews", "GONE 1 ");

                        Log.d("IshaDebugSetData", "6: " + System.currentTimeMillis());

                    } catch (Exception e) {

                    }

                }
            });
            Log.d("IshaDebugSetData", "7: " + System.currentTimeMillis());

        }

    }

    /**
     * Puts the same win-coins text, filled with coinsPerQuestion, on all three question labels.
     * isAdded is checked before each getResources call, which fails once the fragment is detached.
     */
    public final void updateCoinTexts() {
        for (int i = 1; i <= 3; i++) {
            switch (i) {
                case 1:
                    if (!isAdded()) {
                        return;
                    }
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                    textLabel1.setText(text);
                    break;
                case 2:
                    if (!isAdded()) {
                        return;
                    }
                    text = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                    textLabel2.setText(text);
                    break;
                case 3:
                    if (!isAdded()) {
                        return;
                    }
                    text = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coinsPerQuestion);
                    textLabel3.setText(text);
                    break;
            }
        }
    }

    /**
     * Adds up to three related-article cards to dictionaryLayout2, each with title, category,
     * difficulty, image and a completion count fetched in the background.
     */
    public final void addRelatedArticles() {
        if (difficultWordsArray == null || difficultWordsArray.length() == 0) {
            return;
        }
        int number = difficultWordsArray.length();
        if (number > 3)
            number = 3;

        // Cards are inserted from child index 2, keeping the container's first two children above
        // them; viewNum ends above 2 only if a card was added.
        int viewNum = 2;
        for (int i = 0; i < number; i++) {

            JSONObject object = difficultWordsArray.optJSONObject(i);
            if (object == null)
                continue;
            final String title = object.optString("title", "").trim();
            final String category = object.optString("category", "").trim();
            final String shouldTrack = object.optString("shouldTrack", "");
            Log.d("NewsAnalytics", "artShouldTrack is " + shouldTrack);
            final String difficultyLevel = object.optString("difficulty", "").trim();
            final String articleId = object.optString("id", "").trim();
            final int position = i;
            View view;
            LayoutInflater inflater = LayoutInflater.from(dictionaryLayout2.getContext());

            view = inflater.inflate(R.layout.article_item_layout, dictionaryLayout2, false);

            if (view == null)
                continue;

            TextView titleTextView = (TextView) view.findViewById(R.id.title);
            TextView categoryText = (TextView) view.findViewById(R.id.category);
            TextView difficultyText = (TextView) view.findViewById(R.id.difficultyLevel);
            final ImageView imageView = (ImageView) view.findViewById(R.id.articleImage);
            final LinearLayout viewLayout = (LinearLayout) view.findViewById(R.id.viewLayout);
            final TextView viewCountView = (TextView) view.findViewById(R.id.viewCount);

            titleTextView.setText(title);
            categoryText.setText(category);
            difficultyText.setText(difficultyLevel);
            // A tap opens the article here only when a host listener exists and returns false from
            // openRelatedNews.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addItemListener != null
                            && !addItemListener.openRelatedNews(articleId)) {
                        launchArticleMeaning(articleId, category, title, position, shouldTrack);
                    }
                }
            });
            // Card images follow the same news/news_<id>.webp pattern as the header image.
            String imageUrl = Practice.BASE_PATH + "news/news_" + articleId + ".webp";
            if (!isAdded()) {
                return;
            }
            Glide.with(this).load(imageUrl).apply(RequestOptions.placeholderOf(R.drawable.placeholder_news)).into(imageView);
            // One worker thread per card; a count of "0" keeps that card's count hidden.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    final String countSpannable = fetchCompletedCount(articleId);
                    if ("0".equalsIgnoreCase(countSpannable))
                        return;
                    if (!isAdded()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            viewCountView.setText(countSpannable);
                            viewLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }).start();
            dictionaryLayout2.addView(view, viewNum++);
        }

        if (viewNum > 2) {
            dictionaryLayout2.setVisibility(View.VISIBLE);
            // number is the capped count, e.g. 5 related articles pass 3, even when an entry was
            // skipped.
            if (addItemListener != null)
                addItemListener.updateViewPager(difficultWordsArray, activityId, number);
        }
    }

    public int getPosition() {
        return lastIndex;
    }

    /**
     * Returns the header image for the shared-element transition; getView is null before
     * onCreateView and after onDestroyView, so this must be called while the view exists.
     */
    @Nullable
    public View getSharedElement() {
        return getView().findViewById(R.id.articleImage);
    }

    /**
     * Sizes closeLayout to 0.7 × aspectRatio dp, each question layout to a third of the screen
     * width, and the bottom layout to 70 dp; e.g. a 360 dp screen at density 3 gives 360 px
     * question layouts and a 210 px bottom layout.
     */
    public final void adjustLayoutSizes() {
        float scale = aspectRatio * density;
        RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams) closeLayout.getLayoutParams();
        imgLayoutParams.height = (int) (0.7f * scale);
        closeLayout.setLayoutParams(imgLayoutParams);

        RelativeLayout.LayoutParams subLayoutParams = (RelativeLayout.LayoutParams) questionLayout1.getLayoutParams();
        subLayoutParams.width = (int) (maxScroll * density / 3f);
        questionLayout1.setLayoutParams(subLayoutParams);

        subLayoutParams = (RelativeLayout.LayoutParams) questionLayout2.getLayoutParams();
        subLayoutParams.width = (int) (maxScroll * density / 3f);
        questionLayout2.setLayoutParams(subLayoutParams);

        subLayoutParams = (RelativeLayout.LayoutParams) questionLayout3.getLayoutParams();
        subLayoutParams.width = (int) (maxScroll * density / 3f);
        questionLayout3.setLayoutParams(subLayoutParams);

        RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
        bottomLayoutParams.height = (int) (70 * density);
        bottomLayout.setLayoutParams(bottomLayoutParams);
    }

    /**
     * Recounts coins from the database rows with status 1 instead of using the coinsEarned field,
     * so rows marked correct earlier count too; e.g. two correct rows at 5 coins show 10. It then
     * updates the homework count and shows the popup with the bonus or plain text.
     */
    public final void showCoinsWon() {
        int coinsEarned = 0;
        try {
            coinsStatusArray = databaseInterface.getNewsQuestionDataFromTable(activityId);
            for (int i = 0; i < coinsStatusArray.length(); i++) {
                if (coinsStatusArray.getJSONObject(i).getInt("status") == 1) {
                    coinsEarned += coinsPerQuestion;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        updateHomeworkNewsCount(coinsEarned);

        String text = "";
        if (coinsEarned > 0) {
            if (!isAdded()) {
                return;
            }
            text = String.format(Locale.US, getResources().getString(R.string.article_meaning_awesome_text)) + " ";
        }

        if (isBonus || isRevisionBonus) {
            if (!isAdded()) {
                return;
            }
            text += String.format(Locale.US, getResources().getString(R.string.article_meaning_coins_won_text2), coinsEarned, bonusCoins);
        } else {
            if (!isAdded()) {
                return;
            }
            text += String.format(Locale.US, getResources().getString(R.string.article_meaning_coins_won_text1), coinsEarned);
        }

        // Set the text
        coinsWonText.setText(text);

        // Closing the popup hides wordTab and runs the normal back handling, which leaves the
        // screen unless a share sheet or question is still open.
        closeCoinsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordTab.setVisibility(View.GONE);
                handleBackPress();
            }
        });

        // The empty click handlers absorb taps so they do not reach the views behind the popup.
        coinsPopupContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing.
            }
        });

        coinsPopupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing.
            }
        });

        coinsPopupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resets all three radios to the unchecked icon at 0.54 alpha, checks the one matching the
     * stored size and shows the dialog; a stored value outside 1 to 3 leaves none checked.
     */
    public final void updateFontSizeRadios() {
        if (!isAdded()) {
            return;
        }
        int currentFontSize = Preferences.get(getActivity(), "ARTICLE_FONT_SIZE", 1);
        ImageView normalRadio = (ImageView) fontSizeDialogBox.findViewById(R.id.normalFontRadio);
        ImageView largeRadio = (ImageView) fontSizeDialogBox.findViewById(R.id.largeFontRadio);
        ImageView hugeRadio = (ImageView) fontSizeDialogBox.findViewById(R.id.hugeFontRadio);

        normalRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        largeRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        hugeRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

        normalRadio.setAlpha(0.54f);
        largeRadio.setAlpha(0.54f);
        hugeRadio.setAlpha(0.54f);

        if (currentFontSize == 1) {
            normalRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            normalRadio.setAlpha(1.0f);
        } else if (currentFontSize == 2) {
            largeRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            largeRadio.setAlpha(1.0f);
        } else if (currentFontSize == 3) {
            hugeRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            hugeRadio.setAlpha(1.0f);
        }

        fontSizeDialogBox.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the elapsed counter and timers, re-enables chips and options, and opens the first
     * position from 1 to 3 that is not in answerIds and whose chip has text, e.g. answerIds [2]
     * opens question 1. With none left it hides closeLayout and completes the article.
     */
    public final void resetQuestionState() {
        animationCounter = 0;

        try {
            autoScrollTimer.cancel();
            readTimer.cancel();
            idleTimer.cancel();
            if (slideAnim != null) {
                slideAnim.cancel();
            }
        } catch (Exception e) {
            // Do nothing
        }

        question1Button.setEnabled(true);
        question2Button.setEnabled(true);
        question3Button.setEnabled(true);
        optionButton1.setEnabled(true);
        optionButton2.setEnabled(true);
        optionButton3.setEnabled(true);

        optionButton1.setBackgroundResource(R.color.ca_blue);
        optionButton2.setBackgroundResource(R.color.ca_blue);
        optionButton3.setBackgroundResource(R.color.ca_blue);

        answerLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);

        if (!answerIds.contains(1) && !question1Button.getText().toString().equalsIgnoreCase("")) {
            showQuestion(1);
            sliderLayout.setBackgroundResource(R.color.ca_yellow);
        } else if (!answerIds.contains(2) && !question2Button.getText().toString().equalsIgnoreCase("")) {
            sliderLayout.setBackgroundResource(R.color.ca_peace);
            showQuestion(2);
        } else if (!answerIds.contains(3) && !question3Button.getText().toString().equalsIgnoreCase("")) {
            sliderLayout.setBackgroundResource(R.color.ca_purple);
            showQuestion(3);
        } else {
            closeLayout.setVisibility(View.GONE);
            answerLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.VISIBLE);
            completeArticle();
        }
    }

    /**
     * Article and image credits joined by "####"; bindSourceViews splits on it.
     */
    public String sourceInfo;
    public RelativeLayout meaningTab;
    public TextView closeButton,articleSourceView,bodyTitleText;
    public TextView descriptionText, footerText;
    public Timer timer;

    /**
     * Builds the options popup anchored at settingIcon; MenuPopupHelper with setForceShowIcon
     * shows the item icons, which a plain PopupMenu leaves out.
     */
    public final void showArticleOptionsMenu() {
        final PopupMenu popupMenu = new PopupMenu(getActivity(), settingIcon);
        popupMenu.inflate(R.menu.article_option_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                popupMenu.dismiss();
                switch (item.getItemId()) {
                    case R.id.fontSizeButton:{
                        updateFontSizeRadios();
                        break;
                    }
                    case R.id.sourceButton:{
                        bindSourceViews();
                        break;
                    }
                    case R.id.copyLinkButton:{
                        Log.d("ArticleShareCopy", "APP_LINK_URI is "+ APP_LINK_URI);
                        Log.d("ArticleShareCopy", "New APP_LINK_URI is "+ APP_LINK_URI);
                        if (Build.VERSION.SDK_INT < 11) {
                            if(!isAdded()) {
                                break;
                            }
                            ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(APP_LINK_URI);
                        } else {
                            if(!isAdded()) {
                                break;
                            }
                            android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The copied text is APP_LINK_URI: the share title line, a blank line,
                            // then the URI.
                            android.content.ClipData clipData = android.content.ClipData.newPlainText("Copied Text", APP_LINK_URI);
                            clipboardManager.setPrimaryClip(clipData);
                        }

                        if(!isAdded()) {
                            break;
                        }
                        String text = getString(R.string.forum_question_link_copied);
                        if(!isAdded()) {
                            break;
                        }
                        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
                        if(!isAdded()) {
                            break;
                        }
                        CAUtility.setToastStyling(toast, getActivity());

                        if(!isAdded()) {
                            break;
                        }
                        Typeface typeface = Defaults.getSpecialLanguageTypeface(getActivity());
                        if (typeface != null) {
                            if(!isAdded()) {
                                break;
                            }
                            CAUtility.setFontToAllTextView(getActivity(), toast.getView(), typeface);
                        }
                        toast.show();
                        break;
                    }
                    case R.id.shareQuestionLinkButton:{
                        showShareLayout();
                        break;
                    }
                    case R.id.offlineButton:{
                        // Do offline work
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                saveArticleOffline();
                            }
                        });
                        thread.start();
                        break;
                    }
                }
                // Returning false reports the item as unhandled; the popup was already dismissed
                // above.
                return false;
            }
        });

        if(!isAdded()) {
            return;
        }
        MenuPopupHelper menuHelper = new MenuPopupHelper(getActivity(), (MenuBuilder) popupMenu.getMenu(), settingIcon);
        menuHelper.setForceShowIcon(true);
        if(isAdded()) {
            menuHelper.show();
        }
    }

    /**
     * Shows the source dialog; sourceInfo is split into two parts around "####", and an invalid
     * value falls back to a default pair first.
     */
    public final void bindSourceViews() {
        if (!CAUtility.isValidString(sourceInfo))
            sourceInfo = "SyleNex" + "####" + "SyleNex";
        if(CAUtility.isValidString(sourceInfo)){
            String []srcInfo = sourceInfo.split("####");
            articleSourceView.setText("Article Source : " + srcInfo[0]);
            bodyTitleText.setText("Image Source : " + srcInfo[1]);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTab.setVisibility(View.GONE);
            }
        });

        // The empty handler absorbs taps on the dialog content.
        meaningTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareTab.setVisibility(View.GONE);
            }
        });

        popupLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Called from onStart: adds this article to the app index and starts a view action with the
     * same title and APP_URI that onStop ends. The Task listeners are bound to the activity, so
     * they are removed when it stops.
     */
    public final void indexInAppSearch(){
        FragmentActivity fragmentActivity=getActivity();
        if(activityId != null && fragmentActivity!=null) {
            // Initialize Firebase before using App Indexing.
            try {
                if(!isAdded()) {
                    return;
                }
                // Initialization errors are printed in debug mode only, and indexing carries on.
                FirebaseApp.initializeApp(getActivity());
            }catch (Exception e){
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            Log.d("newsArticle", "App Indexing API: articleId " + activityId);
            Indexable articleToIndex = new Indexable.Builder()
                    .setName(articleTitle.trim())
                    .setUrl(APP_URI)
                    .build();
            Log.d("newsArticle", "App Indexing API: articleToIndex " + articleToIndex);
            Task<Void> task=FirebaseAppIndex.getInstance().update(articleToIndex);
            task.addOnSuccessListener(fragmentActivity,new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("newsArticle", "App Indexing API: Successfully added "
                            + articleTitle.trim() + " to index");
                }
            });

            task.addOnFailureListener(fragmentActivity,new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.e("newsArticle", "App Indexing API: Failed to add "
                            + articleTitle.trim() + " to index. "
                            + exception.getMessage());
                }
            });
            Task<Void> taskView=FirebaseUserActions.getInstance().start(Actions.newView(articleTitle.trim(), APP_URI));
            taskView.addOnSuccessListener(fragmentActivity,new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("newsArticle", "App Indexing API: Successfully started view action on "
                            + articleTitle.trim());
                }
            });

            taskView.addOnFailureListener(fragmentActivity,new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Log.e("newsArticle", "App Indexing API: Failed to start view action on "
                            + articleTitle.trim() + ". "
                            + exception.getMessage());
                }
            });
        }
    }

    // Slides the view down, then resizes it and reveals the overlay once done.
    public final void animateCollapse(final View view){
        // The slide distance is 100 dp minus 0.7 × aspectRatio dp, in pixels; e.g. density 2 and
        // aspectRatio 100 give 200 − 140 = 60 px.
        float displayHeight = 100 * density;
        float height = aspectRatio * density;

        final float tHeight = displayHeight - height * 0.7f;

        view.clearAnimation();

        TranslateAnim anim = new TranslateAnim(0, 0, 0, tHeight);
        anim.setStartOffset(0);
        anim.setDuration(300);
        anim.setFillAfter(true);

        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // After the slide, the layout is pinned to the parent's top instead of its bottom
                // before it grows.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                view.setLayoutParams(params);

                // Width grows from its current size to the full screen width while height follows
                // as 0.7 of the screen height at full width; e.g. a 360 × 640 dp screen at density
                // 2 ends at 720 × 896 px.
                ValueAnimator widthAnimator = ValueAnimator.ofInt(view.getWidth(),
                        (int)(screenWidthDp
                        * density));
                widthAnimator.setDuration(300);
                widthAnimator.setStartDelay(0);

                widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int val = (Integer) valueAnimator.getAnimatedValue();

                        view.getLayoutParams().width = val;
                        view.getLayoutParams().height = (int)(val
                                * screenHeightDp
                                * density * 0.7f
                                / (screenWidthDp
                                * density));
                        view.requestLayout();
                    }
                });

                widthAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.clearAnimation();
                        // The grown layout is hidden and the question panel shown; the reading
                        // timers start only while selectedOption is still 0.
                        view.setVisibility(View.INVISIBLE);

                        isLoaded2 = true;
                        sliderLayout.setVisibility(View.VISIBLE);

                        if (selectedOption == 0){
                            startReadingAnimation();
                        }
                        else{
                            toolbarLayout.clearAnimation();
                            toolbarLayout.setVisibility(View.GONE);
                        }

                        // Scrolling to the bottom brings the question panel into view.
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                widthAnimator.start();
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });

        view.startAnimation(anim);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reads transitionPosition, which onCreateView uses to name the header image for the
        // shared-element transition.
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            selectedTab = bundle.getInt("transitionPosition");
        }
    }

    @Override
    public void onAttach(Context context) {
        // The first two casts rethrow ClassCastException with a message naming the missing
        // interface; the third is caught and leaves addItemListener null.
        super.onAttach(context);
        activity = (Activity)context;
        try {
            dictionaryDownloadListener = (DictionaryDownloadListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DictionaryDownloadListener");
        }
        try {
            coinsEarnedAnimation = (CoinsEarnedAnimation) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement CoinsEarnedAnimation");
        }
        try {
            addItemListener = (AddItemListener)context;
        }catch (ClassCastException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public LinearLayout imageGradient;
    public RelativeLayout questionOuterContainer;
    public LinearLayout touchScreen;
    /**
     * Chips that open questions 1 to 3; resetQuestionState skips a position whose chip has no
     * text.
     */
    public Button question1Button;
    public Button question2Button;
    public ArticleLoadTask loadTask;
    public Button question3Button;
    public ImageView imageIcon1;
    public ImageView imageIcon2;
    public RelativeLayout sourceDialogInnerContainer;
    public ImageView imageIcon3;
    public TextView textLabel1;
    public TextView textLabel2;
    public TextView textLabel3;
    public RelativeLayout quizLayout;
    public String newsArticleJSONString;
    public String articleLinkLabel;
    /**
     * Animation layouts for questions 1 to 3, sized by adjustLayoutSizes and moved by
     * animateCollapse.
     */
    public LinearLayout questionLayout1;
    public JSONObject newsArticleJSON;
    public LinearLayout questionLayout2;
    public TextView titleMeaning;
    public LinearLayout questionLayout3;
    public TextView equalsSignText;
    /**
     * Question panel; each chip colours it, and animateCollapse shows it when the slide ends.
     */
    public RelativeLayout sliderLayout;
    public TextView articleBeforeReadText;
    public LinearLayout navigationBar;
    public TextView articleAfterReadText;
    public TextView questionViewText;
    public TextView articleTitleInHeaderSingleLine;
    public View root;
    public TextView closeQuestion;
    public LinearLayout flowLayout;
    public ScrollView scrollView;
    public WebView webView;
    public TextView articleTextView;
    public LinearLayout footerShadow;
    public ScrollView shareInnerLayout;
    public TextView articleTitleText;
    public LinearLayout whatsapp;
    public TextView meaningTv;
    public LinearLayout messenger;
    public LinearLayout sms;
    public RelativeLayout footerInnerContainer;
    public LinearLayout email;
    public ImageView listenIcon;
    public LinearLayout twitter;
    public TextView wordTv;
    public LinearLayout facebook;
    public ImageView detailedMeaningButton;
    public LinearLayout backButton;
    public ImageView settingIcon;
    public TextView articleTime;
    public LinearLayout headerGradient;
    public int coinCount;
    public TextView articleTitleInHeader;
    public RelativeLayout shareContentLayout;
    public ImageView whatsAppShare;
    public ImageView facebookShare;
    public ImageView twitterShare;
    /**
     * Language of the article, from the article JSON or "english" after a server fetch; database
     * status and visibility calls key on it.
     */
    public String language;
    public RelativeLayout viewLayout;
    public RelativeLayout loading_layout;
    public TextView viewCount;
    public RelativeLayout fontSizeDialogBox;
    public LinearLayout relatedNewsLayout;
    public LinearLayout normalFont;
    public LinearLayout largeFont;
    public LinearLayout networkErrorLayout;
    public LinearLayout hugeFont;
    public TextView tryAgainButton;
    /**
     * Screen size in dp, computed in onCreateView as display pixels divided by density.
     */
    public float screenHeightDp = 0.0F;
    public float screenWidthDp = 0.0F;
    public String imageFileName = "";
    /**
     * Set in onCreateView when a revision type 24 item has noOfNews 1; completeArticle then runs
     * the revision bonus.
     */
    public boolean isRevisionBonus = false;
    /**
     * When true, onCreateView starts the host's postponed enter transition on the first draw.
     */
    public boolean calledFromPractice = false;
    public boolean calledFromBookmark = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, binds views, reads the article arguments, builds share links and
        // bonus flags, wires listeners and starts loading; the later steps run only while
        // attached.
        root = inflater.inflate(R.layout.fragment_news_article_content_slide, container, false);
        if (!isAdded()) return root;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        BASE_URL = Uri.parse("https://app.example/news/");
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        density = getResources().getDisplayMetrics().density;
        // Sizes in dp, e.g. 1080 px wide at density 2.625 is about 411 dp.
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;
        // the question chips and the result drawer are sized from the same width, read as maxScroll
        maxScroll = screenWidthDp;
        scrollView = root.findViewById(R.id.scrollView);
        articleTextView = root.findViewById(R.id.articleTextView);
        articleTitleText = root.findViewById(R.id.articleTitle);
        meaningTv = root.findViewById(R.id.meaningTv);
        articleImage = root.findViewById(R.id.articleImage);
        footerInnerContainer = root.findViewById(R.id.footerInnerContainer);
        listenIcon = root.findViewById(R.id.listenIcon);
        wordTv = root.findViewById(R.id.wordTv);
        detailedMeaningButton = root.findViewById(R.id.detailedMeaningButton);
        backButton = root.findViewById(R.id.backButton);
        settingIcon = root.findViewById(R.id.settingIcon);
        loading_layout = root.findViewById(R.id.loading_layout);
        fontSizeDialogBox = root.findViewById(R.id.fontSizeDialogBox);
        normalFont = root.findViewById(R.id.normalFont);
        largeFont = root.findViewById(R.id.largeFont);
        hugeFont = root.findViewById(R.id.hugeFont);
        headerGradient = root.findViewById(R.id.headerGradient);
        articleTitleInHeader = root.findViewById(R.id.articleTitleInHeader);
        articleBeforeReadText = root.findViewById(R.id.articleBeforeReadText);
        articleAfterReadText = root.findViewById(R.id.articleAfterReadText);
        articleTitleInHeaderSingleLine = root.findViewById(R.id.articleTitleInHeaderSingleLine);
        viewLayout = root.findViewById(R.id.viewLayout);
        viewCount = root.findViewById(R.id.viewCount);
        relatedNewsLayout = root.findViewById(R.id.relatedNewsLayout);
        networkErrorLayout = root.findViewById(R.id.networkerror_layout);
        tryAgainButton = root.findViewById(R.id.tryAgainButton);
        answerIds = new ArrayList<>();
        answerHistory = new ArrayList<>();
        flowLayout = root.findViewById(R.id.flowLayout);
        webView = root.findViewById(R.id.webView);
        // JavaScript must be on for the page script that binds taps and underlines words.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Registered as Android, the name the page script calls; only @JavascriptInterface methods
        // are reachable from the page.
        webView.addJavascriptInterface(new WebBrowserJSInterface(), "Android");
        shareLayout = root.findViewById(R.id.shareLayout);
        shareInnerLayout = root.findViewById(R.id.shareInnerLayout);
        whatsapp = root.findViewById(R.id.whatsapp);
        messenger = root.findViewById(R.id.messenger);
        sms = root.findViewById(R.id.sms);
        email = root.findViewById(R.id.email);
        twitter = root.findViewById(R.id.twitter);
        facebook = root.findViewById(R.id.facebook);
        articleTime = root.findViewById(R.id.articleTime);
        shareContentLayout = root.findViewById(R.id.shareContentLayout);
        whatsAppShare = root.findViewById(R.id.whatsAppShare);
        facebookShare = root.findViewById(R.id.facebookShare);
        twitterShare = root.findViewById(R.id.twitterShare);
        // Remote WebView debugging is turned on only for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // The small share icons forward to the full share rows, so each share path is handled in
        // one place.
        whatsAppShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    whatsapp.callOnClick();
                } else {
                    whatsapp.performClick();
                }
            }
        });
        facebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    facebook.callOnClick();
                } else {
                    facebook.performClick();
                }
            }
        });
        twitterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    twitter.callOnClick();
                } else {
                    twitter.performClick();
                }
            }
        });
        // Tapping the backdrop around the share sheet closes it.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideShareLayout();
            }
        });
        questionOuterContainer = root.findViewById(R.id.questionOuterContainer);
        question1Button = root.findViewById(R.id.question1);
        question2Button = root.findViewById(R.id.question2);
        question3Button = root.findViewById(R.id.question3);
        imageIcon1 = root.findViewById(R.id.questionIcon1);
        imageIcon2 = root.findViewById(R.id.questionIcon2);
        imageIcon3 = root.findViewById(R.id.questionIcon3);
        textLabel1 = root.findViewById(R.id.coinText1);
        textLabel2 = root.findViewById(R.id.coinText2);
        textLabel3 = root.findViewById(R.id.coinText3);
        quizLayout = root.findViewById(R.id.questionContainer);
        questionLayout1 = root.findViewById(R.id.question1LayoutAnimation);
        questionLayout2 = root.findViewById(R.id.question2LayoutAnimation);
        questionLayout3 = root.findViewById(R.id.question3LayoutAnimation);
        sliderLayout = root.findViewById(R.id.QuestionLayout);
        navigationBar = root.findViewById(R.id.questionTimerLayout);
        questionViewText = root.findViewById(R.id.questionText);
        optionButton1 = root.findViewById(R.id.option1);
        optionButton2 = root.findViewById(R.id.option2);
        optionButton3 = root.findViewById(R.id.option3);
        closeQuestion = root.findViewById(R.id.closeQuestion);
        imageGradient = root.findViewById(R.id.imageGradient);
        footerLayout = root.findViewById(R.id.footer);
        footerShadow = root.findViewById(R.id.footer_shadow);
        touchScreen = root.findViewById(R.id.touchScreen);
        articleSourceView = root.findViewById(R.id.sourceDialogText1);
        bodyTitleText = root.findViewById(R.id.sourceDialogText2);
        closeButton = root.findViewById(R.id.okSourceDialog);
        popupLayout = root.findViewById(R.id.sourceDialogBox);
        sourceDialogInnerContainer = root.findViewById(R.id.sourceDiaologInnerContainer);
        coinsWonText = root.findViewById(R.id.coinWonDialogText);
        closeCoinsText = root.findViewById(R.id.okCoinWonDialog);
        coinsPopupLayout = root.findViewById(R.id.coinsWonDialogBox);
        coinsPopupContent = root.findViewById(R.id.coinsWonDiaologInnerContainer);
        titleText = root.findViewById(R.id.articlelinkTextView);
        titleMeaning = root.findViewById(R.id.meaning_instruction);
        equalsSignText = root.findViewById(R.id.equals_to_sign);
        rootLayout = root.findViewById(R.id.rootLayout);
        dictionaryLayout = root.findViewById(R.id.dictionaryLayout);
        closeLayout = root.findViewById(R.id.closeLayout);
        answerLayout = root.findViewById(R.id.answerLayout);
        resultLayout = root.findViewById(R.id.resultLayout);
        resultText = root.findViewById(R.id.resultText);
        wordCountText = root.findViewById(R.id.wordCountText);
        bottomBar = root.findViewById(R.id.bottomBar);
        meaningScroll = root.findViewById(R.id.meaningScroll);
        dateText = root.findViewById(R.id.dateText);
        bottomLayout = root.findViewById(R.id.bottomLayout);
        headerLayout = root.findViewById(R.id.headerLayout);
        wordTab = root.findViewById(R.id.wordTab);
        toolbarLayout = root.findViewById(R.id.toolbarLayout);
        shareTab = root.findViewById(R.id.shareTab);
        sourceLinkView = root.findViewById(R.id.sourceLinkView);
        meaningLabel = root.findViewById(R.id.meaningLabel);
        dictionaryLayout2 = root.findViewById(R.id.dictionaryLayout2);
        meaningTab = root.findViewById(R.id.meaningTab);
        descriptionText = root.findViewById(R.id.descriptionText);
        footerText = root.findViewById(R.id.footerText);
        articleDateText = root.findViewById(R.id.articleDateText);
        wordListLayout = root.findViewById(R.id.wordListLayout);
        categoryText = root.findViewById(R.id.categoryText);

        // Arguments: the completion count, launch flags, the coin count and the article as a JSON
        // string whose fields fill the article state below.
        Bundle bundle = getArguments();
        if (bundle != null) {
            completedCount = bundle.getString("viewCount", "0");
            calledFromPractice = bundle.getBoolean("calledFromPractice", false);
            isLinkAvailable = bundle.getBoolean("isFromLink", false);
            newsArticleJSONString = bundle.getString("newsArticleJSONString");
            coinCount = bundle.getInt("coinCount", 0);
            Log.d("CCMMB", "coinCount is " + coinCount);
            try {
                newsArticleJSON = new JSONObject(newsArticleJSONString);
                CustomLog.d("CCMMB", "newsArticleJSON is " + newsArticleJSONString);

                articleTitle = newsArticleJSON.optString(
                        "title");
                articleLink = newsArticleJSON.optString(
                        "articleLink");

                articleLinkLabel = newsArticleJSON.optString(
                        "articleLinkText");

                activityId = newsArticleJSON.optString(
                        "id");

                articleBody = newsArticleJSON.optString(
                        "content");
                analyticsFlag = newsArticleJSON.optString(
                        "shouldTrack");
                Log.d("NewsAnalytics","shouldTrack is "+analyticsFlag+" ; "+newsArticleJSONString);
                if (newsArticleJSON.has("coins"))
                    coinsPerQuestion = Integer.valueOf(newsArticleJSON.optString("coins"));
                calledFromBookmark = bundle.getBoolean("callFromBookmark",false);
                // Header image name built from the id, e.g. id 512 gives news_512.webp.
                imageFileName = "news_"+ activityId+".webp";
                language = newsArticleJSON.optString(
                        "language");
                try {
                    String newWords = newsArticleJSON.optString(
                            "newWords");

                    if (CAUtility.isValidString(newWords)) {
                        // Words are split on commas and lower-cased with the US locale, matching
                        // how checkForDifficultWords compares them.
                        difficultWords = new ArrayList<>();
                        String[] words = newWords.trim().split(",");
                        if(words != null && words.length > 0) {
                            for(int i=0; i<words.length; i++) {
                                difficultWords.add(words[i].toLowerCase(Locale.US));
                            }
                        }
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                Date date = null;
                // Dates arrive as yyyy-MM-dd HH:mm:ss in GMT; an unparseable or missing date
                // leaves date null and the time text empty.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    date = simpleDateFormat.parse(newsArticleJSON.optString("date"));
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
                if (date != null) {
                    // Relative time text is always built in English
                    Locale locale= Locale.getDefault();
                    // Locale.setDefault affects the whole process, so the previous default is
                    // restored right after formatting.
                    Locale.setDefault(Locale.US);
                    CharSequence time = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                    Log.d("CCMMB", "time is " + time);
                    articleTime.setText(time);
                    Locale.setDefault(locale);
                } else {
                    articleTime.setText("");
                }

                if(bundle.containsKey("source")) {
                    sourceInfo = bundle.getString("source");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Log.d("transitionNameForNews", "image_" + selectedTab);
            // The name image_<n> must match the view in the launching screen for the image to
            // animate between them; setTransitionName needs API 21.
            articleImage.setTransitionName("image_" + selectedTab);
        }

        if (!TextUtils.isEmpty(activityId)) {
            String articleText = "Reader App News " + activityId +":"+ articleTitle.trim();
            // Build a URL slug from the title
            String titleSlug = articleTitle;
            // The slug drops line breaks, tabs and angle brackets, removes apostrophes, turns
            // other punctuation into spaces, collapses runs of spaces and hyphenates; e.g. "Rain,
            // Again's Here" becomes Rain-Agains-Here before stripNonValidXMLCharacters.
            if (CAUtility.isValidString(articleTitle)) {
                titleSlug = CAUtility.stripNonValidXMLCharacters(articleTitle.trim().replaceAll("[\n\r\n\t<>]", " ").replaceAll("'", "").replaceAll("\\p{P}", " ").trim().replaceAll("( )+", " ").replaceAll(" ", "-"));
            }
            // A title that fails isValidString is used as is, with only its spaces turned into
            // hyphens.
            titleSlug = titleSlug.trim().replace(" ", "-");
            // APP_URI adds the id and the slug to the base URL as path segments; APP_LINK_URI puts
            // a text line and a blank line before it for plain-text shares.
            APP_URI = BASE_URL.buildUpon().appendPath(activityId).build().toString();
            APP_URI = APP_URI + "/" +  titleSlug;
            APP_LINK_URI = articleText + "\n\n" +  APP_URI;
        } else {
            APP_URI = "";
        }
        if (!isAdded()) return root;

        // The database interface exists only from here on; loadQuestions and the tasks started
        // below rely on it.
        databaseInterface = new DatabaseInterface(getActivity());
        // Check whether this article earns homework bonus coins
        try {
            JSONObject dailyHWDetailsJSON = new JSONObject(Preferences.get(getActivity(), "DAILY_HOMEWORK", "{}"));
            JSONArray dailyHWArray = dailyHWDetailsJSON.optJSONArray("HW");
            if (dailyHWArray != null) {
                for (int i = 0; i < dailyHWArray.length(); i++) {
                    int taskType = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("taskType"));
                    int itemBonusCoins = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("bonusCoins"));

                    // Type 6 items match this article's id; type 24 items qualify only when
                    // noOfNews is 1, so that finishing this article would finish the task. Each
                    // match sets isBonus, and the last one sets bonusCoins.
                    if(taskType == 6) {
                        if (activityId.equals(String.valueOf(dailyHWArray.getJSONObject(i).getInt("taskNumber")))
                                && dailyHWArray.getJSONObject(i).getBoolean("taskCompleted") == false) {
                            isBonus = true;
                            bonusCoins = itemBonusCoins;
                        }
                    } else if(taskType == 24) {
                        int taskNumber = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("noOfNews"));

                        if(taskNumber == 1) {
                            if (dailyHWArray.getJSONObject(i).getInt("noOfNews") > 0 && dailyHWArray.getJSONObject(i).getBoolean("taskCompleted") == false) {
                                isBonus = true;
                                bonusCoins = itemBonusCoins;
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            // The revision homework is checked only for type 24 items and sets isRevisionBonus; a
            // match here overwrites bonusCoins from the loop above.
            JSONObject dailyHWDetailsJSON = new JSONObject(Preferences.get(getActivity(), "REVISION_DAILY_HOMEWORK", "{}"));
            JSONArray dailyHWArray = dailyHWDetailsJSON.optJSONArray("HW");
            if (dailyHWArray != null) {
                for (int i = 0; i < dailyHWArray.length(); i++) {
                    int taskType = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("taskType"));
                    int itemBonusCoins = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("bonusCoins"));
                    if (taskType == 24) {
                        int taskNumber = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("noOfNews"));

                        if (taskNumber == 1) {
                            if (dailyHWArray.getJSONObject(i).getInt("noOfNews") > 0 && dailyHWArray.getJSONObject(i).getBoolean("taskCompleted") == false) {
                                isRevisionBonus = true;
                                bonusCoins = itemBonusCoins;
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        // These three run after the views are bound because each dereferences them.
        setupTitleViews();
        adjustLayoutSizes();
        setListeners();
        String imageUrl = Practice.BASE_PATH + "news/" + imageFileName;
        if (!isAdded())
            return root;
        // The header image is loaded at screen width by 200 dp, center-cropped, with the news
        // placeholder shown until it arrives.
        Glide.with(this)
                .load(imageUrl)
                .apply(RequestOptions.noAnimation())
                .apply(RequestOptions.noTransformation())
                .apply(RequestOptions.placeholderOf(R.drawable.placeholder_news))
                .apply(RequestOptions.overrideOf((int) (screenWidthDp * density), (int) (density * 200.0F)))
                .apply(RequestOptions.centerCropTransform())
                .into(articleImage);

        Log.d("ContentFragmentNews", "Visi 1 ");
        loading_layout.setVisibility(View.VISIBLE);

        // Any earlier load is cancelled first; the thread pool lets this task run alongside other
        // AsyncTasks rather than queueing behind them.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new ArticleLoadTask();
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }

        if (!isAdded()) return root;
        // Tablets get a taller footer and 14 sp coin labels.
        if (CAUtility.isTablet(getActivity())) {
            if (!isAdded()) return root;
            CAUtility.setViewHeight(getActivity(), footerLayout, 60 * density, 1.5f);
            textLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        if(calledFromPractice) {
            // Removing itself on the first pre-draw makes the postponed enter transition start
            // once, after layout; returning true lets that frame draw.
            root.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            root.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (isAdded() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                                getActivity().startPostponedEnterTransition();
                            }
                            return true;
                        }
                    });
        }

        if(isAdded()) {
            try {
                CAAnalyticsUtility.sendScreenName(getActivity(), "News - " + activityId + " - " + Defaults.getInstance(getActivity()).fromLanguage);
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }

        // Retry reloads the article and resets the quiz state when online, and only shows a toast
        // otherwise.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded())
                    return;

                if (CAUtility.isConnectedToInternet(getActivity())) {
                    sms.setVisibility(View.VISIBLE);
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }

                    loadTask = new ArticleLoadTask();
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    resetQuestionState();
                } else {
                    if (!isAdded()) return;
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });

        // Runs last so viewCount and viewLayout are bound before any count is shown.
        showCompletedCount();
        return root;
    }

    public TextView                     articleDateText;
    public LinearLayout                 wordListLayout;
    /**
     * The data JSON from the last server word lookup, passed on to the detail screen; lookUpWord
     * and TranslateTask clear it before each new lookup.
     */
    public String                       shareText;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the three timers and nulls them, so no timer thread keeps posting work for views
        // that no longer exist.
        try {
            if (autoScrollTimer != null) {
                autoScrollTimer.cancel();
                autoScrollTimer = null;
            }
            if (idleTimer != null) {
                idleTimer.cancel();
                idleTimer = null;
            }
            if (readTimer != null) {
                readTimer.cancel();
                readTimer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) { e.printStackTrace(); }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so it receives key events; releasing back runs handleBackPress
        // and consumes the event, while other keys pass on.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    handleBackPress();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        indexInAppSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the view action that indexInAppSearch started in onStart, with the same title and
        // APP_URI so both calls describe one action.
        final FragmentActivity activity = getActivity();
        if(activityId != null && activity != null)
        {
            Task<Void> task = FirebaseUserActions.getInstance().end(Actions.newView(
                    articleTitle.trim(), APP_URI));
            task.addOnSuccessListener(activity, new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.d("newsArticle", "App Indexing API: Successfully ended view action on " + articleTitle.trim());
                }
            });
            task.addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.e("newsArticle", "App Indexing API: Failed to end view action on " + articleTitle.trim() + ". " + e.getMessage());

                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Marks the current question's chip green or red with its coin label, then shrinks the layout
     * passed in, which shadows the resultLayout field, from full screen width to a third over 300
     * ms. Its local correctOption is the question position from answerIds, not the right button.
     */
    public final void showAnswerResult(final View resultLayout)
    {
        final int correctOption = answerIds.get(answerIds.size() - 1);
        if(!isAnswered)
        {
            // When isAnswered is false, the chip follows the last answerHistory entry: 1 shows a
            // tick and coinsPerQuestion, anything else a cross and 0.
            if(correctOption == 1)
            {
                if(answerHistory.get(answerHistory.size() - 1).get(1) == 1)
                {
                    question1Button.setBackgroundResource(R.color.ca_green);
                    imageIcon1.setImageResource(R.drawable.ic_done_white_24dp);

                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    textLabel1.setText(coinText);
                }
                else
                {
                    question1Button.setBackgroundResource(R.color.ca_red);
                    imageIcon1.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    textLabel1.setText(coinText);
                }

            }
            else if(correctOption == 2)
            {
                if(answerHistory.get(answerHistory.size() - 1).get(1) == 1)
                {
                    question2Button.setBackgroundResource(R.color.ca_green);
                    imageIcon2.setImageResource(R.drawable.ic_done_white_24dp);

                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    textLabel2.setText(coinText);
                }
                else
                {
                    question2Button.setBackgroundResource(R.color.ca_red);
                    imageIcon2.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    textLabel2.setText(coinText);
                }
            }
            else if(correctOption == 3)
            {
                if(answerHistory.get(answerHistory.size() - 1).get(1) == 1)
                {
                    question3Button.setBackgroundResource(R.color.ca_green);
                    imageIcon3.setImageResource(R.drawable.ic_done_white_24dp);

                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    textLabel3.setText(coinText);
                }
                else
                {
                    question3Button.setBackgroundResource(R.color.ca_red);
                    imageIcon3.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    textLabel3.setText(coinText);
                }
            }
        }
        else
        {
            // When isAnswered is true, the icon and label are hidden and the result follows
            // selectedOption, with 1 counting as a win.
            if(correctOption == 1)
            {
                imageIcon1.setVisibility(View.INVISIBLE);
                textLabel1.setVisibility(View.INVISIBLE);
                if(selectedOption == 1)
                {
                    question1Button.setBackgroundResource(R.color.ca_green);
                    imageIcon1.setImageResource(R.drawable.ic_done_white_24dp);

                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    textLabel1.setText(coinText);
                }
                else
                {
                    question1Button.setBackgroundResource(R.color.ca_red);
                    imageIcon1.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    textLabel1.setText(coinText);
                }
            }
            else if(correctOption == 2)
            {
                imageIcon2.setVisibility(View.INVISIBLE);
                textLabel2.setVisibility(View.INVISIBLE);
                if(selectedOption == 1)
                {
                    question2Button.setBackgroundResource(R.color.ca_green);
                    imageIcon2.setImageResource(R.drawable.ic_done_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    textLabel2.setText(coinText);
                }
                else
                {
                    question2Button.setBackgroundResource(R.color.ca_red);
                    imageIcon2.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    textLabel2.setText(coinText);
                }
            }
            else if(correctOption == 3)
            {
                imageIcon3.setVisibility(View.INVISIBLE);
                textLabel3.setVisibility(View.INVISIBLE);
                if(selectedOption == 1)
                {
                    question3Button.setBackgroundResource(R.color.ca_green);
                    imageIcon3.setImageResource(R.drawable.ic_done_white_24dp);

                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),coinsPerQuestion);
                    textLabel3.setText(coinText);
                }
                else
                {
                    question3Button.setBackgroundResource(R.color.ca_red);
                    imageIcon3.setImageResource(R.drawable.ic_clear_white_24dp);
                    if(!isAdded()) return;
                    String coinText = String.format(Locale.US,getResources().getString(R.string.article_meaning_won_coin_text),0);
                    textLabel3.setText(coinText);
                }
            }
        }
        sliderLayout.setVisibility(View.GONE);
        closeLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);

        // The height tracks the width so the drawer ends 100 dp tall; e.g. at density 2 on a 360
        // dp screen, the width runs from 720 to 240 px and the height from 600 to 200 px.
        final int drawerWidth = (int) (maxScroll * density/3);
        int animatedWidth = (int) (maxScroll * density);

        ValueAnimator animator = ValueAnimator.ofInt(animatedWidth, drawerWidth);
        animator.setDuration(300);
        animator.setStartDelay(0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (Integer) valueAnimator.getAnimatedValue();
                resultLayout.getLayoutParams().width = animatedValue;
                resultLayout.getLayoutParams().height = (int) (animatedValue * 100 * density/drawerWidth);
                resultLayout.requestLayout();
            }
        });
        // The listener receives the layout and the question position for the step after the
        // animation.
        animator.addListener(new ResultAnimationListener(resultLayout, correctOption));
        animator.start();
    }

    /**
     * Starts the per-question clock: the toolbar slides for idleDelay ms, autoScrollTimer times
     * the question out, idleTimer counts elapsed time, and readTimer toggles the toolbar colour
     * once readDelay has passed. Each delay subtracts animationCounter, so a restart continues
     * from the time already spent.
     */
    public final void startReadingAnimation()
    {
        float height = aspectRatio * density * 0.7f;
        slideAnim = new TranslateAnim(0, 0, 0, height);
        slideAnim.setStartOffset(0);
        slideAnim.setDuration(idleDelay);
        slideAnim.setFillAfter(true);
        toolbarLayout.setVisibility(View.VISIBLE);
        toolbarLayout.startAnimation(slideAnim);

        // The timeout is scheduled only while time remains, and Math.max also keeps its delay from
        // going negative.
        if(idleDelay >= animationCounter)
        {
            autoScrollTimer = new Timer();
            autoScrollTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(!isAdded()) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            recordNotAttempted();
                        }
                    });
                }
            }, Math.max(0, (idleDelay - animationCounter)));
        }

        // Cancelling the old counter first keeps two timers from adding to animationCounter at
        // once.
        if (idleTimer != null)
            idleTimer.cancel();
        idleTimer = new Timer();
        idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                animationCounter = animationCounter+50;
            }
        }, 0, 50);

        // Alternates the layout background every 100 ms once the read delay has passed.
        readTimer = new Timer();
        // The first toggle waits readDelay minus the elapsed time, clamped at 0, e.g. 17000 − 5000
        // = 12000 ms.
        readTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if(!isAdded()) return;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(clickCount == 0)
                            {
                                toolbarLayout.setBackgroundResource(R.color.black_22);
                                clickCount = 1;
                            }
                            else
                            {
                                toolbarLayout.setBackgroundResource(R.color.ca_red);
                                clickCount = 0;
                            }
                        }
                    });
                }
        }, (readDelay - animationCounter >= 0) ? (readDelay - animationCounter) : 0, 100);
    }

    /**
     * Shows the meaning of a tapped word: it forwards the word to the host's list, then uses the
     * offline dictionary when the host reports it ready, falls back to TranslateTask when online,
     * and otherwise shows a no-meaning or dictionary-loading message.
     */
    public final void lookUpWord(String word)
    {
        publishWordList(word);
        JSONObject taskJson = new JSONObject();
        int taskNumber = 0;


        shareText = null;
        try {
            taskNumber = Integer.valueOf(taskJson.getString("taskNumber"));
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(taskNumber > 0)
        {
            try {
                Intent intent;
                if(new DailyTask(activity).getLevel(taskNumber, 0).isLocked()) {
                    intent = new Intent(activity, NewMainActivity.class);
                    intent.putExtra("EXTRA_SHOW_ANIM", false);
                    intent.putExtra("EXTRA_SHOW_TASK", taskNumber);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    intent = new Intent(activity, TaskLauncher.class);
                    intent.putExtra("TASK_TYPE", 0);
                    intent.putExtra("TASK_NUMBER", taskNumber);
                }
                startActivity(intent);
                coinsEarnedAnimation.showAd();
                if(!isAdded()) return;
                getActivity().finish();
                if(!isAdded()) return;
                getActivity().overridePendingTransition(R.anim.right_in, R.anim.left_out);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(!isAdded()) return;
        // The static flag is refreshed from the host on every tap, so a dictionary that finishes
        // downloading takes effect on the next tap.
        isDataLoaded = dictionaryDownloadListener.isDictionaryDownloaded();
        if(isDataLoaded)
        {
            if(translateTask != null)
                translateTask.cancel(true);
            if(!isAdded()) return;
            // Words are lower-cased and stripped of whitespace and ?'"!:;,. before the lookup,
            // e.g. "Nation's," becomes nations.
            String text = databaseInterface.getDictionaryMeaningFromTable(word.toString().toLowerCase(Locale.US).replaceAll("[\\s?'\"!:;,.]", ""), Defaults.getInstance(getActivity()).fromLanguage);
            if(text != null)
            {
                // Text found.
                articleDateText.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                String sourceWord = word.toLowerCase(Locale.US).replaceAll("[\\s?'\"!:;,.]","");
                try {
                    // Both the word and the stored meaning are URL-decoded before display.
                    sourceWord = URLDecoder.decode(sourceWord, "UTF-8");
                    text = URLDecoder.decode(text, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) e.printStackTrace();
                }
                wordTv.setText(sourceWord);

                if(!isAdded()) return;
                equalsSignText.setText(getString(R.string.equalsto_sign));
                dateText.setText(text);

                // articleContent and articleLink feed the detailed-meaning button.
                articleContent = sourceWord;
                articleLink = text;

                listenIcon.setVisibility(View.VISIBLE);
                detailedMeaningButton.setVisibility(View.VISIBLE);

                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // The word request is reported with true when the offline dictionary had
                        // the word, and with false below when no meaning was found offline.
                        String pageTitle = articleContent;
                        CAUtility.sendWordRequestToServer(getActivity(), pageTitle, "NEWS_ARTICLE", true);
                    }
                })).start();
            }
            else if(isAdded() && CAUtility.isConnectedToInternet(getActivity()))
            {
                String sourceWord = word.toLowerCase(Locale.US).replaceAll("[\\s?'\"!:;,.]", "");
                try {
                    sourceWord = URLDecoder.decode(sourceWord, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    if(CAUtility.isDebugModeOn) e.printStackTrace();
                }

                // The word the is answered as having no meaning without a server call.
                if(sourceWord.equalsIgnoreCase("the"))
                {
                    wordTv.setText("");
                    articleDateText.setVisibility(View.VISIBLE);
                    headerLayout.setVisibility(View.GONE);
                    if(!isAdded()) return;
                    articleDateText.setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                    listenIcon.setVisibility(View.GONE);
                    detailedMeaningButton.setVisibility(View.GONE);
                    return;
                }

                wordTv.setText("");
                articleDateText.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                if(!isAdded()) return;
                articleDateText.setText(getResources().getString(R.string.article_meaning_loading_text));
                headerLayout.setVisibility(View.GONE);
                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);
                // The cleaned word goes to the server; any earlier lookup was cancelled above.
                translateTask = new TranslateTask();
                if(android.os.Build.VERSION.SDK_INT >= 11)
                    translateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sourceWord);
                else
                    translateTask.execute(sourceWord);
            }
            else
            {
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        String pageTitle = articleContent;
                        CAUtility.sendWordRequestToServer(getActivity(), pageTitle, "NEWS_ARTICLE", false);
                    }
                })).start();
                wordTv.setText("");
                articleDateText.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                if(!isAdded()) return;
                articleDateText.setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);
            }

        }
        else
        {
            // With the dictionary not ready, the panel shows the dictionary-loading message and
            // hides the speak and detail buttons.
            wordTv.setText("");
            articleDateText.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.GONE);
            if(!isAdded()) return;
            articleDateText.setText(getResources().getString(R.string.article_meaning_dictionary_loading_text));
            headerLayout.setVisibility(View.VISIBLE);
            listenIcon.setVisibility(View.GONE);
            detailedMeaningButton.setVisibility(View.GONE);
        }
    }

    public void setPosition(int position)
    {
        this.lastIndex = position;
    }

    /**
     * Logs the share click, then slides meaningScroll up from its own height over 200 ms and shows
     * the share layout; before the first layout pass that height is 0, so the sheet appears
     * without sliding.
     */
    public final void showShareLayout()
    {
        if(!isAdded()) return;

        CAUtility.sendShareClickedEvent(getActivity(), activityId, "News");
        meaningScroll.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnim(0, 0, meaningScroll.getHeight(), 0);
        animation.setFillAfter(true);
        animation.setDuration(200);
        meaningScroll.startAnimation(animation);

        shareLayout.setVisibility(View.VISIBLE);
    }

    public String translatedText;
    public TextView contentText2;
    public Button actionButton;
    public TextView pronounceText;
    public ImageView speakIcon2;
    public ImageView shareIcon2;
    public TextView emptyMessageView;
    public TextView stepText;
    public RelativeLayout bottomSheet;
    public ImageView categoryIcon;
    public TextView feedbackText;

    public void setVisibility(boolean visible) {}

    /**
     * Loads an article that arrived without a body, first from the local table with the language
     * fixed to english, then from the server when online. doInBackground returns 1 on success, 0
     * on failure and -1 without a connection, and onPostExecute finishes the screen setup on
     * success.
     */
    public class CountTask extends AsyncTask<Void, Void, Integer> {

        public String relativeTime;

        @Override
        public Integer doInBackground(Void... voids) {
            // The value in activityId must be a numeric string. Integer.valueOf sits
            // outside any try here, so a non-numeric value throws out of doInBackground.
            int articleId = Integer.valueOf(activityId);
            // A non-empty row means the article is stored locally, so no network call is made.
            JSONObject newsArtArrayObj = databaseInterface.getNewsArticleCompleteInfoOfIdFromTable(activityId, "english");
            Log.d("NewsAnalytics", "newsArtArrayObj is " + newsArtArrayObj);
            int length = newsArtArrayObj.length();
            if (length > 0) {
                try {
                    // A row without coins counts as 1 coin per question.
                    coinsPerQuestion = Integer.valueOf(newsArtArrayObj.optString("coins","1"));
                    sourceInfo = newsArtArrayObj.optString("source");
                    articleBody = newsArtArrayObj.optString("TEXT");
                    analyticsFlag = newsArtArrayObj.optString("shouldTrack");
                    Date publishDate = null;
                    try {
                        String difficulClsWord = newsArtArrayObj.optString("DIFFICULT_WORDS");
                        if (CAUtility.isValidString(difficulClsWord)) {
                            difficultWords = new ArrayList<>();
                            String[] words = difficulClsWord.trim().split(",");
                            if (words != null && words.length > 0) {
                                for (int j = 0; j < words.length; j++)
                                    difficultWords.add(words[j].toLowerCase(Locale.US));
                            }
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        try {
                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            publishDate = simpleDateFormat.parse(newsArtArrayObj.optString("PUBLISH_TIME"));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn)
                                e.printStackTrace();
                        }
                        if (publishDate != null) {
                            Locale currentLocale = Locale.getDefault();
                            Locale.setDefault(Locale.US);
                            relativeTime = DateUtils.getRelativeTimeSpanString(publishDate.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                            Log.d("CCMMB", "time is " + relativeTime);
                            Locale.setDefault(currentLocale);
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                    // Rendering and question loading run here on the worker thread, as in
                    // ArticleLoadTask.
                    setArticleContent();
                    loadQuestions();
                    return 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }

            if (CAUtility.isConnectedToInternet(getActivity())) {
                JSONObject newJson = fetchArticle(articleId);
                Log.d("NewsAnalytics", "newJSon is " + newJson);
                if (newJson != null) {
                    try {
                        JSONObject success;
                        if (newJson.has("success") && newJson.get("success") instanceof JSONObject) {
                            success = newJson.getJSONObject("success");
                            // The server's values replace the fields set from the arguments,
                            // including the id and title.
                            activityId = success.getString("ID");
                            articleTitle = success.getString("TITLE");
                            String articleCategory = (success.getString("CATEGORY"));
                            articleBody = success.getString("TEXT");
                            language = "english";
                            Date publishDate = null;
                            String video_topics = success.optString("DIFFICULT_WORDS");
                            analyticsFlag = success.optString("shouldTrack");

                            try {
                                if (CAUtility.isValidString(video_topics)) {
                                    difficultWords = new ArrayList<>();
                                    video_topics = video_topics.trim();
                                    String[] words = video_topics.split(",");
                                    if (words != null && words.length > 0) {
                                        for (int j = 0; j < words.length; j++)
                                            difficultWords.add(words[j].toLowerCase(Locale.US));
                                    }
                                }
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                                try {
                                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    publishDate = simpleDateFormat.parse(success.optString("PUBLISH_TIME"));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    if (CAUtility.isDebugModeOn)
                                        e.printStackTrace();
                                }
                                if (publishDate != null) {
                                    Locale currentLocale = Locale.getDefault();
                                    Locale.setDefault(Locale.US);
                                    relativeTime = DateUtils.getRelativeTimeSpanString(publishDate.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                                    Log.d("CCMMB", "time is " + relativeTime);
                                    Locale.setDefault(currentLocale);
                                }
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn)
                                    e.printStackTrace();
                            }
                            // COINS is required; getString throws without it and the task returns
                            // 0.
                            coinsPerQuestion = Integer.valueOf(success.getString("COINS"));
                            searchText = success.getString("IMAGE");

                            if (success.has("QUESTIONS")) {
                                // Server questions are used when present, else the stored ones;
                                // saveQuestionData writes server questions before loadQuestions
                                // reads the table again.
                                pendingQuestions = success.optJSONArray("QUESTIONS");
                            } else {
                                pendingQuestions = databaseInterface.getNewsQuestionDataFromTable(activityId);
                            }

                            String publishDateString = success.getString("PUBLISH_TIME");
                            int word_count = 0;
                            if(success.has("WORD_COUNT"))
                                word_count = Integer.valueOf(success.getString("WORD_COUNT"));
                            audioUrl = success.optString("LINK_VALUE");
                            if (audioUrl != null && !audioUrl.equals("")
                                    && !audioUrl.startsWith("http://")
                                    && !audioUrl.startsWith("https://"))
                                audioUrl = "http://" + audioUrl;
                            // LINK_TITLE, kept in imageUrl, becomes the visible label of the
                            // source link in onPostExecute.
                            imageUrl = success.optString("LINK_TITLE");

                            String difficultyLevel = "Moderate";
                            if(success.has("DIFFICULTY_LEVEL"))
                                difficultyLevel = success.getString("DIFFICULTY_LEVEL");


                            if (success.has("source") && success.get("source") instanceof JSONObject) {
                                JSONObject source = success.getJSONObject("source");
                                // Article and image credits are joined with "####", the separator
                                // bindSourceViews splits on.
                                if (source.has("article_string"))
                                    sourceInfo = source.getString("article_string");
                                if (source.has("image_string")) {
                                    sourceInfo = sourceInfo + "####" + source.getString("image_string");
                                }
                            } else {
                                sourceInfo = "null";
                            }
                            // The question flag is read before saving, so it reflects what the
                            // table already held.
                            int questionsPresent = databaseInterface.checkNewsQuestionDataForArticleId(activityId);

                            if (articleTitle != null)
                                articleTitle = articleTitle.trim();
                            articleCategory = articleCategory != null ? articleCategory.trim() : articleCategory;
                            if (articleBody != null)
                                articleBody = articleBody.trim();
                            difficultyLevel = difficultyLevel != null ? difficultyLevel.trim() : difficultyLevel;
                            String bigImage;
                            // bigImage falls back to IMAGE when the response has no larger image.
                            if(success.has("bigImage"))
                                bigImage = success.getString("bigImage");
                            else
                                bigImage = success.getString("IMAGE");

                            // A return of -1 signals a failed save, in which case the questions
                            // are not stored either.
                            if(databaseInterface.SaveNewsArticleReadingData(activityId, articleTitle, articleCategory,
                                    articleBody, searchText, bigImage,
                                    language, publishDateString, String.valueOf(coinsPerQuestion), difficultyLevel,
                                    sourceInfo, word_count, questionsPresent, video_topics, 1,
                                    audioUrl, imageUrl, "100", 1, 0,
                                    analyticsFlag) != -1)
                            {
                                saveQuestionData();
                            }
                            setArticleContent();
                            loadQuestions();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return 0;
                    }
                    // A non-null response counts as success here, whether or not it holds a
                    // "success" object. A read that throws or a null from fetchArticle gives 0,
                    // and having no connection gives -1.
                    return 1;
                } else {
                    return 0;
                }
            } else {
                return -1;
            }
        }

        @Override
        public void onPostExecute(Integer isDownloadSuccess) {
            // Runs on the UI thread; a positive result finishes setup: analytics, the relative
            // time, the source link, the quiz rows and, when online, related articles fetched on a
            // worker thread. A result of 0 or -1 sends an error event and shows wordListLayout.
            if (isDownloadSuccess > 0) {
                // The fetched title replaces the one the page was opened with (a homework tile has none).
                setupTitleViews();
                Log.d("NewsAnalytics", "onPOstExec : " + analyticsFlag);
                if(analyticsFlag.toLowerCase().equals("yes")) {
                    CAAnalyticsUtility.sendActivityOpenAnalytics(getActivity(), "News", activityId);
                }
                if(CAUtility.isValidString(relativeTime))
                    wordCountText.setText(relativeTime);
                else
                    wordCountText.setText("");
                if (firebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", activityId);
                    firebaseAnalytics.logEvent("News_Open", bundle);
                }
                linkOpened = false;
                // The source link appears only when LINK_VALUE was set; a tap opens it, and the
                // first tap moves the stored visibility from 0 or 1 to 2.
                if (audioUrl != null && !audioUrl.equals("")) {
                    articleTitleText.setVisibility(View.VISIBLE);
                    articleTitleText.setPaintFlags(articleTitleText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    if(imageUrl != null && !imageUrl.equals(""))
                        articleTitleText.setText(imageUrl);
                    else
                        articleTitleText.setText(audioUrl);
                    articleTitleText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(audioUrl));
                            startActivity(browserIntent);
                            if(!linkOpened) {
                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            int visible = databaseInterface.getNewsArticleVisibility(activityId, language);
                                            if(visible == 0 || visible == 1) {
                                                databaseInterface.setNewsArticleVisibility(activityId, language, 2);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                t.start();
                            }
                            linkOpened = true;
                        }
                    });
                }

                Log.d("WordListTesting", "difficultWords = " + difficultWords);
                footerLayout.setVisibility(View.VISIBLE);

                // The quiz rows appear only when at least one question was loaded.
                if(pendingQuestions != null && pendingQuestions.length() > 0) {
                    rootLayout.setVisibility(View.VISIBLE);
                    meaningLabel.setVisibility(View.VISIBLE);
                    categoryText.setVisibility(View.VISIBLE);
                }

                if(!isAdded()) {
                    return;
                }
                if (CAUtility.isConnectedToInternet(getActivity())) {
                    if(!isAdded()) {
                        return;
                    }
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (fetchRelatedNews()) {
                                if(!isAdded()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            addRelatedArticles();
                                        } catch (Exception e) {
                                            if (CAUtility.isDebugModeOn)
                                                e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });

                    t.start();
                }
            } else {
                HashMap<String, String> errorMap = new HashMap<>();
                errorMap.put("Screen", "News");
                errorMap.put("Id", activityId);
                if(!isAdded()) {
                    return;
                }
                CAUtility.errorEvent(getActivity(), errorMap);
                wordListLayout.setVisibility(View.VISIBLE);
            }
            // The bottom bar is hidden whatever the result.
            bottomBar.setVisibility(View.GONE);
        }

        /**
         * Stores the server's questions with status 0 so loadQuestions can read them back; errors
         * are ignored.
         */
        public final void saveQuestionData() {
            if(pendingQuestions != null && pendingQuestions.length() > 0) {
                try {
                    databaseInterface.SaveNewsQuestionData(activityId, pendingQuestions, 0);
                } catch (Exception e) {
                }
            }
        }

        /**
         * Blocking server fetch of the article by numeric id; it returns null on any error,
         * including a response that is not JSON, or when detached.
         */
        public final JSONObject fetchArticle(int articleId) {
            JSONObject newJson = null;
            try {
                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                parameters.add(new CAServerParameter("news", "true"));
                parameters.add(new CAServerParameter("article_id", String.valueOf(articleId)));

                if(!isAdded()) {
                    return null;
                }
                // Calling PHP
                String response = CAServerInterface.callPHPActionSync(getActivity(), "fetchNewsArticle", parameters);
                newJson = new JSONObject(response);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }
            return newJson;
        }
    }

    public LinearLayout leftSection;
    public LinearLayout rightSection;
    public LinearLayout buttonsLayout;
    public LinearLayout scrollContentLayout;
    public TextView state1;
    public TextView completedTextTopbar;
    public RelativeLayout completedLayoutTopbar;
    public ImageView speakerIcon;
    public TextView followText;
    public Timer refreshTimer;

    /**
     * First loader, started by onCreateView and by the retry button: with a body from the
     * arguments it renders it and loads questions on the worker thread; without one it starts
     * CountTask and returns null so its own onPostExecute does nothing.
     */
    public class ArticleLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {
            if(isCancelled()) {
                return null;
            }

            if(!CAUtility.isValidString(articleBody)) {
                if(!isAdded()) {
                    return null;
                }
                // AsyncTask instances are started from the UI thread, so the hand-off to CountTask
                // is posted there.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(countTask != null) {
                            countTask.cancel(true);
                        }
                        countTask = new CountTask();
                        countTask.executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
                    }
                });
                return null;
            }

            setArticleContent();
            loadQuestions();
            return "done";
        }

        @Override
        public void onPostExecute(String result) {
            // A null result means cancelled, detached or handed to CountTask, which finishes the
            // setup itself.
            if(result == null) {
                return;
            }

            bottomBar.setVisibility(View.GONE);
            linkOpened = false;
            // Same source-link handling as in CountTask's onPostExecute; the first tap raises
            // visibility 0 or 1 to 2.
            if(audioUrl != null && !audioUrl.equals("")){
                articleTitleText.setVisibility(View.VISIBLE);
                articleTitleText.setPaintFlags(articleTitleText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                if(imageUrl != null && !imageUrl.equals("")){
                    articleTitleText.setText(imageUrl);
                }
                else{
                    articleTitleText.setText(audioUrl);
                }
                articleTitleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent viewIntent =
                                new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(audioUrl));
                        startActivity(viewIntent);
                        if(!linkOpened) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int visibilityStatus = databaseInterface.getNewsArticleVisibility(activityId, language);
                                        if (visibilityStatus == 0 || visibilityStatus == 1) {
                                            databaseInterface.setNewsArticleVisibility(activityId, language, 2);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        linkOpened = true;
                    }
                });
            }
            Log.d("ContentFragmentNews", "GONE 2 ");
            Log.d("WordListTesting", "difficultWords = " + difficultWords);
            bottomBar.setVisibility(View.GONE);
            footerLayout.setVisibility(View.VISIBLE);
            if(pendingQuestions != null && pendingQuestions.length() > 0){
                rootLayout.setVisibility(View.VISIBLE);
                meaningLabel.setVisibility(View.VISIBLE);
                categoryText.setVisibility(View.VISIBLE);
            }

            if(!isAdded()) {
                return;
            }

            if(CAUtility.isConnectedToInternet(getActivity())) {

                if(!isAdded()) {
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // fetchRelatedNews runs on a worker thread and addRelatedArticles is posted back
                        // to the UI thread. isAdded is checked again because the fragment can
                        // detach in between.
                        if(fetchRelatedNews()) {
                            if(!isAdded()) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addRelatedArticles();
                                }
                            });
                        }
                    }
                }).start();
            }
        }

        @Override
        public void onCancelled() {
            // Runs instead of onPostExecute after a cancel, so the bottom bar is still hidden.
            Log.d("ContentFragmentNews", "GONE 3 ");
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches a word's meaning from the server on a worker thread; the result is the decoded
     * meaning, or null when the call fails, the response lacks a success object, the meaning
     * equals the word or the task was cancelled.
     */
    public class TranslateTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            if(isCancelled()) {
                return null;
            }
            // Cleared first so the detail screen never receives data from an earlier word.
            shareText = null;
            String pageTitle = params[0];
            try {
                String articleUrl = null;
                ArrayList<CAServerParameter> parameters = new ArrayList<>();
                parameters.add(new CAServerParameter("word", pageTitle));
                parameters.add(new CAServerParameter("dictionary", "true"));
                parameters.add(new CAServerParameter("search_category", "NEWS_ARTICLE"));
                if(!isAdded()) {
                    return null;
                }
                parameters.add(new CAServerParameter("language", Defaults.getInstance(getActivity()).fromLanguage));
                if(!isAdded()) {
                    return null;
                }
                String result = CAServerInterface.callPHPActionSync(getActivity(), "getWordDataNew", parameters);
                JSONObject jsonObject = new JSONObject(result);
                if(jsonObject.has("success") && jsonObject.get("success") instanceof JSONObject) {
                    JSONObject successObject = jsonObject.getJSONObject("success");
                    articleUrl = successObject.getString("meaning");
                    try {
                        pageTitle = URLDecoder.decode(pageTitle, "UTF-8");
                        articleUrl = URLDecoder.decode(articleUrl, "UTF-8");
                        // data is kept only when it is a JSON object and not the string null.
                        if(successObject.has("data") && !("null").equals(successObject.getString("data")) && successObject.getJSONObject("data") instanceof JSONObject) {
                            shareText = successObject.getJSONObject("data").toString();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    // These fields are written on the worker thread and read by onPostExecute on
                    // the UI thread.
                    articleContent = pageTitle;
                    articleLink = articleUrl;

                    if(isCancelled()) {
                        return null;
                    }

                    // A meaning equal to the word itself counts as no meaning
                    if(articleContent != null && articleContent.equalsIgnoreCase(articleLink)) {
                        return null;
                    }
                    return articleLink;
                }
            } catch (JSONException e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (IOException e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            // A meaning fills the panel and shows the speak and detail buttons; null or empty
            // shows the no-meaning text.
            if(result != null && result.length() > 0) {
                articleDateText.setVisibility(View.GONE);
                headerLayout.setVisibility(View.VISIBLE);
                wordTv.setText(articleContent);
                if(!isAdded()) {
                    return;
                }
                equalsSignText.setText(getString(R.string.equalsto_sign));
                dateText.setText(articleLink);
                listenIcon.setVisibility(View.VISIBLE);
                detailedMeaningButton.setVisibility(View.VISIBLE);
            } else {
                wordTv.setText("");
                articleDateText.setVisibility(View.VISIBLE);
                headerLayout.setVisibility(View.GONE);
                if(!isAdded()) {
                    return;
                }
                articleDateText.setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clickable span for one word or link in a TextView built by formatArticle; linkUrl is empty
     * for plain words and holds the target for link tokens.
     */
    public class WordClickableSpan extends ClickableSpan {
        public String linkUrl = "";
        public TextView textView;

        public WordClickableSpan(String linkUrl, TextView textView) {
            this.linkUrl = linkUrl;
            this.textView = textView;
        }

        @Override
        public void onClick(View widget) {
            // The span finds its own range in the view's current text, so the view passed in must
            // be the one showing this span.
            final Spanned spanned = (Spanned) textView.getText();
            final int start = spanned.getSpanStart(this);
            final int end = spanned.getSpanEnd(this);
            final String clickedWord = spanned.subSequence(start, end).toString();
            if(clickedWord.trim().length() == 0) {
                return;
            }

            // Clear earlier highlights, then highlight the clicked word
            final Spannable spannable = (Spannable) textView.getText();
            // The Spannable cast works because LinkMovementMethod, set on every view that gets
            // these spans, makes their text spannable.
            spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#40F8CE46")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spannable, TextView.BufferType.SPANNABLE);

            // The word is spoken and looked up before any link opens, so the meaning panel updates
            // even when a browser takes over.
            CATTSUtility.speakLearningLanguageWord(clickedWord.trim());
            lookUpWord(clickedWord.trim());

            // A failure to open the link, such as no app for the URI, is ignored.
            if(linkUrl.length() > 0) {
                try {
                    Intent viewIntent =
                            new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(linkUrl));
                    startActivity(viewIntent);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Replaces the default link look without calling super: link tokens are light blue and
            // underlined, and plain words keep the text colour without an underline.
            if(linkUrl != null && linkUrl.length() > 0) {
                ds.setColor(ContextCompat.getColor(getActivity(), R.color.ca_light_blue));
                ds.setUnderlineText(true);
            } else {
                ds.setUnderlineText(false);
            }
        }
    }

    /**
     * Methods the WebView page calls through the Android object; they run on a WebView thread, not
     * the UI thread.
     */
    public class WebBrowserJSInterface {
        @JavascriptInterface
        public boolean checkForDifficultWords(String word) {
            // Same rule as the fragment's checkForDifficultWords; the page reads the boolean and
            // underlines the span on true.
            try {
                if(difficultWords != null && difficultWords.size() > 0) {
                    String process = word.toLowerCase(Locale.US).trim();

                    if(difficultWords.contains(process)) {
                        return true;
                    }
                }
            } catch(Exception e) {
                if(CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @JavascriptInterface
        public void wordClick(final String word) {
            // Posted to the UI thread because lookUpWord touches views and the bridge call arrives
            // on another thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CATTSUtility.speakLearningLanguageWord(word.trim());
                    lookUpWord(word.trim());
                }
            });
        }
    }
}
