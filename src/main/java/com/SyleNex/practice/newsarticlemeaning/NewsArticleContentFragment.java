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

public class NewsArticleContentFragment extends Fragment {

    /**
     * Host callback for coin feedback. runCoinAnimation gets the animation type as a string chosen
     * by the caller. showAd takes no arguments, so the host decides what to show.
     */
    public interface CoinsEarnedAnimation {
        void runCoinAnimation(String animationType);

        void showAd();
    }

    /**
     * The host answers this query. Nothing in this interface can write the dictionaryReady field
     * below, so the two can disagree.
     */
    public interface DictionaryDownloadListener {
        boolean isDictionaryDownloaded();
    }

    /**
     * Host callbacks for related news, the word list and the pager. openRelatedNews returns
     * whatever boolean the host produces for the given tag.
     */
    public interface AddItemListener {
        boolean openRelatedNews(String newsTag);

        void setItem();

        void setWordListData(String wordData);

        void updateViewPager(JSONArray wordList, String title, int position);
    }

    /**
     * The leading and trailing slashes let this sit between a base directory and a file name with
     * plain concatenation. For example, "/base" + SAVE_PATH + "a.json" gives "/base/News
     * Meaning/a.json". The space must be percent-encoded if the path is ever put into a URI.
     */
    public static final String SAVE_PATH = "/News Meaning/";
    /**
     * Static, so one value is shared by every instance of this fragment and outlives any single
     * instance. Changing it from one page changes it for all pages.
     */
    public static boolean isDataLoaded;
    public boolean isAnswered;
    public FirebaseAnalytics firebaseAnalytics;
    public String APP_URI;
    public DictionaryDownloadListener dictionaryDownloadListener;
    public Uri BASE_URL;
    public boolean isQuestionShown;
    public CoinsEarnedAnimation coinsEarnedAnimation;
    public AddItemListener addItemListener;
    public Activity activity;
    public LinearLayout sideLayout;
    public RelativeLayout rootLayout;
    public LinearLayout actionLayout;
    public int currentQuestionId;
    public Button answerButton1;
    public TextView readCountText;
    public TranslateTask translateTask;
    public Button answerButton2;
    public TextView readTimeText;
    public ArticleLoadTask articleLoadTask;
    public Button answerButton3;
    public TextView contentText;
    public ImageView firstStatusIcon;
    public RelativeLayout completedCountLayout;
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
    public RelativeLayout questionLayout;
    public String activityId;
    public LinearLayout answerLayout;
    public JSONObject articleJson;
    public LinearLayout answerLayout1;
    public TextView coinsTextOne;
    public LinearLayout answerLayout2;
    public TextView coinsTextTwo;
    public RelativeLayout resultLayout;
    public TextView coinsWonText;
    public LinearLayout optionsLayout;
    public TextView closeCoinsText;
    public TextView questionText;
    public TextView completedCountText;
    public Button optionButton1;
    public Button optionButton2;
    public View divider;
    public Button optionButton3;
    public TextView resultText;
    public TextView wordCountText;
    public LinearLayout webViewLayout;
    public ScrollView articleScrollView;
    public RelativeLayout bottomBar;
    public WebView articleWebView;
    public TextView titleText;
    public LinearLayout navLayout;
    public ScrollView meaningScroll;
    public TextView sourceText;
    /**
     * Collections and JSON arrays with no initializer start as null. Their getters below return
     * null until a setter or other code assigns them.
     */
    public ArrayList<ArrayList<Integer>> answerHistory;
    public LinearLayout emptyLayout;
    public TextView dateText;
    public ArrayList<Integer> answerIds;
    public LinearLayout loadingLayout;
    public ImageView articleImage;
    /**
     * Each java.util.Timer runs its own background thread from construction until cancel() is
     * called. Its tasks run on that thread, not the UI thread.
     */
    public Timer readTimer;
    public LinearLayout bottomLayout;
    public RelativeLayout headerLayout;
    public Timer idleTimer;
    public LinearLayout bottomLayout2;
    public ImageView bookmarkIcon;
    public LinearLayout buttonLayout;
    public TextView categoryText;
    public LinearLayout extraLayout;
    public ImageView shareIcon;
    public LinearLayout contentLayout;
    public Timer autoScrollTimer;
    public int selectedTab;
    public ImageView closeIcon;
    public TextView meaningText;
    public LinearLayout bodyLayout;
    public int currentPosition;
    public TextView bodyText;
    public RelativeLayout firstReadLayout;
    public String articleId;
    public ImageView speakIcon;
    public DatabaseInterface databaseInterface;
    public ImageView pronounceIcon;
    public String articleUrl;
    public JSONArray pendingQuestions;
    public ImageView closeIcon2;
    public String imageUrl;
    public String articleDate;
    public TranslateAnim slideAnim;
    public RelativeLayout tabBarLayout;
    public RelativeLayout shareLayout;
    public int articlePosition;
    public RelativeLayout overlayLayout;
    public TextView pageTitleText;
    public RelativeLayout popupLayout;
    public LinearLayout wordTab;
    public String articleCategory;
    public LinearLayout searchLayout;
    public JSONArray relatedNews;
    public String articleSource;
    public LinearLayout toolbarLayout;
    public LinearLayout shareTab;
    public String articleContent;
    public LinearLayout footerLayout;
    public TextView dictionaryLabel;
    public String audioUrl;
    public JSONArray coinsStatusArray;
    public ArrayList<String> difficultWords;
    public String shareUrl;
    public int coinsPerQuestion;
    /**
     * Placeholder text kept until a real title is assigned.
     */
    public String articleTitle = "Article Title";
    public int coinsEarned = 0;
    /**
     * These floats stay 0 until assigned. Float division by zero does not throw, so dividing by
     * one of them too early gives Infinity or NaN, which then spreads silently through later
     * arithmetic.
     */
    public float aspectRatio = 0.0F;
    public float density = 0.0F;
    public float maxScroll = 0.0F;
    public String searchText = "";
    /**
     * These are plain instance fields rather than constants, so each fragment can carry its own
     * value. The idle default is 3000 larger than the read default (20000 against 17000).
     */
    public int idleDelay = 20000;
    public int readDelay = 17000;
    public int animationCounter = 0;
    public int clickCount = 0;
    public boolean isBonus = false;
    public int articleIndex = 0;
    public boolean isExpanded = false;
    public int bonusCoins = 0;
    public int selectedOption = 0;
    public boolean isMeaningShown = false;
    public boolean isLinkAvailable = false;
    public boolean isLoaded = false;
    public boolean isBonusShown = false;
    public boolean isSharePopupVisible = false;
    /**
     * A single space, not an empty string, so an isEmpty() check on the default reports a value as
     * present. Only a check that trims first treats it as absent.
     */
    public String APP_LINK_URI = " ";
    /**
     * Kept as text, so arithmetic on it needs parsing. A non-numeric value makes Integer.parseInt
     * throw NumberFormatException.
     */
    public String earnedCoinsCount = "0";
    public String analyticsSource = "";
    public boolean dictionaryReady = false;
    /**
     * Dims a view to 70% opacity while a finger is down or moving on it. Every other action,
     * including ACTION_UP and ACTION_CANCEL, restores full opacity, so a drag that leaves the view
     * still ends fully opaque. The listener keeps no state, so any number of views can share it.
     */
    public View.OnTouchListener touchAlphaListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                v.setAlpha(0.7f);
            } else {
                v.setAlpha(1.0f);
            }
            // Returning false leaves the event unconsumed, so the view's own click and long-press
            // handling still runs after the alpha change. Returning true would swallow those
            // clicks.
            return false;
        }
    };
    /**
     * Starts at -1, a value no 0-based position can hold, so the first real index compared with it
     * always differs.
     */
    public int lastIndex = -1;

    // Static accessors for the fragment's state and methods.

    public static boolean setMeaningShown(NewsArticleContentFragment fragment, boolean value) {
        fragment.isMeaningShown = value;
        return value;
    }

    public static TextView getThirdStatusText(NewsArticleContentFragment fragment) {
        return fragment.thirdStatusText;
    }

    public static String getEarnedCoinsCount(NewsArticleContentFragment fragment) {
        return fragment.earnedCoinsCount;
    }

    /**
     * This static method shares its name with the instance field. Java keeps methods and fields in
     * separate namespaces, so isLoaded(fragment) and fragment.isLoaded do not clash.
     */
    public static boolean isLoaded(NewsArticleContentFragment fragment) {
        return fragment.isLoaded;
    }

    public static boolean isAnswered(NewsArticleContentFragment fragment) {
        return fragment.isAnswered;
    }

    public static String setEarnedCoinsCount(NewsArticleContentFragment fragment, String value) {
        fragment.earnedCoinsCount = value;
        return value;
    }

    public static RelativeLayout getResultLayout(NewsArticleContentFragment fragment) {
        return fragment.resultLayout;
    }

    public static JSONArray getPendingQuestions(NewsArticleContentFragment fragment) {
        return fragment.pendingQuestions;
    }

    public static String callFetchCompletedCount(NewsArticleContentFragment fragment, String translation) {
        return fragment.fetchCompletedCount(translation);
    }

    public static void callUpdateQuestionProgress(NewsArticleContentFragment fragment, int value) {
        fragment.updateQuestionProgress(value);
    }

    public static JSONArray setPendingQuestions(NewsArticleContentFragment fragment, JSONArray value) {
        fragment.pendingQuestions = value;
        return value;
    }

    public static TextView getPageTitleText(NewsArticleContentFragment fragment) {
        return fragment.pageTitleText;
    }

    public static void callSelectAnswer(NewsArticleContentFragment fragment, int value) {
        fragment.selectAnswer(value);
    }

    public static void callShowCoinsWon(NewsArticleContentFragment fragment) {
        fragment.showCoinsWon();
    }

    public static RelativeLayout getTabBarLayout(NewsArticleContentFragment fragment) {
        return fragment.tabBarLayout;
    }

    public static void callHideShareLayout(NewsArticleContentFragment fragment) {
        fragment.hideShareLayout();
    }

    public static JSONArray getCoinsStatusArray(NewsArticleContentFragment fragment) {
        return fragment.coinsStatusArray;
    }

    public static AddItemListener getAddItemListener(NewsArticleContentFragment fragment) {
        return fragment.addItemListener;
    }

    public static Button getOptionButton1(NewsArticleContentFragment fragment) {
        return fragment.optionButton1;
    }

    public static JSONArray setCoinsStatusArray(NewsArticleContentFragment fragment, JSONArray value) {
        fragment.coinsStatusArray = value;
        return value;
    }

    public static LinearLayout getButtonLayout(NewsArticleContentFragment fragment) {
        return fragment.buttonLayout;
    }

    public static void callRefreshWordList(NewsArticleContentFragment fragment) {
        fragment.refreshWordList();
    }

    public static Button getOptionButton2(NewsArticleContentFragment fragment) {
        return fragment.optionButton2;
    }

    public static RelativeLayout getQuestionLayout(NewsArticleContentFragment fragment) {
        return fragment.questionLayout;
    }

    public static Button getOptionButton3(NewsArticleContentFragment fragment) {
        return fragment.optionButton3;
    }

    public static LinearLayout getNavLayout(NewsArticleContentFragment fragment) {
        return fragment.navLayout;
    }

    public static Button getAnswerButton1(NewsArticleContentFragment fragment) {
        return fragment.answerButton1;
    }

    public static RelativeLayout getBottomBar(NewsArticleContentFragment fragment) {
        return fragment.bottomBar;
    }

    public static Button getAnswerButton2(NewsArticleContentFragment fragment) {
        return fragment.answerButton2;
    }

    public static RelativeLayout getCoinsPopupLayout(NewsArticleContentFragment fragment) {
        return fragment.coinsPopupLayout;
    }

    public static Button getAnswerButton3(NewsArticleContentFragment fragment) {
        return fragment.answerButton3;
    }

    public static void callStopReadTimer(NewsArticleContentFragment fragment) {
        fragment.stopReadTimer();
    }

    public static ScrollView getArticleScrollView(NewsArticleContentFragment fragment) {
        return fragment.articleScrollView;
    }

    public static void callShowCoinsEarned(NewsArticleContentFragment fragment, String value) {
        fragment.showCoinsEarned(value);
    }

    public static float getDensity(NewsArticleContentFragment fragment) {
        return fragment.density;
    }

    /**
     * Returns the raw ArrayList type, so the compiler does not check element types. Code reading
     * the list as Strings throws ClassCastException if anything else was stored.
     */
    public static ArrayList getDifficultWords(NewsArticleContentFragment fragment) {
        return fragment.difficultWords;
    }

    public static LinearLayout getBodyLayout(NewsArticleContentFragment fragment) {
        return fragment.bodyLayout;
    }

    /**
     * Accepts any raw ArrayList, bypassing the field's String element type. Pass only lists of
     * Strings, or later typed reads will fail.
     */
    public static ArrayList setDifficultWords(NewsArticleContentFragment fragment, ArrayList value) {
        fragment.difficultWords = value;
        return value;
    }

    public static TextView getCompletedCountText(NewsArticleContentFragment fragment) {
        return fragment.completedCountText;
    }

    public static String getArticleId(NewsArticleContentFragment fragment) {
        return fragment.articleId;
    }

    public static void callHandleBackPress(NewsArticleContentFragment fragment) {
        fragment.handleBackPress();
    }

    public static String setArticleId(NewsArticleContentFragment fragment, String value) {
        fragment.articleId = value;
        return value;
    }

    public static void callOnExit(NewsArticleContentFragment fragment) {
        fragment.onExit();
    }

    public static TextView getCategoryText(NewsArticleContentFragment fragment) {
        return fragment.categoryText;
    }

    public static void callShowQuestion(NewsArticleContentFragment fragment, int value) {
        fragment.showQuestion(value);
    }

    public static WebView getArticleWebView(NewsArticleContentFragment fragment) {
        return fragment.articleWebView;
    }

    public static RelativeLayout getPopupLayout(NewsArticleContentFragment fragment) {
        return fragment.popupLayout;
    }

    public static LinearLayout getWebViewLayout(NewsArticleContentFragment fragment) {
        return fragment.webViewLayout;
    }

    public static String getArticleUrl(NewsArticleContentFragment fragment) {
        return fragment.articleUrl;
    }

    public static void callShowArticleOptionsMenu(NewsArticleContentFragment fragment) {
        fragment.showArticleOptionsMenu();
    }

    public static String setArticleUrl(NewsArticleContentFragment fragment, String value) {
        fragment.articleUrl = value;
        return value;
    }

    public static TextView getTitleText(NewsArticleContentFragment fragment) {
        return fragment.titleText;
    }

    public static LinearLayout getLoadingLayout(NewsArticleContentFragment fragment) {
        return fragment.loadingLayout;
    }

    public static TextView getCoinsTextOne(NewsArticleContentFragment fragment) {
        return fragment.coinsTextOne;
    }

    public static LinearLayout getBottomLayout(NewsArticleContentFragment fragment) {
        return fragment.bottomLayout;
    }

    public static RelativeLayout getHeaderLayout(NewsArticleContentFragment fragment) {
        return fragment.headerLayout;
    }

    public static LinearLayout getBottomLayout2(NewsArticleContentFragment fragment) {
        return fragment.bottomLayout2;
    }

    public static TextView getCoinsTextTwo(NewsArticleContentFragment fragment) {
        return fragment.coinsTextTwo;
    }

    public static LinearLayout getEmptyLayout(NewsArticleContentFragment fragment) {
        return fragment.emptyLayout;
    }

    public static String getArticleTitle(NewsArticleContentFragment fragment) {
        return fragment.articleTitle;
    }

    public static TextView getDateText(NewsArticleContentFragment fragment) {
        return fragment.dateText;
    }

    public static LinearLayout getExtraLayout(NewsArticleContentFragment fragment) {
        return fragment.extraLayout;
    }

    public static String setArticleTitle(NewsArticleContentFragment fragment, String value) {
        fragment.articleTitle = value;
        return value;
    }

    public static ImageView getShareIcon(NewsArticleContentFragment fragment) {
        return fragment.shareIcon;
    }

    public static String getAudioUrl(NewsArticleContentFragment fragment) {
        return fragment.audioUrl;
    }

    public static RelativeLayout getCompletedCountLayout(NewsArticleContentFragment fragment) {
        return fragment.completedCountLayout;
    }

    public static CountTask getCountTask(NewsArticleContentFragment fragment) {
        return fragment.countTask;
    }

    public static void callLaunchArticleMeaning(NewsArticleContentFragment fragment, String articleLink, String imageUrl, String articleTitle, int articleIndex, String languageCode) {
        fragment.launchArticleMeaning(articleLink, imageUrl, articleTitle, articleIndex, languageCode);
    }

    public static ArrayList getAnswerIds(NewsArticleContentFragment fragment) {
        return fragment.answerIds;
    }

    /**
     * Only swaps the stored reference. A task already held here is not cancelled or stopped by
     * this call.
     */
    public static CountTask setCountTask(NewsArticleContentFragment fragment, CountTask task) {
        fragment.countTask = task;
        return task;
    }

    public static String setAudioUrl(NewsArticleContentFragment fragment, String value) {
        fragment.audioUrl = value;
        return value;
    }

    public static LinearLayout getAnswerLayout(NewsArticleContentFragment fragment) {
        return fragment.answerLayout;
    }

    public static ImageView getBookmarkIcon(NewsArticleContentFragment fragment) {
        return fragment.bookmarkIcon;
    }

    public static int getArticlePosition(NewsArticleContentFragment fragment) {
        return fragment.articlePosition;
    }

    public static RelativeLayout getOverlayLayout(NewsArticleContentFragment fragment) {
        return fragment.overlayLayout;
    }

    public static void callShowResultLayout(NewsArticleContentFragment fragment) {
        fragment.showResultLayout();
    }

    public static int setArticlePosition(NewsArticleContentFragment fragment, int value) {
        fragment.articlePosition = value;
        return value;
    }

    public static void callAnimateCollapse(NewsArticleContentFragment fragment, View view) {
        fragment.animateCollapse(view);
    }

    public static void callStartReadTimer(NewsArticleContentFragment fragment) {
        fragment.startReadTimer();
    }

    public static String getArticleDate(NewsArticleContentFragment fragment) {
        return fragment.articleDate;
    }

    public static LinearLayout getAnswerLayout1(NewsArticleContentFragment fragment) {
        return fragment.answerLayout1;
    }

    public static boolean isLinkAvailable(NewsArticleContentFragment fragment) {
        return fragment.isLinkAvailable;
    }

    public static String setArticleDate(NewsArticleContentFragment fragment, String value) {
        fragment.articleDate = value;
        return value;
    }

    public static LinearLayout getAnswerLayout2(NewsArticleContentFragment fragment) {
        return fragment.answerLayout2;
    }

    public static boolean setLinkAvailable(NewsArticleContentFragment fragment, boolean value) {
        fragment.isLinkAvailable = value;
        return value;
    }

    public static String getAnalyticsSource(NewsArticleContentFragment fragment) {
        return fragment.analyticsSource;
    }

    public static void callShowNextQuestion(NewsArticleContentFragment fragment) {
        fragment.showNextQuestion();
    }

    public static String getArticleCategory(NewsArticleContentFragment fragment) {
        return fragment.articleCategory;
    }

    public static String setAnalyticsSource(NewsArticleContentFragment fragment, String value) {
        fragment.analyticsSource = value;
        return value;
    }

    public static float getMaxScroll(NewsArticleContentFragment fragment) {
        return fragment.maxScroll;
    }

    public static String setArticleCategory(NewsArticleContentFragment fragment, String value) {
        fragment.articleCategory = value;
        return value;
    }

    public static String getSearchText(NewsArticleContentFragment fragment) {
        return fragment.searchText;
    }

    public static float getAspectRatio(NewsArticleContentFragment fragment) {
        return fragment.aspectRatio;
    }

    public static TextView getWordCountText(NewsArticleContentFragment fragment) {
        return fragment.wordCountText;
    }

    public static String setSearchText(NewsArticleContentFragment fragment, String value) {
        fragment.searchText = value;
        return value;
    }

    public static boolean setQuestionShown(NewsArticleContentFragment fragment, boolean value) {
        fragment.isQuestionShown = value;
        return value;
    }

    public static String getArticleSource(NewsArticleContentFragment fragment) {
        return fragment.articleSource;
    }

    public static TextView getMeaningText(NewsArticleContentFragment fragment) {
        return fragment.meaningText;
    }

    public static int getCoinsPerQuestion(NewsArticleContentFragment fragment) {
        return fragment.coinsPerQuestion;
    }

    public static String setArticleSource(NewsArticleContentFragment fragment, String value) {
        fragment.articleSource = value;
        return value;
    }

    public static FirebaseAnalytics getFirebaseAnalytics(NewsArticleContentFragment fragment) {
        return fragment.firebaseAnalytics;
    }

    public static void callShowCompletionLayout(NewsArticleContentFragment fragment) {
        fragment.showCompletionLayout();
    }

    public static String getImageUrl(NewsArticleContentFragment fragment) {
        return fragment.imageUrl;
    }

    public static LinearLayout getShareTab(NewsArticleContentFragment fragment) {
        return fragment.shareTab;
    }

    public static LinearLayout getOptionsLayout(NewsArticleContentFragment fragment) {
        return fragment.optionsLayout;
    }

    public static String setImageUrl(NewsArticleContentFragment fragment, String value) {
        fragment.imageUrl = value;
        return value;
    }

    public static boolean isDictionaryReady(NewsArticleContentFragment fragment) {
        return fragment.dictionaryReady;
    }

    public static ArticleLoadTask getArticleLoadTask(NewsArticleContentFragment fragment) {
        return fragment.articleLoadTask;
    }

    public static RelativeLayout getFirstReadLayout(NewsArticleContentFragment fragment) {
        return fragment.firstReadLayout;
    }

    public static boolean setDictionaryReady(NewsArticleContentFragment fragment, boolean value) {
        fragment.dictionaryReady = value;
        return value;
    }

    public static void callLoadArticleHtml(NewsArticleContentFragment fragment) {
        fragment.loadArticleHtml();
    }

    public static RelativeLayout getRootLayout(NewsArticleContentFragment fragment) {
        return fragment.rootLayout;
    }

    public static void callSaveArticle(NewsArticleContentFragment fragment) {
        fragment.saveArticle();
    }

    /**
     * Only swaps the stored reference. A task already held here is not cancelled or stopped by
     * this call.
     */
    public static ArticleLoadTask setArticleLoadTask(NewsArticleContentFragment fragment, ArticleLoadTask task) {
        fragment.articleLoadTask = task;
        return task;
    }

    public static TextView getCloseCoinsText(NewsArticleContentFragment fragment) {
        return fragment.closeCoinsText;
    }

    public static String getShareUrl(NewsArticleContentFragment fragment) {
        return fragment.shareUrl;
    }

    public static int getAnimationCounter(NewsArticleContentFragment fragment) {
        return fragment.animationCounter;
    }

    public static String getArticleContent(NewsArticleContentFragment fragment) {
        return fragment.articleContent;
    }

    public static void callShowRelatedNews(NewsArticleContentFragment fragment) {
        fragment.showRelatedNews();
    }

    public static int setAnimationCounter(NewsArticleContentFragment fragment, int value) {
        fragment.animationCounter = value;
        return value;
    }

    public static TextView getCoinsWonText(NewsArticleContentFragment fragment) {
        return fragment.coinsWonText;
    }

    public static String setShareUrl(NewsArticleContentFragment fragment, String value) {
        fragment.shareUrl = value;
        return value;
    }

    public static ImageView getFirstStatusIcon(NewsArticleContentFragment fragment) {
        return fragment.firstStatusIcon;
    }

    public static String setArticleContent(NewsArticleContentFragment fragment, String value) {
        fragment.articleContent = value;
        return value;
    }

    public static void callShowDictionaryPrompt(NewsArticleContentFragment fragment) {
        fragment.showDictionaryPrompt();
    }

    public static TextView getFirstStatusText(NewsArticleContentFragment fragment) {
        return fragment.firstStatusText;
    }

    public static boolean callFetchRelatedNews(NewsArticleContentFragment fragment) {
        return fragment.fetchRelatedNews();
    }

    public static void callShowShareLayout(NewsArticleContentFragment fragment) {
        fragment.showShareLayout();
    }

    public static ImageView getSecondStatusIcon(NewsArticleContentFragment fragment) {
        return fragment.secondStatusIcon;
    }

    public static void callLoadQuestions(NewsArticleContentFragment fragment) {
        fragment.loadQuestions();
    }

    public static boolean isSharePopupVisible(NewsArticleContentFragment fragment) {
        return fragment.isSharePopupVisible;
    }

    public static TextView getSecondStatusText(NewsArticleContentFragment fragment) {
        return fragment.secondStatusText;
    }

    public static int getArticleIndex(NewsArticleContentFragment fragment) {
        return fragment.articleIndex;
    }

    public static boolean isMeaningShown(NewsArticleContentFragment fragment) {
        return fragment.isMeaningShown;
    }

    public static ImageView getThirdStatusIcon(NewsArticleContentFragment fragment) {
        return fragment.thirdStatusIcon;
    }

    public static ScrollView getMeaningScroll(NewsArticleContentFragment fragment) {
        return fragment.meaningScroll;
    }
}
