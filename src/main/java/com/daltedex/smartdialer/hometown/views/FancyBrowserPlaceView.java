/*
 * Builds one item of a full-screen video feed: a placeholder with a cover image, author info,
 * like, comment and follow widgets, and a comment entry. A shared player view is moved into this
 * item's container when it should play. bindPlace fills the static parts from a TweetModel.
 * bindPlayer takes the player from any previous parent, starts it and adds it here, registering
 * this view for its callbacks. Player callbacks then switch the cover, placeholder and spinner and
 * drive the progress bar. While attached, the view listens to singleton like, comment-count and
 * follow managers and patches its TweetModel when an event matches its tweet or author.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.account.AccountUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.hometown.commercial.interfaces.IAdCommentListener;
import com.daltedex.smartdialer.hometown.commercial.optimize.AbsAdOpt;
import com.daltedex.smartdialer.hometown.commercial.optimize.CommentAdOpt;
import com.daltedex.smartdialer.hometown.commercial.widget.AdCommentView;
import com.daltedex.smartdialer.hometown.fragments.VideoCommentContainerDialogFragment;
import com.daltedex.smartdialer.hometown.handler.CommentCountManager;
import com.daltedex.smartdialer.hometown.handler.CommentManager;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.handler.LikeManager;
import com.daltedex.smartdialer.hometown.interfaces.IFancyPlayerStateSync;
import com.daltedex.smartdialer.hometown.interfaces.IVideoPlayProgressCallback;
import com.daltedex.smartdialer.hometown.interfaces.IVideoStateHook;
import com.daltedex.smartdialer.hometown.module.CommentBean;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.presenter.VideoReadStatusPresenter;
import com.daltedex.smartdialer.hometown.utils.TaskRuleUtils;
import com.daltedex.smartdialer.listener.ICommentCountListener;
import com.daltedex.smartdialer.listener.IFollowStatusListener;
import com.daltedex.smartdialer.listener.ILikeStatusListener;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.voiceavtor.entrance.index.video.VideoCommentVisibleListener;

/**
 * One instance receives callbacks from the player, the ad view, the comment panel and three
 * managers. Its state lives in mTweetModel, set by bindPlace, and in mSourceType and
 * mFancyBrowserPlayerView, set by bindPlayer. Handlers that read mTweetModel expect bindPlace to
 * have run first.
 */
public class FancyBrowserPlaceView extends ConstraintLayout implements View.OnClickListener, IAdCommentListener, IFancyPlayerStateSync, IVideoPlayProgressCallback, IVideoStateHook, ICommentCountListener, IFollowStatusListener, ILikeStatusListener, VideoCommentVisibleListener {
    public static final String TAG = "FancyBrowserPlaceView";

    /**
     * Placeholder layer that stays visible until the first picture finishes loading or the video
     * starts rendering.
     */
    private View mPlace;
    private View mPlayIcon;
    private ImageView mCoverIv;
    private FrameLayout mContainer;

    /**
     * Supplied from outside and moved between items by bindPlayer; this field holds only the last
     * player bound here.
     */
    private FancyBrowserPlayerView mFancyBrowserPlayerView;

    /**
     * Assigned only in bindPlace; click handlers and manager callbacks dereference it and its
     * tweet and user.
     */
    private TweetModel mTweetModel;
    private ContactPhotoView mAvatar;
    private TextView mName;
    private ImageView mUserLevel;
    private TextView mContent;
    private LikeCountView mLikeCountView;
    private VideoCommentCountView mCommentCountView;
    private VideoCommentFollowView mFollowView;
    private TextView mCommentView;
    /**
     * Built in the constructor around the comment counter and a config key, and configured with
     * the ad model in isNeedOpt.
     */
    private AbsAdOpt mCommentAdOpt;
    private AdCommentView mAdCommentView;
    private ProgressBar mProgressBar;
    /**
     * mProgressBar shows playback position, while mProgress is the loading spinner hidden once
     * rendering starts or play resumes.
     */
    private ContentLoadingProgressBar mProgress;

    /**
     * Source type from bindPlayer; it picks the comment hint text and decides whether the comment
     * panel toggles looping.
     */
    private int mSourceType;

    public FancyBrowserPlaceView(Context context) {
        this(context, null);
    }

