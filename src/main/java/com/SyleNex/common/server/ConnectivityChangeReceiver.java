/*
 * Reacts to each connectivity broadcast by queuing a batch of background sync, upload and download
 * jobs while the device is online. Several jobs are gated by preference flags, so one-off work
 * such as location, source tracking, log and profile image uploads is skipped once its flag marks
 * it done. B2B content downloads start only for a non-zero organization id, and the plain B2B
 * download starts only on Wi-Fi. Online or not, the thematic notification is always scheduled at
 * the end. The receiver keeps no state of its own; all gating lives in Preferences.
 */
package com.SyleNex.common.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.SyleNex.admobs.SyncImpressionAnalytics;
import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.chat.premium.CAChatPremiumMessageHandler;
import com.SyleNex.chat.premium.CAChatPremiumUploader;
import com.SyleNex.chat.support.NotificationAlarmManager;
import com.SyleNex.chat.support.PullNotificationService;
import com.SyleNex.chat.support.ThematicNotificationIconDownloader;
import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.download.content.CAB2BContentDownloader;
import com.SyleNex.download.content.CABrandedB2BContentDownloader;
import com.SyleNex.japanese.english.SourceTRackingService;
import com.SyleNex.landingpage.wordmemorygame.WordMemeSyncService;
import com.SyleNex.location.LocationService;
import com.SyleNex.location.SendTimeZoneService;
import com.SyleNex.practice.speaknlearn.ConversationRecordingsUploader;
import com.SyleNex.settings.defaults.Defaults;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A receiver that gets called when ever there is a change in network connectivity.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Everything except the final thematic notification call needs a network, so offline
        // broadcasts only reach that call.
        if(CAUtility.isConnectedToInternet(context)) {
            SyncService.enqueueWork(context, new Intent());
            WordMemeSyncService.enqueueWork(context, new Intent());
            CAChatPremiumUploader.enqueueWork(context, new Intent());

            // The message handler reads the ACTION extra to pick its job; here it is asked to send
            // feedback.
            Intent intent31 = new Intent();
            intent31.putExtra("ACTION", "SEND_FEEDBACK");
            CAChatPremiumMessageHandler.enqueueWork(context, intent31);

            ThematicNotificationIconDownloader.enqueueWork(context, new Intent());
            CAAnalyticsUtility.startServiceForAnalyticsEvents(context);
            Log.d("ExtraAnalytics", "startServiceForSyncingUserProperties 2 ");
            CAAnalyticsUtility.startServiceForSyncingUserProperties(context);
            // The default is false, so a missing flag counts as not yet done and the job is queued
            // on every connect until the flag becomes true.
            if(!Preferences.get(context, "LOCATION_UPDATED", false)) {
                LocationService.enqueueWork(context, new Intent());
            }
            if(!Preferences.get(context, "IS_SOURCE_TRACKING_DATA_SENT", false)) {
                SourceTRackingService.enqueueWork(context, new Intent());
            }
            // Support asks for the app's log with a "pref_change" push that sets this flag; the
            // upload clears it once the log is sent.
            if (Preferences.get(context, "IS_LOG_FILE_UPLOAD", false)) {
                LogUploadService.enqueueWork(context, new Intent());
            }

            // The stored value is compared with the current default zone's US-locale display name.
            // The job runs when nothing was stored ("NA") or when the zone differs from the one
            // last stored, for example after the device changes zone.
            String timeZone = Preferences.get(context, "TIMEZONE_UPDATED", "NA");
            Log.d("TZOne", "4: " + timeZone);
            if (timeZone == null || timeZone.equals("NA") ||  !TimeZone.getDefault().getDisplayName(Locale.US).equals(timeZone)) {
                SendTimeZoneService.enqueueWork(context, new Intent());
            }
            try{
                if(CAUtility.isConnectedToInternet(context)) {
                    // Throttles the impression sync to once per 10 minutes (10 * 60 * 1000 =
                    // 600000 ms). With the default of 0 the diff is the full epoch time, so the
                    // first check passes. A negative diff, where the stored time is ahead of the
                    // clock, also passes, so a clock set back cannot block syncing.
                    long lastTimeSync = Preferences.get(context, "IMPRESSION_ANALYTICS_SYNC_TIME", 0L);
                    long currentTime = System.currentTimeMillis();
                    Log.d("ImpressionAnalyticsSync", "Connect lastTimeSync "+lastTimeSync+" ; "+currentTime);
                    long diff = currentTime - lastTimeSync;
                    if(diff >= (10 * 60 * 1000) || diff < 0) {
                        // Offline impressions are kept as a JSON object string, and the job is
                        // queued only when it holds at least one key. A malformed string is
                        // printed and skipped.
                        String sString = Preferences.get(context, "IMPRESSION_ANALYTICS_OFFLINE", "{}");
                        try {
                            JSONObject json = new JSONObject(sString);
                            Log.d("ImpressionAnalyticsSync", "Connect unsYnc ength is "+json.length());
                            json.keys();

                            if(json.length() > 0) {
                                SyncImpressionAnalytics.enqueueWork(context, new Intent());
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }catch (Exception e){
            }

            // With organization id 0, neither content downloader starts.
            if (Defaults.getInstance(context).organizationId != 0) {
                if (Defaults.getInstance(context).isBrandedB2B) {

                    Intent intent3 = new Intent(context, CABrandedB2BContentDownloader.class);
                    Log.d("B2BService","1");
                    // From Oreo on, a background app must start such a service with
                    // startForegroundService, which obliges the service to call startForeground
                    // soon after.
                    if (CAUtility.isOreo()) {
                        context.startForegroundService(intent3);
                    } else {
                        context.startService(intent3);
                    }
                } else {
                    Intent intent2 = new Intent(context, CAB2BContentDownloader.class);
                    Log.d("B2BService","2");
                    // Because of the Wi-Fi check below, standard B2B content is fetched only on
                    // Wi-Fi, while branded content starts on any connection.
                    intent2.putExtra("isConditionalDownload", true);
                    if (Connectivity.isConnectedWifi(context)) {
                        if (CAUtility.isOreo()) {
                            context.startForegroundService(intent2);
                        } else {
                            context.startService(intent2);
                        }
                    }
                }
            }

			ConversationRecordingsUploader.enqueueWork(context, new Intent());

            // The default is true, so users who never saved an image skip this block.
            if (!Preferences.get(context, "IS_USER_IMAGE_UPLOADED", true)) {
                final String imagePath = Preferences.get(context, "USER_IMAGE_SAVE_PATH", "-1");
                // Density is read on the receiver's thread and captured by the upload thread,
                // which sends it as a string.
                float density = context.getResources().getDisplayMetrics().density;
                // A path of "-1" means no image is waiting, so the flag is marked done and later
                // connects skip this block.
                if (!"-1".equals(imagePath)) {
                    // The upload is blocking network work, so it runs on its own thread instead of
                    // the main thread that runs onReceive.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (CAServerInterface.uploadProfileImage(imagePath, String.valueOf(density))) {
                                // Only a successful upload clears the pending state and deletes
                                // the local file. On failure both preferences stay as they are, so
                                // the next connect tries again.
                                Preferences.put(CAApplication.getApplication(), "IS_USER_IMAGE_UPLOADED", true);
                                Preferences.put(CAApplication.getApplication(), "USER_IMAGE_SAVE_PATH", "-1");

                                try {
                                    new File(imagePath).delete();
                                }catch (Throwable ignored) {
                                    ignored.printStackTrace();}
                            }

                        }
                    }).start();
                } else {
                    Preferences.put(context, "IS_USER_IMAGE_UPLOADED", true);
                }
            }

            startPullNotificationSync(context);
        }


        NotificationAlarmManager.thematicNotification(context);
    }

    /**
     * Asks the pull notification job to sync with type "all".
     */
    public final void startPullNotificationSync (Context context) {
        Intent intent = new Intent();
        intent.putExtra("type", "all");
        PullNotificationService.enqueueWork(context, intent);
    }
}
