/*
 * onHandleWork makes one blocking call, writes each returned teacher session and student session
 * through the entities' update methods, and sends the outcome string on two broadcast actions. The
 * message starts as "Error" and changes only after both arrays of a "success" object have been
 * walked without an exception.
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
import com.SyleNex.database.entity.StudentSessionInfo;
import com.SyleNex.database.entity.TeacherSessionInfo;
import com.SyleNex.database.entity.UserEarning;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Brings the learner's past sessions with teachers and senior students from the server into
 * TeacherSessionInfo and StudentSessionInfo, then tells the history screens
 * (CATeacherChatSessionHistory.SYNC_CHATSESSION_ACTION, message "Success", "empty" or "Error")
 * and the teacher list ("com.teacher.chat.session.sync").
 */
public class FetchOldSessionsHistory extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent intent) {
        try {
            // 1005 is this service's job id, and JobIntentService needs it to stay the same for
            // every enqueue of this class.
            JobIntentService.enqueueWork(context, FetchOldSessionsHistory.class, 1005, intent);
        } catch (Exception ex) {
            if (CAUtility.isDebugModeOn)
                ex.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // The message stays "Error" when the call throws, the reply does not parse or it has no
        // "success" object.
        String message = "Error";
        ArrayList<CAServerParameter> params = new ArrayList<>();
        params.add(new CAServerParameter("teacher", "true"));
        params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
        try {
            JSONObject success = new JSONObject(CAServerInterface.callPHPActionSync(getApplicationContext(), "getOldSessionsHistory", params)).optJSONObject("success");
            if (success != null) {
                JSONArray teacherSessions = success.optJSONArray("teacher");
                JSONArray studentSessions = success.optJSONArray("student");
                // count goes up with i in both loops, so it ends as the total number of rows
                // across the two arrays.
                int count = 0;
                // A missing array makes the loop condition false at once, so that kind of session
                // is simply skipped.
                for (int i = 0; teacherSessions != null && i < teacherSessions.length(); i++, count++) {
                    JSONObject s = teacherSessions.getJSONObject(i);
                    // getInt throws when a row has no "sessionId". The catch then leaves "Error",
                    // even though the rows before it are already written.
                    TeacherSessionInfo.update(null, s.getInt("sessionId"), s.optString("teacherId"), s.optString("teacherEmail"),
                            s.optString("sessionStartTime"), s.optInt("topicId"), s.optString("sessionStatus"), s.optString("teacherName"),
                            s.optString("teacherAvatar"), s.optInt("sessionRating"), s.optInt("ttl"), true, s.optString("topicName"),
                            s.optString("recording"));
                }
                for (int i = 0; studentSessions != null && i < studentSessions.length(); i++, count++) {
                    JSONObject s = studentSessions.getJSONObject(i);
                    StudentSessionInfo.update(null, s.getInt("sessionId"), s.optString("studentId"), s.optString("sessionStartTime"),
                            s.optInt("topicId"), s.optString("sessionStatus"), s.optString("studentName"), s.optString("studentAvatar"),
                            s.optInt("sessionRating"), s.optInt("ttl"), true, s.optString("topicName"));
                }
                // For example, two teacher rows and no student rows give "Success"; two empty or
                // missing arrays give "empty".
                message = count > 0 ? "Success" : "empty";
            }
        } catch (Exception e) {
            CAUtility.printStackTrace(e);
        }
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(getApplicationContext());
        // Both broadcasts go out on every run with the same message, including "Error", so
        // listeners can always stop waiting.
        broadcasts.sendBroadcast(new Intent(CATeacherChatSessionHistory.SYNC_CHATSESSION_ACTION).putExtra("message", message));
        broadcasts.sendBroadcast(new Intent("com.teacher.chat.session.sync").putExtra("message", message));
    }
}
