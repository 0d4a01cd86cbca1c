/*
 * Reacts to the end of a score view animation by shrinking the board layout and then showing the
 * result. It reads the earned and missed coin counts from the activity and computes a target board
 * height. It then starts a ValueAnimator whose frames are applied by HeightUpdateListener and
 * whose end is handled by ResultAnimationEndListener.
 */
package com.SyleNex.practice.taco;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;

import com.helloenglish.ielts.R;

public class ScoreAnimationEndListener implements Animation.AnimationListener {
    public final int earnedCoins;
    public final JumbleBeeNative jumbleBee;
    public ScoreAnimationEndListener(JumbleBeeNative jumbleBeeNative, int earnedCoins) {
        jumbleBee = jumbleBeeNative;
        this.earnedCoins = earnedCoins;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        int coinsEarned = jumbleBee.getEarnedCoins();
        // Total is missed plus earned, e.g. 3 missed and 7 earned give 10, the base for the pass
        // percentage.
        int totalCoins = jumbleBee.getFailedToEarnedCoins() + coinsEarned;


        // The pre-shrink height is stored on the activity before the animator changes it.
        jumbleBee.boardHeight = jumbleBee.boardLayout.getHeight();
        // rowCount is scaled by density into pixels, e.g. 300 at density 2 gives 600 px, or 400 px
        // after the 200 px ad allowance below.
        float boardHeight = jumbleBee.rowCount * jumbleBee.density;
        // Leave room for the ad banner when it is shown
        if (jumbleBee.findViewById(R.id.adFragmentLayout).getVisibility() == View.VISIBLE) {
            boardHeight -= 100 * jumbleBee.density;
        }


        ValueAnimator valueAnimator = ValueAnimator.ofInt(jumbleBee.boardLayout.getHeight(), (int) boardHeight);
        valueAnimator.setDuration(300);
        // The result screen appears about 1.3 s after this callback: a 1 s delay plus 300 ms of
        // animation.
        valueAnimator.setStartDelay(1000);
        valueAnimator.addUpdateListener(new HeightUpdateListener(this));
        valueAnimator.addListener(new ResultAnimationEndListener(this, coinsEarned, totalCoins));
        valueAnimator.start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

}
