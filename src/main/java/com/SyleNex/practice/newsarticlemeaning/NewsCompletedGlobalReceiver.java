package com.SyleNex.practice.newsarticlemeaning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.SyleNex.common.CAUtility;

/**
 * Told by the news reader when a news article of the daily homework is read while more remain:
 * shows how many of the homework's news articles are left ("remaining" of "totalNumOfNews").
 */
public class NewsCompletedGlobalReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        int remaining = intent.getIntExtra("remaining", 0);
        int total = intent.getIntExtra("totalNumOfNews", 0);
        Toast toast = Toast.makeText(context, remaining + " of " + total + " news articles left for today's homework", Toast.LENGTH_SHORT);
        CAUtility.setToastStyling(toast, context);
        toast.show();
    }
}
