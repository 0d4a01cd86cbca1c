/*
 * Starts the tile completion sequence when an earlier animation on the tile image ends, swapping
 * the image for the inner container and growing the done icon. It carries the adapter, holder,
 * coins, task id, type and list position that every later stage reads through its chain of
 * listeners.
 */
package com.SyleNex.landingpage;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;

import com.SyleNex.common.CAAnimationListener;

public class TileCompletionAnimationListener extends CAAnimationListener {
    public final HomeworkNewAdapter adapter;
    public final HomeworkNewAdapter.CommonHomeworkHolder holder;
    public final int coinsWon;
    public final int taskId;
    public final int taskType;
    public final int position;

    public TileCompletionAnimationListener(HomeworkNewAdapter adapter, HomeworkNewAdapter.CommonHomeworkHolder holder, int numberOfCoins, int taskId, int taskType, int adapterPosition) {
        this.adapter = adapter;
        this.holder = holder;
        this.coinsWon = numberOfCoins;
        this.taskId = taskId;
        this.taskType = taskType;
        this.position = adapterPosition;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        HomeworkNewAdapter.CommonHomeworkHolder.getTileImageLayout(this.holder).clearAnimation();
        HomeworkNewAdapter.CommonHomeworkHolder.getTileImageLayout(this.holder).setVisibility(View.INVISIBLE);
        HomeworkNewAdapter.CommonHomeworkHolder.getInnerContainer(this.holder).setVisibility(View.VISIBLE);
        // The done icon's width grows from 0 to 60 dp in pixels over 1000 ms, e.g. 165 px at
        // density 2.75. When this animation ends, TileSlideOutListener starts the next stage.
        ValueAnimator widthAnimation = ValueAnimator.ofInt(0, (int) (60.0f * HomeworkNewAdapter.accessDensity(this.adapter)));
        widthAnimation.setDuration(1000);
        widthAnimation.addUpdateListener(new TileWidthUpdateListener(this));
        widthAnimation.addListener(new TileSlideOutListener(this));
        widthAnimation.start();
    }
}
