/*
 * Runs a chapter-by-chapter book reader. A chapter list is built from articleJson; picking a
 * chapter opens a bundled HTML page in a WebView, and taps on words in that page call back through
 * the JavaScript bridge named Android. Each tapped word is spoken and its meaning is shown in a
 * sliding footer. The meaning comes from the local dictionary table, or from a background server
 * request when the word is missing locally and the device is online. The static dictionaryReady
 * flag decides which path runs. onResume sets that flag when the dictionary file already exists,
 * and otherwise binds CADownloadService, whose finished download is unzipped and stored before the
 * flag is raised.
 */
package com.SyleNex.practice.ebookreading;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.download.CADownload;
import com.SyleNex.download.CADownloadService;
import com.SyleNex.landingpage.Dictionary;
import com.SyleNex.practice.articemeaning.DetailedWordMeaning;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the download listener for the dictionary archive and as a coins-animation screen whose
 * coin getters all report zero. Most fields are view references looked up once in onCreate and
 * then shared by the listeners that bindListeners attaches.
 */
public class EBookReading1 extends CoinsAnimationActivity implements CADownloadService.DownloadStateListener {
    public WebView webView;
    public ListView contentList;
    public ArrayList<HashMap<String, String>> contentData;

    public TextView meaningText;
    public ImageView articleImage;
    public RelativeLayout footerContainer;
    public ImageView listenIcon;
    public TextView wordText;
    public ImageView detailedMeaningButton;
    public LinearLayout backButton;
    public ImageView settingIcon;
    public RelativeLayout settingLayout;
    public RelativeLayout loadingLayout;
    public RelativeLayout networkErrorLayout;
    public TextView offlineButton;
    public TextView sourceButton;
    public TextView fontSizeButton;
    public LinearLayout headerGradient;
    public TextView headerTitleText;
    public SwipeRefreshLayout refreshLayout;
    public RelativeLayout fontSizeDialog;
    public LinearLayout normalFontOption;
    public LinearLayout largeFontOption;
    public LinearLayout hugeFontOption;
    public RelativeLayout walkThroughLayout;
    public RelativeLayout headerLayout;
    public LinearLayout headerShadow;
    public RelativeLayout footerLayout;
    public LinearLayout footerShadow;
    public RelativeLayout pageControlBar;
    public ImageView prevPageButton;
    public ImageView nextPageButton;
    public TextView pageNumberText;
    /**
     * Text views that applyFontSize resizes in sp; while this is null the size change is only
     * stored and announced.
     */
    public ArrayList<View> fontSizeViews;
    public Activity activity;
    public boolean footerAutoHide;
    public Timer hideTimer;
    public DatabaseInterface database;
    /**
     * The most recent server lookup. lookupWord cancels it before starting a new lookup, so only
     * the latest tap can fill the footer.
     */
    public DictionaryLookupTask lookupTask;
    /**
     * Static, so every instance of this screen shares it. onResume resets it to false and sets it
     * true only when the unpacked dictionary file exists; onDownloadFinished sets it after the
     * archive is unzipped and saved to the database.
     */
    public static boolean dictionaryReady = false;
    /**
     * The word, short meaning and detailed JSON of the current lookup. They are filled either by
     * lookupWord on a local hit or by DictionaryLookupTask, and read by the detailed-meaning
     * button.
     */
    public String selectedWord;
    public String selectedMeaning;
    public String selectedDetailedMeaning;
    public String articleName;
    public String articleKey;
    /**
     * Expected as two parts joined by ####; the literal text "null" is treated the same as no
     * source.
     */
    public String sourceText;
    public CoinsAnimation coinsAnimation;
    /**
     * Passed to coinsAnimation in onCreate; it is never assigned in this class, so it holds 0.
     */
    public int equivalentCoins;
    public String pageTitle;
    public CADownloadService downloadService;

    /**
     * Both are set in onResume and then read by the service connection and onDownloadFinished to
     * build the archive URL and the temp file name, so neither is valid before the first onResume.
     */
    public String dictionaryPath;
    public String languagePair;
    /**
     * Folder and extension pieces joined with languagePair to form the dictionary file names, e.g.
     * DICTIONARY_SAVE_PATH + "temp_" + pair + EXT_ZIP.
     */
    public static final String SAVE_PATH = "/Article Meaning/";
    public static final String DICTIONARY_SAVE_PATH = "/Dictionaries/";
    public static final String EXT_ZIP = ".zip";

    /**
     * Static, set from outside this class; the final back press shows the ad once and then clears
     * it.
     */
    public static CAAdUtility adUtility;
    public static final String BASE_PATH = Defaults.RESOURCES_BASE_PATH + "English-App/Article+Game/";

    public String defaultArticleName = "Gulliver's Travels";

    public Timer readingTimer;

    /**
     * Chapter table parsed in bindListeners. Each entry gives the list row title and an HTML file
     * name, which loadPage resolves under the bundled book folder.
     */
    public String articleJson = "{ \"data\": [{ \"title\": \"Introduction\", \"html\": \"Introduction.html\" }, "
            + "{ \"title\": \"Chapter 1\", \"html\": \"Chapter1.html\" }, "
            + "{ \"title\": \"Chapter 2\", \"html\": \"Chapter2.html\" }, "
            + "{ \"title\": \"Chapter 3\", \"html\": \"Chapter3.html\" }, "
            + "{ \"title\": \"Chapter 4\", \"html\": \"Chapter4.html\" }, "
            + "{ \"title\": \"Chapter 5\", \"html\": \"Chapter5.html\" }, "
            + "{ \"title\": \"Chapter 6\", \"html\": \"Chapter6.html\" }, "
            + "{ \"title\": \"Chapter 7\", \"html\": \"Chapter7.html\" }, "
            + "{ \"title\": \"Chapter 8\", \"html\": \"Chapter8.html\" }, "
            + "{ \"title\": \"Chapter 9\", \"html\": \"Chapter9.html\" }, "
            + "{ \"title\": \"Chapter 10\", \"html\": \"Chapter10.html\" }, "
            + "{ \"title\": \"Chapter 11\", \"html\": \"Chapter11.html\" }, "
            + "{ \"title\": \"Chapter 12\", \"html\": \"Chapter12.html\" }, "
            + "{ \"title\": \"Chapter 13\", \"html\": \"Chapter13.html\" }, "
            + "{ \"title\": \"Chapter 14\", \"html\": \"Chapter14.html\" }, "
            + "{ \"title\": \"Chapter 15\", \"html\": \"Chapter15.html\" }, "
            + "{ \"title\": \"Chapter 16\", \"html\": \"Chapter16.html\" }, "
            + "{ \"title\": \"Chapter 17\", \"html\": \"Chapter17.html\" }] }";
    public int pageIndex = 0;
    public float screenHeightDp = 0;
    public float density = 0;
    public float screenWidthDp = 0;
    /**
     * Raw x positions in pixels recorded on the WebView's down and up events; their difference
     * decides whether a swipe turns the page.
     */
    public float touchStartX;
    public float touchEndX;
    public String pendingWord = "";
    public boolean homeWork = false;
    public int pendingFontSize = 0;

