/*
 * A singleton that carries out actions on tweets: each method either starts an activity or sends
 * one request through NetHandler on an io thread and handles the answer on the main thread.
 * Successful results are not kept here but broadcast, deletes to TweetManager, likes to
 * LikeManager and new comments to CommentCountManager, whose listeners update the screens. A
 * failure is logged and shown as a toast and broadcasts nothing. Toasts from callbacks use the
 * application context, which outlives the screen that asked.
 */
package com.daltedex.smartdialer.hometown.handler;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.profile.CompleteProfileActivity;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.CommentPublishResult;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.LikeResult;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.widget.TDialog;
import com.zenvafen.matrix_battery.R;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * What the user does to tweets: open an author's profile, view a picture, like, comment, delete;
 * each result goes to the managers that tell the screens.
 */
public class HometownTweetManager {
    private static final String TAG = "HometownTweetManager";
    private static final HometownTweetManager sInstance = new HometownTweetManager();

    public static HometownTweetManager getInst() {
        return sInstance;
    }

    public void enterProfile(Context context, String userId) {
        ProfileUtil.startPersonProfile(context, userId);
    }

    /**
     * Shows a picture (a URL, or a file of the device's media store) in the system's picture
     * viewer; from says which page asked.
     */
    public void doPreviewImage(Context context, String path, int from) {
        // The visit is recorded before the path is checked, so a picture that cannot be found is
        // counted as well.
        StatRecorder.record("path_hometown", "preview_image_from", from);
        // A path starting with "http", https included, goes to the viewer as it is; any other path
        // must be a file known to the media store, and path must not be null.
        Uri uri = path.startsWith("http") ? Uri.parse(path) : mediaStoreUri(context, path);
        if (uri == null) {
            ToastUtil.showMessage(context, "图片不存在");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*");
        // NEW_TASK lets a context that is not an activity start the viewer, and the read grant
        // lets the viewer open a media-store content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * Looks the file up by its DATA column; a match with id 42, for example, gives
     * EXTERNAL_CONTENT_URI with 42 appended. Only the first match is used, and no match or a null
     * cursor gives null, which the caller reports as a missing picture.
     */
    private static Uri mediaStoreUri(Context context, String path) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst()
                    ? ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)) : null;
        } finally {
            // Closing in finally releases the cursor on every path, including a throw while
            // reading.
            cursor.close();
        }
    }

    /**
     * Asks, then deletes the user's tweet at the server; the screens hear of it (action 1).
     */
    public void deleteTweet(final Context context, final TweetModel tweetModel) {
        final TDialog dialog = TDialog.getDefaultDialog(context, 2, context.getString(R.string.voip_outgoing_dialog_title),
                context.getString(R.string.delete_tweet_dialog_content));
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes at once; the answer comes later as a toast.
                dialog.dismiss();
                NetHandler.getInst().deleteTweet(tweetModel.tweet.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<BaseResponse<Object>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                TLog.printStackTrace(e);
                                ToastUtil.showMessage(TPApplication.getAppContext(), "删除失败，请重试");
                            }

                            @Override
                            public void onNext(BaseResponse<Object> response) {
                                // A response that arrives with a result code other than RESULT_OK
                                // is handled like an error: a toast and no broadcast.
                                if (response.resultCode != NetHandler.RESULT_OK) {
                                    ToastUtil.showMessage(TPApplication.getAppContext(), "删除失败，请重试");
                                    return;
                                }
                                ToastUtil.showMessageInCenter(TPApplication.getAppContext(), "删除成功！");
                                // Only a confirmed delete is broadcast, so screens drop the tweet
                                // only after the server has agreed.
                                TweetManager.getInstance().notifyTweetAction(TweetManager.ACTION_DELETE, tweetModel);
                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * Whether the signed-in user has to complete their profile before commenting.
     */
    public boolean needCompleteProfile() {
        UserMetaInfo info = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(ContactManager.getInst().getHostUserId());
        // When there is no meta info for the host user, nothing is required and commenting is
        // allowed.
        return info != null && info.isCompleteRequired();
    }

    /**
     * Asks the user to complete their profile, and opens the profile guide if they agree.
     */
    public void showDialog(final Context context, String title) {
        final TDialog dialog = TDialog.getDefaultDialog(context, 2, title, "完善头像和昵称，让老乡认识你");
        dialog.setPositiveBtnText("去完善");
        dialog.setOnPositiveBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // NEW_TASK lets a context that is not an activity open the profile guide.
                context.startActivity(CompleteProfileActivity.getStartIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        dialog.show();
    }

    /**
     * Likes (1) or unlikes (0) the tweet at the server; the screens hear the state and count it
     * answers.
     */
    public void likeTweet(final TweetModel tweetModel, int status) {
        // Screens hear the liked state and the count the server returns, not the status that was
        // sent; on failure nothing is broadcast and screens keep their previous state.
        NetHandler.getInst().likeTweet(tweetModel.tweet.id, status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LikeResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        ToastUtil.showMessage(TPApplication.getAppContext(), "操作失败，请重试");
                    }

                    @Override
                    public void onNext(LikeResult likeResult) {
                        LikeManager.getInstance().notifyLikeStatusChange(likeResult.liked, likeResult.likesCount, tweetModel.tweet.id);
                    }
                });
    }

    /**
     * Comments on the tweet (or replies to commentId) at the server; the screens hear the new
     * count and the comment.
     */
    public void publishTweetComment(Context context, final String tweetId, final String commentId, String text, int sourceType) {
        // A user who is not logged in is sent to log in, nothing is recorded or sent, and the
        // comment is not sent later on its own.
        if (!AccountUtil.isLogged()) {
            AccountUtil.login(context, TAG);
            return;
        }
        StatRecorder.record("path_hometown", "tweet_comment_source", sourceType);
        NetHandler.getInst().publishTweetComment(tweetId, commentId, text)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentPublishResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.printStackTrace(e);
                        ToastUtil.showMessage(TPApplication.getAppContext(), "评论失败，请重试");
                    }

                    @Override
                    public void onNext(CommentPublishResult result) {
                        // The count goes out first, then the "add" event, carrying commentId as
                        // the comment answered plus the server's new id and content. The video
                        // comment dialog, for one, sets its title from the count and then reloads
                        // on the event.
                        CommentCountManager.getInstance().notifyCommentCountChangeEvent(result.commentCount, tweetId);
                        CommentCountManager.getInstance().notifyCommentEvent("add", tweetId, commentId, result.commentId, result.content);
                    }
                });
    }
}
