/*
 * Shares a chat image message to WhatsApp using the adapter's share text and the image file
 * expected under the activity's files directory. A share event is reported only when the helper
 * says the share succeeded.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.common.CALinkShareUtility;
import com.SyleNex.common.CAUtility;

public class ChatImageWhatsAppShareClickListener implements View.OnClickListener {

            public final ChatImageTarget target;

            public ChatImageWhatsAppShareClickListener(ChatImageTarget target) {
                this.target = target;
            }

            @Override
            public void onClick(View v) {
                String shareMessage = CAChatGeneralAdapter.buildShareText(target.adapter, target.message);
                // The file is expected at <files dir>/Media/<message id>.png, so message id 42
                // gives .../Media/42.png; the path is built whether or not that file exists.
                String imageName = target.message.getMessageId() + ".png";
                String dirPath = CAChatGeneralAdapter.getActivity(target.adapter).getFilesDir() + "/" + "Media/"+imageName;
                if (CALinkShareUtility.onShareViaWhatsappClicked(CAChatGeneralAdapter.getActivity(target.adapter), shareMessage, null, dirPath)) {
                    // Successfully shared to whatsapp
                    CAUtility.sendSharedEvent(CAChatGeneralAdapter.getActivity(target.adapter),"whatsApp",
                            target.message.getMessageId(), target.message.categoryName);
                }
            }
        }
