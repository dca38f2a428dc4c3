/*
 * A like control for one comment in a tweet's detail list. bindLikeStatus draws the bound
 * comment's count and its liked or unliked look. A tap sends the opposite like state to the server
 * through NetHandler. The answer is written into the same comment bean, and the view is redrawn
 * only if that bean is still bound. unInit drops both the bean and the pending request, so a
 * recycled row is not updated by a stale reply.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltedex.andes.ui.widgets.IconFontTextView;
import com.daltedex.andes.utils.ClickUtils;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownTweetDetailCommentBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.LikeResult;
import com.zenvafen.matrix_battery.R;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * A comment's like button and count: a tap likes or unlikes the comment at the server and shows
 * the count it answers.
 */
public class CommentLikeCountView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "CommentLikeCountView";
    private final IconFontTextView mIcon;
    private final TextView mCount;
    /**
     * The comment currently drawn. It is null before binding and after unInit, and a tap is
     * ignored while it is null.
     */
    private HometownTweetDetailCommentBean mComment;
    /**
     * The most recent like request, kept so unInit can cancel it.
     */
    private Subscription mSubscription;

    public CommentLikeCountView(Context context) {
        this(context, null);
    }

    public CommentLikeCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflate(context, R.layout.layout_like_view, this);
        mIcon = (IconFontTextView) findViewById(R.id.like_icon);
        mCount = (TextView) findViewById(R.id.like_count);
        setOnClickListener(this);
    }

    public void bindLikeStatus(HometownTweetDetailCommentBean comment) {
        mComment = comment;
        // A zero count shows an empty string rather than "0".
        mCount.setText(comment.likesCount > 0 ? String.valueOf(comment.likesCount) : "");
        // Only liked == 1 counts as liked, giving a blue icon-font glyph. Any other value gets the
        // grey outline glyph and grey count.
        int color = ContextCompat.getColor(getContext(), comment.liked == 1
                ? com.daltedex.battery.R.color.light_blue_500 : com.daltedex.battery.R.color.grey_400);
        mIcon.setTypeface(comment.liked == 1 ? TouchPalTypeface.ICON4_V6 : TouchPalTypeface.ICON2_V6);
        mIcon.setText(comment.liked == 1 ? "y" : "D");
        mIcon.setTextColor(color);
        mCount.setTextColor(color);
    }

    /**
     * The row is let go: a like still on its way no longer updates it.
     */
    public void unInit() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        mComment = null;
    }

    @Override
    public void onClick(View v) {
        // A tap with nothing bound, or one ClickUtils reports as too fast for a 1000 ms window,
        // does nothing.
        if (mComment == null || ClickUtils.isFastClick(1000L)) {
            return;
        }
        // A signed-out user is sent to login instead, and no request is made.
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(getContext(), TAG);
            return;
        }
        // The bean is captured so the reply updates the comment that was tapped, even if the row
        // is rebound meanwhile.
        final HometownTweetDetailCommentBean comment = mComment;
        // The request asks for the opposite state: liked 1 sends 0, anything else sends 1. Network
        // work runs on the io scheduler, and the results arrive on the main thread.
        mSubscription = NetHandler.getInst().likeTweetComment(comment.commentId, comment.liked == 1 ? 0 : 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LikeResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is only logged. The bean and the view keep their
                        // old state.
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(LikeResult likeResult) {
                        // The server's answer is stored in the bean itself. A later rebind of that
                        // comment then shows it even if this view has moved on.
                        comment.liked = likeResult.liked;
                        comment.likesCount = likeResult.likesCount;
                        // This is an identity comparison, so a row rebound to another comment, or
                        // cleared by unInit, is left untouched.
                        if (comment == mComment) {
                            bindLikeStatus(comment);
                        }
                    }
                });
    }
}
