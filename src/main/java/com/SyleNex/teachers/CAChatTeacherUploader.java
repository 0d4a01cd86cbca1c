/*
 * All work runs on the JobIntentService worker thread. onHandleWork broadcasts a start, collects
 * the messages, and sends each eligible one through doUpload (audio) or sendText (anything else).
 * Both paths end in send, which adds the session and addressing parameters, makes the blocking
 * call and writes the outcome into the message's data with ChatTeacher.update. The finish
 * broadcast follows the try block, so it still goes out when a JSONException stops the loop
 * partway.
 */
package com.SyleNex.teachers;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.ChatTeacher;
import com.SyleNex.database.entity.UserEarning;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Sends the learner's messages of a teacher chat session: a text as it is, a voice note as an
 * uploaded recording. A message's "uploadStatus" goes "uploading" while it is sent, then
 * "uploaded" once the server keeps it (under the message's own id), or back to "notUploading". Queued with a message
 * ("ChatData") it sends that one; queued empty it sends every stored message of the learner not
 * sent yet. The chat screen hears when the work starts and finishes.
 */
public class CAChatTeacherUploader extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent intent) {
        try {
            // 1003 is the job id; JobIntentService needs the same id for every enqueue of this
            // class.
            JobIntentService.enqueueWork(context, CAChatTeacherUploader.class, 1003, intent);
        } catch (Exception ex) {
            // A failed enqueue is only printed, in debug mode, and the work is dropped; the
            // messages keep their stored status until a later run.
            if (CAUtility.isDebugModeOn)
                ex.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getApplicationContext());
        // Sent before any work so the chat screen can show that sending is under way.
        broadcasts.sendBroadcast(new Intent(CAChatWithTeachers.ACTION_TEACHER_UPLOAD_STARTED));
        try {
            ArrayList<ChatTeacher> messages = new ArrayList<>();
            ChatTeacher one = intent.getParcelableExtra("ChatData");
            if (one != null) {
                messages.add(one);
            } else {
                // With no single message, all stored rows are loaded, and the filter below narrows
                // them to the learner's unsent ones.
                messages.addAll(ChatTeacher.get(null));
            }
            for (ChatTeacher message : messages) {
                // Teacher messages and messages already "uploaded" are skipped, so a rerun never
                // resends them. A row left at "uploading" or "notUploading" is tried again.
                if (message.sender != ChatTeacher.SENDER_IS_USER || "uploaded".equals(message.data.optString("uploadStatus"))) {
                    continue;
                }
                if ("audio".equals(message.data.optString("type"))) {
                    // optInt gives 0 when the stored duration is missing.
                    doUpload(this, message, message.data.optString("localFilePath"), message.data.optInt("duration"));
                } else {
                    sendText(this, message);
                }
            }
        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
        broadcasts.sendBroadcast(new Intent(CAChatWithTeachers.ACTION_TEACHER_UPLOAD_FINISHED));
    }

    public static void sendText(Context context, ChatTeacher message) throws JSONException {
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("type", "text"));
        params.add(new CAServerParameter("text", message.data.optString("text")));
        params.add(new CAServerParameter("audioFileLink", ""));
        params.add(new CAServerParameter("duration", "0"));
        send(context, message, params);
    }

    public static void doUpload(Context context, ChatTeacher message, String filePath, int duration) throws JSONException {
        // The status is saved before the blocking upload, so the stored row shows the message in
        // flight.
        message.data.put("uploadStatus", "uploading");
        ChatTeacher.update(null, message);
        String audioLink = CAServerInterface.uploadMediaFile(filePath, "Chat Teacher");
        // An invalid link counts as a failed upload. Marking the row "notUploading" leaves it
        // eligible for the next run that is queued without a message.
        if (!CAUtility.isValidString(audioLink)) {
            message.data.put("uploadStatus", "notUploading");
            ChatTeacher.update(null, message);
            return;
        }
        // The remote link and the duration go into data before send, so the update in send saves
        // them together with the final status.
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
    private static void send(Context context, ChatTeacher message, ArrayList<CAServerParameter> params) throws JSONException {
        // Text messages get "uploading" here for the first time; audio messages are set to it
        // again.
        message.data.put("uploadStatus", "uploading");
        ChatTeacher.update(null, message);
        params.add(new CAServerParameter("teacher", "true"));
        params.add(new CAServerParameter("sessionId", String.valueOf(message.sessionId)));
        params.add(new CAServerParameter("senderEmail", UserEarning.getUserId(context)));
        params.add(new CAServerParameter("receiverEmail", message.teacherEmail));
        // The local id is sent as chatId, and the reply must echo it back for the check below.
        params.add(new CAServerParameter("chatId", String.valueOf(message.id)));
        try {
            JSONObject response = new JSONObject(CAServerInterface.callPHPActionSync(context, "sendChatMessage", params));
            JSONObject success = response.optJSONObject("success");
            // Only a "success" object whose id equals the local id counts. A missing object, a
            // different id, an unparsable reply or an exception all fall through to
            // "notUploading".
            if (success != null && success.optLong("id") == message.id) {
                message.data.put("uploadStatus", "uploaded");
                ChatTeacher.update(null, message);
                return;
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        message.data.put("uploadStatus", "notUploading");
        ChatTeacher.update(null, message);
    }
}
