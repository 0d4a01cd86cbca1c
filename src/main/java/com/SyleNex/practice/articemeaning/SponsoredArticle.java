/*
 * Runs an article screen with a three-question quiz that pays coins. onCreate reads the intent
 * extras and the stored homework list, wires the views, and starts ArticleLoadTask. That task
 * pulls questions from the local tables and the article from the table or, failing that, the
 * server, then renders it as HTML in the WebView. The page can call showQuestion through the
 * bridge named Android to reveal the question columns. Tapping a column runs openQuestion,
 * expandQuestion and startQuestionTimer; an option tap, a time-out or Back ends in
 * collapseQuestion, whose QuestionCollapseListener calls showNextQuestion until no column is left
 * and finishQuiz credits the coins. The steps share questionHistory, answerHistory, answered,
 * currentQuestionStatus and backPressRequested, and each step reads the last entry of
 * questionHistory as the question being handled.
 */
package com.SyleNex.practice.articemeaning;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.views.ArticleCAFlowLayout;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.DescriptionGameDB;
import com.SyleNex.database.entity.DescriptionGameQuestionDB;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.landingpage.LessonDetails;
import com.SyleNex.settings.course.CAAdvancedCourses;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the download listener callbacks but acts only on failures, which it reports as
 * toasts.
 */
public class SponsoredArticle extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener {
    public static final String SAVE_PATH = "/Article Meaning/";
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Article+Game/";
    public static boolean isPlaying = false;
    public ArrayList<View> viewList = new ArrayList<View>();
    /**
     * Screen size in dp and the pixel density, set in onCreate; multiplying a dp value back by
     * density gives the pixel sizes used by every layout step below.
     */
    public float screenHeightDp = 0;
    public float density = 0;
    public float screenWidthDp = 0;
    public String pendingText = "";
    /**
     * Time allowed per question in milliseconds; the time-up callback fires after timerDuration
     * minus elapsedTime.
     */
    public int timerDuration = 20000;
    /**
     * Point in milliseconds at which the timer bar starts blinking, 3000 ms before the 20000 ms
     * limit.
     */
    public int timerWarningTime = 17000;
    /**
     * Milliseconds used on the current question, raised by 50 every 50 ms by progressTimer and
     * reset to 0 only in showNextQuestion.
     */
    public int elapsedTime = 0;
    /**
     * Toggle for the blink colour: 0 means the next tick paints black_22, 1 means it paints
     * ca_red.
     */
    public int blinkState = 0;
    /**
     * Coins paid per correct answer, parsed from the coins extra; stays 0 when the extra is
     * missing, empty or the text null.
     */
    public int coins;
    public int organization;
    public int courseType;
    /**
     * Daily task level from the TASK_NUMBER extra; it is -1 when absent, and finishQuiz only
     * updates daily tasks when it is above 0.
     */
    public int taskNumber = 0;
    /**
     * Slot 1 to 3 holding the right answer, drawn again on every openQuestion.
     */
    public int correctOption = 0;
    public int currentQuestionId;
    /**
     * Stored status of the open question: 0 not yet opened, 2 opened (set as soon as it is shown)
     * or answered wrong, 1 answered right.
     */
    public int currentQuestionStatus;
    /**
     * Column 1 to 3 last passed to openQuestion; closeQuestion collapses that column's card.
     */
    public int selectedQuestion = 0;
    public String articleId;
    public String articleContent;
    public String articleTitle = "Article Title";
    public String language;
    /**
     * Up to the first three rows of questionData, read by updateQuestionButtons and openQuestion.
     */
    public JSONArray questionObjects;
    /**
     * All question rows for the article as loaded from the local table; their status values are
     * updated in memory as questions are opened and answered.
     */
    public JSONArray questionData;
    /**
     * Column numbers in the order they were opened; the last entry is the question on screen, and
     * showNextQuestion skips any column already listed.
     */
    public ArrayList<Integer> questionHistory;
    /**
     * One two-item list per decided question: the column number, then 1 for correct or 0 for wrong
     * or timed out.
     */
    public ArrayList<ArrayList<Integer>> answerHistory;
    /**
     * Set in onCreate when an open homework entry of task type 25 matches this article.
     */
    public boolean homeWork = false;
    /**
     * Bonus coins of the matching homework entry, shown in the end dialog and credited by
     * awardHWBonus.
     */
    public int bonusAmount = 0;
    public String htmlCache = "";
    public boolean isShowingResult = false;
    public int clickCount = 0;
    public int retryCount = 0;
    public Timer speechTimer;
    /**
     * True when the opened question already had status 1 or 2, so it is shown read-only and Back
     * or the close text collapse it; false for a fresh question.
     */
    public boolean answered;
    public ScrollView scrollView;
    /**
     * Per-question timers from startQuestionTimer: time-up, elapsed-time counter and blink, plus
     * the bar animation that is paused on answer.
     */
    public Timer questionTimer;
    public Timer progressTimer;
    public Timer blinkTimer;
    public TranslateAnim timerBarAnimation;
    public RelativeLayout backIconLayout;
    public ImageView settingIcon;
    public RelativeLayout settingLayout;
    public RelativeLayout loadingLayout;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout networkErrorLayout;
    public Button tryAgainButton;
    public LinearLayout mainContainer;
    public WebView webView;
    public TextView articleTextView;
    public TextView fontSizeButton;
    public TextView articleTitleView;
    public ArticleLoadTask loadTask;
    public Activity activity;
    public RelativeLayout fontSizeDialogBox;
    public LinearLayout normalFontOption;
    public LinearLayout largeFontOption;
    public LinearLayout hugeFontOption;
    public RelativeLayout walkThroughLayout;
    public Button articleLinkButton;
    public Button phoneButton;
    public String linkUrl;
    public String linkDisplayText;
    public String phoneNumber;
    public String phoneDisplayText;
    public Button question1Button;
    public Button question2Button;
    public Button question3Button;
    public ImageView question1Icon;
    public ImageView question2Icon;
    public ImageView question3Icon;
    public TextView question1CoinText;
    public TextView question2CoinText;
    public TextView question3CoinText;
    public Button option1Button;
    public Button option2Button;
    public Button option3Button;
    public TextView closeQuestionText;
    public RelativeLayout questionOuterContainer;
    public RelativeLayout questionContainer;
    public RelativeLayout questionLayout;
    public LinearLayout question1Layout;
    public LinearLayout question2Layout;
    public LinearLayout question3Layout;
    public LinearLayout questionTimerLayout;
    public TextView questionText;
    /**
     * True from the end of expandQuestion until QuestionCollapseListener finishes; onBackPressed
     * uses it to tell whether a card is open.
     */
    public boolean questionsRevealed;
    /**
     * Coins won in this session, added by onCorrect and credited by finishQuiz.
     */
    public int earnedCoins = 0;

    /**
     * Set when Back forces a wrong answer; the collapse listener then calls onBackPressed again
     * instead of opening the next question.
     */
    public boolean backPressRequested;

    public DatabaseInterface databaseInterface;
    public CoinsAnimation coinsAnimation;
    public FirebaseAnalytics firebaseAnalytics;
    public ArrayList<ArticleCAFlowLayout> flowLayouts = new ArrayList<ArticleCAFlowLayout>();

    public Bitmap articleBitmap = null;

