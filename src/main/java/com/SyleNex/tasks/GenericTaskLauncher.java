/*
 * Routes an incoming task request to the right screen. onCreate reads the intent extras, sends an
 * "ActivityOpened" analytics event for task types other than 0, 1 and 2, and then calls
 * launchTask. launchTask reads TASK_TYPE from the intent again and checks it against
 * allGenericTask. A listed type opens TaskLauncher with the original extras forwarded, and any
 * other type opens UpdateAppActivity. In both cases this activity then finishes. If the intent has
 * no extras, it only logs and launches nothing.
 */
package com.SyleNex.tasks;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.app.CAActivity;
import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.util.Arrays;
import java.util.HashMap;

/**
 * @class GenericTaskLauncher
 *
 * Bridge launcher for generic tasks: forwards known task types to TaskLauncher,
 * and unknown task types to UpdateAppActivity.
 * 
 */
public class GenericTaskLauncher extends CAActivity {

	public final static String EXTRA_TASK_TYPE = "TASK_TYPE";

	public final static String EXTRA_TASK_NUMBER = "TASK_NUMBER";

	/**
	 * Membership is tested on the string form of the int type, so type 22 matches "22", while type
	 * 5 is absent and leads to the update screen.
	 */
	public final static String[] allGenericTask = { "4", "9", "6", "8", "3", "22", "10", "13", "23", "14", "29",
			"0", "30", "37", "38", "40", "41", "43", "44", "46", "45",
	        "47", "48", "39" };

	/**
	 * Launches the task described by the intent extras, or the update screen if the task type is not supported.
	 */
	public final void launchTask(int taskType, int taskNumber, int org, String taskTitle, boolean calledFromPractice, boolean isFromLink, String isCalledFromApp) {
		Bundle bundle = getIntent().getExtras();
		// getInt returns 0 when the key is missing, and "0" is in allGenericTask, so a bundle
		// without TASK_TYPE still routes to TaskLauncher.
		int tt = bundle.getInt(EXTRA_TASK_TYPE);
		
        for (String key : bundle.keySet()) {
            Log.d("GenercNewTask",key + " = \"" + bundle.get(key) + "\"");
        }
        Log.d("GenercNewTask","TASK_TYPE is " + tt);
		if (!Arrays.asList(allGenericTask).contains(String.valueOf(tt))) {
		    Log.d("GenercNewTask","1");
			Intent taskActivity = new Intent(getApplicationContext(),UpdateAppActivity.class);
			startActivity(taskActivity);
	        overridePendingTransition(R.anim.right_in, R.anim.left_out);
	        // Finishing removes this bridge screen, so pressing back skips it.
	        finish(); 
		}
		else {
		     Log.d("GenercNewTask","2");
			Intent taskIntent = new Intent(getApplicationContext(), TaskLauncher.class);
			taskIntent.putExtra("organization", org);
			taskIntent.putExtra("taskTitle", taskTitle);
			taskIntent.putExtra("isPracticeGame", 0);
			taskIntent.putExtra("calledFromPractice", calledFromPractice);
			taskIntent.putExtra("isFromLink", isFromLink);
			taskIntent.putExtra("isCalledFromApp", isCalledFromApp);
	        // Copied after the explicit extras, so a bundle key with the same name, such as
	        // "taskTitle", replaces the value put above.
	        taskIntent.putExtras(bundle);
			startActivity(taskIntent);
	        overridePendingTransition(R.anim.right_in, R.anim.left_out);
			finish();
		}

	}

    @Override
    public void onAttachedToWindow() {
        // The screen name is reported before the superclass handles the attach.
        CAAnalyticsUtility.sendScreenName(this);
        super.onAttachedToWindow();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Log.d("NewsFeed", "Not Null");
			String isCalledFromApp = bundle.getString("isCalledFromApp","false");
			int taskType = bundle.getInt("TASK_TYPE");
			int taskNumber = bundle.getInt("TASK_NUMBER");
			// Read from the "org" key with a default of 0, but forwarded to TaskLauncher under
			// "organization".
			int organization = bundle.getInt("org", 0);
			String taskTitle = bundle.getString("taskTitle");
			boolean calledFromPractice = bundle.getBoolean("calledFromPractice", false);
			boolean isFromLink = bundle.getBoolean("isFromLink", false);
			Log.d("NewsFeed", "Not Null: " + taskNumber + " ; " + taskType);
			// Types 0, 1 and 2 skip only the analytics event and are still launched below.
			if (taskType != 0 && taskType != 1 && taskType != 2) {
				String activityName = CAUtility.getActivityName(taskType) + ":" + taskNumber;

				HashMap<String, String> eventParams = new HashMap<>();
				eventParams.put("taskNumber", "" + taskNumber);
				eventParams.put("taskType", "" + taskType);
				eventParams.put("Activity", activityName);
				Log.d("ActivityOpened", "Called 7");
				CAUtility.event(getApplicationContext(), "ActivityOpened", eventParams);
			}

			launchTask(taskType, taskNumber, organization, taskTitle, calledFromPractice, isFromLink, isCalledFromApp);
		} else {
			Log.d("NewsFeed", "Null");
		}

	}

}
