/*
 * Finds a default email address among the device accounts, then starts either a queued
 * registration job or a fresh push-messaging registration. onReceive records the context and
 * caller tag, sets a shared busy flag and runs fetchTask on a new thread. fetchTask calls
 * fetchEmailFromAccounts and, when that reports success, checkAndStartRegistration, then clears
 * the flag. The two static helpers ask for the GET_ACCOUNTS permission and store a grant in
 * preferences, which fetchEmailFromAccounts reads on Android M and above. State is shared through
 * preferences and the static receiverBusy and callFrom fields.
 */
package com.SyleNex.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Patterns;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.gcm.GCMServerUtilities;

import java.util.regex.Pattern;

public class RegistrationBroadcast extends BroadcastReceiver {

    public static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    /** The request code of the accounts permission, as the report card asks for it. */
    public static final int REQUEST_CODE_ACCOUNTS = 19881;

    /**
     * Asks a new learner, on the course choice, for the accounts permission that fetchEmailFromAccounts
     * reads (GET_ACCOUNTS_PERM_GRANTED) when the chosen course's registration broadcast is sent.
     */
    public static void requestAccountsPermission(Activity activity) {
        // Below Android M the permission is granted at install time, so no runtime request is
        // made; the request is also skipped when the permission is already granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_ACCOUNTS);
        }
    }

    /** Keeps a granted accounts permission for fetchEmailFromAccounts. */
    public static void keepAccountsPermissionAnswer(Context context, int requestCode, int[] grantResults) {
        // Only the first result is read, since one permission is requested. A denial, or a
        // different request code, writes nothing and leaves any earlier stored grant in place.
        if (requestCode == REQUEST_CODE_ACCOUNTS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Preferences.put(context, "GET_ACCOUNTS_PERM_GRANTED", true);
        }
    }
    /**
     * Set on each onReceive and read by the background task and the registration steps.
     */
    public Context context;
    /**
     * Static, so it is shared by every instance: a broadcast that arrives while a fetch is running
     * is dropped, not queued.
     */
    public static boolean receiverBusy;
    /**
     * Static and overwritten only when a new intent carries CallFrom, so a broadcast without it
     * reuses the previous caller tag.
     */
    public static String callFrom;

    public Runnable fetchTask = new Runnable() {
        @Override
        public void run() {
            boolean emailAvailable = false;
            try {
                Log.d("NMCR", "3");
                // Any throwable from the account scan is swallowed and treated as no email, so
                // registration is skipped for this broadcast.
                emailAvailable = fetchEmailFromAccounts();
            } catch (Throwable t) {
                if (CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(t);
                }
            }
            if (emailAvailable) {
                checkAndStartRegistration();
            }
            // Cleared after the registration step so the next broadcast can run.
            receiverBusy = false;
        }
    };

    public final void checkAndStartRegistration() {
        boolean savedInGCMReg = Preferences.get(context, "GCM_REG_SAVED_ON_CA", false);
        Log.d("LanugaeUpdateGCM", "Inside checkAndStartRegistration");
        int currentVersion = CAUtility.getAppVersionCode(context);
        int gcmSavedVersion = Preferences.get(context, "GCM_REG_SAVED_ON_CA_FOR_VERSION", -1);
        Log.d("LanugaeUpdateGCM", "checkAndStartRegistration gcmRegSaved = " + savedInGCMReg + " currentVersion = " + currentVersion + " gcmSavedVersion = " + gcmSavedVersion);
        boolean isDefaultLogin = Preferences.get(context, "IS_DEFAULT_LOGIN", false);
        boolean isDefaultEmailLogin = Preferences.get(context, "IS_DEFAULT_EMAIL_LOGIN", false);
        String email = Preferences.get(context, "DEFAULT_EMAIL", "");
        // A stored registration counts only for the app version code it was saved under. For
        // example, saved for 41 while running 42 falls to the else branch and registers again.
        if (savedInGCMReg && currentVersion == gcmSavedVersion) {
            // When the registration is current, the job is queued only for a default, non-email
            // login that already has a stored email.
            if (isDefaultLogin &&
                    !isDefaultEmailLogin &&
                    email != null &&
                    !email.isEmpty()) {
                Intent i = new Intent();
                if (CAUtility.isValidString(callFrom)) {
                    i.putExtra("CallFrom", callFrom);
                }
                RegistrationService.enqueueWork(context, i);
            }
        } else {
            Log.d("LanugaeUpdateGCM", "121");

            // The registration is started on the main thread by posting to its looper, because
            // this method runs on fetchTask's thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.d("LanguageDBIssue", "ewew27");

                    GCMServerUtilities gcm = new GCMServerUtilities(context);
                    gcm.registerInBackground();
                    gcm.setCallingMethod(callFrom);
                }
            };
            mainHandler.post(myRunnable);
        }
    }


    public final boolean fetchEmailFromAccounts() {
        Log.d("LanugaeUpdateGCM", "fetchEmailFromAccounts");
        // A stored email skips both the scan and the permission check.
        if (!Preferences.get(context, "DEFAULT_EMAIL", "").isEmpty()) {
            return true;
        }
        boolean premissionGranted = Preferences.get(context, "GET_ACCOUNTS_PERM_GRANTED", false);
        Log.d("LanugaeUpdateGCM", "hasGetAcc: " + premissionGranted);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !premissionGranted)
        {
            Log.d("LanugaeUpdateGCM", "MArsh return false");

            // Callers tagged SyncService, in any letter case, get true without an email, so they
            // still go on to registration.
            if ("SyncService".equalsIgnoreCase(callFrom)) {
                return true;
            }

            return false;
        } else {
            Log.d("LanugaeUpdateGCM", "MArsh return afte");

            String emailId = "";
            Pattern emailPattern = Patterns.EMAIL_ADDRESS;
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    if (account.type.equals(ACCOUNT_TYPE_GOOGLE)) {
                        emailId = account.name;
                        if (!emailId.equals("tester@mail.example")) {
                            break;
                        }
                    } else {
                        emailId = account.name;
                    }
                }
            }

            // Nothing is stored when no account matched, yet true is still returned, so
            // registration goes ahead.
            if (emailId != null && !emailId.isEmpty()) {
                Preferences.put(context, "DEFAULT_EMAIL", emailId);
            }
            Log.d("LanugaeUpdateGCM", " return true");
            return true;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NMCR", "5");
        // The flag is set before the thread starts, so only one fetch runs at a time in the
        // process.
        if (receiverBusy) {
            return;
        }
        receiverBusy = true;
        this.context = context;
        Log.d("NMCR", "4");
        if (intent != null) {
            Bundle parameters = intent.getExtras();
            if (parameters != null &&
                    parameters.containsKey("CallFrom")) {
                callFrom = parameters.getString("CallFrom");
            }
        }

        new Thread(fetchTask).start();
    }
}
