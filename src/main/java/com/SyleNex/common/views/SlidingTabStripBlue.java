package com.SyleNex.common.views;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.helloenglish.ielts.R;

/**
 * Tab strip of a SlidingTabLayoutBlue: the tabs sit on blue.
 */
public class SlidingTabStripBlue extends SlidingTabStrip {

    public SlidingTabStripBlue(Context context) {
        super(context);
        setBackgroundColor(ContextCompat.getColor(context, R.color.ca_blue));
    }
}
