/*
 * Makes the expanding tile's description visible as soon as its translate animation starts.
 * LessonTileAnimationListener had set that view INVISIBLE before handing off to
 * AnimateTilesRunnable.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

class DescriptionVisibleListener extends CAAnimationListener {

    private final AnimateTilesRunnable animateRunnable;

    DescriptionVisibleListener(AnimateTilesRunnable a) {
        animateRunnable = a;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animateRunnable.postRunnable.tileListener.descriptionView.setVisibility(View.VISIBLE);
    }
}
