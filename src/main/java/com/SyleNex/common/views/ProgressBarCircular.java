/*
 * A ProgressBar built with the theme's default progressBarStyle and set indeterminate, so it spins
 * with no progress value to set.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Spinning circle shown while something loads.
 */
public class ProgressBarCircular extends ProgressBar {

    public ProgressBarCircular(Context context) {
        this(context, null);
    }

    public ProgressBarCircular(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyle);
        setIndeterminate(true);
    }
}
