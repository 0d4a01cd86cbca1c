package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

/**
 * Keeps targetLayout hidden until its animation actually starts, so it does not show early in its
 * final place.
 */
public class FirstViewShowListener extends CAAnimationListener {
    public final TileAnimationRunnable runnable;

    public FirstViewShowListener(TileAnimationRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.runnable.postRunnable.listener.targetLayout.setVisibility(View.VISIBLE);
    }
}
