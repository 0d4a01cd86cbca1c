/*
 * Sets the viewer's top header to GONE when its slide-out ends, so it stays hidden instead of
 * reappearing once the animation stops.
 */
package com.SyleNex.chat.support;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class HidePanelAnimationListener extends CAAnimationListener {
    public final PanelToggleListener panelToggle;

    public HidePanelAnimationListener(PanelToggleListener panelToggle) {
        this.panelToggle = panelToggle;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        CAChatWithSupport.getFullTopHeader(panelToggle.display.task.support).setVisibility(View.GONE);
    }
}
