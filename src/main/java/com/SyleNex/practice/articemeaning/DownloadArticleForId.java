/*
 * Turns an article id from the launching intent into an opened reader screen. onCreate starts the
 * loading spinner and runs FetchArticleTask. Its doInBackground makes a blocking server call off
 * the main thread and stores the parsed reply in the articleJson field, which onPostExecute reads
 * back on the main thread. A reply whose "success" value is an object is copied into the String
 * fields, written to the local article table and forwarded in a Bundle to EBookReading. Any other
 * outcome shows a network toast and closes the screen.
 */
package com.SyleNex.practice.articemeaning;

import android.content.Intent;
import com.SyleNex.practice.ebookreading.EBookReading;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading screen that fetches one article by the id passed in the launching intent. It saves the
 * article to the local article table and then replaces itself with EBookReading.
 */
public class DownloadArticleForId extends CAActivity
{
    public SwipeRefreshLayout refreshLayout;
    /**
     * Written by the worker thread through setArticleJson and read in onPostExecute. It stays null
     * when the device is offline or the fetch fails, and that null selects the failure path.
     */
    public JSONObject articleJson;
    public int requestedArticleId;
    public String articleId, title, category, subjectType, smallImage, bigImage, language, createdAt, coins, difficulty, source;
    public int wordCount;
    public String articleLink = "", articleLinkText = "", articlePhoneNumber = "", articlePhoneNumberText = "";
    public String shouldTrack = "";

    public int questionCount = 0;
    public DatabaseInterface database = new DatabaseInterface(this);

    public static final String SAVE_PATH = "/Article Meaning/";

