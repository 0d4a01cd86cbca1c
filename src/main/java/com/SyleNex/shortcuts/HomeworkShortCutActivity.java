/*
 * Sends the user from the homework shortcut to the next pending daily-homework task. After logging
 * a usage event it reads the stored homework JSON. If normal tasks remain, it launches the next
 * task, or reopens the main screen as a fresh task when no task can be resolved, and then finishes
 * itself.
 */
package com.SyleNex.shortcuts;

import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.landingpage.HomeworkUtility;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.proMode.CANextTaskUtility;
import com.SyleNex.tasks.testout.wrapperUtility;

import org.json.JSONObject;

public class HomeworkShortCutActivity extends CAActivity {

    @Override
    public void onAttachedToWindow() {
        CAAnalyticsUtility.sendScreenName(HomeworkShortCutActivity.this);
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         * Send User Interaction Event
         */
        try {
            CAUtility.event(HomeworkShortCutActivity.this, "HomeworkShortCutActivity", null);
        } catch(Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        try {
            // A missing preference falls back to an empty JSON object, so parsing still succeeds.
            JSONObject dailyHomework = new JSONObject(Preferences.get(this, "DAILY_HOMEWORK", "{}"));
            boolean isNormalHWDone = HomeworkUtility.isAllNormalTaskCompleted(dailyHomework);
            // Once all normal homework is done, nothing is opened and the activity simply
            // finishes.
            if(!isNormalHWDone){
                JSONObject nextTask = CANextTaskUtility.getNextTaskFromHWObjIFPossible(HomeworkShortCutActivity.this);
                boolean openHomePage = true;
                if(nextTask != null){
                    openHomePage = false;
                    // optInt yields 0 for a missing key, so an incomplete task object still
                    // launches with type or number 0.
                    int taskNumber = nextTask.optInt("taskNumber");
                    int taskTYpe = nextTask.optInt("taskType");
                    // Only the task type and number come from the next-task object; every other
                    // launch argument is fixed here.
                    wrapperUtility.launchTask(HomeworkShortCutActivity.this, taskTYpe, taskNumber, 0, 1, false, false,"true", "", 1000, -1, null, getResources().getConfiguration().orientation, true, false);
                }

                if(openHomePage) {
                    Intent homeworkIntent = new Intent(HomeworkShortCutActivity.this, NewMainActivity.class);
                    // NEW_TASK with CLEAR_TASK drops the existing activities of the task, so the
                    // main screen starts on its own.
                    homeworkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeworkIntent);
                }
            }
            finish();

        } catch(Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }
}
