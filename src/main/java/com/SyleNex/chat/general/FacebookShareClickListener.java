/*
 * Click handler that BitmapLoadTarget attaches to the Facebook share icon of a loaded chat image.
 * It looks up the article link stored under the message's id in the adapter, then passes the
 * adapter's activity, that link and the message to the Facebook share helper, with null as the
 * last argument.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.chat.support.CAChatWithSupport;

public class FacebookShareClickListener implements View.OnClickListener {

    public final BitmapLoadTarget bitmapLoadTarget;

    public FacebookShareClickListener(BitmapLoadTarget bitmapLoadTarget) {
        this.bitmapLoadTarget = bitmapLoadTarget;
    }

    @Override
    public void onClick(View v) {
        // The link comes from the adapter's article links, looked up by this message's id.
        String link = CAChatGeneralAdapter.getArticleLinks(bitmapLoadTarget.mediaImageClickListener.adapter).get(bitmapLoadTarget.mediaImageClickListener.message.getMessageId());
        CAChatWithSupport.shareOnFacebook(CAChatGeneralAdapter.getActivity(bitmapLoadTarget.mediaImageClickListener.adapter), link, bitmapLoadTarget.mediaImageClickListener.message, null);
    }
}
