/*
 * Shows a spinner while an AsyncTask downloads one article. onCreate reads difficulty and title
 * from the intent extras and passes them as a two-element array to ArticleFetchTask.
 * doInBackground checks connectivity and stores the server reply in the shared articleJson field.
 * onPostExecute then runs on the main thread and reads that field. If it is null, the task shows a
 * toast and finishes. Otherwise it parses the "success" array, saves each article through
 * DatabaseInterface, and starts EBookReading.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loading screen. It fetches an article by difficulty and title, saves it to the database, then
 * replaces itself with EBookReading.
 */
public class DownloadArticle extends CAActivity {
    public static final String SAVE_PATH = "/Article Meaning/";
    public String articleTitle;
    public String articleDifficulty;
    /**
     * Written on the background thread by doInBackground and read by onPostExecute. It stays null
     * when there is no connectivity or the request or parse fails, and that null selects the
     * failure path.
     */
    private JSONObject articleJson;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The fields from here to bigImage are reassigned for each element of the "success" array and
     * passed to SaveArticleReadingData.
     */
    public String articleId;
    public String fetchedTitle;
    public String articleSource;
    public String articleImage;
    public String articleCategory;
    public String articleLanguage;
    public String createdAt;
    public String articleCoins;
    public String articleDifficultyLevel;
    public String articleGroup;
    public int wordCount;
    public String bigImage;
    /**
     * Looked up from the database for each article just before its save call.
     */
    public int articleStatus = 0;
    /**
     * Built with this activity as its context when the activity object is constructed.
     */
    public DatabaseInterface database = new DatabaseInterface(this);
    /**
     * Only passed to the save call, and never assigned after this, so both levels are saved as 0.
     */
    private int startLevel = 0;
    private int endLevel = 0;

