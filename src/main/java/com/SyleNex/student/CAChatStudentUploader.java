/*
 * Runs as queued background work. onHandleWork sends a start broadcast, walks the stored chat
 * messages and sends each pending one from the learner, and then sends a finish broadcast. A text
 * goes to the server directly through send. A voice note is first uploaded as a file by doUpload
 * and then sent with its link. Each step writes the message's upload state back to storage, so a
 * failed message stays pending for the next run.
 */
package com.SyleNex.student;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.ChatStudent;
import com.SyleNex.database.entity.UserEarning;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the learner's messages of a senior-student chat session: a text as it is, a voice note as an
 * uploaded recording. A message's "uploadStatus" goes "uploading" while it is sent, then
 * "uploaded" once the server keeps it (under the message's own id), or back to "notUploading". Queued, it sends every
 * stored message of the learner (sender 0) not sent yet. The chat screen hears when the work starts and finishes.
 */
public class CAChatStudentUploader extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent intent) {
        try {
            // Job id 1004 identifies this work to JobIntentService. A failure to enqueue is
            // swallowed and printed only in debug mode.
            JobIntentService.enqueueWork(context, CAChatStudentUploader.class, 1004, intent);
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn)
                ex.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getApplicationContext());
        broadcasts.sendBroadcast(new Intent(CAChatWithStudent.ACTION_STUDENT_UPLOAD_STARTED));
        try {
            ArrayList<ChatStudent> messages = new ArrayList<>();
            // Works on a local copy of the stored messages, while send updates each one in
            // storage.
            messages.addAll(ChatStudent.get(null));
            for (ChatStudent message : messages) {
                // Only the learner's own messages (sender 0) are sent. "uploading" and
                // "notUploading" are both retried, so a message cut off mid-send is sent again.
                if (message.sender != 0 || "uploaded".equals(message.data.optString("uploadStatus"))) {
                    continue;
                }
                // Any type other than "audio" is sent as text.
                if ("audio".equals(message.data.optString("type"))) {
                    doUpload(this, message, message.data.optString("localFilePath"), message.data.optInt("duration"));
                } else {
                    sendText(this, message);
                }
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
        // Runs after the catch too, so a JSONException that stops the loop still ends with the
        // finish broadcast.
        broadcasts.sendBroadcast(new Intent(CAChatWithStudent.ACTION_STUDENT_UPLOAD_FINISHED));
    }

    public static void sendText(Context context, ChatStudent message) throws JSONException {
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("type", "text"));
        params.add(new CAServerParameter("text", message.data.optString("text")));
        // Text messages carry an empty link and duration "0", so the server gets the same fields
        // for both kinds.
        params.add(new CAServerParameter("audioFileLink", ""));
        params.add(new CAServerParameter("duration", "0"));
        send(context, message, params);
    }

    public static void doUpload(Context context, ChatStudent message, String filePath, int duration) throws JSONException {
        message.data.put("uploadStatus", "uploading");
        // Stored before the file upload so the state shows while the recording is being
        // transferred.
        ChatStudent.update(null, message);
        String audioLink = CAServerInterface.uploadMediaFile(filePath, "Chat Student");
        // An upload without a usable link marks the message "notUploading" and skips the chat
        // post, leaving it for the next run.
        if (!CAUtility.isValidString(audioLink)) {
            message.data.put("uploadStatus", "notUploading");
            ChatStudent.update(null, message);
            return;
        }
        // The remote link goes under "filePath"; "localFilePath" is kept.
        message.data.put("filePath", audioLink);
        message.data.put("duration", duration);
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("type", "audio"));
        params.add(new CAServerParameter("text", ""));
        params.add(new CAServerParameter("audioFileLink", audioLink));
        params.add(new CAServerParameter("duration", String.valueOf(duration)));
        send(context, message, params);
    }

    /** Posts the message to the session under its own id; "uploaded" once the server keeps it. */
    private static void send(Context context, ChatStudent message, ArrayList<CAServerParameter> params) throws JSONException {
        // For a text this is the first "uploading" mark; for a voice note it repeats the one set
        // before the file upload.
        message.data.put("uploadStatus", "uploading");
        ChatStudent.update(null, message);
        params.add(new CAServerParameter("student_chat", "true"));
        params.add(new CAServerParameter("sessionId", String.valueOf(message.sessionId)));
        params.add(new CAServerParameter("senderEmail", UserEarning.getUserId(context)));
        params.add(new CAServerParameter("receiverEmail", message.studentId));
        params.add(new CAServerParameter("chatId", String.valueOf(message.id)));
        try {
            JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(context, "sendChatMessage", params));
            JSONObject success = response.optJSONObject("success");
            // Counts as kept only if the reply echoes this message's id, e.g. message 57 needs
            // {"success":{"id":57}}. Any other id, a missing "success", an unparsable reply or an
            // exception falls through to "notUploading".
            if (success != null && success.optLong("id") == message.id) {
                message.data.put("uploadStatus", "uploaded");
                ChatStudent.update(null, message);
                return;
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        message.data.put("uploadStatus", "notUploading");
        ChatStudent.update(null, message);
    }
}
