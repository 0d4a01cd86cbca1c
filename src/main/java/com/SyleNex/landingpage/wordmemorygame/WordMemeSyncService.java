/*
 * Collects every word-memory record not yet synced, posts them as one JSON array with the user's
 * hello code to the "syncWordDetails" action, and, when the reply has a "success" key, marks each
 * sent record SYNCED and saves it. Work runs on JobIntentService's background thread, so the
 * blocking server call is made there. Any failure leaves the records unsynced, so they are sent
 * again on the next run.
 */
package com.SyleNex.landingpage.wordmemorygame;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.WordDetails;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queued when the device comes online (ConnectivityChangeReceiver): sends the word-memory words
 * not yet synced (WordDetails status NOT_SYNCED) to the server and marks those it took as SYNCED.
 */
public class WordMemeSyncService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            // Job id 1094 ties queued work to this service class; JobIntentService expects one id
            // per service. An exception while queueing is swallowed, and the stack trace is
            // printed only in debug mode.
            JobIntentService.enqueueWork(context, WordMemeSyncService.class, 1094, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        ArrayList<WordDetails> words = WordDetails.getAllUnSync();
        // With nothing to send, no request is made.
        if (words.isEmpty()) {
            return;
        }
        try {
            JSONArray data = new JSONArray();
            for (WordDetails word : words) {
                // Each record becomes one object with its word, meaning, deck, level, last-seen
                // time, half-life, right and wrong counts and language.
                data.put(new JSONObject().put("word", word.word).put("meaning", word.wordMeaning).put("deckName", word.deckName)
                        .put("level", word.level).put("lastSeen", word.lastSeen).put("halfLife", word.halfLife)
                        .put("rightCount", word.rightCount).put("wrongCount", word.wrongCount).put("language", word.language));
            }
            ArrayList<CAServerParameter> parameters = new ArrayList<>();
            // "NA" is sent when no hello code is stored.
            parameters.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "NA")));
            parameters.add(new CAServerParameter("words", data.toString()));
            String response = CAServerInterface.callPHPActionSync(getApplicationContext(), "syncWordDetails", parameters);
            // A reply without "success" leaves every record NOT_SYNCED. A reply that is not JSON
            // throws and is caught below.
            if (new JSONObject(response).has("success")) {
                // The records marked are the ones read at the start of this run.
                for (WordDetails word : words) {
                    word.status = WordDetails.SYNCED;
                    WordDetails.updateRevision(word);
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }
}
