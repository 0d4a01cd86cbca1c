/*
 * Drives the letter text view that flies from a tapped tile to its target slot, the second
 * animation started by TileFlyAnimationListener. At start it moves the letter onto the flying view
 * and blanks the source. At end it writes the letter into the target, marks it with a green
 * hexagon and hides the flying view.
 */
package com.SyleNex.practice.taco;

import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import com.SyleNex.common.CAAnimationListener;
import com.helloenglish.ielts.R;

public class TextRevealAnimationListener extends CAAnimationListener {

    public final TileFlyAnimationListener flyListener;


    public TextRevealAnimationListener(TileFlyAnimationListener tileFlyAnimationListener) {
        this.flyListener = tileFlyAnimationListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.flyListener.targetTextView.setText(this.flyListener.textValue);
        this.flyListener.targetTextView.setBackgroundResource(R.drawable.hexagon_green);
        this.flyListener.targetTextView.clearAnimation();
        // textViews is indexed by tileIndex - 1, matching the 1-based tile index also used for
        // tileViews.
        this.flyListener.jumbleBee.textViews.get(this.flyListener.tileIndex - 1).setText("");
        this.flyListener.jumbleBee.textViews.get(this.flyListener.tileIndex - 1).clearAnimation();
        this.flyListener.jumbleBee.textViews.get(this.flyListener.tileIndex - 1).setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.flyListener.jumbleBee.textViews.get(this.flyListener.tileIndex - 1).setText(this.flyListener.textValue);
        this.flyListener.sourceTextView.setText("");
        this.flyListener.jumbleBee.textViews.get(this.flyListener.tileIndex - 1).setVisibility(View.VISIBLE);
    }
}
