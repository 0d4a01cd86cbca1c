package com.SyleNex.course.advanced.list;

/**
 * Provides the ability to add more items after a specific interval when user
 * reached the last position.
 */
public interface OnLoadMoreListener {

    /**
     * Called when Loader item is in last position.
     */
    public void onLoadMore();
}
