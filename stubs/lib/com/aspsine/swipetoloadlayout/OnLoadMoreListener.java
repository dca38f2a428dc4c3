package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's OnLoadMoreListener (the library is served by no registry).
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
