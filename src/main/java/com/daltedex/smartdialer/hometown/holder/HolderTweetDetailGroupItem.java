/*
 * Displays one comment in a tweet's detail list and handles the actions on it. bindHolder fills
 * the author's avatar, name and level badge, the comment's time, text, first-comment marker and
 * like state, and stores the comment, tweet and admin flag that the handlers read later. Tapping
 * the avatar or name opens the author's profile. Tapping the row starts a reply through
 * CommentManager. Tapping the level badge opens the task rule page. A long press by an admin or by
 * the comment's author opens a one-item sheet that leads to a confirm dialog, then to a network
 * delete whose result is published through CommentCountManager.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.hometown.fragments.SheetDialogFragment;
import com.daltedex.smartdialer.hometown.handler.CommentCountManager;
import com.daltedex.smartdialer.hometown.handler.CommentManager;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.interfaces.ISheetItemClickListener;
import com.daltedex.smartdialer.hometown.module.CommentBean;
import com.daltedex.smartdialer.hometown.module.SheetItem;
import com.daltedex.smartdialer.hometown.utils.TaskRuleUtils;
import com.daltedex.smartdialer.hometown.views.CommentLikeCountView;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.param.TweetCommentDeleteParam;
import com.daltedex.smartdialer.retrofit.model.hometown.response.TweetCommentDeleteResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentBean;
import com.daltedex.smartdialer.touchlife.util.ResUtil;
import com.daltedex.smartdialer.utils.DateAndTimeUtil;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Serves as its own click, long-click and sheet-item listener, so one instance routes every action
 * for the comment it currently holds.
 */
public class HolderTweetDetailGroupItem extends HolderBase<TweetCommentBean> implements View.OnClickListener, View.OnLongClickListener, ISheetItemClickListener {
    private View mRootView;


    private ContactPhotoView avatar;
    private TextView tvName;
    private ImageView mUserLevelPic;
    private TextView tvContent;
    private TextView tvTime;
    private TextView tvFirstComment;
    private CommentLikeCountView commentLikeCountView;
    private Context mContext;


    /**
     * The comment last passed to bindHolder. The handlers read it, so none of them should fire
     * before the first bind.
     */
    private TweetCommentBean mTweetCommentBean;
    /**
     * Needed to show the delete sheet. It stays null until setFragmentManager is called, so the
     * owner must call that before a long press can reach the sheet.
     */
    private FragmentManager mFragmentManager;
    private boolean mIsAdmin;
    /**
     * The tweet the comment belongs to. Its tweet id is used both for replies and for the events
     * sent after a delete.
     */
    private TweetModel mTweetInfo;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    /**
     * The row and the level badge get their click listener here, once per view. The name and
     * avatar listeners and the long-click listener are attached in bindHolder instead.
     */
    public HolderTweetDetailGroupItem(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
        mRootView = itemView;
        avatar = (ContactPhotoView) itemView.findViewById(R.id.holder_tweet_detail_avatar);
        tvName = (TextView) itemView.findViewById(R.id.holder_tweet_detail_name);
        mUserLevelPic = (ImageView) itemView.findViewById(R.id.holder_tweet_detail_user_level_pic);
        tvContent = (TextView) itemView.findViewById(R.id.holder_tweet_detail_content);
        tvTime = (TextView) itemView.findViewById(R.id.holder_tweet_detail_time);
        tvFirstComment = (TextView) itemView.findViewById(R.id.holder_tweet_detail_fist_comment);
        commentLikeCountView = (CommentLikeCountView) itemView.findViewById(R.id.holder_tweet_detail_like);
        itemView.setOnClickListener(this);
        mUserLevelPic.setOnClickListener(this);
    }

    /**
     * The two Object arguments are cast directly, so tweetModel must be a TweetModel and isAdmin a
     * non-null Boolean. Any other type fails the cast, and a null isAdmin fails on unboxing.
     */
    @Override
    public void bindHolder(TweetCommentBean tweetCommentBean,
                           Object tweetModel,
                           Object isAdmin) {
        super.bindHolder(tweetCommentBean);
        TLog.i(TAG, "bindHolder tweetCommentBean = [%s]", tweetCommentBean);
        mTweetCommentBean = tweetCommentBean;
        mTweetInfo = (TweetModel) tweetModel;
        mIsAdmin = (boolean) isAdmin;
        avatar.setImage(tweetCommentBean.commentUser.avatar);
        tvName.setText(tweetCommentBean.commentUser.nickName);
        Glide.with(mContext).load(tweetCommentBean.commentUser.userLevelPic).into(mUserLevelPic);
        tvTime.setText(DateAndTimeUtil.getTimeFormatText(tweetCommentBean.commentBean.createAtTimestamp));
        tvContent.setText(tweetCommentBean.commentBean.content);
        // The marker is hidden with GONE rather than INVISIBLE, so a comment that is not first
        // takes no space for it.
        tvFirstComment.setVisibility(tweetCommentBean.commentBean.isFirst ? View.VISIBLE : View.GONE);
        commentLikeCountView.bindLikeStatus(tweetCommentBean.commentBean);
        mContext = itemView.getContext();
        tvName.setOnClickListener(this);
        avatar.setOnClickListener(this);
        // Attaching the long-click listener on every bind keeps it in place for whichever comment
        // the recycled view now shows.
        mRootView.setOnLongClickListener(this);
    }

    /**
     * Lets the like view release what bindLikeStatus set up before this view is reused for another
     * comment.
     */
    @Override
    public void unbindHolder() {
        super.unbindHolder();
        commentLikeCountView.unInit();
    }

