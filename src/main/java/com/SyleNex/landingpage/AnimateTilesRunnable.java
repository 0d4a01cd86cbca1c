/*
 * Plays the expansion animation for a tapped lesson tile, then brings up the detail popup.
 * PostOnUiRunnable hands this runnable to the UI thread, and run reads every view and offset from
 * the LessonTileAnimationListener reached through postRunnable. It starts three 150 ms
 * scale-plus-translate sets on the tile image, the name and the description, and each set slides
 * its view from an offset back to its laid-out position. It then hides the home container, shows
 * the popup layout and staggers the entrance of that layout's first four children. Each listener
 * created here keeps this runnable so it can reach the same shared views.
 */
package com.SyleNex.landingpage;

import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.helloenglish.ielts.R;

class AnimateTilesRunnable implements Runnable {

    /**
     * Package-visible so the listeners can follow postRunnable.tileListener to the shared views
     * and the activity.
     */
    final PostOnUiRunnable postRunnable;

    AnimateTilesRunnable(PostOnUiRunnable p) {
        postRunnable = p;
    }

    public void run() {
        // Passing true makes both children share the set's interpolator. The set's 150 ms duration
        // also applies to both child animations, so scale and translate run together.
        AnimationSet lessonSet = new AnimationSet(true);
        lessonSet.setStartOffset(0);
        lessonSet.setFillAfter(true);
        lessonSet.setDuration(150);
        // Removes any animation still attached to the tile layout, so the new set replaces it
        // instead of competing with it.
        postRunnable.tileListener.tileLayout.clearAnimation();
        // The pivot is at the centre (0.5 of its own size on each axis), so the image grows from 1
        // to 1.5 times around its middle rather than from its top-left corner.
        ScaleAnimation lessonScaleAnimation = new ScaleAnimation(1, 1.5f, 1, 1.5f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        lessonScaleAnimation.setFillAfter(true);
        lessonSet.addAnimation(lessonScaleAnimation);

        // Each offset is a start value that ends at 0, so the view moves into its own position.
        // fromX is 16 times getTouchStartY minus the layout's left edge. fromY is tileTop plus
        // lessonImage's top inside tileView, minus the layout's top. Example: getTouchStartY 2 and
        // left 40 give fromX -8; tileTop 300, image top 10 and layout top 30 give fromY 280.
        TranslateAnimation translateLessonAnimation = new TranslateAnimation(16 * NewMainActivity.getTouchStartY(postRunnable.tileListener.activity) - postRunnable.tileListener.tileLayout.getLeft(), 0, postRunnable.tileListener.tileTop + postRunnable.tileListener.tileView.findViewById(R.id.lessonImage).getTop() - postRunnable.tileListener.tileLayout.getTop(), 0);
        translateLessonAnimation.setFillAfter(true);
        // The tile layout becomes visible only when this translation starts, so it never shows at
        // its final place before sliding in.
        translateLessonAnimation.setAnimationListener(new ImageVisibleListener(this));
        lessonSet.addAnimation(translateLessonAnimation);

        postRunnable.tileListener.tileLayout.setAnimation(lessonSet);
        lessonSet.start();

        AnimationSet nameSet = new AnimationSet(true);
        nameSet.setStartOffset(0);
        nameSet.setFillAfter(true);
        nameSet.setDuration(150);

        // The name grows the most of the three views, to 2.8 times, also around its centre.
        ScaleAnimation nameScaleAnimation = new ScaleAnimation(1, 2.8f, 1, 2.8f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        nameScaleAnimation.setFillAfter(true);
        nameSet.addAnimation(nameScaleAnimation);

        // Same pattern as the image, with a 72 multiplier, nameView's edges and the top of
        // R.id.name inside tileView.
        TranslateAnimation translateNameAnimation = new TranslateAnimation(72 * NewMainActivity.getTouchStartY(postRunnable.tileListener.activity) - postRunnable.tileListener.nameView.getLeft(), 0, postRunnable.tileListener.tileTop + postRunnable.tileListener.tileView.findViewById(R.id.name).getTop() - postRunnable.tileListener.nameView.getTop(), 0);
        translateNameAnimation.setFillAfter(true);
        translateNameAnimation.setAnimationListener(new NameVisibleListener(this));
        nameSet.addAnimation(translateNameAnimation);

        postRunnable.tileListener.nameView.setAnimation(nameSet);
        nameSet.start();

        AnimationSet descriptionSet = new AnimationSet(true);
        descriptionSet.setStartOffset(0);
        descriptionSet.setFillAfter(true);
        descriptionSet.setDuration(150);

        // The description grows only to 1.2 times.
        ScaleAnimation descriptionScaleAnimation = new ScaleAnimation(1, 1.2f, 1, 1.2f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        descriptionScaleAnimation.setFillAfter(true);
        descriptionSet.addAnimation(descriptionScaleAnimation);

        TranslateAnimation translateDescriptionAnimation = new TranslateAnimation(72 * NewMainActivity.getTouchStartY(postRunnable.tileListener.activity) - postRunnable.tileListener.descriptionView.getLeft(), 0, postRunnable.tileListener.tileTop + postRunnable.tileListener.tileView.findViewById(R.id.description).getTop() - postRunnable.tileListener.descriptionView.getTop(), 0);
        translateDescriptionAnimation.setStartOffset(0);
        translateDescriptionAnimation.setFillAfter(true);
        translateDescriptionAnimation.setAnimationListener(new DescriptionVisibleListener(this));
        descriptionSet.addAnimation(translateDescriptionAnimation);

        postRunnable.tileListener.descriptionView.setAnimation(descriptionSet);
        descriptionSet.start();

        // The home container is hidden before the popup is shown, so the two never appear
        // together.
        NewMainActivity.getHomeContainerLayout(postRunnable.tileListener.activity).setVisibility(View.GONE);
        postRunnable.tileListener.popupLayout.setVisibility(View.VISIBLE);
        // popupLayout needs at least four children, because getChildAt returns null past its last
        // child and startAnimation would then throw.
        for (int i = 0; i < 4; i++) {
            Animation homeAnimation = AnimationUtils.loadAnimation(postRunnable.tileListener.activity.getApplicationContext(), R.anim.homework_tile_popup_in);
            homeAnimation.setDuration(150);
            // Staggered starts: child 0 at 150 ms, just as the 150 ms tile sets finish, then child
            // 1 at 200, child 2 at 250 and child 3 at 300.
            homeAnimation.setStartOffset(150 + (50 * i));
            homeAnimation.setInterpolator(new OvershootInterpolator(0.8f));
            // Each listener gets its child's index, because TilePopupListener does extra work only
            // for index 2.
            homeAnimation.setAnimationListener(new TilePopupListener(this, i));
            postRunnable.tileListener.popupLayout.getChildAt(i).startAnimation(homeAnimation);
        }
    }
}