    /**
     * Bound only when the dictionary file is missing. On connect it either reports a download that
     * is already running or queues a new one under a temp_ name.
     */
    public ServiceConnection downloadConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder of any other type leaves downloadService null and registers nothing.
            if (!(service instanceof CADownloadService.ServiceBinder)) {
                return;
            }

            CADownloadService.ServiceBinder binder = (CADownloadService.ServiceBinder) service;
            downloadService = binder.getService();
            // The same URL is used to query, listen to and add the download, so the service can
            // match them.
            String url = Dictionary.BASE_PATH + languagePair + EXT_ZIP;
            CADownload download = downloadService.getDownload(url);
            // When getDownload yields null, the listener calls throw NullPointerException; it is
            // swallowed, and only the addDownload call below attaches this activity.
            try {
                download.setDownloadListener(EBookReading1.this);
                download.setDownloadedBroadcastIntent(null);
            } catch (NullPointerException e) {
            }

            // While the archive is still downloading, the footer explains that the dictionary is
            // loading and hides the listen and detail icons.
            if (downloadService.isDowloading(url)) {
                //Already downloading
                //Show downloading
                wordText.setText("");
                findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_dictionary_loading_text));
                // After the GONE just above, this call leaves footerContainer visible.
                footerContainer.setVisibility(View.VISIBLE);
                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);
            } else {
                //Download the file under a temp_ name
                String downloadTempPath = DICTIONARY_SAVE_PATH + "temp_" + languagePair + EXT_ZIP;
                // Offline, only a toast is shown and nothing is queued; dictionaryReady stays
                // false until a later onResume finds the file.
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    downloadService.addDownload(url, downloadTempPath, EBookReading1.this);
                } else {
                    String errorMessage = getString(R.string.network_error_1);
                    Toast toast = Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());

                    // The special-language typeface is applied to the toast text only when
                    // Defaults returns one; the other toasts in this class follow the same
                    // pattern.
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(EBookReading1.this, toast.getView(), typeface);
                    }
                    toast.show();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so a disconnected service is not reused.
            downloadService = null;
        }
    };
    public Bitmap articleBitmap = null;

    /**
     * Reports homeWork, which starts false, to the coins base class.
     */
    @Override
    public boolean isHomeWork() {
        return homeWork;
    }

    @Override
    public void onAttachedToWindow() {
        // Sends the screen name before the base class attaches the window.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

    /**
     * Back steps through three levels. A visible footer is closed first. A hidden chapter list
     * means a chapter is open, so the chapter is unloaded and the list slides back. Otherwise the
     * screen is left: speech stops, a pending ad is shown and the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (footerLayout.getVisibility() == View.VISIBLE) {
            hideFooter();
        } else if (contentList.getVisibility() == View.GONE) {
            hideLoadingDiv();
            pageControlBar.setVisibility(View.GONE);
            // The WebView is emptied so that the chapter page is unloaded before the list returns.
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            showBookContents();
        } else {
            super.onBackPressed();
            // A null readingTimer throws here, and the catch absorbs it.
            try {
                readingTimer.cancel();
                readingTimer = null;
            } catch (Exception e) {

            }
            CATTSUtility.stopSpeakingLearningLanguageWords();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
            Log.d("BufferAds", "adUtility is " + adUtility);
            // The static is cleared after the ad is shown, so a later exit cannot show the same ad
            // again.
            if (adUtility != null) {
                Log.d("BufferAds", "adUtility showAdA: " + adUtility);
                adUtility.showAd();
                adUtility = null;
            }
            finish();
        }
    }

    /**
     * Reads screen metrics, builds a tappable-word HTML string, sets up the WebView bridge, binds
     * every view and then attaches listeners. bindListeners must come after the view lookups
     * because it uses those fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebook_reading1);
        activity = this;

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // Pixel sizes are turned into dp. For example, 1080 px across at density 3.0 gives
        // screenWidthDp 360. density is also the pixel scale for the 50 dp swipe threshold.
        density = getResources().getDisplayMetrics().density;
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;

        webView = (WebView) findViewById(R.id.myWebView);
        contentList = (ListView) findViewById(R.id.listView);
        contentData = new ArrayList<>();

        String content = "Gulliver's Travels was published in 1726; and, although it was by no means intended for them, the book was soon appropriated by the children, who have ever since continued to regard it as one of the most delightful of their story books." +
                " They cannot comprehend the occasion which provoked the book nor appreciate the satire which underlies the narrative, but they delight in the wonderful adventures, " +
                "and wander full of open-eyed astonishment into the new worlds through which the vivid and logically accurate imagination of the author so personally conducts them. And there is a " +
                "meaning and a moral in the stories of the Voyages to Lilliput and Brobdingnag which is entirely apart from the political satire they are intended to convey, a meaning and a moral which " +
                "the youngest child who can read it will not fail to seize, and upon which it is scarcely necessary for the teacher to comment.  For young children the book combines in a measure the " +
                "interest of Robinson Crusoe and that of the fairy tale; its style is objective, the narrative is simple, and the matter appeals strongly to the childish imagination. For more mature boys " +
                "and girls and for adults the interest is found chiefly in the keen satire which underlies the narrative. It appeals, therefore, to a very wide range of intelligence and taste, and can be " +
                "read with profit by the child of ten and by the young man or woman of mature years.  This edition is practically a reprint of the original (1726-27). The punctuation and capitalization have been " +
                "modernized, some archaisms changed, and the paragraphs have been made more frequent. A few passages have been omitted which would offend modern ears and are unsuitable for children's " +
                "reading, and some foot-notes have been added explaining obsolete words and obscure expressions.  As a reading book in school which must be adapted to the average mind, these stories will " +
                "be found suitable for classes from the fifth or sixth school year to the highest grade of the grammar school.";

        // replace adds a space after each period so that "end.Next" splits into two words. A
        // period already followed by a space then yields two spaces, and split gives an empty
        // token there, which becomes an empty span.
        List<String> wordList = new ArrayList<String>(Arrays.asList(content.replace(".", ". ").split(" ")));

        String pageContent = "";

        // Each word becomes a clickable span; the built page is not loaded into the WebView
        String bodyStart = "<html> <head> <title>Hello English</title> <meta http-equiv='Content-Type' content='text/html; charset=UTF-8'> <meta http-equiv='X-UA-Compatible' content='IE=edge,chrome=1'> <meta name='viewport' content='initial-scale=1,maximum-scale=1,user-scalable=no'> <meta name='apple-mobile-web-app-capable' content='yes'> <script src='js/jquery-1.10.2.min.js' type='text/javascript'></script><script>function wordClicked(_this){$('.words').css('color','#2B3E50');$(_this).css('color','#FE5C57');Android.wordClicked($(_this).text());}</script></head> <body>";
        // Each word gets a span whose onclick runs the wordClicked script in the head: it
        // recolours every word, highlights this one, and passes its text to Android.wordClicked.
        for (int i = 0; i < wordList.size(); i++) {
            pageContent += "<span class='words' style='font-size:20px;line-height:1.5em;color:#2B3E50;' onclick='wordClicked(this)'>" + wordList.get(i) + "</span> ";
        }
        String bodyEnd = "</body>";

        String html = bodyStart + pageContent + bodyEnd;
        // JavaScript must be on for the page scripts to run and reach the bridge.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The bridge is exposed under the name Android, which is the name the page scripts call,
        // as in Android.wordClicked above.
        webView.addJavascriptInterface(new WebBrowserJSInterface(), "Android");
        // Remote debugging of page contents is turned on only on KitKat or later and only while
        // debug mode is on.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT && CAUtility.isDebugModeOn) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        meaningText = findViewById(R.id.meaningTv);
        articleImage = findViewById(R.id.articleImage);
        footerContainer = findViewById(R.id.footerInnerContainer);
        listenIcon = findViewById(R.id.listenIcon);
        wordText = findViewById(R.id.wordTv);
        detailedMeaningButton = findViewById(R.id.detailedMeaningButton);
        backButton = findViewById(R.id.backButton);
        settingIcon = findViewById(R.id.settingIcon);
        settingLayout = findViewById(R.id.settingLayout);
        loadingLayout = findViewById(R.id.loading_layout);
        networkErrorLayout = findViewById(R.id.networkerror_layout);
        offlineButton = findViewById(R.id.offlineButton);
        sourceButton = findViewById(R.id.sourceButton);
        fontSizeButton = findViewById(R.id.fontSizeButton);
        headerGradient = findViewById(R.id.headerGradient);
        headerTitleText = findViewById(R.id.articleTitleInHeader);
        refreshLayout = findViewById(R.id.pullToRefreshInLoading);
        fontSizeDialog = findViewById(R.id.fontSizeDialogBox);
        normalFontOption = findViewById(R.id.normalFont);
        largeFontOption = findViewById(R.id.largeFont);
        hugeFontOption = findViewById(R.id.hugeFont);
        walkThroughLayout = findViewById(R.id.walkThroughLayout);
        headerLayout = findViewById(R.id.header);
        headerShadow = findViewById(R.id.header_shadow);
        footerLayout = findViewById(R.id.footer);
        footerShadow = findViewById(R.id.footer_shadow);
        pageControlBar = findViewById(R.id.pageControlBar);
        prevPageButton = findViewById(R.id.prevPage);
        nextPageButton = findViewById(R.id.nextPage);
        pageNumberText = findViewById(R.id.pageNumber);

        // Shows the default book title until a chapter is picked.
        setHeaderTitle();

        bindListeners();
        database = new DatabaseInterface(this);
        coinsAnimation = new CoinsAnimation(this, this);
        // No coins are earned here, so the animation only shows equivalentCoins, which is 0.
        coinsAnimation.updateEquivalentCoins(equivalentCoins);

        // On tablets the footer height is rescaled from a 60 dp base with factor 1.5 through
        // CAUtility.setViewHeight.
        if (CAUtility.isTablet(this)) {
            CAUtility.setViewHeight(this, footerLayout, density * 60, 1.5f);
        }
    }

    /**
     * This reading screen awards no coins, so each coin getter returns 0.
     */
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
    public int getLastHighestEarnedCoins() {
        return 0;
    }

    public class WebBrowserJSInterface {

        public WebBrowserJSInterface() {
        }

        @JavascriptInterface
        public String getWebViewUrl() {
            return webView.getUrl();
        }

        /**
         * Speaks the word, then holds the footer open during the lookup. footerAutoHide is turned
         * off before the five-second timer restarts, so the timer does nothing until a lookup
         * result turns the flag back on and schedules again.
         */
        @JavascriptInterface
        public void wordClicked(final String word) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CATTSUtility.speakLearningLanguageWord(word);
                    footerAutoHide = false;
                    scheduleAutoHide();
                    if (footerLayout.getVisibility() != View.VISIBLE) {
                        showFooter();
                    }
                    lookupWord(word.trim());
                }
            });
        }

        /**
         * The page script supplies the number; only the label changes here.
         */
        @JavascriptInterface
        public void updatePageNumber(final int pageNumber) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pageNumberText.setText("Page " + pageNumber);
                }
            });
        }

        /**
         * Called by the page once it has rendered. It ends the loading state that loadPage started
         * and reveals the previous and next controls.
         */
        @JavascriptInterface
        public void pageLoaded() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoadingDiv();
                    pageControlBar.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Maps the stored font choice to a scale for the page script. For example, a stored 2
         * returns 1.3, a stored 3 returns 4.0, and 1 or any other value returns 1.0.
         */
        @JavascriptInterface
        public float getFontScaleFactor() {
            int fontSize = Preferences.get(getApplicationContext(), "ARTICLE_FONT_SIZE", 1);
            float scale = 1.0f;
            // The choice is stored as 1, 2 or 3 (applyFontSize).
            if (fontSize != 1) {
                if (fontSize == 2) {
                    scale = 1.3f;
                } else if (fontSize == 3) {
                    scale = 4.0f;
                }
            }
            return scale;
        }

    }

    /**
     * Opens a chapter. The list slides out to the left and the WebView slides in from the right,
     * the header hides and the loading view shows until the page calls pageLoaded. The list
     * becomes GONE only when its animation ends, and onBackPressed relies on that state to know a
     * chapter is open.
     */
    public final void loadPage(String pageSrc) {
        hideHeader();
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_out);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                contentList.clearAnimation();
                contentList.setVisibility(View.GONE);
            }
        });
        contentList.startAnimation(anim);

        Animation anim_ = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
        anim_.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                webView.clearAnimation();
            }
        });

        webView.startAnimation(anim_);
        showLoadingDiv();
        webView.loadUrl("file:///android_asset/Ebooks/book1/" + pageSrc);
    }


    /**
     * Reverses loadPage. It hides the page controls, resets the page label and header title, shows
     * the header, slides the list back in from the left and the WebView out to the right.
     */
    public final void showBookContents() {
        pageControlBar.setVisibility(View.GONE);
        pageNumberText.setText("Page 1");
        setHeaderTitle();
        showHeader();
        Animation anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.left_in);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                contentList.clearAnimation();
                contentList.setVisibility(View.VISIBLE);
            }
        });
        // The list is made visible before its animation starts, so the slide-in can be seen.
        contentList.setVisibility(View.VISIBLE);
        contentList.startAnimation(anim);

        Animation anim_ = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);

        anim_.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                webView.clearAnimation();
            }
        });

        webView.startAnimation(anim_);
    }

    /**
     * The adapter also serves as the item click listener, so rows and clicks share one view of
     * contentData.
     */
    public final void setupContentList() {
        ContentListAdapter adapter = new ContentListAdapter();
        contentList.setAdapter(adapter);
        contentList.setOnItemClickListener(adapter);
    }

    /**
     * Adapts contentData, the parsed chapter maps each holding "title" and "html".
     */
    public class ContentListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        @Override
        public int getCount() {
            return contentData.size();
        }

        @Override
        public HashMap<String, String> getItem(int position) {
            return contentData.get(position);
        }

        /**
         * Ids come from the map's hashCode, so two rows with the same title and html would share
         * an id.
         */
        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; only the title and the colour are reset for each position.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.listview_article_content_row, parent, false);

            LinearLayout taskLayout = (LinearLayout) convertView.findViewById(R.id.task_layout);
            RelativeLayout imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);

            TextView text = (TextView) convertView.findViewById(R.id.text);
            text.setText(getItem(position).get("title"));

            // Colours repeat every four rows. For example, position 5 gives 5 % 4 = 1, which is
            // red.
            int modulo = position % 4;

            if (modulo == 0) {
                // Yellow
                imageLayout.setBackgroundResource(R.color.ca_yellow);
            } else if (modulo == 1) {
                // Red
                imageLayout.setBackgroundResource(R.color.ca_red);
            } else if (modulo == 2) {
                // Purple
                imageLayout.setBackgroundResource(R.color.ca_purple);
            } else if (modulo == 3) {
                // Light Blue
                imageLayout.setBackgroundResource(R.color.ca_light_blue);
            }

            return convertView;
        }

        /**
         * The chapter title replaces the book title in the header until showBookContents resets
         * it.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            loadPage(getItem(i).get("html"));
            headerTitleText.setText(getItem(i).get("title"));
        }
    }

    /**
     * Shows the loading layout at once but starts the refresh spinner only after 500 ms. The
     * spinner start is posted onto refreshLayout's queue so it runs after the view is laid out.
     */
    public final void showLoadingDiv() {
        loadingLayout.setVisibility(View.VISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.post(new Runnable() {

                    @Override
                    public void run() {
                        refreshLayout.setRefreshing(true);
                    }
                });
            }
        }, 500);
    }

    /**
     * Only the layout is hidden; the spinner's refreshing state is left as it is.
     */
    public final void hideLoadingDiv() {
        loadingLayout.setVisibility(View.GONE);
    }

    public final void setHeaderTitle() {
        headerTitleText.setText(defaultArticleName);
    }

    /**
     * Wires every listener and also fills contentData from articleJson. It runs once from
     * onCreate; a second call would append each chapter again.
     */
    public final void bindListeners() {

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap passes through to the page, while a horizontal swipe turns the page once
                // the finger lifts.
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        touchEndX = event.getX();

                        float deltaX = touchEndX - touchStartX;
                        System.out.println("ebookreader deltaX: " + deltaX);
                        webView.setScrollX((int) deltaX);
                        // The threshold is 50 dp in pixels. At density 2 it is 100 px, so deltaX
                        // 150 goes to the previous page, -150 goes to the next page, and 60 snaps
                        // back.
                        if (deltaX > density * 50) {
                            prevPageButton.callOnClick();
                            return true;
                        } else if (deltaX < density * -50) {
                            nextPageButton.callOnClick();
                            return true;
                        } else
                            webView.scrollTo(0, 0);
                        break;
                }

                // Move events are consumed so that the WebView does not scroll during a drag. Down
                // events and short up events return false, so taps still reach the page's click
                // handlers.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        });

        // If an entry fails to parse, the chapters read before it stay in contentData and the list
        // shows only those.
        try {
            JSONArray contentArray = new JSONObject(articleJson).getJSONArray("data");
            for (int i = 0; i < contentArray.length(); i++) {
                HashMap<String, String> item = new HashMap<>();
                item.put("title", contentArray.getJSONObject(i).getString("title"));
                item.put("html", contentArray.getJSONObject(i).getString("html"));
                contentData.add(item);
            }
        } catch (JSONException e) {
            // The list adapter is set even when parsing stopped early.
            e.printStackTrace();
        }

        setupContentList();

        // Replays the word shown in the footer and restarts the hide timer, so listening keeps the
        // footer up a little longer.
        listenIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleAutoHide();
                CATTSUtility.speakLearningLanguageWord(wordText.getText().toString());
            }
        });

        // Dims the icon while it is pressed. Returning false lets the click listener above still
        // fire.
        listenIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN || motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    listenIcon.setAlpha(0.5f);
                } else {
                    listenIcon.setAlpha(1f);
                }

                return false;
            }
        });

        // The word and meaning travel as intent extras. The detailed JSON goes through the static
        // DetailedWordMeaning.data and is null after a local-dictionary hit, because lookupWord
        // clears it first and only the server path refills it.
        detailedMeaningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("word", selectedWord);
                bundle.putString("meaning", selectedMeaning);
                DetailedWordMeaning.data = selectedDetailedMeaning;
                Intent intent = new Intent(EBookReading1.this, DetailedWordMeaning.class);
                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The three options store 1, 2 and 3, the values that getFontScaleFactor and
        // updateFontSizeRadios read back.
        normalFontOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFontSize(1);
            }
        });

        largeFontOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFontSize(2);
            }
        });

        hugeFontOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFontSize(3);
            }
        });

        findViewById(R.id.cancelFontSizeDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontSizeDialog.setVisibility(View.GONE);
            }
        });

        // An empty click listener makes the dialog consume taps, so they do not reach the views
        // behind it; the same is done for settingLayout and the source dialog's inner container.
        fontSizeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The database write runs off the main thread, and saveArticleOffline posts its toast back
        // to the UI thread.
        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.GONE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        saveArticleOffline();
                    }
                }).start();
            }
        });

        sourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.GONE);
                showSourceDialog();
            }
        });

        fontSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingLayout.setVisibility(View.GONE);
                updateFontSizeRadios();
            }
        });


        // Any touch on this view closes the settings menu. Returning false lets the touch carry on
        // to other handlers.
        findViewById(R.id.touchScreen).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                settingLayout.setVisibility(View.GONE);
                return false;
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                settingLayout.setVisibility(View.VISIBLE);
            }
        });

        footerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFooter();
            }
        });

        // Turning pages is left to the page script's showPrevPage and showNextPage. After 300 ms
        // the scroll is reset to the origin so the new page starts at the top-left.
        prevPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:showPrevPage()");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.scrollTo(0, 0);
                    }
                }, 300);
            }
        });

        nextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl("javascript:showNextPage()");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        webView.scrollTo(0, 0);
                    }
                }, 300);
            }
        });

    }

    /**
     * Runs on a worker thread. A positive row result counts as saved; zero, a negative value or an
     * exception, which leaves the result at 0, shows the error toast instead.
     */
    public final void saveArticleOffline() {
        int articleContent = 0;

        try {
            articleContent = database.setArticleContent(articleKey, pageTitle, articleName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both outcomes are posted with runOnUiThread because toasts and view changes need the
        // main thread.
        if (articleContent > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "Saved Offline", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(EBookReading1.this, toast.getView(), typeface);
                    }
                    toast.show();
                    settingLayout.setVisibility(View.GONE);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getApplicationContext(), "Error. Try again.", Toast.LENGTH_SHORT);
                    CAUtility.setToastStyling(toast, getApplicationContext());
                    Typeface typeface = Defaults.getSpecialLanguageTypeface(getApplicationContext());
                    if (typeface != null) {
                        CAUtility.setFontToAllTextView(EBookReading1.this, toast.getView(), typeface);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * Opens the font dialog with the stored choice marked. All three radios are first reset to
     * unchecked at alpha 0.54, then the stored option is checked at full alpha. A stored value
     * outside 1 to 3 leaves none of them checked.
     */
    public final void updateFontSizeRadios() {
        int currentSize = Preferences.get(this, "ARTICLE_FONT_SIZE", 1);
        ImageView normalFontRadio = findViewById(R.id.normalFontRadio);
        ImageView largeFontRadio = findViewById(R.id.largeFontRadio);
        ImageView hugeFontRadio = findViewById(R.id.hugeFontRadio);
        normalFontRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        largeFontRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        hugeFontRadio.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
        normalFontRadio.setAlpha(0.54f);
        largeFontRadio.setAlpha(0.54f);
        hugeFontRadio.setAlpha(0.54f);
        if (currentSize == 1) {
            normalFontRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            normalFontRadio.setAlpha(1f);
        } else if (currentSize == 2) {
            largeFontRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            largeFontRadio.setAlpha(1f);
        } else if (currentSize == 3) {
            hugeFontRadio.setImageResource(R.drawable.ic_radio_button_checked_green_24dp);
            hugeFontRadio.setAlpha(1f);
        }
        fontSizeDialog.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the choice before anything else, so the page's next getFontScaleFactor call sees it.
     * It then resizes fontSizeViews in sp: 1 gives Normal at 16, 2 gives Large at 19, and 3 gives
     * Huge at 21. Any other value is still stored but is announced as Normal at 16.
     */
    public final void applyFontSize(int size) {
        Preferences.put(EBookReading1.this, "ARTICLE_FONT_SIZE", size);
        String name = "Normal";
        int fontSize = 16;
        switch (size) {
            case 1:
                name = "Normal";
                fontSize = 16;
                break;
            case 2:
                name = "Large";
                fontSize = 19;
                break;
            case 3:
                name = "Huge";
                fontSize = 21;
                break;
        }
        if (fontSizeViews != null) {
            for (int i = 0; i < fontSizeViews.size(); i++) {
                ((TextView) fontSizeViews.get(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            }
        }
        fontSizeDialog.setVisibility(View.GONE);
        Toast toast = Toast.makeText(EBookReading1.this, "Font size changed to " + name, Toast.LENGTH_SHORT);
        CAUtility.setToastStyling(toast, EBookReading1.this);
        Typeface typeface = Defaults.getSpecialLanguageTypeface(EBookReading1.this);
        if (typeface != null) {
            CAUtility.setFontToAllTextView(EBookReading1.this, toast.getView(), typeface);
        }
        toast.show();
    }

    /**
     * Appends each source part to the label text already in the dialog. For example, "A####B" puts
     * A after the first label and B after the second. The OK button and taps outside the inner box
     * both close it.
     */
    public final void showSourceDialog() {
        if (!"null".equals(sourceText) && sourceText != null) {
            String[] sources = sourceText.split("####");
            TextView textView1 = findViewById(R.id.sourceDialogText1);
            TextView textView2 = findViewById(R.id.sourceDialogText2);
            textView1.setText(textView1.getText() + sources[0]);
            textView2.setText(textView2.getText() + sources[1]);
        }
        findViewById(R.id.okSourceDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.sourceDialogBox).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.sourceDiaologInnerContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.sourceDialogBox).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.sourceDialogBox).setVisibility(View.GONE);
            }
        });

        findViewById(R.id.sourceDialogBox).setVisibility(View.VISIBLE);
    }

    /**
     * measure(0, 0) measures the header with unspecified size, so its height is known even while
     * it is GONE. The header and its shadow then slide down from minus that height over 300 ms.
     */
    public final void showHeader() {
        headerLayout.measure(0, 0);
        TranslateAnimation anim = new TranslateAnim(0, 0, -headerLayout.getMeasuredHeight(), 0);
        anim.setFillAfter(true);
        anim.setDuration(300);
        headerLayout.startAnimation(anim);
        headerLayout.setVisibility(View.VISIBLE);

        TranslateAnimation shadowAnim = new TranslateAnim(0, 0, -headerLayout.getMeasuredHeight(), 0);
        shadowAnim.setFillAfter(true);
        shadowAnim.setDuration(300);

        headerShadow.startAnimation(shadowAnim);
        headerShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Slides the header and shadow up by the header's measured height and sets each one GONE when
     * its own animation ends. The shadow is set visible first so its slide can be seen.
     */
    public final void hideHeader() {
        headerLayout.measure(0, 0);
        TranslateAnimation anim = new TranslateAnim(0, 0, 0, -headerLayout.getMeasuredHeight());
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                headerLayout.clearAnimation();
                headerLayout.setVisibility(View.GONE);
            }
        });
        headerLayout.startAnimation(anim);

        TranslateAnimation shadowAnim = new TranslateAnim(0, 0, 0, -headerLayout.getMeasuredHeight());
        shadowAnim.setFillAfter(true);
        shadowAnim.setDuration(300);
        shadowAnim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                headerShadow.clearAnimation();
                headerShadow.setVisibility(View.GONE);
            }
        });

        headerShadow.startAnimation(shadowAnim);
        headerShadow.setVisibility(View.VISIBLE);
    }

    /**
     * Opening the footer also brings back the header. The footer slides up from its own height
     * below, and its shadow appears only once the slide has finished.
     */
    public final void showFooter() {
        showHeader();
        footerLayout.measure(0, 0);
        TranslateAnimation anim = new TranslateAnim(0, 0, footerLayout.getMeasuredHeight(), 0);
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                footerShadow.setVisibility(View.VISIBLE);
            }
        });
        footerLayout.startAnimation(anim);
        footerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Always hides the header and cancels the auto-hide timer, even when the footer is already
     * GONE and the method returns early.
     */
    public final void hideFooter() {
        hideHeader();

        if (hideTimer != null) {
            hideTimer.cancel();
        }
        if (footerLayout.getVisibility() == View.GONE) {
            return;
        }
        footerLayout.measure(0, 0);
        TranslateAnimation anim = new TranslateAnim(0, 0, 0, footerLayout.getMeasuredHeight());
        anim.setFillAfter(true);
        anim.setDuration(300);
        anim.setAnimationListener(new CAAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                footerLayout.clearAnimation();
                footerLayout.setVisibility(View.GONE);
            }
        });
        footerLayout.startAnimation(anim);
        // The footer shadow disappears at once instead of sliding with the footer.
        footerShadow.setVisibility(View.GONE);
    }

    /**
     * One pending hide at a time. A cancelled Timer cannot be reused, so a new one is made on each
     * call. After 5000 ms the hide runs on the UI thread and only if footerAutoHide is true at
     * that moment, so turning the flag off holds the footer open.
     */
    public final void scheduleAutoHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (footerAutoHide) {
                            hideFooter();
                        }
                    }
                });
            }
        }, 5000);
    }

    /**
     * Chooses among four outcomes. If the dictionary is not ready, a loading notice is shown. On a
     * local hit, the meaning is shown at once. On a local miss while online, a server lookup
     * starts. On a local miss while offline, a no-meaning notice is shown. Every outcome except
     * the server lookup and the skipped word "the" turns auto-hide on.
     */
    public final void lookupWord(String word) {
        // Cleared first so that the detail screen cannot receive data left over from the previous
        // word.
        selectedDetailedMeaning = null;
        System.out.println("ebookreader 1");
        if (dictionaryReady) {
            System.out.println("ebookreader 2");
            // Cancelling the earlier server lookup keeps its late reply from overwriting this
            // word.
            if (lookupTask != null) {
                lookupTask.cancel(true);
            }
            // The key is lower-cased and stripped of the listed punctuation before the table is
            // queried in fromLanguage. For example, "Travels," becomes "travels".
            System.out.println("ebookreader 3");
            //Lookup the local dictionary database for meaning
            String meaning = database.getDictionaryMeaningFromTable(word.toLowerCase(Locale.US).replaceAll("[\n\r\n\t?'\"!:;,.]", ""), Defaults.getInstance(this).fromLanguage);
            Log.d("OriyaDict", "The meaning is" + meaning);
            // A null result means the word is missing locally; the server is tried only when a
            // connection exists.
            if (meaning == null) {
                if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                    //Do look up on the Server only if local meaning is not found
                    System.out.println("ebookreader 5:" + meaning);
                    Log.d("OriyaDict", "Connected o the iternet");
                    String wordMean = word.toLowerCase(Locale.US).replaceAll("[\n\r\n\t?'\"!:;,.]", "");
                    try {
                        // URL decoding turns percent escapes into characters and a plus sign into
                        // a space.
                        wordMean = URLDecoder.decode(wordMean, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    System.out.println("ebookreader wordText: " + wordMean);
                    // For "the", the no-meaning notice is shown and the method returns without
                    // turning auto-hide on, so the footer stays until the user closes it.
                    if (wordMean.equalsIgnoreCase("the")) {
                        wordText.setText("");
                        findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                        footerContainer.setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                        listenIcon.setVisibility(View.GONE);
                        detailedMeaningButton.setVisibility(View.GONE);
                        return;
                    }


                    System.out.println("ebookreader 6:" + wordMean);

                    // The footer shows a loading notice and hides its icons while the server
                    // request runs.
                    wordText.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    footerContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_loading_text));
                    footerContainer.setVisibility(View.GONE);
                    listenIcon.setVisibility(View.GONE);
                    detailedMeaningButton.setVisibility(View.GONE);
                    // A new task is made for each lookup because an AsyncTask runs only once. The
                    // thread-pool executor lets it run in parallel with other AsyncTasks instead
                    // of waiting on the default serial queue.
                    lookupTask = new DictionaryLookupTask();
                    if (Build.VERSION.SDK_INT >= 11)
                        lookupTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wordMean);
                    else
                        lookupTask.execute(wordMean);

                } else {
                    // Offline with no local meaning: the no-meaning notice is shown and the footer
                    // hides after five seconds.
                    System.out.println("ebookreader 6:" + meaning);
                    Log.d("OriyaDict", "Else of all");
                    wordText.setText("");
                    findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                    footerContainer.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                    listenIcon.setVisibility(View.GONE);
                    detailedMeaningButton.setVisibility(View.GONE);
                    footerAutoHide = true;
                    scheduleAutoHide();
                }
            } else {
                // Local hit: the word and meaning are both URL-decoded, then shown and kept as the
                // selection. The detailed meaning stays null on this path.
                System.out.println("ebookreader 4:" + meaning);
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                footerContainer.setVisibility(View.VISIBLE);
                String wordText_ = word.toLowerCase(Locale.US).replaceAll("[\n\r\n\t?'\"!:;,.]", "");
                Log.d("OriyaDict", "The word is " + wordText_);
                try {
                    wordText_ = URLDecoder.decode(wordText_, "UTF-8");
                    meaning = URLDecoder.decode(meaning, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                wordText.setText(wordText_);
                ((TextView) findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
                meaningText.setText(meaning);
                selectedWord = wordText_;
                selectedMeaning = meaning;
                listenIcon.setVisibility(View.VISIBLE);
                detailedMeaningButton.setVisibility(View.VISIBLE);
                footerAutoHide = true;
                scheduleAutoHide();
            }

        } else {
            // The dictionary is still downloading or unpacking, so only a loading notice is shown
            // and the footer auto-hides.
            System.out.println("ebookreader 7:" + null);
            wordText.setText("");
            findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
            footerContainer.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_dictionary_loading_text));
            footerContainer.setVisibility(View.VISIBLE);
            listenIcon.setVisibility(View.GONE);
            detailedMeaningButton.setVisibility(View.GONE);
            footerAutoHide = true;
            scheduleAutoHide();
        }
    }


    /**
     * Fetches a meaning from the server for one word. The selected fields are written on the
     * background thread and read in onPostExecute on the UI thread.
     */
    public class DictionaryLookupTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... strings) {

            // A task cancelled before it starts returns null without a request.
            if (isCancelled()) {
                return null;
            }
            selectedDetailedMeaning = null;
            String meaning = null;
            String wordText = strings[0];
            String word = wordText;
            try {
                ArrayList<CAServerParameter> serverParams = new ArrayList<>();
                serverParams.add(new CAServerParameter("word", wordText));
                serverParams.add(new CAServerParameter("dictionary", "true"));
                serverParams.add(new CAServerParameter("search_category", "EBOOK"));
                serverParams.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));

                // Blocking request with the word, dictionary=true, search_category EBOOK and the
                // fromLanguage. The reply must hold a "success" object with "meaning" and may hold
                // a "data" object.
                String wordData = CAServerInterface.callPHPActionSync(EBookReading1.this, "getWordDataNew", serverParams);
                // Checked again after the blocking call. A lookup replaced by a newer tap then
                // returns null before it sets any of the selected fields.
                if (isCancelled()) {
                    return null;
                }
                JSONObject jsonObject = new JSONObject(wordData);
                Log.d("OriyaDict", "JSON is " + jsonObject);
                // A reply without a "success" object falls through to the final return of null.
                if (jsonObject.has("success") &&
                        jsonObject.get("success") instanceof JSONObject) {
                    meaning = jsonObject.getJSONObject("success").getString("meaning");

                    Log.i("OriyaDict", "meaning = " + meaning);
                    try {
                        word = URLDecoder.decode(wordText, "UTF-8");
                        meaning = URLDecoder.decode(meaning, "UTF-8");
                        Log.i("OriyaDict", "after decode meaning = " + meaning);
                        // The detailed JSON is kept only when "data" exists, is not the literal
                        // text "null", and is an object; it is stored as a string and then
                        // URL-decoded.
                        if (jsonObject.getJSONObject("success").has("data") &&
                                !"null".equals(jsonObject.getJSONObject("success").getString("data")) &&
                                jsonObject.getJSONObject("success").getJSONObject("data") instanceof JSONObject) {
                            selectedDetailedMeaning = jsonObject.getJSONObject("success").getJSONObject("data").toString();
                            selectedDetailedMeaning = URLDecoder.decode(selectedDetailedMeaning, "UTF-8");
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // selectedWord and selectedMeaning are set only once a meaning has been
                    // parsed, and onPostExecute shows them.
                    selectedWord = word;
                    selectedMeaning = meaning;
                    return selectedMeaning;
                }
            } catch (JSONException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            } catch (IOException e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            // A JSON error, an IO error or a reply without success all end here, and onPostExecute
            // then shows the no-meaning notice.
            return null;
        }

        /**
         * A cancelled task gets onCancelled instead of this call, so a replaced lookup never
         * touches the footer. A non-empty meaning fills the footer; null or empty shows the
         * no-meaning notice. Both cases then turn auto-hide on.
         */
        @Override
        public void onPostExecute(String meaning) {
            if (meaning != null && meaning.length() > 0) {
                //Meaning found
                findViewById(R.id.meaning_instruction).setVisibility(View.GONE);
                footerContainer.setVisibility(View.VISIBLE);
                wordText.setText(selectedWord);
                ((TextView) findViewById(R.id.equals_to_sign)).setText(getString(R.string.equalsto_sign));
                meaningText.setText(selectedMeaning);
                listenIcon.setVisibility(View.VISIBLE);
                detailedMeaningButton.setVisibility(View.VISIBLE);
            } else {
                //Meaning not found
                wordText.setText("");
                findViewById(R.id.meaning_instruction).setVisibility(View.VISIBLE);
                footerContainer.setVisibility(View.GONE);
                ((TextView) findViewById(R.id.meaning_instruction)).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                listenIcon.setVisibility(View.GONE);
                detailedMeaningButton.setVisibility(View.GONE);
            }
            footerAutoHide = true;
            scheduleAutoHide();
        }
    }

    // Downloader

    @Override
    public void onDownloadStarted() {

    }

    @Override
    public void onDownloadProgressUpdate(Float progress) {

    }

    /**
     * Runs off the main thread. It unzips the temp archive into dictionaryPath, saves the whole
     * dictionary to the database, and only then raises dictionaryReady, so lookups never query a
     * half-filled table.
     */
    @Override
    public void onDownloadFinished(CADownload download) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This must match the temp_ name given to addDownload in the service connection.
                String zipFile = dictionaryPath + "temp_" + languagePair + EXT_ZIP;

                FileUnzipper unzipper = new FileUnzipper(zipFile, dictionaryPath, false);
                unzipper.unzip();

                //Now save it to DB
                database.SaveCompleteDictionary(Defaults.getInstance(getApplicationContext()).fromLanguage);

                dictionaryReady = true;
            }

        }).start();
    }

    /**
     * Picks the message from the error text. "STATE_FAIL_CANCELLED" shows nothing. A null message
     * or "STATE_FAIL_NETWORK" shows the network message. Any other text shows the general failure
     * message.
     */
    @Override
    public void onDownloadFailed(Throwable error) {
        Log.i("EBookDownload", "failed: " + error);
        String state = error.getLocalizedMessage();
        boolean isCanceled = false;
        if (state != null && state.equals("STATE_FAIL_CANCELLED")) {
            isCanceled = true;
        }

        if (!isCanceled) {
            String errMsg;
            if (state != null && !state.equals("STATE_FAIL_NETWORK")) {
                errMsg = getString(R.string.downloadable_lesson_download_failed_other);
            } else {
                errMsg = getString(R.string.downloadable_lesson_download_failed_network);
            }
            Toast downloadFailedToast = Toast.makeText(this, errMsg, Toast.LENGTH_SHORT);
            CAUtility.setToastStyling(downloadFailedToast, getApplicationContext());
            Typeface typeface = Defaults.getSpecialLanguageTypeface(this);
            if (typeface != null) {
                CAUtility.setFontToAllTextView(this, downloadFailedToast.getView(), typeface);
            }
            downloadFailedToast.show();
        }
    }

    /*
     * Update UserWordList
     * */
    public void updateUserWordList(String word, String meaning, String source) {
        // Saves the word under the source label "DICTIONARY" through a fresh DatabaseInterface.
        // Failures are swallowed and printed only in debug mode.
        try {
            DatabaseInterface myDb = new DatabaseInterface(this);
            myDb.addOrUpdateUserWords(this, word, meaning, source, "DICTIONARY");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
    }

    /**
     * Each resume rechecks the dictionary, so the flag reflects the files present now. When the
     * JSON file is missing, the service is started, which keeps it running past unbind, and bound
     * so downloadConnection can start or report the download.
     */
    @Override
    public void onResume() {
        super.onResume();

        //Download dictionary if not present already
        dictionaryReady = false;
        String fromLanguage = Defaults.getInstance(this).fromLanguage;
        String toLanguage = Defaults.getInstance(this).toLanguage;

        // For example, toLanguage "French" and fromLanguage "English" give "french_to_english".
        // That pair names both the archive URL and the saved JSON file.
        languagePair = toLanguage.toLowerCase(Locale.US) + "_to_" + fromLanguage.toLowerCase(Locale.US);
        dictionaryPath = getFilesDir() + DICTIONARY_SAVE_PATH;
        File savedFile = new File(dictionaryPath + languagePair + ".json");
        if (savedFile.exists()) {
            //Already present
            dictionaryReady = true;
        } else {
            dictionaryReady = false;
            Intent intent = new Intent(this, CADownloadService.class);
            startService(intent);
            bindService(intent, downloadConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinding throws IllegalArgumentException when nothing was bound, as after a resume that
     * found the dictionary already present, and that exception is ignored.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            unbindService(downloadConnection);
        } catch (IllegalArgumentException e) {
        }
    }
}
