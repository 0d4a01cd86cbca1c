package com.SyleNex.practice.newsarticlemeaning;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CustomLog;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.TranslateAnim;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.Practice;
import com.SyleNex.settings.defaults.Defaults;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.helloenglish.ielts.R;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one news article from the JSON passed in its arguments: the header image, a WebView whose
 * body is loaded by ContentLoadTask, the relative publish time, share links and the quiz and coin
 * views. Homework bonus state is also read from preferences here.
 */
public class NewsArticleContentFragment extends Fragment {
    /**
     * This is static, so every instance of the fragment shares one value.
     */
    public static boolean isDataLoaded;
    public FirebaseAnalytics firebaseAnalytics;
    public String APP_URI;
    public Uri BASE_URL;
    public LinearLayout imageGradient;
    public RelativeLayout questionOuterContainer;
    public LinearLayout touchScreen;
    public Button question1Button;
    public TextView articleSourceView;
    public Button question2Button;
    public TextView bodyTitleText;
    public ContentLoadTask loadTask;
    public Button question3Button;
    public TextView closeButton;
    public ImageView imageIcon1;
    public RelativeLayout popupLayout;
    public ImageView imageIcon2;
    public RelativeLayout sourceDialogInnerContainer;
    public ImageView imageIcon3;
    public TextView coinsWonText;
    public TextView textLabel1;
    public TextView closeCoinsText;
    public TextView textLabel2;
    public RelativeLayout coinsPopupLayout;
    public TextView textLabel3;
    public RelativeLayout coinsPopupContent;
    public RelativeLayout quizLayout;
    public String newsArticleJSONString;
    public LinearLayout questionLayout1;
    public JSONObject newsArticleJSON;
    public LinearLayout questionLayout2;
    public TextView titleMeaning;
    public LinearLayout questionLayout3;
    public TextView equalsSignText;
    public RelativeLayout sliderLayout;
    public TextView articleBeforeReadText;
    public LinearLayout navigationBar;
    public TextView articleAfterReadText;
    public TextView questionViewText;
    public TextView articleTitleInHeaderSingleLine;
    public Button optionButton1;
    public Button optionButton2;
    public View root;
    public Button optionButton3;
    public TextView closeQuestion;
    public TextView titleText;
    public LinearLayout flowLayout;
    public ScrollView scrollView;
    public RelativeLayout footerLayout;
    public WebView webView;
    public TextView articleTextView;
    public LinearLayout footerShadow;
    public ScrollView shareInnerLayout;
    public TextView articleTitleText;
    public ArrayList<ArrayList<Integer>> answerHistory;
    public LinearLayout whatsapp;
    public TextView meaningTv;
    public ArrayList<Integer> answerIds;
    public LinearLayout messenger;
    public ImageView articleImage;
    public Timer autoScrollTimer;
    public LinearLayout sms;
    public RelativeLayout footerInnerContainer;
    public LinearLayout email;
    public ImageView listenIcon;
    public LinearLayout twitter;
    public TextView wordTv;
    public LinearLayout facebook;
    public ImageView detailedMeaningButton;
    public LinearLayout backButton;
    public int selectedTab;
    public ImageView settingIcon;
    public TextView articleTime;
    public LinearLayout headerGradient;
    public int coinCount;
    public TextView articleTitleInHeader;
    public RelativeLayout shareContentLayout;
    public String articleBody;
    public ImageView whatsAppShare;
    public DatabaseInterface databaseInterface;
    public ImageView facebookShare;
    public String activityId;
    public JSONArray coinsStatusArray;
    public ImageView twitterShare;
    public String language;
    public String sourceInfo;
    public TranslateAnim slideAnim;
    public RelativeLayout viewLayout;
    public RelativeLayout shareLayout;
    public int coinsPerQuestion;
    public RelativeLayout loading_layout;
    public TextView viewCount;
    public RelativeLayout fontSizeDialogBox;
    public LinearLayout relatedNewsLayout;
    public String articleLink;
    public LinearLayout normalFont;
    public String articleLinkText;
    public LinearLayout largeFont;
    public LinearLayout networkErrorLayout;
    public LinearLayout hugeFont;
    public TextView tryAgainButton;
    public ArrayList<String> difficultWords;
    public String articleTitle = "Article Title";
    public float screenHeightDp = 0.0F;
    public float density = 0.0F;
    public float screenWidthDp = 0.0F;
    public String imageFileName = "";
    public boolean isBonus = false;
    public int bonusCoins = 0;
    public boolean isRevisionBonus = false;
    public boolean calledFromPractice = false;
    public boolean calledFromBookmark = false;
    public boolean isLinkAvailable = false;
    /**
     * This stays a single space when the article has no id, because only the id branch below
     * replaces it.
     */
    public String APP_LINK_URI = " ";
    public String completedCount = "0";
    public String analyticsFlag = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_news_article_content_slide, container, false);
        // getActivity() can be null once the fragment is detached, so leave before the display and
        // resource lookups use it.
        if (!isAdded()) return root;
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        BASE_URL = Uri.parse("https://app.example/news/");
        firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        density = getResources().getDisplayMetrics().density;
        // These convert pixels to dp. For example, 1080 px wide at density 2.625 gives about 411.4
        // dp.
        screenHeightDp = outMetrics.heightPixels / density;
        screenWidthDp = outMetrics.widthPixels / density;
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
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Page script in the WebView reaches WebBrowserJSInterface through the global name
        // "Android". That only works because JavaScript is enabled on the line before.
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
        // Remote WebView inspection is turned on only for debuggable builds. The KitKat check
        // guards the API level this static method needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        whatsAppShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header share icons forward to the listeners already set on the share rows,
                // so each share action is defined once. callOnClick runs only the listener and
                // does not raise the click's accessibility event. Older API levels fall back to
                // performClick.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    getWhatsappLayout(NewsArticleContentFragment.this).callOnClick();
                } else {
                    getWhatsappLayout(NewsArticleContentFragment.this).performClick();
                }
            }
        });
        facebookShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    getFacebookLayout(NewsArticleContentFragment.this).callOnClick();
                } else {
                    getFacebookLayout(NewsArticleContentFragment.this).performClick();
                }
            }
        });
        twitterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    getTwitterLayout(NewsArticleContentFragment.this).callOnClick();
                } else {
                    getTwitterLayout(NewsArticleContentFragment.this).performClick();
                }
            }
        });
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMeanings(NewsArticleContentFragment.this);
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

        // Every key has a default, so missing arguments leave the field values declared above.
        // With no bundle at all, activityId stays null and the link branch below is skipped.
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

                articleLinkText = newsArticleJSON.optString(
                        "articleLinkText");

                activityId = newsArticleJSON.optString(
                        "id");

                articleBody = newsArticleJSON.optString(
                        "content");
                analyticsFlag = newsArticleJSON.optString(
                        "shouldTrack");
                Log.d("NewsAnalytics","shouldTrack is "+analyticsFlag+" ; "+newsArticleJSONString);
                // When "coins" is absent, coinsPerQuestion stays 0. When it is present, it must be
                // a decimal integer string such as "5", or Integer.valueOf throws.
                if (newsArticleJSON.has("coins"))
                    coinsPerQuestion = Integer.valueOf(newsArticleJSON.optString("coins"));
                calledFromBookmark = bundle.getBoolean("callFromBookmark",false);
                // For example, id "123" gives "news_123.webp", which is appended to the image URL
                // below.
                imageFileName = "news_"+ activityId+".webp";
                language = newsArticleJSON.optString(
                        "language");
                try {
                    String newWords = newsArticleJSON.optString(
                            "newWords");

                    // If newWords is missing or invalid, difficultWords stays null rather than
                    // becoming an empty list.
                    if (CAUtility.isValidString(newWords)) {
                        difficultWords = new ArrayList<>();
                        // Only the whole string is trimmed, so "Apple, Pear" yields "apple" and "
                        // pear". Locale.US lowercasing keeps the result the same whatever the
                        // device locale is.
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
                // Dates arrive as "yyyy-MM-dd HH:mm:ss" in GMT. A parse failure leaves date null,
                // and the time text is then set to empty.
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
                    Locale.setDefault(Locale.US);
                    // Minute resolution produces strings such as "5 minutes ago" or "2 hours ago".
                    // Anything under a minute is reported as "0 minutes ago".
                    CharSequence time = DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
                    Log.d("CCMMB", "time is " + time);
                    articleTime.setText(time);
                    // Restore the caller's default locale so the temporary US default does not
                    // leak into the rest of the app.
                    Locale.setDefault(locale);
                } else {
                    articleTime.setText("");
                }

                // Without this key, sourceInfo stays null.
                if(bundle.containsKey("source")) {
                    sourceInfo = bundle.getString("source");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        // The transition name must equal the one on the shared image in the screen that launched
        // this one. selectedTab is 0 unless it is set before this runs, which gives "image_0".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Log.d("transitionNameForNews", "image_" + selectedTab);
            articleImage.setTransitionName("image_" + selectedTab);
        }

        if (!TextUtils.isEmpty(activityId)) {
            String articleText = "Reader App News " + activityId +":"+ articleTitle.trim();
            // Build a URL slug from the title
            String titleSlug = articleTitle;
            if (CAUtility.isValidString(articleTitle)) {
                // Apostrophes are dropped rather than spaced, so contractions stay one word. Other
                // punctuation becomes a space, runs of spaces collapse, and spaces become hyphens.
                // For example, "India's GDP: Grows 5%" becomes "Indias-GDP-Grows-5".
                titleSlug = CAUtility.stripNonValidXMLCharacters(articleTitle.trim().replaceAll("[\n\r\n\t<>]", " ").replaceAll("'", "").replaceAll("\\p{P}", " ").trim().replaceAll("( )+", " ").replaceAll(" ", "-"));
            }
            // When the title fails the validity check, the raw title is used with only its spaces
            // hyphenated.
            titleSlug = titleSlug.trim().replace(" ", "-");
            APP_URI = BASE_URL.buildUpon().appendPath(activityId).build().toString();
            APP_URI = APP_URI + "/" +  titleSlug;
            // The share text is "Reader App News 123:<title>", a blank line, then the URL.
            APP_LINK_URI = articleText + "\n\n" +  APP_URI;
        } else {
            APP_URI = "";
        }
        // Check again before DatabaseInterface and the preference reads use getActivity().
        if (!isAdded()) return root;

        databaseInterface = new DatabaseInterface(getActivity());
        // Check whether this article earns homework bonus coins
        try {
            // Task type 6 earns the bonus only when its taskNumber equals this article's id and
            // the task is not completed. Task type 24 earns it for any single-article news task
            // that is still open. A missing key throws JSONException, which ends the scan, but any
            // flag already set stays set.
            JSONObject dailyHWDetailsJSON = new JSONObject(Preferences.get(getActivity(), "DAILY_HOMEWORK", "{}"));
            JSONArray dailyHWArray = dailyHWDetailsJSON.optJSONArray("HW");
            if (dailyHWArray != null) {
                for (int i = 0; i < dailyHWArray.length(); i++) {
                    int taskType = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("taskType"));
                    bonusCoins = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("bonusCoins"));

                    if(taskType == 6) {
                        if (activityId.equals(String.valueOf(dailyHWArray.getJSONObject(i).getInt("taskNumber")))
                                && dailyHWArray.getJSONObject(i).getBoolean("taskCompleted") == false) {
                            isBonus = true;
                        }
                    } else if(taskType == 24) {
                        int taskNumber = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("noOfNews"));

                        // Only a task asking for exactly one news article qualifies.
                        if(taskNumber == 1) {
                            if (dailyHWArray.getJSONObject(i).getInt("noOfNews") > 0 && dailyHWArray.getJSONObject(i).getBoolean("taskCompleted") == false) {
                                isBonus = true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        try {
            // Revision homework is checked only for task type 24, and it sets isRevisionBonus
            // instead of isBonus.
            JSONObject dailyHWDetailsJSON = new JSONObject(Preferences.get(getActivity(), "REVISION_DAILY_HOMEWORK", "{}"));
            JSONArray dailyHWArray = dailyHWDetailsJSON.optJSONArray("HW");
            if (dailyHWArray != null) {
                for (int i = 0; i < dailyHWArray.length(); i++) {
                    int taskType = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("taskType"));
                    bonusCoins = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("bonusCoins"));
                    if (taskType == 24) {
                        int taskNumber = Integer.valueOf(dailyHWArray.getJSONObject(i).getString("noOfNews"));

                        if (taskNumber == 1) {
                            if (dailyHWArray.getJSONObject(i).getInt("noOfNews") > 0 && dailyHWArray.getJSONObject(i).getBoolean("taskCompleted") == false) {
                                isRevisionBonus = true;
                            }
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }

        setupTitleViews();
        adjustLayoutSizes();
        initViews();
        // For example: Practice.BASE_PATH + "news/news_123.webp".
        String imageUrl = Practice.BASE_PATH + "news/" + imageFileName;
        if (!isAdded())
            return root;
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

        // The field outlives a recreated view, so an earlier load is cancelled first. Otherwise
        // two tasks could both write into the same views.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new ContentLoadTask();
        // On the thread pool the load runs beside other AsyncTasks instead of waiting on the
        // default serial executor. executeOnExecutor exists only from API 11.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }

        if (!isAdded()) return root;
        if (CAUtility.isTablet(getActivity())) {
            if (!isAdded()) return root;
            CAUtility.setViewHeight(getActivity(), footerLayout, 60 * density, 1.5f);
            textLabel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textLabel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textLabel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        // The shared image transition starts only after the first layout pass, once the image has
        // its final bounds. The listener removes itself so the transition is started once.
        // Returning true lets that first frame draw.
        if(calledFromPractice) {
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
                // Analytics failures are caught so they cannot abort view creation. The screen
                // name reads like "News - 123 - " followed by the from-language.
                CAAnalyticsUtility.sendScreenName(getActivity(), "News - " + activityId + " - " + Defaults.getInstance(getActivity()).fromLanguage);
            } catch (Exception e) {
                if(CAUtility.isDebugModeOn)
                    e.printStackTrace();
            }
        }

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdded())
                    return;

                // A retry replaces any running load with a fresh task and resets the meaning view.
                // When offline, only a toast is shown and the current state is kept.
                if (CAUtility.isConnectedToInternet(getActivity())) {
                    getLoadingLayout(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                    if (getLoadTask(NewsArticleContentFragment.this) != null) {
                        getLoadTask(NewsArticleContentFragment.this).cancel(true);
                    }

                    setLoadTask(NewsArticleContentFragment.this, new ContentLoadTask());
                    getLoadTask(NewsArticleContentFragment.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    resetMeaningView(NewsArticleContentFragment.this);
                } else {
                    if (!isAdded()) return;
                    CAUtility.showToast(getString(R.string.network_error_1));
                }
            }
        });

        showCompletedCount();
        return root;
    }


}
