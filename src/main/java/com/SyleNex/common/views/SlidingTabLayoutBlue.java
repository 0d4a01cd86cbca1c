/*
 * Overrides both factory methods that SlidingTabLayout calls, so the bar gets the blue strip and
 * every title is white.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * SlidingTabLayout with white titles on a blue SlidingTabStripBlue.
 */
public class SlidingTabLayoutBlue extends SlidingTabLayout {

    public SlidingTabLayoutBlue(Context context) {
        super(context);
    }

    public SlidingTabLayoutBlue(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public SlidingTabStrip createTabStrip(Context context) {
        return new SlidingTabStripBlue(context);
    }

    @Override
    public TextView createTabView(Context context) {
        TextView tab = super.createTabView(context);
        // Set after the superclass's setup, so this white replaces any textColor resource.
        tab.setTextColor(Color.WHITE);
        return tab;
    }
}