    /**
     * These four default to "" and are reset to "" for each parsed article before the optional
     * keys are read.
     */
    public String articleLink = "";
    public String articleLinkText = "";
    public String articlePhoneNumber = "";
    public String articlePhoneNumberText = "";
    /**
     * optString fills this with "" when an article has no "shouldTrack" key.
     */
    private String shouldTrack = "";

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        CAAnalyticsUtility.sendScreenName(DownloadArticle.this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.articledownload);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pullToRefreshInLoading);
        // Posting defers setRefreshing until the view has been laid out. The spinner keeps running
        // until the failure branch stops it or the activity finishes.
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                refreshLayout.setRefreshing(true);
            }
        });
        Log.d("HelpDeep","inside onCreate of downlaodArticel");
        Bundle bundle = getIntent().getExtras();
        // Without extras, both values stay null and are still sent to the task.
        if (bundle != null) {
            articleDifficulty = bundle.getString("articleDifficulty");
            articleTitle = bundle.getString("articleTitle");
        }

        // The order matters: doInBackground reads index 0 as difficulty and index 1 as title.
        String[] difficulty = new String[2];
        difficulty[0] = articleDifficulty;
        difficulty[1] = articleTitle;

        // doInBackground runs off the main thread, and onPostExecute runs back on it.
        new ArticleFetchTask().execute(difficulty);
    }

    public class ArticleFetchTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public Boolean doInBackground(String... params) {
            String difficulty = params[0];
            String title = params[1];
            // Without connectivity it returns false without making a request, so articleJson stays
            // null.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                articleJson = fetchArticleJson(difficulty, title);
                Log.d("HopeTest", "The articel_json is " + articleJson);
                // onPostExecute decides from the articleJson field, not from this Boolean.
                return articleJson != null;
            }
            return false;
        }

        /**
         * Sends article=true, title and difficulty to the "getArticleInfo" action. Any Throwable
         * is caught and gives null, for example a reply that is not a JSON object.
         */
        public final JSONObject fetchArticleJson(String difficulty, String title) {
            Log.d("HopeTest", "The title is " + title);
            Log.d("HopeTest", "The difficulty is " + difficulty);
            // This local shadows the field; the field is assigned from this method's return value
            // in doInBackground.
            JSONObject articleJson = null;
            try {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("article", "true"));
                params.add(new CAServerParameter("title", title));
                params.add(new CAServerParameter("difficulty", difficulty));
                String result = CAServerInterface.callPHPActionSync(getApplicationContext(), "getArticleInfo", params);
                articleJson = new JSONObject(result);
            } catch (Throwable e) {
                // The stack trace is printed only when debug mode is on; otherwise the failure
                // shows up only as the null return.
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return articleJson;
        }

        @Override
        public void onPostExecute(Boolean result) {
            Log.d("HopeTest", "The coins are " + articleCoins);
            Log.d("HopeTest", "The Category are " + articleCategory);

            // Failure path: stop the spinner, show the network-failure toast, and close this
            // screen. The return skips all parsing.
            if (articleJson == null) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(getApplicationContext(), getString(R.string.downloadable_lesson_download_failed_network), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            try {
                // Parsing and the switch to EBookReading happen only when "success" exists and
                // holds a JSONArray.
                if (articleJson.has("success") && articleJson.get("success") instanceof JSONArray) {
                    JSONArray jsonArray = articleJson.getJSONArray("success");
                    Log.d("HopeTest", "The jsonArary is" + jsonArray);
                    // Every element is saved, but the fields are overwritten each time, so the
                    // bundle below carries only the last element. For an empty array, the loop is
                    // skipped and EBookReading still starts with these fields unset.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject articleObject = jsonArray.getJSONObject(i);
                        Log.d("HopeTest", "The articleObject is" + articleObject);
                        // id, title, category, coin, image, createdAt and wordCount are read with
                        // get methods, which throw JSONException when a key is missing. The
                        // handler below then catches it, articles saved in earlier iterations
                        // remain saved, and EBookReading is not started.
                        articleId = articleObject.getString("id");
                        fetchedTitle = articleObject.getString("title");
                        articleCategory = articleObject.getString("category");
                        shouldTrack =  articleObject.optString("shouldTrack");
                        // The group is always the literal text "null", not a Java null.
                        articleGroup = "null";
                        articleCoins = articleObject.getString("coin");
                        articleImage = articleObject.getString("image");
                        // Absent optional fields are "".
                        articleLinkText = articleLink = articlePhoneNumber = articlePhoneNumberText = "";
                        if (articleObject.has("articlePhoneNumber")) {
                            articlePhoneNumber = articleObject.getString("articlePhoneNumber");
                        }
                        if (articleObject.has("articlePhoneNumberText")) {
                            articlePhoneNumberText = articleObject.getString("articlePhoneNumberText");
                        }
                        if (articleObject.has("articleLink")) {
                            articleLink = articleObject.getString("articleLink");
                        }
                        if (articleObject.has("articleLinkText")) {
                            articleLinkText = articleObject.getString("articleLinkText");
                        }
                        // Without a "bigImage" key, the small image name is reused, so both image
                        // columns get the same value.
                        if (articleObject.has("bigImage")) {
                            bigImage = articleObject.getString("bigImage");
                        } else {
                            bigImage = articleObject.getString("image");
                        }
                        createdAt = articleObject.getString("createdAt");
                        wordCount = articleObject.getInt("wordCount");
                        // Articles without a "difficulty" key are saved as "Moderate".
                        if (articleObject.has("difficulty")) {
                            articleDifficultyLevel = articleObject.getString("difficulty");
                        } else {
                            articleDifficultyLevel = "Moderate";
                        }

                        if (articleObject.has("source") && articleObject.get("source") instanceof JSONObject) {
                            JSONObject sourceObject = articleObject.getJSONObject("source");
                            // Parts are joined with "####": article_string "A" and image_string
                            // "B" give "A####B". If only image_string is present, it is
                            // prefixed with "null", giving "null####B".
                            if (sourceObject.has("article_string")) {
                                articleSource = sourceObject.getString("article_string");
                            } else {
                                articleSource = "null";
                            }
                            if (sourceObject.has("image_string")) {
                                articleSource += "####" + sourceObject.getString("image_string");
                            }
                        } else {
                            articleSource = "null";
                        }
                        articleLanguage = "english";
                        // imageLink and adData come from optString, so a missing key is saved as
                        // "".
                        String imageLink = articleObject.optString("imageLink");
                        String adData = articleObject.optString("adData");
                        Log.d("HopeTest", "The coins are " + articleCoins);
                        Log.d("HopeTest", "The Category are " + articleCategory);
                        articleStatus = database.checkQuestionDataForArticleId(articleId);
                        Log.d("HopeTest", "The arrticleeSttaus are " + articleStatus);
                        // The arguments are positional, so their order has to match
                        // SaveArticleReadingData's parameter list. The 0 and "100" are passed as
                        // fixed values for every article.
                        database.SaveArticleReadingData(articleId, fetchedTitle, articleCategory, articleGroup, articleImage,
                                bigImage, articleLanguage, createdAt, articleCoins, articleDifficultyLevel, articleSource, wordCount, articleStatus, 0, "100", endLevel, startLevel, articleLink, articleLinkText, articlePhoneNumber, articlePhoneNumberText, shouldTrack, imageLink, adData);
                    }
                    Log.d("HopeTest", "Outside condition");
                    // The bundle is filled from the fields, which at this point hold the last
                    // saved article.
                    Bundle bundle = new Bundle();
                    bundle.putString("articleId", articleId);
                    bundle.putString("language", "english");
                    bundle.putString("smallImageName", articleImage);
                    bundle.putString("title", fetchedTitle);
                    bundle.putString("category", articleCategory);
                    bundle.putString("coins", articleCoins);

                    // EBookReading receives a null source even though articleSource was parsed.
                    bundle.putString("source", null);
                    // titleColor carries a color resource id rather than a color value, and
                    // callingfrom is always 0 from this screen.
                    bundle.putInt("titleColor", R.color.ca_yellow);
                    bundle.putInt("callingfrom", 0);
                    bundle.putString("articleLink", articleLink);
                    bundle.putString("articleLinkText", articleLinkText);
                    bundle.putString("articlePhoneNumber", articlePhoneNumber);
                    bundle.putString("articlePhoneNumberText", articlePhoneNumberText);
                    bundle.putString("shouldTrack", shouldTrack);
                    Intent in = new Intent(getApplicationContext(), EBookReading.class);
                    in.putExtras(bundle);

                    startActivity(in);
                    // Finishing removes this loading screen, so Back from EBookReading does not
                    // return here.
                    finish();
                    // Sets the slide-in-from-right transition for the switch to EBookReading.
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
