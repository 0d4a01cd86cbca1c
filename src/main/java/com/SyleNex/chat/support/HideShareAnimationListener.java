/*
 * Sets the viewer's share panel to GONE when its slide-out ends, so it stays hidden instead of
 * reappearing once the animation stops.
 */
package com.SyleNex.chat.support;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class HideShareAnimationListener extends CAAnimationListener {
    public final PanelToggleListener panelToggle;

    public HideShareAnimationListener(PanelToggleListener panelToggle) {
        this.panelToggle = panelToggle;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        CAChatWithSupport.getShareContentLayout(panelToggle.display.task.support).setVisibility(View.GONE);
    }
}
