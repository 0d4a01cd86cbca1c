/*
 * Click handler that does nothing; ShareImageTarget sets it on the full-image container so taps
 * there are consumed and don't reach views beneath.
 */
package com.SyleNex.practice.articemeaning;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
    public final ShareImageTarget shareTarget;

    public NoOpClickListener(ShareImageTarget target){
        shareTarget = target;
    }

    @Override
    public void onClick(View v) {
        //NoOp
    }
}
