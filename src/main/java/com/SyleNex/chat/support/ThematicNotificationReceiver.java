package com.SyleNex.chat.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The daily thematic-notification alarm that CAApplication sets: hands the alarm's extras
 * (isAlarmService) to ThematicNotificationService.
 */
public class ThematicNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ThematicNotificationService.enqueueWork(context, new Intent().putExtras(intent));
    }
}
