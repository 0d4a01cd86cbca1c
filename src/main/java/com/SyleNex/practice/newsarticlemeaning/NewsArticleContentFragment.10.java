package com.SyleNex.practice.newsarticlemeaning;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticleContentFragment extends Fragment {

    public boolean isWordSelected;
    public RelativeLayout resultLayout;
    public String translatedText;
    public JSONObject articleJson;
    public TextView contentText;
    public TextView contentText2;
    public Button actionButton;
    public TextView pronounceText;
    public ScrollView articleScroll;
    public RelativeLayout coinsPopupContent;
    public TextView sourceText;
    public ImageView speakIcon;
    public Timer autoScrollTimer;
    public LinearLayout loadingLayout;
    public RelativeLayout headerLayout;
    public LinearLayout noteLayout;
    public ImageView speakIcon2;
    public LinearLayout bodyLayout;
    public TextView sourceLinkView;
    public LinearLayout dictionaryLayout2;
    public ImageView shareIcon;
    public LinearLayout bottomLayout;
    public int selectedTab;
    public ImageView shareIcon2;
    public TextView emptyMessageView;
    public LinearLayout scrollContent;
    public int selectedIndex;
    public TextView stepText;
    public RelativeLayout bottomSheet;
    public String articleBody;
    public ImageView bookmarkIcon;
    public DatabaseInterface databaseInterface;
    public ImageView targetIcon;
    public ImageView categoryIcon;
    public RelativeLayout completedCountLayout;
    public LinearLayout emptyLayout;
    public LinearLayout actionLayout;
    public TextView feedbackText;
    public ArrayList<String> difficultWords;
    public String articleTitle = "Article Title";
    public boolean dictionaryReady = false;
    public boolean isLinkAvailable = false;
    public String completedCount = "0";

    public void setVisibility(boolean visible) {}

    /**
     * Loads one article for the fragment. It first tries the locally stored row, then fetches it
     * from the server and stores it. doInBackground returns 1 on success, 0 on failure and -1 when
     * offline.
     */
    public class CountTask extends AsyncTask<Void, Void, Integer> {

        public String relativeTime;

        @Override
        public Integer doInBackground(Void... voids) {
            // The value from getLanguageCode must be a numeric string. Integer.valueOf sits
            // outside any try here, so a non-numeric value throws out of doInBackground.
            int articleId = Integer.valueOf(getLanguageCode(NewsArticleContentFragment.this));
            JSONObject newsArtArrayObj = databaseInterface.getNewsArticleCompleteInfoOfIdFromTable(getLanguageCode(NewsArticleContentFragment.this), "english");
            Log.d("NewsAnalytics", "newsArtArrayObj is " + newsArtArrayObj);
            int length = newsArtArrayObj.length();
            // A non-empty cached row is used and the server is not called. Any failure while
            // reading that row, such as a non-numeric "coins" value, returns 0 and takes the error
            // branch in onPostExecute.
            if (length > 0) {
                try {
                    setSelectedPosition(NewsArticleContentFragment.this, Integer.valueOf(newsArtArrayObj.optString("coins","1")));
                    setTargetLanguage(NewsArticleContentFragment.this, newsArtArrayObj.optString("source"));
                    setArticleId(NewsArticleContentFragment.this, newsArtArrayObj.optString("TEXT"));
                    setSelectedWord(NewsArticleContentFragment.this, newsArtArrayObj.optString("shouldTrack"));
                    Date publishDate = null;
                    try {
                        String difficulClsWord = newsArtArrayObj.optString("DIFFICULT_WORDS");
                        if (CAUtility.isValidString(difficulClsWord)) {
                            setWordList(NewsArticleContentFragment.this, new ArrayList<>());
                            // Words are split on commas only and are not trimmed, so "Economy,
                            // Trade" becomes "economy" and " trade" with its leading space.
                            // Lowercasing with Locale.US keeps the result the same on devices with
                            // any default locale.
                            String[] words = difficulClsWord.trim().split(",");
                            if (words != null && words.length > 0) {
                                for (int j = 0; j < words.length; j++)
                                    getWordList(NewsArticleContentFragment.this).add(words[j].toLowerCase(Locale.US));
                            }
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        try {
                            // PUBLISH_TIME is read as GMT. If parsing fails, publishDate stays
                            // null, relativeTime is never set and the header text is cleared in
                            // onPostExecute.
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
                            // DateUtils words its output in the default locale, so the default is
                            // switched to US for this one call to always get English text, then
                            // restored so the rest of the app keeps the user's locale.
                            Locale.setDefault(Locale.US);
                            // The smallest unit is minutes, so anything published under a minute
                            // ago is reported in minutes too.
                            relativeTime = DateUtils.getRelativeTimeSpanString(publishDate.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                            Log.d("CCMMB", "time is " + relativeTime);
                            Locale.setDefault(currentLocale);
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }
                    prepareArticle(NewsArticleContentFragment.this);
                    refreshMeanings(NewsArticleContentFragment.this);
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
                            setLanguageCode(NewsArticleContentFragment.this, success.getString("ID"));
                            setArticleTitle(NewsArticleContentFragment.this, success.getString("TITLE"));
                            String articleCategory = (success.getString("CATEGORY"));
                            setArticleId(NewsArticleContentFragment.this, success.getString("TEXT"));
                            setBaseLanguage(NewsArticleContentFragment.this, "english");
                            Date publishDate = null;
                            String video_topics = success.optString("DIFFICULT_WORDS");
                            setSelectedWord(NewsArticleContentFragment.this, success.optString("shouldTrack"));

                            try {
                                if (CAUtility.isValidString(video_topics)) {
                                    setWordList(NewsArticleContentFragment.this, new ArrayList<>());
                                    video_topics = video_topics.trim();
                                    String[] words = video_topics.split(",");
                                    if (words != null && words.length > 0) {
                                        for (int j = 0; j < words.length; j++)
                                            getWordList(NewsArticleContentFragment.this).add(words[j].toLowerCase(Locale.US));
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
                                    // Same as the cached path: the default locale is forced to US
                                    // only for this call and restored right after.
                                    Locale.setDefault(Locale.US);
                                    relativeTime = DateUtils.getRelativeTimeSpanString(publishDate.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
                                    Log.d("CCMMB", "time is " + relativeTime);
                                    Locale.setDefault(currentLocale);
                                }
                            } catch (Exception e) {
                                if (CAUtility.isDebugModeOn)
                                    e.printStackTrace();
                            }
                            setSelectedPosition(NewsArticleContentFragment.this, Integer.valueOf(success.getString("COINS")));
                            setSearchText(NewsArticleContentFragment.this, success.getString("IMAGE"));

                            // Questions from the response come first. Without them, any questions
                            // already in the local table are used.
                            if (success.has("QUESTIONS")) {
                                setMeaningsArray(NewsArticleContentFragment.this, success.optJSONArray("QUESTIONS"));
                            } else {
                                setMeaningsArray(NewsArticleContentFragment.this, databaseInterface.getNewsQuestionDataFromTable(getLanguageCode(NewsArticleContentFragment.this)));
                            }

                            String publishDateString = success.getString("PUBLISH_TIME");
                            int word_count = 0;
                            if(success.has("WORD_COUNT"))
                                word_count = Integer.valueOf(success.getString("WORD_COUNT"));
                            setAudioUrl(NewsArticleContentFragment.this, success.optString("LINK_VALUE"));
                            if (getAudioUrl(NewsArticleContentFragment.this) != null && !getAudioUrl(NewsArticleContentFragment.this).equals("")
                                    && !getAudioUrl(NewsArticleContentFragment.this).startsWith("http://")
                                    && !getAudioUrl(NewsArticleContentFragment.this).startsWith("https://"))
                                setAudioUrl(NewsArticleContentFragment.this, "http://" + getAudioUrl(NewsArticleContentFragment.this));
                            setImageUrl(NewsArticleContentFragment.this, success.optString("LINK_TITLE"));

                            String difficultyLevel = "Moderate";
                            if(success.has("DIFFICULTY_LEVEL"))
                                difficultyLevel = success.getString("DIFFICULTY_LEVEL");


                            // The two source strings are stored as one value joined by "####".
                            // With no source object, the literal text "null" is stored.
                            if (success.has("source") && success.get("source") instanceof JSONObject) {
                                JSONObject source = success.getJSONObject("source");
                                if (source.has("article_string"))
                                    setTargetLanguage(NewsArticleContentFragment.this, source.getString("article_string"));
                                if (source.has("image_string")) {
                                    setTargetLanguage(NewsArticleContentFragment.this, getTargetLanguage(NewsArticleContentFragment.this) + "####" + source.getString("image_string"));
                                }
                            } else {
                                setTargetLanguage(NewsArticleContentFragment.this, "null");
                            }
                            int questionsPresent = databaseInterface.checkNewsQuestionDataForArticleId(getLanguageCode(NewsArticleContentFragment.this));

                            if (getArticleTitle(NewsArticleContentFragment.this) != null)
                                setArticleTitle(NewsArticleContentFragment.this, getArticleTitle(NewsArticleContentFragment.this).trim());
                            articleCategory = articleCategory != null ? articleCategory.trim() : articleCategory;
                            if (getArticleId(NewsArticleContentFragment.this) != null)
                                setArticleId(NewsArticleContentFragment.this, getArticleId(NewsArticleContentFragment.this).trim());
                            difficultyLevel = difficultyLevel != null ? difficultyLevel.trim() : difficultyLevel;
                            String bigImage;
                            // When the response has no separate big image, the regular IMAGE value
                            // is stored in its place.
                            if(success.has("bigImage"))
                                bigImage = success.getString("bigImage");
                            else
                                bigImage = success.getString("IMAGE");

                            // A return of -1 means the row was not saved. Question data is written
                            // only after the article row saved.
                            if(databaseInterface.SaveNewsArticleReadingData(getLanguageCode(NewsArticleContentFragment.this), getArticleTitle(NewsArticleContentFragment.this), articleCategory,
                                    getArticleId(NewsArticleContentFragment.this), getSearchText(NewsArticleContentFragment.this), bigImage,
                                    getBaseLanguage(NewsArticleContentFragment.this), publishDateString, String.valueOf(getSelectedPosition(NewsArticleContentFragment.this)), difficultyLevel,
                                    getTargetLanguage(NewsArticleContentFragment.this), word_count, questionsPresent, video_topics, 1,
                                    getAudioUrl(NewsArticleContentFragment.this), getImageUrl(NewsArticleContentFragment.this), "100", 1, 0,
                                    getSelectedWord(NewsArticleContentFragment.this)) != -1)
                            {
                                saveQuestionData();
                            }
                            prepareArticle(NewsArticleContentFragment.this);
                            refreshMeanings(NewsArticleContentFragment.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any non-null response counts as success here, whether or not it holds a
                    // "success" object and whether or not reading it threw. Only a null from
                    // fetchArticle gives 0, and having no connection gives -1.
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
            if (isDownloadSuccess > 0) {
                Log.d("NewsAnalytics", "onPOstExec : " + getSelectedWord(NewsArticleContentFragment.this));
                // optString gives "" for a missing key, so an article without "shouldTrack" is
                // never reported. The check ignores case.
                if(getSelectedWord(NewsArticleContentFragment.this).toLowerCase().equals("yes")) {
                    CAAnalyticsUtility.sendActivityOpenAnalytics(getActivity(), "News", getLanguageCode(NewsArticleContentFragment.this));
                }
                if(CAUtility.isValidString(relativeTime))
                    getWordCountText(NewsArticleContentFragment.this).setText(relativeTime);
                else
                    getWordCountText(NewsArticleContentFragment.this).setText("");
                if (getFirebaseAnalytics(NewsArticleContentFragment.this) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("id", getLanguageCode(NewsArticleContentFragment.this));
                    getFirebaseAnalytics(NewsArticleContentFragment.this).logEvent("News_Open", bundle);
                }
                // This flag starts false on each load and is set true after the first link click,
                // so the visibility update below runs at most once per load.
                setOfflineMode(NewsArticleContentFragment.this, false);
                if (getAudioUrl(NewsArticleContentFragment.this) != null && !getAudioUrl(NewsArticleContentFragment.this).equals("")) {
                    getArticleTitleText(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                    getArticleTitleText(NewsArticleContentFragment.this).setPaintFlags(getArticleTitleText(NewsArticleContentFragment.this).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    if(getImageUrl(NewsArticleContentFragment.this) != null && !getImageUrl(NewsArticleContentFragment.this).equals(""))
                        getArticleTitleText(NewsArticleContentFragment.this).setText(getImageUrl(NewsArticleContentFragment.this));
                    else
                        getArticleTitleText(NewsArticleContentFragment.this).setText(getAudioUrl(NewsArticleContentFragment.this));
                    // Tapping the link opens the stored link in a browser.
                    getArticleTitleText(NewsArticleContentFragment.this).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getAudioUrl(NewsArticleContentFragment.this)));
                            startActivity(browserIntent);
                            if(!getOfflineMode(NewsArticleContentFragment.this)) {
                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            int visible = databaseInterface.getNewsArticleVisibility(getLanguageCode(NewsArticleContentFragment.this), getBaseLanguage(NewsArticleContentFragment.this));
                                            // Only states 0 and 1 are moved to 2. Any higher value
                                            // is left unchanged.
                                            if(visible == 0 || visible == 1) {
                                                databaseInterface.setNewsArticleVisibility(getLanguageCode(NewsArticleContentFragment.this), getBaseLanguage(NewsArticleContentFragment.this), 2);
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
                            setOfflineMode(NewsArticleContentFragment.this, true);
                        }
                    });
                }

                Log.d("WordListTesting", "difficultWords = " + getWordList(NewsArticleContentFragment.this));
                getFooterBar(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);

                // The meaning section is shown only when there is at least one question entry.
                if(getMeaningsArray(NewsArticleContentFragment.this) != null && getMeaningsArray(NewsArticleContentFragment.this).length() > 0) {
                    getRootLayout(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                    getMeaningLabel(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                    getCategoryText(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                }

                // The fragment can be detached by the time the task finishes. getActivity() would
                // then be null, so all later work stops here.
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
                            // The check runs off the UI thread. The view change is posted back to
                            // the UI thread, and only if the fragment is still attached.
                            if (isMeaningAvailable(NewsArticleContentFragment.this)) {
                                if(!isAdded()) {
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            dismissTip(NewsArticleContentFragment.this);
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
                errorMap.put("Id", getLanguageCode(NewsArticleContentFragment.this));
                // The error map is built before this check, but the event is sent only while an
                // activity is still attached.
                if(!isAdded()) {
                    return;
                }
                CAUtility.errorEvent(getActivity(), errorMap);
                getWordListLayout(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
            }
            // The bottom bar is hidden whether the load succeeded or failed.
            getBottomBar(NewsArticleContentFragment.this).setVisibility(View.GONE);
        }

        public final void saveQuestionData() {
            // Nothing is saved for a null or empty array. Save errors are ignored, so a failure
            // here leaves the article row in place.
            if(getMeaningsArray(NewsArticleContentFragment.this) != null && getMeaningsArray(NewsArticleContentFragment.this).length() > 0) {
                try {
                    databaseInterface.SaveNewsQuestionData(getLanguageCode(NewsArticleContentFragment.this), getMeaningsArray(NewsArticleContentFragment.this), 0);
                } catch (Exception e) {
                }
            }
        }

        public final JSONObject fetchArticle(int articleId) {
            JSONObject newJson = null;
            try {
                ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
                parameters.add(new CAServerParameter("news", "true"));
                parameters.add(new CAServerParameter("article_id", String.valueOf(articleId)));

                // The server call needs an attached activity. When detached, null is returned and
                // reported as a failed download.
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

}
