/*
 * Makes the name view visible when its translate animation starts, so the name appears only as it
 * begins sliding into place.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

class NameVisibleListener extends CAAnimationListener {

    private final AnimateTilesRunnable animateRunnable;

    NameVisibleListener(AnimateTilesRunnable a) {
        animateRunnable = a;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animateRunnable.postRunnable.tileListener.nameView.setVisibility(View.VISIBLE);
    }
}
