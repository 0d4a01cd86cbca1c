/*
 * Stores or updates a chat message passed as JSON in the "object" launch extra, keyed to the saved
 * user email, then posts ChatLaunchRunnable to the UI thread to schedule the chat screen.
 */
package com.SyleNex.chat.support;

import android.os.Bundle;

import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.database.entity.HelplineData;

import org.json.JSONObject;

public class ChatStoreRunnable implements Runnable{
        public final CAChatWithSupportLauncher launcher;
        public final Bundle extras;
        public ChatStoreRunnable(CAChatWithSupportLauncher launcher, Bundle extras){
            this.launcher = launcher;
            this.extras = extras;
        }
        @Override
        public void run() {
            try {
                String mEmail = Preferences.get(launcher.getApplicationContext(), "USER_EMAIL", "unknown");
                JSONObject object = new JSONObject(extras.getString("object"));
                // An empty JSON object is skipped. An existing id for this email is updated,
                // otherwise the message is inserted; a missing email falls back to "unknown".
                if (object.length() > 0) {
                    if (HelplineData.isIdExists(object.optString("id"), mEmail)) {
                        HelplineData.updateChatMessage(object, mEmail);
                    } else {
                        HelplineData.storeChatMessage(object, mEmail);
                    }
                }
            } catch (Exception e) {
                if (CAUtility.isDebugModeOn) {
                    e.printStackTrace();
                }
            }
            // Posted outside the try block, so the chat screen is still launched when parsing or
            // storing fails.
            launcher.runOnUiThread(new ChatLaunchRunnable(this));
        }
    }
