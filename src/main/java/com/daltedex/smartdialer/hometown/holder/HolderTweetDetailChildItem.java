/*
 * Shows one reply under a tweet comment and lets the user answer it or delete it. The
 * four-argument bindHolder stores the comment, tweet and admin flag that the click handlers read,
 * and sets the content's bottom margin. A tap hands a CommentBean to CommentManager to start a
 * reply. A long press opens a sheet whose delete item leads through a confirm dialog to a network
 * delete, and a successful delete is broadcast through CommentCountManager. setFragmentManager
 * must be called before a long press, since the sheet is shown with that manager.
 */
package com.daltedex.smartdialer.hometown.holder;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.actionmanager.ContactManager;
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
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.param.TweetCommentDeleteParam;
import com.daltedex.smartdialer.retrofit.model.hometown.response.TweetCommentDeleteResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentBean;
import com.daltedex.smartdialer.touchlife.util.ResUtil;
import com.daltedex.battery.utils.DimentionUtil;
import com.daltedex.smartdialer.widget.TDialog;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class HolderTweetDetailChildItem extends HolderBase<TweetCommentBean> implements
        View.OnClickListener, View.OnLongClickListener, ISheetItemClickListener {

    private TextView tvContent;
    private TweetCommentBean mTweetCommentBean;
    /**
     * True when the viewer may delete any reply here; otherwise only the viewer's own replies
     * offer the delete sheet.
     */
    private boolean mIsAdmin;
    private TweetModel mTweetInfo;
    private FragmentManager mFragmentManager;
    private Context mContext;

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    public HolderTweetDetailChildItem(View itemView) {
        super(itemView);

        tvContent = (TextView) itemView.findViewById(R.id.holder_tweet_detail_comment_child_content);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        mContext = itemView.getContext();
    }

    /**
     * @param tweetCommentBean
     *          TweetCommentBean
     * @param tweetModel
     *          TweetModel
     * @param isAdmin
     *          boolean isAdmin
     * @param showBottomMargin
     *          boolean isShowBottomMargin
     */
    @Override
    public void bindHolder(TweetCommentBean tweetCommentBean, Object tweetModel, Object isAdmin, Object showBottomMargin) {
        super.bindHolder(tweetCommentBean, tweetModel, isAdmin, showBottomMargin);
        mTweetCommentBean = tweetCommentBean;
        mTweetInfo = (TweetModel)tweetModel;
        mIsAdmin = (boolean)isAdmin;
        // All three extra arguments are cast without checks: tweetModel must be a TweetModel, and
        // isAdmin and showBottomMargin must be non-null Booleans, or the casts throw.
        boolean isShowBottomMargin = (boolean) showBottomMargin;

        TLog.i(TAG, "bindHolder tweetCommentBean = [%s], mIsAdmin = [%b], isShowBottomMargin = [%b]", tweetCommentBean, mIsAdmin, isShowBottomMargin );

        // The content is parsed as HTML, so markup in it is rendered rather than shown as text.
        tvContent.setText(Html.fromHtml(tweetCommentBean.commentBean.content));

        // The cast requires the content view to sit in a FrameLayout. Both margin branches assign
        // a value, so a recycled view never keeps the margin of an earlier row.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) tvContent.getLayoutParams();
        if (isShowBottomMargin) {
            layoutParams.bottomMargin = DimentionUtil.getDimen(com.daltedex.battery.R.dimen.dimen_10);
        } else {
            layoutParams.bottomMargin = DimentionUtil.getDimen(com.daltedex.battery.R.dimen.dimen_0);
        }
        tvContent.setLayoutParams(layoutParams);
    }

    @Override
    public void bindHolder(TweetCommentBean tweetCommentBean, Object tweetModel, Object isAdmin) {
        // This overload passes only the comment to the base class and stores nothing. Clicks after
        // it use whatever the last four-argument bind left in the fields.
        super.bindHolder(tweetCommentBean);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The listener is attached to itemView, so this check only passes when the layout root
        // carries the holder_tweet_detail_comment_child_root id.
        if (id == R.id.holder_tweet_detail_comment_child_root) {
            //需要登录
            if (!AccountUtil.isLogged()) {
                AccountUtil.login(TPApplication.getAppContext(), TAG);
                return;
            }
            //需要完善资料
            if (HometownTweetManager.getInst().needCompleteProfile()) {
                HometownTweetManager.getInst().showDialog(mContext, ResUtil.getString(R.string.hometown_complete_profile_comment_hint_dialog_title));
                return;
            }

            //针对回复不能是自己的
            if (!TextUtils.equals(mTweetCommentBean.commentUser.userId, ContactManager.getInst().getHostUserId())) {
                CommentBean commentBean = new CommentBean();
                commentBean.mCommentId = mTweetCommentBean.commentBean.commentId;
                commentBean.mTweetId = mTweetInfo.tweet.id;
                commentBean.mCommentName = mTweetCommentBean.commentUser.nickName;
                commentBean.mFrom = "comment";
                TLog.i(TAG, "onClick commentBean=[%s]", commentBean);
                CommentManager.getInstance().notifyComment(commentBean);
            }

        }
    }

    private void deleteTweetComment(){
        // Only the positive button starts the delete, and both buttons dismiss the dialog.
        final TDialog dialog = TDialog.getDefaultDialog(mContext,2, ResUtil.getString(R.string.voip_outgoing_dialog_title), ResUtil.getString(R.string.delete_tweet_dialog_content));
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

    private void doDeleteTweetComment() {
        final TweetCommentDeleteParam tweetCommentDeleteParam = new TweetCommentDeleteParam();
        // The param is final so that onNext can report the same comment id once the response
        // arrives.
        tweetCommentDeleteParam.commentId = mTweetCommentBean.commentBean.commentId;
        // the holder may be bound to another comment by the time the answer arrives
        final String tweetId = mTweetInfo.tweet.id;

        NetHandler.getInst().deleteTweetComment(tweetCommentDeleteParam)
                .filter(new Func1<TweetCommentDeleteResponse, Boolean>() {
                    @Override
                    public Boolean call(TweetCommentDeleteResponse tweetCommentDeleteResponse) {
                        return tweetCommentDeleteResponse != null
                                && tweetCommentDeleteResponse.resultCode == NetHandler.RESULT_OK
                                && tweetCommentDeleteResponse.result != null;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TweetCommentDeleteResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; the user gets no message.
                        TLog.e(TAG, "deleteTweetComment onError=[%s]", e);
                        TLog.printStackTrace(e);
                    }

                    @Override
                    public void onNext(TweetCommentDeleteResponse tweetCommentDeleteResponse) {
                        TLog.i(TAG, "deleteTweetComment tweetCommentDeleteResponse=[%s]", tweetCommentDeleteResponse);

                        ToastUtil.showMessageInCenter(mContext, "删除成功！");
                        //刷新tweet评论列表即评论数
                        CommentCountManager.getInstance().notifyCommentCountChangeEvent(tweetCommentDeleteResponse.result.commentCount, tweetId);

                        // A second event names the action "delete" with the tweet id and the
                        // deleted comment id, and passes null for the last two arguments.
                        CommentCountManager.getInstance().notifyCommentEvent("delete", tweetId, tweetCommentDeleteParam.commentId, null, null);
                    }
                });
    }

    @Override
    public boolean onLongClick(View v) {
        TLog.i(TAG,"onLongClick mIsAdmin=[%b]", mIsAdmin);
        // Admins may delete any reply. Other viewers may delete only their own, matched by
        // comparing the commenter's user id with the host user id.
        if (mIsAdmin || TextUtils.equals(mTweetCommentBean.commentUser.userId, ContactManager.getInst().getHostUserId())) {
            final ArrayList<SheetItem> sheetItems = new ArrayList<>();
            // The sheet holds a single item, and its id 1 is what onSheetItemClick checks to start
            // the delete.
            sheetItems.add(new SheetItem(1, "删除"));

            SheetDialogFragment sheetDialogFragment = SheetDialogFragment.newInstance(sheetItems);
            sheetDialogFragment.setSheetItemClickListener(this);
            sheetDialogFragment.show(mFragmentManager, "sheet");
        }
        // Returning true consumes every long press, even when no sheet is shown, so Android does
        // not also deliver a click for it.
        return true;
    }

    @Override
    public void onSheetItemClick(SheetItem item) {
        if (item.id == 1) {
            deleteTweetComment();
        }
    }
}
