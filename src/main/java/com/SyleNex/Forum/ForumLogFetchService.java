/*
 * Fetches the current user's forum notification history from the server in the background, turns
 * each record into a localized description, stores it through ForumLogDB.add and then sends the
 * local broadcast "forum.log.list.refresh" so a listener can reload. Callers queue work with
 * enqueueWork, and onHandleWork runs it on the JobIntentService worker thread. Without a network
 * connection or a usable helloCode, the refresh broadcast is sent at once and nothing is fetched.
 * The server's records are used only when the app version is at least the server's
 * min_app_version, as decided by compareVersions.
 */
package com.SyleNex.Forum;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.ForumLogDB;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForumLogFetchService extends CAJobIntentService {

    /**
     * Hands the intent to JobIntentService under a fixed job id, which JobIntentService expects to
     * be the same on every enqueue for this class; any failure to enqueue is swallowed, so callers
     * get no error.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, ForumLogFetchService.class, 1014, work);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Offline, a bare refresh broadcast is still sent so a listener gets a signal even though
        // nothing was fetched.
        if(!CAUtility.isConnectedToInternet(getApplicationContext())){
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("forum.log.list.refresh"));
            return;
        }
        try {
            // "-1" is the default for an unset preference; only then is the code looked up through
            // CAUtility.getUserHelloCode.
            String helloCode = Preferences.get(this, "USER_HELLO_CODE", "-1");
            if ("-1".equalsIgnoreCase(helloCode)) {
                helloCode = CAUtility.getUserHelloCode(getApplicationContext());
            }
            if(!CAUtility.isValidString(helloCode)) {
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("forum.log.list.refresh"));
                return;
            }
            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("helloCode", helloCode));
            // The call is synchronous, which is acceptable on the worker thread; a response that
            // is not a JSON object throws into the catch below.
            String jsonString = CAServerInterface.callHelloEnglishActionSync(this, "getUserNotificationHistory", params);
            JSONObject jsonObject = new JSONObject(jsonString);
            String minAppVersion = jsonObject.optString("min_app_version");
            // Versions are compared part by part as whole numbers, so "4.10" ranks above "4.9". A
            // missing min_app_version gives "", which throws. In that case, and when the app is
            // older, nothing is stored or broadcast.
            if (compareVersions(CAUtility.getAppVersionName(getApplicationContext()), minAppVersion) >= 0) {
                // optJSONArray gives null when "success" is absent or not an array, so the length
                // call in the loop throws into the catch and no broadcast is sent.
                JSONArray jsonArray = jsonObject.optJSONArray("success");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    // Entries that are not JSON objects are skipped without a log row.
                    if(object != null) {
                        String id = object.optString("recordId");
                        String name = object.optString("name");
                        String questionText = object.optString("questionText");
                        String userHelloCode = object.optString("helloCode");
                        String createdAt = object.optString("creationDate");
                        String hType = object.optString("type");
                        String questionId = object.optString("questionId");
                        String answerId = object.optString("answerId");
                        String image = object.optString("image");
                        String des = "";
                        Log.i("ForumTesting", "1. createdAt = " + createdAt);
                        if(CAUtility.isValidString(id)) {
                            // The type picks the template, matched ignoring case. An unknown type
                            // leaves des empty, so the record is not stored. Example: type
                            // "UPVOTED" formats forum_log_text2 with the question text and
                            // "upvoted". Locale.US keeps number formatting the same on every
                            // device locale.
                            if ("answered".equalsIgnoreCase(hType)) {
                                des = String.format(Locale.US, getString(R.string.forum_log_text1), name, questionText);
                            } else if ("downvoted".equalsIgnoreCase(hType)) {
                                des = String.format(Locale.US, getString(R.string.forum_log_text2), questionText, "downvoted");
                            } else if ("upvoted".equalsIgnoreCase(hType)) {
                                des = String.format(Locale.US, getString(R.string.forum_log_text2), questionText, "upvoted");
                            }
                            else if ("reported".equalsIgnoreCase(hType)) {
                                // Only "reported" records read subType and type1, which fill the
                                // extra placeholders of forum_log_text3.
                                String subType = object.optString("subType");
                                String type = object.optString("type1");
                                des = String.format(Locale.US, getString(R.string.forum_log_text3), subType, questionText, type);
                            }
                            else if ("comment".equalsIgnoreCase(hType)) {
                                des = String.format(Locale.US, getString(R.string.forum_log_text4), name, questionText);
                            }
                            else if ("comment_downvoted".equalsIgnoreCase(hType)) {
                                des = String.format(Locale.US, getString(R.string.forum_log_text5), questionText, "downvoted");
                            }
                            else if ("comment_upvoted".equalsIgnoreCase(hType)) {
                                des = String.format(Locale.US, getString(R.string.forum_log_text5), questionText, "upvoted");
                            }

                            Log.i("ForumTesting", "id = " + id);
                            Log.i("ForumTesting", "answerId = " + answerId);
                            Log.i("ForumTesting", "questionId = " + questionId);
                            Log.i("ForumTesting", "type = " + hType);
                            Log.i("ForumTesting", "userName = " + name);
                            Log.i("ForumTesting", "userHelloCode = " + userHelloCode);
                            Log.i("ForumTesting", "questionText = " + questionText);
                            Log.i("ForumTesting", "des = " + des);
                            Log.i("ForumTesting", "2. createdAt = " + createdAt);
                            if(CAUtility.isValidString(des)) {
                                ForumLogDB forumLogDB = new ForumLogDB();
                                forumLogDB.logId = id;
                                forumLogDB.answerId = answerId;
                                forumLogDB.questionId = questionId;
                                forumLogDB.date = createdAt;
                                forumLogDB.description = des;
                                forumLogDB.questionText = questionText;
                                forumLogDB.type = hType;
                                // The owner is taken from UserEarning.getUserId for the signed-in
                                // user, not from the record.
                                forumLogDB.userEmail = UserEarning.getUserId(getApplicationContext());
                                forumLogDB.userName = name;
                                forumLogDB.imagePath = image;
                                forumLogDB.helloCode = userHelloCode;
                                ForumLogDB.add(forumLogDB);
                            }
                        }
                    }
                }
                // isEmpty is true only when the server array itself has no entries; if every entry
                // was skipped, the plain refresh is sent instead.
                if(jsonArray.length() == 0) {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("forum.log.list.refresh").putExtra("isEmpty", true));
                } else {
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("forum.log.list.refresh"));
                }
            }
        } catch (Exception e) {
            // Any failure here (parse error, version parse, missing array) ends the work without a
            // refresh broadcast.
            if(CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }

    /**
     * Returns -1, 0 or 1 by comparing dot-separated parts as integers, and treats missing trailing
     * parts as 0. Example: "4.9" against "4.9.0" gives 4=4, 9=9, 0=0, so 0; "4.10.1" against "4.9"
     * stops at 10 > 9 and returns 1. A non-numeric part such as "9-beta" throws
     * NumberFormatException.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\.");
        String[] y = b.trim().split("\\.");
        // Runs up to the longer array's length so that the shorter version is padded with zeros.
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].trim()) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].trim()) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

}
