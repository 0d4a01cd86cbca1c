/*
 * Broadcast receiver that shares a notification's message, and its image when the file exists,
 * through a fixed messaging app. It reads the message, image path, message id and category from
 * the intent extras and builds an ACTION_SEND intent. On a successful launch it records a share
 * event and closes the notification shade; if the launch fails it shows a toast instead.
 */
package com.SyleNex.chat.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.SyleNex.common.CAUtility;
import com.helloenglish.ielts.R;

import java.io.File;

public class NotificationShareReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String message = intent.getStringExtra("message");
            String imagePath = intent.getStringExtra("imagePath");
            String messageId = intent.getStringExtra("messageId");
            String categoryName = intent.getStringExtra("category");

            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            Log.i("NotificationShare", "message= " + message);
            Log.i("NotificationShare", "imagePath= " + imagePath);
            Log.i("NotificationShare", "messageId= " + messageId);
            Log.i("NotificationShare", "categoryName= " + categoryName);

            if (CAUtility.isValidString(imagePath) && new File(imagePath).exists()) {
                Log.i("NotificationShare", "file exists imagePath= " + imagePath);
                // The FileProvider authority is the package name, so the provider must be declared
                // with that authority for this URI to be built.
                Uri shareImageUri = FileProvider.getUriForFile(context,
                        context.getPackageName(),
                        new File(imagePath));
                whatsappIntent.putExtra(Intent.EXTRA_STREAM, shareImageUri);
                whatsappIntent.setType("image/*");
            } else {
                whatsappIntent.setType("text/plain");
            }
            whatsappIntent.setPackage("com.whatsapp");
            // The text goes in with either type, so the message is shared even when the image is
            // missing.
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, message);
            try {
                // A receiver has no activity task, so NEW_TASK is needed to start an activity from
                // this context.
                whatsappIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(whatsappIntent);

                CAUtility.sendSharedEvent(context, "whatsApp", messageId, categoryName);

                // Sent only after a successful launch, so a failure shows the toast without
                // logging a share.
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception ex) {
                CAUtility.showToast(context.getString(R.string.no_whatsapp_client));
            }
        }
    }
}
