/*
 * Re-arms the app's scheduled work each time this receiver gets a broadcast. It resets the
 * homework nudge, restarts the clipboard monitor service when that feature is on and the service
 * is not running, and then sets the thematic and pull-notification alarms, the job scheduler and
 * the next Sunday notification. For a package-replaced broadcast it first copies the user's last
 * message ids from the helpline store into preferences on a background thread. A preference flag
 * keeps that copy from running again.
 */
package com.SyleNex.chat.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.SyleNex.common.CAApplication;
import com.SyleNex.common.CALogUtility;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineData;
import com.SyleNex.settings.reminder.HomeWorkNudgeService;
import com.SyleNex.stickyPopup.ClipBoardService;

public class BootCompletedReceiver extends BroadcastReceiver
{

    /**
     * The pull-notification preference is stored as the string "true" or "false". Its default of
     * "true" means all three alarms are set when the user has never changed the setting.
     */
    public final void setNotificationAlarms(Context context){
        if(Preferences.get(context, "IS_PULL_NOTIFICATION_ENABLE", "true").equals("true")) {
            NotificationAlarmManager.setAlarm("wod", context);
            NotificationAlarmManager.setAlarm("wod_example", context);
            NotificationAlarmManager.setAlarm("thematic", context);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent)
    {

        // Only an app update reaches the id-copy step; every other broadcast goes straight to the
        // rescheduling below.
        if (intent != null && intent.getAction().equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED)) {

            CALogUtility.i("DumpTesting", "package updated");

            // The copy runs only while the copied flag is unset and no ids are stored yet, so
            // later updates skip it.
            if (!Preferences.get(context, "IS_NOTIFICATION_IDS_COPIED", false) && "".equalsIgnoreCase(Preferences.get(context,"NOTIFICATION_IDS", ""))) {

                // onReceive runs on the main thread, so the database read is moved to a worker
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String ids = HelplineData.getLastMessageIds(Preferences.get(context,"USER_EMAIL", "unknown"));

                            CALogUtility.i("DumpTesting", "ids value = " + ids);

                            Preferences.put(context, "NOTIFICATION_IDS", ids);
                        }catch (Exception e){
                            if (CAUtility.isDebugModeOn) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();

                // The flag is set as soon as the thread starts, not when it finishes, so a copy
                // that throws is not tried again on a later update.
                Preferences.put(context, "IS_NOTIFICATION_IDS_COPIED", true);

            }
        }

        // Reset the homework nudge
        HomeWorkNudgeService mHomeWorkNudgeService = new HomeWorkNudgeService(context);
        mHomeWorkNudgeService.resetNudge();

        //start clipboard monitor service again if the feature is on
        try {
            // The service is started only when the feature preference is on and the service is not
            // already running, so repeated broadcasts do not start it twice. The foreground start
            // is used on the branch where CAUtility.isOreo() holds, since Android requires it when
            // starting a service from the background on Oreo and later.
            if(Preferences.get(context,"IS_MEANING_SEARCH_ANYWHERE_ENABLE",false) && !CAUtility.isServiceRunning(context,ClipBoardService.class)) {
                if (CAUtility.isOreo()) {
                    context.startForegroundService(new Intent(context, ClipBoardService.class).addCategory("ClipBoardService"));
                }else{
                    context.startService(new Intent(context, ClipBoardService.class).addCategory("ClipBoardService"));
                }
            }
        } catch (Exception e) {
            if (CAUtility.isDebugModeOn) {
                e.printStackTrace();
            }
        }

        // Alarm and job scheduling runs on every broadcast, even when the clipboard step threw,
        // because that exception is caught above.
        CAApplication.setThematicNotificationAlarm(context);
        setNotificationAlarms(context);
        CAUtility.setJobScheduler(context);
        SundayNotificationService.scheduleNextSunday(context);

    }


}
