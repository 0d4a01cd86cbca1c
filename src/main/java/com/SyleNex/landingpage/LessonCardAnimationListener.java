/*
 * Reacts to the end of one lesson card's animation, told apart by index. The card at index 2
 * finishes the sequence: it shows the flag and avatar and, when the loading-lesson flag is set,
 * fades in the overlay and switches the target views to white at full opacity. Whenever that flag
 * is clear, each card's end posts a scroll of detailScroll to its bottom.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import com.SyleNex.common.CAAnimationListener;
import com.helloenglish.ielts.R;

public class LessonCardAnimationListener extends CAAnimationListener {
    public final TileAnimationRunnable runnable;
    public final int index;

    public LessonCardAnimationListener(TileAnimationRunnable runnable, int index) {
        this.runnable = runnable;
        this.index = index;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Only the card at index 2 shows the header images and may start the overlay; the other
        // cards only reach the scroll step.
        if (index == 2) {
            NewMainActivity.getFlagImageView(this.runnable.postRunnable.listener.activity).setVisibility(View.VISIBLE);
            NewMainActivity.getAvatarImageView(this.runnable.postRunnable.listener.activity).setVisibility(View.VISIBLE);

            this.runnable.postRunnable.listener.cardsLayout.getChildAt(index).clearAnimation();
            // LevelInfoLoader sets this flag from whether the level is locked.
            if (NewMainActivity.getIsLoadingLesson(this.runnable.postRunnable.listener.activity)) {
                AlphaAnimation lessonCardFadeIn = new AlphaAnimation(0f, 1f);
                lessonCardFadeIn.setDuration(50);
                lessonCardFadeIn.setFillAfter(true);
                // ClearAnimationListener drops the held fade once it ends and fixes the overlay's
                // alpha at 1.
                lessonCardFadeIn.setAnimationListener(new ClearAnimationListener(this));
                this.runnable.postRunnable.listener.extraText.setVisibility(View.VISIBLE);
                this.runnable.postRunnable.listener.overlayLayout.setVisibility(View.VISIBLE);
                this.runnable.postRunnable.listener.overlayLayout.startAnimation(lessonCardFadeIn);
                // While the card fades in, targetLayout is stopped and hidden, and the other two
                // views turn white at full opacity.
                this.runnable.postRunnable.listener.targetLayout.clearAnimation();
                this.runnable.postRunnable.listener.targetLayout.setVisibility(View.INVISIBLE);
                this.runnable.postRunnable.listener.targetTitle.setTextColor(ContextCompat.getColor(this.runnable.postRunnable.listener.activity, R.color.white));
                this.runnable.postRunnable.listener.targetDescription.setTextColor(ContextCompat.getColor(this.runnable.postRunnable.listener.activity, R.color.white));
                this.runnable.postRunnable.listener.targetDescription.setAlpha(1.0f);

            }
        }
        if (!NewMainActivity.getIsLoadingLesson(this.runnable.postRunnable.listener.activity)) {
            final ScrollView scrollView = this.runnable.postRunnable.listener.activity.findViewById(R.id.detailScroll);
            // Handed to the scroll view's message queue, so it runs after this callback returns.
            scrollView.post(new ScrollToBottomRunnable(this, scrollView));
        }
    }
}