    @Override
    public void onAttachedToWindow() {
        // Reports the screen name to analytics before the base attach handling runs.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sponsored_article);
        activity = this;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        Resources resources = getResources();
        // Density turns pixels into dp: a 1600 px tall screen at density 2 gives a screenHeightDp
        // of 800.
        density = resources.getDisplayMetrics().density;
        screenHeightDp = displayMetrics.heightPixels / density;
        screenWidthDp = displayMetrics.widthPixels / density;
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        mainContainer = (LinearLayout) findViewById(R.id.mainContainer);
        articleTextView = (TextView) findViewById(R.id.articleTextView);
        articleTitleView = (TextView) findViewById(R.id.articleTitle);

        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAllowFileAccess(false);
        // The two file-URL switches exist only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Exposes WebBrowserJSInterface to page scripts as the global object Android.
        webView.addJavascriptInterface(new WebBrowserJSInterface(), "Android");
        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner once the HTML has finished rendering.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Every link the page follows is logged and handed to an external app through
                // ACTION_VIEW, and returning true keeps the article in the WebView. When no app
                // can take the URL the exception is swallowed, so the tap does nothing.
                Log.d("AKKNM", "1");
                if(firebaseAnalytics != null){
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    firebaseAnalytics.logEvent("DescriptionGameLinkClicked", bundle);
                }

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try{

                    startActivity(i);
                }
                catch(ActivityNotFoundException e){
                    if(CAUtility.isDebugModeOn){
                        e.printStackTrace();
                    }
                }
                return true;
            }
        });

        // Remote WebView debugging is on only when CAUtility.isDebugModeOn is set; the call needs
        // API 19.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(CAUtility.isDebugModeOn);
        }
        backIconLayout = (RelativeLayout) findViewById(R.id.backIcon);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        networkErrorLayout = (RelativeLayout) findViewById(R.id.networkerror_layout);
        fontSizeButton = (TextView) findViewById(R.id.fontSizeButton);
        articleLinkButton = (Button) findViewById(R.id.articlelinkTextView);
        phoneButton = (Button) findViewById(R.id.articlePhoneNumberTextView);
        fontSizeDialogBox = (RelativeLayout) findViewById(R.id.fontSizeDialogBox);
        normalFontOption = (LinearLayout) findViewById(R.id.normalFont);
        largeFontOption = (LinearLayout) findViewById(R.id.largeFont);
        hugeFontOption = (LinearLayout) findViewById(R.id.hugeFont);
        walkThroughLayout = (RelativeLayout) findViewById(R.id.walkThroughLayout);
        tryAgainButton = (Button) findViewById(R.id.tryAgain);

        // Posted so the refresh spinner is set after the layout is attached and measured.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        // Expected extras are organization, title, articleId, TASK_NUMBER, language and coins;
        // every key is logged first.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Log.d("InterviewArticle", "key: " + key + "; value: " + bundle.get(key));
            }
            // Organization 0 means a plain article; finishQuiz uses this value to choose how coins
            // and daily tasks are recorded.
            organization = bundle.getInt("organization", 0);
            articleTitle = bundle.getString("title");
            articleId = bundle.getString("articleId");
            taskNumber = bundle.getInt("TASK_NUMBER", -1);
            language = bundle.getString("language", "english");
            // Coins arrive as text and are parsed only when the text is not null, not empty and
            // not the word null, so "5" gives 5 coins per right answer.
            if (!"null".equals(bundle.getString("coins")) && (bundle.getString("coins") != null && !bundle.getString("coins").isEmpty()))
                coins = Integer.valueOf(bundle.getString("coins"));
        }

        // Both histories start empty on each creation; quiz state is not restored from
        // savedInstanceState.
        questionHistory = new ArrayList<Integer>();
        answerHistory = new ArrayList<ArrayList<Integer>>();

        questionOuterContainer = (RelativeLayout) findViewById(R.id.questionOuterContainer);

        question1Button = (Button) findViewById(R.id.question1);
        question2Button = (Button) findViewById(R.id.question2);
        question3Button = (Button) findViewById(R.id.question3);

        question1Icon = (ImageView) findViewById(R.id.questionIcon1);
        question2Icon = (ImageView) findViewById(R.id.questionIcon2);
        question3Icon = (ImageView) findViewById(R.id.questionIcon3);

        question1CoinText = (TextView) findViewById(R.id.coinText1);
        question2CoinText = (TextView) findViewById(R.id.coinText2);
        question3CoinText = (TextView) findViewById(R.id.coinText3);

        questionContainer = (RelativeLayout) findViewById(R.id.questionContainer);

        question1Layout = (LinearLayout) findViewById(R.id.question1LayoutAnimation);
        question2Layout = (LinearLayout) findViewById(R.id.question2LayoutAnimation);
        question3Layout = (LinearLayout) findViewById(R.id.question3LayoutAnimation);

        questionLayout = (RelativeLayout) findViewById(R.id.QuestionLayout);
        questionTimerLayout = (LinearLayout) findViewById(R.id.questionTimerLayout);

        questionText = (TextView) findViewById(R.id.questionText);

        option1Button = (Button) findViewById(R.id.option1);
        option2Button = (Button) findViewById(R.id.option2);
        option3Button = (Button) findViewById(R.id.option3);

        closeQuestionText = (TextView) findViewById(R.id.closeQuestion);

        try {
            // Reads the stored homework list; a missing preference falls back to an empty object,
            // and the loop runs only when it holds an HW array.
            JSONObject hwObject = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONObject tagsHWObject = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK_TAGMANAGER", "{}"));
            JSONArray hwArray = hwObject.optJSONArray("HW");
            if (hwArray != null) {
                for (int i = 0; i < hwArray.length(); i++) {
                    JSONObject object = hwArray.getJSONObject(i);
                    // The task type is stored as text and parsed; 25 is the only type acted on
                    // here.
                    int taskType = Integer.valueOf(object.getString("taskType"));
                    Log.d("DescriptionHOMEWORK", "taskType is " + taskType + " articleId: " + articleId + " hwArary is " + hwArray);
                    // An entry matches when its taskNumber, turned to text, equals articleId and
                    // taskCompleted is still false; for articleId "42", an entry with taskNumber
                    // 42 matches.
                    if ((taskType == 25) && (articleId.equals("" + hwArray.getJSONObject(i).getInt("taskNumber")) && hwArray.getJSONObject(i).getBoolean("taskCompleted") == false)) {
                        // Set only from the matching open entry. A non-numeric value throws and
                        // ends the loop through the catch.
                        bonusAmount = Integer.valueOf(object.getString("bonusCoins"));
                        homeWork = true;
                        // A custom homework entry also logs an opened event when its homework id,
                        // task id and task type all match the current homework and this article.
                        if (object.has("CustomHomeWorkId") && (object.getString("CustomHomeWorkId").equals(hwObject.getString("HomeWorkId")) && (object.getString("CustomHomeWorkTaskId").equals(articleId))) && (object.getString("CustomHomeWorkTaskType").equals("" + taskType))) {
                            if (firebaseAnalytics != null) {
                                Bundle bundle1 = new Bundle();
                                bundle1.putString("taskType", String.valueOf(taskType));
                                bundle1.putString("taskId", String.valueOf(articleId));
                                firebaseAnalytics.logEvent("CustomHomeWorkOpened", bundle1);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("adv123", "isHomeWork is: " + homeWork);
        // Title first, then sizes, then listeners: setListeners reads screenHeightDp and the views
        // found above.
        showTitle();
        setQuestionLayoutSizes();
        setListeners();
        // Created on the UI thread before any quiz step; awardHWBonus and finishQuiz use it from
        // worker threads.
        databaseInterface = new DatabaseInterface(this);

        // Cancels any load task still held by this instance before a new one takes the field.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new ArticleLoadTask();
        // From API 11 the task runs on the thread pool executor, so it does not wait behind other
        // AsyncTasks in the serial queue.
        if (Build.VERSION.SDK_INT >= 11) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleId, language);
        } else {
            loadTask.execute(articleId, language);
        }

        coinsAnimation = new CoinsAnimation(this, this);
        coinsAnimation.updateEquivalentCoins(coins);
        // The ad unit follows the user's age: day-zero first, then week-zero, else the article
        // exit unit; finish shows the unit picked by the same checks.
        boolean isADayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
        boolean isAWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());

        if (articleId != null) {
            if (isADayZeroUser) {
                AdsSingletonClass.initializeAd(this, "day0_unit_other", "article", "" + articleId);
            } else if (isAWeekZeroUser) {
                AdsSingletonClass.initializeAd(this, "week0_unit_other", "article", "" + articleId);
            } else {
                AdsSingletonClass.initializeAd(this, "interstitial_article_exit", "article", "" + articleId);
            }
        }
        // Tablets get 14 sp coin labels under the question columns.
        if (CAUtility.isTablet(SponsoredArticle.this)) {
            question1CoinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            question2CoinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            question3CoinText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        // Marks the article as viewed on a worker thread.
        updateArticleViewStatus();
    }

    /**
     * Credits the homework bonus on a worker thread. Each HW entry with task type 25 whose
     * taskNumber equals articleId adds its bonusCoins to the running DAILY_HOMEWORK_BONUS_EARNED
     * total, is flagged taskCompleted, triggers a coin record of bonusAmount and causes the whole
     * homework object to be written back. A JSONException stops the loop at that entry; the
     * article status is set to 1 afterwards either way.
     */
    public final void awardHWBonus() {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    JSONObject hwObject = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
                    JSONObject tagHwObject = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK_TAGMANAGER", "{}"));
                    // HomeWorkId is required: without it getString throws and nothing is credited.
                    String oId = hwObject.getString("HomeWorkId");

                    JSONArray hwArray = hwObject.getJSONArray("HW");
                    for (int i = 0; i < hwArray.length(); i++) {
                        JSONObject object = hwArray.getJSONObject(i);
                        int taskType = Integer.valueOf(object.getString("taskType"));
                        int taskOrganization = Integer.valueOf(hwArray.getJSONObject(i).getString("organization"));
                        Log.d("DescriptionHW", "artId : " + articleId + "taskType; " + taskType + "num: " + hwArray.getJSONObject(i).getInt("taskNumber"));
                        if ((taskType == 25) && (articleId.equals("" + object.getInt("taskNumber")))) {
                            Log.d("DescriptionHW", "Inside awardHWBonus - condition");
                            // The running total is kept as text: with 30 stored and a bonusCoins
                            // of 20, the value written back is "50".
                            int bonusEarned = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0"));
                            bonusEarned = bonusEarned + hwArray.getJSONObject(i).getInt("bonusCoins");
                            Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(bonusEarned));
                            // The flag is set on the same parsed object that is saved next, so the
                            // saved entry no longer passes the open-entry check in onCreate.
                            hwObject.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                            // Records bonusAmount from onCreate, not the entry's bonusCoins,
                            // against the homework id.
                            databaseInterface.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.DESCRIPTION_GAME_BONUS, Integer.valueOf(articleId), SponsoredArticle.this.bonusAmount, oId);
                            Preferences.put(getBaseContext(), "DAILY_HOMEWORK", hwObject.toString());
                            if (object.has("CustomHomeWorkId") && (object.getString("CustomHomeWorkId").equals(hwObject.getString("HomeWorkId")) && (object.getString("CustomHomeWorkTaskId").equals(articleId))) && (object.getString("CustomHomeWorkTaskType").equals("" + taskType))) {
                                if (firebaseAnalytics != null) {
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("taskType", String.valueOf(taskType));
                                    bundle1.putString("taskId", String.valueOf(articleId));
                                    firebaseAnalytics.logEvent("CustomHomeWorkFinished", bundle1);
                                }
                            }
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The article is marked complete even when the homework part failed; any error
                // here is ignored.
                try {
                    DescriptionGameDB.setArticleStatus(articleId, language, 1, null);
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Saves the chosen level (1 Normal, 2 Large, 3 Huge), re-renders the article at that size,
     * closes the dialog and confirms with a toast. A value outside 1 to 3 is saved as given and
     * named Normal in the toast.
     */
    public final void changeFontSize(int x) {
        Preferences.put(this, "ARTICLE_FONT_SIZE", x);
        String size = "Normal";
        switch (x) {
            case 1:
                size = "Normal";
                break;
            case 2:
                size = "Large";
                break;
            case 3:
                size = "Huge";
                break;
        }
        loadArticleInWebView();
        fontSizeDialogBox.setVisibility(View.GONE);
        Toast toast = Toast.makeText(SponsoredArticle.this, "Font size changed to " + size, Toast.LENGTH_SHORT);
        CAUtility.setToastStyling(toast, this);
        // Toasts use the special language typeface when one is set.
        Typeface typeface = Defaults.getSpecialLanguageTypeface(SponsoredArticle.this);
        if (typeface != null)
            CAUtility.setFontToAllTextView(SponsoredArticle.this, toast.getView(), typeface);
        toast.show();
    }

    /**
     * Collapses the card of selectedQuestion; any value other than 1 to 3 does nothing.
     */
    public final void closeQuestion() {
        if (selectedQuestion == 1) {
            collapseQuestion(question1Layout);
        } else if (selectedQuestion == 2) {
            collapseQuestion(question2Layout);
        } else if (selectedQuestion == 3) {
            collapseQuestion(question3Layout);
        }
    }

    /**
     * Fetches the article and its questions with a blocking call, so it must run off the UI
     * thread, as it does from ArticleLoadTask. The reply must carry a success array whose item 0
     * holds the content and item 1 the question list. Any failure, including a malformed reply, is
     * swallowed, and the method returns true on every path.
     */
    public final boolean fetchArticleFromServer(String artId) {
        try {
            ArrayList<CAServerParameter> serverParameters = new ArrayList<>();
            serverParameters.add(new CAServerParameter("id", artId));
            // The language parameter is fixed at english, whatever the language extra says.
            serverParameters.add(new CAServerParameter("language", "english"));
            serverParameters.add(new CAServerParameter("games", "true"));
            String url = "getDescriptionGameContent";
            String response = CAServerInterface.callPHPActionSync(this, url, serverParameters);
            JSONObject r = new JSONObject(response);
            Log.d("DescriptionHW", "json is " + r);
            if (r.has("success") && r.get("success") instanceof JSONArray) {
                JSONArray sArray = r.getJSONArray("success");
                JSONObject articleObject = sArray.getJSONObject(0);
                JSONObject qObject = sArray.getJSONObject(1);

                if (articleObject.has("content") && articleObject.get("content") instanceof String) {
                    articleContent = articleObject.getString("content");
                }
                // Questions are taken only when none are loaded yet, content arrived and the list
                // is non-empty; they are saved to the table and read back through
                // loadQuestionsFromDB, so the buttons are coloured from stored rows.
                if (questionData == null || questionData.length() <= 0) {
                    if (articleContent != null && (qObject.has("question") && qObject.get("question") instanceof JSONArray)) {
                        JSONArray qArray = qObject.getJSONArray("question");
                        if (qArray.length() > 0) {
                            questionData = qArray;
                            saveQuestionData();
                            loadQuestionsFromDB();
                        }
                    }
                }
            } else {
                // Without a success array the user sees a connection toast, posted to the UI
                // thread because this method runs in the background.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect with Lingua Pro Server.", Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (typeface != null)
                            CAUtility.setFontToAllTextView(SponsoredArticle.this, toast.getView(), typeface);
                        toast.show();
                    }
                });
            }

        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        return true;
    }

    /**
     * Shows the result dialog, then records coins and the daily task on a worker thread. setResult
     * runs at once on the UI thread, before that thread finishes.
     */
    public final void finishQuiz() {
        scrollView.fullScroll(View.FOCUS_UP);
        showCoinsWonDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userId = UserEarning.getUserId(SponsoredArticle.this);
                Log.d("DescriptionHW", "org: " + organization + " levelNumber: " + taskNumber);
                // With an organization, coins need a level above 0 and go to either the advanced
                // course record or the B2B record; without one, the article id is used as the
                // level, so Integer.valueOf needs a numeric articleId here.
                if (organization != 0) {
                    if (taskNumber > 0) {
                        if (CAAdvancedCourses.isAdvanceCourse(organization)) {
                            Log.d("advNoraG", " coin 2 is : " + taskNumber);
                            databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.DESCRIPTION_GAME, taskNumber, earnedCoins, organization + "");
                        } else {
                            Log.d("advNoraG", " coin 3 is : " + taskNumber);
                            databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.DESCRIPTION_GAME_B2B, taskNumber, earnedCoins, organization + "");
                        }
                    }
                } else {
                    Log.d("advNoraG", " coin 4 is : " + articleId);
                    databaseInterface.updateUserCoins(userId, UserEarning.EarnedVia.DESCRIPTION_GAME, Integer.valueOf(articleId), earnedCoins, articleId);
                }
                if (taskNumber > 0) {
                    DailyTask task = new DailyTask(SponsoredArticle.this);
                    // Daily task keys: organization 0 with level 3 gives "DG-3"; a non-advanced
                    // organization 7 gives "7DG-3"; advanced courses pass the course's languages
                    // and ids together with "DG-3".
                    if (organization == 0)
                        task.updateCompletedTask("DG-" + taskNumber);
                    else if (CAAdvancedCourses.isAdvanceCourse(organization)) {
                        int courseId = CAAdvancedCourses.getCourseId(organization);
                        task.updateCompletedTask(CAAdvancedCourses.getFromLanguage(courseId), CAAdvancedCourses.getToLanguage(courseId), CAAdvancedCourses.getFromLanguageId(courseId), CAAdvancedCourses.getToLanguageId(courseId), "DG-" + taskNumber);
                    } else {
                        task.updateCompletedTask(organization + "DG-" + taskNumber);
                    }
                    try {
                        // Broadcasts ACTION_REFRESH_LIST with the organization and refreshes
                        // LessonDetails; failures are printed only in debug mode.
                        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getApplicationContext());
                        Intent intent = new Intent("ACTION_REFRESH_LIST");
                        intent.putExtra("EXTRA_ORG", organization);
                        manager.sendBroadcast(intent);
                        LessonDetails.refresh();
                    } catch (Throwable e) {
                        if (CAUtility.isDebugModeOn) {
                            CAUtility.printStackTrace(e);
                        }
                    }
                }
            }
        }).start();
        setResult(RESULT_OK);
    }

    /**
     * Builds a full HTML page around articleContent and loads it. Body text size comes from the
     * saved level (16, 19 or 21 px, times 1.5 on tablets), and headings scale from it, so Normal
     * gives h1 at 22.4 px and h4 at 17.6 px. articleContent must be non-null.
     */
    public final void loadArticleInWebView() {
        int size = Preferences.get(getApplicationContext(), "ARTICLE_FONT_SIZE", 1);
        int width = 16;
        switch (size) {
            case 1:
                width = 16;
                break;
            case 2:
                width = 19;
                break;
            case 3:
                width = 21;
                break;
        }
        if (CAUtility.isTablet(getApplicationContext()))
            width *= 1.5f;

        String htmlContent = "";
        // When the article carries its own head, its inner part is spliced into the template head
        // (6 and 7 are the lengths of the opening and closing tags). articleContent is then cut to
        // what follows the closing tag, so a later call finds no head and uses the plain template.
        if (articleContent.indexOf("<head>") > -1 && articleContent.indexOf("</head>") > -1) {
            htmlContent = "<html>"
                    + "<head> <title>Lingua Pro</title> <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'> <meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'> <meta name='viewport' content='initial-scale=1,maximum-scale=1,user-scalable=no'> <meta name='apple-mobile-web-app-capable' content='yes'>" + articleContent.substring(articleContent.indexOf("<head>") + 6, articleContent.indexOf("</head>")) + "</head>"
                    + "<body>";
            articleContent = articleContent.substring(articleContent.indexOf("</head>") + 7, articleContent.length());
        } else {
            htmlContent = "<html>"
                    + "<head> <title>Lingua Pro</title> <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'> <meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'> <meta name='viewport' content='initial-scale=1,maximum-scale=1,user-scalable=no'> <meta name='apple-mobile-web-app-capable' content='yes'></head>"
                    + "<body>";
        }

        htmlContent = htmlContent + articleContent;

        htmlContent = htmlContent
                +
                "<script src='js/jquery-1.10.2.min.js' ></script>" +
                "<script>$(function()" +
                "{ $('span').click(function(){" +
                "if($(this).hasClass('notClickable'))" +
                "{return;} $('span').css('background','');" +
                " $(this).css('background','rgba(248, 206, 70,.3)');" +
                " Android.wordClick($(this).text()); }); });</script>";

        // The style block comes after the content and scripts, inside the body.
        htmlContent = htmlContent
                + "<style>body{margin:0px;padding:0px;}ul{padding: 0px 0px 0px 20px;}body,table,td,p,div{color:#2B3E50;font-size:"
                + width + "px;}h1{font-size:" + width * 1.4 + "px!important;}h2{font-size:" + width * 1.3 + "px!important;}h3{font-size:" + width * 1.2 + "px!important;}h4{font-size:" + width * 1.1 + "px!important;}" +
                "img{width:100%;}a{color:#49bdec!important;}</style>";
        htmlContent = htmlContent + "</body></html>";

        // loadDataWithBaseURL is used rather than loadData so relative asset paths resolve; no
        // history URL is kept.
        webView.loadDataWithBaseURL("file:///android_asset/", htmlContent, "text/html", "UTF-8", null);
    }

    /**
     * Reloads questionData from the local table, copies its first three rows into questionObjects,
     * then recolours the column buttons on the UI thread. Called from worker threads. With no rows
     * it returns before touching the buttons; with fewer than three rows, the missing
     * getJSONObject calls throw and are printed, and questionObjects ends up shorter.
     */
    public final void loadQuestionsFromDB() {
        questionObjects = new JSONArray();
        questionData = DescriptionGameQuestionDB.getQuestionDataFromTable(articleId, null);
        Log.d("DescriptionHW", "Val levelDataArray is " + questionData);
        if (questionData.length() == 0) {
            return;
        } else {
            for (int i = 0; i < 3; i++) {
                try {
                    questionObjects.put(questionData.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateQuestionButtons();
            }
        });
    }

    /**
     * Records the open question as wrong, paints the chosen slot red and the right slot green;
     * collapseQuestion reads the recorded pair to colour the column.
     */
    public final void onWrong(int option) {

        ArrayList<Integer> history = new ArrayList<>();
        history.add(questionHistory.get(questionHistory.size() - 1));
        history.add(0);
        answerHistory.add(history);

        if (option == 1) {
            option1Button.setBackgroundResource(R.color.ca_red);
        } else if (option == 2) {
            option2Button.setBackgroundResource(R.color.ca_red);
        } else if (option == 3) {
            option3Button.setBackgroundResource(R.color.ca_red);
        }
        if (correctOption == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }
    }

    /**
     * Fills the panel for column questionNumber (1 to 3) from questionData and expands its card.
     * Questions with status 1 or 2 open read-only with the right answer highlighted. A fresh
     * question gets live options and is marked status 2 at once, in memory and in the table, so
     * leaving it counts as not won.
     */
    public final void openQuestion(int questionNumber) {
        Log.d("Art", "questionClicked");
        selectedQuestion = questionNumber;
        question1Button.setEnabled(false);
        question2Button.setEnabled(false);
        question3Button.setEnabled(false);
        option1Button.setAlpha(1);
        option2Button.setAlpha(1);
        option2Button.setAlpha(1);
        try {
            Log.d("DescriptionHW", "questionObjectArray is " + questionObjects);
            // Both arrays are read at the same index; a missing row in questionObjects throws
            // before questionData is read.
            JSONObject qObject = questionObjects.getJSONObject(questionNumber - 1);
            qObject = questionData.getJSONObject(questionNumber - 1);
            String question = qObject.getString("question");
            String ans = qObject.getString("answer");
            String op1 = qObject.getString("option1");
            String op2 = qObject.getString("option2");
            int status = qObject.getInt("status");
            currentQuestionStatus = status;
            currentQuestionId = qObject.getInt("questionId");

            questionText.setText(question);

            // Math.random gives 0 up to below 1, so ansOption is 1, 2 or 3 and shuffleRandom is 1
            // or 2. With ansOption 2 and shuffleRandom 1, the slots read option1, answer, option2.
            int ansOption = (int) ((Math.random() * 3) + 1);
            int shuffleRandom = (int) ((Math.random() * 2) + 1);
            correctOption = ansOption;
            if (ansOption == 1) {
                option1Button.setText(ans);
                if (shuffleRandom == 1) {
                    option2Button.setText(op2);
                    option3Button.setText(op1);
                } else {
                    option2Button.setText(op1);
                    option3Button.setText(op2);
                }
            } else if (ansOption == 2) {
                option2Button.setText(ans);
                if (shuffleRandom == 1) {
                    option1Button.setText(op1);
                    option3Button.setText(op2);
                } else {
                    option1Button.setText(op2);
                    option3Button.setText(op1);
                }
            } else if (ansOption == 3) {
                option3Button.setText(ans);
                if (shuffleRandom == 1) {
                    option2Button.setText(op2);
                    option1Button.setText(op1);
                } else {
                    option2Button.setText(op1);
                    option1Button.setText(op2);
                }
            }
            // Options longer than 50 characters drop from 18 to 15 dip.
            if (option1Button.getText().length() > 50) {
                option1Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                option1Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            if (option2Button.getText().length() > 50) {
                option2Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                option2Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            if (option3Button.getText().length() > 50) {
                option3Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                option3Button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }
            option1Button.setBackgroundResource(R.color.ca_blue);
            option2Button.setBackgroundResource(R.color.ca_blue);
            option3Button.setBackgroundResource(R.color.ca_blue);
            option1Button.setAlpha(1);
            option2Button.setAlpha(1);
            option3Button.setAlpha(1);
            // A reopened question shows the right answer but not the one chosen earlier; setting
            // answered to true lets Back and the close text collapse the card.
            if (status == 1 || status == 2) {
                option1Button.setEnabled(false);
                option2Button.setEnabled(false);
                option3Button.setEnabled(false);
                closeQuestionText.setVisibility(View.VISIBLE);
                answered = true;
                if (correctOption == 1) {
                    option1Button.setBackgroundResource(R.color.ca_green);
                    option2Button.setAlpha(0.5f);
                    option3Button.setAlpha(0.5f);
                } else if (correctOption == 2) {
                    option2Button.setBackgroundResource(R.color.ca_green);
                    option1Button.setAlpha(0.5f);
                    option3Button.setAlpha(0.5f);
                } else if (correctOption == 3) {
                    option3Button.setBackgroundResource(R.color.ca_green);
                    option1Button.setAlpha(0.5f);
                    option2Button.setAlpha(0.5f);
                }
            } else {
                option1Button.setEnabled(true);
                option2Button.setEnabled(true);
                option3Button.setEnabled(true);
                closeQuestionText.setVisibility(View.GONE);
                answered = false;
                // Only a question that was not answered before is marked as seen
                try {
                    // The status is also written into qObject, so questionData matches the table
                    // without a reload.
                    DescriptionGameQuestionDB.updateQuestionStatus(articleId, String.valueOf(currentQuestionId), 2, null);
                    qObject.put("status", 2);
                    // When the table check returns 1, the article is marked done, the caller gets
                    // RESULT_OK, and homework users get their bonus.
                    int statusSum = DescriptionGameQuestionDB.checkDEscriptionGameQuestionDataForArticleId(articleId, null);
                    if (statusSum == 1) {
                        DescriptionGameDB.setArticleStatus(articleId, language, 1, null);
                        setResult(RESULT_OK);
                        if (homeWork)
                            awardHWBonus();
                    }
                } catch (Exception e) {
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Pushed even when reading the question failed, so collapse and time-up still find a
        // column.
        questionHistory.add(questionNumber);


        // The column's button and icon are hidden while its card grows in their place.
        questionContainer.setVisibility(View.VISIBLE);
        if (questionNumber == 1) {
            question1Button.setVisibility(View.INVISIBLE);

            question1Icon.setVisibility(View.INVISIBLE);
            question1Layout.setVisibility(View.VISIBLE);
            expandQuestion(question1Layout);
        } else if (questionNumber == 2) {
            question2Button.setVisibility(View.INVISIBLE);
            question2Icon.setVisibility(View.INVISIBLE);
            question2Layout.setVisibility(View.VISIBLE);
            expandQuestion(question2Layout);
        } else if (questionNumber == 3) {
            question3Button.setVisibility(View.INVISIBLE);
            question3Icon.setVisibility(View.INVISIBLE);
            question3Layout.setVisibility(View.VISIBLE);
            expandQuestion(question3Layout);
        }


    }

    /**
     * Wires every tap and touch handler on the screen. Touch handlers return false, so the
     * matching click handlers still run after the pressed look is applied.
     */
    public final void setListeners() {
        backIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Gives the content at least one full screen of height in pixels.
        mainContainer.setMinimumHeight((int) (screenHeightDp * density));

        fontSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.GONE);
                showFontSizeDialog();
            }
        });

        question1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Art", "question1");
                // Each column has its own panel colour, set before openQuestion fills the panel.
                questionLayout.setBackgroundResource(R.color.ca_yellow);
                openQuestion(1);
            }
        });
        question2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Art", "question2");
                questionLayout.setBackgroundResource(R.color.ca_peace);
                openQuestion(2);
            }
        });

        question3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Art", "question3");
                questionLayout.setBackgroundResource(R.color.ca_purple);
                openQuestion(3);
            }
        });
        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });

        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });

        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(3);

            }
        });

        closeQuestionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeQuestion();
            }
        });

        tryAgainButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    tryAgainButton.setAlpha(0.8f);
                } else {
                    tryAgainButton.setAlpha(1f);
                }
                return false;
            }
        });

        // Retry shows the spinner, drops any running load task and starts a fresh one with the
        // same article id and language.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                tryAgainButton.setVisibility(View.GONE);
                if (loadTask != null)
                    loadTask.cancel(true);
                loadTask = new ArticleLoadTask();
                String[] loadParams = new String[2];
                loadParams[0] = articleId;
                loadParams[1] = language;
                if (Build.VERSION.SDK_INT >= 11) {
                    loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadParams);
                } else {
                    loadTask.execute(loadParams);
                }

            }
        });

        option1Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option1Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option1Button.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        option2Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option2Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option2Button.setBackgroundResource(R.color.ca_blue);
                }
                return false;
            }
        });

        option3Button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    option3Button.setBackgroundResource(R.color.ca_blue_hover);
                } else {
                    option3Button.setBackgroundResource(R.color.ca_blue);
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
                    question1Button.setAlpha(1);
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
                    question2Button.setAlpha(1);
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
                    question3Button.setAlpha(1);
                }
                return false;
            }
        });

        // Any touch on the page area closes the settings menu; returning false lets the touch
        // carry on.
        findViewById(R.id.touchScreen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                settingLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // An empty click handler makes the menu consume taps, so they do not reach the views
        // behind it.
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.VISIBLE);
            }
        });

        normalFontOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(1);
            }
        });

        largeFontOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(2);
            }
        });

        hugeFontOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFontSize(3);
            }
        });

        findViewById(R.id.cancelFontSizeDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontSizeDialogBox.setVisibility(View.GONE);
            }
        });

        // Taps on the font dialog's own area are likewise consumed here.
        fontSizeDialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Stores the fetched questions with status 0; does nothing for null or empty data and only
     * prints storage errors.
     */
    public final void saveQuestionData() {
        if (questionData != null && questionData.length() > 0) {
            try {

                DescriptionGameQuestionDB.SaveQuestionData(articleId, questionData, 0, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Marks the article viewed once per article and language, on a worker thread with its own
     * database helper. The first view logs an analytics event only when the article has a link or
     * phone number; later views return early.
     */
    public final void updateArticleViewStatus() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseInterface databaseInterface = new DatabaseInterface(SponsoredArticle.this);
                try {
                    int view = databaseInterface.getArticleVisibility(SponsoredArticle.this.articleId, SponsoredArticle.this.language);
                    if (view == 1) {
                        Log.d("AticleViewStatus", "view=1");
                        return;
                    } else {
                        Log.d("AticleViewStatus", "view=0");
                        if ((SponsoredArticle.this.linkUrl != null && !SponsoredArticle.this.linkUrl.equals("")) || (SponsoredArticle.this.phoneNumber != null && !SponsoredArticle.this.phoneNumber.equals(""))) {
                            CAAnalyticsUtility.saveAppAnalytics(activity, "DetailedArticle", "View", SponsoredArticle.this.articleId, UserEarning.getUserId(activity), -1L);
                        }
                        databaseInterface.setArticleVisibility(SponsoredArticle.this.articleId, SponsoredArticle.this.language, 1);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    public final void showTitle() {
        articleTitleView.setText(articleTitle);
    }

    /**
     * Skips rendering when there is no content or the content is the text null; otherwise renders
     * on the UI thread, as WebView calls require.
     */
    public final void showArticle() {
        if (articleContent == null || "null".equalsIgnoreCase(articleContent)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadArticleInWebView();
            }
        });

    }

    /**
     * Colours the three column buttons from questionObjects: status 1 gets a green tick with the
     * coins won, status 2 a red cross with 0 won, anything else shows the coins still to win. A
     * missing row is printed and treated as status 0. Clearing the button text for decided
     * questions is what makes showNextQuestion skip them.
     */
    public final void updateQuestionButtons() {
        for (int i = 1; i <= 3; i++) {
            int status = 0;
            try {
                status = questionObjects.getJSONObject(i - 1).getInt("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (i == 1) {
                if (status == 1) {
                    question1Button.setBackgroundResource(R.color.ca_green);
                    question1Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    question1Button.setText("");
                    question1Icon.setVisibility(View.VISIBLE);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coins);
                    question1CoinText.setText(text);
                } else if (status == 2) {
                    question1Button.setBackgroundResource(R.color.ca_red);
                    question1Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    question1Button.setText("");
                    question1Icon.setVisibility(View.VISIBLE);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0);
                    question1CoinText.setText(text);
                } else {
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coins);
                    question1CoinText.setText(text);
                }
            } else if (i == 2) {
                if (status == 1) {
                    question2Button.setBackgroundResource(R.color.ca_green);
                    question2Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    question2Button.setText("");
                    question2Icon.setVisibility(View.VISIBLE);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coins);
                    question2CoinText.setText(text);
                } else if (status == 2) {
                    question2Button.setBackgroundResource(R.color.ca_red);
                    question2Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    question2Button.setText("");
                    question2Icon.setVisibility(View.VISIBLE);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0);
                    question2CoinText.setText(text);
                } else {
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coins);
                    question2CoinText.setText(text);
                }
            } else if (i == 3) {
                if (status == 1) {
                    question3Button.setBackgroundResource(R.color.ca_green);
                    question3Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    question3Button.setText("");
                    question3Icon.setVisibility(View.VISIBLE);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coins);
                    question3CoinText.setText(text);
                } else if (status == 2) {
                    question3Button.setBackgroundResource(R.color.ca_red);
                    question3Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    question3Button.setText("");
                    question3Icon.setVisibility(View.VISIBLE);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0);
                    question3CoinText.setText(text);
                } else {
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_win_coin_text), coins);
                    question3CoinText.setText(text);
                }
            }
        }
    }

    /**
     * Sizes the question area to 70% of the screen height and each column card to a third of the
     * width; on an 800 by 360 dp screen at density 2, that is 1120 px high and 240 px wide.
     */
    public final void setQuestionLayoutSizes() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionContainer.getLayoutParams();
        layoutParams.height = (int) (screenHeightDp * density * 0.7f);
        questionContainer.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) question1Layout.getLayoutParams();
        layoutParams.width = (int) (screenWidthDp * density / 3);
        question1Layout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) question2Layout.getLayoutParams();
        layoutParams.width = (int) (screenWidthDp * density / 3);
        question2Layout.setLayoutParams(layoutParams);

        layoutParams = (RelativeLayout.LayoutParams) question3Layout.getLayoutParams();
        layoutParams.width = (int) (screenWidthDp * density / 3);
        question3Layout.setLayoutParams(layoutParams);
    }

    /**
     * Counts rows of questionData with status 1 and multiplies by coins, so two right answers at 5
     * coins give 10; counting stops at the first unreadable row. The text opens with a praise line
     * only when the score is above 0. courseType 1 uses the course wording; any other value also
     * shows bonusAmount.
     */
    public final void showCoinsWonDialog() {
        int score = 0;
        for (int i = 0; i < questionData.length(); i++) {
            try {
                if (questionData.getJSONObject(i).getInt("status") == 1) {
                    score += coins;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        String text = "";
        if (score > 0) {
            text += String.format(Locale.US, getResources().getString(R.string.article_meaning_awesome_text)) + " ";
        }
        if (courseType == 1) {
            if(CAAdvancedCourses.isAdvanceCourse(organization))
                text += String.format(Locale.US, getResources().getString(R.string.article_meaning_coins_won_text_advanced), score);
            else
                text += String.format(Locale.US, getResources().getString(R.string.article_meaning_coins_won_text1), score);
        } else {
            text += String.format(Locale.US, getResources().getString(R.string.article_meaning_coins_won_text2), score, bonusAmount);
        }
        ((TextView) findViewById(R.id.coinWonDialogText)).setText(text);
        // OK closes the dialog and goes through onBackPressed, which leaves the screen once no
        // card is open.
        findViewById(R.id.okCoinWonDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.coinsWonDialogBox).setVisibility(View.GONE);
                onBackPressed();
            }
        });

        // The inner box consumes taps, so only the backdrop closes the dialog.
        findViewById(R.id.coinsWonDiaologInnerContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.coinsWonDialogBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.coinsWonDialogBox).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.coinsWonDialogBox).setVisibility(View.VISIBLE);
    }

    /**
     * Marks the saved size's radio as checked at full opacity and the others as unchecked at 0.54,
     * then shows the dialog.
     */
    public final void showFontSizeDialog() {
        int size = Preferences.get(this, "ARTICLE_FONT_SIZE", 1);
        ImageView normalRadio = (ImageView) findViewById(R.id.normalFontRadio);
        ImageView largeRadio = (ImageView) findViewById(R.id.largeFontRadio);
        ImageView hugeRadio = (ImageView) findViewById(R.id.hugeFontRadio);

        normalRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        largeRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        hugeRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);

        normalRadio.setAlpha(0.54f);
        largeRadio.setAlpha(0.54f);
        hugeRadio.setAlpha(0.54f);

        switch (size) {
            case 1:
                normalRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                normalRadio.setAlpha(1f);
                break;
            case 2:
                largeRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                largeRadio.setAlpha(1f);
                break;
            case 3:
                hugeRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
                hugeRadio.setAlpha(1f);
                break;
        }
        fontSizeDialogBox.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the last question's timers, re-enables the controls and opens the first column not yet
     * in questionHistory whose button still has text. When none is left it hides the question area
     * and finishes the quiz. Errors from the cancel calls are ignored.
     */
    public final void showNextQuestion() {
        elapsedTime = 0;
        try {
            questionTimer.cancel();
            blinkTimer.cancel();
            progressTimer.cancel();
            if (timerBarAnimation != null)
                timerBarAnimation.cancel();
        } catch (Exception ex) {
        }

        question1Button.setEnabled(true);
        question2Button.setEnabled(true);
        question3Button.setEnabled(true);
        option1Button.setEnabled(true);
        option2Button.setEnabled(true);
        option3Button.setEnabled(true);
        option1Button.setBackgroundResource(R.color.ca_blue);
        option2Button.setBackgroundResource(R.color.ca_blue);
        option3Button.setBackgroundResource(R.color.ca_blue);

        // Columns are tried in the order 1, 2, 3, each with its own panel colour.
        if (!questionHistory.contains(1) && !question1Button.getText().toString().equalsIgnoreCase("")) {
            openQuestion(1);
            questionLayout.setBackgroundResource(R.color.ca_yellow);
        } else if (!questionHistory.contains(2) && !question2Button.getText().toString().equalsIgnoreCase("")) {
            questionLayout.setBackgroundResource(R.color.ca_peace);
            openQuestion(2);
        } else if (!questionHistory.contains(3) && !question3Button.getText().toString().equalsIgnoreCase("")) {
            questionLayout.setBackgroundResource(R.color.ca_purple);
            openQuestion(3);
        } else {
            questionContainer.setVisibility(View.GONE);
            finishQuiz();
        }
    }

    /**
     * Shows the walk-through overlay; the word highlight appears only for step 0.
     */
    public void showWT(int currentWT) {
        walkThroughLayout.setVisibility(View.VISIBLE);
        View wordHighlightView = findViewById(R.id.wordHighlightWT);
        wordHighlightView.setVisibility(View.GONE);
        if (currentWT == 0) {
            wordHighlightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Step 0 is shown only when the WT_ARTICLE_WORD preference is true.
     */
    public void showWordHightlightWT() {
        if (Preferences.get(this, "WT_ARTICLE_WORD", false)) {
            showWT(0);
        }
    }

    public void hideWT() {
        walkThroughLayout.setVisibility(View.GONE);
    }


    /**
     * Reveals the question area after the page asks for it. After 500 ms, once the WebView has
     * been measured, the area gets a minimum height that fills the rest of the screen below a 56
     * dp bar: 800 dp at density 2 with a 1000 px WebView gives (800 − 56) × 2 − 1000 = 488 px.
     * After 10 s the area appears and the spinner goes.
     */
    public final void showQuestions() {
        loadingLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                questionOuterContainer.setMinimumHeight((int) (((screenHeightDp - (56)) * density) - webView.getMeasuredHeight()));
            }
        }, 500);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    questionOuterContainer.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                } catch (Exception ex) {

                }
            }
        }, 10000);
    }

    /**
     * Grows a column card into the full panel in two steps: a 300 ms translation by 100 dp minus
     * 70% of the screen height, then a 300 ms width animation to the full screen width. On an 800
     * dp screen at density 2, the offset is 200 − 1120 = −920 px.
     */
    public final void expandQuestion(final View view) {
        float height = (100) * density - screenHeightDp * density * 0.7f;
        TranslateAnim translateAnimation1 = new TranslateAnim(0.0F, 0.0F, 0.0F, height);
        translateAnimation1.setStartOffset(0);
        translateAnimation1.setDuration(300);
        translateAnimation1.setFillAfter(true);
        translateAnimation1.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                // The card is re-anchored from the bottom to the top of its parent before it
                // grows.
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                view.setLayoutParams(layoutParams);
                ValueAnimator valueAnimator = ValueAnimator.ofInt(view.getWidth(), (int) (screenWidthDp * density));
                valueAnimator.setDuration(300);
                valueAnimator.setStartDelay(0);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int value = (int) valueAnimator.getAnimatedValue();
                        view.getLayoutParams().width = value;
                        // Height keeps the ratio of the question area: at a full width of 720 px
                        // it reaches 720 × 1120 / 720 = 1120 px, the area's height.
                        view.getLayoutParams().height = (int) (value * screenHeightDp * density * 0.7f / (screenWidthDp * density));
                        view.requestLayout();
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The grown card is swapped for the real question panel. Only a fresh
                        // question (status 0) starts the timer; decided ones hide the timer bar.
                        view.clearAnimation();
                        view.setVisibility(View.INVISIBLE);
                        questionsRevealed = true;
                        questionLayout.setVisibility(View.VISIBLE);
                        if (currentQuestionStatus == 0) {
                            startQuestionTimer();
                        } else {
                            questionTimerLayout.clearAnimation();
                            questionTimerLayout.setVisibility(View.GONE);
                        }
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                valueAnimator.start();
            }
        });
        view.startAnimation(translateAnimation1);
    }

    /**
     * Shrinks the open card back into its column and colours the column. For a fresh question the
     * result comes from the last answerHistory entry, so onCorrect, onWrong or onTimeUp must add
     * it first. For a reopened question it comes from currentQuestionStatus, and the icon and coin
     * text stay hidden until the collapse listener shows them.
     */
    public final void collapseQuestion(final View view) {
        int columnNumber = questionHistory.get(questionHistory.size() - 1);
        if (!answered) {
            if (columnNumber == 1) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    question1Button.setBackgroundResource(R.color.ca_green);
                    question1Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coins);
                    question1CoinText.setText(text);
                } else {
                    question1Button.setBackgroundResource(R.color.ca_red);
                    question1Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0);
                    question1CoinText.setText(text);
                }
            } else if (columnNumber == 2) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    question2Button.setBackgroundResource(R.color.ca_green);
                    question2Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coins);
                    question2CoinText.setText(text);
                } else {
                    question2Button.setBackgroundResource(R.color.ca_red);
                    question2Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0);
                    question2CoinText.setText(text);
                }
            } else if (columnNumber == 3) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    question3Button.setBackgroundResource(R.color.ca_green);
                    question3Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coins);
                    question3CoinText.setText(text);
                } else {
                    question3Button.setBackgroundResource(R.color.ca_red);
                    question3Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0);
                    question3CoinText.setText(text);
                }
            }
        } else {
            if (columnNumber == 1) {
                question1Icon.setVisibility(View.INVISIBLE);
                question1CoinText.setVisibility(View.INVISIBLE);
                if (currentQuestionStatus == 1) {
                    question1Button.setBackgroundResource(R.color.ca_green);
                    question1Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coins);
                    question1CoinText.setText(text);
                } else {
                    question1Button.setBackgroundResource(R.color.ca_red);
                    question1Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0);
                    question1CoinText.setText(text);
                }
            } else if (columnNumber == 2) {
                question2Icon.setVisibility(View.INVISIBLE);
                question2CoinText.setVisibility(View.INVISIBLE);
                if (currentQuestionStatus == 1) {
                    question2Button.setBackgroundResource(R.color.ca_green);
                    question2Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coins);
                    question2CoinText.setText(text);
                } else {
                    question2Button.setBackgroundResource(R.color.ca_red);
                    question2Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0);
                    question2CoinText.setText(text);
                }
            } else if (columnNumber == 3) {
                question3Icon.setVisibility(View.INVISIBLE);
                question3CoinText.setVisibility(View.INVISIBLE);
                if (currentQuestionStatus == 1) {
                    question3Button.setBackgroundResource(R.color.ca_green);
                    question3Icon.setImageResource(R.drawable.ic_done_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), coins);
                    question3CoinText.setText(text);
                } else {
                    question3Button.setBackgroundResource(R.color.ca_red);
                    question3Icon.setImageResource(R.drawable.ic_clear_white_24dp);
                    String text = String.format(Locale.US, getResources().getString(R.string.article_meaning_won_coin_text), 0);
                    question3CoinText.setText(text);
                }
            }
        }

        // The panel hides and the card shows at full width before it shrinks.
        questionLayout.setVisibility(View.GONE);

        questionContainer.setVisibility(View.VISIBLE);
        view.setVisibility(View.VISIBLE);
        final int finalColNumber = columnNumber;
        final int dstX = (int) (screenWidthDp * density / 3);
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) (screenWidthDp * density), dstX);
        valueAnimator.setDuration(300);
        valueAnimator.setStartDelay(0);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                view.getLayoutParams().width = value;
                // Height tracks width so the card ends 100 dp tall: at the end the value equals
                // dstX and the height is 100 × density, for example 200 px at density 2.
                view.getLayoutParams().height = (int) (value * 100 * density / dstX);
                view.requestLayout();
            }
        });
        // The listener slides the card down, restores the column and moves on.
        valueAnimator.addListener(new QuestionCollapseListener(this, view, finalColNumber));
        valueAnimator.start();
    }

    /**
     * Starts the countdown for a fresh question. The bar animation runs for timerDuration; a
     * one-shot timer calls onTimeUp on the UI thread after the remaining time; a counter adds 50
     * to elapsedTime every 50 ms; a blink timer flips the bar colour every 100 ms from the warning
     * point. With elapsedTime 0, time-up comes at 20000 ms and blinking starts at 17000 ms, about
     * 30 flips before the end.
     */
    public final void startQuestionTimer() {


        float height = (screenHeightDp * density * 0.7f);
        timerBarAnimation = new TranslateAnim(0.0F, 0.0F, 0.0F, height);
        timerBarAnimation.setStartOffset(0);
        timerBarAnimation.setDuration(timerDuration);
        timerBarAnimation.setFillAfter(true);
        questionTimerLayout.setVisibility(View.VISIBLE);
        questionTimerLayout.startAnimation(timerBarAnimation);

        // Once elapsedTime passes timerDuration, no time-up timer is scheduled.
        if (timerDuration >= elapsedTime) {
            questionTimer = new Timer();
            questionTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onTimeUp();
                        }
                    });
                }
            }, Math.max(0, timerDuration - elapsedTime));
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, not the UI thread.
                elapsedTime += 50;
            }
        }, 0, 50);

        blinkTimer = new Timer();
        blinkTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (blinkState == 0) {
                            questionTimerLayout.setBackgroundResource(R.color.black_22);
                            blinkState = 1;
                        } else {
                            questionTimerLayout.setBackgroundResource(R.color.ca_red);
                            blinkState = 0;
                        }
                    }
                });
            }
        }, timerWarningTime - elapsedTime >= 0 ? timerWarningTime - elapsedTime : 0, 100);
    }

    /**
     * Locks the options, records the result, stops the time-up and blink timers and pauses the
     * bar. After 1500 ms it collapses the card of the last opened column on the UI thread; the
     * delay leaves the red and green colours on screen.
     */
    public final void checkAnswer(int answer) {
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        if (correctOption == answer) {
            onCorrect(answer);
        } else {
            onWrong(answer);
        }
        try {
            questionTimer.cancel();
            blinkTimer.cancel();

        } catch (Exception ex) {
        }

        try {
            timerBarAnimation.pause();
        } catch (Exception ex) {
        }

        questionTimerLayout.setBackgroundResource(R.color.black_22);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int questionId = questionHistory.get(questionHistory.size() - 1);
                        if (questionId == 1) {
                            collapseQuestion(question1Layout);
                        } else if (questionId == 2) {
                            collapseQuestion(question2Layout);
                        } else if (questionId == 3) {
                            collapseQuestion(question3Layout);
                        }
                    }
                });
            }
        }, 1500);
    }

    /**
     * Records the open question as right, paints the chosen slot green, adds coins to earnedCoins,
     * stores status 1 on a worker thread and plays the coin animation.
     */
    public final void onCorrect(int answer) {
        ArrayList<Integer> history = new ArrayList<>();
        history.add(questionHistory.get(questionHistory.size() - 1));
        history.add(1);
        answerHistory.add(history);

        if (answer == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if (answer == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if (answer == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }
        earnedCoins += coins;
        // The end dialog counts the statuses in memory; the database gets its own below.
        try {
            // The column number doubles as the row index: column 2 updates row 1.
            questionData.getJSONObject(history.get(0) - 1).put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    DescriptionGameQuestionDB.updateQuestionStatus(articleId, String.valueOf(currentQuestionId), 1, null);
                } catch (Exception ex) {

                }
            }
        }).start();
        coinsAnimation.ShowAwardPoint();
    }

    /**
     * The coin-animation hooks all report 0; this screen keeps its own total in earnedCoins.
     */
    @Override
    public int getLastHighestEarnedCoins() {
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
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public void onDownloadStarted() {

    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {

    }

    @Override
    public void onDownloadFinished(CADownload download) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * A cancelled download shows no toast. Any other non-null reason except STATE_FAIL_NETWORK
     * gets the generic failure text, while a network failure or a null message gets the network
     * text.
     */
    @Override
    public void onDownloadFailed(Throwable t) {
        Log.i("LinguaCorp", "failed: " + t);
        String reason = t.getLocalizedMessage();
        if (reason != null && reason.equals("STATE_FAIL_CANCELLED")) {
            // Do nothing here as the user already knows that the download is cancelled.
        } else {
            Toast toast = null;
            if (reason != null && !reason.equals("STATE_FAIL_NETWORK")) {
                toast = Toast.makeText(SponsoredArticle.this, getString(R.string.downloadable_lesson_download_failed_other), Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
            } else {
                toast = Toast.makeText(SponsoredArticle.this, getString(R.string.downloadable_lesson_download_failed_network), Toast.LENGTH_SHORT);
                CAUtility.setToastStyling(toast, getApplicationContext());
            }
            Typeface typeface = Defaults.getSpecialLanguageTypeface(SponsoredArticle.this);
            if (typeface != null)
                CAUtility.setFontToAllTextView(SponsoredArticle.this, toast.getView(), typeface);
            toast.show();
        }
    }

    /**
     * Methods here are callable from page scripts through the object named Android. Bridge calls
     * arrive on a WebView thread, so showQuestion hops to the UI thread.
     */
    public class WebBrowserJSInterface {
        @JavascriptInterface
        public void showQuestion() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showQuestions();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Stops the coin animation and all three quiz timers so no task touches views after the
        // screen is gone; cleanup errors are printed only in debug mode.
        super.onDestroy();
        try {
            if (coinsAnimation != null)
                coinsAnimation.onDestroy();
            if (questionTimer != null) {
                questionTimer.cancel();
                questionTimer = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (blinkTimer != null) {
                blinkTimer.cancel();
                blinkTimer = null;
            }
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean isHomeWork() {
        // Reports the flag set in onCreate from the homework list.
        return homeWork;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Back has three outcomes. With a panel open and its options disabled, it only collapses a
     * read-only panel; one answered here collapses on its own. With a panel open and unanswered, it counts the question as
     * wrong first. With no panel open, it leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (questionsRevealed && !option1Button.isEnabled()) {
            if (answered)
                closeQuestion();
            return;
        } else if (questionsRevealed) {
            // Forces a wrong option: when the answer is in slot 1, slot 2 is clicked, otherwise
            // slot 1, so the question is recorded as wrong through checkAnswer. The collapse
            // listener sees backPressRequested and calls back here, now with no card open.
            backPressRequested = true;
            if (correctOption == 1) {
                // callOnClick needs API 15; older versions use performClick.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    option2Button.callOnClick();
                else
                    option2Button.performClick();
            } else if (correctOption == 2) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    option1Button.callOnClick();
                else
                    option1Button.performClick();
            } else if (correctOption == 3) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
                    option1Button.callOnClick();
                else
                    option1Button.performClick();
            }
            return;
        } else {
            // If the normal back handling throws, the screen is finished directly.
            try {
                super.onBackPressed();
            } catch (Exception ex) {
                if (CAUtility.isDebugModeOn) {
                    ex.printStackTrace();
                }
                finish();
            }
            // When speechTimer is null the cancel throws, and the catch absorbs it.
            try {
                speechTimer.cancel();
                speechTimer = null;
            } catch (Exception ex) {

            }
            CATTSUtility.stopSpeakingLearningLanguageWords();
            // Slides the screen out with the left-in, right-out animation pair.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }

    }

    @Override
    public void finish() {
        // Once the screen is finishing, shows the interstitial unit picked by the same user-age
        // checks as onCreate.
        super.finish();
        boolean isADayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
        boolean isAWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());
        if (isADayZeroUser)
            AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_other");
        else if (isAWeekZeroUser)
            AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_other");
        else
            AdsSingletonClass.showAD(getApplicationContext(), "interstitial_article_exit");
    }

    /**
     * Records the open question as wrong, stops the blink, restores the bar colour and collapses
     * the card: the same path checkAnswer takes after a wrong tap, but with no delay.
     */
    public final void onTimeUp() {
        int id = questionHistory.get(questionHistory.size() - 1);
        ArrayList<Integer> history = new ArrayList<>();
        history.add(id);
        history.add(0);
        answerHistory.add(history);

        try {
            blinkTimer.cancel();
        } catch (Exception ex) {

        }

        questionTimerLayout.setBackgroundResource(R.color.black_22);
        if (id == 1) {
            collapseQuestion(question1Layout);
        } else if (id == 2) {
            collapseQuestion(question2Layout);
        } else if (id == 3) {
            collapseQuestion(question3Layout);
        }
    }

    /**
     * Loads a fresh copy of the article and its questions. In the background it clears
     * questionData, reloads questions from the table and reads the stored article. When the
     * article is missing, a connection is needed to fetch it from the server, and offline the task
     * returns false. onPostExecute then shows either the network error layout or the article
     * controls.
     */
    public class ArticleLoadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        public Boolean doInBackground(String... strings) {
            String articleId = strings[0];
            String language = strings[1];

            if (isCancelled()) {
                return false;
            }

            questionData = null;
            loadQuestionsFromDB();
            articleContent = DescriptionGameDB.getDescriptionGameDataOfIdFromTable(articleId, language, null);
            Log.d("DescriptionHW", "articleString is " + articleContent);
            if ("null".equals(articleContent) || articleContent == null || articleContent.isEmpty()) {
                if (!CAUtility.isConnectedToInternet(activity)) {
                    return false;
                }
                fetchArticleFromServer(articleId);
            }
            // Rendering is handed to another thread, which in turn posts to the UI thread, so it
            // can start before onPostExecute runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    showArticle();
                }
            }).start();
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            if (success) {
                // Success with no content, as after a failed server fetch, shows the retry button.
                if ("null".equalsIgnoreCase(articleContent) || articleContent == null)
                    tryAgainButton.setVisibility(View.VISIBLE);
                else {
                    questionData.length();
                }
                loadingLayout.setVisibility(View.GONE);

                articleTitleView.setText(articleTitle);

                // The link and phone buttons appear only when those values are set, showing the
                // display text when present and the raw value otherwise.
                if (linkUrl != null && !linkUrl.equals("")) {
                    articleLinkButton.setVisibility(View.VISIBLE);
                    if (linkDisplayText != null && !linkDisplayText.equals("")) {
                        articleLinkButton.setText(linkDisplayText);
                    } else {
                        articleLinkButton.setText(linkUrl);
                    }
                }
                if (phoneNumber != null && !phoneNumber.equals("")) {
                    if (phoneDisplayText != null && !phoneDisplayText.equals("")) {
                        phoneButton.setText(phoneDisplayText);
                    } else {
                        phoneButton.setText(phoneNumber);
                    }
                    Log.d("LangTest", "The ArticelPhoe is visible");
                    phoneButton.setVisibility(View.VISIBLE);
                }
            } else {
                networkErrorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Moves a shrunken question card back down into its column and then
     * restores the question button or moves on to the next question.
     */
    static class QuestionCollapseListener implements Animator.AnimatorListener {
        private final SponsoredArticle article;
        private final View view;
        private final int columnNumber;

        QuestionCollapseListener(SponsoredArticle article, View view, int columnNumber) {
            this.article = article;
            this.view = view;
            this.columnNumber = columnNumber;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            view.clearAnimation();
            // Slides down by the reverse of the offset in expandQuestion: 1120 − 200 = 920 px on
            // an 800 dp screen at density 2.
            float distance = article.screenHeightDp * article.density * 0.7f - 100 * article.density;
            TranslateAnim translateAnimation = new TranslateAnim(0.0F, 0.0F, 0.0F, distance);
            translateAnimation.setStartOffset(0);
            translateAnimation.setDuration(300);
            translateAnimation.setFillAfter(true);
            translateAnimation.setAnimationListener(new CAAnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    view.clearAnimation();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Anchors the card back to the bottom and hides it, then shows the column's
                    // button, icon and coin text again.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    view.setLayoutParams(layoutParams);
                    view.setVisibility(View.INVISIBLE);
                    if (columnNumber == 1) {
                        article.question1Button.setVisibility(View.VISIBLE);
                        article.question1Icon.setVisibility(View.VISIBLE);
                        article.question1CoinText.setVisibility(View.VISIBLE);
                    } else if (columnNumber == 2) {
                        article.question2Button.setVisibility(View.VISIBLE);
                        article.question2Icon.setVisibility(View.VISIBLE);
                        article.question2CoinText.setVisibility(View.VISIBLE);
                    } else if (columnNumber == 3) {
                        article.question3Button.setVisibility(View.VISIBLE);
                        article.question3Icon.setVisibility(View.VISIBLE);
                        article.question3CoinText.setVisibility(View.VISIBLE);
                    }
                    // Clearing questionsRevealed first lets the repeated onBackPressed take its
                    // leave branch.
                    article.questionsRevealed = false;
                    if (article.backPressRequested) {
                        article.backPressRequested = false;
                        article.onBackPressed();
                    } else {
                        article.showNextQuestion();
                    }
                }
            });
            view.startAnimation(translateAnimation);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    }
}
