package com.SyleNex.chat.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daily pull-notification alarms that NotificationAlarmManager sets: hands the alarm's "type"
 * (wod, wod_example, thematic) to PullNotificationService.
 */
public class PullNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PullNotificationService.enqueueWork(context, new Intent().putExtras(intent));
    }
}
