/*
 * Handles a referral-accepted notification action. It parses the referred user's id and name from
 * a JSON message in the intent and credits invite coins unless an earning from that user already
 * exists. It then posts a congratulation message into the chat with that user. A static volatile
 * flag makes a later broadcast wait while an earlier one is being handled.
 */
package com.SyleNex.referral.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.SyleNex.chat.general.CAChatGeneral;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.CoinsUtility;
import com.SyleNex.database.DatabaseInterface;
import com.SyleNex.database.entity.UserEarning;
import com.helloenglish.ielts.R;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralAcceptReceiver extends BroadcastReceiver {
    // Key for the string that's delivered in the action's intent
    public static final String EXTRA_REPLY_KEY = "EXTRA_REPLY_KEY";
    public static final int NOTIFICATION_ID = 4324;

    public static volatile boolean isWorkingOnNotification = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Polls every two seconds until the previous handler clears the flag; an interrupt only
        // logs and keeps waiting.
        while (isWorkingOnNotification){
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                if(CAUtility.isDebugModeOn) {
                    CAUtility.printStackTrace(e);
                }
            }
        }

        isWorkingOnNotification = true;
        // Get the message text from the notification
        Bundle bundle = intent.getBundleExtra(EXTRA_REPLY_KEY);
        try {
            JSONObject customMessage = new JSONObject(bundle.getString("message"));

            String fromId = customMessage.getString("uid");
            String name = customMessage.getString("uname");
            // The reward amount comes from the "Invitation" entry and is used both for crediting
            // and in the notification text.
            int rewardCoins = CoinsUtility.getEquivalentCoins(context, new String[] {"Invitation", "0"}, true);

            String id = UserEarning.getUserId(context);
            DatabaseInterface databaseInterface = new DatabaseInterface(context);
            UserEarning userEarning = databaseInterface.getUserEarning(id, UserEarning.EarnedVia.INVITE, fromId);
            // An existing INVITE earning from this fromId means the reward was already given, so
            // it returns without crediting or messaging. The flag is cleared first so waiting
            // broadcasts can proceed.
            if(userEarning != null) {
                isWorkingOnNotification = false;
                return;
            }
            databaseInterface.addUserCoins(id, UserEarning.EarnedVia.INVITE, fromId, rewardCoins);

            String title = context.getString(R.string.notification_referral_accept_title);
            String message = context.getString(R.string.notification_referral_accept_message);
            // The title takes the coin count, and the message takes the name then the coin count,
            // so the string resources need matching format specifiers in that order.
            title = String.format(Locale.US, title, rewardCoins);
            message = String.format(Locale.US, message, name, rewardCoins);

            // Send the message in the chat with this user
            CAChatGeneral.processRegularMessage(context, fromId,
                    message, "", Calendar.getInstance().getTimeInMillis(), true,
                    title, message, null, false, "", null, null);
        } catch (JSONException e) {
            if(CAUtility.isDebugModeOn) {
                CAUtility.printStackTrace(e);
            }
        }

        isWorkingOnNotification = false;
    }
}
