/*
 * When the overlay's fade-in ends, removes that animation and sets the overlay's alpha to 1, so
 * the overlay stays fully opaque without relying on fill-after. TilePopupListener attaches it only
 * for locked levels.
 */
package com.SyleNex.landingpage;

import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

class FadeInEndListener extends CAAnimationListener {
    private final TilePopupListener popupListener;

    FadeInEndListener(TilePopupListener t) {
        popupListener = t;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        popupListener.animateRunnable.postRunnable.tileListener.overlayLayout.clearAnimation();
        popupListener.animateRunnable.postRunnable.tileListener.overlayLayout.setAlpha(1);
    }
}
