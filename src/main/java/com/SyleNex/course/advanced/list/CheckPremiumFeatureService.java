/*
 * Refreshes the user's paid-feature flags in the background by posting the user id and a stored
 * code to the server action "getUserPremiumFeature" and copying fields of its "success" object
 * into Preferences. Callers queue work through enqueueWork, and onHandleWork runs it on the job
 * thread. Flags are written in order, so later tier checks can raise IS_PRO_USER and overwrite
 * PRO_USER_VALID_TILL. A local broadcast tells listeners that the gold class counts may have
 * changed. The stored IS_PRO_USER value is then reported as an analytics user property.
 */
package com.SyleNex.course.advanced.list;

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
import com.SyleNex.database.entity.UserEarning;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPremiumFeatureService  extends CAJobIntentService {
    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            // All work for this service shares job id 1059. Any exception from queuing is
            // swallowed and its stack trace is printed only in debug mode.
            JobIntentService.enqueueWork(context, CheckPremiumFeatureService.class, 1059, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn)
                e.printStackTrace();
        }
    }
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Log.d("SequencingJobs", "CheckPremiumFeatureService - start ");
        Context context = getApplicationContext();
        try {
            String email = UserEarning.getUserId(context);

            // If the stored user id equals this fixed value, the job ends here with no request and
            // no preference changes.
            if (email.equalsIgnoreCase("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB"))
                return;

            ArrayList<CAServerParameter> params = new ArrayList<CAServerParameter>();
            params.add(new CAServerParameter("user_properties", "true"));
            params.add(new CAServerParameter("email", email));
            params.add(new CAServerParameter("helloCode", Preferences.get(getApplicationContext(), "USER_HELLO_CODE", "")));

            // Without a connection the job ends early, so every stored flag keeps its previous
            // value.
            if (!CAUtility.isConnectedToInternet(context)) {
                Log.d("SequencingJobs", "CheckPremiumFeatureService - end ");
                return;
            }

            // The call is synchronous, which is possible because onHandleWork runs off the main
            // thread. An IOException skips every later step, including the analytics update.
            String response = CAServerInterface.callPHPActionSync(context, "getUserPremiumFeature", params);

            JSONObject jsonObject = new JSONObject(response);
            Log.d("ProFetchPlus", "Json is "+jsonObject);
            // If the response has no "success" key, no flag is written, but the analytics step
            // below still runs.
            if (jsonObject.has("success")) {
                 jsonObject = jsonObject.getJSONObject("success");
                if (jsonObject.has("adFree") || jsonObject.has("adfree")) {
                    Preferences.put(context, "AD_FREE_USER", true);
                }
                if (jsonObject.has("unlock_lesson") || jsonObject.has("unlock_Lesson") || jsonObject.has("unlock_lessons")) {
                    Preferences.put(context, "IS_UNLOCK_LESSONS", true);
                }
                // IS_PRO_USER starts from the pro flag for the mode chosen by isJobsProTabEnable.
                // The Plus, platinum and gold checks below can only raise it to true.
                if (CAUtility.isJobsProTabEnable()) {
                    Preferences.put(context, "IS_PRO_USER", jsonObject.optBoolean("HelloEnglishJobsPro", false));
                    Preferences.put(context, "IS_FREE_TRIAL_USED", jsonObject.optBoolean("isTrialUsedHelloEnglishJobsPro", false));
                } else {
                    Preferences.put(context, "IS_PRO_USER", jsonObject.optBoolean("HelloEnglishPro", false));
                    Preferences.put(context, "IS_FREE_TRIAL_USED", jsonObject.optBoolean("isTrialUsedHelloEnglishPro", false));
                }
                boolean isPlusUser = false;
                Log.d("ProFetchPlus", "HelloEnglishPlus is "+jsonObject.has("HelloEnglishPlus"));

                if(jsonObject.has("HelloEnglishPlus")){
                    // getBoolean throws a JSONException when the value is not a boolean. The outer
                    // catch then drops all the writes that follow.
                    isPlusUser = jsonObject.getBoolean("HelloEnglishPlus");

                    if(isPlusUser){
                        Preferences.put(context, "IS_PRO_USER", isPlusUser);
                    }
                }

                // IS_PLUS_USER is false whenever the key is absent, so a missing field clears an
                // earlier stored true.
                Preferences.put(context, "IS_PLUS_USER", isPlusUser);
                String proValidTill = "";
                proValidTill = jsonObject.optString("HelloEnglishProValidTill", "");
                Preferences.put(context, "PRO_USER_VALID_TILL", CAUtility.isJobsProTabEnable() ? jsonObject.optString("HelloEnglishProValidTill", "") : proValidTill);
                if (CAUtility.isJobsProTabEnable()) {
                    int remainingDays = jsonObject.optInt("HelloEnglishJobsProTrialPeriodRemaining", 0);
                    Preferences.put(getApplicationContext(), "KEY_PRO_USER_TRIAL_PERIOD_REMAINING", remainingDays);
                }
                int remainingDays = jsonObject.optInt("HelloEnglishProTrialPeriodRemaining", 0);
                Preferences.put(getApplicationContext(), "KEY_PRO_USER_TRIAL_PERIOD_REMAINING", remainingDays);

                //gold

                int goldRemainingDays = jsonObject.optInt("HelloEnglishGoldTrialPeriodRemaining", 0);
                Preferences.put(getApplicationContext(), "KEY_GOLD_USER_TRIAL_PERIOD_REMAINING", goldRemainingDays);
                //platinum

                int platinumRemainingDays = jsonObject.optInt("HelloEnglishPlatinumTrialPeriodRemaining", 0);
                Preferences.put(getApplicationContext(), "KEY_PLATINUM_USER_TRIAL_PERIOD_REMAINING", platinumRemainingDays);

                boolean isGold = jsonObject.optBoolean("HelloEnglishGold", false);
                boolean isPlatinum = jsonObject.optBoolean("HelloEnglishPlatinum", false);
                Preferences.put(context, "IS_PLATINUM_USER", isPlatinum);
                Preferences.put(context, "IS_GOLD_USER", isGold);
                // Platinum takes precedence over gold. If both flags are true, only the platinum
                // date is stored, but IS_GOLD_USER is still written as true.
                if(isPlatinum){
                    String proValiedTill;
                    proValiedTill = jsonObject.optString("HelloEnglishPlatinumValidTill", "");
                    Preferences.put(context, "PLATINUM_USER_VALID_TILL", proValiedTill);
                    // The tier's end date replaces PRO_USER_VALID_TILL only when no earlier step
                    // has set IS_PRO_USER. For example, with the pro flag false and gold true,
                    // IS_PRO_USER becomes true and PRO_USER_VALID_TILL takes the value of
                    // "HelloEnglishGoldValidTill".
                    if(!Preferences.get(context, "IS_PRO_USER", false)){
                        Preferences.put(context, "IS_PRO_USER", true);
                        Preferences.put(context, "PRO_USER_VALID_TILL", proValiedTill);
                    }
                }
                else if(isGold){
                    String proValiedTill;
                    proValiedTill = jsonObject.optString("HelloEnglishGoldValidTill", "");
                    Preferences.put(context, "GOLD_USER_VALID_TILL", proValiedTill);
                    if(!Preferences.get(context, "IS_PRO_USER", false)){
                        Preferences.put(context, "IS_PRO_USER", true);
                        Preferences.put(context, "PRO_USER_VALID_TILL", proValiedTill);
                    }

                    // optInt returns 0 for a missing key. The class counts are stored only when
                    // maxClasses is positive, so otherwise the earlier values stay in place.
                    int maxClass = jsonObject.optInt("maxClasses");
                    int classTaken = jsonObject.optInt("classesTaken");
                    if(maxClass > 0) {
                        Preferences.put(getApplicationContext(), "GOLD_MAX_LIVE_CLASS", maxClass);
                        Preferences.put(getApplicationContext(), "GOLD_LIVE_CLASS_TAKEN", classTaken);
                    }
                }
                //SendBroadcast for gold data

                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("com.he.gold.livedata"));

                // CHECK_FOR_AD_FREE_USER is set only after a "success" response has been fully
                // processed.
                Preferences.put(context, "KEY_IS_TRIAL", jsonObject.optBoolean("trial", false));
                Preferences.put(context, "CHECK_FOR_AD_FREE_USER", true);

                // A missing or non-object "planDetails" stores an empty string, so readers of
                // PRO_DETAILS must handle "".
                JSONObject planDetails = jsonObject.optJSONObject("planDetails");
                if (planDetails != null) {
                    Preferences.put(context, "PRO_DETAILS", planDetails.toString());
                } else {
                    Preferences.put(context, "PRO_DETAILS", "");
                }

                // The default is true, so a response without "isDemoTaken" records the demo as
                // already taken.
                boolean isDemoTaken = jsonObject.optBoolean("isDemoTaken", true);
                Preferences.put(getApplicationContext(), "IS_DEMO_TAKEN", isDemoTaken);



            }

            try {
                // The value is read back from Preferences rather than from the response. When
                // "success" was absent, it reports the previously stored flag as the string "true"
                // or "false".
                String isProUser = "" + Preferences.get(getApplicationContext(), "IS_PRO_USER", false);
                Log.d("ProFetchPlusN", "Before eventss "+isProUser);
                FirebaseAnalytics.getInstance(getApplicationContext()).setUserProperty("isProUser", isProUser);
                Log.d("ProFetchPlusN", "After eventss "+isProUser);

            }catch (Exception e){
                Log.d("ProFetchPlusN", "CATCHC ");
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);

            }

        } catch (IOException e) {
            if (CAUtility.isDebugModeOn)
                CAUtility.printStackTrace(e);
        }catch(JSONException e){
            // A malformed response or an unexpected field type lands here. Any writes made before
            // the failing field stay in place.
            e.printStackTrace();

        }
        Log.d("SequencingJobs", "CheckPremiumFeatureService - end ");

    }
}
