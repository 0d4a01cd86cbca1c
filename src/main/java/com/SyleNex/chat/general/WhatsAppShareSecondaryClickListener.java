/*
 * Shares a chat image message to WhatsApp from the secondary button, using the same share text,
 * file path and success-only share event as the primary chat image listener.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;

public class WhatsAppShareSecondaryClickListener implements View.OnClickListener {

            public final ChatImageTarget target;

            public WhatsAppShareSecondaryClickListener(ChatImageTarget target) {
                this.target = target;
            }

            @Override
            public void onClick(View v) {
                String shareMessage = CAChatGeneralAdapter.buildShareText(target.adapter, target.message);
                String imageName = target.message.getMessageId() + ".png";
                // The image is looked for at <files dir>/Media/<message id>.png; the path is built
                // without checking that the file exists.
                String dirPath = CAChatGeneralAdapter.getActivity(target.adapter).getFilesDir() + "/" + "Media/"+imageName;
                if (CALinkShareUtility.onShareViaWhatsappClicked(CAChatGeneralAdapter.getActivity(target.adapter), shareMessage, null, dirPath)) {
                    // Successfully shared to whatsapp
                    CAUtility.sendSharedEvent(CAChatGeneralAdapter.getActivity(target.adapter), "whatsApp",
                            target.message.getMessageId(), target.message.categoryName);
                }
            }
        }
