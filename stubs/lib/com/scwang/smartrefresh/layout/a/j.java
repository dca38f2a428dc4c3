package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.d.a;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (the library is not served), under the
 * shortened names its callers use.
 */
public interface j {
    /** setEnableRefresh: whether pulling down refreshes. */
    j g(boolean enabled);

    /** setEnableOverScrollDrag: whether the content can be dragged past its ends. */
    j f(boolean enabled);

    /** setOnLoadMoreListener. */
    j b(a listener);

    /** setNoMoreData: no more pages to load. */
    j e(boolean noMoreData);

    /** finishLoadMoreWithNoMoreData. */
    j k();

    /** finishLoadMore. */
    j l();
}
