/*
 * Shows a TweetLikesAllResult in a pull-to-refresh list whose loading belongs to the host. A pull
 * calls IRefreshDataHook.refresh, the host fetches the list again, and then it calls bindData with
 * isRefresh true, which stops the spinner; refresh is the host's way to show the spinner when it
 * reloads on its own. The first result and the hook are held in fields, not in the arguments, so a
 * fragment rebuilt by the system has neither.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartdialer.hometown.adapter.TweetLikesAllAdapter;
import com.daltedex.smartdialer.hometown.interfaces.IRefreshDataHook;
import com.daltedex.smartdialer.nearby.listeners.ScrollListener;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetLikesAllResult;
import com.zenvafen.matrix_battery.R;

/**
 * The list of everyone who liked a tweet; pulling it down asks its host to load it again.
 */
public class TweetLikesAllFragment extends BaseFragment implements ScrollListener {
    private TweetLikesAllResult mResult;
    private IRefreshDataHook mRefreshDataHook;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mList;
    private TweetLikesAllAdapter mAdapter;

    /**
     * @param tweetId the tweet whose likers these are
     */
    public static TweetLikesAllFragment newInstance(TweetLikesAllResult result, IRefreshDataHook refreshDataHook, String tweetId) {
        TweetLikesAllFragment fragment = new TweetLikesAllFragment();
        Bundle args = new Bundle();
        args.putString("tweet_id", tweetId);
        fragment.setArguments(args);
        fragment.mResult = result;
        fragment.mRefreshDataHook = refreshDataHook;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_tweet_likes_all, container, false);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.frag_likes_all_refresh);
        mList = (RecyclerView) root.findViewById(R.id.frag_likes_all_list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TweetLikesAllAdapter();
        mList.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no hook nothing reloads, and the spinner started by the pull stays until a
                // bindData call with isRefresh true.
                if (mRefreshDataHook != null) {
                    mRefreshDataHook.refresh();
                }
            }
        });
        if (mResult != null) {
            bindData(mResult, true);
        }
        return root;
    }

    /**
     * Shows the likers; a refresh also ends the pull-down.
     */
    public void bindData(TweetLikesAllResult result, boolean isRefresh) {
        // Needs the views built in onCreateView; with isRefresh false the spinner is left as it
        // is.
        mResult = result;
        if (isRefresh) {
            mRefreshLayout.setRefreshing(false);
        }
        mAdapter.setData(result.likedUserList);
    }

    /**
     * The host loads the list again: the pull-down spinner shows until the new list is bound.
     */
    public void refresh() {
        // The null check lets the host call this before onCreateView has run, in which case it
        // does nothing.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void scrollToTop() {
        // Null-safe for the same reason, so scrolling to the top before the view exists does
        // nothing.
        if (mList != null) {
            mList.scrollToPosition(0);
        }
    }
}
