/*
 * Registers the device's push-messaging token with the app server and, when needed, logs the user
 * in with a default email or with the token itself. Work arrives through enqueueWork; onHandleWork
 * stores the CallFrom extra in callingMethod, creates the analytics handle and calls registerGcm.
 * registerGcm picks one of three paths from stored preferences: a default login, a re-save of an
 * existing registration, or a pre-login save followed by doLogin. doLogin caches the server's auth
 * key and coin figures, syncs daily tasks, moves local earnings to the user email and awards the
 * 500-coin joining bonus. Most failure paths either schedule a retry through an AlarmManager
 * broadcast or queue the save request with CAUtility.addToUnsyncedList.
 */
package com.SyleNex.login;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SyleNex.app.SessionTracker;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.SyleNex.japanese.english.ToppersService;
import com.SyleNex.japanese.english.UserRankService;
import com.SyleNex.landingpage.NewMainActivity;
import com.SyleNex.settings.defaults.Defaults;
import com.SyleNex.tasks.DailyTask;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is used for registering your device token key (gcm) on the app server.
 *
 */
public class RegistrationService extends CAJobIntentService {
    /**
     * Set from the CallFrom extra in onHandleWork, and sent as the callingMethod parameter by both
     * save methods when it is a valid string. It is only assigned when the extra is present, so a
     * later work item without the extra keeps the earlier value.
     */
    public String callingMethod;
    /**
     * Created in onHandleWork before registerGcm runs; every analytics call below checks it for
     * null first, so the save methods still work if they are called before it is set.
     */
    public FirebaseAnalytics firebaseAnalytics;

