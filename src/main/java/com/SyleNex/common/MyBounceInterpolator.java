/*
 * Maps animation progress t to 1 − e^(−t/damping)·cos(frequency·t), which starts at 0 and
 * oscillates toward 1. With damping 1 and frequency 10, t = 1 gives about 1 + 0.368·0.839 ≈ 1.31,
 * an overshoot.
 */
package com.SyleNex.common;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator
{
    public double damping = 1.0;
    public double frequency = 10.0;

    public MyBounceInterpolator(double damping, double frequency)
    {
    	this.damping = damping;
    	this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float input)
    {
    	return (float) (-1.0 * Math.pow(Math.E, -input / damping) * Math.cos(frequency * input) + 1.0);
    }
}
