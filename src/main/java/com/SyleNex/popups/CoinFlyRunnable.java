/*
 * Animates one stack coin toward the top counter over 1000 ms, shrinking it to 35 % about its top
 * centre while moving it, and attaches CoinFlyAnimationListener to update the counter when it
 * lands. The distance is the counter's getX and getY minus the coin's screen position, with an
 * extra x shift chosen by the counter's x and the y distance cut by 15 dp and then to 90 %.
 */
package com.SyleNex.popups;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

class CoinFlyRunnable implements Runnable {
    final AttendenceBonusPopup popup;
    final View view;
    final int index;
    /**
     * Launch delay in ms from animateCoinsToTop, 50 to 550; the listener uses it to single out the
     * last coins.
     */
    final int delay;
    final String type;
    /**
     * Total to add to the counter, used by the listener as its upper bound.
     */
    final int maxCoins;
    final boolean closeWhenDone;

    CoinFlyRunnable(AttendenceBonusPopup popup, View view, int index, int delay,
                    String type, int maxCoins, boolean closeWhenDone) {
        this.popup = popup;
        this.view = view;
        this.index = index;
        this.delay = delay;
        this.type = type;
        this.maxCoins = maxCoins;
        this.closeWhenDone = closeWhenDone;
    }

    @Override
    public void run() {
        AnimationSet s = new AnimationSet(true);
        // Fill-after keeps the coin at its end position until the listener clears the animation.
        s.setFillAfter(true);
        float targetx = popup.topCoinLayout.getX();
        float targety = popup.topCoinLayout.getY();

        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        final float xLocationBtn = location[0];
        final float yLocationBtn = location[1];

        Log.d("DailyPOpupAnim19", "VAl :" + xLocationBtn + " ; " + yLocationBtn);

        float xDiff = targetx - xLocationBtn;
        float yDiff = targety - yLocationBtn;

        Log.d("DailyPOpupAnim19", "X is " + xDiff + " ; " + yDiff + "; " + targetx + " ; " + targety + " ; " + popup.density + " ; " +
                popup.screenHeightDp + " ; " + popup.screenWidthDp);
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 0.35f, 1.0f, 0.35f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.setStartOffset(0);
        int animationDuration = 1000;
        scaleAnimation.setDuration(animationDuration);
        s.addAnimation(scaleAnimation);

        Integer.valueOf(popup.coinsWonText.getText().toString());

        int maxTranslationBound;

        // Extra x shift in dp, scaled by density below: 210 when targetx is above 10000, 150 when
        // above 1000, else 30.
        if (targetx > 10000f) {
            maxTranslationBound = 70 * 3;
        } else if (targetx > 1000f) {
            maxTranslationBound = 150;
        } else {
            maxTranslationBound = 30;
        }
        // Moves from no offset to x = xDiff + bound * density and y = 0.9 * (yDiff - 15 dp).
        // Example at density 3 with xDiff -300, yDiff -1400 and bound 30: x is -210 and y is
        // -1300.5.
        TranslateAnimation transAnim = new TranslateAnimation(0,


                xDiff + maxTranslationBound * popup.density,

                0 * popup.screenWidthDp * popup.density, (yDiff - 15 * popup.density) * 0.90f);

        if (index > 11) {
            transAnim = new TranslateAnimation(0,


                    xDiff + 25 * popup.density,

                    0 * popup.screenWidthDp * popup.density, (yDiff - 15 * popup.density) * 0.90f);
        }
        transAnim.setInterpolator(new LinearInterpolator());
        transAnim.setStartOffset(0);
        transAnim.setDuration(animationDuration);


        s.addAnimation(transAnim);
        view.startAnimation(s);

        s.setAnimationListener(new CoinFlyAnimationListener(this));
    }
}
