package com.SyleNex.practice.newsarticlemeaning;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.tts.CATTSUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;
import com.helloenglish.ielts.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsArticleContentFragment extends Fragment {
    public String analyticsFlag = "";

    public ScrollView meaningScroll;
    public WebView articleWebView;
    public LinearLayout extraLayout;
    public LinearLayout contentLayout;
    public LinearLayout meaningLayout;
    public LinearLayout bottomLayout;
    public LinearLayout leftSection;
    public LinearLayout rightSection;
    public LinearLayout buttonsLayout;
    public LinearLayout footerLayout;
    public LinearLayout scrollContentLayout;
    public LinearLayout wordListLayout;
    public View divider;
    public TextView state1;
    public TextView completedTextTopbar;
    public RelativeLayout completedLayoutTopbar;
    public RelativeLayout completedCountLayout;
    public RelativeLayout headerLayout;
    public TextView questionText;
    public TextView completedCountText;

    public TextView sourceNameText;
    public ImageView speakerIcon;
    public ImageView closeIcon2;
    public TextView dateText;

    public TextView followText;
    public JSONArray difficultWordsArray;
    public ArrayList<String> difficultWords;
    public String audioUrl;
    public Timer refreshTimer;

    /**
     * Static, so one value is shared by every instance of this fragment.
     */
    public static boolean isWordSelected;
    public JSONObject articleJson;
    public DatabaseInterface databaseInterface;
    public int articleIndex;
    public TextView sourceLinkView;
    public boolean hasCompletedTask = false;
    public boolean isMeaningShown = false;
    public boolean isDataLoaded;
    public boolean isLinkAvailable = false;
    public String completedCount = "0";

    public static interface AddItemListener {
        public abstract void setItem();
        public abstract void updateViewPager(JSONArray meaningsArray, String language, int selectedIndex);
        public abstract void setWordListData(String list);
        public abstract boolean openRelatedNews(String link);
    }

    public static interface DictionaryDownloadListener {
        public abstract boolean isDictionaryDownloaded();
    }

    /**
     * Returns null when cancelled or when there is no article id, and onPostExecute then skips all
     * view work. With no id, CountTask runs instead.
     */
    public class ArticleLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... params) {
            if(isCancelled()) {
                return null;
            }

            if(!CAUtility.isValidString(getArticleId(NewsArticleContentFragment.this))) {
                // getActivity() is null once the fragment is detached, so the check comes before
                // runOnUiThread.
                if(!isAdded()) {
                    return null;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any running CountTask is cancelled first, so only the newest one keeps
                        // going.
                        if(getCountTask(NewsArticleContentFragment.this) != null) {
                            getCountTask(NewsArticleContentFragment.this).cancel(true);
                        }
                        setCountTask(NewsArticleContentFragment.this, new CountTask());
                        getCountTask(NewsArticleContentFragment.this).executeOnExecutor(CAUtility.THREAD_POOL_EXECUTOR);
                    }
                });
                return null;
            }

            prepareArticle(NewsArticleContentFragment.this);
            refreshMeanings(NewsArticleContentFragment.this);
            return "done";
        }

        @Override
        public void onPostExecute(String result) {
            if(result == null) {
                return;
            }

            getBottomBar(NewsArticleContentFragment.this).setVisibility(View.GONE);
            setOfflineMode(NewsArticleContentFragment.this, false);
            // A non-empty audio URL shows the title underlined like a link. It displays the image
            // URL if there is one, otherwise the audio URL, but a click always opens the audio
            // URL.
            if(getAudioUrl(NewsArticleContentFragment.this) != null && !getAudioUrl(NewsArticleContentFragment.this).equals("")){
                getArticleTitleText(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                getArticleTitleText(NewsArticleContentFragment.this).setPaintFlags(getArticleTitleText(NewsArticleContentFragment.this).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                if(getImageUrl(NewsArticleContentFragment.this) != null && !getImageUrl(NewsArticleContentFragment.this).equals("")){
                    getArticleTitleText(NewsArticleContentFragment.this).setText(getImageUrl(NewsArticleContentFragment.this));
                }
                else{
                    getArticleTitleText(NewsArticleContentFragment.this).setText(getAudioUrl(NewsArticleContentFragment.this));
                }
                getArticleTitleText(NewsArticleContentFragment.this).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent viewIntent =
                                new Intent("android.intent.action.VIEW",
                                        Uri.parse(getAudioUrl(NewsArticleContentFragment.this)));
                        startActivity(viewIntent);
                        // Only the first click while not offline writes to the database: status 0
                        // or 1 becomes 2. Offline mode is then set to true, so later clicks skip
                        // the write. The database call runs on its own thread to keep it off the
                        // UI thread.
                        if(!getOfflineMode(NewsArticleContentFragment.this)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        int visibilityStatus = databaseInterface.getNewsArticleVisibility(getLanguageCode(NewsArticleContentFragment.this), getBaseLanguage(NewsArticleContentFragment.this));
                                        if (visibilityStatus == 0 || visibilityStatus == 1) {
                                            databaseInterface.setNewsArticleVisibility(getLanguageCode(NewsArticleContentFragment.this), getBaseLanguage(NewsArticleContentFragment.this), 2);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                        setOfflineMode(NewsArticleContentFragment.this, true);
                    }
                });
            }
            Log.d("ContentFragmentNews", "GONE 2 ");
            Log.d("WordListTesting", "difficultWords = " + getWordList(NewsArticleContentFragment.this));
            getBottomBar(NewsArticleContentFragment.this).setVisibility(View.GONE);
            getFooterBar(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
            if(getMeaningsArray(NewsArticleContentFragment.this) != null && getMeaningsArray(NewsArticleContentFragment.this).length() > 0){
                getRootLayout(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                getMeaningLabel(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                getCategoryText(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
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
                        // isMeaningAvailable runs on a worker thread and dismissTip is posted back
                        // to the UI thread. isAdded is checked again because the fragment can
                        // detach in between.
                        if(isMeaningAvailable(NewsArticleContentFragment.this)) {
                            if(!isAdded()) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissTip(NewsArticleContentFragment.this);
                                }
                            });
                        }
                    }
                }).start();
            }
        }

        @Override
        public void onCancelled() {
            Log.d("ContentFragmentNews", "GONE 3 ");
            getBottomBar(NewsArticleContentFragment.this).setVisibility(View.GONE);
        }
    }

    public class TranslateTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            if(isCancelled()) {
                return null;
            }
            // Share text is cleared before the lookup, so a failed lookup or one without "data"
            // leaves it null rather than holding the previous word's data.
            setShareText(NewsArticleContentFragment.this, null);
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
                // Only a "success" value that is a JSON object counts. Any other reply shape, a
                // JSONException or an IOException ends in null, shown as "no meaning found".
                if(jsonObject.has("success") && jsonObject.get("success") instanceof JSONObject) {
                    JSONObject successObject = jsonObject.getJSONObject("success");
                    articleUrl = successObject.getString("meaning");
                    try {
                        // Both values are URL-decoded, so "ice%20cream" becomes "ice cream" and
                        // "+" becomes a space. If decoding throws, whatever was assigned so far is
                        // still stored below.
                        pageTitle = URLDecoder.decode(pageTitle, "UTF-8");
                        articleUrl = URLDecoder.decode(articleUrl, "UTF-8");
                        // A literal "null" string for "data" is skipped. A non-object "data" makes
                        // getJSONObject throw, and the generic catch below handles it, so title
                        // and meaning are still set.
                        if(successObject.has("data") && !("null").equals(successObject.getString("data")) && successObject.getJSONObject("data") instanceof JSONObject) {
                            setShareText(NewsArticleContentFragment.this, successObject.getJSONObject("data").toString());
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        if(CAUtility.isDebugModeOn) {
                            e.printStackTrace();
                        }
                    }
                    setPageTitle(NewsArticleContentFragment.this, pageTitle);
                    setArticleLink(NewsArticleContentFragment.this, articleUrl);

                    // Cancellation is checked again after the network call, so a lookup cancelled
                    // while waiting does not return a meaning.
                    if(isCancelled()) {
                        return null;
                    }

                    // A meaning equal to the word itself counts as no meaning
                    if(getPageTitle(NewsArticleContentFragment.this) != null && getPageTitle(NewsArticleContentFragment.this).equalsIgnoreCase(getArticleLink(NewsArticleContentFragment.this))) {
                        return null;
                    }
                    return getArticleLink(NewsArticleContentFragment.this);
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
            // A null or empty result switches to the "no meaning found" layout and hides the
            // target and speak icons.
            if(result != null && result.length() > 0) {
                getSourceNameText(NewsArticleContentFragment.this).setVisibility(View.GONE);
                getHeaderLayout(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                getSourceText(NewsArticleContentFragment.this).setText(getPageTitle(NewsArticleContentFragment.this));
                // getString and getResources need an attached fragment. The views touched before
                // this check are updated even when detached.
                if(!isAdded()) {
                    return;
                }
                getArticleDateText(NewsArticleContentFragment.this).setText(getString(R.string.equalsto_sign));
                getDateText(NewsArticleContentFragment.this).setText(getArticleLink(NewsArticleContentFragment.this));
                getTargetIcon(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                getSpeakIcon(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
            } else {
                getSourceText(NewsArticleContentFragment.this).setText("");
                getSourceNameText(NewsArticleContentFragment.this).setVisibility(View.VISIBLE);
                getHeaderLayout(NewsArticleContentFragment.this).setVisibility(View.GONE);
                if(!isAdded()) {
                    return;
                }
                getSourceNameText(NewsArticleContentFragment.this).setText(getResources().getString(R.string.article_meaning_no_meaning_found_text));
                getTargetIcon(NewsArticleContentFragment.this).setVisibility(View.GONE);
                getSpeakIcon(NewsArticleContentFragment.this).setVisibility(View.GONE);
            }
        }
    }

    public class WordClickableSpan extends ClickableSpan {
        public String linkUrl = "";
        public TextView textView;

        public WordClickableSpan(String linkUrl, TextView textView) {
            this.linkUrl = linkUrl;
            this.textView = textView;
        }

        @Override
        public void onClick(View widget) {
            final Spanned spanned = (Spanned) textView.getText();
            // The range is read from this span's own position in the current text, so the span
            // must still be attached to the TextView's text. If it is detached, getSpanStart
            // returns -1 and subSequence throws.
            final int start = spanned.getSpanStart(this);
            final int end = spanned.getSpanEnd(this);
            final String clickedWord = spanned.subSequence(start, end).toString();
            // Whitespace-only spans get no highlight, speech or toast.
            if(clickedWord.trim().length() == 0) {
                return;
            }

            // Clear earlier highlights, then highlight the clicked word
            final Spannable spannable = (Spannable) textView.getText();
            // Two spans are added on every click and none are removed. "#40F8CE46" is ARGB, so the
            // 0x40 alpha (64 of 255, about 25%) keeps the highlight see-through over the text.
            spannable.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new BackgroundColorSpan(Color.parseColor("#40F8CE46")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The same Spannable is passed back, so the clickable spans and the new highlight stay
            // on the text.
            textView.setText(spannable, TextView.BufferType.SPANNABLE);

            CATTSUtility.speakLearningLanguageWord(clickedWord.trim());
            showToast(NewsArticleContentFragment.this, clickedWord.trim());

            if(linkUrl.length() > 0) {
                try {
                    Intent viewIntent =
                            new Intent("android.intent.action.VIEW",
                                    Uri.parse(linkUrl));
                    // Any exception from starting the viewer is dropped. The highlight, speech and
                    // toast have already happened by then.
                    startActivity(viewIntent);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Spans with no link keep the default text colour and have no underline. Only linked
            // words are drawn light blue and underlined.
            if(linkUrl != null && linkUrl.length() > 0) {
                ds.setColor(ContextCompat.getColor(getActivity(), R.color.ca_light_blue));
                ds.setUnderlineText(true);
            } else {
                ds.setUnderlineText(false);
            }
        }
    }

    public class WebBrowserJSInterface {
        @JavascriptInterface
        public boolean checkForDifficultWords(String word) {
            try {
                if(getWordList(NewsArticleContentFragment.this) != null && getWordList(NewsArticleContentFragment.this).size() > 0) {
                    String process = word.toLowerCase(Locale.US).trim();

                    if(getWordList(NewsArticleContentFragment.this).contains(process)) {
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
            // Bridge calls arrive off the main thread, so speech and the toast are posted to the
            // UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CATTSUtility.speakLearningLanguageWord(word.trim());
                    showToast(NewsArticleContentFragment.this, word.trim());
                }
            });
        }
    }

    public interface CoinsEarnedAnimation {
        public abstract void runCoinAnimation(String coins);
        public abstract void showAd();
    }
}
