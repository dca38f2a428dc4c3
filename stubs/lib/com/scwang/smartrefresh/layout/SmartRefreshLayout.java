package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

/**
 * Stand-in for SmartRefreshLayout (the library is not served): a frame around one scrolling
 * content view that loads more by itself once the content is scrolled to its end (or does not
 * fill the frame), as the library's auto load-more does. Pulling down to refresh is not offered.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnLoadMoreListener mLoadMoreListener;
    /**
     * This flag and the next are stored but never read, so no refresh header or overscroll drag is
     * ever drawn, while the library honours both.
     */
    private boolean mEnableRefresh = true;
    private boolean mEnableOverScrollDrag = true;
    private boolean mLoading;
    private boolean mNoMoreData;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setOnScrollChangeListener(new OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                checkLoadMore();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        post(mCheckLoadMore);
    }

    private final Runnable mCheckLoadMore = new Runnable() {
        @Override
        public void run() {
            checkLoadMore();
        }
    };

    private void checkLoadMore() {
        if (mLoadMoreListener == null || mLoading || mNoMoreData || getChildCount() == 0) {
            return;
        }
        if (!getChildAt(0).canScrollVertically(1)) {
            mLoading = true;
            mLoadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableOverScrollDrag(boolean enabled) {
        mEnableOverScrollDrag = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        // Nothing is shown, while the library's footer shows its no-more-data text.
        mLoading = false;
        mNoMoreData = true;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        mLoading = false;
        // the page just loaded is laid out first
        post(mCheckLoadMore);
        return this;
    }
}
