/*
 * Shows a tweet's comments in a bottom dialog two thirds of the screen high. onCreateView reads
 * the tweet id and source type, wires the close button, the paging scroll listener and the comment
 * bar, registers with CommentCountManager and loads page 0. load runs one request at a time and
 * sets the adapter's footer status, which in turn decides whether the next page may load. A
 * comment event for the same tweet cancels any request and reloads from page 0, and onDestroyView
 * unregisters and cancels so that no callback reaches the views after they are gone.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.daltedex.base.tplog.TLog;
import com.daltedex.smartdialer.hometown.adapter.VideoCommentAdapter;
import com.daltedex.smartdialer.hometown.handler.CommentCountManager;
import com.daltedex.smartdialer.hometown.module.CommentBean;
import com.daltedex.smartdialer.hometown.views.CommentView;
import com.daltedex.smartdialer.listener.ICommentCountListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.daltedex.smartdialer.voiceavtor.entrance.index.video.VideoCommentVisibleListener;
import com.zenvafen.matrix_battery.R;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A video's comments over the lower part of the screen: loads them page by page as the list is
 * scrolled to its end, and takes a new comment in its comment bar. The listener hears that the
 * comments show and when they close.
 */
public class VideoCommentContainerDialogFragment extends DialogFragment implements ICommentCountListener {
    private static final String TAG = "VideoCommentContainer";
    private String mTweetId;
    private int mSourceType;
    private VideoCommentVisibleListener mVisibleListener;
    private VideoCommentAdapter mAdapter;
    private TextView mTitle;
    /**
     * The page to ask for at the next scroll to the end; it is set to one past the last page that
     * loaded, so a failed request leaves it unchanged.
     */
    private int mNextPage;
    /**
     * The request in flight, which load and onCommentEvent read to avoid or cancel overlapping
     * requests.
     */
    private Subscription mLoading;

    /**
     * The listener is held in a field, not in the arguments, so a dialog rebuilt by the system
     * tells nobody; the fragment tag is the class's simple name.
     */
    public static void start(AppCompatActivity activity, String tweetId, VideoCommentVisibleListener listener, int sourceType) {
        VideoCommentContainerDialogFragment fragment = new VideoCommentContainerDialogFragment();
        Bundle args = new Bundle();
        args.putString("tweet_id", tweetId);
        args.putInt("source_type", sourceType);
        fragment.setArguments(args);
        fragment.mVisibleListener = listener;
        fragment.show(activity.getSupportFragmentManager(), VideoCommentContainerDialogFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTweetId = getArguments().getString("tweet_id");
        mSourceType = getArguments().getInt("source_type");
        View root = inflater.inflate(R.layout.frag_video_comment_container, container, false);
        mTitle = (TextView) root.findViewById(R.id.video_comment_title);
        root.findViewById(R.id.video_comment_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        RecyclerView list = (RecyclerView) root.findViewById(R.id.video_comment_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        mAdapter = new VideoCommentAdapter();
        list.setAdapter(mAdapter);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pages only when the last row is on screen and the footer says DONE; LOADING,
                // FAILED and NO_MORE all block it, so a run of scroll events cannot start a second
                // request. For example, with a count of 21, showing position 20 loads mNextPage.
                if (layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1
                        && mAdapter.getFooterStatus() == HolderLoadMoreStatus.DONE) {
                    load(mNextPage);
                }
            }
        });
        CommentView commentView = (CommentView) root.findViewById(R.id.video_comment_input);
        CommentBean bean = new CommentBean();
        bean.mTweetId = mTweetId;
        bean.mFrom = "video_comment";
        commentView.setCommentInfo(bean, mSourceType);
        // Registered here and unregistered in onDestroyView, so counts and events arrive only
        // while the view exists.
        CommentCountManager.getInstance().registerCommentCountListener(this);
        load(0);
        return root;
    }

    private void load(final int page) {
        // RxJava marks a subscriber as unsubscribed once it has completed or failed, so only a
        // request that is still running makes this return early.
        if (mLoading != null && !mLoading.isUnsubscribed()) {
            return;
        }
        // LOADING turns off the scroll trigger until the result sets DONE, NO_MORE or FAILED.
        mAdapter.setFooterStatus(HolderLoadMoreStatus.LOADING);
        mLoading = NetHandler.getInst().fetchTweetComments(mTweetId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TweetCommentResultBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        mAdapter.setFooterStatus(HolderLoadMoreStatus.FAILED);
                    }

                    @Override
                    public void onNext(TweetCommentResultBean result) {
                        // Page 0 replaces the list, so a reload after a new comment starts over;
                        // later pages are appended.
                        if (page == 0) {
                            mAdapter.setData(result.tweetCommentBeanList);
                        } else {
                            mAdapter.appendData(result.tweetCommentBeanList);
                        }
                        mNextPage = page + 1;
                        // A withoutData of 0 means more pages remain and sets DONE, which turns
                        // the scroll trigger back on; any other value sets NO_MORE and ends
                        // paging.
                        mAdapter.setFooterStatus(result.withoutData == 0 ? HolderLoadMoreStatus.DONE : HolderLoadMoreStatus.NO_MORE);
                        // One row of the count is not a comment: a count of 1 shows "暂无评论" and a
                        // larger count shows "评论", replacing any title set by onCommentChange.
                        mTitle.setText(mAdapter.getItemCount() - 1 == 0 ? "暂无评论" : "评论");
                    }
                });
    }

    @Override
    public void onCommentChange(int commentCount, String tweetId) {
        if (mTweetId.equals(tweetId)) {
            // For example, a count of 5 shows "5条评论"; events for other tweets are ignored.
            mTitle.setText(commentCount + "条评论");
        }
    }

    @Override
    public void onCommentEvent(String what, String tweetId, String to, String commentId, String content) {
        if (mTweetId.equals(tweetId)) {
            if (mLoading != null) {
                // Cancelling first is required, because load returns at once while an earlier
                // request is still running.
                mLoading.unsubscribe();
            }
            load(0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            // Applied after super.onStart has shown the dialog; the height uses integer math, so a
            // 1920-pixel screen gives 1280.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels * 2 / 3);
        }
        if (mVisibleListener != null) {
            // onStart runs each time the host starts again, so the listener can hear true more
            // than once.
            mVisibleListener.onVideoCommentVisible(true);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mVisibleListener != null) {
            mVisibleListener.onVideoCommentVisible(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        CommentCountManager.getInstance().unRegisterCommentCountListener(this);
        // Cancelling keeps a late response from writing to the adapter and the title of a
        // destroyed view.
        if (mLoading != null) {
            mLoading.unsubscribe();
        }
    }
}
