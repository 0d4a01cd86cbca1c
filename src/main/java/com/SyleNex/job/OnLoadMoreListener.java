package com.SyleNex.job;

/**
 * Told by a paging list (jobs, multiplayer opponents and history) when the last row comes into
 * view, so that the next page can be loaded.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
