/*
 * Shows an article for reading practice, looks up the meanings of tapped words and runs a timed
 * three-question quiz that pays coins. onCreate renders a fixed passage as tappable spans in a
 * WebView and starts ArticleLoadTask, which takes questions and content from the database or the
 * server and builds tappable word views in a flow layout. onResume turns on local lookups when the
 * dictionary file exists; otherwise it binds CADownloadService and unzips the archive when the
 * download finishes. A quiz round runs selectQuestion, animateQuestionShow, startQuestionTimer,
 * then checkAnswer or onQuestionTimeout, showAnswerAndCollapse, AnswerRevealListener and
 * advanceToNextQuestion, sharing questionHistory, answerHistory, correctOption and currentStatus.
 */
package com.SyleNex.practice.ebookreading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.admobs.AdsSingletonClass;
import com.SyleNex.admobs.CAAdUtility;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsAnimation;
import com.SyleNex.common.CoinsAnimationActivity;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.common.views.CAFlowLayout;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.landingpage.Dictionary;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.SyleNex.tasks.TaskLauncher;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookReading extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener {
    /**
     * Subfolder of the app's files dir that holds dictionary archives and their unzipped files.
     * onResume looks for dictionaryDir + dictionaryName + ".json" in it to decide whether lookups
     * can use the local table.
     */
    public static final String DICTIONARY_SAVE_PATH        = "/Dictionaries/";
    /**
     * Suffix for both the remote dictionary archive URL and the temporary archive path the
     * download is written to.
     */
    public static final String EXT_ZIP                     = ".zip";
    /**
     * Subfolder of the files dir used for the header image cache. ArticleLoadTask reads
     * getFilesDir() + SAVE_PATH + "images/" + smallImageName before trying the server.
     */
    public static final String SAVE_PATH                   = "/Article Meaning/";
    public static       CAAdUtility adUtility;
    /**
     * Remote base for header images. The image URL is BASE_PATH + "images/" + smallImageName,
     * mirroring the local cache layout under SAVE_PATH.
     */
    public static final String BASE_PATH                   = Defaults.RESOURCES_BASE_PATH + "English-App/Article+Game/";
    /**
     * Static, so it is shared across instances. Each onResume resets it to false and then sets it
     * true when the dictionary .json exists; the download thread sets it true after unzipping and
     * loading the table. wordClicked and lookupWord show a "dictionary loading" message while it
     * is false.
     */
    public static boolean dictionaryReady = false;
    /**
     * File name of the header image, taken from the extras. A null value, an empty string or the
     * literal "null" all mean no image is loaded.
     */
    public               String smallImageName      = "";
    public TextView sourceButton;
    public String source;
    RelativeLayout walkThroughLayout;
    TextView questionText;
    RelativeLayout footer;
    LinearLayout footerShadow;
    ScrollView scrollView;
    /**
     * Label for the link button. When it is null or empty, onPostExecute shows the raw articleLink
     * instead.
     */
    String articleLinkText;
    /**
     * Label for the phone button, falling back to the raw number in the same way.
     */
    String articlePhoneNumberText;
    private String                  displayTitle               = "Article Title";
    private int                     coins;
    private int                     callingFrom;
    private TextView                articleTitle;
    private ImageView               articleImage;
    private ImageView               settingIcon;
    private Activity                activity;
    private RelativeLayout          footerContainer;
    private CAFlowLayout            flowLayout;
    private LinearLayout            backButton;
    private RelativeLayout          settingLayout;
    private TextView                headerTitle;
    private TextView                meaningText;
    private ImageView               listenIcon;
    private TextView                wordText;
    private ImageView               detailedMeaningButton;
    private Timer                   idleTimer;
    private ArrayList<View> wordViews;
    /**
     * sessionCoins grows by coins for each correct answer in this visit and is what
     * awardArticleCoins stores. currentStatus is the stored status of the open question: 1
     * correct, 2 opened without a correct answer, anything else not yet opened.
     */
    private int sessionCoins = 0, currentStatus;
    private LinearLayout headerGradient;
    private ImageView questionIcon1, questionIcon2, questionIcon3;
    private WebView webView;
    private RelativeLayout fontSizeDialog;
    private LinearLayout normalFontOption, largeFontOption, hugeFontOption;
    /**
     * answerBackPending is set when back is pressed on an open, unanswered question, so
     * AnswerRevealListener returns to the article instead of opening the next question.
     * questionAnimationDone is true only between the end of the expand animation and the end of
     * the collapse.
     */
    private boolean answerBackPending, questionAnimationDone;
    private TextView coinText1, coinText2, coinText3;
    public String articleLink;
    private Button articleLinkButton;
    private Button phoneButton;
    public String articlePhoneNumber;
    private TextView closeQuestionView;
    private String broadcastId = "";
    private String articleContent;
    private              String  language;
    private              String  articleId;
    private              boolean homeworkMode;
    private              int     homeworkBonusCoins;
    private              int     titleColor;
    /**
     * Milliseconds into a question at which the timer bar starts to blink. With readingDuration at
     * 20000 this leaves the last 3 seconds blinking.
     */
    private              int     warningTime                 = 17 * 1000;
    /**
     * Milliseconds counted by progressTimer in steps of 50. It is reset to 0 when moving on or
     * after a back-close, and it offsets the timeout and blink delays in startQuestionTimer.
     */
    private              int     elapsed                     = 0;
    /**
     * Toggle between the two blink colours: 0 paints grey next, 1 paints red next.
     */
    private              int     blinkState                  = 0;
    /**
     * Height and width are stored in dp (pixels divided by density), so layout code multiplies by
     * density to get pixels back. For example, 1080 px at density 2.625 gives about 411 dp.
     */
    private              float   screenHeight                = 0, density = 0, screenWidth = 0;
    private Bitmap  articleBitmap = null;
    private Button  question1Button, question2Button, question3Button;
    private Button  option1Button, option2Button, option3Button;
    private Button  tryAgainButton;
    private RelativeLayout  questionOuterContainer;
    private LinearLayout    question1Layout, question2Layout, question3Layout, questionTimerLayout;
    /**
     * Number 1 to 3 of the question last opened, used by revealCurrentAnswer to pick which column
     * to collapse. It is 0 before any question is opened.
     */
    private int             selectedQuestion            = 0;
    private TranslateAnim progressAnimation;
    private RelativeLayout loadingLayout;
    private RelativeLayout networkErrorLayout;
    private Timer                   timeoutTimer;
    private Timer                   progressTimer;
    private Timer                   blinkTimer;
    private RelativeLayout          questionLayout;
    private RelativeLayout          questionContainer;
    private TextView                offlineButton;
    private TextView                fontSizeButton;
    /**
     * Milliseconds a question stays open. It is both the length of the progress bar animation and
     * the timeout delay.
     */
    private int                     readingDuration             = 20 * 1000;
    /**
     * True when the open question already had status 1 or 2 on opening. showAnswerAndCollapse then
     * colours its button from currentStatus instead of from answerHistory, because no new answer
     * entry exists.
     */
    private boolean isAnswered;
    CoinsAnimation coinsAnimation;
    /**
     * The lookup in flight. It is cancelled before each new dictionary lookup so an earlier reply
     * cannot reach onPostExecute.
     */
    private WordLookupTask wordTask;
    /**
     * Server word data from the last network lookup, handed to DetailedWordMeaning.data. It is
     * reset to null on each tap, so a meaning from the local table passes null.
     */
    private String pendingWord;
    /**
     * questionData is the full list from the database or the server. shownQuestions holds at most
     * the first three entries, one per quiz button, and is read by updateAnswerStatus and
     * selectQuestion.
     */
    private JSONArray questionData, shownQuestions;
    private DatabaseInterface database;
    /**
     * Server id of the open question, used when its status is written to the database.
     */
    private int questionId;
    /**
     * Button index 1 to 3 that holds the right answer. It is drawn at random each time a question
     * opens, so it differs between openings of the same question.
     */
    private int correctOption;
    /**
     * Question numbers in the order they were opened, with repeats when a question is reopened.
     * The last entry is the current question for checkAnswer, the timeout and the collapse;
     * advanceToNextQuestion skips any number already in it.
     */
    private ArrayList<Integer> questionHistory;
    /**
     * One entry per answer given: [question number, 1 for correct or 0 for wrong or timed out].
     * showAnswerAndCollapse reads only the last entry.
     */
    private ArrayList<ArrayList<Integer>> answerHistory;
    /**
     * Word and meaning last shown in the footer, passed as extras to the detailed meaning screen.
     */
    private String selectedWord;
    private String selectedMeaning;

    /**
     * Built in onResume as "<toLanguage>_to_<fromLanguage>" in lower case. For example, toLanguage
     * "English" and fromLanguage "Hindi" give "english_to_hindi"; the same name is used for the
     * local .json, the archive URL and the temporary archive.
     */
    private String dictionaryName;
    /**
     * Absolute folder getFilesDir() + DICTIONARY_SAVE_PATH, set in onResume and reused by the
     * unzip thread.
     */
    private String dictionaryDir;
    /**
     * Set when the bind completes and cleared when the service disconnects.
     */
    public CADownloadService downloadService;
    private SwipeRefreshLayout refreshLayout;

    /**
     * The view lookups come before the extras are read because titleColor is applied to
     * articleImage. The homework check needs articleId, and the helper calls need the views. The
     * load task starts only after the click listeners are bound, so its results land on a wired-up
     * screen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ebook_reading);
        activity = this;
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Converting pixel counts to dp here lets later code rebuild pixel sizes as dp * density,
        // keeping screenHeight and screenWidth in one unit.
        density = getResources().getDisplayMetrics().density;
        screenHeight = outMetrics.heightPixels / density;
        screenWidth = outMetrics.widthPixels / density;
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        flowLayout = (CAFlowLayout) findViewById(R.id.flowLayout);
        webView = (WebView) findViewById(R.id.myWebView);


        // Page shell for the WebView. The relative jQuery path resolves against the asset base URL
        // given to loadDataWithBaseURL. The inline wordClicked resets every .words span to the
        // default colour, turns the tapped one red and passes its text to the "Android" bridge
        // registered below.
        String page = "<html> <head> <title>Lexora</title> <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'> <meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'> <meta name='viewport' content='initial-scale=1,maximum-scale=1,user-scalable=no'> <meta name='apple-mobile-web-app-capable' content='yes'> <script src='js/jquery-1.10.2.min.js' type='text/javascript'></script>" +
                "<script>function wordClicked(_this){$('.words').css('color','#2B3E50');$(_this).css('color','#FE5C57');Android.wordClicked($(_this).text());}</script>" +
                "</head> <body>";


        // Fixed passage shown in the WebView. Each space-separated token becomes its own tappable
        // span.
        String data ="Gulliver's Travels was published in 1726; and, although it was by no means intended for them, the book was soon appropriated by the children, who have ever since continued to regard it as one of the most delightful of their story books. They cannot comprehend the occasion which provoked the book nor appreciate the satire which underlies the narrative, but they delight in the wonderful adventures, and wander full of open-eyed astonishment into the new worlds through which the vivid and logically accurate imagination of the author so personally conducts them. And there is a meaning and a moral in the stories of the Voyages to Lilliput and Brobdingnag which is entirely apart from the political satire they are intended to convey, a meaning and a moral which the youngest child who can read it will not fail to seize, and upon which it is scarcely necessary for the teacher to comment.  For young children the book combines in a measure the interest of Robinson Crusoe and that of the fairy tale; its style is objective, the narrative is simple, and the matter appeals strongly to the childish imagination. For more mature boys and girls and for adults the interest is found chiefly in the keen satire which underlies the narrative. It appeals, therefore, to a very wide range of intelligence and taste, and can be read with profit by the child of ten and by the young man or woman of mature years.  This edition is practically a reprint of the original (1726-27). The punctuation and capitalization have been modernized, some archaisms changed, and the paragraphs have been made more frequent. A few passages have been omitted which would offend modern ears and are unsuitable for children's reading, and some foot-notes have been added explaining obsolete words and obscure expressions.  As a reading book in school which must be adapted to the average mind, these stories will be found suitable for classes from the fifth or sixth school year to the highest grade of the grammar school.";
        // A space is added after each period so that "end.Next" splits into two tokens. Splitting
        // on a single space keeps runs of spaces as empty tokens: "reading.  As" becomes
        // "reading.", "", "", "As", and each empty token becomes an empty span.
        String[] wordsFromData =  data.replace(".",". ").split(" ");

        // Every span calls wordClicked(this) on click, so the script receives the span itself and
        // sends only its text to Java.
        for(int i=0;i < wordsFromData.length;i++){
            page = page+"<span class='words' style='font-size:20px;line-height:1.5em;color:#2B3E50;' onclick='wordClicked(this)'>"+wordsFromData[i]+"</span> ";
        }

        page = page+"</body>";
        webView.loadDataWithBaseURL("file:///android_asset/", page,"text/html", "UTF-8", null);

        WebSettings settings = webView.getSettings();
        webView.getSettings().setJavaScriptEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The name "Android" must match Android.wordClicked in the inline script. Methods of
        // WebBrowserJSInterface are called off the main thread, which is why its wordClicked moves
        // its work onto the UI thread.
        webView.addJavascriptInterface(new WebBrowserJSInterface(), "Android");
        // Remote inspection of the WebView is turned on only in debug mode and only on API 19 and
        // later, where the call exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CAUtility.isDebugModeOn)
            WebView.setWebContentsDebuggingEnabled(true);


        articleTitle = (TextView) findViewById(R.id.articleTitle);
        meaningText = (TextView) findViewById(R.id.meaningTv);
        articleImage = (ImageView) findViewById(R.id.articleImage);
        footerContainer = (RelativeLayout) findViewById(R.id.footerInnerContainer);
        listenIcon = (ImageView) findViewById(R.id.listenIcon);
        wordText = (TextView) findViewById(R.id.wordTv);
        detailedMeaningButton = (ImageView) findViewById(R.id.detailedMeaningButton);
        backButton = (LinearLayout) findViewById(R.id.backButton);
        settingIcon = (ImageView) findViewById(R.id.settingIcon);
        settingLayout = (RelativeLayout) findViewById(R.id.settingLayout);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        networkErrorLayout = (RelativeLayout) findViewById(R.id.networkerror_layout);
        offlineButton = (TextView) findViewById(R.id.offlineButton);
        sourceButton = (TextView) findViewById(R.id.sourceButton);
        fontSizeButton = (TextView) findViewById(R.id.fontSizeButton);
        headerGradient = (LinearLayout) findViewById(R.id.headerGradient);
        headerTitle = (TextView) findViewById(R.id.articleTitleInHeader);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        articleLinkButton = (Button) findViewById(R.id.articlelinkTextView);
        phoneButton = (Button) findViewById(R.id.articlePhoneNumberTextView);
        fontSizeDialog = (RelativeLayout) findViewById(R.id.fontSizeDialogBox);
        normalFontOption = (LinearLayout) findViewById(R.id.normalFont);
        largeFontOption = (LinearLayout) findViewById(R.id.largeFont);
        hugeFontOption = (LinearLayout) findViewById(R.id.hugeFont);
        // The change is posted to the view's message queue, so the spinner is switched on after
        // the view has been attached and laid out.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        walkThroughLayout = (RelativeLayout) findViewById(R.id.walkThroughLayout);
        tryAgainButton = (Button) findViewById(R.id.tryAgain);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Logs every extra key and value, which helps when checking what the launching screen
            // sent.
            for (String key : bundle.keySet()) {
                Log.d("HelpDeep", "key:" + key + "Value" + bundle.get(key));
            }
            smallImageName = bundle.getString("smallImageName");
            displayTitle = bundle.getString("title");
            articleId = bundle.getString("articleId");
            language = bundle.getString("language");
            source = bundle.getString("source");
            articleLink = bundle.getString("articleLink");
            articleLinkText = bundle.getString("articleLinkText");
            articlePhoneNumber = bundle.getString("articlePhoneNumber");
            articlePhoneNumberText = bundle.getString("articlePhoneNumberText");
            // coins is parsed only when the extra is present, non-empty and not the literal
            // "null"; otherwise it stays 0. A non-numeric string makes Integer.valueOf throw here.
            if (!"null".equals(bundle.getString("coins")) && bundle.getString("coins") != null && !bundle.getString("coins").isEmpty()) {
                coins = Integer.valueOf(bundle.getString("coins"));
            }
            // A value of 1 makes the end dialog use the plain coins text. Any other value uses the
            // text that also shows homeworkBonusCoins.
            callingFrom = bundle.getInt("callingfrom");
            titleColor = bundle.getInt("titleColor");
            // getInt returns 0 for a missing key, so 0 means no colour was sent and the layout's
            // own background is kept.
            if (titleColor != 0) {
                articleImage.setBackgroundResource(titleColor);
            }
            // A broadcast id is read only for launches that carry the notification flag.
            if (bundle.containsKey("openfromNotification")) {
                broadcastId = bundle.getString("broadcastId");
            }
        }
        //======================Code to load the questions/test questions===================================
        questionHistory = new ArrayList<Integer>();
        answerHistory = new ArrayList<ArrayList<Integer>>();
        questionOuterContainer = (RelativeLayout) findViewById(R.id.questionOuterContainer);
        question1Button = (Button) findViewById(R.id.question1);
        question2Button = (Button) findViewById(R.id.question2);
        question3Button = (Button) findViewById(R.id.question3);
        //ImageView
        questionIcon1 = (ImageView) findViewById(R.id.questionIcon1);
        questionIcon2 = (ImageView) findViewById(R.id.questionIcon2);
        questionIcon3 = (ImageView) findViewById(R.id.questionIcon3);
        //TextViews
        coinText1 = (TextView) findViewById(R.id.coinText1);
        coinText2 = (TextView) findViewById(R.id.coinText2);
        coinText3 = (TextView) findViewById(R.id.coinText3);
        //===========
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
        closeQuestionView = (TextView) findViewById(R.id.closeQuestion);
        footer = (RelativeLayout) findViewById(R.id.footer);
        footerShadow = (LinearLayout) findViewById(R.id.footer_shadow);
        //Check for homework mode and remember the Id if the homework is on
        try {
            // The stored homework JSON holds an "HW" array of tasks with taskType, taskNumber,
            // taskCompleted and bonusCoins. The "{}" default yields no array, so homework mode
            // stays off when nothing is saved.
            JSONObject homeworkJson = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            JSONObject homeworkTagManagerJson = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK_TAGMANAGER", "{}"));
            JSONArray homeworkArray = homeworkJson.optJSONArray("HW");
            if (homeworkArray != null) {
                for (int i = 0; i < homeworkArray.length(); i++) {
                    // taskType is stored as a string and parsed, and a non-numeric value throws
                    // NumberFormatException, which this catch does not cover. Only type 4 tasks
                    // are matched against this article.
                    int gameId = Integer.valueOf(homeworkArray.getJSONObject(i).getString("taskType"));
                    if (gameId == 4 && articleId.equals(String.valueOf(homeworkArray.getJSONObject(i).getInt("taskNumber"))) && !homeworkArray.getJSONObject(i).getBoolean("taskCompleted")) {
                        homeworkMode = true;
                        // Homework mode needs a type 4 task whose taskNumber equals articleId and
                        // which is not completed. If several match, the last one sets the bonus.
                        homeworkBonusCoins = Integer.valueOf(homeworkArray.getJSONObject(i).getString("bonusCoins"));
                        if (articleId.equals(homeworkTagManagerJson.getString("SpecialHomeWorkID")) && homeworkJson.getString("HomeWorkId").equals(homeworkTagManagerJson.getString("HomeWorkId"))) {
                            String eventLabel = "start_" + gameId;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // These helpers read displayTitle and the views found above, so they must run after both.
        setHeaderTitles();
        adjustLayoutSizes();
        bindClickListeners();
        database = new DatabaseInterface(this);
        if (articleTask != null) {
            articleTask.cancel(true);
            articleTask = null;
        }
        articleTask = new ArticleLoadTask();
        // From API 11 on, the thread pool executor lets the load run alongside other AsyncTasks
        // instead of waiting on the default serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            articleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleId, language);
        } else {
            articleTask.execute(articleId, language);
        }
        // The coin animation is told how many coins one correct answer is worth.
        coinsAnimation = new CoinsAnimation(this, this);
        coinsAnimation.updateEquivalentCoins(coins);


        // The ad unit depends on the user's age bucket, with day zero checked before week zero.
        // finish shows the unit chosen by the same checks.
        boolean isADayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
        boolean isAWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());

        if (isADayZeroUser) {
            AdsSingletonClass.initializeAd(this, "day0_unit_other", "article", "");
        } else if (isAWeekZeroUser) {
            AdsSingletonClass.initializeAd(this, "week0_unit_other", "article", "");
        } else {
            AdsSingletonClass.initializeAd(this, "interstitial_article_exit", "article", "");
        }

        // On tablets the footer height is set through CAUtility from a 60 dp base in pixels and a
        // factor of 1.5.
        if(CAUtility.isTablet(this)){
            CAUtility.setViewHeight(this, footer, density * 60f, 1.5f);
        }
        // The visibility flag is checked and written on a separate thread so the database work
        // stays off the UI thread.
        recordArticleView();
    }

    /**
     * Uses its own DatabaseInterface on a new thread. If the article is already marked visible it
     * stops; otherwise it marks the article visible only when a link or a phone number came with
     * it. Any exception is printed and dropped.
     */
    private void recordArticleView() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DatabaseInterface databaseInterface = new DatabaseInterface(activity);
                try {
                    int articleView = databaseInterface.getArticleVisibility(articleId, language);
                    if (articleView == 1) {
                        Log.d("AticleViewStatus", "view=1");
                        return;
                    }
                    Log.d("AticleViewStatus", "view=0");
                    if ((articleLink != null && !articleLink.equals("")) || (articlePhoneNumber != null && !articlePhoneNumber.equals(""))) {
                        databaseInterface.setArticleVisibility(articleId, language, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The screen name is sent to analytics before the window attach completes.
     */
    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    /**
     * Back has three meanings. With an answered question open (options disabled), it collapses
     * that question. With an unanswered question open, it answers wrong on the user's behalf and
     * returns to the article. Otherwise it leaves the screen. During the expand animation
     * questionAnimationDone is still false, so back leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (questionAnimationDone && !option1Button.isEnabled()) {
            revealCurrentAnswer();
        } else if (questionAnimationDone) {
            // AnswerRevealListener reads this flag after the collapse and keeps the user on the
            // article instead of opening the next question.
            answerBackPending = true;
            // Close the open question by choosing a wrong option
            if (correctOption == 1) {
                if (Build.VERSION.SDK_INT >= 15) {
                    option2Button.callOnClick();
                } else {
                    option2Button.performClick();
                }
            } else if (correctOption == 2) {
                if (Build.VERSION.SDK_INT >= 15) {
                    option1Button.callOnClick();
                } else {
                    option1Button.performClick();
                }
            } else if (correctOption == 3) {
                if (Build.VERSION.SDK_INT >= 15) {
                    option1Button.callOnClick();
                } else {
                    option1Button.performClick();
                }
            }
        } else {
            super.onBackPressed();
            // Any failure cancelling the idle timer, including when it was never created, is
            // ignored so the exit still completes.
            try {
                idleTimer.cancel();
                idleTimer = null;
            } catch (Exception e) {
                //Do nothing
            }
            // Speech is stopped so a word being read does not carry on after the screen closes.
            CATTSUtility.stopSpeakingLearningLanguageWords();
            // Slides back the opposite way to the right_in/left_out transition used when screens
            // are opened from here.
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            Log.d("BufferAds", "adUtility is " + adUtility);
            finish();
        }
    }

    /**
     * Every exit path shows the interstitial after the screen closes: back, the end-of-quiz dialog
     * (through onBackPressed) and the task link in wordClicked. The unit is picked by the same age
     * checks as in onCreate.
     */
    @Override
    public void finish() {
        super.finish();

        boolean isADayZeroUser = CAUtility.isADayZeroUser(getApplicationContext());
        boolean isAWeekZeroUser = CAUtility.isAWeekZeroUser(getApplicationContext());

        if (isADayZeroUser) {
            AdsSingletonClass.showAD(getApplicationContext(), "day0_unit_other");
        } else if (isAWeekZeroUser) {
            AdsSingletonClass.showAD(getApplicationContext(), "week0_unit_other");
        } else {
                AdsSingletonClass.showAD(getApplicationContext(), "interstitial_article_exit");
        }
    }

    /**
     * Scrolls to the top, shows the summary dialog and stores sessionCoins on a background thread.
     * It then sets RESULT_OK so the caller can refresh. Integer.valueOf(articleId) expects a
     * numeric article id.
     */
    private void awardArticleCoins() {
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        showCoinsWonDialog();
        Thread sessionCompletionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.ARTICLE_READING, Integer.valueOf(articleId), sessionCoins, articleId);
            }
        });
        sessionCompletionThread.start();
        setResult(RESULT_OK);
    }

    /**
     * Called on the load task's thread and again from loadArticleFromServer after questions
     * arrive. It rebuilds shownQuestions from the first three entries of questionData. With no
     * stored questions it returns before touching the UI.
     */
    private void loadQuestions() {
        //Initialise Json array
        shownQuestions = new JSONArray();
        //Check if the question data exists
        if (database != null && articleId != null) {
            questionData = database.getQuestionDataFromTable(articleId);
            if (questionData.length() == 0) {
                return;
            }
            //If exists, take the first three questions
            for (int i = 0; i < 3; i++) {
                try {
                    shownQuestions.put(questionData.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //refresh stuff
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAnswerStatus();
                }
            });
        }
    }

    /**
     * Hides the walkthrough overlay.
     */
    public void hideWT() {
        walkThroughLayout.setVisibility(View.GONE);
    }


    /**
     * Writes the same title to the body and the collapsing header.
     */
    private void setHeaderTitles() {

        articleTitle.setText(displayTitle);
        headerTitle.setText(displayTitle);

    }

    /**
     * Sizes are rebuilt from dp as dp * density. For example, with screenHeight 800 dp at density
     * 2 the question panel is 1600 * 0.7 = 1120 px tall, and each question column is a third of
     * the screen width.
     */
    private void adjustLayoutSizes() {

        //the scrollable text
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) questionContainer.getLayoutParams();
        // This 70 % height must match the 0.7 factor in animateQuestionShow and
        // startQuestionTimer, which move views by the same distance.
        layoutParams1.height = (int) ((screenHeight * density) * (0.7f));
        questionContainer.setLayoutParams(layoutParams1);

        //============================================================================
        // Will do same Question1Layout,Question2Layout,Question3Layout
        layoutParams1 = (RelativeLayout.LayoutParams) question1Layout.getLayoutParams();
        //Width
        layoutParams1.width = (int) ((screenWidth * density)*1/3);
        // The product is a float before "* 1 / 3", so no integer division happens: 1080 px gives
        // 360 px.
        question1Layout.setLayoutParams(layoutParams1);

        layoutParams1 = (RelativeLayout.LayoutParams) question2Layout.getLayoutParams();
        //Width
        layoutParams1.width = (int) ((screenWidth * density)*1/3);
        question2Layout.setLayoutParams(layoutParams1);

        layoutParams1 = (RelativeLayout.LayoutParams) question3Layout.getLayoutParams();
        //Width
        layoutParams1.width = (int) ((screenWidth * density)*1/3);
        question3Layout.setLayoutParams(layoutParams1);

        //====================================================
        //adjust the header
        layoutParams1 = (RelativeLayout.LayoutParams) articleImage.getLayoutParams();
        // The header image and the gradient over it share a fixed 130 dp height. The scroll
        // listener fades the header over the same 130 dp.
        layoutParams1.height = (int) (130 * density);
        articleImage.setLayoutParams(layoutParams1);

        //adjust the gradient
        LinearLayout gradient = (LinearLayout) findViewById(R.id.imageGradient);
        layoutParams1 = (RelativeLayout.LayoutParams) gradient.getLayoutParams();
        layoutParams1.height = (int) (130 * density);
        gradient.setLayoutParams(layoutParams1);
    }

    /**
     * Wires every tap on the screen. Each touch listener only changes appearance and returns
     * false, so the click listener on the same view still fires.
     */
    private void bindClickListeners() {
        //listenbutton

        listenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks whatever word the footer currently shows.
                CATTSUtility.speakLearningLanguageWord(wordText.getText().toString());
            }
        });

        listenIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The icon is dimmed while pressed or dragged and restored on release or cancel.
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    listenIcon.setAlpha(0.5f);
                } else {
                    listenIcon.setAlpha(1.0f);
                }
                return false;
            }
        });

        //detailedMeaning
        detailedMeaningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The word and meaning go in as extras. The server word data goes through the
                // static DetailedWordMeaning.data, which is null when the meaning came from the
                // local dictionary.
                Bundle bundle = new Bundle();
                bundle.putString("word", selectedWord);
                bundle.putString("meaning", selectedMeaning);
                DetailedWordMeaning.data=pendingWord;
                Intent detailedWordMeaningIntent = new Intent(EBookReading.this, DetailedWordMeaning.class);
                detailedWordMeaningIntent.putExtras(bundle);
                startActivity(detailedWordMeaningIntent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });


        //backButton
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //offlineButton
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is hidden at once. Saving runs on a new thread because it writes to the
                // database, and saveArticleOffline posts its own toasts back.
                settingLayout.setVisibility(View.GONE);
                Thread savingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveArticleOffline();
                    }
                });
                savingThread.start();
            }
        });

        sourceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.GONE);
                showSourceDialog();
            }
        });

        fontSizeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.GONE);
                showFontSizeDialog();
            }
        });

        // Each question button sets its own panel colour before opening, using the same colours
        // advanceToNextQuestion uses for that question.
        question1Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Art", "question1");
                questionLayout.setBackgroundResource(R.color.ca_yellow);
                selectQuestion(1);
            }
        });

        question2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Art", "question2");
                questionLayout.setBackgroundResource(R.color.ca_peace);
                selectQuestion(2);
            }
        });

        question3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("Art", "question3");
                questionLayout.setBackgroundResource(R.color.ca_purple);
                selectQuestion(3);
            }
        });

        // Options report their button index. checkAnswer compares it with correctOption, the index
        // that was given the answer text.
        option1Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(1);
            }
        });

        option2Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(2);
            }
        });

        option3Button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAnswer(3);
            }
        });

        // Visible only for questions answered earlier; it collapses the read-only view.
        closeQuestionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                revealCurrentAnswer();
            }
        });

        tryAgainButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    tryAgainButton.setAlpha(0.8f);
                } else {
                    tryAgainButton.setAlpha(1.0f);
                }
                return false;
            }
        });

        // Shows the loading layout and hides itself. It then cancels any running load and starts a
        // fresh one with the same id and language.
        tryAgainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingLayout.setVisibility(View.VISIBLE);
                tryAgainButton.setVisibility(View.GONE);
                if (articleTask != null) {
                    articleTask.cancel(true);
                }
                articleTask = new ArticleLoadTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    articleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, articleId, language);
                } else {
                    articleTask.execute(articleId, language);
                }

            }
        });


        // The release case sets blue before the click handler runs, because the click is posted
        // after the touch listener returns. The red or green set by checkAnswer therefore stays.
        option1Button.setOnTouchListener(new OnTouchListener() {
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

        option2Button.setOnTouchListener(new OnTouchListener() {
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

        option3Button.setOnTouchListener(new OnTouchListener() {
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

        question1Button.setOnTouchListener(new OnTouchListener() {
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

        question2Button.setOnTouchListener(new OnTouchListener() {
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

        question3Button.setOnTouchListener(new OnTouchListener() {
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

        // Any touch on the article closes the settings menu. Returning false lets scrolling and
        // word taps carry on.
        findViewById(R.id.touchScreen).setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                settingLayout.setVisibility(View.GONE);
                return false;
            }
        });

        // A click listener that does nothing makes the menu consume taps, so they do not reach the
        // article underneath.
        settingLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //swallow
            }
        });

        settingIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.VISIBLE);
            }
        });

        // The button is only made visible when articleLink is non-empty, so the parsed Uri always
        // comes from a real value.
        articleLinkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(articleLink));
                startActivity(i);
            }
        });
        phoneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + articlePhoneNumber));
                startActivity(callIntent);
            }
        });

        //make the header transparent
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Over the first 130 dp of scrolling the header alpha rises linearly from 0.5
                // toward 1.0. At density 2 the range is 260 px, and a scrollY of 130 gives 0.5 +
                // 130 / 520 = 0.75. Past that range no update runs, so the last value set stays.
                float scrollY = (float) scrollView.getScrollY();

                if (scrollY < 130 * density) {

                    float alpha = 0.5f + (scrollY / (130 * density * 2));
                    headerGradient.setAlpha(alpha);
                }
            }
        });


        // Font options store modes 1, 2 and 3, which applyFontSize and buildWordViews map to the
        // same sp sizes.
        normalFontOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFontSize(1);
            }
        });

        largeFontOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFontSize(2);
            }
        });

        hugeFontOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFontSize(3);
            }
        });

        findViewById(R.id.cancelFontSizeDialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fontSizeDialog.setVisibility(View.GONE);
            }
        });

        fontSizeDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //swallow
            }
        });
    }

    /**
     * Saves the mode first so word views built later pick it up, then resizes the views that
     * already exist. An unknown mode keeps 16 sp and the "Normal" label. Only the native word
     * views change; the WebView spans keep their fixed 20px size.
     */
    private void applyFontSize(int sizeMode) {
        Preferences.put(this, "ARTICLE_FONT_SIZE", sizeMode);

        float selectedSize = 16;
        String sizeLabel = "Normal";
        switch (sizeMode) {
            case 1:
                selectedSize = 16;
                sizeLabel = "Normal";
                break;
            case 2:
                selectedSize = 19;
                sizeLabel = "Large";
                break;
            case 3:
                selectedSize = 21;
                sizeLabel = "Huge";
                break;
        }

        //Apply the new size
        for (int i = 0; wordViews != null && i < wordViews.size(); i++) {
            ((TextView) wordViews.get(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedSize);
        }

        fontSizeDialog.setVisibility(View.GONE);
        // The toast gets the app's styling, and the special typeface is applied when the current
        // language defines one.
        Toast toast = Toast.makeText(this, "Font size changed to " + sizeLabel, Toast.LENGTH_SHORT);
        CAUtility.setToastStyling(toast, this);
        Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(this);
        if (specialLanguageTypeface != null) {
            CAUtility.setFontToAllTextView(this, toast.getView(), specialLanguageTypeface);
        }
        toast.show();
    }

    /**
     * Blocking server call made from the load task's thread. The reply's "success" array holds the
     * content object at index 0 and the question object at index 1. Errors are only printed in
     * debug mode, and the method returns true in every case, so callers see failures through
     * articleContent staying null.
     */
    private boolean loadArticleFromServer(String articleId, String language) {

        try {
            //Prepare the server variables
            ArrayList<CAServerParameter> nameValuePair = new ArrayList<CAServerParameter>();

            //Add the parameters
            nameValuePair.add(new CAServerParameter("id", articleId));
            nameValuePair.add(new CAServerParameter("language", language));
            nameValuePair.add(new CAServerParameter("article", "true"));


            String success = CAServerInterface.callPHPActionSync(this, "getArticleContent", nameValuePair);
            JSONObject json;
            json = new JSONObject(success);
            if (json.has("success") && json.get("success") instanceof JSONArray) {
                JSONArray array = json.getJSONArray("success");
                // A reply whose array has fewer than two entries throws on index 1 and drops to
                // the catch, so the content at index 0 is not read either.
                JSONObject json1 = array.getJSONObject(0);
                JSONObject json2 = array.getJSONObject(1);
                if (json1.has("content") && json1.get("content") instanceof String) {
                    articleContent = json1.getString("content");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The offline save option appears only when content came from the
                            // server, because database content is already stored.
                            offlineButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
                // Questions from the database take priority. Server questions are used only when
                // none are stored and the content also arrived.
                if (questionData != null && questionData.length() > 0) {
                    //Do nothing, questions already available
                } else if (articleContent != null && json2.has("question") && json2.get("question") instanceof JSONArray) {
                    JSONArray questions = json2.getJSONArray("question");
                    if (questions.length() > 0) {
                        //Cache the question library offline
                        questionData = questions;
                        // The questions are cached first, then loadQuestions fills shownQuestions
                        // and refreshes the buttons.
                        saveQuestionData();
                        loadQuestions();
                    }
                }
            } else {
                //Server could not be connected
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast toast = Toast.makeText(getApplicationContext(), "Unable to connect with Lexora Server.", Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (specialLanguageTypeface != null) {
                            CAUtility.setFontToAllTextView(activity, toast.getView(), specialLanguageTypeface);
                        }
                        toast.show();
                    }
                });
            }
        } catch (Throwable t) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(t);
            }

        }
        return true;
    }

    /**
     * Stores questionData for this article so later visits load it from the database. Save
     * failures are printed and dropped.
     */
    private void saveQuestionData() {
        //Save the questions locally for future use
        if (questionData != null && questionData.length() > 0) {
            try {
                database.SaveQuestionData(articleId, questionData, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a background thread. A positive result from setArticleContent counts as success; an
     * exception leaves res at 0 and shows the error toast. The field is saved as it stands, and
     * once buildWordViews has run it already contains the <br> rewrites.
     */
    private void saveArticleOffline() {
        //Save the content locally
        int res = 0;
        try {
            res = database.setArticleContent(articleId, language, articleContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (res > 0) {
            //Request completed
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "Saved Offline", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (specialLanguageTypeface != null) {
                        CAUtility.setFontToAllTextView(activity, toast.getView(), specialLanguageTypeface);
                    }
                    toast.show();
                    settingLayout.setVisibility(View.GONE);
                }
            });

        } else {
            //Some error while saving
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "Error. Try again.", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (specialLanguageTypeface != null) {
                        CAUtility.setFontToAllTextView(activity, toast.getView(), specialLanguageTypeface);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * Runs on the load task's thread and turns articleContent into one TextView per word or tagged
     * piece. Each view is added to the flow layout on the UI thread. Font and link elements stay
     * whole, phrase tags merge several words into one view, and line breaks become empty
     * full-width views.
     */
    private void buildWordViews() {

        if (articleContent == null || "null".equalsIgnoreCase(articleContent)) {
            return;
        }

        // The Java literal "\\n" matches the two characters backslash and n in the text, not a
        // newline. "one\ntwo" becomes "one <br> two", which later yields the tokens "one", "<br>",
        // "two".
        articleContent = articleContent.replace("\\n", " <br> ");
        // A double break "\n\n" first becomes " <br>  <br> " with two spaces in the middle, and
        // this collapses it to " <br> ", giving one break instead of two.
        articleContent = articleContent.replace("<br>  <br>", "<br>");


        // Splits at whitespace that comes just before "<font" or just after "</font>", so a font
        // element stays in one piece even though it contains spaces. For example, "a <font c='x'>b
        // c</font> d" gives "a", "<font c='x'>b c</font>", "d".
        String[] paragraphs = articleContent.split("\\s+(?=<font)|(?<=</font>)\\s+");
        ArrayList<String> words = new ArrayList<String>();
        for (int i = 0; i < paragraphs.length; i++) {

            // The same split is applied to link elements inside each piece.
            String[] paragraphWords = paragraphs[i].split("\\s+(?=<link)|(?<=</link>)\\s+");

            for (int j = 0; j < paragraphWords.length; j++) {
                String[] lineWords = {""};
                // Pieces with a tag are kept whole. Plain text is split on single spaces, so
                // double spaces leave empty tokens that become empty views.
                if (paragraphWords[j].contains("<font") || paragraphWords[j].contains("<link")) {
                    lineWords[0] = paragraphWords[j];
                } else {
                    lineWords = paragraphWords[j].split(" ");
                }
                //add to words array list
                for (int k = 0; k < lineWords.length; k++) {
                    words.add(lineWords[k]);
                }
            }
        }
        //The words array contains the words
        wordViews = new ArrayList<View>();
        String phraseText = "";
        boolean builtPhrase = false;
        for (int i = 0; i < words.size(); i++) {
            String thisWord = words.get(i);
            // A token containing "<phrase>" starts collecting text from after the tag, later
            // tokens are appended with spaces, and the token containing "</phrase>" closes the
            // phrase. "<phrase>in", "spite", "of</phrase>" become one view reading "in spite of".
            if (thisWord.contains("<phrase>")) {
                //start phrase
                int tagEndPos = thisWord.indexOf("<phrase>") + "<phrase>".length();
                phraseText = thisWord.substring(tagEndPos, thisWord.length()).trim();
                builtPhrase = true;
                continue;
            } else if (thisWord.contains("</phrase>")) {
                //close phrase
                thisWord = phraseText + " " + thisWord.substring(0, thisWord.indexOf("</phrase>")).trim();
                phraseText = thisWord;
                builtPhrase = false;
            } else if (builtPhrase) {
                //part of a phrase
                phraseText = phraseText + " " + thisWord.trim();
                continue;
            }

            // Inflating with the flow layout as parent gives the view CAFlowLayout.LayoutParams
            // without attaching it. Attaching is left to the UI thread.
            LayoutInflater inflater = LayoutInflater.from(EBookReading.this);
            View mView = inflater.inflate(R.layout.text_word, flowLayout, false);
            final TextView wordView = (TextView) mView.findViewById(R.id.word);


            // A break token gets the full screen width in pixels so the flow layout must start a
            // new row after it. This happens before the link text is stripped, and the text is
            // cleared further down.
            if (thisWord.contains("<br>")) {                                       //Line break detected
                CAFlowLayout.LayoutParams layoutParams = (CAFlowLayout.LayoutParams) wordView.getLayoutParams();
                layoutParams.width = (int) (screenWidth * density);
                wordView.setLayoutParams(layoutParams);
            }
            String level = "0";
            String task = "";
            if (thisWord.contains("<link")) {
                // level and task are read from single-quoted attributes, and the visible text is
                // taken between " >" and "</link>". The opening tag must therefore end with a
                // space before ">": "<link level='3' task='x' >word</link>" gives level "3", task
                // "x" and text "word".
                level = thisWord.substring(thisWord.indexOf("level='") + "level='".length(), thisWord.indexOf("'", thisWord.indexOf("level='") + "level='".length()));
                task = thisWord.substring(thisWord.indexOf("task='") + "task='".length(), thisWord.indexOf("'", thisWord.indexOf("task='") + "task='".length()));
                thisWord = thisWord.substring(thisWord.indexOf(" >") + 2, thisWord.indexOf("</link>"));
            }

            if (thisWord.contains("<br>")) {                                       //Line break detected
                // The break view is collapsed to 1 px high with no padding, so it takes a row
                // without showing anything.
                wordView.setPadding(0, 0, 0, 0);
                wordView.setHeight(1);
                thisWord = "";
            }

            // The text is rendered as HTML so font elements keep their styling and entities are
            // decoded.
            wordView.setText(Html.fromHtml(thisWord));
            // Plain words keep level "0". Links with a positive level are underlined to mark them
            // as tappable tasks.
            if (Integer.valueOf(level) > 0) {
                wordView.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
            }

            // The tag carries taskNumber (the level) and task. wordClicked reads taskNumber to
            // decide whether a tap opens a task instead of a lookup.
            JSONObject frameData = new JSONObject();
            try {
                frameData.put("task", task);
                frameData.put("taskNumber", level);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            wordView.setTag(frameData);
            //Consider the size preference
            float selectedSize = 16;
            // The size table must match applyFontSize, which resizes these same views when the
            // user changes the setting.
            switch (Preferences.get(this, "ARTICLE_FONT_SIZE", 1)) {
                case 1:
                    selectedSize = 16;
                    break;
                case 2:
                    selectedSize = 19;
                    break;
                case 3:
                    selectedSize = 21;
                    break;
            }
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedSize);

            // A tap reads the word aloud and then runs the lookup or the task launch in
            // wordClicked.
            wordView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CATTSUtility.speakLearningLanguageWord(wordView.getText().toString());
                    wordClicked(wordView);
                }
            });
            wordViews.add(wordView);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    flowLayout.addView(wordView);

                }
            });
        }

    }


    /**
     * Refreshes the three quiz buttons from each entry's "status": 1 gives a green tick and the
     * coins won, 2 gives a red cross and zero won, and anything else gives the coins to win. A
     * missing entry throws and is treated as 0. The local currentStatus hides the field, so the
     * field is left unchanged.
     */
    private void updateAnswerStatus() {

        int currentStatus = 0;
        for (int i = 1; i <= 3; i++) {

            try {
                currentStatus = shownQuestions.getJSONObject(i - 1).getInt("status");
            } catch (JSONException e1) {
                currentStatus = 0;
                e1.printStackTrace();
            }

            if (i == 1) {
                if (currentStatus == 1) {
                    //correct
                    question1Button.setBackgroundResource(R.color.ca_green);
                    questionIcon1.setImageResource(R.drawable.ic_done_white_24dp);
                    question1Button.setText("");
                    questionIcon1.setVisibility(View.VISIBLE);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            coins);
                    coinText1.setText(coinWonString);
                } else if (currentStatus == 2) {
                    //incorrect
                    question1Button.setBackgroundResource(R.color.ca_red);
                    questionIcon1.setImageResource(R.drawable.ic_clear_white_24dp);
                    question1Button.setText("");
                    questionIcon1.setVisibility(View.VISIBLE);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            0);
                    coinText1.setText(coinWonString);
                } else {
                    //not answered yet
                    String coinWinString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_win_coin_text),
                            coins);
                    coinText1.setText(coinWinString);

                }
            } else if (i == 2) {
                if (currentStatus == 1) {
                    //correct
                    question2Button.setBackgroundResource(R.color.ca_green);
                    questionIcon2.setImageResource(R.drawable.ic_done_white_24dp);
                    question2Button.setText("");
                    questionIcon2.setVisibility(View.VISIBLE);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            coins);
                    coinText2.setText(coinWonString);
                } else if (currentStatus == 2) {
                    //incorrect
                    question2Button.setBackgroundResource(R.color.ca_red);
                    questionIcon2.setImageResource(R.drawable.ic_clear_white_24dp);
                    question2Button.setText("");
                    questionIcon2.setVisibility(View.VISIBLE);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            0);
                    coinText2.setText(coinWonString);
                } else {
                    //not answered yet
                    String coinWinString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_win_coin_text),
                            coins);
                    coinText2.setText(coinWinString);

                }
            } else if (i == 3) {
                if (currentStatus == 1) {
                    //correct
                    question3Button.setBackgroundResource(R.color.ca_green);
                    questionIcon3.setImageResource(R.drawable.ic_done_white_24dp);
                    question3Button.setText("");
                    questionIcon3.setVisibility(View.VISIBLE);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            coins);
                    coinText3.setText(coinWonString);
                } else if (currentStatus == 2) {
                    //incorrect
                    question3Button.setBackgroundResource(R.color.ca_red);
                    questionIcon3.setImageResource(R.drawable.ic_clear_white_24dp);
                    question3Button.setText("");
                    questionIcon3.setVisibility(View.VISIBLE);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            0);
                    coinText3.setText(coinWonString);
                } else {
                    //not answered yet
                    String coinWinString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_win_coin_text),
                            coins);
                    coinText3.setText(coinWinString);

                }
            }
        }
    }

    /**
     * Handles a tap on a native word view. A positive taskNumber in the tag opens that task and
     * closes this screen. Otherwise every word goes back to blue, the tapped one turns red, and
     * the meaning is looked up in the local table, then on the server, then reported as not found.
     */
    private void wordClicked(final TextView thisViewButton) {
        JSONObject wordData = new JSONObject();
        wordData = (JSONObject) thisViewButton.getTag();
        pendingWord = null;
        int taskNumber = 0;
        try {
            // A non-numeric or missing taskNumber leaves 0, which means an ordinary word.
            taskNumber = Integer.valueOf(wordData.getString("taskNumber"));
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (taskNumber > 0) {
            try {
                Intent intent = null;

                // A locked level goes to the main screen with a flag to show that task, clearing
                // the back stack. An unlocked one starts the task directly. Any exception falls
                // through to a normal word lookup.
                if (new DailyTask(activity).getLevel(taskNumber, 0).isLocked()) {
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
                Log.d("BufferAds", "adUtility is " + adUtility);
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
                return;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        for (int i = 0; i < wordViews.size(); i++) {
            ((TextView) wordViews.get(i)).setTextColor(ContextCompat.getColor(this, R.color.ca_blue));
        }
        thisViewButton.setTextColor(ContextCompat.getColor(this, R.color.ca_red));
        if (dictionaryReady) {
            if (wordTask != null) {
                wordTask.cancel(true);
            }
            // The key is lowercased with the US locale and stripped of newlines, tabs and ? ' " !
            // : ; , . characters. "World!" becomes "world" and "don't" becomes "dont".
            String meaning = database.getDictionaryMeaningFromTable(thisViewButton.getText().toString().toLowerCase(Locale.US).replaceAll("[\n\r\n\t?'\"!:;,.]", ""), Defaults.getInstance(EBookReading.this).fromLanguage);
           Log.d("OriyaDict","The meaning is"+meaning);
            if (meaning != null) {
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                footerContainer.setVisibility(View.VISIBLE);
                String word = thisViewButton.getText().toString().toLowerCase(Locale.US).replaceAll("[\n\r\n\t?'\"!:;,.]","");
                Log.d("OriyaDict","The word is "+word);

                try {
                    // URLDecoder turns %xx escapes into characters and '+' into a space, for both
                    // the word and the stored meaning.
                    word = URLDecoder.decode(word, "UTF-8");
                    meaning = URLDecoder.decode(meaning, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wordText.setText(word);
                ((TextView) findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
                meaningText.setText(meaning);
                selectedWord = word;
                selectedMeaning = meaning;
                listenIcon.setVisibility(View.VISIBLE);
                detailedMeaningButton.setVisibility(View.VISIBLE);

                // The found word is reported to the server on a separate thread with true; the
                // offline not-found branch below reports with false.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //1. tell us that you searched this word
                        CAUtility.sendWordRequestToServer(EBookReading.this,selectedWord,"EBOOK",true);

                    }
                });
                thread.start();
            }else if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                Log.d("OriyaDict","Connected o the iternet");
                String word = thisViewButton.getText().toString().toLowerCase(Locale.US).replaceAll("[\n\r\n\t?'\"!:;,.]","");

                try {
                    word = URLDecoder.decode(word, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // "the" is answered as not found without a server request.
                if(word.equalsIgnoreCase("the")){
                    wordText.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    footerContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                    listenIcon.setVisibility(View.GONE);
                    detailedMeaningButton.setVisibility(View.GONE);
                    return;
                }

                wordText.setText("");
                findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_loading_text));
                footerContainer.setVisibility(View.GONE);

                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);

                // Any earlier task was cancelled at the top of this branch, so only this request
                // can update the footer.
                wordTask = new WordLookupTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    wordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);
                } else {
                    wordTask.execute(word);
                }
            } else {
                // With no local meaning and no connection, the word is still reported (with false)
                // and the not-found message is shown.
                final String searchedWord = thisViewButton.getText().toString().toLowerCase(Locale.US).replaceAll("[\n\r\n\t?'\"!:;,.]", "");
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //2. tell us that you searched this word
                        CAUtility.sendWordRequestToServer(EBookReading.this, searchedWord, "EBOOK", false);

                    }
                });
                thread.start();

                Log.d("OriyaDict","Else of all");
                wordText.setText("");
                findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.GONE);
                 ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);

            }
        } else {
            //downloading
            wordText.setText("");
            findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
            footerContainer.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_dictionary_loading_text));
            footerContainer.setVisibility(View.VISIBLE);
            listenIcon.setVisibility(View.GONE);
            detailedMeaningButton.setVisibility(View.GONE);
        }
    }

    /**
     * Lookup for words tapped in the WebView, called through the JS bridge on the UI thread. It
     * follows the same local table, server and not-found order as wordClicked, but without task
     * links, recolouring (the page script does that) or server reporting.
     */
    private void lookupWord(String word) {
        pendingWord = null;
        if (dictionaryReady) {
            if (wordTask != null) {
                wordTask.cancel(true);
            }
            String meaning = database.getDictionaryMeaningFromTable(word.toLowerCase(Locale.US).replaceAll("[\n\r\n\t?'\"!:;,.]", ""),  Defaults.getInstance(EBookReading.this).fromLanguage);
            Log.d("OriyaDict","The meaning is"+meaning);
            if (meaning != null) {
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                footerContainer.setVisibility(View.VISIBLE);
                word = word.toLowerCase(Locale.US).replaceAll("[\n\r\n\t?'\"!:;,.]","");
                Log.d("OriyaDict","The word is "+word);

                try {
                    word = URLDecoder.decode(word, "UTF-8");
                    meaning = URLDecoder.decode(meaning, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wordText.setText(word);
                ((TextView) findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
                meaningText.setText(meaning);
                selectedWord = word;
                selectedMeaning = meaning;
                listenIcon.setVisibility(View.VISIBLE);
                detailedMeaningButton.setVisibility(View.VISIBLE);
            }else if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                Log.d("OriyaDict","Connected o the iternet");
                word = word.toLowerCase(Locale.US).replaceAll("[\n\r\n\t?'\"!:;,.]","");

                try {
                    word = URLDecoder.decode(word, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if(word.equalsIgnoreCase("the")){
                    wordText.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    footerContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                    listenIcon.setVisibility(View.GONE);
                    detailedMeaningButton.setVisibility(View.GONE);
                    return;
                }
                wordText.setText("");
                findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_loading_text));
                footerContainer.setVisibility(View.GONE);

                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);


                wordTask = new WordLookupTask();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    wordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);
                } else {
                    wordTask.execute(word);
                }

            }
            else {
                Log.d("OriyaDict","Else of all");

                wordText.setText("");
                findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);


            }
        } else {
            //downloading
            wordText.setText("");
            findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
            footerContainer.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_dictionary_loading_text));
            footerContainer.setVisibility(View.VISIBLE);
            listenIcon.setVisibility(View.GONE);
            detailedMeaningButton.setVisibility(View.GONE);

        }


    }

    /**
     * Adds or updates the word in the user's word list with the "DICTIONARY" source, using its own
     * DatabaseInterface. Failures are only printed in debug mode.
     */
    public void updateUserWordList(String word, String meaning, String wordData) {
        try {
            new DatabaseInterface(this).addOrUpdateUserWords(this, word, meaning, wordData, "DICTIONARY");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * All three radios are reset to unchecked at 54 % alpha, then the one matching the stored mode
     * (default 1) is checked and fully opaque.
     */
    private void showFontSizeDialog() {

        int sizeMode = Preferences.get(this, "ARTICLE_FONT_SIZE", 1);

        //Mark the current font size and show the fontSizeDialog
        ImageView first = (ImageView) findViewById(R.id.normalFontRadio);
        ImageView second = (ImageView) findViewById(R.id.largeFontRadio);
        ImageView third = (ImageView) findViewById(R.id.hugeFontRadio);
        first.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        second.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        third.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        first.setAlpha(0.54f);
        second.setAlpha(0.54f);
        third.setAlpha(0.54f);
        if (sizeMode == 1) {
            first.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            first.setAlpha(1.0f);
        } else if (sizeMode == 2) {
            second.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            second.setAlpha(1.0f);
        } else if (sizeMode == 3) {
            third.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            third.setAlpha(1.0f);
        }

        fontSizeDialog.setVisibility(View.VISIBLE);
    }


    private void showSourceDialog() {
        // The source is expected as two parts joined by "####". Each part is appended to the
        // original text of its dialog line.
        if (!"null".equals(source) && source != null) {
            String[] temp = source.split("####");
            TextView tv1 = (TextView) findViewById(R.id.sourceDialogText1);
            TextView tv2 = (TextView) findViewById(R.id.sourceDialogText2);
            // On the first opening each line's layout text is kept in its tag. Later openings then
            // append the source to that original text instead of to the previous result.
            if (tv1.getTag() == null) {
                tv1.setTag(tv1.getText());
                tv2.setTag(tv2.getText());
            }
            tv1.setText(tv1.getTag() + temp[0]);
            // Without a "####" part, the second line keeps only its original text.
            tv2.setText(tv2.getTag() + (temp.length > 1 ? temp[1] : ""));
        }

        // The listeners are set again on every opening. Tapping the backdrop or OK closes the
        // dialog, and the inner container swallows taps so they do not close it.
        findViewById(R.id.okSourceDialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.sourceDialogBox).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.sourceDiaologInnerContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //swallow
            }
        });

        findViewById(R.id.sourceDialogBox).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.sourceDialogBox).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.sourceDialogBox).setVisibility(View.VISIBLE);
    }

    /**
     * The total counts every entry in questionData with status 1, not just the three shown. With
     * coins 10 and statuses [1, 2, 1] it is 20. A malformed entry stops the count there.
     */
    private void showCoinsWonDialog() {
        //calculate coins won
        int coinsCount = 0;
        for (int i = 0; i < questionData.length(); i++) {
            try {
                if (questionData.getJSONObject(i).getInt("status") == 1) {
                    coinsCount += coins;
                    System.out.println("tovik coins: " + coins);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        System.out.println("tovik coinsCount: " + coinsCount);
        String coinsWon = "";
        // The praise prefix is added only when at least one answer was correct.
        if (coinsCount > 0) {
            coinsWon = String.format(
                    Locale.US,
                    getResources()
                            .getString(R.string.article_meaning_awesome_text)) + " ";
        }

        if (callingFrom == 1) {
            coinsWon = coinsWon + String.format(
                    Locale.US,
                    getResources()
                            .getString(R.string.article_meaning_coins_won_text1),
                    coinsCount);
        } else {
            coinsWon = coinsWon + String.format(
                    Locale.US,
                    getResources()
                            .getString(R.string.article_meaning_coins_won_text2),
                    coinsCount, homeworkBonusCoins);
        }

        //set the coinsWon text
        ((TextView) findViewById(R.id.coinWonDialogText)).setText(coinsWon);


        // OK hides the dialog and calls onBackPressed. questionAnimationDone was already cleared
        // by the collapse, so this leaves the screen and shows the exit ad.
        findViewById(R.id.okCoinWonDialog).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.coinsWonDialogBox).setVisibility(View.GONE);
                onBackPressed();
            }
        });

        findViewById(R.id.coinsWonDiaologInnerContainer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //swallow
            }
        });

        // Tapping the backdrop only hides the dialog and keeps the user on the article.
        findViewById(R.id.coinsWonDialogBox).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.coinsWonDialogBox).setVisibility(View.GONE);
            }
        });
        findViewById(R.id.coinsWonDialogBox).setVisibility(View.VISIBLE);
    }

    /**
     * Cancels the quiz timers so their threads stop posting work to a destroyed screen.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            if (blinkTimer != null) {
                blinkTimer.cancel();
                blinkTimer = null;
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks for the dictionary file on every resume. If it is missing and the device is online,
     * the download service is started and bound. Offline, lookups keep showing the
     * dictionary-loading text until a later resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        dictionaryReady = false;

        Defaults info = Defaults.getInstance(this);
        String fromLanguage = info.fromLanguage;
        String toLanguage = info.toLanguage;

        dictionaryName = toLanguage.toLowerCase(Locale.US) + "_to_" + fromLanguage.toLowerCase(Locale.US);
        dictionaryDir = getFilesDir() + DICTIONARY_SAVE_PATH;
        if ((new File(dictionaryDir + dictionaryName + ".json")).exists()) {
            dictionaryReady = true;
        } else {
            dictionaryReady = false;
            if (!CAUtility.isConnectedToInternet(getApplicationContext())) {
                return;
            }
            //dictionary doesn't exist, needs to be downloaded or is currently being downloaded. Check with the CADownload Service

            Intent downloadServiceIntent = new Intent(this, CADownloadService.class);
            // From Android 8 a background app must start services with startForegroundService, and
            // the service must then call startForeground promptly.
            if (CAUtility.isOreo())
                startForegroundService(downloadServiceIntent);
            else
                startService(downloadServiceIntent);
            bindService(downloadServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // serviceConnection is always set, so this runs on every stop. When onResume did not bind,
        // unbindService throws and the catch absorbs it.
        if (null != serviceConnection) {
            try {
                unbindService(serviceConnection);
                Intent downloadServiceIntent = new Intent(this, CADownloadService.class);
                stopService(downloadServiceIntent);
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    t.printStackTrace();
                }
            }
        }
    }

    /**
     * On connect it attaches this screen as listener to any existing download of the dictionary
     * URL, or starts one when none is in progress. A missing download makes the listener calls
     * throw NullPointerException, which is ignored.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                if (!(service instanceof CADownloadService.ServiceBinder)) {
                    return;
                }
                CADownloadService.ServiceBinder binder = (CADownloadService.ServiceBinder) service;
                downloadService = binder.getService();
                // The archive URL is Dictionary.BASE_PATH + dictionaryName + ".zip", which is also
                // the key the service uses to find the download.
                String fileURL = Dictionary.BASE_PATH + dictionaryName + EXT_ZIP;
                CADownload ebookDownload = downloadService.getDownload(fileURL);
                try {
                    ebookDownload.setDownloadListener(EBookReading.this);
                    ebookDownload.setDownloadedBroadcastIntent(null);
                } catch (NullPointerException npe) {
                    //Do nothing
                }
                // A download already under way only gets the loading message. This screen is now
                // its listener, so onDownloadFinished will run.
                if (downloadService.isDowloading(fileURL)) {
                    wordText.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    footerContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_dictionary_loading_text));

                    footerContainer.setVisibility(View.VISIBLE);
                    listenIcon.setVisibility(View.GONE);
                    detailedMeaningButton.setVisibility(View.GONE);
                } else {
                    // The path is given relative to the files dir. onDownloadFinished expects the
                    // archive at dictionaryDir + "temp_" + dictionaryName + ".zip", which is the
                    // same name under the files dir.
                    String partialFilPath = DICTIONARY_SAVE_PATH + "temp" + "_" + dictionaryName + EXT_ZIP;
                    //start downloading the full dictionary
                    if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                        downloadService.addDownload(fileURL, partialFilPath, EBookReading.this);
                    } else {
                        String stringToDisplay = getString(R.string.network_error_1);
                        Toast toast = Toast.makeText(getApplicationContext(), stringToDisplay, Toast.LENGTH_SHORT);
                        CAUtility.setToastStyling(toast, getApplicationContext());
                        Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                        if (specialLanguageTypeface != null) {
                            CAUtility.setFontToAllTextView(activity, toast.getView(), specialLanguageTypeface);
                        }
                        toast.show();
                    }
                }
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            downloadService = null;
        }
    };

    /**
     * Progress is not shown on this screen.
     */
    @Override
    public void onDownloadProgressUpdate(Float aFloat) {
    }

    /**
     * Unzips the archive into dictionaryDir and loads the whole dictionary into the database on a
     * new thread. dictionaryReady is set only after that, so taps never query a half-loaded table.
     */
    @Override
    public void onDownloadFinished(final CADownload download) {
        Thread saveDictionaryThread = new Thread(new Runnable() {
            @Override
            public void run() {
                //write to the complete dictionary
                String partialFilPath = dictionaryDir + "temp" + "_" + dictionaryName + EXT_ZIP;
                FileUnzipper fileUnzipper = new FileUnzipper(partialFilPath, dictionaryDir, false);
                fileUnzipper.unzip();

                database.SaveCompleteDictionary(Defaults.getInstance(getApplicationContext()).fromLanguage);
                dictionaryReady = true;
            }
        });

        saveDictionaryThread.start();
    }

    /**
     * A cancelled download shows nothing. A null message or a network failure shows the network
     * text, and any other failure shows the generic text.
     */
    @Override
    public void onDownloadFailed(Throwable t) {
        Log.i("Brightleaf", "failed: " + t);
        String errorMessage = t.getLocalizedMessage();
        if (null == errorMessage || !errorMessage.equals("STATE_FAIL_CANCELLED")) {
            String stringToDisplay = "";
            if (null == errorMessage || errorMessage.equals("STATE_FAIL_NETWORK")) {
                stringToDisplay = getString(R.string.downloadable_lesson_download_failed_network);
            } else {
                stringToDisplay = getString(R.string.downloadable_lesson_download_failed_other);
            }
            Toast toast = Toast.makeText(this, stringToDisplay, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(toast, getApplicationContext());

            Typeface specialLanguageTypeface = Defaults.getSpecialLanguageTypeface(this);
            if (specialLanguageTypeface != null) {
                CAUtility.setFontToAllTextView(this, toast.getView(), specialLanguageTypeface);
            }

            toast.show();
        }
    }

    @Override
    public void onDownloadStarted() {

    }

    /**
     * The coin animation hooks report no bonus or history for this screen.
     */
    @Override
    public int getBonusCoins() {
        return 0;
    }

    @Override
    public int getLastHighestEarnedCoins() {
        return 0;
    }

    @Override
    public int getFailedToEarnedCoins() {
        return 0;
    }

    @Override
    public int getEarnedCoins() {
        return 0;
    }

    /**
     * Lets the coin animation know whether this visit is a homework task.
     */
    @Override
    public boolean isHomeWork() {
        return homeworkMode;
    }


    /**
     * Loads the questions, then the content from the database, and goes to the server only when
     * the stored content is null, empty or "null". It then builds the word views and starts the
     * header image thread. Returning false (cancelled, or offline with nothing stored) shows the
     * network error layout.
     */
    public class ArticleLoadTask extends AsyncTask<String, Void, Boolean> {
        @Override
        public Boolean doInBackground(String... params) {
            String id = params[0];
            String language = params[1];
            if (isCancelled()) {
                return false;
            }
            // Cleared so that a retry reloads questions from the database and the server branch
            // can fill them when none are stored.
            questionData = null;
            loadQuestions();

            //Try to fetch from local database first
            if (database != null) {
                articleContent = database.getArticleDataOfIdFromTable(id, language);
            }

            if ("null".equals(articleContent) || articleContent == null || articleContent.isEmpty()) {
                //Connect to internet to fetch from the server
                if (!CAUtility.isConnectedToInternet(activity)) {
                    // With no stored content and no connection there is nothing to show, so the
                    // task reports failure.
                    return false;
                }
                loadArticleFromServer(id, language);
            }
            buildWordViews();
            // The header image is loaded on its own thread: the local cache first, then the server
            // if online, then blurred with a radius of twice the density. Any blur failure,
            // including out-of-memory, leaves the unblurred bitmap.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //download the image
                    String newsBitmapPath = getFilesDir() + SAVE_PATH + "images/" + smallImageName;
                    if (!"null".equals(smallImageName) && smallImageName != null && !smallImageName.isEmpty()) {
                        articleBitmap = CAUtility.downloadIconFromFiles(newsBitmapPath, screenWidth, density);
                            if (articleBitmap == null) {
                                if (CAUtility.isConnectedToInternet(EBookReading.this)) {
                                    String newsBitmapURL = BASE_PATH + "images/" + smallImageName;
                                    articleBitmap = CAUtility.downloadIconFromServer(newsBitmapURL, newsBitmapPath, screenWidth, density);
                                }
                            }
                        if (articleBitmap != null) {
                            try {
                                articleBitmap = CAUtility.fastblur(articleBitmap, 1f, (int) (2 * density));
                            } catch (Throwable t) {
                                if (CAUtility.isDebugModeOn) {
                                    t.printStackTrace();
                                }
                            }
                        }
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (articleBitmap != null) {
                                articleImage.setImageBitmap(articleBitmap);
                            }
                        }
                    });

                }
            }).start();


            return true;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // A successful run with no content shows the retry button. With content and questions,
            // the quiz area is shown.
            if (result) {
                if ("null".equalsIgnoreCase(articleContent) || articleContent == null) {
                    tryAgainButton.setVisibility(View.VISIBLE);
                } else if (questionData.length() > 0) {
                    questionOuterContainer.setVisibility(View.VISIBLE);
                }

                loadingLayout.setVisibility(View.GONE);

                articleTitle.setText(displayTitle);
                // The link and phone buttons appear only when their values were sent, each
                // labelled with its text or, failing that, the raw value.
                if (articleLink != null && !articleLink.equals("")) {
                    articleLinkButton.setVisibility(View.VISIBLE);
                    if (articleLinkText != null && !articleLinkText.equals("")) {
                        articleLinkButton.setText(articleLinkText);
                    } else {
                        articleLinkButton.setText(articleLink);
                    }
                }
                if (articlePhoneNumber != null && !articlePhoneNumber.equals("")) {
                    if (articlePhoneNumberText != null && !articlePhoneNumberText.equals("")) {
                        phoneButton.setText(articlePhoneNumberText);
                    } else {
                        phoneButton.setText(articlePhoneNumber);
                    }
                    Log.d("LangTest", "The ArticelPhoe is visible");
                    phoneButton.setVisibility(View.VISIBLE);
                }
            } else {
                networkErrorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    ArticleLoadTask             articleTask;

    /**
     * Asks the server for a word's meaning by word, EBOOK category and the user's fromLanguage. It
     * returns the decoded meaning, or null when the lookup fails, is cancelled or returns the word
     * itself as its meaning. lookedUpData keeps the server's extra data for the detailed screen.
     */
    public class WordLookupTask extends AsyncTask<String, Void, String> {
        private String lookedUpWord;
        private String lookedUpData;

        @Override
        public String doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }
            lookedUpData = null;
            String word = params[0];
            try {
                //Prepare the server variables
                ArrayList<CAServerParameter> nameValuePair = new ArrayList<CAServerParameter>();

                //Add the parameters
                nameValuePair.add(new CAServerParameter("word", word));
                nameValuePair.add(new CAServerParameter("dictionary", "true"));
                nameValuePair.add(new CAServerParameter("search_category", "EBOOK"));
                nameValuePair.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));

                String success = CAServerInterface.callPHPActionSync(EBookReading.this, "getWordDataNew", nameValuePair);

                JSONObject json = new JSONObject(success);
                JSONObject dataJson;
                Log.d("OriyaDict", "JSON is " + json);
                if (json.has("success") && json.get("success") instanceof JSONObject) {
                    //Parse the data
                    String meaning = json.getJSONObject("success").getString("meaning");
                    Log.i("OriyaDict", "meaning = " + meaning);
                    try {
                        word = URLDecoder.decode(word, "UTF-8");
                        meaning = URLDecoder.decode(meaning, "UTF-8");
                        Log.i("OriyaDict", "after decode meaning = " + meaning);
                        // The "data" value is read only when it exists and is not the literal
                        // "null". A value that is not an object throws JSONException, and the
                        // whole lookup returns null.
                        if (json.getJSONObject("success").has("data") && !"null".equals(json.getJSONObject("success").getString("data")) && json.getJSONObject("success").getJSONObject("data") instanceof JSONObject) {
                            dataJson = json.getJSONObject("success").getJSONObject("data");
                            lookedUpData = dataJson.toString();

                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    lookedUpWord = word;
                    if (isCancelled()) {
                        return null;
                    } else if (word != null && word.equalsIgnoreCase(meaning)) {
                        return null;
                    } else {
                        return meaning;
                    }
                } else {
                    return null;
                }
            } catch (JSONException e) {
                //JSON exception while loading the word
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                return null;
            } catch (IOException e) {

                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
                return null;
            }
        }

        /**
         * A cancelled task does not reach here, so the footer always shows the latest lookup. On
         * success pendingWord is set so the detailed screen receives the server data.
         */
        @Override
        public void onPostExecute(String result) {
            if (result != null && result.length() > 0) {
                selectedWord = lookedUpWord;
                selectedMeaning = result;
                pendingWord = lookedUpData;
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                footerContainer.setVisibility(View.VISIBLE);
                wordText.setText(selectedWord);
                ((TextView) findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
                meaningText.setText(selectedMeaning);
                listenIcon.setVisibility(View.VISIBLE);
                detailedMeaningButton.setVisibility(View.VISIBLE);
            } else {
                wordText.setText("");
                findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);
            }
        }
    }


    //============================================================
    //===========Functions to handle the quiz feature====================
    //============================================================
    private void animateQuestionShow(final View v) {

        // Moves the column up from its place near the bottom to 100 dp below the panel top. At
        // density 2 with screenHeight 800 dp, the distance is 200 - 1120 = -920 px.
        float distance = 100 * density - screenHeight * density * 0.7f;

        //the animation
        TranslateAnim anim = new TranslateAnim(0, 0, 0, distance);
        anim.setStartOffset(0);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the move ends, the view is pinned to the top with layout rules instead of
                // the translation. It then widens to full screen width while height stays
                // proportional, reaching 0.7 of the screen height at full width.
                v.clearAnimation();
                RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                marginLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
                marginLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                v.setLayoutParams(marginLayoutParams);
                ValueAnimator animator = ValueAnimator.ofInt(v.getWidth(), (int) (screenWidth * density));
                animator.setDuration(300);
                animator.setStartDelay(0);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int val = (Integer) animation.getAnimatedValue();
                        {
                            v.getLayoutParams().width = val;
                            v.getLayoutParams().height = (int) ((val) * screenHeight * density * 0.7f / (screenWidth * density));
                            v.requestLayout();
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The expanded column is swapped for the real question layout. The timer
                        // starts only for unanswered questions; answered ones hide the timer bar.
                        v.clearAnimation();
                        v.setVisibility(View.INVISIBLE);
                        questionAnimationDone = true;
                        questionLayout.setVisibility(View.VISIBLE);
                        if (currentStatus == 0) {
                            startQuestionTimer();
                        } else {
                            questionTimerLayout.clearAnimation();
                            questionTimerLayout.setVisibility(View.GONE);
                        }
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                animator.start();
            }
        });
        v.startAnimation(anim);
    }

    /**
     * Stops the three quiz timers and the progress bar, re-enables the controls and opens the
     * first question that has not been opened this visit and whose button text is not empty.
     * updateAnswerStatus clears the text of questions answered before, so they are skipped. When
     * none is left, coins are awarded.
     */
    private void advanceToNextQuestion() {
        elapsed = 0;
        try {
            timeoutTimer.cancel();
            blinkTimer.cancel();
            progressTimer.cancel();
            if (progressAnimation != null) {
                progressAnimation.cancel();
            }
        } catch (Exception e) {
            //Do nothing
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
        footerShadow.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);

        if (!questionHistory.contains(1) && !question1Button.getText().toString().equalsIgnoreCase("")) {
            selectQuestion(1);
            questionLayout.setBackgroundResource(R.color.ca_yellow);
        } else if (!questionHistory.contains(2) && !question2Button.getText().toString().equalsIgnoreCase("")) {
            questionLayout.setBackgroundResource(R.color.ca_peace);
            selectQuestion(2);
        } else if (!questionHistory.contains(3) && !question3Button.getText().toString().equalsIgnoreCase("")) {
            questionLayout.setBackgroundResource(R.color.ca_purple);
            selectQuestion(3);
        } else {
            //All questions done, the article game is over
            questionContainer.setVisibility(View.GONE);
            footerShadow.setVisibility(View.VISIBLE);
            footer.setVisibility(View.VISIBLE);
            awardArticleCoins();
        }

    }

    /**
     * Opens question 1 to 3. It fills the text, places the answer on a random button and either
     * shows a stored answer read-only or marks the question attempted. It then records the number
     * in questionHistory and starts the expand animation.
     */
    private void selectQuestion(int questionNumber) {
        Log.d("Art", "questionClicked");

        selectedQuestion = questionNumber;
        //Show the question corresponding to the number, hide the footer and disable the other questions
        footer.setVisibility(View.GONE);
        footerShadow.setVisibility(View.GONE);
        question1Button.setEnabled(false);
        question2Button.setEnabled(false);
        question3Button.setEnabled(false);
        option1Button.setAlpha(1.0f);
        option2Button.setAlpha(1.0f);
        option2Button.setAlpha(1.0f);

        //Read the correct question
        try {
            Log.d("Art", "questionObjectArray is " + shownQuestions);

            // With fewer loaded questions than questionNumber this throws. The catch skips the
            // setup, while the history entry and the animation after it still run.
            JSONObject thisQuestionJson = shownQuestions.getJSONObject(questionNumber - 1);

            String question1 = questionData.getJSONObject(questionNumber - 1).getString("question");
            String correct = questionData.getJSONObject(questionNumber - 1).getString("answer");
            String option1 = questionData.getJSONObject(questionNumber - 1).getString("option1");
            String option2 = questionData.getJSONObject(questionNumber - 1).getString("option2");
            currentStatus = questionData.getJSONObject(questionNumber - 1).getInt("status");
            questionId = questionData.getJSONObject(questionNumber - 1).getInt("questionId");
            questionText.setText(question1);

            // Math.random() * 3 + 1 lies in [1, 4) and truncates to 1, 2 or 3; wrongOption is 1 or
            // 2 and sets the order of the two wrong texts. With correctButtonId 2 and wrongOption
            // 1, the buttons read option1, the answer, option2.
            int correctButtonId = (int) (Math.random() * 3 + 1);
            int wrongOption = (int) (Math.random() * 2 + 1);
            correctOption = correctButtonId;
            //Set the contents of the question
            if (correctButtonId == 1) {
                option1Button.setText(correct);
                if (wrongOption == 1) {
                    option2Button.setText(option2);
                    option3Button.setText(option1);
                } else {
                    option2Button.setText(option1);
                    option3Button.setText(option2);
                }
            } else if (correctButtonId == 2) {
                option2Button.setText(correct);
                if (wrongOption == 1) {
                    option1Button.setText(option1);
                    option3Button.setText(option2);
                } else {
                    option1Button.setText(option2);
                    option3Button.setText(option1);
                }
            } else if (correctButtonId == 3) {
                option3Button.setText(correct);
                if (wrongOption == 1) {
                    option2Button.setText(option2);
                    option1Button.setText(option1);
                } else {
                    option2Button.setText(option1);
                    option1Button.setText(option2);
                }
            }
            //Adjust the  font size of each
            String option1Text = ((Button) option1Button).getText().toString();
            // Options longer than 50 characters drop from 18 to 15 dp so they fit the button.
            if (option1Text.length() > 50) {
                ((Button) option1Button).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                ((Button) option1Button).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }


            String option2Text = ((Button) option2Button).getText().toString();
            if (option2Text.length() > 50) {
                ((Button) option2Button).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                ((Button) option2Button).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }

            String option3Text = ((Button) option3Button).getText().toString();
            if (option3Text.length() > 50) {
                ((Button) option3Button).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            } else {
                ((Button) option3Button).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            }


            //reset buttons
            option1Button.setBackgroundResource(R.color.ca_blue);
            option2Button.setBackgroundResource(R.color.ca_blue);
            option3Button.setBackgroundResource(R.color.ca_blue);
            option1Button.setAlpha(1.0f);
            option2Button.setAlpha(1.0f);
            option3Button.setAlpha(1.0f);

            // Status 1 or 2 means the question was answered before. The options are disabled, the
            // right one is green, the others are dimmed, and the close control is shown.
            if (currentStatus == 1 || currentStatus == 2) {
                //We have already answered this question, the previous answer will be shown
                option1Button.setEnabled(false);
                option2Button.setEnabled(false);
                option3Button.setEnabled(false);
                closeQuestionView.setVisibility(View.VISIBLE);
                isAnswered = true;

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
                // An unanswered question is saved as status 2 the moment it opens, so leaving
                // counts as a wrong answer. onCorrect later sets 1. When the database reports
                // every question attempted, the article is marked complete and the homework bonus
                // may be paid. Errors here are dropped.
                option1Button.setEnabled(true);
                option2Button.setEnabled(true);
                option3Button.setEnabled(true);
                closeQuestionView.setVisibility(View.GONE);
                isAnswered = false;

                try {
                    database.updateQuestionStatus(articleId, String.valueOf(questionId), 2);
                    questionData.getJSONObject(questionNumber - 1).put("status", 2);
                    if (database.checkQuestionDataForArticleId(articleId) == 1) {
                        //All questions attempted
                        database.setArticleStatus(articleId, language, 1);
                        setResult(RESULT_OK);
                        if (homeworkMode) {
                            awardHomeworkBonus();
                        }
                    }
                } catch (Exception e) {

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Added after setup because checkAnswer, onQuestionTimeout and showAnswerAndCollapse all
        // take the last entry as the current question.
        questionHistory.add(questionNumber);
        questionContainer.setVisibility(View.VISIBLE);
        //Visibility of buttons
        if (questionNumber == 1) {
            question1Button.setVisibility(View.INVISIBLE);
            questionIcon1.setVisibility(View.INVISIBLE);
            question1Layout.setVisibility(View.VISIBLE);
            animateQuestionShow(question1Layout);
        } else if (questionNumber == 2) {
            question2Button.setVisibility(View.INVISIBLE);
            questionIcon2.setVisibility(View.INVISIBLE);
            question2Layout.setVisibility(View.VISIBLE);
            animateQuestionShow(question2Layout);
        } else if (questionNumber == 3) {
            question3Button.setVisibility(View.INVISIBLE);
            questionIcon3.setVisibility(View.INVISIBLE);
            question3Layout.setVisibility(View.VISIBLE);
            animateQuestionShow(question3Layout);
        }

    }

    /**
     * Collapses the column of the question last opened. It does nothing before any question has
     * been opened.
     */
    private void revealCurrentAnswer() {
        if (selectedQuestion == 1) {
            showAnswerAndCollapse(question1Layout);
        } else if (selectedQuestion == 2) {
            showAnswerAndCollapse(question2Layout);
        } else if (selectedQuestion == 3) {
            showAnswerAndCollapse(question3Layout);
        }
    }

    /**
     * Disables all options first so a second tap cannot be scored. It then records the answer,
     * stops the timeout and blinking, and pauses the progress bar. After 1500 ms the question
     * collapses on the UI thread, using the last opened question number.
     */
    private void checkAnswer(int selectedOption) {
        //Check if correct or wrong and run the appropriate action
        option1Button.setEnabled(false);
        option2Button.setEnabled(false);
        option3Button.setEnabled(false);
        if (correctOption == selectedOption) {
            onCorrect(selectedOption);
        } else {
            showWrongAnswer(selectedOption);
        }
        try {
            timeoutTimer.cancel();
            blinkTimer.cancel();
        } catch (Exception e) {
            //swallow
        }
        try {
            progressAnimation.pause();
        } catch (Exception e) {
            //swallow
        }
        questionTimerLayout.setBackgroundResource(R.color.black_22);

        //Show the answer for a moment, then close automatically
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int questionNumber = questionHistory.get(questionHistory.size() - 1);
                        if (questionNumber == 1) {
                            showAnswerAndCollapse(question1Layout);
                        } else if (questionNumber == 2) {
                            showAnswerAndCollapse(question2Layout);
                        } else if (questionNumber == 3) {
                            showAnswerAndCollapse(question3Layout);
                        }
                    }
                });
            }
        }, 1500);

    }

    /**
     * Colours the question's button with the result, hides the question layout and shrinks the
     * column from full width back to a third. AnswerRevealListener then restores the button. With
     * width 1080 px at density 2, the width goes 1080 to 360 and the height 600 to 200 px.
     */
    private void showAnswerAndCollapse(final View thisView) {
        //Set the correct icon with green background
        int questionNumber = questionHistory.get(questionHistory.size() - 1);
        // A fresh answer's result comes from the last answerHistory entry. A question that was
        // already answered has no new entry, so its stored currentStatus is used.
        if (!isAnswered) {
            if (questionNumber == 1) {
                // Index 1 of the entry is 1 for correct and 0 for wrong or timed out.
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    //correct
                    question1Button.setBackgroundResource(R.color.ca_green);
                    questionIcon1.setImageResource(R.drawable.ic_done_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            coins);
                    coinText1.setText(coinWonString);
                } else {
                    //incorrect
                    question1Button.setBackgroundResource(R.color.ca_red);
                    questionIcon1.setImageResource(R.drawable.ic_clear_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            0);
                    coinText1.setText(coinWonString);
                }
            } else if (questionNumber == 2) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    //correct
                    question2Button.setBackgroundResource(R.color.ca_green);
                    questionIcon2.setImageResource(R.drawable.ic_done_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            coins);
                    coinText2.setText(coinWonString);
                } else {
                    //incorrect
                    question2Button.setBackgroundResource(R.color.ca_red);
                    questionIcon2.setImageResource(R.drawable.ic_clear_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            0);
                    coinText2.setText(coinWonString);
                }
            } else if (questionNumber == 3) {
                if (answerHistory.get(answerHistory.size() - 1).get(1) == 1) {
                    //correct
                    question3Button.setBackgroundResource(R.color.ca_green);
                    questionIcon3.setImageResource(R.drawable.ic_done_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            coins);
                    coinText3.setText(coinWonString);
                } else {
                    //incorrect
                    question3Button.setBackgroundResource(R.color.ca_red);
                    questionIcon3.setImageResource(R.drawable.ic_clear_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            0);
                    coinText3.setText(coinWonString);
                }
            }
        } else {
            if (questionNumber == 1) {

                // The icon and coin text are hidden during the shrink, and the listener shows them
                // again at the end.
                questionIcon1.setVisibility(View.INVISIBLE);
                coinText1.setVisibility(View.INVISIBLE);
                if (currentStatus == 1) {
                    //correct
                    question1Button.setBackgroundResource(R.color.ca_green);
                    questionIcon1.setImageResource(R.drawable.ic_done_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            coins);
                    coinText1.setText(coinWonString);
                } else {
                    //incorrect
                    question1Button.setBackgroundResource(R.color.ca_red);
                    questionIcon1.setImageResource(R.drawable.ic_clear_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            0);
                    coinText1.setText(coinWonString);
                }
            } else if (questionNumber == 2) {

                questionIcon2.setVisibility(View.INVISIBLE);
                coinText2.setVisibility(View.INVISIBLE);
                if (currentStatus == 1) {
                    //correct
                    question2Button.setBackgroundResource(R.color.ca_green);
                    questionIcon2.setImageResource(R.drawable.ic_done_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            coins);
                    coinText2.setText(coinWonString);
                } else {
                    //incorrect
                    question2Button.setBackgroundResource(R.color.ca_red);
                    questionIcon2.setImageResource(R.drawable.ic_clear_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            0);
                    coinText2.setText(coinWonString);
                }
            } else if (questionNumber == 3) {


                questionIcon3.setVisibility(View.INVISIBLE);
                coinText3.setVisibility(View.INVISIBLE);
                if (currentStatus == 1) {
                    //correct
                    question3Button.setBackgroundResource(R.color.ca_green);
                    questionIcon3.setImageResource(R.drawable.ic_done_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            coins);
                    coinText3.setText(coinWonString);
                } else {
                    //incorrect
                    question3Button.setBackgroundResource(R.color.ca_red);
                    questionIcon3.setImageResource(R.drawable.ic_clear_white_24dp);
                    String coinWonString = String.format(
                            Locale.US,
                            getResources()
                                    .getString(R.string.article_meaning_won_coin_text),
                            0);
                    coinText3.setText(coinWonString);
                }
            }
        }
        // The question layout is hidden and the column is made visible again, so the shrink
        // animates the column and not the layout.
        questionLayout.setVisibility(View.GONE);
        questionContainer.setVisibility(View.VISIBLE);
        thisView.setVisibility(View.VISIBLE);
        int w = (int) (screenWidth * density / 3);

        ValueAnimator animator = ValueAnimator.ofInt((int) (screenWidth * density), w);

        animator.setDuration(300);
        animator.setStartDelay(0);
        int finalW = w;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                {
                    thisView.getLayoutParams().width = val;
                    // The height follows the width so the column ends at 100 dp high when it
                    // reaches one third of the screen width.
                    thisView.getLayoutParams().height = (int) ((100 * density * val) / finalW);
                    thisView.requestLayout();
                }
            }
        });
        // The listener captures the view and question number now, so the collapse finishes
        // correctly even if the fields change before it ends.
        animator.addListener(new AnswerRevealListener(thisView, questionNumber));
        animator.start();

    }

    /**
     * Stops the blinking and greys the bar before collapsing.
     */
    private void onQuestionTimeout() {
        //On timeout, the question is recorded as unanswered and the answer is shown
        int currentQuestionNumber = questionHistory.get(questionHistory.size() - 1);
        ArrayList<Integer> thisEntry = new ArrayList<Integer>();
        thisEntry.add(currentQuestionNumber);
        thisEntry.add(0);
        answerHistory.add(thisEntry);
        try {
            blinkTimer.cancel();
        } catch (Exception e) {
            //Do nothing
        }
        questionTimerLayout.setBackgroundResource(R.color.black_22);
        if (currentQuestionNumber == 1) {
            showAnswerAndCollapse(question1Layout);
        } else if (currentQuestionNumber == 2) {
            showAnswerAndCollapse(question2Layout);
        } else if (currentQuestionNumber == 3) {
            showAnswerAndCollapse(question3Layout);
        }
    }

    private void showWrongAnswer(int number) {
        //On wrong answer, the number is added to answer history, the chosen option turns red and the correct one green
        ArrayList<Integer> thisEntry = new ArrayList<Integer>();
        thisEntry.add((questionHistory.get(questionHistory.size() - 1)));
        thisEntry.add(0);
        answerHistory.add(thisEntry);
        if (number == 1) {
            option1Button.setBackgroundResource(R.color.ca_red);
        } else if (number == 2) {
            option2Button.setBackgroundResource(R.color.ca_red);
        } else if (number == 3) {
            option3Button.setBackgroundResource(R.color.ca_red);
        }
        //Make the correct one green immediately
        if (correctOption == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if (correctOption == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }

    }

    private void onCorrect(final int number) {
        //On correct, the number is added to answer history and the chosen option turns green

        ArrayList<Integer> thisEntry = new ArrayList<Integer>();
        thisEntry.add((questionHistory.get(questionHistory.size() - 1)));
        thisEntry.add(1);
        answerHistory.add(thisEntry);
        if (number == 1) {
            option1Button.setBackgroundResource(R.color.ca_green);
        } else if (number == 2) {
            option2Button.setBackgroundResource(R.color.ca_green);
        } else if (number == 3) {
            option3Button.setBackgroundResource(R.color.ca_green);
        }
        // Coins for this visit grow at once; awardArticleCoins stores the total at the end.
        sessionCoins += coins;
        // The end dialog counts the statuses in memory; the database gets its own below.
        try {
            // The in-memory status is set to 1 for the question in the entry, replacing the 2
            // written when it opened.
            questionData.getJSONObject(thisEntry.get(0) - 1).put("status", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The database write runs on its own thread and uses questionId of the open question.
        Thread save = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    database.updateQuestionStatus(articleId, String.valueOf(questionId), 1);

                } catch (Exception e) {

                }

            }
        });
        save.start();
        // Plays the coin reward animation.
        coinsAnimation.ShowAwardPoint();

    }


    /**
     * Finishes a collapse. It puts the question button, icon and coin text back, resets option
     * colours and clears questionAnimationDone. It then either stays on the article after a
     * back-close or moves to the next question.
     */
    private class AnswerRevealListener implements Animator.AnimatorListener {
        private View mVView;
        int questionNumber = 0;

        public AnswerRevealListener(View v, int questionNumber) {
            this.mVView = v;
            this.questionNumber = questionNumber;
        }

        @Override
        public void onAnimationStart(Animator animator) {
            //Do nothing
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            //Put the collapsed question back in place of its button
            mVView.clearAnimation();
            mVView.setVisibility(View.GONE);
            questionContainer.setVisibility(View.GONE);
            questionAnimationDone = false;
            if (questionNumber == 1) {
                question1Button.setVisibility(View.VISIBLE);
                questionIcon1.setVisibility(View.VISIBLE);
                coinText1.setVisibility(View.VISIBLE);
            } else if (questionNumber == 2) {
                question2Button.setVisibility(View.VISIBLE);
                questionIcon2.setVisibility(View.VISIBLE);
                coinText2.setVisibility(View.VISIBLE);
            } else if (questionNumber == 3) {
                question3Button.setVisibility(View.VISIBLE);
                questionIcon3.setVisibility(View.VISIBLE);
                coinText3.setVisibility(View.VISIBLE);
            }
            option1Button.setBackgroundResource(R.color.ca_blue);
            option2Button.setBackgroundResource(R.color.ca_blue);
            option3Button.setBackgroundResource(R.color.ca_blue);
            // After a back-close, elapsed is reset and the progress counter stopped; the timeout
            // and blink were already cancelled by checkAnswer. The question buttons and footer
            // come back, and no new question opens.
            if (answerBackPending) {
                //Closed with the back button: stay on the article
                answerBackPending = false;
                elapsed = 0;
                try {
                    progressTimer.cancel();
                } catch (Exception e) {
                    //Do nothing
                }
                question1Button.setEnabled(true);
                question2Button.setEnabled(true);
                question3Button.setEnabled(true);
                footerShadow.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
            } else {
                advanceToNextQuestion();
            }
        }


        @Override
        public void onAnimationCancel(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Runs off the UI thread. It adds the bonusCoins of each task-type-4 entry for this article to
     * the saved running total and marks those entries completed, then records homeworkBonusCoins against
     * this article.
     */
    private void awardHomeworkBonus() {

        //Add bonus coins to homeworkBonusEarned and mark the homework task completed
        Thread sessionCompletionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays "NOT SET" when the stored JSON has no HomeWorkId. That value is then
                // recorded with the coins.
                String hwId = "NOT SET";
                try {
                    JSONObject homeworkJson = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
                    JSONObject homeworkTagManagerJson = new JSONObject(Preferences.get(activity, "DAILY_HOMEWORK_TAGMANAGER", "{}"));
                    hwId = homeworkJson.getString("HomeWorkId");
                    JSONArray homeworkJsonArray = homeworkJson.getJSONArray("HW");
                    for (int i = 0; i < homeworkJsonArray.length(); i++) {
                        int gameId = Integer.valueOf(homeworkJsonArray.getJSONObject(i).getString("taskType"));
                        if (gameId == 4 && articleId.equals(String.valueOf(homeworkJsonArray.getJSONObject(i).getInt("taskNumber")))) {
                            // The running total is stored as a string. A stored "5" plus a bonus
                            // of 10 is saved as "15".
                            int homeworkBonusEarned = Integer.valueOf(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK_BONUS_EARNED", "0")) + homeworkJsonArray.getJSONObject(i).getInt("bonusCoins");
                            Preferences.put(getBaseContext(), "DAILY_HOMEWORK_BONUS_EARNED", String.valueOf(homeworkBonusEarned));
                            // Each matching task is marked completed and the whole homework JSON
                            // is written back, so onCreate will not start homework mode for this
                            // article again.
                            homeworkJson.getJSONArray("HW").getJSONObject(i).put("taskCompleted", true);
                            Preferences.put(getBaseContext(), "DAILY_HOMEWORK", homeworkJson.toString());
                            if (articleId.equals(homeworkTagManagerJson.getString("SpecialHomeWorkID")) && homeworkJson.getString("HomeWorkId").equals(homeworkTagManagerJson.getString("HomeWorkId"))) {
                                String eventLabel = "finish_" + gameId;
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Records homeworkBonusCoins as read in onCreate, whatever the loop above found,
                // and then marks the article complete.
                database.updateUserCoins(UserEarning.getUserId(getApplicationContext()), UserEarning.EarnedVia.ARTICLE_READING_BONUS, Integer.valueOf(articleId), homeworkBonusCoins, hwId);
                try {
                    database.setArticleStatus(articleId, language, 1);
                } catch (Exception e) {
                    //swallow
                }
            }
        });
        sessionCompletionThread.start();
    }

    /**
     * Starts three timers. The bar slides down the panel over readingDuration, the timeout fires
     * after readingDuration - elapsed, elapsed counts up every 50 ms, and blinking toggles every
     * 100 ms from warningTime - elapsed. With elapsed 0 the timeout comes at 20 s and blinking at
     * 17 s, about 30 toggles.
     */
    private void startQuestionTimer() {
        //Set the progress animation
        float dis = screenHeight * density * 0.7f;
        progressAnimation = new TranslateAnim(0, 0, 0, dis);
        progressAnimation.setStartOffset(0);
        progressAnimation.setDuration(readingDuration);
        progressAnimation.setFillAfter(true);
        questionTimerLayout.setVisibility(View.VISIBLE);
        questionTimerLayout.startAnimation(progressAnimation);


        //Set timer to track on the progress view
        if (readingDuration >= elapsed) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onQuestionTimeout();
                        }
                    });

                }
            }, Math.max(0, (readingDuration - elapsed)));
        }
        progressTimer = new Timer();
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer's thread and only counts, without touching views.
                elapsed += 50;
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
        }, (warningTime - elapsed >= 0 ? warningTime - elapsed : 0), 100);
    }

    /**
     * Shows the walkthrough overlay.
     */
    public void showWT(int walkthrough) {
        // The word highlight is hidden first and then shown only for walkthrough 0.
        walkThroughLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.wordHighlightWT).setVisibility(View.GONE);
        switch (walkthrough) {
            case 0:
                findViewById(R.id.wordHighlightWT).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Shows the word walkthrough when the WT_ARTICLE_WORD preference is true; the default is
     * false.
     */
    public void showWordHightlightWT() {
        boolean isFirstRun = Preferences.get(this, "WT_ARTICLE_WORD", false);
        if (isFirstRun)
            showWT(0);
    }

    // Android custom interface implementation for JS

    public class WebBrowserJSInterface {
        /**
         * Lets the page script read the WebView's current URL.
         */
        @JavascriptInterface
        public String getWebViewUrl() {
            return webView.getUrl();
        }

        /**
         * Called by the page script with the tapped span's text. Bridge calls arrive off the main
         * thread, so speech and lookup are moved to the UI thread.
         */
        @JavascriptInterface
        public void wordClicked(String data) {
          final String word =data;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CATTSUtility.speakLearningLanguageWord(word);
                    lookupWord(word);
                }
            });
        }
    }
}
