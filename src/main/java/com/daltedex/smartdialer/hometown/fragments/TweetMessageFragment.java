/*
 * Shows a HometownTweetMessageResult's messages in a pull-to-refresh list with an empty view. A
 * pull calls the host's RetryListener, which reloads and then calls bind with isRefresh true to
 * stop the spinner, and bind also shows or hides the empty view by the adapter's count. The first
 * result and the listener live in fields, not in the arguments, so a fragment rebuilt by the
 * system shows nothing until bind is called.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartdialer.hometown.adapter.TweetMessageAdapter;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownTweetMessageBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownTweetMessageResult;
import com.zenvafen.matrix_battery.R;

import java.util.List;

/**
 * The list of messages about the user's tweets ("暂无消息" when there are none); pulling it down
 * asks its host to load them again.
 */
public class TweetMessageFragment extends BaseFragment {
    private HometownTweetMessageResult mResult;
    private RetryListener mRetryListener;
    private SwipeRefreshLayout mRefreshLayout;
    private View mEmpty;
    private TweetMessageAdapter mAdapter;

    /**
     * @param from the page it is shown in
     */
    public static TweetMessageFragment newInstance(HometownTweetMessageResult result, RetryListener retryListener, String from) {
        TweetMessageFragment fragment = new TweetMessageFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        fragment.mResult = result;
        fragment.mRetryListener = retryListener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_tweet_message, container, false);
        mRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.frag_tweet_message_refresh);
        mEmpty = root.findViewById(R.id.frag_tweet_message_empty);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.frag_tweet_message_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new TweetMessageAdapter();
        list.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a listener the pull does not reload, and the spinner stays until bind is
                // called with isRefresh true.
                if (mRetryListener != null) {
                    mRetryListener.retry();
                }
            }
        });
        if (mResult != null) {
            bind(mResult.hometownTweetMessageBeanList, true);
        }
        return root;
    }

    /**
     * Shows the messages; a refresh also ends the pull-down.
     */
    public void bind(List<HometownTweetMessageBean> messages, boolean isRefresh) {
        // bind needs the views built by onCreateView.
        if (isRefresh) {
            mRefreshLayout.setRefreshing(false);
        }
        mAdapter.setData(messages);
        // Visibility follows the adapter's count after setData, not the list passed in: a count of
        // 0, as for an empty list, shows the empty view, and any row hides it.
        mEmpty.setVisibility(mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
