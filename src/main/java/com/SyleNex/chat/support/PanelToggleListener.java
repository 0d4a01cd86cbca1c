/*
 * Toggles the viewer's top header and share panel when the image is tapped, using the header's
 * visibility as the current state. Hiding plays slide-outs and leaves both views visible until the
 * end listeners set them GONE. Showing sets both visible first and then slides them in.
 */
package com.SyleNex.chat.support;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.helloenglish.ielts.R;

public class PanelToggleListener implements View.OnClickListener {
    public final FullImageDisplay display;

    public PanelToggleListener(FullImageDisplay display) {
        this.display = display;
    }

    @Override
    public void onClick(View v) {
        // During a hide animation the header still reads VISIBLE, so a second tap starts another
        // hide rather than a show.
        if (CAChatWithSupport.getFullTopHeader(display.task.support).getVisibility() == View.VISIBLE) {
            Animation topAnim = AnimationUtils.loadAnimation(display.task.support.getApplicationContext(), R.anim.top_out_200ms);
            Animation bottomAnim = AnimationUtils.loadAnimation(display.task.support.getApplicationContext(), R.anim.bottom_out_200ms);
            topAnim.setAnimationListener(new HidePanelAnimationListener(this));
            bottomAnim.setAnimationListener(new HideShareAnimationListener(this));
            CAChatWithSupport.getShareContentLayout(display.task.support).startAnimation(bottomAnim);
            CAChatWithSupport.getFullTopHeader(display.task.support).startAnimation(topAnim);
        } else {
            Animation topAnim = AnimationUtils.loadAnimation(display.task.support.getApplicationContext(), R.anim.top_in_200ms);
            Animation bottomAnim = AnimationUtils.loadAnimation(display.task.support.getApplicationContext(), R.anim.bottom_in_200ms);
            // The views are made visible before the in-animations start, because a GONE view does
            // not draw its animation.
            CAChatWithSupport.getShareContentLayout(display.task.support).setVisibility(View.VISIBLE);
            CAChatWithSupport.getFullTopHeader(display.task.support).setVisibility(View.VISIBLE);
            CAChatWithSupport.getShareContentLayout(display.task.support).startAnimation(bottomAnim);
            CAChatWithSupport.getFullTopHeader(display.task.support).startAnimation(topAnim);
        }
    }
};
