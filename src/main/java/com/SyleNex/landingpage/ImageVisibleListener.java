/*
 * Shows the tile layout when its translate animation starts, so the expanded image appears only
 * once AnimateTilesRunnable begins moving it from its offset.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

class ImageVisibleListener extends CAAnimationListener {
    private final AnimateTilesRunnable animateRunnable;

    ImageVisibleListener(AnimateTilesRunnable a) {
        animateRunnable = a;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animateRunnable.postRunnable.tileListener.tileLayout.setVisibility(View.VISIBLE);
    }
}
