/*
 * Fetches the article list from the server in the background, saves each article's reading data in
 * the local database, and reports the outcome through a local broadcast. enqueueWork schedules the
 * job, and onHandleWork sends the "getArticleTitle" request with the app's source language. If the
 * server's "success" array is non-empty, onHandleWork first clears stored article data and loads
 * the bundled default articles, then saves each server article. Each article's values are parsed
 * into the service's public fields, which are overwritten for every array entry and then passed
 * together to SaveArticleReadingData. loadDefaultArticles unzips a bundled asset into the files
 * directory and saves every article it lists, along with its questions.
 */
package com.SyleNex.practice.articemeaning;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.settings.defaults.Defaults;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleDownloadService extends CAJobIntentService
{
    /**
     * Per-article values for the server loop, each reassigned for every array entry before the
     * save call, so after the loop they hold the last article's values.
     */
    public String                   articleId, articleTitle, articleCategory, subcategory, articleImage, bigImage, language, createdAt, coin, difficulty, sourceText;
    /**
     * questionId is replaced for each article by the database lookup, and wordCount comes from the
     * article's required "wordCount" key.
     */
    public int                      wordCount, questionId = 0;
    public String articleLinkText = "", articleLink = "", articlePhoneNumber = "", articlePhoneNumberText = "";
    /**
     * progress, percentComplete, flag and status are never changed in this class, so every server
     * article is saved with 0, "100", 0 and 0.
     */
    public int progress = 0;
    public String percentComplete = "100";
    public int flag = 0;
    public int status = 0;
    /**
     * Filled with optString, so an article without "shouldTrack" is saved with an empty string.
     */
    public String shouldTrack = "";
    /**
     * Built at the start of onHandleWork, once the base context is attached.
     */
    public DatabaseInterface        database;

    /**
     * Hands the intent to JobIntentService under job id 1028. Any exception is swallowed and
     * printed only in debug mode, so a failed enqueue runs no work and sends no broadcast.
     */
    public static void enqueueWork(Context context, Intent workIntent){
        try{
            JobIntentService.enqueueWork(context, ArticleDownloadService.class, 1028, workIntent);
        }catch (Exception e){
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Whatever happens, ends with one local broadcast on "com.syleNex.article.sync" carrying
     * "Success", "empty" or "failed". Any Throwable is caught, so the broadcast is always sent.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("FetchArticleBG", "3");
        database = new DatabaseInterface(getBaseContext());
        String operationStatus = "failed";
        try {
            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("article", "true"));
            params.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
            // Blocking server call on the worker. If the response is not valid JSON, parsing
            // throws, the outer catch takes over and "failed" is broadcast.
            String response = CAServerInterface.callPHPActionSync(this, "getArticleTitle", params);
            JSONObject json = new JSONObject(response);

            Log.d("FetchArticleBG", "4: " + json.length());
            // A missing "success" key, or one that is not an array, skips all saving and leaves
            // the status at "failed".
            if(json.has("success") && json.get("success") instanceof JSONArray) {
                JSONArray articleArray = json.getJSONArray("success");
                if(articleArray.length() > 0) {
                    // Errors while clearing or loading defaults are printed and ignored, so the
                    // server articles are still saved afterwards.
                    try {
                        // Load articles from the bundled zip file
                        database.clearArticleData();
                        loadDefaultArticles();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The status stays "failed" until at least one loop pass reaches the end of
                    // its body. A JSONException partway through the loop aborts it and also yields
                    // "failed".
                    operationStatus = "failed";
                } else {
                    // With an empty array the loop below never runs, so "empty" is the final
                    // status.
                    operationStatus = "empty";
                }

                for(int i=0; i<articleArray.length(); i++) {
                    JSONObject articleObject = articleArray.getJSONObject(i);

                    articleId = articleObject.getString("id");
                    Log.d("FetchArticleBG", "id is " + articleId);
                    articleTitle = articleObject.getString("title");
                    Log.d("FetchArticleBG", "title is " + articleTitle);
                    // Reset before each article so optional link and phone values from the
                    // previous entry do not carry over.
                    articleLinkText = articleLink = articlePhoneNumber = articlePhoneNumberText = "";

                    if(articleObject.has("articlePhoneNumber")) {
                        articlePhoneNumber = articleObject.getString("articlePhoneNumber");
                    }
                    if(articleObject.has("articlePhoneNumberText")) {
                        articlePhoneNumberText = articleObject.getString("articlePhoneNumberText");
                    }
                    if(articleObject.has("articleLink")) {
                        articleLink = articleObject.getString("articleLink");
                    }
                    if(articleObject.has("articleLinkText")) {
                        articleLinkText = articleObject.getString("articleLinkText");
                    }

                    // category, coin, image, createdAt and wordCount are required here. A missing
                    // key throws and ends the whole loop, keeping the articles already saved.
                    articleCategory = articleObject.getString("category");
                    shouldTrack = articleObject.optString("shouldTrack");
                    subcategory = "null";
                    coin = articleObject.getString("coin");
                    articleImage = articleObject.getString("image");

                    // Falls back to the small image when "bigImage" is absent.
                    if(articleObject.has("bigImage")) {
                        bigImage = articleObject.getString("bigImage");
                    }
                    else {
                        bigImage = articleObject.getString("image");
                    }
                    createdAt = articleObject.getString("createdAt");
                    wordCount = articleObject.getInt("wordCount");


                    if(articleObject.has("difficulty")) {
                        difficulty = articleObject.getString("difficulty");
                    } else {
                        difficulty = "Moderate";
                    }

                    // Joins the two source strings with "####". For example, article_string "A"
                    // and image_string "B" give "A####B", and image_string "B" alone gives
                    // "####B". An absent source, or one that is not an object, stores the literal
                    // text "null".
                    if(articleObject.has("source") && (articleObject.get("source") instanceof JSONObject)) {
                        JSONObject source = articleObject.getJSONObject("source");
                        sourceText = "";
                        if(source.has("article_string")) {
                            sourceText = source.getString("article_string");
                        }
                        if(source.has("image_string")) {
                            sourceText = sourceText + "####" + source.getString("image_string");
                        }
                    }
                    else {
                        sourceText = "null";
                    }
                    // Always saved as "english", whatever language was sent in the request.
                    language = "english";

                    // Looks up the question id already stored for this article id and saves it
                    // with the article row.
                    questionId = database.checkQuestionDataForArticleId(articleId);
                    String imageLink = articleObject.optString("imageLink");
                    String adData = articleObject.optString("adData");
                    // A failed save is printed and skipped, and the status below still becomes
                    // "Success".
                    try
                    {
                        database.SaveArticleReadingData(articleId, articleTitle, articleCategory, subcategory, articleImage, bigImage, language, createdAt, coin, difficulty, sourceText, wordCount, questionId, progress, percentComplete, status, flag, articleLink, articleLinkText, articlePhoneNumber, articlePhoneNumberText, shouldTrack, imageLink, adData);
                    } catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    operationStatus = "Success";
                }
            }
        } catch (Throwable e) {
            operationStatus = "failed";
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        // Runs after both the success path and the catch, so listeners get exactly one message per
        // run.
        Intent articleSyncIntent = new Intent("com.syleNex.article.sync");
        articleSyncIntent.putExtra("message", operationStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(articleSyncIntent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void loadDefaultArticles() {
        // Load articles from the bundled zip file
        try {
            // Unzips the bundled asset into "Downloadable Lessons" under the app's files directory
            // and expects default_article_json.json inside it. If the asset cannot be opened, the
            // IOException is printed and no defaults are loaded.
            InputStream inputStream = getAssets().open("default_article_json.zip");
            String folderPath = getFilesDir() + "/Downloadable Lessons/";
            FileUnzipper unzipper = new FileUnzipper(inputStream, folderPath, false);
            unzipper.unzip();

            String path = folderPath + "default_article_json.json";
            // Read article json from the file.
            String jsonText = null;
            // A read error is only printed, and jsonText then stays null for the parse below.
            try {
                jsonText = CAUtility.readFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Parse Article json text which we read from the file.
            try {
                // Expects an object whose "Articles" array holds entries with a two-element
                // "articleContent". Element 0 carries the "content" text and element 1 carries the
                // "question" array. A missing required key throws, is caught below, and skips the
                // remaining articles.
                JSONObject articles = new JSONObject(jsonText);
                JSONArray articleArray = articles.getJSONArray("Articles");

                for (int j = 0; j < articleArray.length(); j++) {
                    String articleId = articleArray.getJSONObject(j).getString("id");
                    String title = articleArray.getJSONObject(j).getString("title");
                    String category = articleArray.getJSONObject(j).getString("category");
                    String articleText = articleArray.getJSONObject(j).getJSONArray("articleContent").getJSONObject(0).getString("content");
                    JSONArray articleQuestions = articleArray.getJSONObject(j).getJSONArray("articleContent").getJSONObject(1).getJSONArray("question");
                    String smallImage = articleArray.getJSONObject(j).getString("image");
                    // Both the small and big image come from "image", since the bundled data has
                    // no separate big image.
                    String bigImage = articleArray.getJSONObject(j).getString("image");
                    String createdAt = articleArray.getJSONObject(j).getString("createdAt");
                    String coin = articleArray.getJSONObject(j).getString("coin");
                    String difficulty = articleArray.getJSONObject(j).getString("difficulty");
                    String shouldTrack = articleArray.getJSONObject(j).getString("shouldTrack");
                    String articleLink = articleArray.getJSONObject(j).has("articleLink") ? articleArray.getJSONObject(j).getString("articleLink") : "";
                    String articleLinkText = articleArray.getJSONObject(j).has("articleLinkText") ? articleArray.getJSONObject(j).getString("articleLinkText") : "";
                    String articlePhoneNumber = articleArray.getJSONObject(j).has("articlePhoneNumber") ? articleArray.getJSONObject(j).getString("articlePhoneNumber") : "";
                    String articlePhoneNumberText = articleArray.getJSONObject(j).has("articlePhoneNumberText") ? articleArray.getJSONObject(j).getString("articlePhoneNumberText") : "";
                    int wordCount = articleArray.getJSONObject(j).getInt("wordCount");
                    String imageLink = articleArray.getJSONObject(j).optString("imageLink");
                    String adData = articleArray.getJSONObject(j).optString("adData");
                    DatabaseInterface db = new DatabaseInterface(getBaseContext());
                    try {
                        // The looked-up question id is passed to both saves, so the article row
                        // and its questions share it.
                        int questionId = db.checkQuestionDataForArticleId(articleId);
                        int progress = 0;
                        int status = 0;
                        String percentComplete = "100";
                        int flag = 0;
                        db.SaveArticleReadingData(articleId, title, category,
                                articleText, smallImage, bigImage, "english", createdAt, coin, difficulty,
                                "null", wordCount, questionId, progress, percentComplete, status, flag,
                                articleLink, articleLinkText, articlePhoneNumber, articlePhoneNumberText, shouldTrack, imageLink, adData);
                        // Questions are saved only after the article row succeeds. A failure in
                        // either save is printed, and the loop moves on to the next article.
                        db.SaveQuestionData(articleId, articleQuestions, questionId);
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
