/*
 * Shows the detail page of one hometown tweet: the author header, text that collapses to four
 * lines, a picture or a sized video player, the likers strip and an expandable list of comments
 * that pages in through a refresh layout. The arguments carry a wrapper with the detail result and
 * the first comment page. onCreateView reads them, initViews binds every view from that wrapper,
 * and a presenter later feeds further comment pages back through bindCommentData. The fragment
 * registers with the comment, tweet, comment count, follow and like managers and with the host
 * activity's touch dispatch, so changes made elsewhere update its model and views; onDestroy
 * removes these registrations. Inline video starts by itself only on Wi-Fi, and a tap on the frame
 * opens a separate video activity, after a network check dialog when mobile data is not allowed.
 */
package com.daltedex.smartdialer.hometown.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvafen.matrix_battery.R;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.ui.widgets.IconFontTextView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.baseutil.thread.BackgroundExecutor;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.hometown.FancyBrowserVideoActivity;
import com.daltedex.smartdialer.hometown.HometownTweetDetailActivity;
import com.daltedex.smartdialer.hometown.TweetLikesAllActivity;
import com.daltedex.smartdialer.hometown.adapter.HometownLikedAdapter;
import com.daltedex.smartdialer.hometown.adapter.TweetDetailCommentAdapter;
import com.daltedex.smartdialer.hometown.contract.TweetDetailContract;
import com.daltedex.smartdialer.hometown.event.PlayerStartEvent;
import com.daltedex.smartdialer.hometown.handler.CommentCountManager;
import com.daltedex.smartdialer.hometown.handler.CommentManager;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.hometown.handler.LikeManager;
import com.daltedex.smartdialer.hometown.handler.TweetManager;
import com.daltedex.smartdialer.hometown.interfaces.ICommentListener;
import com.daltedex.smartdialer.hometown.interfaces.INetworkCheckCallback;
import com.daltedex.smartdialer.hometown.interfaces.IRefreshDataHook;
import com.daltedex.smartdialer.hometown.interfaces.ITweetActionListener;
import com.daltedex.smartdialer.hometown.module.CommentBean;
import com.daltedex.smartdialer.hometown.module.SourceType;
import com.daltedex.smartdialer.hometown.module.TweetDetailAndCommentWrapper;
import com.daltedex.smartdialer.hometown.presenter.TweetDetailPresenter;
import com.daltedex.smartdialer.hometown.utils.VideoUtils;
import com.daltedex.smartdialer.hometown.views.CommentCountView;
import com.daltedex.smartdialer.hometown.views.CommentView;
import com.daltedex.smartdialer.hometown.views.CustomLinearLayoutManager;
import com.daltedex.smartdialer.hometown.views.FollowView;
import com.daltedex.smartdialer.hometown.views.LikeCountView;
import com.daltedex.smartdialer.hometown.views.ijkplayer.IjkVideoView;
import com.daltedex.smartdialer.hometown.views.ijkplayer.VideoStateListener;
import com.daltedex.smartdialer.listener.ICommentCountListener;
import com.daltedex.smartdialer.listener.IFollowStatusListener;
import com.daltedex.smartdialer.listener.ILikeStatusListener;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.pref.MemoryVariable;
import com.daltedex.smartdialer.retrofit.model.hometown.HometownTweetDetailResult;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.HometownTweetDetailCommentBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetCommentResultBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetDetailCommentUserBean;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetUserBean;
import com.daltedex.smartdialer.tools.RxBus;
import com.daltedex.smartdialer.touchlife.util.ResUtil;
import com.daltedex.smartdialer.usage.StatRecorder;
import com.daltedex.smartdialer.utils.NetworkUtil;
import com.daltedex.smartdialer.utils.ScreenSizeUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Acts as the view of the tweet detail contract and as listener for several managers.
 * onCommentChange, onCommentEvent, onLikeStatusChange and onFollowStatusChange compare an id
 * against this tweet or its author before touching the model; onCommentClicked and
 * onTweetActionChanged do not check the tweet.
 */
