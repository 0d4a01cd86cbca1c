/*
 * Reports an accepted referral to the server once the user has a name, and queues the request in
 * the unsynced list when the call fails. onDefaultEmailFound and onNameChanged each cancel any
 * pending timer and schedule the job ten seconds later, so a burst of calls yields one run.
 * onHandleWork reads the referral id and type stored by ReferralTrackingService and calls
 * acceptReferral. On success it clears both and sets FRIEND_REFERRAL_CODE, so later runs stop
 * early. A static working flag, shared by the timers and the job, skips overlapping runs.
 */
package com.SyleNex.referral.tracking;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.entity.UserEarning;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ReferralAcknowledgementService extends CAJobIntentService {
    /**
     * Static, so it is shared across the job and the timer callbacks; timers read it before
     * enqueueing, and onHandleWork reads it before starting.
     */
    public static boolean working = false;
    public static Timer timer;

    public static void enqueueWork(Context context, Intent intent) {
        try {
            JobIntentService.enqueueWork(context, ReferralAcknowledgementService.class, 1054, intent);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isWorking() {
        return working;
    }

    /**
     * Synchronized so the cancel-and-replace of the shared timer is not interleaved by concurrent
     * callers. working is true only while this method runs, so the task firing 10000 ms later sees
     * it false unless a job run has set it.
     */
    public static synchronized void onDefaultEmailFound(final Context context) {
        working = true;
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        Log.i("ReferralService", "main service called IS_WORKING = " + working);
        final Context appContext = context.getApplicationContext();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!ReferralAcknowledgementService.isWorking()){
                    Log.i("ReferralService", "2 main service called IS_WORKING = " + ReferralAcknowledgementService.isWorking());
                    ReferralAcknowledgementService.enqueueWork(appContext, new Intent());
                }
            }
        }, 10000);
        working = false;
    }

    /**
     * Same debounce as onDefaultEmailFound, without the log line.
     */
    public static synchronized void onNameChanged(final Context context) {
        working = true;
        if(timer != null){
            timer.cancel();
            timer = null;
        }

        final Context appContext = context.getApplicationContext();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!ReferralAcknowledgementService.isWorking()){
                    ReferralAcknowledgementService.enqueueWork(appContext, new Intent());
                }
            }
        }, 10000);
        working = false;
    }

    /**
     * Sends the referral id and email, with the stored referral type, to acceptReferralRequest
     * synchronously; success means the JSON reply has a "success" key, whatever its value. A null
     * reply returns false at once without queueing. A thrown error or a missing key passes the
     * same parameters to addToUnsyncedList.
     */
    public final boolean acceptReferral(String referralId, String email) {
        String referralType = Preferences.get(this, "INSTALLED_FROM_REFERRAL_TYPE", "");
        ArrayList<CAServerParameter> nameValuePairs = new ArrayList<CAServerParameter>();
        nameValuePairs.add(new CAServerParameter("referral", "true"));
        nameValuePairs.add(new CAServerParameter("helloCode", referralId));
        nameValuePairs.add(new CAServerParameter("email", email));
        nameValuePairs.add(new CAServerParameter("referralType", referralType));
        boolean statusSync = false;
        try {
            String response = CAServerInterface.callPHPActionSync(this, "acceptReferralRequest", nameValuePairs);
            Log.i("ReferralService", "new response = " + response);
            if (response == null) {
                return false;
            }

            JSONObject jsonObject = new JSONObject(response);
            statusSync = jsonObject.has("success");
        } catch (Throwable je) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(je);
            }
        }

        if (statusSync == false){
            //Put this attribute setting in currentUnsynedList
            CAUtility.addToUnsyncedList(this, "https://server.example/english-app/home.php", "acceptReferralRequest", nameValuePairs);
        }

        return statusSync;
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.i("ReferralService", "onHandleIntent called");
        Log.d("SequencingJobs","ReferralAcknowledgementService - start ");
        if (working) {
            return;
        }

        working = true;
        if(Preferences.get(getApplicationContext(), "FRIEND_REFERRAL_CODE", false)) {
            // Already used friend referral code
            return;
        }

        String referralId = Preferences.get(this, "INSTALLED_FROM_REFERRAL_ID", "");
        String referralType = Preferences.get(this, "INSTALLED_FROM_REFERRAL_TYPE", "");
        String userId = UserEarning.getUserId(this);
        String email = userId;
        // Email is the user id when that id is a valid address, else empty; it only serves as the
        // default first name below.
        if(Patterns.EMAIL_ADDRESS.matcher(email).matches() == false) {
            email = "";
        }
        String userName = Preferences.get(this, "USER_FIRSTNAME", email);
        // With no stored first name and no email-shaped user id, the job stops here until a later
        // onNameChanged or onDefaultEmailFound call schedules it again.
        if(userName.length() == 0) {
            working = false;
            return;
        }

        CAUtility.getAppInstallTime(this);
        Log.i("ReferralService", "referralId = " + referralId + " userId = " + userId);
        // The raw user id, not the filtered email, is sent as the email parameter.
        if(acceptReferral(referralId, userId)) {
            Preferences.remove(this, "INSTALLED_FROM_REFERRAL_ID");
            Preferences.remove(this, "INSTALLED_FROM_REFERRAL_TYPE");
            Preferences.put(this, "FRIEND_REFERRAL_CODE", true);
        }
        working = false;
        Log.d("SequencingJobs","ReferralAcknowledgementService - end ");
    }
}
