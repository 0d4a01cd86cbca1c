package com.SyleNex.chat.support;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Display;

import com.SyleNex.common.CAUtility;

/**
 * Task to decode Image based on the screen resolution.
 */
public class FullImageTask implements Runnable {
    public final CAChatWithSupport support;
    public final String imagePath;
    public final CAChatMessage message;
    public final String shareUrl;
    public final String shareText;

    public FullImageTask(CAChatWithSupport support, String imagePath, CAChatMessage message, String shareUrl, String shareText) {
        this.support = support;
        this.imagePath = imagePath;
        this.message = message;
        this.shareUrl = shareUrl;
        this.shareText = shareText;
    }

    @Override
    public void run() {
        try {
            // Decode the image based on the current screen width and height
            Display display = support.getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            // Decodes at the screen size off the UI thread. Any failure is only logged, and the
            // overlay is not shown.
            final Bitmap bitmap = CAUtility.getRequiredBitmap(imagePath, outMetrics.widthPixels, outMetrics.heightPixels);

            // Update the View with this image
            support.runOnUiThread(new FullImageDisplay(this, bitmap));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
