/*
 * When its own animation ends, it starts two parallel 500 ms moves for the tile at the 1-based
 * tileIndex. The tile itself slides from (fromX, fromY) to (toX, toY) and is then returned through
 * TileMoveAnimationListener and TileMoveEndListener. Meanwhile the matching letter text view flies
 * from the tapped tile's board position to targetLocation and is revealed by
 * TextRevealAnimationListener. The activity is told through onTileFlown as soon as both moves are
 * started.
 */
package com.SyleNex.practice.taco;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.SyleNex.common.CAAnimationListener;

public class TileFlyAnimationListener extends CAAnimationListener {
    /**
     * Offsets for the tile's slide, relative to its layout position; toX and toY are also where
     * the return move starts.
     */
    public final float fromX, toX, fromY, toY;
    public final int tileIndex;
    public final View tileView;
    public final int[] targetLocation;
    public final CharSequence textValue;
    public final TextView sourceTextView;
    public final TextView targetTextView;
    public final JumbleBeeNative jumbleBee;

    public TileFlyAnimationListener(JumbleBeeNative jumbleBeeNative, float fromX, float toX, float fromY, float toY, int tileIndex, View tileView, int[] targetLocation, CharSequence textValue, TextView sourceTextView, TextView targetTextView) {
        this.jumbleBee = jumbleBeeNative;
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.tileIndex = tileIndex;
        this.tileView = tileView;
        this.targetLocation = targetLocation;
        this.textValue = textValue;
        this.sourceTextView = sourceTextView;
        this.targetTextView = targetTextView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        TranslateAnimation translateAnimation = new TranslateAnimation(this.fromX, this.toX, this.fromY, this.toY);
        translateAnimation.setStartOffset(0);
        translateAnimation.setDuration(500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setInterpolator(new LinearInterpolator());
        this.jumbleBee.tileViews.get(this.tileIndex - 1).startAnimation(translateAnimation);
        // The listener is attached after startAnimation. It still catches the end because the
        // animation only runs from the next draw on the UI thread.
        translateAnimation.setAnimationListener(new TileMoveAnimationListener(this));
        // Fly the letter from the tapped tile's position on the board to the target slot
        float x = (this.jumbleBee.boardContainer.getX() + tileView.getX()) - this.jumbleBee.textViews.get(this.tileIndex - 1).getX();
        float y = (this.jumbleBee.boardContainer.getY() + tileView.getY()) - this.jumbleBee.textViews.get(this.tileIndex - 1).getY();
        // The end point is targetLocation relative to the text view, with the Y end also shifted
        // by the bottom bar's Y. For example, a target x of 300 and a text view x of 10 end the
        // move 290 px to the right.
        float x2 = ((float) this.targetLocation[0]) - this.jumbleBee.textViews.get(this.tileIndex - 1).getX();
        float y2 = (((float) this.targetLocation[1]) - this.jumbleBee.textViews.get(this.tileIndex - 1).getY()) - this.jumbleBee.bottomBar.getY();
        TranslateAnimation translateAnimation2 = new TranslateAnimation(x, x2, y, y2);
        translateAnimation2.setStartOffset(0);
        translateAnimation2.setDuration(500);
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setInterpolator(new LinearInterpolator());
        this.jumbleBee.textViews.get(this.tileIndex - 1).startAnimation(translateAnimation2);
        translateAnimation2.setAnimationListener(new TextRevealAnimationListener(this));
        jumbleBee.onTileFlown(this.tileView, this.tileIndex);
    }
}
