/*
 * Shares a media chat message to WhatsApp from the secondary button, with the same text, file path
 * and success-only share event as the primary listener.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;

public class MediaWhatsAppShareSecondaryClickListener implements View.OnClickListener {

            public final MediaChatImageTarget target;

            public MediaWhatsAppShareSecondaryClickListener(MediaChatImageTarget target) {
                this.target = target;
            }

            @Override
            public void onClick(View v) {
                String shareMessage = CAChatGeneralAdapter.buildShareText(target.adapter, target.message);
                // The image name is the message id plus .png, matching the name the primary
                // listener looks for.
                String imageName = target.message.getMessageId() + ".png";
                String dirPath = CAChatGeneralAdapter.getActivity(target.adapter).getFilesDir() + "/" + "Media/"+imageName;
                // A false return from the helper means nothing is reported; on success the event
                // is tagged "whatsApp" with the message id and category.
                if (CALinkShareUtility.onShareViaWhatsappClicked(CAChatGeneralAdapter.getActivity(target.adapter), shareMessage, null, dirPath)) {
                    // Successfully shared to whatsapp
                    CAUtility.sendSharedEvent(CAChatGeneralAdapter.getActivity(target.adapter),"whatsApp",
                            target.message.getMessageId(), target.message.categoryName);
                }
            }
        }
