/*
 * Seeds the local article and question tables once, from a zip bundled in the app's assets.
 * enqueueWork schedules the job. onHandleWork then checks the HAS_UNZIPPED_ARTICLES preference,
 * unzips the asset into the app's files directory, reads the extracted JSON and writes each entry
 * of its "Articles" array through DatabaseInterface. The flag is written after the parse step, so
 * later runs skip the whole block. An IOException from opening or unzipping the asset leaves the
 * flag unset, so a later run tries again.
 */
package com.SyleNex.practice.articemeaning;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.unzip.FileUnzipper;
import com.SyleNex.database.DatabaseInterface;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchDefaultArticles extends CAJobIntentService
{
    /**
     * Exceptions from scheduling are swallowed and printed only in debug mode, so a failed enqueue
     * means no seeding on that call.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            // JobIntentService expects one fixed job id per service class, so 1031 must stay the
            // same for every enqueue of this service.
            JobIntentService.enqueueWork(context, FetchDefaultArticles.class, 1031, work);
        }catch (Exception e){
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent)
    {
        Log.d("SequencingJobs","FetchDefaultArticles - start ");
        // Unzipping the default articles
        try
        {
            if(!Preferences.get(getBaseContext(), "HAS_UNZIPPED_ARTICLES", false))
            {
                InputStream defaultArticles = getAssets().open("default_article_json.zip");
                // Resolves to the app's private files directory plus "/Downloadable Lessons/". The
                // zip must hold default_article_json.json at its top level for the read below to
                // find it.
                String destinationPath = getFilesDir() + "/Downloadable Lessons/";
                FileUnzipper fileUnzipper = new FileUnzipper(defaultArticles, destinationPath, false);
                fileUnzipper.unzip();

                String filePath = destinationPath + "default_article_json.json";


                // If reading fails, setData stays null and the JSON parse below fails into one of
                // its catch blocks, so no rows are written.
                String setData = null;
                try {
                    setData = CAUtility.readFile(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("NewsHW", "The file presence " + new File(filePath).exists());


                try {
                    JSONObject jsonObject = new JSONObject(setData);
                    JSONArray articles = jsonObject.getJSONArray("Articles");
                    Log.d("NewsHW", "The artARRay is " + articles);
                    // A missing or mistyped required key in any entry throws out of this loop, so
                    // articles after it are skipped while earlier ones stay saved.
                    for (int articleIndex = 0; articleIndex < articles.length(); articleIndex++) {
                        String articleId = articles.getJSONObject(articleIndex).getString("id");
                        String title = articles.getJSONObject(articleIndex).getString("title");

                        String category = articles.getJSONObject(articleIndex).getString("category");

                        // articleContent must hold the body text at index 0 and the question array
                        // at index 1; for [{"content": "..."}, {"question": [...]}] both reads
                        // succeed.
                        String content = articles.getJSONObject(articleIndex).getJSONArray("articleContent").getJSONObject(0).getString("content");
                        JSONArray questionArray = articles.getJSONObject(articleIndex).getJSONArray("articleContent").getJSONObject(1).getJSONArray("question");
                        String smallImage = articles.getJSONObject(articleIndex).getString("image");
                        String bigImage = articles.getJSONObject(articleIndex).getString("image");
                        String createdAt = articles.getJSONObject(articleIndex).getString("createdAt");
                        String coins = articles.getJSONObject(articleIndex).getString("coin");
                        String difficulty = articles.getJSONObject(articleIndex).getString("difficulty");
                        // Optional keys fall back to ""; imageLink and adData use optString to the
                        // same effect.
                        String shouldTrack = articles.getJSONObject(articleIndex).has("shouldTrack") ? articles.getJSONObject(articleIndex).getString("shouldTrack") : "";
                        String articleLink = articles.getJSONObject(articleIndex).has("articleLink") ? articles.getJSONObject(articleIndex).getString("articleLink") : "";
                        String articleLinkText = articles.getJSONObject(articleIndex).has("articleLinkText") ? articles.getJSONObject(articleIndex).getString("articleLinkText") : "";
                        String articlePhoneNumber = articles.getJSONObject(articleIndex).has("articlePhoneNumber") ? articles.getJSONObject(articleIndex).getString("articlePhoneNumber") : "";
                        String articlePhoneNumberText = articles.getJSONObject(articleIndex).has("articlePhoneNumberText") ? articles.getJSONObject(articleIndex).getString("articlePhoneNumberText") : "";
                        int wordCount = articles.getJSONObject(articleIndex).getInt("wordCount");
                        String imageLink = articles.getJSONObject(articleIndex).optString("imageLink");
                        String adData = articles.getJSONObject(articleIndex).optString("adData");
                        DatabaseInterface database = new DatabaseInterface(getBaseContext());

                        // Errors from the database writes are caught for each article separately,
                        // so one failed save does not stop the loop.
                        try
                        {
                            // adding articles to the table
                            Log.d("NewsHW", "SaveArticleReadingData is called with the tittle " + title);
                            // The fourth argument carries the article body, in the position where
                            // DownloadArticleForId passes "null". Each default article is saved as
                            // English, with source "null" and the remaining numeric arguments at
                            // 0.
                            database.SaveArticleReadingData(articleId, title, category, content, smallImage, bigImage, "english", createdAt, coins, difficulty, "null", wordCount, 0, 0, "100", 0, 0, articleLink, articleLinkText, articlePhoneNumber, articlePhoneNumberText, "", imageLink, adData);
                            // Questions are saved after their article row, keyed by the same
                            // article id.
                            database.SaveQuestionData(articleId, questionArray, 0);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }


                    }
                }

                catch (JSONException e)
                {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                    e.printStackTrace();
                }

                catch (Exception e)
                {
                    if(CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }



                // Reached after the parse step whether it succeeded or threw. The import is
                // therefore attempted once, unless opening or unzipping the asset throws.
                Preferences.put(getApplicationContext(), "HAS_UNZIPPED_ARTICLES", true);
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        Log.d("SequencingJobs","FetchDefaultArticles - end ");


    }

}
