/*
 * Downloads the full list of audio lessons for the user's source language, stores each one in the
 * local audio table, and reports the outcome through a local broadcast. enqueueWork puts a request
 * on the JobIntentService queue, and onHandleWork then runs on a background thread and calls the
 * "getAudioDetails" server action synchronously. When the response holds a non-empty "success"
 * array, the existing audio rows are cleared first and each entry is then written through
 * Audios.update. The broadcast on the "com.syleNex.audio.sync" action carries "Success", "Empty"
 * or "failed" in its "message" extra, so a listener must be registered before the work finishes.
 */
package com.SyleNex.practice.audios;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.AudioQuestion;
import com.SyleNex.database.entity.Audios;
import com.SyleNex.settings.defaults.Defaults;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioDownloadService extends CAJobIntentService {

    /**
     * Every request uses the same fixed job id, as JobIntentService expects for one service class.
     * A scheduling exception is swallowed and only printed in debug mode, so the caller gets no
     * sign that nothing was queued.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, AudioDownloadService.class, 1085, work);
        }  catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Starts as "failed", so this value is broadcast when the response has no "success" array.
        String status = "failed";
        try {
            ArrayList<CAServerParameter> params;
            params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("audio", "true"));
            params.add(new CAServerParameter("language", Defaults.getInstance(getApplicationContext()).fromLanguage));
            String result = CAServerInterface.callPHPActionSync(this, "getAudioDetails", params);
            JSONObject responseJson = new JSONObject(result);
            if (responseJson.has("success") && responseJson.get("success") instanceof JSONArray) {
                JSONArray articles = responseJson.getJSONArray("success");
                // Old rows are cleared only when new entries exist, so an empty list keeps the
                // current local data.
                if (articles.length() > 0) {
                    try {
                        Audios.clearAudioData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A missing required field makes getString throw, and the outer catch then reports
                // "failed". Rows cleared or written before that point stay as they are.
                for (int index = 0; index < articles.length(); index++) {
                    JSONObject jsonObject = articles.getJSONObject(index);
                    String id = jsonObject.getString("id");
                    String title = jsonObject.getString("title");
                    String category = jsonObject.getString("category");
                    String content = jsonObject.getString("content");
                    String coins = jsonObject.getString("coin");
                    String image = "";
                    if (jsonObject.has("image")) {
                        image = jsonObject.getString("image");
                    }
                    String date = jsonObject.getString("createdAt");
                    String level = "Moderate";
                    if (jsonObject.has("difficulty")) {
                        level = jsonObject.getString("difficulty");
                    }
                    String path = "";
                    if (jsonObject.has("path")) {
                        path = jsonObject.getString("path");
                    }
                    String questionCount = jsonObject.getString("questionCount");
                    String wordCount = jsonObject.getString("wordCount");
                    String source = "SyleNex";
                    if (jsonObject.has("source")) {
                        source = jsonObject.getString("source");
                    }
                    // getString turns a JSON null into the text "null", so that value and empty
                    // text both fall back to the default source name.
                    if (source == null || source.isEmpty() || "".equals(source) || "null".equalsIgnoreCase(source)) {
                        source = "SyleNex";
                    }
                    // The integer comes from the local question table and is stored as the row's
                    // status.
                    int questionAvailable = AudioQuestion.checkQuestionsForAudioId(id, null);
                    try {
                        Audios audio = new Audios();
                        audio.setAudioId(id);
                        audio.setAudioTitle(title);
                        audio.setAudioCategory(category);
                        audio.setAudioDifficulty(level);
                        audio.setAudioCoins(coins);
                        audio.setAudioContent(content);
                        audio.setAudioImage(image);
                        audio.setDate(date);
                        // The stored language is always "english", whatever language was sent in
                        // the request.
                        audio.setLanguage("english");
                        audio.setStatus(questionAvailable);
                        audio.setAudioPath(path);
                        audio.setAudioQuestionCount(questionCount);
                        audio.setAudioWordCount(wordCount);
                        audio.setAudioSource(source);
                        Audios.update(audio);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This is set for each entry even when its Audios.update call threw, because
                    // that exception is caught just above.
                    status = "Success";
                }
                if (articles.length() == 0) {
                    status = "Empty";
                }
            }
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
            status = "failed";
        }
        // The broadcast is sent on every path, including after the catch, so listeners always get
        // exactly one result per run.
        Intent broadcast = new Intent("com.syleNex.audio.sync");
        broadcast.putExtra("message", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }



}
