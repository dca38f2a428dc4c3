package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's OnLoadMoreListener (the library is served by no registry),
 * under the shortened name its callers use.
 */
public interface b {
    void onLoadMore();
}
