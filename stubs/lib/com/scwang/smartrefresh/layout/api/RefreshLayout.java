package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (the library is not served).
 */
public interface RefreshLayout {
    /** Whether pulling down refreshes. */
    RefreshLayout setEnableRefresh(boolean enabled);

    /** Whether the content can be dragged past its ends. */
    RefreshLayout setEnableOverScrollDrag(boolean enabled);

    RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener);

    /** No more pages to load. */
    RefreshLayout setNoMoreData(boolean noMoreData);

    RefreshLayout finishLoadMoreWithNoMoreData();

    RefreshLayout finishLoadMore();
}
