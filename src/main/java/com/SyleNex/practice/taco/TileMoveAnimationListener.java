/*
 * Returns a tile to its layout position after its slide with a 100 ms linear move from (toX, toY)
 * back to offset zero. TileMoveEndListener then finishes the tile.
 */
package com.SyleNex.practice.taco;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.SyleNex.common.CAAnimationListener;

public class TileMoveAnimationListener extends CAAnimationListener {

    public final TileFlyAnimationListener flyListener;
    public TileMoveAnimationListener(TileFlyAnimationListener flyListener) {
        this.flyListener = flyListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Starting at toX, toY matches where fill-after left the tile, so the return begins
        // without a jump.
        TranslateAnimation translateAnimation = new TranslateAnimation(this.flyListener.toX, 0.0f, this.flyListener.toY, 0.0f);
        translateAnimation.setStartOffset(0);
        translateAnimation.setDuration(100);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new LinearInterpolator());
        this.flyListener.jumbleBee.tileViews.get(this.flyListener.tileIndex - 1).startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new TileMoveEndListener(this));
    }
}
