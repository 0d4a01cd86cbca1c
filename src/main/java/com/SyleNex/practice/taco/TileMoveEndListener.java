/*
 * Finishes one tile after its return move by hiding it, revealing the next tile and clearing its
 * flag. It then notifies the activity through onTileMoveComplete.
 */
package com.SyleNex.practice.taco;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class TileMoveEndListener extends CAAnimationListener {

    public final TileMoveAnimationListener moveListener;
    public TileMoveEndListener(TileMoveAnimationListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.moveListener.flyListener.jumbleBee.tileViews.get(this.moveListener.flyListener.tileIndex - 1).clearAnimation();
        this.moveListener.flyListener.jumbleBee.tileViews.get(this.moveListener.flyListener.tileIndex - 1).setVisibility(View.GONE);
        // tileIndex is 1-based, so as a list index it points at the next tile. The last tile,
        // where tileIndex equals tileCount, reveals none.
        if (this.moveListener.flyListener.tileIndex < this.moveListener.flyListener.jumbleBee.tileCount) {
            this.moveListener.flyListener.jumbleBee.tileViews.get(this.moveListener.flyListener.tileIndex).setVisibility(View.VISIBLE);
        }
        // The size check skips the flag reset when tileFlags is shorter than the tile index.
        if (this.moveListener.flyListener.tileIndex - 1 < this.moveListener.flyListener.jumbleBee.tileFlags.size()) {
            this.moveListener.flyListener.jumbleBee.tileFlags.set(this.moveListener.flyListener.tileIndex - 1, Boolean.valueOf(false));
        }
        moveListener.flyListener.jumbleBee.onTileMoveComplete();
    }
}
