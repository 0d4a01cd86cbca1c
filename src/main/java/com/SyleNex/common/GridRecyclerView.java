/*
 * RecyclerView that supplies grid layout-animation parameters (row, column and counts) for each
 * child when a GridLayoutManager is set, so a GridLayoutAnimationController can stagger items by
 * position. Other layout managers keep the default behavior.
 */
package com.SyleNex.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridRecyclerView extends RecyclerView {

    public GridRecyclerView(Context context) {
        super(context);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {

        RecyclerView.LayoutManager lm = getLayoutManager();
        if (getAdapter() != null && lm instanceof GridLayoutManager) {

            // Reuses the parameters object stored on the child's LayoutParams and creates it only
            // once, so later passes overwrite its fields.
            GridLayoutAnimationController.AnimationParameters animationParams = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;
            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }
            animationParams.count = count;
            animationParams.index = index;
            int columns = ((GridLayoutManager)lm).getSpanCount();
            animationParams.columnsCount = columns;
            // Rounded up, so 10 items in 3 columns give 4 rows.
            animationParams.rowsCount = (count + columns - 1) / columns;

            // Position counted from the end so the last item lands in the last cell
            final int invertedIndex = count - 1 - index;
            // Example: with 10 items in 3 columns, index 9 gives invertedIndex 0, column 2 and row
            // 3, and index 7 gives invertedIndex 2, column 0 and row 3.
            animationParams.column = columns - 1 - (invertedIndex % columns);
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;

        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
