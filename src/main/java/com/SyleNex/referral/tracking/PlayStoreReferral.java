/*
 * Reads the install referrer through the Play Install Referrer library inside a background job
 * and, when no usable referrer is stored yet, saves it and forwards it to ReferralTrackingService.
 * enqueueWork schedules the job, and onHandleWork opens an InstallReferrerClient connection. The
 * connection's listener does all the work asynchronously once setup finishes. The client is kept
 * in a field so the callback can query it and end the connection.
 */
package com.SyleNex.referral.tracking;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.CAJobIntentService;
import androidx.core.app.JobIntentService;

import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public class PlayStoreReferral extends CAJobIntentService {
    /**
     * Held so the anonymous listener can read referrer details and close the connection; replaced
     * on every onHandleWork call.
     */
    public InstallReferrerClient referrerClient;

    public static void enqueueWork(Context context, Intent intent) {
        try {
            // 5089 is the job id JobIntentService uses for this service class. Enqueue failures
            // are swallowed and printed only in debug mode.
            JobIntentService.enqueueWork(context, PlayStoreReferral.class, 5089, intent);
        } catch (Exception e) {
            if(CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        CALogUtility.i("PlayStoreReferral", "onHandleWork called");


        referrerClient = InstallReferrerClient.newBuilder(this).build();
        // startConnection returns at once; the result arrives later in
        // onInstallReferrerSetupFinished, possibly after onHandleWork has returned.
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                CALogUtility.i("PlayStoreReferral", "responseCode = " + responseCode);
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established
                        CALogUtility.i("PlayStoreReferral", "Connection established");
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            CALogUtility.i("PlayStoreReferral", "Connection established response = "+response);

                            String referrerUrl = response.getInstallReferrer();
                            CALogUtility.i("PlayStoreReferral", "Connection established referrerUrl = "+referrerUrl);
                            long referrerClickTime = response.getReferrerClickTimestampSeconds();
                            CALogUtility.i("PlayStoreReferral", "Connection established referrerClickTime = "+referrerClickTime);
                            long appInstallTime = response.getInstallBeginTimestampSeconds();
                            CALogUtility.i("PlayStoreReferral", "Connection established appInstallTime = "+appInstallTime);
                            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();
                            CALogUtility.i("PlayStoreReferral", "Connection established instantExperienceLaunched = "+instantExperienceLaunched);

                            // The fetched flag is set before the comparison, so it records that
                            // the referrer was read even when the value is not stored.
                            Preferences.put(getApplicationContext(), "IS_PLAY_STORE_REFERRAL_FETCHED", true);
                            String previousReferrerUrl = Preferences.get(getApplicationContext(), "INSTALL_REFERRER", "");
                            // Stores and forwards the referrer only if it is non-empty and either
                            // no earlier referrer exists or the earlier one contains "not%20set".
                            // For example, a saved "utm_source=(not%20set)" is overwritten, while
                            // a saved real referrer is kept and nothing is forwarded.
                            if(CAUtility.isValidString(referrerUrl) && (!CAUtility.isValidString(previousReferrerUrl) || previousReferrerUrl.contains("not%20set"))) {
                                Preferences.put(getApplicationContext(), "INSTALL_REFERRER", referrerUrl);

                                // Pass on to tracking service
                                Intent referrerIntent = new Intent();
                                referrerIntent.putExtra("referrer", referrerUrl);
                                ReferralTrackingService.enqueueWork(getApplicationContext(), referrerIntent);
                            }

                            referrerClient.endConnection();
                        } catch (Exception e) {
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }

                        break;
                    // The other listed response codes only log; any code not listed falls through
                    // the switch with no action.
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        // API not available on the current Play Store app.
                        CALogUtility.i("PlayStoreReferral", "FEATURE_NOT_SUPPORTED");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        // Connection couldn't be established.
                        CALogUtility.i("PlayStoreReferral", "SERVICE_UNAVAILABLE");
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                CALogUtility.i("PlayStoreReferral", "onInstallReferrerServiceDisconnected");
            }
        });
    }
}
