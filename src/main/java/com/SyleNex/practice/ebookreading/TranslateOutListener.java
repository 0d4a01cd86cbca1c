package com.SyleNex.practice.ebookreading;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.TranslateAnimation;

import com.SyleNex.common.views.TranslateAnim;

/**
 * Class for listening animation events of the translate animation for slide out
 * of the footer button animation.
 */
public class TranslateOutListener extends AnimatorListenerAdapter {
    /**
     * These fields are package-private so that SlideOutEndListener can read them.
     */
    final EbookNative ebookNative;
    final View view;
    final int buttonIndex;

    /**
     * Instantiates a new Translate out listener.
     *
     * @param ebookNative the ebook screen
     * @param view        the view which will animate
     * @param buttonIndex the index (1 to 3) of the answer button that was used.
     */
    public TranslateOutListener(EbookNative ebookNative, View view, int buttonIndex) {
        this.ebookNative = ebookNative;
        this.view = view;
        this.buttonIndex = buttonIndex;
    }

    /**
     * Starts a second, view-based slide once the Animator has finished.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // The distance depends on where the touch started. For example, touch start x 10 and y 20
        // give 10*20*0.7 - 20*100 = -1860.
        float length = ((EbookNative.getTouchStartX(ebookNative) * EbookNative.getTouchStartY(ebookNative)) * 0.7f) - (EbookNative.getTouchStartY(ebookNative) * 100);
        TranslateAnimation anim = new TranslateAnim(0, 0, 0f, length);
        anim.setStartOffset(0);
        anim.setDuration(300);
        // The view keeps its final position until SlideOutEndListener clears the animation.
        anim.setFillAfter(true);
        anim.setAnimationListener(new SlideOutEndListener(this));
        view.startAnimation(anim);
    }
}
