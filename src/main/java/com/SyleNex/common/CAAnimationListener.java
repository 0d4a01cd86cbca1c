package com.SyleNex.common;

import android.view.animation.Animation;

/**
 * Animation listener whose callbacks do nothing, so a listener only overrides the ones it needs.
 */
public abstract class CAAnimationListener implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
