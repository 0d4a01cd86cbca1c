package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

/**
 * Keeps targetDescription hidden until its animation actually starts, so it does not show early in its
 * final place.
 */
public class ThirdViewShowListener extends CAAnimationListener {
    public final TileAnimationRunnable runnable;

    public ThirdViewShowListener(TileAnimationRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.runnable.postRunnable.listener.targetDescription.setVisibility(View.VISIBLE);
    }
}