    /**
     * Dispatches on the clicked view's id. The row case depends on the item view carrying the
     * holder_tweet_detail_root id, since that is the view registered in the constructor.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.holder_tweet_detail_avatar:
            case R.id.holder_tweet_detail_name:
                HometownTweetManager.getInst().enterProfile(mContext, mTweetCommentBean.commentUser.userId);
                break;
            case R.id.holder_tweet_detail_root:
                // A logged-out user is sent to login, and the tap is dropped rather than resumed
                // afterwards.
                if (!AccountUtil.isLogged()) {
                    AccountUtil.login(TPApplication.getAppContext(), TAG);
                    return;
                }
                if (HometownTweetManager.getInst().needCompleteProfile()) {
                    HometownTweetManager.getInst().showDialog(mContext, ResUtil.getString(R.string.hometown_complete_profile_comment_hint_dialog_title));
                    return;
                }
                // replying is offered only on comments written by other users
                if (!TextUtils.equals(mTweetCommentBean.commentUser.userId, ContactManager.getInst().getHostUserId())) {
                    CommentBean commentBean = new CommentBean();
                    commentBean.mCommentId = mTweetCommentBean.commentBean.commentId;
                    commentBean.mTweetId = mTweetInfo.tweet.id;
                    commentBean.mCommentName = mTweetCommentBean.commentUser.nickName;
                    // Marks the reply as aimed at a comment, as opposed to the tweet itself, for
                    // whoever listens on CommentManager.
                    commentBean.mFrom = "comment";
                    TLog.i(TAG, "onClick commentBean=[%s]", commentBean);
                    CommentManager.getInstance().notifyComment(commentBean);
                }
                break;
            case R.id.holder_tweet_detail_user_level_pic:
                TaskRuleUtils.showTaskRulePage(mContext);
                break;
        }
    }

    /**
     * Asks for confirmation first. Only the positive button reaches doDeleteTweetComment, and both
     * buttons close the dialog.
     */
    private void deleteTweetComment() {
        final TDialog dialog = TDialog.getDefaultDialog(mContext, 2,
                ResUtil.getString(R.string.voip_outgoing_dialog_title),
                ResUtil.getString(R.string.delete_tweet_dialog_content));
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the dialog is dismissed, and its outcome arrives
                // later on the main thread.
                doDeleteTweetComment();
                dialog.dismiss();
            }
        });

        dialog.setOnNegativeBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setTitleVisible(true);
        dialog.show();
    }

    /**
     * Sends the delete request for the held comment's id on the IO scheduler and handles the reply
     * on the main thread, where the toast and the event listeners run. The filter passes a
     * response only if it is non-null, has an OK result code and has a result body. A server
     * refusal therefore produces no onNext at all, and only a thrown error reaches onError, where
     * it is logged.
     */
    private void doDeleteTweetComment() {
        TweetCommentDeleteParam tweetCommentDeleteParam = new TweetCommentDeleteParam();
        tweetCommentDeleteParam.commentId = mTweetCommentBean.commentBean.commentId;
        NetHandler.getInst().deleteTweetComment(tweetCommentDeleteParam)
                .filter(tweetCommentDeleteResponse -> tweetCommentDeleteResponse != null && tweetCommentDeleteResponse.resultCode ==
                        NetHandler.RESULT_OK && tweetCommentDeleteResponse.result != null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TweetCommentDeleteResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "deleteTweetComment onError=[%s]", e);
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(TweetCommentDeleteResponse tweetCommentDeleteResponse) {
                        TLog.i(TAG, "deleteTweetComment tweetCommentDeleteResponse=[%s]", tweetCommentDeleteResponse);
                        ToastUtil.showMessageInCenter(mContext, "删除成功！");
                        // Uses the count returned by the server instead of decrementing locally,
                        // so listeners get the value the server holds after the delete.
                        CommentCountManager.getInstance().notifyCommentCountChangeEvent(tweetCommentDeleteResponse.result.commentCount,
                                mTweetInfo.tweet.id);
                        // The two trailing nulls are the arguments this delete event does not
                        // fill.
                        CommentCountManager.getInstance().notifyCommentEvent("delete", mTweetInfo.tweet.id,
                                mTweetCommentBean.commentBean.commentId, null, null);
                    }
                });
    }

    /**
     * Always returns true, which consumes the long press even when the sheet is not shown, for
     * example for a non-admin viewing another user's comment.
     */
    @Override
    public boolean onLongClick(View v) {
        TLog.i(TAG, "onLongClick mIsAdmin=[%b]", mIsAdmin);
        if (mIsAdmin || TextUtils.equals(mTweetCommentBean.commentUser.userId, ContactManager.getInst().getHostUserId())) {
            ArrayList<SheetItem> sheetItems = new ArrayList<>();
            // The id 1 given here is the value onSheetItemClick checks, so the two must be kept in
            // step.
            sheetItems.add(new SheetItem(1, "删除"));
            SheetDialogFragment sheetDialogFragment = SheetDialogFragment.newInstance(sheetItems);
            sheetDialogFragment.setSheetItemClickListener(this);
            sheetDialogFragment.show(mFragmentManager, "sheet");
        }
        return true;
    }

    @Override
    public void onSheetItemClick(SheetItem sheetItem) {
        // Items with any other id are ignored. This sheet only ever offers the delete item.
        if (sheetItem.id == 1) {
            deleteTweetComment();
        }
    }
}
