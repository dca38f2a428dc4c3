package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's OnRefreshListener (the library is served by no registry).
 */
public interface OnRefreshListener {
    void onRefresh();
}
