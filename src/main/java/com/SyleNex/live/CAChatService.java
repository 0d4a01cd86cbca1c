/*
 * Receives chat messages for a webinar as background work, keeps a per-webinar history of them in
 * one stored map, and forwards each message to the chat screen. Work arrives through enqueueWork.
 * onHandleWork parses the JSON in the "message" extra, drops the current user's own messages,
 * stamps the rest, appends them with saveOldMsg, then sends the original extras as a local
 * broadcast. getOldMsg and saveOldMsg share the map stored under the "oldChatMsg" key, which is
 * keyed by webinar id and keeps each message as a JSON string.
 */
package com.SyleNex.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class CAChatService extends CAJobIntentService {

    /**
     * Overwritten with the webinarId of each message that onHandleWork parses.
     */
    public String webinarId = "webinar_id";

    public static void enqueueWork(Context context, Intent work) {
        try {
            // Job id 8080 is used for all chat work; enqueue failures are swallowed and only
            // printed in debug mode.
            JobIntentService.enqueueWork(context, CAChatService.class, 8080, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    // Returns the stored map and the message list of the given webinar
    public static Object[] getOldMsg(Context context, String webinarId) {
        HashMap<String, ArrayList<String>> map = null;
        ArrayList<String> list = null;
        try {
            map = (HashMap<String, ArrayList<String>>) CAUtility.getObject(context, "oldChatMsg");
            if(map != null && map.size() > 0) {
                list = map.get(webinarId);
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
        // Either slot can be null: both are null when nothing is stored or reading fails, and only
        // the list is null when the map has no entry for this webinar.
        return new Object[] {map ,list};
    }

    /**
     * Appends one message to the webinar's list and writes the whole map back. Nothing checks the
     * message id, so a message handled twice is stored twice.
     */
    public static void saveOldMsg(Context context, String webinarId, JSONObject jsonObject) {
        try {
            Object[] old = getOldMsg(context, webinarId);
            ArrayList<String> arrayList = (ArrayList<String>) old[1];
            // The map written back keeps the lists stored under other webinar ids.
            HashMap<String, ArrayList<String>> map = (HashMap<String, ArrayList<String>>) old[0];
            if(map == null)
                map = new HashMap<>();
            if(arrayList == null)
                arrayList = new ArrayList<>();
            arrayList.add(jsonObject.toString());
            map.put(webinarId, arrayList);
            CAUtility.saveObject(context, map, "oldChatMsg");
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                try {
                    String message = bundle.getString("message");
                    if (CAUtility.isValidString(message)) {
                        JSONObject msgObject = new JSONObject(message);
                        // optString gives an empty string for a missing field, so the comparison
                        // below still runs without throwing.
                        String helloCode = msgObject.optString("helloCode");
                        webinarId = msgObject.optString("webinarId");
                        // Messages that carry the current user's own hello code, compared ignoring
                        // case, are neither stored nor broadcast.
                        if (helloCode.equalsIgnoreCase(CAUtility.getUserHelloCode(getApplicationContext()))) {
                            return;
                        }
                        // The stored copy gets the bundle's id, the type "other" and the receive
                        // time converted to GMT; the broadcast below sends the original bundle,
                        // not these added fields.
                        msgObject.put("id", bundle.getString("id"));
                        msgObject.put("type", "other");
                        msgObject.put("time", CAUtility.getGMTFromLocal(Calendar.getInstance().getTime().getTime()));
                        saveOldMsg(getApplicationContext(), webinarId, msgObject);

                        Intent msgIntent = new Intent(CAWebinarChatActivity.CHAT_RECEIVER);
                        msgIntent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(msgIntent);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn)
                        e.printStackTrace();
                }
            }
        }
    }
}
