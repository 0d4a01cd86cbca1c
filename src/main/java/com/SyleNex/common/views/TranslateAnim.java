package com.SyleNex.common.views;

import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * TranslateAnimation that can be paused and resumed. While paused its start time moves along with
 * the clock, so it holds its place; mElapsedAtPause is the time it had run when the pause took
 * hold (set on the first frame after pause() once it has started).
 */
public class TranslateAnim extends TranslateAnimation {
    public long mElapsedAtPause = 0;
    public boolean mPaused = false;

    public TranslateAnim(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        super(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    @Override
    public boolean getTransformation(long currentTime, Transformation outTransformation) {
        if (mPaused && mElapsedAtPause == 0 && hasStarted()) {
            mElapsedAtPause = currentTime - getStartTime();
        }
        if (mPaused) {
            setStartTime(currentTime - mElapsedAtPause);
        }
        return super.getTransformation(currentTime, outTransformation);
    }

    public void pause() {
        mElapsedAtPause = 0;
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }
}
