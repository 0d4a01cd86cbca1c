/*
 * Handles the steps around the win animation. Its start logs an analytics event. Its end hides the
 * animation view, shows the coin stack and, four seconds later, has CokeWinBadgeRunnable reveal
 * the badge with winCount.
 */
package com.SyleNex.lessons.lesson;

import android.animation.Animator;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;

public class CokeWinAnimatorListener implements Animator.AnimatorListener {
    public final CALesson lesson;
    public final LottieAnimationView animationView;
    public final int winCount;

    public CokeWinAnimatorListener(CALesson lesson, LottieAnimationView animationView, int winCount) {
        this.lesson = lesson;
        this.animationView = animationView;
        this.winCount = winCount;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        Log.d("CokeWinn", "onAnimationCancel");
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        Log.d("CokeWinn", "onAnimationEnd");
        animationView.setVisibility(View.GONE);
        CALesson.getCoinsAnimation(lesson).showCoinStack(0L);
        // new Handler() binds to the calling thread's looper, so after 4000 ms the badge runs on
        // the thread that delivered this callback.
        new Handler().postDelayed(new CokeWinBadgeRunnable(this), 4000);
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        Log.d("CokeWinn", "onAnimationRepeat");
    }

    @Override
    public void onAnimationStart(Animator animator) {
        Log.d("CokeWinn", "onAnimationStart");
        // Analytics failures are caught and printed so they can't interrupt the animation
        // callbacks.
        try {
            HashMap<String, String> cokeWinMoment = new HashMap<>();
            cokeWinMoment.put("level", "" + CALesson.getLessonId(lesson));
            cokeWinMoment.put("task", "Lesson");
            CAUtility.event(lesson.getApplicationContext(), "CokeWinMoment", cokeWinMoment);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
