/*
 * WhatsApp button handler for the full image viewer. It shares the cached file
 * filesDir/Media/<messageId>.png, not the task's imagePath, and logs a whatsApp shared event only
 * when the share utility returns true.
 */
package com.SyleNex.chat.support;

import android.view.View;

import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;

public class WhatsAppShareClickListener implements View.OnClickListener {
    public final FullImageDisplay display;

    public WhatsAppShareClickListener(FullImageDisplay display) {
        this.display = display;
    }

    @Override
    public void onClick(View v) {
        String imagePath = display.task.support.getFilesDir() + "/Media/" + display.task.message.getMessageId() + ".png";
        if (CALinkShareUtility.onShareViaWhatsappClicked(display.task.support, display.task.shareText, null, imagePath)) {
            CAUtility.sendSharedEvent(display.task.support.getApplicationContext(), "whatsApp", display.task.message.getMessageId(), display.task.message.categoryName);
        }
    }
};
