/*
 * Handles the end of each popup child's entrance animation started by AnimateTilesRunnable. Only
 * the child at index 2 shows the flag and avatar images. For a locked level, that child also fades
 * in the overlay and lock text, hides the expanded tile and turns the name and description white.
 * For an unlocked level, every child's end posts a ScrollToBottomRunnable, so the scroll is
 * requested up to four times.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAAnimationListener;
import com.helloenglish.ielts.R;

class TilePopupListener extends CAAnimationListener {
    final AnimateTilesRunnable animateRunnable;
    /**
     * The child's position, 0 to 3, in popupLayout, as passed in by AnimateTilesRunnable's loop.
     */
    private final int index;

    TilePopupListener(AnimateTilesRunnable a, int i) {
        animateRunnable = a;
        index = i;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (index == 2) {
            NewMainActivity.getFlagImageView(animateRunnable.postRunnable.tileListener.activity).setVisibility(View.VISIBLE);
            NewMainActivity.getAvatarImageView(animateRunnable.postRunnable.tileListener.activity).setVisibility(View.VISIBLE);
            animateRunnable.postRunnable.tileListener.popupLayout.getChildAt(index).clearAnimation();
            if (animateRunnable.postRunnable.tileListener.level.isLocked()) {
                // A 50 ms fade from transparent to opaque. FadeInEndListener then clears it and
                // fixes alpha at 1.
                AlphaAnimation animation2 = new AlphaAnimation(0, 1);
                animation2.setDuration(50);
                animation2.setFillAfter(true);
                animation2.setAnimationListener(new FadeInEndListener(this));
                // The lock text and overlay are made visible before the fade starts, so the fade
                // has something to show.
                animateRunnable.postRunnable.tileListener.lockTextView.setVisibility(View.VISIBLE);
                animateRunnable.postRunnable.tileListener.overlayLayout.setVisibility(View.VISIBLE);
                animateRunnable.postRunnable.tileListener.overlayLayout.startAnimation(animation2);
                // Clearing first drops the fill-after transform left by AnimateTilesRunnable's
                // set; then the tile is hidden.
                animateRunnable.postRunnable.tileListener.tileLayout.clearAnimation();
                animateRunnable.postRunnable.tileListener.tileLayout.setVisibility(View.INVISIBLE);
                animateRunnable.postRunnable.tileListener.nameView.setTextColor(ContextCompat.getColor(animateRunnable.postRunnable.tileListener.activity, R.color.white));
                animateRunnable.postRunnable.tileListener.descriptionView.setTextColor(ContextCompat.getColor(animateRunnable.postRunnable.tileListener.activity, R.color.white));
                animateRunnable.postRunnable.tileListener.descriptionView.setAlpha(1f);
            }
        }

        if (!animateRunnable.postRunnable.tileListener.level.isLocked()) {
            final ScrollView detailScroll = (ScrollView) animateRunnable.postRunnable.tileListener.activity.findViewById(R.id.detailScroll);
            // post defers the scroll until pending layout has run, and ScrollToBottomRunnable then
            // calls fullScroll(FOCUS_DOWN) on this same view.
            detailScroll.post(new ScrollToBottomRunnable(this, detailScroll));
        }
    }
}
