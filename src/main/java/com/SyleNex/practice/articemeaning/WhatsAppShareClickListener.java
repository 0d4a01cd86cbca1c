/*
 * Click handler for the WhatsApp button on the full-image share bar. A "main" share source clicks
 * the activity's main share button; any other source saves the bitmap as a PNG at filePath and
 * shares that file through CALinkShareUtility. A shared event is logged only when both the save
 * and the share call report success.
 */
package com.SyleNex.practice.articemeaning;

import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;

public class WhatsAppShareClickListener implements View.OnClickListener {
    public final ShareImageTarget shareTarget;
    public final Bitmap bitmap;
    public final String filePath;

    public WhatsAppShareClickListener(ShareImageTarget target, Bitmap bitmap, String filePath) {
        this.shareTarget = target;
        this.bitmap = bitmap;
        this.filePath = filePath;
    }

    @Override
    public void onClick(View v) {
        if("main".equalsIgnoreCase(shareTarget.shareSource) ) {
            // callOnClick needs API 15; older devices use performClick, which also plays the click
            // sound.
            if (Build.VERSION.SDK_INT >= 15) {
                ArticleMeaning.getMainShareButton(shareTarget.meaning).callOnClick();
            } else {
                ArticleMeaning.getMainShareButton(shareTarget.meaning).performClick();
            }
        } else {
            // If saving fails, nothing is shared and no event is sent; the tap has no visible
            // effect.
            if (CAUtility.saveBitmapLocally(bitmap, filePath, ".png")) {
                if (CALinkShareUtility.onShareViaWhatsappClicked(shareTarget.meaning, ArticleMeaning.getShareData(shareTarget.meaning), ArticleMeaning.getMainShareButton(shareTarget.meaning), filePath)) {
                    CAUtility.sendSharedEvent(shareTarget.meaning.getApplicationContext(), "whatsApp", ArticleMeaning.getArticleId(shareTarget.meaning), "Article");
                }
            }
        }
    }
}
