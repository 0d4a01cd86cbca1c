/*
 * Ends the bottom bar's slide-out by setting it to GONE once its animation finishes, so the bar
 * stays drawn while sliding; ToggleBarsClickListener pairs it with TopOutAnimationListener.
 */
package com.SyleNex.practice.articemeaning;

import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class BottomOutAnimationListener extends CAAnimationListener {
    public final ToggleBarsClickListener toggle;

    public BottomOutAnimationListener(ToggleBarsClickListener toggle){
        this.toggle = toggle;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        super.onAnimationEnd(animation);
        ArticleMeaning.getBottomBar(toggle.shareTarget.meaning).setVisibility(View.GONE);
    }
}
