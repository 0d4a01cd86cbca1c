/*
 * Listens to the badge animation at a winning moment. On start it sends an analytics event with
 * the current level. On end it hides the animated view, shows the coin stack with a value of zero
 * and schedules BadgeDelayRunnable to show the badge four seconds later. The game, view and count
 * are kept in public final fields so the runnable can read them.
 */
package com.SyleNex.practice.sangria;

import android.animation.Animator;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.SyleNex.common.CAUtility;
import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;

public class CokeWinAnimatorListener implements Animator.AnimatorListener {
    public final LottieAnimationView badgeView;
    public final SangriaGameNative game;
    public final int badgeCount;

    public CokeWinAnimatorListener(SangriaGameNative game, LottieAnimationView badgeView, int badgeCount) {
        this.game = game;
        this.badgeView = badgeView;
        this.badgeCount = badgeCount;
    }

    @Override
    public void onAnimationStart(Animator animator) {
        Log.d("CokeWinn", "onAnimationStart");
        try {
            HashMap<String, String> eventMap = new HashMap<>();
            eventMap.put("level", SangriaGameNative.getLevel(game) + "");
            eventMap.put("task", "Sangria");
            // Any exception while building or sending the event is caught and printed, so a failed
            // event never stops the animation callbacks.
            CAUtility.event(game.getApplicationContext(), "CokeWinMoment", eventMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        Log.d("CokeWinn", "onAnimationEnd");
        badgeView.setVisibility(View.GONE);
        SangriaGameNative.getEndScreen(game).showCoinStack(0L);
        new Handler().postDelayed(new BadgeDelayRunnable(this), 4000);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        Log.d("CokeWinn", "onAnimationCancel");
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
        Log.d("CokeWinn", "onAnimationRepeat");
    }
}
