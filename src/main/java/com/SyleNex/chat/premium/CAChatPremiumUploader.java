/*
 * Runs as a queued background job that walks the stored premium chat messages and sends each
 * unsent learner question to the server. Text goes straight to the ask call; a voice question is
 * first uploaded as a file, and the link the upload returns is posted instead. The status lives in
 * each message's data JSON and is written back with ChatPremium.update, between a start and a
 * finish broadcast.
 */
package com.SyleNex.chat.premium;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.ChatPremium;
import com.SyleNex.database.entity.UserEarning;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the learner's paid questions to the expert team: a text as it is, a voice question as an
 * uploaded recording. A question's "uploadStatus" goes "uploading" while it is sent, then
 * "uploaded" (with the server's "question_id") or back to "notUploading". Queued, it sends every
 * stored question of the learner that is not sent yet.
 */
public class CAChatPremiumUploader extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent intent) {
        try {
            // Job id 1002 keeps this work in its own queue; a failure to enqueue is swallowed and
            // printed only in debug mode.
            JobIntentService.enqueueWork(context, CAChatPremiumUploader.class, 1002, intent);
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn)
                ex.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // A JSONException ends the whole loop, so the remaining questions wait for the next run.
        try {
            for (ChatPremium message : ChatPremium.get(null)) {
                // A message without a status counts as not uploading; one left at "uploading" is
                // sent again, because only "uploaded" is skipped.
                String status = message.data.optString("uploadStatus", "notUploading");
                if (message.sender != ChatPremium.SENDER_USER || status.equals("uploaded")) {
                    continue;
                }
                // Both broadcasts are limited to this package, so only the app's own receivers get
                // them.
                sendBroadcast(new Intent(CAChatPremium.ACTION_UPLOAD_STARTED).setPackage(getPackageName()));
                if ("audio".equals(message.data.optString("type"))) {
                    doUpload(this, message, message.data.optString("filePath"));
                } else {
                    sendText(this, message);
                }
                // Saves whatever status the send left in data, whether it succeeded or not.
                ChatPremium.update(null, message);
                sendBroadcast(new Intent(CAChatPremium.ACTION_UPLOAD_FINISHED).setPackage(getPackageName()));
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }

    /**
     * These overloads take the fragment's activity as the context and only change message.data;
     * saving it is left to the caller.
     */
    public static void sendText(CAChatPremium fragment, ChatPremium message) throws JSONException {
        sendText(fragment.getActivity(), message);
    }

    public static void doUpload(CAChatPremium fragment, ChatPremium message, String filePath) throws JSONException {
        doUpload(fragment.getActivity(), message, filePath);
    }

    private static void sendText(Context context, ChatPremium message) throws JSONException {
        message.data.put("uploadStatus", "uploading");
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("type", "text"));
        params.add(new CAServerParameter("text", message.data.optString("text")));
        ask(context, message, params);
    }

    private static void doUpload(Context context, ChatPremium message, String filePath) throws JSONException {
        message.data.put("uploadStatus", "uploading");
        String audioLink = CAServerInterface.uploadMediaFile(filePath, "Chat Premium");
        // Without a usable link the question is not posted, and it stays eligible for the next
        // run.
        if (!CAUtility.isValidString(audioLink)) {
            message.data.put("uploadStatus", "notUploading");
            return;
        }
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("type", "audio"));
        params.add(new CAServerParameter("audio_link", audioLink));
        ask(context, message, params);
    }

    /** Posts the question; its status tells the caller whether the server took it. */
    private static void ask(Context context, ChatPremium message, ArrayList<CAServerParameter> params) throws JSONException {
        // The learner id and the message's local id are added after the type-specific parameters,
        // on every path.
        params.add(new CAServerParameter("email", UserEarning.getUserId(context)));
        params.add(new CAServerParameter("chat_id", String.valueOf(message.id)));
        try {
            JSONObject response = new JSONObject(CAServerInterface.callPremiumActionSync(context, "askExpertQuestion", params));
            JSONObject success = response.optJSONObject("success");
            // Success needs a "success" object that holds "question_id"; any other reply, one that
            // cannot be parsed, or a thrown error ends at notUploading.
            if (success != null && success.has("question_id")) {
                message.data.put("question_id", success.getString("question_id"));
                message.data.put("uploadStatus", "uploaded");
                return;
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        message.data.put("uploadStatus", "notUploading");
    }
}
