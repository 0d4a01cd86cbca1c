/*
 * A click listener that ignores clicks. It is attached to the full image layout, and the display
 * it holds is not used.
 */
package com.SyleNex.chat.support;

import android.view.View;

public class NoOpClickListener implements View.OnClickListener {
    public final FullImageDisplay display;

    public NoOpClickListener(FullImageDisplay display) {
        this.display = display;
    }

    @Override
    public void onClick(View v) {
        // Nothing to do
    }
};
