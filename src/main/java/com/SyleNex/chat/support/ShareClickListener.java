/*
 * Share button handler for the full image viewer. It passes the task's image path, share text and
 * message to the activity's share chooser.
 */
package com.SyleNex.chat.support;

import android.view.View;

public class ShareClickListener implements View.OnClickListener {
    public final FullImageDisplay display;

    public ShareClickListener(FullImageDisplay display) {
        this.display = display;
    }

    @Override
    public void onClick(View v) {
        CAChatWithSupport.shareMessage(display.task.support, display.task.imagePath, display.task.shareText, display.task.message);
    }
};
