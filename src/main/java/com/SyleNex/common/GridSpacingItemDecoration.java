/*
 * Computes insets for each item in a grid RecyclerView. Column is the adapter position modulo
 * spanCount and row is the position divided by spanCount, with the row count taken from the
 * adapter's item count. Gaps between neighbouring cells are split in half on each side, and outer
 * edges get full spacing only when includeEdge is set.
 */
package com.SyleNex.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        if (column == 0) { //First column
            outRect.left = (includeEdge) ? spacing : 0;
            // With spanCount 1, column 0 is also the last column, so the right inset is the full
            // spacing whatever includeEdge is. Example with spanCount 3 and spacing 10: column 0
            // gets left 10 or 0 and right 5, column 1 gets 5 and 5, and column 2 gets left 5 and
            // right 10 or 0. An odd spacing such as 9 gives 4 per half, so inner gaps are 8.
            outRect.right = (spanCount == 1) ? spacing : spacing / 2;
        } else if (column == spanCount - 1) {//Last column
            outRect.left = spacing / 2;
            outRect.right = (includeEdge) ? spacing : 0;
        } else {//For middle columns
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }

        //Row Margins
        int totalChildCount = parent.getAdapter().getItemCount();
        int entireRows = totalChildCount / spanCount;
        int lastRowChildren = totalChildCount % spanCount;
        // A partial last row still counts as a row. With 7 items and spanCount 3 there are 2 full
        // rows plus 1, so position 6 is row 2, the last row.
        int totalRows = entireRows + ((lastRowChildren != 0) ? 1 : 0);

        int row = position / spanCount; //Current row number
        if (row == 0) {//for first row children
            outRect.top = (includeEdge) ? spacing : 0;
            // A single-row grid gets full bottom spacing even when includeEdge is false.
            outRect.bottom = (totalRows == 1) ? spacing : spacing / 2;
        } else if (row == totalRows - 1) { //for last row children
            outRect.top = spacing / 2;
            outRect.bottom = (includeEdge) ? spacing : 0;
        } else { //for middle row's children
            outRect.top = spacing / 2;
            outRect.bottom = spacing / 2;
        }
    }
}
