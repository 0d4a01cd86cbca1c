/*
 * Starts three 150 ms move-and-scale animations, one each for the hero's target layout, title and
 * description. Each animation begins offset to line up with the matching tile child (lessonImage,
 * name, description) and ends at the view's own laid-out position. It then hides the hero layout
 * and pops in the first four children of cardsLayout one after another. All views, offsets and the
 * activity come from the HeroLayoutListener reached through postRunnable.listener, and every
 * translate and card animation reports back through a listener built with this runnable.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.helloenglish.ielts.R;

/**
 * Moves the hero image, title and description onto the tile, then pops in the lesson cards one after another.
 */
public class TileAnimationRunnable implements Runnable {
    public final PostLayoutRunnable postRunnable;

    public TileAnimationRunnable(PostLayoutRunnable postRunnable) {
        this.postRunnable = postRunnable;
    }

    @Override
    public void run() {
        AnimationSet imageSet = new AnimationSet(true);
        // A duration set on the set itself is pushed to every child, so the image scale and
        // translate both run for 150 ms.
        imageSet.setStartOffset(0);
        imageSet.setFillAfter(true);
        imageSet.setDuration(150);
        // Drops any animation still attached to the layout before the new set replaces it.
        postRunnable.listener.targetLayout.clearAnimation();
        // Scales about the view's center (0.5, 0.5 relative to self) from normal size to 1.5
        // times.
        ScaleAnimation imageScale = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        imageScale.setFillAfter(true);
        imageSet.addAnimation(imageScale);
        // X starts at getTouchStartY * 16 minus the layout's left: with 2 and a left of 100 that
        // is 32 - 100 = -68 px. Y starts at tileTop + lessonImage top - layout top, e.g. 500 + 20
        // - 40 = 480 px. Both end at 0.
        TranslateAnimation imageTranslate = new TranslateAnimation(
                NewMainActivity.getTouchStartY(postRunnable.listener.activity) * 16.0f - postRunnable.listener.targetLayout.getLeft(), 0,
                postRunnable.listener.tileTop + postRunnable.listener.tileView.findViewById(R.id.lessonImage).getTop() - postRunnable.listener.targetLayout.getTop(), 0);
        imageTranslate.setFillAfter(true);
        imageTranslate.setAnimationListener(new FirstViewShowListener(this));
        imageSet.addAnimation(imageTranslate);
        postRunnable.listener.targetLayout.setAnimation(imageSet);
        imageSet.start();

        AnimationSet titleSet = new AnimationSet(true);
        titleSet.setStartOffset(0);
        titleSet.setFillAfter(true);
        titleSet.setDuration(150);
        // The title grows to 2.8 times, the largest of the three scales; the description below
        // uses 1.2.
        ScaleAnimation titleScale = new ScaleAnimation(1.0f, 2.8f, 1.0f, 2.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        titleScale.setFillAfter(true);
        titleSet.addAnimation(titleScale);
        TranslateAnimation titleTranslate = new TranslateAnimation(
                NewMainActivity.getTouchStartY(postRunnable.listener.activity) * 72.0f - postRunnable.listener.targetTitle.getLeft(), 0,
                postRunnable.listener.tileTop + postRunnable.listener.tileView.findViewById(R.id.name).getTop() - postRunnable.listener.targetTitle.getTop(), 0);
        titleTranslate.setFillAfter(true);
        titleTranslate.setAnimationListener(new SecondViewShowListener(this));
        titleSet.addAnimation(titleTranslate);
        postRunnable.listener.targetTitle.setAnimation(titleSet);
        titleSet.start();

        AnimationSet descriptionSet = new AnimationSet(true);
        descriptionSet.setStartOffset(0);
        descriptionSet.setFillAfter(true);
        descriptionSet.setDuration(150);
        ScaleAnimation descriptionScale = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        descriptionScale.setFillAfter(true);
        descriptionSet.addAnimation(descriptionScale);
        TranslateAnimation descriptionTranslate = new TranslateAnimation(
                NewMainActivity.getTouchStartY(postRunnable.listener.activity) * 72.0f - postRunnable.listener.targetDescription.getLeft(), 0,
                postRunnable.listener.tileTop + postRunnable.listener.tileView.findViewById(R.id.description).getTop() - postRunnable.listener.targetDescription.getTop(), 0);
        descriptionTranslate.setStartOffset(0);
        descriptionTranslate.setFillAfter(true);
        descriptionTranslate.setAnimationListener(new ThirdViewShowListener(this));
        descriptionSet.addAnimation(descriptionTranslate);
        postRunnable.listener.targetDescription.setAnimation(descriptionSet);
        descriptionSet.start();

        NewMainActivity.getHeroLayout(postRunnable.listener.activity).setVisibility(View.GONE);
        LinearLayout cardsLayout = postRunnable.listener.cardsLayout;
        cardsLayout.setVisibility(View.VISIBLE);
        // cardsLayout needs at least four children, because getChildAt returns null past the end.
        for (int i = 0; i < 4; i++) {
            Animation cardAnimation = AnimationUtils.loadAnimation(postRunnable.listener.activity.getApplicationContext(), R.anim.homework_tile_popup_in);
            cardAnimation.setDuration(150);
            // Offsets are 150, 200, 250 and 300 ms, so the first card starts as the 150 ms hero
            // sets end and each following card starts 50 ms later.
            cardAnimation.setStartOffset(i * 50 + 150);
            cardAnimation.setInterpolator(new OvershootInterpolator(0.8f));
            cardAnimation.setAnimationListener(new LessonCardAnimationListener(this, i));
            cardsLayout.getChildAt(i).startAnimation(cardAnimation);
        }
    }
}
