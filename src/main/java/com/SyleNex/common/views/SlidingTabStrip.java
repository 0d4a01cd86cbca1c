/*
 * Holds the tab views in a LinearLayout and draws the indicator bar along its bottom edge. The bar
 * spans the selected tab and is moved part of the way toward the next tab by selectionOffset;
 * onViewPagerPageChanged sets both values and redraws.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The row of tab titles inside a SlidingTabLayout. It draws a bar under the selected tab, in the
 * colour the layout's TabColorizer gives for that tab, sliding it along while the pager scrolls.
 */
public class SlidingTabStrip extends LinearLayout {
    public Paint indicatorPaint = new Paint();
    public int indicatorThickness;
    public int selectedPosition;
    public float selectionOffset;
    public SlidingTabLayout.TabColorizer colorizer;

    public SlidingTabStrip(Context context) {
        super(context);
        // A LinearLayout skips onDraw unless this flag is cleared, and the bar would not be drawn.
        setWillNotDraw(false);
        indicatorThickness = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public void onViewPagerPageChanged(int position, float positionOffset) {
        selectedPosition = position;
        selectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn when there are no tabs, no colorizer, or the position is past the last
        // tab.
        if (getChildCount() == 0 || colorizer == null || selectedPosition >= getChildCount()) {
            return;
        }
        View selected = getChildAt(selectedPosition);
        float left = selected.getLeft();
        float right = selected.getRight();
        if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
            View next = getChildAt(selectedPosition + 1);
            // A linear blend by the offset: a selected tab from 0 to 100, a next tab from 100 to
            // 220 and an offset of 0.25 give left 25 and right 130. The last tab has no next tab,
            // so its bar does not move.
            left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
            right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
        }
        indicatorPaint.setColor(colorizer.getIndicatorColor(selectedPosition));
        canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
    }
}
