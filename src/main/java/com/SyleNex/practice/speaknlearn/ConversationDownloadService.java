/*
 * Re-downloads every conversation listed for the learner's current from-language and saves each
 * one again. The work runs on the job service's background thread, so the server calls are
 * blocking. An item that has no valid Level, gets no "success" object back, or throws is skipped
 * and not counted. A single local broadcast reports the outcome after the loop.
 */
package com.SyleNex.practice.speaknlearn;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.Conversation;
import com.SyleNex.settings.defaults.Defaults;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Refreshes the conversations of the practice list (ChooseConversation's pull to refresh): each
 * listed conversation is fetched again (getConversationGameDataById) and stored, then the list is
 * told through SYNC_CONVERSATION_ACTION: "Success" when any was stored, "empty" when there was
 * nothing to refresh, "failed" otherwise.
 */
public class ConversationDownloadService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            // Job id 1082 ties queued work to this service. A failure to enqueue is swallowed and
            // only printed in debug mode, so no broadcast follows.
            JobIntentService.enqueueWork(context, ConversationDownloadService.class, 1082, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // This lower-cased language both selects the list and is stored on each saved
        // conversation.
        String language = Defaults.getInstance(getApplicationContext()).fromLanguage.toLowerCase();
        JSONArray listed = Conversation.getConversationToBeAddedToList(language);
        int stored = 0;
        for (int i = 0; i < listed.length(); i++) {
            JSONObject item = listed.optJSONObject(i);
            if (item == null || !CAUtility.isValidString(item.optString("Level"))) {
                continue;
            }
            try {
                ArrayList<CAServerParameter> params = new ArrayList<>();
                params.add(new CAServerParameter("id", item.optString("Level")));
                params.add(new CAServerParameter("games", "true"));
                // Sends "NA" when no hello code is stored.
                params.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "NA")));
                // Blocks until the server answers; a reply that is not JSON throws and that item
                // is skipped.
                JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(getApplicationContext(), "getConversationGameDataById", params));
                JSONObject game = response.optJSONObject("success");
                if (game == null) {
                    continue;
                }
                Conversation conversation = new Conversation();
                // A Level that is not numeric throws here, before the save, so that conversation
                // is not stored or counted.
                conversation.convId = Integer.valueOf(item.optString("Level"));
                conversation.convData = game.toString();
                conversation.isOffline = item.optInt("isOffline");
                conversation.isCustomConversation = item.optInt("isCustom");
                conversation.language = language;
                // Each refreshed conversation is marked to show in the list and to be recorded,
                // whatever it had before.
                conversation.showInList = 1;
                conversation.shouldRecord = 1;
                Conversation.saveConversation(conversation);
                stored++;
            } catch (Exception e) {
                CAUtility.printStackTrace(e);
            }
        }
        Intent result = new Intent(ChooseConversation.SYNC_CONVERSATION_ACTION);
        // For example, 3 listed and 1 stored gives "Success"; 3 listed and 0 stored gives
        // "failed"; 0 listed gives "empty".
        result.putExtra("message", stored > 0 ? "Success" : listed.length() == 0 ? "empty" : "failed");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(result);
    }
}
