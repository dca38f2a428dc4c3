package com.scwang.smartrefresh.layout.d;

import com.scwang.smartrefresh.layout.a.j;

/**
 * Stand-in for SmartRefreshLayout's OnLoadMoreListener (the library is not served), under the
 * shortened name its callers use.
 */
public interface a {
    void onLoadMore(j refreshLayout);
}