    public FancyBrowserPlaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated with this view as its root, so the findViewById calls below find
     * children of this ConstraintLayout. Both shorter constructors delegate here.
     */
    public FancyBrowserPlaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(com.zenvafen.matrix_battery.R.layout.layout_fancy_browser_video, this);
        setBackgroundColor(ContextCompat.getColor(context, com.daltedex.battery.R.color.black_transparency_100));
        mPlace = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_place);
        mPlayIcon = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_play_icon);
        mCoverIv = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_cover);
        mContainer = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_container);

        mAvatar = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_avatar);
        mName = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_name);
        mUserLevel = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_user_level);
        mContent = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_content);
        mLikeCountView = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_container_like);
        mCommentCountView = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_container_comment);
        mFollowView = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_follow);

        mCommentView = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_comment);
        // The optimizer wraps the comment counter view; isNeedOpt later gives it the loaded ad
        // model before execute.
        mCommentAdOpt = new CommentAdOpt(mCommentCountView, "hometown_comment_noah_ad");
        mCommentView.setOnClickListener(this);
        mCommentCountView.setOnClickListener(this);

        mAdCommentView = findViewById(com.zenvafen.matrix_battery.R.id.adCommentView);
        mUserLevel.setOnClickListener(this);
        mAdCommentView.setAdCommentListener(this);
        // Ad loading starts at construction; the result returns through onLoadAdListener, which
        // hides the comment entry when an ad exists.
        mAdCommentView.onDownloadAD();
        mAvatar.setOnClickListener(this);

        mProgressBar = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_progressbar);
        mProgress = findViewById(com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_progress);
        // Tints the spinner's indeterminate drawable by multiplying a grey over its colors.
        mProgress.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, com.daltedex.battery.R.color.grey_400), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The screen stays awake only while this view is shown, not for the whole app.
        setKeepScreenOn(true);
        // 点赞、评论、关注: on every attach, since a recycled item is detached and attached again
        FollowManager.getInstance().registerFollowStatusListener(this);
        LikeManager.getInstance().registerLikeStatusListener(this);
        CommentCountManager.getInstance().registerCommentCountListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 点赞、评论、关注
        FollowManager.getInstance().unRegisterFollowStatusListener(this);
        // These remove the listeners registered in onAttachedToWindow. Until the next attach the
        // view gets no like, comment or follow updates.
        LikeManager.getInstance().unRegisterLikeStatusListener(this);
        CommentCountManager.getInstance().unRegisterCommentCountListener(this);
    }

    /**
     * Order matters here. bind must run first so the player's callbacks point at this view. The
     * player must leave its old parent because a View can have only one parent, and addView throws
     * IllegalStateException otherwise.
     */
    public void bindPlayer(
            final TweetModel tweetModel,
            final FancyBrowserPlayerView fancyBrowserPlayerView,
            final VideoReadStatusPresenter presenter,
            final int sourceType
    ) {
        TLog.i(TAG, "bindPlayer : tweetModel=[%s]", tweetModel);
        mFancyBrowserPlayerView = fancyBrowserPlayerView;
        mSourceType = sourceType;
        // Resets playback progress so a recycled item does not show the previous video's position.
        mProgressBar.setProgress(0);
        fancyBrowserPlayerView.bind(tweetModel, this, this, this, presenter, sourceType);

        if (fancyBrowserPlayerView.getParent() != null) {
            ((ViewGroup) fancyBrowserPlayerView.getParent()).removeView(fancyBrowserPlayerView);
        }

        // The cover covers the container until onRenderingStart or onPlayResume hides it, so no
        // stale frame shows.
        mCoverIv.setVisibility(VISIBLE);
        fancyBrowserPlayerView.playVideo();

        // The player fills the container's width, wraps its height and is centred vertically.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        mContainer.addView(fancyBrowserPlayerView, lp);

        // The comment hint text depends on whether the source type is a sequence-playback one.
        if (SourceType.isNotSequencePlaybackType(mSourceType)) {
            mCommentView.setText("想说点啥...");
        } else {
            mCommentView.setText("抢首评，赢现金奖励～");
        }
    }

    /**
     * Caches the model and rebinds the like and comment counters. The user and tweet parts are
     * each guarded, so a model missing one leaves those views with whatever they showed before.
     */
    public void bindPlace(TweetModel tweetModel) {
        TLog.i(TAG, "bindPlace : tweetModel=[%s]", tweetModel);
        mTweetModel = tweetModel;

        mLikeCountView.bindLikeStatus(mTweetModel);
        mCommentCountView.bindComments(mTweetModel);

        if (mTweetModel.user != null) {
            mAvatar.setImage(mTweetModel.user.avatar);
            mName.setText(mTweetModel.user.nickName);
            Glide.with(getContext()).load(mTweetModel.user.userLevelPic).into(mUserLevel);
            mFollowView.bindFollowStatusAndUserInfo(mTweetModel.user.followed, mTweetModel.user.userId);
        }

        if (mTweetModel.tweet != null) {
            mContent.setText(mTweetModel.tweet.content);
        }

        // Both layers are shown again for a recycled item; only a successful cover load or
        // rendering hides the placeholder.
        mCoverIv.setVisibility(VISIBLE);
        mPlace.setVisibility(VISIBLE);

        if (mTweetModel != null
                && mTweetModel.tweet != null
                && mTweetModel.tweet.pictures != null
                && mTweetModel.tweet.pictures.size() > 0
                ) {
            // Only the first picture is used as cover. With Glide's DiskCacheStrategy.SOURCE the
            // original data is kept in the disk cache.
            Glide.with(getContext()).load(mTweetModel.tweet.pictures.get(0)).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new GlideDrawableImageViewTarget(mCoverIv) {
                @Override
                public void onLoadStarted(Drawable placeholder) {
                    super.onLoadStarted(placeholder);
                    TLog.d(TAG, "bindPlace onLoadStarted :");
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    TLog.w(TAG, "bindPlace onLoadFailed : load error !!! error=[%s]", e);
                }

                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    super.onResourceReady(resource, glideAnimation);
                    TLog.d(TAG, "bindPlace onResourceReady :");
                    mCoverIv.setImageDrawable(resource);
                    // The placeholder is hidden only on success; after onLoadFailed it stays
                    // visible until rendering starts.
                    mPlace.setVisibility(GONE);
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The comment entry and avatar branches first require
        // login; when logged out, they start login and do nothing else.
        switch (v.getId()) {
            case com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_container_comment:
                // The context is cast to AppCompatActivity, so the view must live in one. Passing
                // this lets opening and closing the panel reach onVideoCommentVisible.
                VideoCommentContainerDialogFragment.start((AppCompatActivity) getContext(), mTweetModel.tweet.id, this, mSourceType);
                StatRecorder.record("path_personal_video", "hometown_video_comment_click", mTweetModel.tweet.id);
                break;
            case com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_comment:
                if (!AccountUtil.isLogged()) {
                    AccountUtil.login(TPApplication.getAppContext(), TAG);
                    return;
                }
                // The bean carries only the tweet id and origin, with comment id and name left
                // null. CommentManager is notified before the input dialog opens.
                CommentBean commentBean = new CommentBean();
                commentBean.mCommentId = null;
                commentBean.mTweetId = mTweetModel.tweet.id;
                commentBean.mCommentName = null;
                commentBean.mFrom = "video_play";
                TLog.i(TAG, "bindHolder commentBean=[%s]", commentBean);
                CommentManager.getInstance().notifyComment(commentBean);
                inputComment();
                break;
            case com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_user_level:
                TaskRuleUtils.showTaskRulePage(getContext());
                break;
            case com.zenvafen.matrix_battery.R.id.layout_fancy_browser_video_avatar:
                if (!AccountUtil.isLogged()) {
                    AccountUtil.login(TPApplication.getAppContext(), TAG);
                    return;
                }
                HometownTweetManager.getInst().enterProfile(getContext(), mTweetModel.user.userId);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false while no ad model has loaded. Otherwise it hands the model and three config
     * keys to the optimizer and returns its execute result.
     */
    private boolean isNeedOpt() {
        if (mAdCommentView == null || mAdCommentView.getAdModel() == null) {
            return false;
        }
        mCommentAdOpt.setAdModel(mAdCommentView.getAdModel())
                .setBaiduKey("hometown_comment_force_ad_baidu")
                .setDancinciKey("hometown_comment_force_ad_davinci")
                .setTencentKey("hometown_comment_force_ad_tencent");
        return mCommentAdOpt.execute(null);
    }

    @Override
    public void onCommentEvent(String what, String tweetId, String to, String commentId, String content) {
    }

    /**
     * The dialog is not cancelable, so back presses and outside touches do not close it. Sending
     * trims the text: "  hi " publishes "hi", while "   " only shows a toast. A missing model
     * drops the text silently.
     */
    private void inputComment() {
        final VideoCommentDialog dialog = new VideoCommentDialog(((AppCompatActivity) getContext()), com.zenvafen.matrix_battery.R.style.BarrageDialog, this);
        dialog.setView(new EditText(getContext()));
        dialog.setCancelable(false);
        dialog.setSendClickListen(new VideoCommentDialog.SendClickListen() {
            @Override
            public void onSendClick(String text) {
                if (!TextUtils.isEmpty(text.trim())) {
                    if (mTweetModel == null) {
                        return;
                    } else {
                        HometownTweetManager.getInst().publishTweetComment(getContext(), mTweetModel.tweet.id, null, text.trim(), mSourceType);
                    }
                } else {
                    ToastUtil.showMessage(getContext(), "不能发送空白评论！");
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onLikeStatusChange(int likeStatus, int likeCounts, String tweetId) {
        if (TextUtils.equals(tweetId, mTweetModel.tweet.id)) {
            mTweetModel.tweet.likesCount = likeCounts;
            mTweetModel.tweet.liked = likeStatus;
            mLikeCountView.bindLikeStatus(mTweetModel);
        }
    }

    @Override
    public void onCommentChange(int commentCounts, String tweetId) {
        TLog.i(TAG, "onCommentChange commentCounts=[%d], tweetId=[%s], mTweetModel.tweet.id=[%s]", commentCounts, tweetId, mTweetModel.tweet.id);
        if (TextUtils.equals(tweetId, mTweetModel.tweet.id)) {
            mTweetModel.tweet.commentCount = commentCounts;
            mCommentCountView.bindComments(mTweetModel);
        }
    }

    @Override
    public void onFollowStatusChange(int followStatus, String userId) {
        // bindPlace allows a tweet without its user; no follow status to follow then
        if (mTweetModel.user == null) {
            return;
        }
        TLog.i(TAG, "onFollowStatusChange followStatus=[%d], userId=[%s], mTweetModel.user.userId=[%s]", followStatus, userId, mTweetModel.user.userId);
        // Matching is by user id, so every attached item by the same author updates its follow
        // state, not only this tweet's item.
        if (TextUtils.equals(userId, mTweetModel.user.userId)) {
            mTweetModel.user.followed = followStatus;
            mFollowView.refreshFollowStatus(followStatus);
        }
    }

    @Override
    public void onVideoCommentVisible(boolean isShow) {
        TLog.i(TAG, "onVideoCommentVisible : visible=[%b], mSourceType=[%d]", isShow, mSourceType);
        if (SourceType.isNotSequencePlaybackType(mSourceType)) {
            return;
        }
        if (mFancyBrowserPlayerView != null) {
            mFancyBrowserPlayerView.setLooping(isShow);
        }
    }

    @Override
    public void onProgress(float progress) {
        TLog.i(TAG, "onProgress : progress=[%s]", progress);
        mProgressBar.setProgress((int) (mProgressBar.getMax() * progress));
    }

    @Override
    public void onRenderingStart() {
        TLog.i(TAG, "onRenderingStart :");
        mProgress.setVisibility(GONE);
        mCoverIv.setVisibility(GONE);
        mPlace.setVisibility(GONE);
    }

    @Override
    public void onSurfaceDestroyed() {
        TLog.i(TAG, "onSurfaceDestroyed :");
        mCoverIv.setVisibility(VISIBLE);
    }

    @Override
    public void onPlayResume() {
        TLog.i(TAG, "onPlayResume :");
        mProgress.setVisibility(GONE);
        mCoverIv.setVisibility(GONE);
    }

    @Override
    public void onLoadAdListener(boolean isExist) {
        if (isExist) {
            mCommentView.setVisibility(INVISIBLE);
        } else {
            mCommentView.setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean isPlayIconVisible() {
        return mPlayIcon.getVisibility() == VISIBLE;
    }

    @Override
    public void setPlayIconVisibility(int visibility) {
        mPlayIcon.setVisibility(visibility);
    }
}
