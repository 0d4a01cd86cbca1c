/*
 * Click handler for the Facebook button on the full-image share bar. For a "main" share source it
 * clicks the activity's own Facebook share button; for any other source it shares the captured
 * bitmap through shareImageViaWhatsapp.
 */
package com.SyleNex.practice.articemeaning;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

public class FacebookShareClickListener implements View.OnClickListener {
    public final ShareImageTarget shareTarget;
    public final Bitmap bitmap;

    public FacebookShareClickListener(ShareImageTarget target, Bitmap bitmap) {
        this.shareTarget = target;
        this.bitmap = bitmap;
    }

    @Override
    public void onClick(View v) {
        if ("main".equalsIgnoreCase(shareTarget.shareSource)) {
            // View.callOnClick exists only from API 15, so older devices fall back to
            // performClick, which also plays the click sound and sends an accessibility event.
            if (Build.VERSION.SDK_INT >= 15) {
                ArticleMeaning.getFacebookShareButton(shareTarget.meaning).callOnClick();
            } else {
                ArticleMeaning.getFacebookShareButton(shareTarget.meaning).performClick();
            }
        } else {
            ArticleMeaning.shareImageViaWhatsapp(shareTarget.meaning, bitmap);
        }
    }
}
