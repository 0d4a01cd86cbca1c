package com.SyleNex.job;

/**
 * Told by a list's adapter when the list is scrolled to its end, so the next page can be loaded.
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