    /**
     * JobIntentService needs the same job id, here 1017, on every enqueue for this service class.
     * Any exception is swallowed and printed only in debug mode, so the caller gets no sign that
     * enqueueing failed.
     */
    public static void enqueueWork(Context context, Intent work) {
        try {
            JobIntentService.enqueueWork(context, RegistrationService.class, 1017, work);
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the stored DAILY_HOMEWORK JSON has a HomeWorkId equal to today's date
     * and at least one entry in its HW array has taskCompleted set to true. A missing preference
     * falls back to "{}", which has no HomeWorkId and so gives false. Malformed JSON, or an HW
     * entry without taskCompleted, throws JSONException; the exception is printed and the method
     * returns whatever it had found up to that point.
     */
    public final boolean isDailyHomeworkCompleted() {
        Calendar myCal = Calendar.getInstance();
        Date date = myCal.getTime();
        // Locale.US fixes the digits and the separators of the dd-MM-yyyy pattern, so the string
        // can be compared with the stored HomeWorkId whatever the device locale is.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String todaysDate = dateFormat.format(date);
        boolean isCompleted = false;
        try {
            JSONObject homeworkJSONObject = new JSONObject(Preferences.get(getApplicationContext(), "DAILY_HOMEWORK", "{}"));
            Log.d("IsCompleted", "The obj is " + homeworkJSONObject);
            if (homeworkJSONObject.has("HomeWorkId") && todaysDate.equals(homeworkJSONObject.getString("HomeWorkId"))) {
                int len = homeworkJSONObject.getJSONArray("HW").length();
                for (int i = 0; i < len; i++) {
                    // One completed task is enough to set the result. The loop does not stop at
                    // the first match and reads the HW array again on each pass.
                    if (homeworkJSONObject.getJSONArray("HW").getJSONObject(i).getBoolean("taskCompleted")) {
                        isCompleted = true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("IsCompleted", "The isCompleted is " + isCompleted);
        return isCompleted;
    }

    /**
     * Does nothing unless HAVE_SELECTED_COURSE_INITIALLY is true. A response status of 1 or 2
     * counts as logged in; any other status, or no status, schedules a retry in 15 minutes and
     * stops the service. JSONException from getInt or getString propagates to the caller;
     * registerGcm catches it as a Throwable and schedules its own 15-minute retry.
     */
    public final void doLogin(Context context, String regId, String emailId) throws JSONException {
        Log.d("InitialBonus", "inside 0");

        boolean loggedInOrSignedIn = false;
        int staus = 0;
        String userEmail = emailId;

        Log.d("LoginTest", "Inside doLogin");
        boolean isLogin = Preferences.get(context, "HAVE_SELECTED_COURSE_INITIALLY", false);
        Log.d("LanguageDBIssue", "before: " + isLogin);
        if (!isLogin) {
            return;
        }

        Log.d("LanguageDBIssue", "1");
        // This single synchronous response drives the rest of the method. Its status, auth_key,
        // helloCode, coins, rank and progress fields are all read below.
        JSONObject response = LoginSignupUtility.loginUsingEmailV2(emailId, "DEFAULT_LOGIN_PASSWORD", context, false);
        Log.d("InitialBonus", "inside 1");

        Log.i("LoginCoins", "response status : " + response.optInt("status"));

        if (response.has("status")) {
            // Only statuses 1 and 2 enter this block. Everything else leaves loggedInOrSignedIn
            // false and ends in the retry branch at the bottom.
            if (response.getInt("status") == 1 || response.getInt("status") == 2) {
                if (response.has("auth_key")) {
                    Preferences.put(context, "LOGIN_AUTH_KEY", response.getString("auth_key"));
                }
                if (response.has("helloCode")) {
                    String hello_code = response.getString("helloCode");
                    Preferences.put(context, "USER_HELLO_CODE", hello_code);
                }
                loggedInOrSignedIn = true;

                staus = response.getInt("status");
                // For status 2 the server's coin total and rank are cached. language_coins is
                // written before coins_won, so when both are present LOGIN_COINS_WON ends up
                // holding coins_won. The DataSync broadcast then tells local receivers to reload
                // homework data.
                if (response.getInt("status") == 2) {
                    Preferences.put(this, "TOTAL_COINS", response.optInt("coins"));
                    if (response.has("language_coins")) {
                        Preferences.put(this, "LOGIN_COINS_WON", response.optInt("language_coins", -1));
                    }
                    Log.i("LoginCoins", "coins won fetch started");
                    if (response.has("coins_won")) {
                        int coinsWon = response.optInt("coins_won", -1);
                        Log.i("LoginCoins", "coins won = " + coinsWon);
                        Preferences.put(this, "LOGIN_COINS_WON", coinsWon);
                    }
                    Log.i("LoginCoins", "coins won fetch completed");
                    if (response.has("rank")) {
                        Preferences.put(this, "LOGIN_RANK", response.optInt("rank", -1));
                    }

                    Intent intent = new Intent("com.SyleNex.HomeWork.DataSync");
                    LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
                    lbm.sendBroadcast(intent);
                }

                // Prefer the stored user email over the one used for login.
                String emailData = Preferences.get(context, "USER_EMAIL", "");
                if (CAUtility.isValidString(emailData)) {
                    userEmail = emailData;
                }
                // userEmail must be settled here, because it also becomes the key for the earnings
                // updates below. If saveGcmRegistration's gate fails, it calls stopSelf and
                // returns, but doLogin still carries on with the steps that follow.
                saveGcmRegistration(userEmail, regId, "install");
            }
        }

        Log.d("LoginTest", "loggedInOrSignedIn: " + loggedInOrSignedIn);
        if (loggedInOrSignedIn) {

            // Sync the tasks with saved ones on the server.
            try {
                // The sync is wrapped in its own catch so that a failure here does not stop the
                // tasks from being repopulated from the login response.
                DailyTask dailyTask = new DailyTask(this);
                dailyTask.syncCompletedTasks();
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }

            JSONObject obj = new JSONObject();
            // getString throws JSONException when the response has no progress field; that aborts
            // the rest of doLogin, and registerGcm's catch then schedules a retry.
            obj.put("completed_task", response.getString("progress"));

            // Repopulate the tasks from above saved ones.
            DailyTask dailyTask = new DailyTask(this);
            dailyTask.repopulateCompletedTasks(context, obj.toString());

            Log.d("LoginTest", "loggedInOrSignedIn: after");


            // One database handle is shared by both status branches and by addUserWordsToDatabase
            // at the end.
            DatabaseInterface db = new DatabaseInterface(context);

            /*
             * Award the 500 coins joining bonus to the user.
             */
            Log.d("InitialBonus", "inside status ; " + staus);
            Log.d("LoginTest", "status: " + staus);
            // Status 2 restores server-side state before any bonus is considered; every other
            // success status takes the else branch, which awards the bonus without checking
            // earlier earnings.
            if (staus == 2) {

                // Same caching as in the block above, run again on the same response values before
                // the earnings are moved.
                Preferences.put(this, "TOTAL_COINS", response.optInt("coins"));
                if (response.has("language_coins")) {
                    Preferences.put(this, "LOGIN_COINS_WON", response.optInt("language_coins", -1));
                }
                Log.i("LoginCoins", "coins won fetch started");
                if (response.has("coins_won")) {
                    int coinsWon = response.optInt("coins_won", -1);
                    Log.i("LoginCoins", "coins won = " + coinsWon);
                    Preferences.put(this, "LOGIN_COINS_WON", coinsWon);
                }
                Log.i("LoginCoins", "coins won fetch completed");
                if (response.has("rank")) {
                    Preferences.put(this, "LOGIN_RANK", response.optInt("rank", -1));
                }

                Intent intent = new Intent("com.SyleNex.HomeWork.DataSync");
                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
                lbm.sendBroadcast(intent);

                // Two ACTION_REFRESH_LIST broadcasts go out, one carrying the configured
                // organization id and one carrying organization 0, so receivers refresh both
                // lists.
                Intent startOrgFetch = new Intent("ACTION_REFRESH_LIST");
                startOrgFetch.putExtra("EXTRA_ORG", Defaults.getInstance(getApplicationContext()).organizationId);
                lbm.sendBroadcast(startOrgFetch);
                startOrgFetch = new Intent("ACTION_REFRESH_LIST");
                startOrgFetch.putExtra("EXTRA_ORG", 0);
                lbm.sendBroadcast(startOrgFetch);

                Log.d("LoginTest", "refreshActivity.before");
                Log.d("LoginTest", "refreshActivity.after");

                // Earnings recorded under earlier ids (the fixed literal, the stored GCM_REG_ID
                // and the current token) are reassigned to userEmail before fetching from the main
                // database, so the bonus check below sees one combined record set.
                try {
                    Log.d("LoginTest", "updateUserEarningUserId: VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB");
                    db.updateUserEarningUserId("VABNDKJVFADJKNVFADNKJCADNSKL-3289DNQL-321CDNSKACADSB", userEmail);
                    String uniqueId = Preferences.get(context, "GCM_REG_ID", "");
                    if (CAUtility.isValidString(uniqueId))
                        db.updateUserEarningUserId(uniqueId, userEmail);

                    Log.d("LoginTest", "updateUserEarningUserId: " + regId);
                    db.updateUserEarningUserId(regId, userEmail);
                    Log.i("LoginTest", "before fetchUserEarningsFromMainDatabase");
                    db.fetchUserEarningsFromMainDatabase(userEmail);
                    Log.i("LoginTest", "after fetchUserEarningsFromMainDatabase");
                    UserRankService.enqueueWork(getApplicationContext(), new Intent());
                    ToppersService.enqueueWork(getApplicationContext(), new Intent());
                    // The bonus is only awarded when nothing is recorded yet under INITIAL_BONUS.
                    // For example, a user whose restored earnings already hold 500 bonus coins
                    // gets prevCoins 500 and no second award.
                    int prevCoins = db.getUserEarningCoins(userEmail, UserEarning.EarnedVia.SYLENEX_BONUS, "INITIAL_BONUS");
                    if (prevCoins <= 0) {
                        Log.d("InitialBonus", "inside award 1 ");
                        awardInitialBonus(db, userEmail);
                    }

                    // Setting both flags stops the next registerGcm run from taking the
                    // default-login branch, which needs IS_DEFAULT_EMAIL_LOGIN to be false.
                    Preferences.put(context, "IS_DEFAULT_LOGIN", true);
                    Preferences.put(context, "IS_DEFAULT_EMAIL_LOGIN", true);

                    startOrgFetch = new Intent("ACTION_REFRESH_LIST");
                    startOrgFetch.putExtra("EXTRA_ORG", Defaults.getInstance(getApplicationContext()).organizationId);
                    lbm.sendBroadcast(startOrgFetch);
                    startOrgFetch = new Intent("ACTION_REFRESH_LIST");
                    startOrgFetch.putExtra("EXTRA_ORG", 0);
                    lbm.sendBroadcast(startOrgFetch);
                    isDailyHomeworkCompleted();

                    Preferences.get(context, "IS_HOMEWORK_DATAFETCHED_FROM_TAGMANAGER", false);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn) {
                        CAUtility.printStackTrace(e);

                    }
                }
                // The cached coin figures are removed once this branch has finished with them.
                Preferences.remove(this, "TOTAL_COINS");
                Preferences.remove(this, "LOGIN_COINS_WON");
            } else {

                // In this branch awardInitialBonus runs unconditionally, then the same login flags
                // and organization refreshes are applied and the main activity is asked to
                // refresh.
                Log.d("InitialBonus", "inside award 2 ");
                awardInitialBonus(db, userEmail);
                Preferences.put(context, "IS_DEFAULT_LOGIN", true);
                Preferences.put(context, "IS_DEFAULT_EMAIL_LOGIN", true);

                LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(getApplicationContext());
                Intent startOrgFetch = new Intent("ACTION_REFRESH_LIST");
                startOrgFetch.putExtra("EXTRA_ORG", Defaults.getInstance(getApplicationContext()).organizationId);
                lbm.sendBroadcast(startOrgFetch);
                startOrgFetch = new Intent("ACTION_REFRESH_LIST");
                startOrgFetch.putExtra("EXTRA_ORG", 0);
                lbm.sendBroadcast(startOrgFetch);

                isDailyHomeworkCompleted();
                NewMainActivity.refreshActivity();
            }

            db.addUserWordsToDatabase(null);

            updateUserWordsFromMainDatabase(this);
            Log.d("RefreshExp", "Inside dosignuporLogin");
        } else {
            /*
             * If registration is not successful. Try to register again after 15 mins.
             */
            scheduleRegistrationRetry(15);
            stopSelf();
        }
    }

    /**
     * The delay is counted in milliseconds from now: 15 minutes gives 15 * 60 * 1000 = 900000 ms.
     * Because the request code 1000 and the intent are the same on every call, FLAG_UPDATE_CURRENT
     * reuses one PendingIntent, and AlarmManager.set replaces any earlier alarm, so only the most
     * recent retry time is kept. RTC_WAKEUP wakes the device when the alarm is due.
     */
    public final void scheduleRegistrationRetry(int minutes) {
        Log.d("GCMTest", "setupNextRegistrationBroadcastAlarm alram set for 1 min");
        Log.d("GCMEMAILMARSHMALLOW", "9");
        Intent intent = new Intent(this, RegistrationBroadcast.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        long firstTime = System.currentTimeMillis();
        firstTime += minutes * 60 * 1000;
        if (CAUtility.isDebugModeOn) {
            Log.i("LearnApp", "Next Login is scheduled at: " + new Timestamp(firstTime));
        }
        am.set(AlarmManager.RTC_WAKEUP, firstTime, alarmIntent);

    }

    /**
     * Needs a stored GCM_REG_ID; without one it retries in 5 minutes and stops. The branches that
     * follow are exclusive and are checked in order: default login still pending, then a known
     * user email, then no email at all.
     */
    public final void registerGcm() {
        Context context = getApplicationContext();
        String regId = Preferences.get(context, "GCM_REG_ID", "");
        Log.d("GCMTest", "registerOnSyleNex regId = " + regId);
        if (!CAUtility.isValidString(regId)) {
            // GCM registration not completed. Retry after sometime.
            scheduleRegistrationRetry(5);
            stopSelf();
            return;
        }

        boolean isDefaultLogin = Preferences.get(context, "IS_DEFAULT_LOGIN", false);
        boolean isDefaultEmailLogin = Preferences.get(context, "IS_DEFAULT_EMAIL_LOGIN", false);
        String defaultEmail = Preferences.get(context, "DEFAULT_EMAIL", "");
        String emailId = Preferences.get(context, "USER_EMAIL", "");
        Log.d("GCMTest", "registerOnSyleNex isDefaultLogin = " + isDefaultLogin);
        Log.d("GCMTest", "registerOnSyleNex isDefaultEmailLogin = " + isDefaultEmailLogin);
        Log.d("GCMTest", "registerOnSyleNex defaultEmail = " + defaultEmail);
        Log.d("GCMTest", "registerOnSyleNex emailId = " + emailId);

        // The default-login branch needs IS_DEFAULT_LOGIN true, IS_DEFAULT_EMAIL_LOGIN false and a
        // valid DEFAULT_EMAIL; doLogin sets both flags to true once it succeeds.
        if (isDefaultLogin && !isDefaultEmailLogin && CAUtility.isValidString(defaultEmail)) {
            /*
             * Default login without email login yet:
             * log in with the default email; retry after 15 mins on failure.
             */
            Log.d("GCMTest", "registerOnSyleNex doLoginOrSignup");
            try {
                doLogin(context, regId, defaultEmail);
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace("LoginTest", e);

                }
                scheduleRegistrationRetry(15);
                stopSelf();
            }
        } else if (CAUtility.isValidString(emailId)) {
            /*
             * Update the GCM registration again if the course changed,
             * it was never saved, or the app version changed since.
             */
            Log.d("GCMTest", "registerOnSyleNex saveGCMRegistration 1");
            // This preference is cleared every time this branch runs, whether or not a save
            // follows.
            Preferences.remove(getApplicationContext(),"LESSONS_UNZIPPED_INITIALLY");
            // save GCM registation with emailId as the user id.
            if (Preferences.get(getApplicationContext(), "COURSE_CHANGE", false)
                    || !Preferences.get(this, "GCM_REG_SAVED_ON_CA", false)
                    || CAUtility.getAppVersionCode(this) != Preferences.get(this, "GCM_REG_SAVED_ON_CA_FOR_VERSION", 0)) {
                saveGcmRegistration(emailId, regId, "update");
            }
        } else {
            /*
             * Tasks to do:
             * 1. Save the GCM registration id before login
             * 2. Login with the default email or else the GCM Id
             */
            try {
                // The pre-login save is attempted first, then the login. When there is no default
                // email, the token itself is used as both the email and the user id.
                if (CAUtility.isValidString(defaultEmail)) {
                    Log.d("GCMTest", "registerOnSyleNex saveGCMRegistrationBeforeLogin 1");
                    saveGcmRegistrationBeforeLogin(defaultEmail, regId);

                    doLogin(context, regId, defaultEmail);
                } else {
                    Log.d("GCMTest", "registerOnSyleNex saveGCMRegistrationBeforeLogin 2");
                    saveGcmRegistrationBeforeLogin(regId, regId);

                    doLogin(context, regId, regId);
                }
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace("LoginTest", e);

                }
                scheduleRegistrationRetry(15);
                stopSelf();
            }
        }
    }

    /**
     * Skipped once GCM_BEFORE_LOGIN_COMPLETED is true. That flag is only set when the status is
     * success or registration updated, so network errors, parse errors and other statuses leave it
     * false and the save is tried again on a later run. Unlike saveGcmRegistration, this method
     * neither queues the request nor stops the service, and installStatus is always install.
     */
    public final void saveGcmRegistrationBeforeLogin(String emailId, String regId) {
        if (Preferences.get(getApplicationContext(), "GCM_BEFORE_LOGIN_COMPLETED", false)) {
            return;
        }
        Context context = getApplicationContext();
        String oldGCMId = Preferences.get(context, "OLD_GCM_REG_ID", "");
        String fbId = Preferences.get(context, "FACEBOOK_USER_ID", "UNKNOWN");
        String name = Preferences.get(context, "USER_FIRSTNAME", "BEFORE LOGIN");
        String deviceLanguage = Locale.getDefault().getDisplayName();
        String userLanguage = Defaults.getInstance(this).fromLanguage;
        String version = "code: " + CAUtility.getAppVersionCode(context) + "; name: " + CAUtility.getAppVersionName(context);

        ArrayList<CAServerParameter> params = new ArrayList<>();
        // oldGcmId is sent only when a different earlier token is stored, which lets the server
        // match the new token to the previous one.
        if (oldGCMId != null && !oldGCMId.isEmpty() && !oldGCMId.equals(regId)) {
            params.add(new CAServerParameter("oldGcmId", oldGCMId));
        }
        params.add(new CAServerParameter("gcmId", regId));
        params.add(new CAServerParameter("deviceLanguage", deviceLanguage));
        params.add(new CAServerParameter("userLanguage", userLanguage));
        params.add(new CAServerParameter("version", version));
        params.add(new CAServerParameter("deviceId", "UNKNOWN"));
        params.add(new CAServerParameter("emailId", emailId));
        params.add(new CAServerParameter("notification", "true"));
        params.add(new CAServerParameter("fbId", fbId));
        params.add(new CAServerParameter("name", name));
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        params.add(new CAServerParameter("nativeLanguageId", defaults.fromLanguageId + ""));
        params.add(new CAServerParameter("learningLanguageId", defaults.toLanguageId + ""));
        String installStatus = "install";
        params.add(new CAServerParameter("installStatus", installStatus));


        if (CAUtility.isValidString(callingMethod)) {
            params.add(new CAServerParameter("callingMethod", callingMethod));
        }
        try {
            // The device details go as one JSON string parameter; if building it fails, the
            // parameter is left out and the request is still sent.
            JSONObject deviceJSON = new JSONObject();
            deviceJSON.put("manufacturer", Build.MANUFACTURER);
            deviceJSON.put("brand", Build.BRAND);
            deviceJSON.put("model", Build.MODEL);
            deviceJSON.put("android", Build.VERSION.SDK_INT);
            params.add(new CAServerParameter("device", deviceJSON.toString()));
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);

            }
        }

        String referrer = Preferences.get(this, "INSTALL_REFERRER", "");
        // A referrer made only of whitespace is not sent.
        if (null != referrer && !referrer.trim().isEmpty()) {
            params.add(new CAServerParameter("referrer", referrer));
        }

        try {
            String responseString = CAServerInterface.callPHPActionSync(context, "saveGCMRegistration", params);
            JSONObject responseObject = new JSONObject(responseString);

            // getString throws when status is missing; the JSONException catch below handles it
            // and leaves the completion flag unset.
            String status = responseObject.getString("status");
            if (status.equalsIgnoreCase("success") || status.equalsIgnoreCase("registration updated")) {
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("GCMBeforeLoginSuccess", null);
                }
                Preferences.put(getApplicationContext(), "GCM_BEFORE_LOGIN_COMPLETED", true);
            } else {
                try {
                    if (firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent("GCMBeforeLoginFailed", null);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (IOException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The update method skips the isSaveGcm gate; any other method value stops the service when
     * that gate is false. Compared with the pre-login save, this request also carries User_Group
     * and isReinstallUser. A null response or an IOException queues the same params through
     * addToUnsyncedList; other exceptions are only printed.
     */
    public final void saveGcmRegistration(String emailId, String regId, String metho) {
        if (!CAUtility.isSaveGcm(getApplicationContext()) && !"update".equalsIgnoreCase(metho)) {
            // GCM registration not allowed.
            stopSelf();
            return;
        }
        Context context = getApplicationContext();


        String fbId = Preferences.get(context, "FACEBOOK_USER_ID", "UNKNOWN");
        String name = Preferences.get(context, "USER_FIRSTNAME", "NO NAME");
        String deviceLanguage = Locale.getDefault().getDisplayName();
        String userLanguage = Defaults.getInstance(this).fromLanguage;
        String version = "code: " + CAUtility.getAppVersionCode(context) + "; name: " + CAUtility.getAppVersionName(context);

        ArrayList<CAServerParameter> params = new ArrayList<>();
        String oldGCMId = Preferences.get(context, "OLD_GCM_REG_ID", "");
        if (oldGCMId != null && !oldGCMId.isEmpty() && !(oldGCMId.equals(regId))) {
            params.add(new CAServerParameter("oldGcmId", oldGCMId));
        }
        params.add(new CAServerParameter("gcmId", regId));
        params.add(new CAServerParameter("deviceLanguage", deviceLanguage));
        params.add(new CAServerParameter("userLanguage", userLanguage));
        params.add(new CAServerParameter("version", version));
        params.add(new CAServerParameter("deviceId", "UNKNOWN"));
        params.add(new CAServerParameter("emailId", emailId));
        params.add(new CAServerParameter("notification", "true"));
        params.add(new CAServerParameter("fbId", fbId));
        params.add(new CAServerParameter("name", name));
        Defaults defaults = Defaults.getInstance(getApplicationContext());
        params.add(new CAServerParameter("nativeLanguageId", defaults.fromLanguageId + ""));
        params.add(new CAServerParameter("learningLanguageId", defaults.toLanguageId + ""));
        // The metho argument, install from doLogin or update from registerGcm, is passed through
        // unchanged as installStatus.
        params.add(new CAServerParameter("installStatus", metho));

        if (CAUtility.isValidString(callingMethod)) {
            params.add(new CAServerParameter("callingMethod", callingMethod));
        }
        try {
            JSONObject deviceJSON = new JSONObject();
            deviceJSON.put("manufacturer", Build.MANUFACTURER);
            deviceJSON.put("brand", Build.BRAND);
            deviceJSON.put("model", Build.MODEL);
            deviceJSON.put("android", Build.VERSION.SDK_INT);
            params.add(new CAServerParameter("device", deviceJSON.toString()));
        } catch (Throwable e) {
            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);

            }
        }

        String referrer = Preferences.get(this, "INSTALL_REFERRER", "");
        if (null != referrer && !referrer.equals("")) {
            params.add(new CAServerParameter("referrer", referrer));
        }

        // The user set is sent as a decimal string, and the reinstall flag as the text true or
        // false.
        int userSet = CAUtility.getUserSet(getApplicationContext());
        params.add(new CAServerParameter("User_Group", "" + userSet));
        params.add(new CAServerParameter("isReinstallUser", "" + Preferences.get(CAApplication.getApplication(), "KEY_IS_OLD_USER", false)));

        Log.d("GCMTest", "registerOnSyleNex request for save gcm");
        try {
            String response = CAServerInterface.callPHPActionSync(context, "saveGCMRegistration", params);
            if (response != null) {
                onSaveGCMRegistrationResponseAvailable(context, response, params);
            } else {
                CAUtility.addToUnsyncedList(context, "https://mail.langapp.example/english-app/home.php", "saveGCMRegistration", params);
            }
            // stopSelf runs after any response, including a null one. When an exception is thrown
            // it is skipped, because the catch blocks take over.
            stopSelf();
        } catch (IOException e) {
            e.printStackTrace();
            CAUtility.addToUnsyncedList(context, "https://mail.langapp.example/english-app/home.php", "saveGCMRegistration", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On success or registration updated, the saved flag, the saved version code and a cleared
     * COURSE_CHANGE are stored; registerGcm's update check reads exactly these three values. On
     * invalid registration, the Firebase instance id is deleted, which invalidates the current
     * token, and a retry is set for 1 minute; if the delete throws, the params are queued instead.
     * Any other status, and any parse error, queues the params for a later send.
     */
    public final void onSaveGCMRegistrationResponseAvailable(Context context, String responseString, ArrayList<CAServerParameter> params) {
        Log.d("GCMTest", "onSaveGCMRegistrationResponseAvailable response = " + responseString);

        try {

            JSONObject responseObject = new JSONObject(responseString);
            String status = responseObject.getString("status");
            Log.i("GCMTest", "json = " + responseObject);
            if (status.equalsIgnoreCase("success") || status.equalsIgnoreCase("registration updated")) {
                if (CAUtility.isDebugModeOn) {
                    Log.i("LearnApp", "Gcm Registration updated: " + Preferences.get(context, "GCM_REG_ID", ""));
                }
                Preferences.put(context, "GCM_REG_SAVED_ON_CA", true);
                Preferences.put(context, "GCM_REG_SAVED_ON_CA_FOR_VERSION", CAUtility.getAppVersionCode(context));
                Preferences.put(getApplicationContext(), "COURSE_CHANGE", false);
                try {
                    if (firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent("GCMRegistrationSuccess", null);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
            } else if (status.equalsIgnoreCase("invalid registration")) {
                try {
                    if (firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent("GCMRegistrationFailed", null);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    scheduleRegistrationRetry(1);
                } catch (IOException e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    CAUtility.addToUnsyncedList(context, "https://mail.langapp.example/english-app/home.php", "saveGCMRegistration", params);
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                    CAUtility.addToUnsyncedList(context, "https://mail.langapp.example/english-app/home.php", "saveGCMRegistration", params);
                }
            } else {
                try {
                    if (firebaseAnalytics != null) {
                        firebaseAnalytics.logEvent("GCMRegistrationFailed", null);
                    }
                } catch (Exception e) {
                    if (CAUtility.isDebugModeOn) {
                        e.printStackTrace();
                    }
                }
                CAUtility.addToUnsyncedList(context, "https://mail.langapp.example/english-app/home.php", "saveGCMRegistration", params);
            }
        } catch (Exception e) {
            // json parsing error.

            if (CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);

            }
            CAUtility.addToUnsyncedList(context, "https://mail.langapp.example/english-app/home.php", "saveGCMRegistration", params);
        }
    }

    public static void updateUserWordsFromMainDatabase(Context context) {
    }

    /**
     * The isSaveGcm gate is checked before any extras are read, so when the gate is false neither
     * callingMethod nor firebaseAnalytics is set for this work item.
     */
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        if (!CAUtility.isSaveGcm(getApplicationContext())) {
            // GCM registration not allowed.
            stopSelf();
            return;
        }

        Log.d("LanguageDBIssue", "RefistrationService onHAndleIntent");
        if(null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle && bundle.containsKey("CallFrom")) {
                callingMethod = bundle.getString("CallFrom");
            }
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        registerGcm();
    }
    /**
     * Coins go under the INITIAL_BONUS id, the same key doLogin checks before awarding, so a
     * recorded award prevents a repeat on the status 2 path. The coins are written whether or not
     * the toast is shown.
     */
    public final void awardInitialBonus(final DatabaseInterface databaseDriver, final String emailId) {
        Log.d("InitialBonus", "inside award");
        String uniqueId = "INITIAL_BONUS";
        databaseDriver.updateUserCoins(emailId, UserEarning.EarnedVia.SYLENEX_BONUS, uniqueId, 500);

        /*
         * Show a toast about the joining bonus while a session is active.
         */
        final Context context = this;
        // onHandleWork runs off the main thread, so the toast is posted to the main looper before
        // any UI is touched.
        Handler handler = new Handler(getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The session is checked when the runnable runs, not when it is posted, so no
                // toast appears if the session has ended by then.
                if (!SessionTracker.getSessionTracker(context).isSessionOn())
                    return;
                String message = "Congratulations! You have been awarded " + 500 + " coins as joining bonus.";
                Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
                CAUtility.setToastStyling(toast, context);
                // When a special-language typeface is defined it is applied to every text view in
                // the toast, after the shared styling has been set.
                Typeface specialFontTypeface = Defaults.getSpecialLanguageTypeface(context);
                if (specialFontTypeface != null) {
                    View toastView = toast.getView();
                    CAUtility.setFontToAllTextView(context, toastView, specialFontTypeface);
                }
                toast.show();
            }
        };
        handler.post(runnable);
    }
}
