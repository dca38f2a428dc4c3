package com.aspsine.swipetoloadlayout;

/**
 * Stand-in for SwipeToLoadLayout's OnRefreshListener (the library is served by no registry), under
 * the shortened name its callers use.
 */
public interface a {
    void onRefresh();
}
