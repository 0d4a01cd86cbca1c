/*
 * Gets a Firebase messaging token, keeps it in preferences and passes it to RegistrationService
 * for upload; it also fills in and sends support-message requests. registerInBackground runs on a
 * pool thread. It records the install date and analytics cohort, then forwards a token that is
 * already stored, or asks Firebase Instance ID for a new one and saves it in the completion
 * callback. Some failures set a 10-minute alarm to RegistrationBroadcast so registration is tried
 * again. sendRegistrationIdToServer tags its request with callingMethod, so setCallingMethod has
 * to run before registration for the tag to be sent.
 */
package com.SyleNex.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.server.CAServerInterface;
import com.SyleNex.common.server.CAServerParameter;
import com.SyleNex.login.RegistrationBroadcast;
import com.SyleNex.login.RegistrationService;
import com.SyleNex.settings.defaults.Defaults;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class GCMServerUtilities {
    public final static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public final static String EXTRA_MESSAGE = "message";
    public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Shared by every method here for preferences, the alarm service and the registration service.
     */
    public Context context = null;
    /**
     * Sent as the "CallFrom" extra only when CAUtility.isValidString accepts it; otherwise the
     * extra is left out.
     */
    public String callingMethod;
    /**
     * Set once in the constructor; the code still checks it for null before logging events.
     */
    public FirebaseAnalytics analytics;

    public GCMServerUtilities(Context context) {
        this.context = context;
        analytics = FirebaseAnalytics.getInstance(context);
    }


    /**
     * Sets a one-shot RTC_WAKEUP alarm that broadcasts to RegistrationBroadcast. It always uses
     * request code 1000 with FLAG_UPDATE_CURRENT, so each call reuses the same PendingIntent, and
     * AlarmManager replaces any alarm still pending for it instead of adding a second one.
     */
    private void setupNextRegistrationBroadcastAlarm(int minutes) {
        Log.d("GCMTest", "setupNextRegistrationBroadcastAlarm alram set for 10 min");
        Log.d("GCMEMAILMARSHMALLOW", "9");
        Intent broadcastIntent = new Intent(context, RegistrationBroadcast.class);
        PendingIntent pending = PendingIntent.getBroadcast(context, 1000, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The delay is converted from minutes to milliseconds and added to wall-clock time; for
        // example, 10 minutes adds 600000 ms to the current time.
        long nextLoginAt = System.currentTimeMillis() + (minutes * 60 * 1000);
        if (CAUtility.isDebugModeOn)
            Log.i("LearnApp", "Next Login is scheduled at: " + new Timestamp(nextLoginAt));

        am.set(AlarmManager.RTC_WAKEUP, nextLoginAt, pending);
    }

    public void registerInBackground() {

        // Runs on THREAD_POOL_EXECUTOR, so this task does not wait behind other AsyncTasks in the
        // default serial queue.
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void... params) {
                try {
                    // When isSaveGcm says no, the method returns without fetching a token and
                    // without setting a retry alarm.
                    if (!CAUtility.isSaveGcm(context)) {
                        return null;
                    }
                    try {
                        long installTime = System.currentTimeMillis();
                        Log.d("DayOAds", "installTime is " + installTime);
                        // The install time is written only while the stored value is still the
                        // default 0, so the first run stores the current time and every later run
                        // reads that first value back.
                        if (Preferences.get(context.getApplicationContext(), "APP_INSTALL_TIME", 0l) == 0) {
                            Preferences.put(context.getApplicationContext(), "APP_INSTALL_TIME", installTime);
                        }
                        installTime = Preferences.get(context.getApplicationContext(), "APP_INSTALL_TIME", 0l);
                        if (analytics != null) {
                            // Formats the install time as an eight-digit GMT date; Locale.US keeps
                            // the digits ASCII whatever the device locale.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            String installTimeDate = dateFormat.format(new Timestamp(installTime));
                            Log.d("SpecialFirebase", "installTime is " + installTime + " installTimeDate " + installTimeDate);
                            // The Cohort property is set only while
                            // GCM_REG_SAVED_ON_CA_FOR_VERSION still holds its default -1.
                            if (-1 == Preferences.get(context, "GCM_REG_SAVED_ON_CA_FOR_VERSION", -1)) {
                                analytics.setUserProperty("Cohort", installTimeDate);
                            }
                            analytics.logEvent("GCMRegistrationStarted", null);
                        }
                    } catch (Exception e) {
                        if (CAUtility.isDebugModeOn)
                            e.printStackTrace();
                    }

                    // A token that the messaging service was handed (onNewToken) is sent as it is.
                    if (CAUtility.isValidString(Preferences.get(context, "GCM_REG_ID", ""))) {
                        sendRegistrationIdToServer();
                        return null;
                    }
                    // The token request is asynchronous and the listener runs after doInBackground
                    // has returned, so the outer catch blocks cover only setting up the request,
                    // not the callback.
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                                @Override
                                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                                    // A failed task is only logged; no retry alarm is set on this
                                    // path.
                                    if (!task.isSuccessful()) {
                                        Log.w("GCMTest_FCM", "getInstanceId failed", task.getException());
                                        return;
                                    }

                                    // Get new Instance ID token
                                    String fcmRegNew = task.getResult().getToken();

                                    Log.d("GCMTest_FCM", "checkAndStartRegistration fcmRegNew = " + fcmRegNew);

                                    // An empty or invalid token schedules another try in 10
                                    // minutes and leaves the stored token unchanged.
                                    if(!CAUtility.isValidString(fcmRegNew)){
                                        setupNextRegistrationBroadcastAlarm(10);
                                        return;
                                    }
                                    String fcmRegSaved = Preferences.get(context, "GCM_REG_ID", "");
                                    Log.d("GCMTest_FCM", "checkAndStartRegistration fcmRegSaved = " + fcmRegSaved);
                                    if (CAUtility.isValidString(fcmRegSaved)) {
                                            // The previous token is copied to OLD_GCM_REG_ID
                                            // before the new token overwrites GCM_REG_ID below.
                                            Preferences.put(context.getApplicationContext(), "OLD_GCM_REG_ID", fcmRegSaved);
                                    }
                                    try {
                                        if (CAUtility.isValidString(fcmRegNew)) {
                                                /* Sending registration-received event to Firebase Analytics.*/
                                            if (analytics != null) {
                                                analytics.logEvent("GCMRegistrationReceived", null);
                                            }
                                        }
                                    } catch (Exception e) {
                                        if (CAUtility.isDebugModeOn) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // The new token is stored before the registration work is
                                    // queued.
                                    Preferences.put(context.getApplicationContext(), "GCM_REG_ID", fcmRegNew);
                                    Log.d("GCMTest_FCM", "checkAndStartRegistration gcmRegSaved = " + fcmRegNew);
                                        sendRegistrationIdToServer();
                                }
                            });
                } catch (Exception e) {
                    // Retry registration in 10 minutes.
                    if (CAUtility.isDebugModeOn)
                        Log.i("LearnApp", "GCM registration failed. Cause: " + e.getLocalizedMessage());
                    // An Exception while starting registration leads to another try in 10 minutes.
                    setupNextRegistrationBroadcastAlarm(10);
                } catch (Throwable e) {
                    if (CAUtility.isDebugModeOn)
                        CAUtility.printStackTrace(e);
                }
                return null;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null, null});
    }

    /**
     * Appends the sender's identity, app version, language, premium flag and device details to the
     * caller's list, which it changes in place, then hands the list on for the
     * "sendMessageToSupport" action.
     */
    public void sendMessageToSupport(ArrayList<CAServerParameter> parameters, boolean internetAvailable) {
        Defaults defaults = Defaults.getInstance(context);
        // When internetAvailable is false and the token has not been marked as saved, registration
        // is queued first.
        if (!internetAvailable) {
            if (!Preferences.get(context, "GCM_REG_SAVED_ON_CA", false))
                sendRegistrationIdToServer();
        }

        Context applicationContext = context.getApplicationContext();
        // The defaults ("UNKNOWN", "NO NAME", "") mark values that were never stored; the check
        // below depends on "UNKNOWN" and the empty email.
        String facebookId = Preferences.get(applicationContext, "FACEBOOK_USER_ID", "UNKNOWN");
        String name = Preferences.get(applicationContext, "USER_FIRSTNAME", "NO NAME");
        String email = Preferences.get(applicationContext, "USER_EMAIL", "");
        String gcmRegistrationId = Preferences.get(applicationContext, "GCM_REG_ID", "UNKNOWN");
        String version = "code: " + CAUtility.getAppVersionCode(context) + "; name: " + CAUtility.getAppVersionName(context);

        // Nothing is added or sent unless a Facebook id or an email is known.
        if (!facebookId.equals("UNKNOWN") || email.length() > 0) {
            parameters.add(new CAServerParameter("sender_gcm_id", gcmRegistrationId));
            parameters.add(new CAServerParameter("sender_facebook_id", facebookId));
            parameters.add(new CAServerParameter("sender_name", name));
            parameters.add(new CAServerParameter("sender_mail_id", email));
            parameters.add(new CAServerParameter("receiver", "support"));
            parameters.add(new CAServerParameter("support", "true"));
            parameters.add(new CAServerParameter("os", "android"));
            parameters.add(new CAServerParameter("userlang", defaults.fromLanguage));
            parameters.add(new CAServerParameter("version", version));
            // is_premium is "1" for any non-zero organizationId and "0" otherwise.
            if (Defaults.getInstance(applicationContext).organizationId != 0) {
                parameters.add(new CAServerParameter("is_premium", "1"));
            } else {
                parameters.add(new CAServerParameter("is_premium", "0"));
            }

            // If building the device JSON fails, only the "device" parameter is left out and the
            // rest is still sent.
            try {
                JSONObject deviceJson = new JSONObject();
                deviceJson.put("manufacturer", Build.MANUFACTURER);
                deviceJson.put("brand", Build.BRAND);
                deviceJson.put("model", Build.MODEL);
                deviceJson.put("android", Build.VERSION.SDK_INT);
                parameters.add(new CAServerParameter("device", deviceJson.toString()));
            } catch (Throwable e) {
                if (CAUtility.isDebugModeOn)
                    CAUtility.printStackTrace(e);
            }

            // A true internetAvailable sends the request to CAUtility.addToUnsyncedList with the
            // mail URL; a false one sends it to CAServerInterface.callPHPAction.
            if (internetAvailable) {
                CAUtility.addToUnsyncedList(context, "https://mail.lessons.example/english-app/home.php", "sendMessageToSupport", parameters);
            } else {
                CAServerInterface.callPHPAction(context, "sendMessageToSupport", parameters);
            }
        }
    }

    /**
     * Builds an Intent with no action, only the optional extra, and queues it on
     * RegistrationService as work.
     */
    public void sendRegistrationIdToServer() {
        Intent intent = new Intent();
        if (CAUtility.isValidString(callingMethod))
            intent.putExtra("CallFrom", callingMethod);
        RegistrationService.enqueueWork(context, intent);
    }

    public void setCallingMethod(String callingMethod) {
        this.callingMethod = callingMethod;
    }

}