    /**
     * Neither value is changed in this class, so both are saved as 0 with the article.
     */
    public int readingScore = 0, readingTime = 0;

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.articledownload);
        refreshLayout = findViewById(R.id.pullToRefreshInLoading);
        // Posted to the view's queue so the refresh indicator is switched on after the layout is
        // set up, rather than in the middle of onCreate.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(true);
            }
        });

        Log.d("ArticleNewsFeed","inside onCreate of downlaodArticel");

        Bundle passedBundle = getIntent().getExtras();


        // Without extras the id keeps its default of 0. Bundle.getInt also returns 0 for a missing
        // key, so the fetch still runs, with id 0.
        if(passedBundle != null){
            requestedArticleId = passedBundle.getInt("articleId");
        }
        Log.d("ArticleNewsFeed","artId is "+requestedArticleId);
        // The id travels to the task as a string and is parsed back to an int in doInBackground;
        // for id 42 the task receives {"42"}.
        String [] artId = {String.valueOf(requestedArticleId)};
        FetchArticleTask fetchArticle = new FetchArticleTask();
        fetchArticle.execute(artId);


    }


    @Override
    public void onBackPressed()
    {
        // Closing only finishes this screen, with a slide that runs opposite to the one used when
        // moving on to the reader.
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    public class FetchArticleTask extends AsyncTask<String, Void, Boolean>
    {
        @Override
        public Boolean doInBackground(String... articleId)
        {
            boolean result = false;
            int requestedArticleId = Integer.valueOf(articleId[0]);
            // When offline, no request is made and articleJson keeps its current value (null on a
            // fresh screen), so onPostExecute takes the failure path.
            if(CAUtility.isConnectedToInternet(getApplicationContext()))
            {
                JSONObject articleJson = fetchArticleJson(requestedArticleId);
                setArticleJson(articleJson);

                if(getArticleJson()!= null)
                    result = true;
            }
            else
            {
                result = false;
            }
            return result;
        }

        /**
         * Runs synchronously, so it must stay on the worker thread. Any Throwable, from the
         * network call or from a reply that is not a JSON object, ends with null. The stack trace
         * is printed only in debug mode.
         */
        public final JSONObject fetchArticleJson(int articleId)
        {
            JSONObject articleJson = null;

            try
            {
                ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
                params.add(new CAServerParameter("article", "true"));
                params.add(new CAServerParameter("id", String.valueOf(articleId)));

                String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "getArticleContentForLink", params);

                articleJson = new JSONObject(response);
            }
            catch (Throwable e)
            {
                if(CAUtility.isDebugModeOn)
                {
                    CAUtility.printStackTrace(e);
                }
            }

            return articleJson;
        }


        @Override
        public void onPostExecute(Boolean result)
        {
            // onPostExecute decides from articleJson itself. A null reply, or one such as
            // {"success": false} where the value is not an object, stops the spinner, shows the
            // download-failed toast and finishes this screen.
            if(getArticleJson() == null || !(getArticleJson().opt("success") instanceof JSONObject))
            {
                refreshLayout.setRefreshing(false);
                Toast.makeText(getApplicationContext(), getString(R.string.downloadable_lesson_download_failed_network), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            try
            {
                JSONObject articleObject = null;
                Log.d("ArticleNewsFeed","iarticleJson is "+getArticleJson());
                // Only a "success" value that is itself an object opens the article. Any other
                // response has closed this screen with the message above.
                if(getArticleJson().has("success") && (getArticleJson().get("success") instanceof JSONObject))
                {
                     articleObject = getArticleJson().getJSONObject("success");
                    Log.d("ArticleNewsFeed","articleObject is "+articleObject);
                     // id, title, category, coin, image, createdAt and wordCount are read with
                     // throwing getters. A reply missing any of them jumps to the catch below
                     // before anything is saved or opened.
                     articleId = articleObject.getString("id");
                     title = articleObject.getString("title");
                     category = articleObject.getString("category");
                    shouldTrack = articleObject.optString("shouldTrack");
                     subjectType = "null";
                     coins = articleObject.getString("coin");
                     smallImage = articleObject.getString("image");
                     if(articleObject.has("articlePhoneNumber")){
                         articlePhoneNumber =  articleObject.getString("articlePhoneNumber");
                     }
                    if(articleObject.has("articlePhoneNumberText")){
                        articlePhoneNumberText =  articleObject.getString("articlePhoneNumberText");
                    }
                    if(articleObject.has("articleLink")){
                        articleLink =  articleObject.getString("articleLink");
                    }
                    if(articleObject.has("articleLinkText")){
                        articleLinkText =  articleObject.getString("articleLinkText");
                    }
                    // Without a bigImage key, the small image name is reused for the large one.
                    if(articleObject.has("bigImage")){
                        bigImage = articleObject.getString("bigImage");
                    }
                    else{
                        bigImage = articleObject.getString("image");
                    }
                     createdAt = articleObject.getString("createdAt");
                     wordCount = articleObject.getInt("wordCount");
                    if (articleObject.has("difficulty"))
                        difficulty = articleObject.getString("difficulty");
                    else
                        difficulty = "Moderate";

                    // The source key is used only when it is an object. Its article_string and
                    // image_string are joined with "####", so "a" and "b" give "a####b". Anything
                    // else stores the literal string "null".
                    if ((articleObject.has("source") && (articleObject.get("source") instanceof JSONObject)))
                    {
                        JSONObject sourceObject = articleObject.getJSONObject("source");
                        if(sourceObject.has("article_string"))
                            source = sourceObject.getString("article_string");
                        if(sourceObject.has("image_string"))
                            source += "####" + sourceObject.getString("image_string");
                    }
                    else
                    {
                        source = "null";
                    } language = "english";

                    // Both default to "" when absent and go only to the database row, not to the
                    // reader Bundle.
                    String imageLink = articleObject.optString("imageLink");
                    String adData = articleObject.optString("adData");

                    // Reads an int from the database for this article id and keeps it as
                    // questionCount, which is saved with the row below.
                    questionCount = database.checkQuestionDataForArticleId(articleId);

                    // The article row is written here, on the main thread, before EBookReading is
                    // launched. The Bundle below carries only some of these fields.
                    database.SaveArticleReadingData(articleId, title, category, subjectType, smallImage, bigImage, language, createdAt, coins, difficulty, source, wordCount, questionCount, 0, "100", readingTime, readingScore, articleLink, articleLinkText, articlePhoneNumber, articlePhoneNumberText, shouldTrack, imageLink, adData);

                    Bundle articleBundle = new Bundle();
                    articleBundle.putString("articleId", articleId);
                    articleBundle.putString("language", language);
                    articleBundle.putString("smallImageName", smallImage);
                    articleBundle.putString("title", title);
                    articleBundle.putString("category", category);
                    articleBundle.putString("coins", coins);
                    // The Bundle carries null for source; the joined source string reaches only
                    // the database row.
                    articleBundle.putString("source", null);
                    // This passes the color resource id, not a resolved color value.
                    articleBundle.putInt("titleColor", R.color.ca_yellow);
                    articleBundle.putInt("callingfrom", 0);
                    articleBundle.putString("articleLink", articleLink);
                    articleBundle.putString("articleLinkText", articleLinkText);
                    articleBundle.putString("articlePhoneNumber", articlePhoneNumber);
                    articleBundle.putString("articlePhoneNumberText", articlePhoneNumberText);
                    articleBundle.putString("shouldTrack", shouldTrack);
                    Intent intent = new Intent(getApplicationContext(), EBookReading.class);
                    intent.putExtras(articleBundle);

                    // finish follows startActivity so that Back from the reader does not return to
                    // this loading screen. The transition override comes after finish so that it
                    // applies to this switch.
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);


                }
            } catch (JSONException e) {
                // A missing required key or a wrongly typed value lands here: the trace is
                // printed, and neither the save nor the launch above runs.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
    public SwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }
    public JSONObject getArticleJson() {
        return articleJson;
    }

    /**
     * Returns the value it stores, so a caller can assign and test in one step.
     */
    public JSONObject setArticleJson(JSONObject articleJson) {
        this.articleJson = articleJson;
        return articleJson;
    }
    public String getShouldTrack() {
        return shouldTrack;
    }
    public String setShouldTrack(String shouldTrack) {
        this.shouldTrack = shouldTrack;
        return shouldTrack;
    }
    public int getReadingTime() {
        return readingTime;
    }
    public int getReadingScore() {
        return readingScore;
    }
}
