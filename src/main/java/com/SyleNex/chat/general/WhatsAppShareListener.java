/*
 * Click handler that BitmapLoadTarget attaches to the WhatsApp share view; it behaves exactly like
 * WhatsAppShareClickListener. It sends the message's share text and its "/Media/<messageId>.png"
 * file through CALinkShareUtility and logs a "whatsApp" shared event only when that call reports
 * that sharing went ahead.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;

public class WhatsAppShareListener implements View.OnClickListener {

    public final BitmapLoadTarget bitmapLoadTarget;

    public WhatsAppShareListener(BitmapLoadTarget bitmapLoadTarget) {
        this.bitmapLoadTarget = bitmapLoadTarget;
    }

    @Override
    public void onClick(View view) {
        MediaImageClickListener imageClickListener = bitmapLoadTarget.mediaImageClickListener;

        boolean shouldShare = CALinkShareUtility.onShareViaWhatsappClicked(CAChatGeneralAdapter.getActivity(imageClickListener.adapter), CAChatGeneralAdapter.buildShareText(imageClickListener.adapter, imageClickListener.message), null, CAChatGeneralAdapter.getActivity(imageClickListener.adapter).getFilesDir()+"/Media/"+imageClickListener.message.getMessageId() + ".png");
        // A false result from the share helper means no shared event is sent for this message.
        if (shouldShare) {
            CAUtility.sendSharedEvent(CAChatGeneralAdapter.getActivity(imageClickListener.adapter), "whatsApp", imageClickListener.message.getMessageId(), imageClickListener.message.categoryName);
        }
    }
}
