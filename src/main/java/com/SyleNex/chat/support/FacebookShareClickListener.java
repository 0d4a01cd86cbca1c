/*
 * Facebook button handler for the full image viewer. It passes the display's activity, share URL,
 * message and decoded bitmap to shareOnFacebook.
 */
package com.SyleNex.chat.support;

import android.view.View;

public class FacebookShareClickListener implements View.OnClickListener {
    public final FullImageDisplay display;

    public FacebookShareClickListener(FullImageDisplay display) {
        this.display = display;
    }

    @Override
    public void onClick(View v) {
        CAChatWithSupport.shareOnFacebook(display.task.support, display.task.shareUrl, display.task.message, display.bitmap);
    }
};