public class TweetDetailFragment extends BaseFragment implements View.OnClickListener, TweetDetailContract.ITweetDetailView,
        ICommentListener, INetworkCheckCallback, ITweetActionListener, ICommentCountListener, IFollowStatusListener, ILikeStatusListener {

    private static final String TAG = "TweetDetailFragment";

    /**
     * Video views: the player, the cover and blurred backdrop images, the loading spinner, the
     * play icon and the tappable frame.
     */
    private IjkVideoView mVideoPlayerView;
    private ImageView mPlayerBg, mPlayerBlur;
    private ProgressBar mLoadingProgressBar;
    private View mPlayerIcon, mPlayerFrame;

    private RecyclerView rvLiked; //点赞的人的列表
    private HometownLikedAdapter hometownLikedAdapter; //点赞的人的列表的Adapter
    private IconFontTextView btnLikedNext; //查看全部点赞人的按钮
    private TextView txtLikeNumber; //点赞人数文本
    private View rlLiked; //点赞人列表的容器

    private TextView mVideoDurationTv, mPlayCountTv;
    private ImageView mPlayCountIv;


    /**
     * Id from the arguments, used by the comment callbacks and for comment loading; the like
     * callback compares against mTweetModel.tweet.id instead.
     */
    private String mTweetId;
    /**
     * Source type from the arguments; it is passed to the comment input with each setCommentInfo
     * call and is checked when pinning the user's own first comment.
     */
    private int mSourceType;

    private CircleImageView mAvatar;
    private TextView mName, mAddress, mContent, mToggle;
    private ImageView mPicture;

    private TextView mDelete;

    private FollowView mFollowView;

    private LikeCountView mLikeCountView;
    private CommentCountView mCommentCountView;
    private CommentView mCommentView;

    private ExpandableListView mCommentExpandableListView;
    private TweetDetailCommentAdapter mTweetDetailCommentAdapter;

    /**
     * Wrapper from the arguments, holding the detail result and the first comment page; its detail
     * result is reused whenever the comment adapter gets fresh data.
     */
    private TweetDetailAndCommentWrapper mTweetDetailAndCommentWrapper;
    /**
     * Tweet and author taken from the detail result in bindTweetInfo. The like, follow and comment
     * callbacks write new counts and states into it, so it stays the page's current copy.
     */
    private TweetModel mTweetModel;

    private TweetDetailPresenter mTweetDetailPresenter;

    public static final int STATE_NOT_OVERFLOW = 0;  //没有超出限制
    public static final int STATE_COLLAPSED = 1;  //收起状态
    public static final int STATE_EXPANDED = 2;  //展开状态
    /**
     * Drives the toggle in onClick. It is set by the pre-draw check in bindTweetInfo once the
     * content's line count is known.
     */
    public int mTextState = STATE_NOT_OVERFLOW;

    /**
     * mIsLoading blocks a second load-more request until bindCommentData answers; mHasMoreData is
     * true when the last page's withoutData flag was 0.
     */
    private boolean mIsLoading, mHasMoreData;
    /**
     * Page index sent with the next load-more request: 1 after the first page is bound, then
     * raised by one for each appended page.
     */
    private int mStartNum;
    private RefreshLayout mRefreshLayout;
    private IRefreshDataHook mIRefreshDataHook;
    private Context mContext;

    /**
     * The bundle holds the serialized wrapper, the id and the source type, which onCreateView
     * reads back; the refresh hook is not put in the bundle but set on the field directly.
     */
    public static TweetDetailFragment newInstance(TweetDetailAndCommentWrapper tweetDetailAndCommentWrapper, String tweetId, IRefreshDataHook iRefreshDataHook, int sourceType) {
        Bundle args = new Bundle();
        args.putSerializable("tweet_detail", tweetDetailAndCommentWrapper);
        args.putString("tweet_id", tweetId);
        args.putInt("source_type", sourceType);
        TweetDetailFragment fragment = new TweetDetailFragment();
        fragment.mIRefreshDataHook = iRefreshDataHook;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_tweet_detail, container, false);
        // Arguments must be read before initViews, which binds the header, likers and comments
        // from this wrapper.
        mTweetDetailAndCommentWrapper = (TweetDetailAndCommentWrapper) getArguments().getSerializable("tweet_detail");
        mTweetId = getArguments().getString("tweet_id");
        mSourceType = getArguments().getInt("source_type");
        TLog.i(TAG, "onCreateView : mTweetDetailAndCommentWrapper=[%s], mTweetId=[%s]", mTweetDetailAndCommentWrapper, mTweetId);

        StatRecorder.record("path_hometown", "hometown_behaviour_2", "hometown_tweet_detail_page_show");
        initViews(view);

        // These listeners, the host activity's touch listener and the follow and like listeners
        // registered in bindTweetInfo are removed in onDestroy. The activity cast requires the
        // host to be a HometownTweetDetailActivity.
        CommentManager.getInstance().registerCommentListener(this);     // register
        TweetManager.getInstance().registerTweetActionListener(this);

        ((HometownTweetDetailActivity) getActivity()).registerMyTouchListener(myTouchListener);
        TweetManager.getInstance().registerTweetActionListener(this);

        CommentCountManager.getInstance().registerCommentCountListener(this);

        // The presenter reports back through this fragment as its view; bindTweetInfo and the
        // load-more listener create one themselves when the field is still null.
        mTweetDetailPresenter = new TweetDetailPresenter(this);
        return view;
    }

    /**
     * Order matters here: the views used by bindTweetInfo are looked up and mContext is set before
     * it runs, and the comment adapter is created before bindCommentData feeds it the first page.
     */
    private void initViews(View root) {
        mCommentView = (CommentView) root.findViewById(R.id.frag_tweet_detail_comment);
        mAvatar = (CircleImageView) root.findViewById(R.id.holder_avatar);
        mName = (TextView) root.findViewById(R.id.holder_name);
        mAddress = (TextView) root.findViewById(R.id.holder_address);
        mContent = (TextView) root.findViewById(R.id.holder_content);
        mToggle = (TextView) root.findViewById(R.id.holder_tv_toggle);
        mPicture = (ImageView) root.findViewById(R.id.holder_picture);
        mDelete = (TextView) root.findViewById(R.id.holder_delete);
        mFollowView = (FollowView) root.findViewById(R.id.holder_follow);
        mLikeCountView = (LikeCountView) root.findViewById(R.id.holder_like);
        mCommentCountView = (CommentCountView) root.findViewById(R.id.holder_comment);
        mCommentCountView.setOnClickListener(this);
        mVideoPlayerView = (IjkVideoView) root.findViewById(R.id.player);
        mPlayerBg = (ImageView) root.findViewById(R.id.bg_image);
        mPlayerFrame = root.findViewById(R.id.player_frame);
        mPlayerBlur = (ImageView) root.findViewById(R.id.blur_image);
        mLoadingProgressBar = (ProgressBar) root.findViewById(R.id.loading_view);
        mPlayerIcon = root.findViewById(R.id.player_icon);
        mVideoDurationTv = (TextView) root.findViewById(R.id.holder_tweet_detail_video_duration);
        mPlayCountIv = (ImageView) root.findViewById(R.id.holder_tweet_detail_video_play_count_icon);
        mPlayCountTv = (TextView) root.findViewById(R.id.holder_tweet_detail_video_play_count);

        // Set here because bindTweetInfo hands it to Glide a few lines below.
        mContext = root.getContext();
        mAvatar.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mPicture.setOnClickListener(this);
        mToggle.setOnClickListener(this);
        mPlayerFrame.setOnClickListener(this);

        bindTweetInfo(mTweetDetailAndCommentWrapper.detailResult);

        txtLikeNumber = root.findViewById(R.id.txt_like_number);
        rvLiked = root.findViewById(R.id.rv_liked);
        rlLiked = root.findViewById(R.id.rl_liked);
        btnLikedNext = root.findViewById(R.id.btn_like_next);

        // Each liker item gets a right gap; see SimplePaddingDecoration.
        rvLiked.addItemDecoration(new SimplePaddingDecoration(rvLiked.getContext()));
        hometownLikedAdapter = new HometownLikedAdapter();
        // Formats the tweet's like count into the resource pattern; onLikeStatusChange rewrites it
        // with each new count.
        txtLikeNumber.setText(String.format(ResUtil.getString(R.string.hometown_like_number), mTweetDetailAndCommentWrapper.detailResult.tweetInfo.tweet.likesCount));
        bindLikedViewData();

        mCommentExpandableListView = (ExpandableListView) root.findViewById(R.id.holder_tweet_header_expandableListView);
        mRefreshLayout = (RefreshLayout) root.findViewById(R.id.refreshLayout);
        // Pull-to-refresh and over-scroll drag are off, so only load-more at the bottom is used.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setEnableOverScrollDrag(false);
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                TLog.i(TAG, "=========== load more =========");
                // Requests a page only when the last page said more exists and no request is in
                // flight; mIsLoading is cleared again in bindCommentData.
                if (mHasMoreData && !mIsLoading) {
                    if (mTweetDetailPresenter == null) {
                        mTweetDetailPresenter = new TweetDetailPresenter(TweetDetailFragment.this);
                    }
                    mTweetDetailPresenter.loadMoreData(mTweetId, mStartNum);
                    mIsLoading = true;
                }
            }
        });

        // Removes the default group arrow; groups are opened in code by expandAll instead.
        mCommentExpandableListView.setGroupIndicator(null);
        mTweetDetailCommentAdapter = new TweetDetailCommentAdapter(getActivity());
        mTweetDetailCommentAdapter.setFragmentManager(getFragmentManager());
        mCommentExpandableListView.setAdapter(mTweetDetailCommentAdapter);

        // The first comment page comes from the arguments, so it is bound as a first fetch, which
        // sets mStartNum to 1.
        bindCommentData(mTweetDetailAndCommentWrapper.tweetCommentResult, true);
    }

    /**
     * Opens every group the adapter reports; it runs at the end of each bindCommentData call so
     * newly bound groups show their children too.
     */
    private void expandAll() {
        for (int i = 0; i < mTweetDetailCommentAdapter.getGroupCount(); i++) {
            mCommentExpandableListView.expandGroup(i);
        }
    }

    /**
     * Returns early on a null result, leaving mTweetModel null. Otherwise it fills the author
     * header, picks the video or picture layout by tweet type, binds the counters, sets up the
     * collapsible text and the comment input, registers the follow, like and comment count
     * listeners and, for a video, starts playback on Wi-Fi.
     */
    private void bindTweetInfo(HometownTweetDetailResult hometownTweetDetailResult) {
        TLog.i(TAG, "bindTweetInfo hometownTweetDetailResult is [%s]", hometownTweetDetailResult);
        if (hometownTweetDetailResult == null) {
            return;
        }
        mTweetModel = hometownTweetDetailResult.tweetInfo;
        mFollowView.bindFollowStatusAndUserInfo(mTweetModel.user.followed, mTweetModel.user.userId);
        mFollowView.setTweetModel(mTweetModel);
        mFollowView.setFromSource(2);
        Glide.with(mContext).load(mTweetModel.user.avatar)
                .placeholder(com.daltedex.walkietalkie.R.drawable.chat_group_packet_avatar_default).dontAnimate().into(mAvatar);
        mName.setText(mTweetModel.user.nickName);
        mAddress.setText(mTweetModel.user.hometowns);

        TLog.i(TAG, "current bean type : " + mTweetModel.tweet.type);
        // Type 2 takes the video path: the picture is hidden and the frame shows a spinner until
        // playback renders or the Wi-Fi check below swaps it for the play icon.
        if (mTweetModel.tweet.type == 2) {
            mPicture.setVisibility(View.GONE);
            mPlayerFrame.setVisibility(View.VISIBLE);
            mPlayerIcon.setVisibility(View.GONE);
            mLoadingProgressBar.setVisibility(View.VISIBLE);
            loadVideoInfo();
        } else {
            // Sizes the picture from its stored dimensions before the first picture is loaded into
            // it.
            resizeImage();
            mPlayerFrame.setVisibility(View.GONE);
            mPicture.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(mTweetModel.tweet.pictures.get(0)).diskCacheStrategy(DiskCacheStrategy.SOURCE).centerCrop().into(mPicture);
        }

        mLikeCountView.bindLikeStatus(mTweetModel);
        mCommentCountView.bindComments(mTweetModel);
        mDelete.setVisibility(mTweetModel.user.isShowDelete() ? View.VISIBLE : View.INVISIBLE);
        // Null last online time and distance become empty strings in the shared model.
        if (mTweetModel.user.lastOnlineTime == null) {
            mTweetModel.user.lastOnlineTime = "";
        }
        if (mTweetModel.user.distance == null) {
            mTweetModel.user.distance = "";
        }

        // The line count is only known after layout, so a one-shot pre-draw listener checks it.
        // More than four lines clamps to four and shows the toggle as collapsed, e.g. six lines
        // gives STATE_COLLAPSED; four or fewer hides the toggle.
        mContent.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed first so the check runs once. On every later draw it would clamp the
                // text again, e.g. an expanded six-line text would fall back to four.
                mContent.getViewTreeObserver().removeOnPreDrawListener(this);
                if (mContent.getLineCount() > 4) {
                    mContent.setMaxLines(4);
                    mToggle.setVisibility(View.VISIBLE);
                    mTextState = STATE_COLLAPSED;
                } else {
                    mToggle.setVisibility(View.GONE);
                    mTextState = STATE_NOT_OVERFLOW;

                }
                // Returning true lets this frame draw.
                return true;
            }
        });
        mVideoDurationTv.setText(VideoUtils.durationToStr(mTweetModel.tweet.video.duration));
        mPlayCountTv.setText(getPlayCount(mTweetModel.tweet.video.playCount));

        // Unlimited lines are set before the text so the pre-draw check sees the full line count
        // rather than a clamp left from an earlier bind.
        mContent.setMaxLines(Integer.MAX_VALUE);
        mContent.setText(mTweetModel.tweet.content);

        // Default input target is the tweet itself: no comment id or name, with source
        // detail_info.
        CommentBean bean = new CommentBean();
        bean.mCommentId = null;
        bean.mTweetId = mTweetModel.tweet.id;
        bean.mCommentName = null;
        bean.mFrom = "detail_info";
        TLog.i(TAG, "bindTweetInfo commentBean=[%s]", bean);

        if (bean == null) {
            return;
        }
        // With detail_info as the source this never opens the keyboard; the same rule in
        // onCommentClicked opens it for targets from other sources.
        if (!TextUtils.equals("detail_info", bean.mFrom)) {
            mCommentView.doShowKeyboard();
        }
        mCommentView.setCommentInfo(bean, mSourceType);
        FollowManager.getInstance().registerFollowStatusListener(this);
        LikeManager.getInstance().registerLikeStatusListener(this);
        CommentCountManager.getInstance().registerCommentCountListener(this);

        // Without Wi-Fi the spinner gives way to the play icon and cover, so playback waits for a
        // tap on the frame.
        if (mTweetModel.tweet.type == 2) {
            if (NetworkUtil.isWifi()) {
                playVideo();
            } else {
                mLoadingProgressBar.setVisibility(View.GONE);
                mPlayerIcon.setVisibility(View.VISIBLE);
                mPlayerBg.setVisibility(View.VISIBLE);
            }
            if (mTweetDetailPresenter == null) {
                mTweetDetailPresenter = new TweetDetailPresenter(this);
            }
            // controlVideo(boolean) below is this fragment's side of the presenter contract and
            // pauses the player when given true.
            mTweetDetailPresenter.controlVideo();
        }
    }

    /**
     * 格式化播放数,若超过10000，则以**W的形式显示,若小于10000，则正常显示
     */
    private String getPlayCount(int playCount) {
        // Above 10000 the count is divided by 10000 and shown with one decimal plus W, e.g. 25000
        // gives 2.5W. Exactly 10000 is not above, so it prints as 10000.
        if (playCount > 10000) {
            DecimalFormat df = new DecimalFormat("0.0");
            return df.format(playCount / 10000.0f) + "W";
        } else {
            return playCount + "";
        }
    }

    /**
     * Returns without sizing when there is no tweet or no picture. Otherwise it loads the blurred
     * and cover images and fits the frame to the screen width by the first picture's aspect ratio.
     */
    private void loadVideoInfo() {
        if (mTweetModel.tweet == null || mTweetModel.tweet.pictures == null || mTweetModel.tweet.pictures.size() < 1) {
            return;
        }

        int screenWidth = ScreenSizeUtil.getScreenSize().widthPixels;
        RelativeLayout.LayoutParams frameRl = (RelativeLayout.LayoutParams) mPlayerFrame.getLayoutParams();
        RelativeLayout.LayoutParams bgRl = (RelativeLayout.LayoutParams) mPlayerBg.getLayoutParams();
        RelativeLayout.LayoutParams videoRl = (RelativeLayout.LayoutParams) mVideoPlayerView.getLayoutParams();
        Glide.with(TPApplication.getAppContext()).load(mTweetModel.tweet.blurPictures.get(0)).into(mPlayerBlur);
        Glide.with(TPApplication.getAppContext()).load(mTweetModel.tweet.pictures.get(0)).into(mPlayerBg);

        int width = mTweetModel.tweet.picturesWidth.get(0);
        int height = mTweetModel.tweet.picturesHeight.get(0);
        TLog.d(TAG, "loadVideoInfo 1 : width=[%d], height=[%d], screenWidth=[%d]", width, height, screenWidth);
        // Landscape keeps full width and scales the height, e.g. screen 1080 and 1920x1080 gives
        // 1080*1080/1920 = 607 in integer math. Portrait or square uses a square frame of screen
        // width with the cover and video narrowed, e.g. 720x1280 gives width 607.
        if (width > height) {
            frameRl.height = screenWidth * height / width;
            bgRl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            videoRl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            frameRl.height = screenWidth;
            bgRl.width = screenWidth * width / height;
            videoRl.width = screenWidth * width / height;
            TLog.d(TAG, "loadVideoInfo 2 : bgRl.width=[%d], videoRl.width=[%d], screenWidth=[%d]", bgRl.width, videoRl.width, screenWidth);
        }
    }

    /**
     * Scales the stored picture size by screen density into pixels, then applies fixed bounds. A
     * scaled width or height of zero or below leaves the layout as it is.
     */
    private void resizeImage() {
        float density = TPApplication.getAppContext().getResources().getDisplayMetrics().density;
        int width = (int) (density * mTweetModel.tweet.picturesWidth.get(0));
        int height = (int) (density * mTweetModel.tweet.picturesHeight.get(0));
        int minWidth = 300;
        int maxHeight = 533;
        if (width <= 0 || height <= 0) {
            return;
        }
        TLog.d(TAG, "resizeImage width=[%d], height=[%d]", width, height);

        // Taller than twice the width gets a fixed 300 by 533, e.g. density 3 and 100x300 gives
        // 300x900, which counts as long.
        if (height > width * 2) {
            // 如果是长图，则宽高固定为minWidth和maxHeight
            TLog.d(TAG, "long image hit");
            width = minWidth;
            height = maxHeight;
        } else if (width <= height * 2) {
            // 如果是普通图片，高度不足时等比例放大，高固定为minWidth
            TLog.d(TAG, "normal image hit");
            // Otherwise, when the image is not wider than twice its height, a height under 300 is
            // raised to 300 and the width scaled, e.g. 200x240 becomes 250x300. Wider images skip
            // both branches and keep their scaled size.
            if (height < minWidth) {
                TLog.d(TAG, "normal image too narrow hit");
                width = minWidth * width / height;
                height = minWidth;
            }
        }

        // Writes the result back so the view is laid out at the new size.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPicture.getLayoutParams();
        params.height = height;
        params.width = width;
        mPicture.setLayoutParams(params);
    }

    /**
     * Sets up the horizontal likers strip. The container is hidden when the detail result has no
     * likers and is shown again by doLiked.
     */
    private void bindLikedViewData() {
        rvLiked.setLayoutManager(new CustomLinearLayoutManager(rvLiked.getContext(), CustomLinearLayoutManager.HORIZONTAL, false));
        rvLiked.setItemAnimator(new DefaultItemAnimator());
        // Nested scrolling is off so the strip takes no part in the page's vertical scroll.
        rvLiked.setNestedScrollingEnabled(false);
        rvLiked.setAdapter(hometownLikedAdapter);
        hometownLikedAdapter.setData(mTweetDetailAndCommentWrapper.detailResult.likedUserBeanList);
        rlLiked.setVisibility(hometownLikedAdapter.getItemCount() == 0 ? View.GONE : View.VISIBLE);
        btnLikedNext.setOnClickListener(this);
    }

    /**
     * Removes the registrations made in onCreateView and bindTweetInfo and lets the presenter drop
     * its subscriptions.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TLog.i(TAG, "onDestroy :");

        CommentManager.getInstance().unRegisterCommentListener(this);   // unregister
        TweetManager.getInstance().unRegisterTweetActionListener(this);
        CommentCountManager.getInstance().unRegisterCommentCountListener(this);
        FollowManager.getInstance().unRegisterFollowStatusListener(this);
        LikeManager.getInstance().unRegisterLikeStatusListener(this);
        ((HometownTweetDetailActivity) getActivity()).unRegisterMyTouchListener(myTouchListener);
        if (mTweetDetailPresenter != null) {
            mTweetDetailPresenter.unSubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TLog.i(TAG, "onResume 1 :");

        // Runs only for a video tweet whose player view exists.
        if (mTweetModel != null && mTweetModel.tweet != null && mTweetModel.tweet.type == 2 && mVideoPlayerView != null) {
            TLog.i(TAG, "onResume 2 :");

            // A visible play icon means playback waits for a tap, so nothing is resumed then, nor
            // when the device is off Wi-Fi.
            if (mPlayerIcon.getVisibility() == View.VISIBLE || !NetworkUtil.isWifi()) {
                TLog.i(TAG, "onResume : play icon is show !");
                return;
            }

            int state = mVideoPlayerView.getState();
            TLog.i(TAG, "onResume 3 : state=[%d]", state);
            // Only a paused player is resumed. Any other state is left as it is.
            if (mVideoPlayerView.getState() != IjkVideoView.STATE_PAUSED) {
                return;
            }

            // After resuming, the cover, picture and play icon are hidden so the video shows.
            mVideoPlayerView.resume();
            mPlayerBg.setVisibility(View.GONE);
            mPicture.setVisibility(View.GONE);
            mPlayerIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Calls release(true) before play so the view starts from the new URL. The callbacks then
     * switch the cover, spinner and icon and record play statistics.
     */
    private void playVideo() {
        TLog.i(TAG, "playVideo :");
        mVideoPlayerView.release(true);
        mVideoPlayerView.play(mTweetModel.tweet.video.url, new VideoStateListener() {
            @Override
            public void onRenderingStart() {
                TLog.i(TAG, "playVideo : onRenderingStart");
                // First frame rendered: the loading overlays go away and a play is recorded with
                // the video URL.
                mLoadingProgressBar.setVisibility(View.GONE);
                mPlayerIcon.setVisibility(View.GONE);
                mPlayerBg.setVisibility(View.GONE);
                StatRecorder.record("path_personal_video", "hometown_video_play", mTweetModel.tweet.video.url);
            }

            @Override
            public void onCompletion() {
                TLog.i(TAG, "playVideo : onCompletion");
                // A full play is recorded apart from the start event, with the same URL.
                StatRecorder.record("path_personal_video", "hometown_video_full_play", mTweetModel.tweet.video.url);
            }

            @Override
            public void onSurfaceDestroyed() {
                TLog.i(TAG, "playVideo : onSurfaceDestroyed");
                // Surface gone: the cover returns, and the play icon shows only off Wi-Fi, which
                // matches the onResume rule that a visible icon blocks auto-resume.
                mPlayerBg.setVisibility(View.VISIBLE);
                if (NetworkUtil.isWifi()) {
                    mPlayerIcon.setVisibility(View.GONE);
                } else {
                    mPlayerIcon.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                // Looping makes the video repeat for as long as the page plays it.
                iMediaPlayer.setLooping(true);
                TLog.i(TAG, "playVideo : onPrepared");
            }

            @Override
            public void onSeekRenderingStart() {
                TLog.i(TAG, "playVideo : onSeekRenderingStart");
            }

            @Override
            public boolean onError(int what, int extra) {
                TLog.i(TAG, "playVideo : onError");
                return false;
            }

            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        TLog.i(TAG, "onPause :");
        // Posts a PlayerStartEvent with true on the bus each time the fragment pauses.
        stopList();
    }

    @Override
    public void onCommentChange(int commentNumber, String tweetId) {
        // Keeps the model's comment count in step with the number reported for this tweet.
        if (TextUtils.equals(tweetId, mTweetId)) {
            mTweetModel.tweet.commentCount = commentNumber;
            mCommentCountView.bindComments(mTweetModel);
        }
    }

    @Override
    public void onCommentEvent(String what, String tweetId, String to, final String commentId, final String content) {
        // Events of other tweets are ignored. Every event of this tweet resets the input target
        // to the tweet itself, so a reply target chosen earlier is dropped.
        if (!TextUtils.equals(tweetId, mTweetId)) {
            return;
        }
        CommentBean bean = new CommentBean();
        bean.mCommentId = null;
        bean.mTweetId = mTweetModel.tweet.id;
        bean.mCommentName = null;
        bean.mFrom = "detail_info";
        mCommentView.setCommentInfo(bean, mSourceType);

        // A new top-level comment, an add with no reply target, is inserted locally; replies and
        // other events reload the comments through the presenter.
        if (TextUtils.equals(what, "add") && to == null) {
            final TweetCommentBean tweetCommentBean = new TweetCommentBean();
            final HometownTweetDetailCommentBean hometownTweetDetailCommentBean = new HometownTweetDetailCommentBean();
            final TweetDetailCommentUserBean tweetDetailCommentUserBean = new TweetDetailCommentUserBean();

            // The host user's meta info is looked up on the io executor, turned into the comment's
            // user and combined with the text, id and current time; the result is added to the
            // adapter on the main thread. A failing lookup only logs.
            Observable.just("").map(new Func1<String, UserMetaInfo>() {
                @Override
                public UserMetaInfo call(String s) {
                    return UserMetaInfoManager.getInst().getUserMetaInfoByUserId(ContactManager.getInst().getHostUserId());
                }
            }).map(new Func1<UserMetaInfo, TweetDetailCommentUserBean>() {
                @Override
                public TweetDetailCommentUserBean call(UserMetaInfo userMetaInfo) {
                    tweetDetailCommentUserBean.avatar = userMetaInfo.userAvatarPath;
                    tweetDetailCommentUserBean.nickName = userMetaInfo.userNickname;
                    tweetDetailCommentUserBean.userId = userMetaInfo.userId;
                    TLog.i(TAG, "onCommentChange tweetDetailCommentUserBean = [%s]", tweetDetailCommentUserBean);
                    return tweetDetailCommentUserBean;
                }
            }).map(new Func1<TweetDetailCommentUserBean, TweetCommentBean>() {
                @Override
                public TweetCommentBean call(TweetDetailCommentUserBean tweetDetailCommentUserBean) {
                    hometownTweetDetailCommentBean.content = content;
                    hometownTweetDetailCommentBean.commentId = commentId;
                    hometownTweetDetailCommentBean.createAtTimestamp = System.currentTimeMillis();
                    // 将自己评论的置顶
                    if (mTweetDetailAndCommentWrapper.tweetCommentResult.tweetCommentBeanList.size() == 0 && mSourceType == SourceType.TWEET_LIST) {
                        hometownTweetDetailCommentBean.isFirst = true;
                    }
                    TLog.i(TAG, "onCommentChange hometownTweetDetailCommentBean = [%s]", hometownTweetDetailCommentBean);
                    tweetCommentBean.commentUser = tweetDetailCommentUserBean;
                    tweetCommentBean.commentBean = hometownTweetDetailCommentBean;
                    return tweetCommentBean;
                }
            }).subscribeOn(BackgroundExecutor.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<TweetCommentBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    TLog.i(TAG, "onCommentChange onError e = [%s]", e);
                }

                @Override
                public void onNext(TweetCommentBean tweetCommentBean) {
                    TLog.i(TAG, "onCommentChange tweetCommentBean = [%s]", tweetCommentBean);
                    mTweetDetailCommentAdapter.addSelfComment(tweetCommentBean);
                }
            });
        } else {
            if (mTweetDetailPresenter == null) {
                mTweetDetailPresenter = new TweetDetailPresenter(this);
            }
            mTweetDetailPresenter.loadComments(mTweetId, null);
        }
    }

    @Override
    public void onCommentClicked(CommentBean commentBean) {
        TLog.i(TAG, "onCommentClicked commentBean=[%s]", commentBean);
        if (commentBean == null) {
            return;
        }

        if (!TextUtils.equals("detail_info", commentBean.mFrom)) {
            mCommentView.doShowKeyboard();
        }
        mCommentView.setCommentInfo(commentBean, mSourceType);
    }

    @Override
    public void onTweetActionChanged(int actionType, TweetModel tweetModel) {
        // A deleted tweet closes the hosting activity. Other types are ignored.
        if (actionType == TweetManager.ACTION_DELETE) {
            getActivity().finish();
        }
    }

    private void stopList() {
        TLog.i(TAG, "stop list");
        RxBus.getIns().post(new PlayerStartEvent(true));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.holder_avatar:
                HometownTweetManager.getInst().enterProfile(mContext, mTweetModel.user.userId);
                break;
            // Switches between collapsed at four lines and expanded with the matching label; in
            // STATE_NOT_OVERFLOW nothing changes.
            case R.id.holder_tv_toggle:
                if (mTextState == STATE_COLLAPSED) {
                    mContent.setMaxLines(Integer.MAX_VALUE);
                    mToggle.setText("收起全文");
                    mTextState = STATE_EXPANDED;
                } else if (mTextState == STATE_EXPANDED) {
                    mContent.setMaxLines(4);
                    mToggle.setText("展开全文");
                    mTextState = STATE_COLLAPSED;
                }
                break;
            case R.id.holder_picture:
                // Previews the first original picture.
                HometownTweetManager.getInst().doPreviewImage(mContext, mTweetModel.tweet.originPictures.get(0), SourceType.TWEET_DETAIL);
                break;
            case R.id.player_frame:
                // Mobile data needs the stored permission; otherwise a network check dialog is
                // added, whose answer comes back through onNetworkCheckResult.
                // commitAllowingStateLoss lets the dialog be added even after state has been
                // saved.
                if (NetworkUtil.isWifi() || MemoryVariable.IS_ALLOW_USE_MOBILE_FLOW_PLAY_VIDEO) {
                    startPlayVideo();
                } else {
                    NetworkCheckDialogFragment networkCheckDialogFragment = NetworkCheckDialogFragment.newInstance(this);
                    getChildFragmentManager().beginTransaction()
                            .add(networkCheckDialogFragment, NetworkCheckDialogFragment.class.getSimpleName()).commitAllowingStateLoss();
                }
                break;
            case R.id.btn_like_next:
                TweetLikesAllActivity.start(v.getContext(), mTweetDetailAndCommentWrapper.detailResult.tweetInfo.tweet.id);
                StatRecorder.record("path_hometown", "hometown_behaviour_2", "view all liked user click");
                break;
            case R.id.holder_delete:
                HometownTweetManager.getInst().deleteTweet(mContext, mTweetModel);
                break;
            case R.id.holder_comment:
                // Commenting needs a complete profile; otherwise a hint dialog is shown and
                // nothing is broadcast.
                if (HometownTweetManager.getInst().needCompleteProfile()) {
                    HometownTweetManager.getInst()
                            .showDialog(mContext, ResUtil.getString(R.string.hometown_complete_profile_comment_hint_dialog_title));
                    return;
                }
                // Unlike the default input target, this bean carries the author's name and the
                // source detail_btn and is broadcast through CommentManager. Its detail_btn source
                // is what makes onCommentClicked open the keyboard when this bean reaches it.
                CommentBean commentBean = new CommentBean();
                commentBean.mCommentId = null;
                commentBean.mTweetId = mTweetModel.tweet.id;
                commentBean.mCommentName = mTweetModel.user.nickName;
                commentBean.mFrom = "detail_btn";
                TLog.i(TAG, "onClick commentBean=[%s]", commentBean);
                CommentManager.getInstance().notifyComment(commentBean);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetworkCheckResult(boolean isSuccess) {
        if (isSuccess) {
            startPlayVideo();
        }
    }

    private void startPlayVideo() {
        // Starts the activity from the application context with this model, as opened from a tweet's detail.
        FancyBrowserVideoActivity.start(TPApplication.getAppContext(), mTweetModel, SourceType.TWEET_DETAIL);
    }

    @Override
    public void onLikeStatusChange(int status, int count, String tweetId) {
        TLog.i(TAG, "on like status changed : " + count + " ||| " + status);
        // Like count, like state and the likers strip are changed only for this tweet's id.
        if (TextUtils.equals(tweetId, mTweetModel.tweet.id)) {
            mTweetModel.tweet.likesCount = count;
            mTweetModel.tweet.liked = status;
            mLikeCountView.bindLikeStatus(mTweetModel);
            txtLikeNumber.setText(String.format(ResUtil.getString(R.string.hometown_like_number), count));
            // Status 0 means unliked and removes the user from the strip; any other value adds the
            // user.
            if (status == 0) {
                doCancelLiked();
            } else {
                doLiked();
            }
        }
    }

    /**
     * 点赞后执行的动作
     */
    private void doLiked() {
        // Shows the strip and adds the current user once; containsUserInfo stops a duplicate when
        // the event repeats, and the strip scrolls back to its start.
        if (rlLiked != null) {
            rlLiked.setVisibility(View.VISIBLE);
            TweetUserBean tweetUserBean = getSelfUserBean();
            if (!hometownLikedAdapter.containsUserInfo(tweetUserBean)) {
                hometownLikedAdapter.addNewLikedTweetUser(tweetUserBean);
                rvLiked.scrollToPosition(0);
            }
        }
    }

    /**
     * Removes the current user when present and hides the strip once it is empty, e.g. on a tweet
     * whose only liker was this user.
     */
    private void doCancelLiked() {
        if (rlLiked != null) {
            TweetUserBean tweetUserBean = getSelfUserBean();
            if (hometownLikedAdapter.containsUserInfo(tweetUserBean)) {
                hometownLikedAdapter.removeLikedTweetUser(tweetUserBean);
                if(hometownLikedAdapter.getItemCount() == 0){
                    rlLiked.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds a bean with the host user id and avatar, used to match and insert the user in the
     * likers adapter; the meta info lookup runs on the caller's thread.
     */
    private TweetUserBean getSelfUserBean() {
        TweetUserBean tweetUserBean = new TweetUserBean();
        tweetUserBean.userId = ContactManager.getInst().getHostUserId();
        tweetUserBean.avatar = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(tweetUserBean.userId).userAvatarPath;
        return tweetUserBean;
    }

    @Override
    public void onFollowStatusChange(int status, String userId) {
        // Only follow changes for the tweet's author are applied: the view is refreshed and the
        // model's followed flag updated.
        if (TextUtils.equals(userId, mTweetModel.user.userId)) {
            if (mFollowView != null) {
                mFollowView.refreshFollowStatus(status);
                mTweetModel.user.followed = status;
            }
        }
    }

    @Override
    public void bindCommentData(TweetCommentResultBean tweetCommentResultBean, boolean isFirstFetch) {
        TLog.i(TAG, "isFirstFetch = [%b], tweetCommentResult = [%s]", isFirstFetch, tweetCommentResultBean);
        mIsLoading = false;
        mHasMoreData = tweetCommentResultBean.withoutData == 0;
        TLog.i(TAG, "mStartNum = [%d], mHasMoreData = [%b]", mStartNum, mHasMoreData);
        if (!mHasMoreData) {
            mRefreshLayout.setNoMoreData(true);
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            mRefreshLayout.setNoMoreData(false);
            mRefreshLayout.finishLoadMore();
        }
        // A first fetch replaces the adapter's data with a new wrapper holding the current detail
        // result and sets mStartNum to 1. Later pages are appended and advance it, e.g. a
        // load-more sent with 1 answers and makes it 2.
        if (isFirstFetch) {
            TweetDetailAndCommentWrapper tweetDetailAndCommentWrapper = new TweetDetailAndCommentWrapper();
            tweetDetailAndCommentWrapper.detailResult = mTweetDetailAndCommentWrapper.detailResult;
            tweetDetailAndCommentWrapper.tweetCommentResult = tweetCommentResultBean;
            mTweetDetailCommentAdapter.setData(tweetDetailAndCommentWrapper);
            mStartNum = 1;
        } else {
            mStartNum++;
            mTweetDetailCommentAdapter.appendCommentList(tweetCommentResultBean.tweetCommentBeanList);
        }
        expandAll();    // 展开所有评论
    }


    @Override
    public void controlVideo(boolean isPause) {
        // Only true pauses the player; false changes nothing.
        if (isPause) {
            if (mVideoPlayerView != null) {
                mVideoPlayerView.pause();
            }
        }
    }

    @Override
    public void onNewTweetPublish() {

    }

    /**
     * Fed with touches by the host activity. A touch outside the comment view's rectangle hides
     * the keyboard, e.g. with the view at y 1700 and 140 high, a touch at y 1000 lies above its
     * top edge. Exceptions are logged so touch dispatch goes on.
     */
    HometownTweetDetailActivity.MyTouchListener myTouchListener = new HometownTweetDetailActivity.MyTouchListener() {
        @Override
        public void onTouchEvent(MotionEvent event) {
            // 处理手势事件
            try {
                if (mCommentView != null && mCommentView instanceof CommentView) {
                    int[] location = new int[]{0, 0};
                    View inputContainer = mCommentView;
                    inputContainer.getLocationInWindow(location);
                    // Gets all edges' location
                    int leftEdge = location[0];
                    int topEdge = location[1];
                    int rightEdge = leftEdge + inputContainer.getWidth();
                    int bottomEdge = topEdge + inputContainer.getHeight();


                    if (event.getRawX() < leftEdge || event.getRawX() > rightEdge || event.getRawY() < topEdge || event.getRawY() > bottomEdge) {
                        mCommentView.doHideKeyboard();
                    }
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
    };

    /**
     * Gives every liker item a right offset of the dimen_2 size, spacing the items of the strip.
     */
    private class SimplePaddingDecoration extends RecyclerView.ItemDecoration {
        private int gapWidth;

        public SimplePaddingDecoration(Context context) {
            gapWidth = context.getResources().getDimensionPixelSize(com.daltedex.battery.R.dimen.dimen_2);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.right = gapWidth;
        }

    }
}
