/*
 * Background job that downloads the live course list and stores or updates each course in
 * LiveCoursesDB. It passes every id it received to clearOlderLiveCourses and records how many
 * newly added courses have not yet ended. Work is queued through enqueueWork and handled in
 * onHandleWork on the job's worker thread. When it finishes, it sends the local broadcast
 * com.syleNex.liveevents.sync, whose message extra is true once the response has parsed as a JSON
 * array and false otherwise, so that listeners can refresh the list.
 */
package com.SyleNex.landingpage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.LiveCoursesDB;
import com.SyleNex.database.entity.UserEarning;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveCoursesDownloadService extends CAJobIntentService {

    public static void enqueueWork(Context context, Intent work) {
        try {
            // JobIntentService needs the same job id for every enqueue of this service. Failures
            // while enqueuing are swallowed and only printed in debug mode.
            JobIntentService.enqueueWork(context, LiveCoursesDownloadService.class, 1072, work);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        if (intent == null) {
            return;
        }
        String message = "false";
        Log.d("LiveTabNewToday", "onHandleIntent - live course " );

        // The optional updateVersion extra is saved as LIVE_COURSES_VERSION only after a
        // successful sync, and only when it is non-empty.
        String extra = "";
        if (intent.hasExtra("updateVersion")) {
            extra = intent.getStringExtra("updateVersion");
        }
        Log.d("LiveTabNewToday", "onHandleIntent - updateVersion " + extra );



        JSONArray result = new JSONArray();
        ArrayList<CAServerParameter> loginDetails = new ArrayList<>();
        loginDetails.add(new CAServerParameter("lessonLink", "true"));
        loginDetails.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));

        try {

            String response = CAServerInterface.callPHPActionSync(this, "getHelloEnglishLiveData", loginDetails);
            result = new JSONArray(response);

            // From here on the broadcast reports true, even if storing a later course throws.
            message = "true";
            int countNew = 0;


            String[] allIds = new String[result.length()];

            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = result.getJSONObject(i);

                Log.d("LiveTabNewToday", "obj is " + obj );
                // The id, data, startTime and endTime fields are required, because getString and
                // getJSONObject throw on a missing key, which skips the rest of the loop, the
                // cleanup and the count. The caps and popupData are optional and default to 0 and
                // an empty string.
                String id = obj.getString("id");
                allIds[i] = id;
                JSONObject data = obj.getJSONObject("data");
                String startTime = obj.getString("startTime");
                String endTime = obj.getString("endTime");
                int maxCountDaily = obj.optInt("maxDailyCount");
                int maxCountOverall = obj.optInt("maxOverallCount");
                String popupData = obj.optString("popupData");

                // View counters come from the stored row, so refreshing the server data does not
                // reset how often a course has been shown, and a new course starts at 0.
                int showCountDaily = 0;
                int showCountOverall = 0;
                LiveCoursesDB lcdDbObj = LiveCoursesDB.get(id);
                if (lcdDbObj != null) {
                    Log.d("LiveTabNewToday", "dataVal is " + lcdDbObj );
                    showCountDaily = lcdDbObj.showCountDaily;
                    showCountOverall = lcdDbObj.showCountOverall;
                }


                LiveCoursesDB lcDsObj = LiveCoursesDB.get(id);
                if (lcDsObj == null) {
                    LiveCoursesDB lcDbObj = new LiveCoursesDB(id, data.toString(), startTime, endTime, showCountDaily, maxCountDaily, showCountOverall, maxCountOverall, popupData);

                    // A newly added course counts as new only if its endTime, converted from GMT
                    // to local milliseconds, is still ahead, and an unparseable time is simply not
                    // counted. For example, three new courses of which one has already ended give
                    // a count of 2.
                    boolean output = LiveCoursesDB.add(null, lcDbObj);
                    if (output) {
                        try {
                            Date cd = Calendar.getInstance().getTime();
                            long currentTime  = cd.getTime();
                            long endTimeMillis = CAUtility.getLocalTimeFromGMT(endTime);
                            if (currentTime < endTimeMillis) {
                                ++countNew;
                            }

                        } catch (Exception e) {

                        }
                    }
                } else {
                    lcDsObj.id = id;
                    lcDsObj.data = data.toString();
                    lcDsObj.startTime = startTime;
                    lcDsObj.endTime = endTime;
                    lcDsObj.showCountDaily = showCountDaily;
                    lcDsObj.maxCountDaily = maxCountDaily;
                    lcDsObj.showCountOverall = showCountOverall;
                    lcDsObj.maxCountOverall = maxCountOverall;
                    lcDsObj.popupData = popupData;


                    Log.d("LiveTabNewToday", "in update case " );
                    LiveCoursesDB.update(null, lcDsObj);

                }
            }
            LiveCoursesDB.clearOlderLiveCourses(null, allIds);

            Log.d("LiveTabNewToday", "Unread set to " + countNew);
            // The count is overwritten on each run rather than added to, so a course counted
            // earlier and only updated now drops out of it.
            Preferences.put(getApplicationContext(), "LIVE_COURSES_NEW_COUNT", countNew);
            if (!TextUtils.isEmpty(extra)) {
                Preferences.put(getApplicationContext(), "LIVE_COURSES_VERSION", extra);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }



        //Brodacast local messages to update the Live coruses list
        final Intent newIntent = new Intent("com.syleNex.liveevents.sync");
        newIntent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(newIntent);
        //Brodacast local messages end here
    }
}
