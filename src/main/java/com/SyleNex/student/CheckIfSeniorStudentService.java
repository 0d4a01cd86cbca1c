/*
 * Runs as queued background work that refreshes whether the senior-student setting should be
 * visible. onHandleWork compares today's date, formatted as dd-MM-yyyy, with the date saved by the
 * last successful fetch. If the dates differ and the device is online, fetchSeniorStatus calls the
 * server synchronously, saves today's date and stores the server's "success" value in preferences.
 * Otherwise the service stops itself without a network call.
 */
package com.SyleNex.student;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class CheckIfSeniorStudentService extends CAJobIntentService {

	/**
	 * Unique job ID for this service.
	 */
	private static final int JOB_ID_CHECK_IF_SENIOR_STUDENT = 1040;

	/**
	 * Convenience method for enqueuing work in to this service.
	 */
	public static void enqueueWork(Context context, Intent intent) {
		// Enqueue failures are swallowed, and their stack traces are printed only in debug mode.
		try {
			JobIntentService.enqueueWork(context, CheckIfSeniorStudentService.class, JOB_ID_CHECK_IF_SENIOR_STUDENT, intent);
		} catch (Exception e) {
			if (CAUtility.isDebugModeOn) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A network or JSON parse failure throws before the date is saved, so a later run tries again
	 * the same day; a parsed response without "success" still counts as today's fetch.
	 */
	private void fetchSeniorStatus() {

		ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
		params.add(new CAServerParameter("student_chat", "true"));
		params.add(new CAServerParameter("email", UserEarning.getUserId(getApplicationContext())));
		String resultJson;

		try {
			resultJson = CAServerInterface.callPHPActionSync(getApplicationContext(), "CheckIfSeniorStudent", params);
			Log.d("CheckIfSenior", "Respons is " + resultJson);
			JSONObject mainList = new JSONObject(resultJson);
			Calendar c = Calendar.getInstance();
			// Locale.US keeps the digits and format fixed, so this string matches the one
			// onHandleWork builds for the same day.
			String date = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(c.getTime());
			Preferences.put(getApplicationContext(), "CHECK_SENIOR_STUDENT_FETCHED_DATE", date);
			if(mainList.has("success")) {
				String succVal = mainList.getString("success");
				Log.d("CheckIfSenior", "succVal is "+ succVal);
				// Stores the server's value as a string, exactly as returned.
				Preferences.put(getApplicationContext(), "SETTING_SENIOR_STUDENT_VISIBLE", succVal);
				}
			}catch(Exception e){
				e.printStackTrace();

			}

	}

	/**
	 * Checks the senior student status at most once a day while connected; otherwise stops the service.
	 */
	@Override
	protected void onHandleWork(@NonNull final Intent intent) {
		Log.d("SequencingJobs", "CheckIfSeniorStudentService - start ");

		Calendar cal = Calendar.getInstance();
		String toDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(cal.getTime());
		String lastFetchedDate = Preferences.get(getApplicationContext(), "CHECK_SENIOR_STUDENT_FETCHED_DATE", "");
		Log.d("CheckIfSenior", "Inside onHnadleIntent val :  "+ toDate + " ; "+ lastFetchedDate);
		// Fetches only when the saved date is not today's and the device has a connection; for
		// example, a date saved yesterday differs from today's string, so a connected run fetches
		// again.
		if(!toDate.equals(lastFetchedDate) && CAUtility.isConnectedToInternet(getApplicationContext())){
			fetchSeniorStatus();
			Log.d("SequencingJobs", "CheckIfSeniorStudentService - end ");
		}else{
			// Reached when today's fetch already succeeded or the device is offline.
			stopSelf();
		}
	}

}
