/*
 * Shows a loading screen while it fetches one audio lesson by id, saves that lesson to the local
 * audio table, and then replaces itself with the AudioDetails screen. onCreate reads the id, an
 * optional title and the calledFromPractice flag from the launching intent, then starts
 * FetchAudioTask. doInBackground does the network call off the main thread and leaves the parsed
 * response in the shared audioJson field. onPostExecute reads audioJson on the main thread, copies
 * the lesson fields into this activity's public fields, stores them, and forwards them as extras.
 * If no usable response arrives, the no-internet layout is shown and the activity stays open.
 */
package com.SyleNex.practice.audios;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.AudioQuestion;
import com.SyleNex.database.entity.Audios;
import com.helloenglish.ielts.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioForIdDownloadService extends CAActivity {
    public RelativeLayout subtitleLayout;
    public RelativeLayout rootView;
    public TextView titleView;
    public int audioId;
    public String title;
    public String category;
    public String content;
    public String difficulty;
    public String coins;
    public String image;
    public String createdAt;
    /**
     * Written by the background task and read in onPostExecute. It stays null when the device is
     * offline or the call fails.
     */
    public JSONObject audioJson;
    public boolean calledFromPractice;
    public String language;
    public RelativeLayout noInternetLayout;
    public String path;
    public String wordCount;
    public String questionCount;
    public String source;
    public JSONArray questions;
    public int status;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reports this screen to analytics each time the window is attached.
        CAAnalyticsUtility.sendScreenName(this);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_download);
        subtitleLayout = findViewById(R.id.subtileLayout);
        rootView = findViewById(R.id.rootView);
        noInternetLayout = findViewById(R.id.noInternetLayout);
        titleView = findViewById(R.id.title);
        Log.d("AudioNewsFeed", "inside onCreate of downloadAudio");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt returns 0 when the extra is absent, so the request is then made for id 0.
            audioId = bundle.getInt("audioId");
            if (bundle.containsKey("taskTitle")) {
                String taskTitle = bundle.getString("taskTitle");
                if (!TextUtils.isEmpty(taskTitle)) {
                    titleView.setText(taskTitle);
                }
            }
            // Passed through unchanged to AudioDetails.
            calledFromPractice = bundle.getBoolean("calledFromPractice", false);
        }
        Log.d("AudioNewsFeed", "audioId is " + audioId);
        // The id goes in as text and is parsed back with Integer.valueOf in doInBackground.
        new FetchAudioTask().execute(String.valueOf(audioId));
    }

    public class FetchAudioTask extends AsyncTask<String, Void, Boolean> {
        @Override
        public Boolean doInBackground(String... params) {
            Boolean success = false;
            int id = Integer.valueOf(params[0]);
            // When offline, no request is made and audioJson keeps its null value, which
            // onPostExecute treats as failure.
            if (CAUtility.isConnectedToInternet(getApplicationContext())) {
                audioJson = loadAudioJson(id);
                Log.d("AudioNewsFeed", "AudioJSON is " + audioJson);
                if (audioJson != null) {
                    success = true;
                }
                return success;
            } else {
                return false;
            }
        }

        /**
         * Returns null on any Throwable, including a network error or a response that is not valid
         * JSON.
         */
        public final JSONObject loadAudioJson(int id) {
            JSONObject audibleJson;
            try {
                ArrayList<CAServerParameter> params;
                params = new ArrayList<>();
                params.add(new CAServerParameter("audio", "true"));
                params.add(new CAServerParameter("id", String.valueOf(id)));
                String result = CAServerInterface.callPHPActionSync(AudioForIdDownloadService.this.getApplicationContext(), "getAudioDetailsById", params);
                audibleJson = new JSONObject(result);
            } catch (Throwable e) {
                audibleJson = null;
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
            return audibleJson;
        }

        @Override
        public void onPostExecute(Boolean result) {
            try {
                Log.d("AudioNewsFeed", "inAudioJSON is " + audioJson);
                // For a single lesson, "success" must be a JSON object, while the list download
                // expects an array.
                if (audioJson != null && audioJson.has("success") && audioJson.get("success") instanceof JSONObject) {
                    noInternetLayout.setVisibility(View.GONE);
                    // Dims the content while the subtitle overlay shows that loading is in
                    // progress.
                    rootView.setAlpha(0.54f);
                    subtitleLayout.setVisibility(View.VISIBLE);
                    JSONObject articleJson = audioJson.getJSONObject("success");
                    Log.d("AudioNewsFeed", "articleJSON is " + articleJson);
                    // A missing required key throws JSONException, which is caught at the end of
                    // this method. The screen then stays in its dimmed loading state and no
                    // handoff happens.
                    title = articleJson.getString("title");
                    category = articleJson.getString("category");
                    content = articleJson.getString("content");
                    coins = articleJson.getString("coin");
                    if (articleJson.has("image")) {
                        image = articleJson.getString("image");
                    } else {
                        image = "";
                    }
                    createdAt = articleJson.getString("createdAt");
                    if (articleJson.has("difficulty")) {
                        difficulty = articleJson.getString("difficulty");
                    } else {
                        difficulty = "Moderate";
                    }
                    if (articleJson.has("question")) {
                        questions = articleJson.optJSONArray("question");
                    }
                    questions = articleJson.optJSONArray("question");
                    if (articleJson.has("path")) {
                        path = articleJson.getString("path");
                    } else {
                        path = "";
                    }
                    questionCount = articleJson.getString("questionCount");
                    wordCount = articleJson.getString("wordCount");
                    language = "english";
                    if (articleJson.has("source")) {
                        source = articleJson.getString("source");
                    } else {
                        source = "SyleNex";
                    }
                    // getString gives the text "null" for a JSON null, so that value and empty
                    // text both fall back to the default source name.
                    if (source == null || source.isEmpty() || "".equals(source) || "null".equalsIgnoreCase(source)) {
                        source = "SyleNex";
                    }
                    // The status comes from the local question table for the id in the intent, not
                    // from any id in the response.
                    status = AudioQuestion.checkQuestionsForAudioId(String.valueOf(audioId), null);
                    try {
                        Audios audio = new Audios();
                        // The row is keyed by the intent's id, matching the "KEY" extra passed on
                        // below.
                        audio.setAudioId(String.valueOf(audioId));
                        audio.setAudioTitle(title);
                        audio.setAudioCategory(category);
                        audio.setAudioDifficulty(difficulty);
                        audio.setAudioCoins(coins);
                        audio.setAudioContent(content);
                        audio.setAudioImage(image);
                        audio.setDate(createdAt);
                        audio.setLanguage(language);
                        audio.setStatus(status);
                        audio.setAudioPath(path);
                        audio.setAudioQuestionCount(questionCount);
                        audio.setAudioWordCount(wordCount);
                        audio.setAudioSource(source);
                        Audios.update(audio);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Bundle bundle = new Bundle();
                        // AudioDetails receives the id as text under "KEY", plus the lesson fields
                        // already parsed above.
                        bundle.putString("KEY", String.valueOf(audioId));
                        bundle.putString("title", title);
                        bundle.putString("subTitle", content);
                        bundle.putString("coins", coins);
                        bundle.putString("language", language);
                        bundle.putString("path", path);
                        bundle.putString("source", source);
                        bundle.putBoolean("isMainAudio", true);
                        bundle.putBoolean("calledFromPractice", calledFromPractice);
                        Intent intent = new Intent(getApplicationContext(), AudioDetails.class);
                        intent.putExtras(bundle);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // The child screen is started only while this activity is still alive.
                        // finish runs either way.
                        if (!CAUtility.isActivityDestroyed(AudioForIdDownloadService.this))
                            startActivityForResult(intent, 2);
                        finish();
                        // Together with FLAG_ACTIVITY_NO_ANIMATION, this makes the switch to
                        // AudioDetails happen with no visible transition.
                        overridePendingTransition(0, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The failure path undoes the dimming and swaps the loading overlay for the
                    // no-internet layout.
                    rootView.setAlpha(1);
                    subtitleLayout.setVisibility(View.GONE);
                    noInternetLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
