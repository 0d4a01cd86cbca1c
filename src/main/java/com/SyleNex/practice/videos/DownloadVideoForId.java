/*
 * Given a video id in its launch extras, this activity shows a placeholder image and title,
 * fetches the video's details from the server on a background thread, stores them and any
 * questions in the local database, then starts a detail screen with the details as extras. The
 * AsyncTask fills this activity's public fields in doInBackground, and onPostExecute reads them
 * back on the UI thread. The detail screen is started with request code 2. A RESULT_OK reply sets
 * resultOk, and the next onResume closes this activity after 200 ms. The activity stays open
 * behind the detail screen only on API 21+ when called from practice; otherwise it finishes right
 * after starting it.
 */
package com.SyleNex.practice.videos;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.landingpage.Practice;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * to download a video for a particular id
 */
public class DownloadVideoForId extends CAActivity {
    /**
     * Filled from the reply's "success" object; isYoutubeLink alone starts at "0" and keeps it
     * when the reply lacks that key, which later routes to VideoDetailsNew.
     */
    public String title, category, content, coin, image, createdAt, difficulty, path, questionCount, wordCount, source, language, isYoutubeLink = "0";
    public JSONObject videoJson;
    public int level = 0;
    public int videoId;
    public DatabaseInterface database;
    public RelativeLayout subtitleLayout,noInternetLayout;
    public ImageView articleImage;
    /**
     * Not assigned in this class; it is forwarded unchanged as the "imagePath" extra.
     */
    public String imagePath = "";
    public int transitionPosition;
    public boolean calledFromPractice;
    public TextView titleView;
    /**
     * Set in onBackPressed and read in onPostExecute, so a fetch that finishes after the user has
     * left does not open the detail screen.
     */
    public boolean backPressed = false;
    public String shouldTrack = "", showAds = "", orientation, bgColor;
    public JSONArray questions;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        database = new DatabaseInterface(this);
        setContentView(R.layout.activity_video_download);
        //Get the entire layout
        subtitleLayout = (RelativeLayout) findViewById(R.id.subtileLayout);
        noInternetLayout = (RelativeLayout) findViewById(R.id.noInternetLayout);
        articleImage = (ImageView) findViewById(R.id.articleImage);
        titleView = (TextView) findViewById(R.id.title);
        Log.d("AudioNewsFeed", "inside onCreate of downloadAudio");
        /*
        Get the videoId
         */
        Bundle bundle = getIntent().getExtras();
        // With no extras, videoId stays 0 and the fetch still runs with id 0, but no title,
        // transition name or image is set.
        if (bundle != null) {
            // getInt yields 0 when the key is absent.
            videoId = bundle.getInt("videoId");
            if(bundle.containsKey("taskTitle")){
                String taskTitle = bundle.getString("taskTitle");
                if(!TextUtils.isEmpty(taskTitle)){
                    titleView.setText(taskTitle);
                }
            }
            calledFromPractice = bundle.getBoolean("calledFromPractice", false);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float density = getResources().getDisplayMetrics().density;
            if (Build.VERSION.SDK_INT > 19) {
                if (calledFromPractice) {

                    // The transition name is "image_" plus the passed position, e.g. 3 gives
                    // "image_3"; the same position is forwarded to the detail screen.
                    transitionPosition = bundle.getInt("transitionPosition");
                    articleImage.setTransitionName("image_" + transitionPosition);
                }
               }

            // Must run after videoId is read, because the image URL is built from it.
            loadArticleImage();


        }
        Log.d("AudioNewsFeed","videoId is "+videoId);
        // The id travels as a string and is parsed back in doInBackground.
        new DownloadVideoTask().execute(String.valueOf(videoId));


    }

    @Override
    public void onResume() {
        super.onResume();
        // resultOk is only set when the detail screen returned RESULT_OK; closing through
        // onBackPressed after the delay reuses the same exit path as a real back press.
        if(resultOk){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            }, 200);
        }
    }

    @Override
    public void onBackPressed() {
        // Set before finishing so a task still running will not launch the detail screen
        // afterwards.
        backPressed = true;
        // finishAfterTransition plays the shared-element transition in reverse; any other case
        // finishes with the slide animation.
        if (calledFromPractice && Build.VERSION.SDK_INT >= 21)
            finishAfterTransition();
        else {
            finish();
            overridePendingTransition(R.anim.left_in, R.anim.right_out);
        }
    }

    /**
     * Asynctask to download Video in the background
     */
    public class DownloadVideoTask extends AsyncTask<String, Void, Boolean> {

        @Override
        public Boolean doInBackground(String... strings) {
            int videoId = Integer.valueOf(strings[0]);
            // When offline, nothing is fetched and the task reports false.
            if(CAUtility.isConnectedToInternet(getApplicationContext())) {
                videoJson = fetchVideoJson(videoId);
                Log.d("AudioNewsFeed", "videoJSON is " + videoJson);
                try {
                    // Only an object under "success" is accepted; a null reply or a string or
                    // array there falls through to false.
                    if (videoJson != null && videoJson.has("success") && videoJson.get("success") instanceof JSONObject) {
                        final JSONObject obj = videoJson.getJSONObject("success");
                        Log.d("TrackingShould", "articleJSON is " + obj);
                        // getString throws when title, content, coin, createdAt, questionCount or
                        // wordCount is missing, which jumps to the outer catch. Fields assigned
                        // before that point keep their new values.
                        title = obj.getString("title");
                        category = obj.optString("category");
                        content = obj.getString("content");
                        coin = obj.getString("coin");
                        if (obj.has("image"))
                            image = obj.getString("image");
                        else
                            image = "";
                        createdAt = obj.getString("createdAt");
                        if (obj.has("difficulty"))
                            difficulty = obj.getString("difficulty");
                        else
                            difficulty = "Moderate";
                        if (obj.has("path"))
                            path = obj.getString("path");
                        else
                            path = "";
                        // questions is replaced only when the key exists; optJSONArray gives null
                        // if the value is not an array, and an absent key keeps the earlier value.
                        if (obj.has("question"))
                            questions = obj.optJSONArray("question");
                        questionCount = obj.getString("questionCount");
                        wordCount = obj.getString("wordCount");
                        // Always "english", whatever the reply says.
                        language = "english";
                        if (obj.has("source"))
                            source = obj.getString("source");
                        else
                            source = "SyleNex";
                        // An empty source or the literal string "null" also falls back to
                        // "SyleNex".
                        if (source != null && !source.isEmpty() && !"".equals(source) && !"null".equalsIgnoreCase(source))
                        {

                        } else
                            source = "SyleNex";

                        if (obj.has("isYoutubeLink"))
                            isYoutubeLink = obj.getString("isYoutubeLink");

                        // optString gives "" for missing keys, so these four fields are never null
                        // after a successful parse.
                        shouldTrack = obj.optString("shouldTrack");
                        showAds = obj.optString("showAds");
                        orientation = obj.optString("orientation");
                        bgColor = obj.optString("bgColor");
                        Log.d("TrackingShould","saveVideo: "+shouldTrack+" ; "+showAds);
                        try {
                            // A failing save is caught here, so the task still returns true.
                            // Questions are stored only when the video row reports a successful
                            // insert.
                            boolean insertedSuccessfully = database.SaveVideoData(String.valueOf(videoId), title, category, content, image, language, createdAt, coin, difficulty, path, questionCount, wordCount, level, isYoutubeLink, source, shouldTrack, showAds, orientation, bgColor,0);
                            if (insertedSuccessfully)
                                saveQuestionData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    // Parse errors are printed only in debug mode.
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                // True means "success" held an object whose required fields parsed, not that the
                // video was saved; fields and the database stay untouched unless "success" held an object.
                return false;
            }
        return false;

    }

        @Override
        public void onPostExecute(Boolean status) {
            // Runs on the UI thread; false covers being offline and a reply without a "success"
            // object or one of its required fields.
            if (status) {
                // The detail view replaces the offline message; progress bars are hidden further
                // down just before launching.
                subtitleLayout.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);

                try {
                    Log.d("VideoAnalytics", "from downloadVideoFromId: " + shouldTrack);
                    Bundle extras = new Bundle();
                    // The video id is sent under "KEY" as a string.
                    extras.putString("KEY", String.valueOf(videoId));
                    extras.putString("title", title);
                    extras.putString("subTitle", content);
                    extras.putString("coins", coin);
                    extras.putString("language", language);
                    extras.putString("category", category);
                    extras.putString("path", path);
                    extras.putString("source", source);
                    extras.putBoolean("calledFromPractice", calledFromPractice);
                    extras.putString("imagePath", imagePath);
                    extras.putInt("transitionPosition", transitionPosition);
                    extras.putString("shouldTrack", shouldTrack);
                    extras.putString("showAds", showAds);
                    extras.putBoolean("isDownloaded", true);
                    extras.putString("orientation", orientation);
                    extras.putString("bgColor", bgColor);

                    Intent intent = null;
                    // "1" opens VideoDetails, "0" opens VideoDetailsNew, and "2" opens
                    // VideoDetailsNew with isWebPlayer set; any other value falls back to
                    // VideoDetailsNew below.
                    if ("1".equals(isYoutubeLink)) {
                        Log.d("TrackingShould", "called 1 : " + shouldTrack + " ; " + showAds);
                        intent = new Intent(getApplicationContext(), VideoDetails.class);
                    } else if ("0".equals(isYoutubeLink)) {
                        Log.d("TrackingShould", "called 2 : " + shouldTrack + " ; " + showAds);
                        intent = new Intent(getApplicationContext(), VideoDetailsNew.class);
                    } else if ("2".equals(isYoutubeLink)) {
                        Log.d("TrackingShould", "called 3 : " + shouldTrack + " ; " + showAds);
                        extras.putBoolean("isWebPlayer",true);
                        intent = new Intent(getApplicationContext(), VideoDetailsNew.class);
                    }
                    if (intent == null)
                        intent = new Intent(getApplicationContext(), VideoDetailsNew.class);

                    intent.putExtras(extras);
                    // Suppresses the window animation when the detail screen opens.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    findViewById(R.id.progressBarCircular).setVisibility(View.GONE);
                    findViewById(R.id.subtitleprogressBarCircular).setVisibility(View.GONE);
                    // Nothing is launched for a destroyed activity. After a back press the method
                    // returns before finish(), since the activity is already finishing.
                    if (!CAUtility.isActivityDestroyed(DownloadVideoForId.this)) {
                        if (backPressed)
                            return;
                        // Request code 2 is what onActivityResult checks for.
                        startActivityForResult(intent, 2);
                    }
                    // In the shared-transition case this activity stays underneath, so the detail
                    // screen's RESULT_OK can close it through onResume; otherwise it finishes
                    // immediately.
                    if (Build.VERSION.SDK_INT >= 21 && calledFromPractice) {
                    } else {
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Being offline and a failed or incomplete reply both end here; the progress bars
                // stay visible because only the success branch hides them.
                noInternetLayout.setVisibility(View.VISIBLE);
            }
        }

    /**
     * Get the videoJSON
     *
     * @param videoId
     * @return
     */
    public final JSONObject fetchVideoJson(int videoId) {
        // Stays null when the call or the JSON parse throws; callers treat null as failure.
        JSONObject response = null;

        try {
            ArrayList<CAServerParameter> parameters = new ArrayList<CAServerParameter>();
            // The request is the "getVideoDetailsById" action with video=true and the id as a
            // string.
            parameters.add(new CAServerParameter("video", "true"));
            parameters.add(new CAServerParameter("id", String.valueOf(videoId)));
            String jsonResponse = CAServerInterface.callPHPActionSync(getApplicationContext(), "getVideoDetailsById", parameters);

            // A reply that is not a JSON object throws here and leaves response null.
            response = new JSONObject(jsonResponse);
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }
        return response;
    }
    }

    /**
     * Runs on the background thread right after the video row is saved; the task parses the id
     * from this same field, so both use the same id. A null or empty array is skipped.
     */
    public final void saveQuestionData() {
        if(questions != null && questions.length() > 0) {
            try {
                database.SaveVideoQuestionData(String.valueOf(videoId), questions, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * To load the image from the server
     *
     */
    public final void loadArticleImage() {

        // For example, id 42 gives BASE_PATH followed by "video/video_42.webp".
        String downloadPath = Practice.BASE_PATH + "video" + "/" + "video_" + videoId + ".webp";
        Log.i("ImageTesting", "downloadpath = " + downloadPath);
        // Glide refuses to start a load for a destroyed activity, so the call is skipped then.
        if (CAUtility.isActivityDestroyed(this))
            return;
        // The placeholder shows until the image arrives, and noAnimation drops Glide's fade-in.
        Glide.with(this).load(downloadPath).apply(RequestOptions.placeholderOf(R.drawable.placeholder_videos)).apply(RequestOptions.noAnimation()).into(articleImage);

    }
    /**
     * This will get called on second Activity finish
     * @param requestCode
     * @param resultCode
     * @param data
     */

    public boolean resultOk = false;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 2 sets the flag, and nothing in this class clears it
        // again.
        if(requestCode == 2 && resultCode == RESULT_OK){
            resultOk = true;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The screen name is reported once the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

}
