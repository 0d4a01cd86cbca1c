/*
 * Click handler that BitmapLoadTarget attaches to the Facebook share view of a loaded chat image.
 * It does exactly what FacebookShareClickListener does: it looks up the article link under the
 * message id and calls the Facebook share helper with the adapter's activity, that link, the
 * message and null.
 */
package com.SyleNex.chat.general;

import android.view.View;

import com.SyleNex.chat.support.CAChatWithSupport;

public class FacebookShareListener implements View.OnClickListener {

    public final BitmapLoadTarget bitmapLoadTarget;

    public FacebookShareListener(BitmapLoadTarget bitmapLoadTarget) {
        this.bitmapLoadTarget = bitmapLoadTarget;
    }

    @Override
    public void onClick(View v) {
        // The same id-keyed lookup as the icon listener, so the view and the icon share identical
        // content.
        String link = CAChatGeneralAdapter.getArticleLinks(bitmapLoadTarget.mediaImageClickListener.adapter).get(bitmapLoadTarget.mediaImageClickListener.message.getMessageId());
        CAChatWithSupport.shareOnFacebook(CAChatGeneralAdapter.getActivity(bitmapLoadTarget.mediaImageClickListener.adapter), link, bitmapLoadTarget.mediaImageClickListener.message, null);
    }
}
