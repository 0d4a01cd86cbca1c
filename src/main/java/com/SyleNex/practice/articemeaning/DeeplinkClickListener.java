/*
 * Handles a tap on the view that gets this listener once an article image has loaded. When
 * ArticleMeaning has a valid article link it opens NewDeeplinkUtility with that link, and
 * otherwise it shows the full-size image.
 */
package com.SyleNex.practice.articemeaning;

import android.content.Intent;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.SyleNex.japanese.english.NewDeeplinkUtility;
import com.helloenglish.ielts.R;

public class DeeplinkClickListener implements View.OnClickListener {

    public final ImageLoadListener listener;

    public DeeplinkClickListener(ImageLoadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // The link is read from the activity at tap time, not when the listener was created.
        if (CAUtility.isValidString(ArticleMeaning.getArticleLink(this.listener.articleMeaning))) {
            Intent intent = new Intent(this.listener.articleMeaning, NewDeeplinkUtility.class);
            // The extras are strings, so the flag is the text "true" rather than a boolean.
            intent.putExtra("isCalledFromApp", "true");
            intent.putExtra("url", ArticleMeaning.getArticleLink(DeeplinkClickListener.this.listener.articleMeaning));
            listener.articleMeaning.startActivity(intent);
            listener.articleMeaning.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        } else {
            // Makes the view returned by responseHistory visible before fullImageView is called
            // with the URL that ImageLoadListener stored and the tag "main".
            ArticleMeaning.responseHistory(this.listener.articleMeaning).setVisibility(View.VISIBLE);
            listener.articleMeaning.fullImageView(this.listener.imageUrl, "main");
        }
    }
}
