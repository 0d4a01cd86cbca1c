/*
 * Click handler on the full image that shows or hides the top and bottom bars together with 200 ms
 * slide animations. The top bar's visibility decides the state for both. Hiding relies on
 * TopOutAnimationListener and BottomOutAnimationListener to set GONE after the animations end;
 * showing sets both VISIBLE before they slide in.
 */
package com.SyleNex.practice.articemeaning;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.helloenglish.ielts.R;

public class ToggleBarsClickListener implements View.OnClickListener {
    public final ShareImageTarget shareTarget;

    public ToggleBarsClickListener(ShareImageTarget target){
        shareTarget = target;
    }

    @Override
    public void onClick(View v) {
        // While bars slide out they stay VISIBLE until the end listeners run, so a second tap in
        // that time starts the hide animations again.
        if (ArticleMeaning.getTopBar(shareTarget.meaning).getVisibility() == View.VISIBLE) {
            Animation aTop = AnimationUtils.loadAnimation(shareTarget.meaning.getApplicationContext(), R.anim.top_out_200ms);
            Animation aBottom = AnimationUtils.loadAnimation(shareTarget.meaning.getApplicationContext(), R.anim.bottom_out_200ms);
            aTop.setAnimationListener(new TopOutAnimationListener(this));
            aBottom.setAnimationListener(new BottomOutAnimationListener(this));
            ArticleMeaning.getBottomBar(shareTarget.meaning).startAnimation(aBottom);
            ArticleMeaning.getTopBar(shareTarget.meaning).startAnimation(aTop);
        } else {
            Animation aTop = AnimationUtils.loadAnimation(shareTarget.meaning.getApplicationContext(), R.anim.top_in_200ms);
            Animation aBottom = AnimationUtils.loadAnimation(shareTarget.meaning.getApplicationContext(), R.anim.bottom_in_200ms);
            // Views must be visible before the slide-in starts, or the animation would not be
            // drawn.
            ArticleMeaning.getBottomBar(shareTarget.meaning).setVisibility(View.VISIBLE);
            ArticleMeaning.getTopBar(shareTarget.meaning).setVisibility(View.VISIBLE);
            ArticleMeaning.getBottomBar(shareTarget.meaning).startAnimation(aBottom);
            ArticleMeaning.getTopBar(shareTarget.meaning).startAnimation(aTop);
        }
    }
}
