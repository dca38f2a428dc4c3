package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for aspsine's SwipeToLoadLayout (served by no registry): holds the child
 * {@code swipe_target}; pulling it down past the trigger distance while it is scrolled to its top
 * starts a refresh ({@link OnRefreshListener#onRefresh()}), pulling it up at its bottom starts a load-more
 * ({@link OnLoadMoreListener#onLoadMore()}) when that is enabled, and springs back. {@link #setRefreshing(boolean) setRefreshing(false)}
 * ends a refresh: after the complete delay the target scrolls back in the given duration.
 */
public class SwipeToLoadLayout extends FrameLayout {
    private static final int TRIGGER_DP = 64;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private int mRefreshCompleteDelayDuration = 300;
    private int mRefreshCompleteToDefaultScrollingDuration = 500;
    private final int mTouchSlop;
    private final float mTrigger;
    private float mDownY;
    private boolean mDragging;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = TRIGGER_DP * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public void setRefreshCompleteDelayDuration(int duration) {
        mRefreshCompleteDelayDuration = duration;
    }

    public void setRefreshCompleteToDefaultScrollingDuration(int duration) {
        mRefreshCompleteToDefaultScrollingDuration = duration;
    }

    /**
     * true starts a refresh (the listener is told); false ends one.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (!mRefreshing) {
                mRefreshing = true;
                if (mRefreshListener != null) {
                    // The listener is told at once and the target is not moved, whereas the
                    // library first scrolls its header into view.
                    mRefreshListener.onRefresh();
                }
            }
        } else if (mRefreshing) {
            mRefreshing = false;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollBack();
                }
            }, mRefreshCompleteDelayDuration);
        }
    }

    /**
     * The target is simply the first child, not found by the swipe_target id as in the library,
     * and no header or footer child is used.
     */
    private View target() {
        return getChildCount() == 0 ? null : getChildAt(0);
    }

    private void scrollBack() {
        View target = target();
        if (target != null) {
            target.animate().translationY(0).setDuration(mRefreshCompleteToDefaultScrollingDuration).start();
        }
    }

    private boolean canPull(float dy) {
        View target = target();
        if (target == null || mRefreshing) {
            return false;
        }
        return dy > 0 ? !target.canScrollVertically(-1)
                : mLoadMoreEnabled && !target.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && canPull(dy)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = target();
        if (target == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (!mDragging && Math.abs(dy) > mTouchSlop && canPull(dy)) {
                    mDragging = true;
                }
                if (mDragging) {
                    target.setTranslationY(dy / 2);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mDragging) {
                    return false;
                }
                mDragging = false;
                float offset = target.getTranslationY();
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset >= mTrigger) {
                    target.setTranslationY(mTrigger);
                    setRefreshing(true);
                } else {
                    scrollBack();
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && -offset >= mTrigger && mLoadMoreListener != null) {
                        // Load-more fires on release with no loading state kept, unlike the
                        // library, which stays loading until setLoadingMore(false); there is no
                        // setLoadingMore here.
                        mLoadMoreListener.onLoadMore();
                    }
                }
                return true;
            default:
                return true;
        }
    }
}
