/*
 * Click handler that BitmapLoadTarget attaches to the WhatsApp share icon of a loaded chat image.
 * It builds the share text from the adapter and message and points at the image file under the
 * activity's files directory. It asks CALinkShareUtility to share through WhatsApp and sends a
 * "whatsApp" shared event only when that call returns true.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;

public class WhatsAppShareClickListener implements View.OnClickListener {

    public final BitmapLoadTarget bitmapLoadTarget;

    public WhatsAppShareClickListener(BitmapLoadTarget bitmapLoadTarget) {
        this.bitmapLoadTarget = bitmapLoadTarget;
    }

    @Override
    public void onClick(View view) {
        MediaImageClickListener imageClickListener = bitmapLoadTarget.mediaImageClickListener;

        // The image path is filesDir + "/Media/" + messageId + ".png"; for example, message id 42
        // gives "<filesDir>/Media/42.png".
        boolean shouldShare = CALinkShareUtility.onShareViaWhatsappClicked(CAChatGeneralAdapter.getActivity(imageClickListener.adapter), CAChatGeneralAdapter.buildShareText(imageClickListener.adapter, imageClickListener.message), null, CAChatGeneralAdapter.getActivity(imageClickListener.adapter).getFilesDir()+"/Media/"+imageClickListener.message.getMessageId() + ".png");
        if (shouldShare) {
            CAUtility.sendSharedEvent(CAChatGeneralAdapter.getActivity(imageClickListener.adapter), "whatsApp", imageClickListener.message.getMessageId(), imageClickListener.message.categoryName);
        }
    }
}
