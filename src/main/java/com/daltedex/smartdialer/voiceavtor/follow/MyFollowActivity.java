/*
 * Shows a paged list of the users a given peer follows, or of that peer's fans, and lets the
 * viewer follow or unfollow entries. onCreate reads the peer id and page type from the launch
 * intent, sets the title, wires up the list, the empty and error views and the swipe layout, then
 * requests page 1. It requests page 1 again whenever the follow-info-changed broadcast arrives.
 * Every list request goes through loadFollowingInfo, which fetches on an io thread and applies
 * results on the main thread. It shares mIsLoading, mHasMoreData and mCurrentPage with the scroll
 * listener and loadMore, which use them to gate paging. Subscriptions from the title lookup and
 * list loads go into one CompositeSubscription that onDestroy clears.
 */
package com.daltedex.smartdialer.voiceavtor.follow;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.andes.actionmanager.contact.UserMetaInfoManager;
import com.daltedex.andes.model.exception.NetworkUnavailableException;
import com.daltedex.andes.model.metainfo.UserMetaInfo;
import com.daltedex.andes.model.metainfo.UserMetaInfo_Table;
import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.AnimationUtil;
import com.daltedex.dialer.base.ui.ToastUtil;
import com.daltedex.smartdialer.TPBaseActivity;
import com.daltedex.smartdialer.assist.slideframework.FuncBarSecondaryView;
import com.daltedex.smartdialer.contact.follow.FollowManager;
import com.daltedex.smartdialer.utils.DialogUtil;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.daltedex.smartdialer.voiceavtor.model.FollowModel;
import com.daltedex.smartdialer.voiceavtor.model.exceptions.RequestLogicException;
import com.daltedex.smartdialer.voiceavtor.util.VoiceActorNetworkUtil;
import com.daltedex.smartdialer.widget.DividerItemDecoration;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.List;

import pl.droidsonroids.gif.GifImageView;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MyFollowActivity extends TPBaseActivity implements OnRefreshListener, OnLoadMoreListener, FollowingAdapter.OnFollowItemClickListener {

    private static final String TAG = "MyFollowActivity";

    private FollowingAdapter mAdapter;
    /**
     * Intent extra key for the id of the peer whose list is shown; startFans and startFollow write
     * it and onCreate reads it back into mPeerId.
     */
    private static final String PEERID_TAG = "peerId_tag";
    private String mPeerId;
    /**
     * Whether another page may exist, judged from the size of the last page returned; the scroll
     * listener and loadMore both check it before asking for the next page.
     */
    private boolean mHasMoreData = true;
    /**
     * Set before each request and cleared only by the error or completion callback of
     * loadFollowingInfo, so scroll-driven paging is skipped while a request is open.
     */
    private boolean mIsLoading;
    /**
     * Page number of the latest request, starting at 1; refresh paths reset it to 1 and loadMore
     * increments it before requesting.
     */
    private int mCurrentPage;
    private RecyclerView mFollowingRv;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private GifImageView loadContent;
    View mRlEmptyLayoutLoading;
    View mLlEmptyLayoutNoData;
    private View ll_empty_layout_error;
    protected FuncBarSecondaryView mFuncBar;

    private FrameLayout fl_main;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * True for the following list, false for fans; it picks both the title word and the "follow"
     * or "fans" type string sent with each list request.
     */
    private boolean isFollow = true;
    private static final String PAGETYPE = "pageType";
    /**
     * Values stored under PAGETYPE. onCreate compares only against FOLLOW, so FANS, any other
     * value, or the default 0 when the extra is missing all open the fans view.
     */
    private static int FOLLOW = 1;
    private static int FANS = 2;
    private BroadcastReceiver mFollowInfoChangedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws, the activity finishes and returns before any
        // findViewById call, so none of the later setup runs.
        try {
            setContentView(com.zenvafen.matrix_battery.R.layout.activity_voice_actor_following);
        } catch (Throwable e) {
            finish();
            return;
        }

        mPeerId = getIntent().getStringExtra(PEERID_TAG);

        mFuncBar = (FuncBarSecondaryView) findViewById(com.zenvafen.matrix_battery.R.id.following_funcbar);
        mFuncBar.findViewById(com.daltedex.battery.R.id.funcbar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (FOLLOW == getIntent().getIntExtra(PAGETYPE, 0)) {
            isFollow = true;
        } else {
            isFollow = false;
        }
        initPageTitle(isFollow, mPeerId);

        mFollowingRv = (RecyclerView) findViewById(com.zenvafen.matrix_battery.R.id.swipe_target);
        mFollowingRv.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new FollowingAdapter();

        mAdapter.setOnFollowItemClickListener(this);
        mFollowingRv.setAdapter(mAdapter);
        mFollowingRv.addItemDecoration(new DividerItemDecoration(getResources(), com.daltedex.battery.R.color.grey_100, com.daltedex.battery.R.dimen.dimen_0_5));

        initEmptyLayout();

        //support SwipeToLoad Layout
        mSwipeToLoadLayout = (SwipeToLoadLayout) findViewById(com.zenvafen.matrix_battery.R.id.swipe_load_layout);
        mSwipeToLoadLayout.setOnRefreshListener(this);
        // Load-more through the swipe layout stays disabled, so onLoadMore is not triggered by the
        // layout. Paging comes only from the scroll listener below.
        mSwipeToLoadLayout.setLoadMoreEnabled(false);
        mSwipeToLoadLayout.setOnLoadMoreListener(this);
        mSwipeToLoadLayout.setRefreshCompleteDelayDuration(600);
        mSwipeToLoadLayout.setRefreshCompleteToDefaultScrollingDuration(600);

        mFollowingRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    // canScrollVertically with direction 1 is false once the list cannot scroll
                    // further down, meaning its bottom is showing. Paging starts only when
                    // scrolling has settled there, more data is expected and no request is open.
                    if (mHasMoreData
                            && !ViewCompat.canScrollVertically(recyclerView, 1)) { //bottom visible
                        if (!mIsLoading) {
                            mAdapter.setLoadMoreStatus(HolderLoadMoreStatus.LOADING);
                            loadMore();
                        }
                    }
                }
            }
        });

        // The loading overlay shown by initEmptyLayout stays up until this first request completes
        // or fails.
        autoRefresh();

        // 关注信息变化时刷新列表
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.daltedex.smartdialer.voiceactor.follow_info_changed");
        mFollowInfoChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TLog.d(TAG, "follow info changed receiver");
                autoRefresh();
            }
        };
        // Registered here and unregistered in onDestroy. Each broadcast restarts from page 1
        // without checking mIsLoading.
        registerReceiver(mFollowInfoChangedReceiver, filter);
    }

    /**
     * Sets the bar title. For the signed-in user's own id it uses fixed strings at once. For
     * anyone else it looks up the peer's gender off the main thread, choosing a gender-specific
     * possessive prefix, and appends the following or fans word.
     */
    private void initPageTitle(final boolean isFollow, final String peerId) {
        if (!TextUtils.equals(peerId, ContactManager.getInst().getHostUserId())) {
            // defer delays the cached lookup until subscription, so it runs on the io scheduler
            // rather than on the main thread.
            Subscription subscription = Observable.defer(new Func0<Observable<String>>() {
                @Override
                public Observable<String> call() {
                    UserMetaInfo userMetaInfo = UserMetaInfoManager.getInst().getUserMetaInfoByUserId(peerId);
                    TLog.d(TAG, "userMetaInfo is : " + userMetaInfo.toString());
                    // If the cache returns no object, this line throws and the chain goes to the
                    // error action, which sets the title without a prefix.
                    return Observable.just(userMetaInfo.userGender);
                }
            }).map(new Func1<String, String>() {
                @Override
                public String call(String gender) {
                    if (!TextUtils.isEmpty(gender)) {
                        return gender;
                    } else {
                        TLog.e(TAG, "cache gender is empty, so bad.");
                        // If the cached gender is empty, the local database row for this user id
                        // is tried as a fallback.
                        UserMetaInfo userMetaInfo = new Select().from(UserMetaInfo.class).where(UserMetaInfo_Table.userId.eq(peerId)).querySingle();
                        if (userMetaInfo != null) {
                            return userMetaInfo.userGender;
                        }
                    }
                    // When no database row exists, the original empty or null gender passes
                    // through, and the subscriber then uses the neutral prefix.
                    return gender;
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<String>() {
                        @Override
                        public void call(String gender) {
                            String title = "";
                            // Empty gender gets the neutral prefix, "male" and "female" get their
                            // own. Any other value leaves the prefix empty, so the title is just
                            // the list word.
                            if (TextUtils.isEmpty(gender)) {
                                title = "TA的";
                            } else if (TextUtils.equals(gender, "male")) {
                                title = "他的";
                            } else if (TextUtils.equals(gender, "female")) {
                                title = "她的";
                            }
                            title += isFollow ? "关注" : "粉丝";
                            mFuncBar.setTitleString(title);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            String title = "";
                            title += isFollow ? "关注" : "粉丝";
                            mFuncBar.setTitleString(title);
                        }
                    });
            mCompositeSubscription.add(subscription);
        } else {
            if (isFollow) {
                mFuncBar.setTitleString("我的关注");
            } else {
                mFuncBar.setTitleString("我的粉丝");
            }

        }

    }

    /**
     * Finds the loading, error and no-data views and shows the loading animation at once. The
     * error view's buttons open system settings or call retry; the no-data view's retry button is
     * hidden.
     */
    private void initEmptyLayout() {
        mRlEmptyLayoutLoading = findViewById(com.zenvafen.matrix_battery.R.id.rl_empty_layout_loading);
        loadContent = (GifImageView) findViewById(com.zenvafen.matrix_battery.R.id.giv_empty_layout_loading);
        TextView tip = (TextView)findViewById(com.zenvafen.matrix_battery.R.id.tv_nodata);
        tip.setText("暂无数据");
        showLoading();

        ll_empty_layout_error = findViewById(com.zenvafen.matrix_battery.R.id.ll_empty_layout_error);
        mLlEmptyLayoutNoData = findViewById(com.zenvafen.matrix_battery.R.id.ll_empty_layout_no_data);

        ll_empty_layout_error.findViewById(com.zenvafen.matrix_battery.R.id.tv_empty_network_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                startActivity(intent);
            }
        });
        ll_empty_layout_error.findViewById(com.zenvafen.matrix_battery.R.id.tv_empty_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });
        mLlEmptyLayoutNoData.findViewById(com.zenvafen.matrix_battery.R.id.tv_empty_no_data_retry).setVisibility(View.GONE);
    }

    /**
     * 显示loading动画
     */
    private void showLoading() {
        mRlEmptyLayoutLoading.setVisibility(View.VISIBLE);
        AnimationUtil.showLoading(loadContent);
    }

    /**
     * 隐藏loading动画
     */
    private void hideLoading() {
        AnimationUtil.hideLoading(loadContent);
        mRlEmptyLayoutLoading.setVisibility(View.GONE);
    }

    /**
     * Restarts from page 1 the same way a refresh does, but also shows the loading overlay and
     * hides any empty or error view left from the last attempt.
     */
    private void retry() {
        mIsLoading = true;
        mCurrentPage = 1;
        showLoading();
        loadFollowingInfo(mPeerId, 1);
        hideEmpty();
        hideError();
    }

    private void hideEmpty() {
        mLlEmptyLayoutNoData.setVisibility(View.GONE);
    }

    private void hideError() {
        ll_empty_layout_error.setVisibility(View.GONE);
    }

    /**
     * Fetches one page of the list for peerId and updates the adapter. Page 1 replaces the list
     * and also ends the pull-to-refresh animation; higher pages append. mIsLoading is cleared and
     * the loading overlay hidden only in the error and completion callbacks, not in the success
     * callback.
     */
    protected void loadFollowingInfo(String peerId, final int page) {
        Subscription subscription = VoiceActorNetworkUtil.getFollowInfo(peerId, page, isFollow ? "follow" : "fans")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Action1<List<FollowModel>>() {
                            @Override
                            public void call(List<FollowModel> follows) {
                                if (page == 1) {
                                    hideEmpty();
                                    hideError();
                                    mSwipeToLoadLayout.setRefreshing(false);
                                    TLog.d(TAG, "data loaded");
                                    // An empty or null first page shows the no-data view and stops
                                    // paging.
                                    if (null == follows || follows.size() == 0) {
                                        showEmpty();
                                        mHasMoreData = false;
                                    } else {
                                        mAdapter.setFollowModelList(follows);
                                        // A first page under 10 items is treated as the whole
                                        // list. For example, 7 items clear mHasMoreData and hide
                                        // the footer, while exactly 10 keep paging on, so reaching
                                        // the bottom requests page 2.
                                        if (follows.size() < 10) {
                                            mHasMoreData = false;
                                            mAdapter.setLoadMoreStatus(HolderLoadMoreStatus.HIDDEN);
                                        } else {
                                            mHasMoreData = true;
                                        }
                                    }
                                } else {
                                    // Beyond page 1, any non-empty page keeps paging on and is
                                    // appended, and only an empty page stops it. The footer is set
                                    // to DONE either way, then reset to HIDDEN by the completion
                                    // callback.
                                    mHasMoreData = !(follows == null || follows.size() == 0);
                                    if (mHasMoreData) {
                                        mAdapter.addFollowInfos(follows);
                                    }
                                    mAdapter.setLoadMoreStatus(HolderLoadMoreStatus.DONE);
                                }

                                mAdapter.notifyDataSetChanged();
                            }
                        },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                // On failure mCurrentPage is left as it was, and the error view is
                                // shown over the list whatever page failed.
                                mIsLoading = false;
                                mSwipeToLoadLayout.setRefreshing(false);
                                hideLoading();
                                showError();
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                // Runs after a successful emission, so it clears the loading flag
                                // and hides the footer and overlay for every page.
                                mIsLoading = false;
                                mAdapter.setLoadMoreStatus(HolderLoadMoreStatus.HIDDEN);
                                hideLoading();
                            }
                        }
                );
        mCompositeSubscription.add(subscription);
    }

    private void showEmpty() {
        mLlEmptyLayoutNoData.setVisibility(View.VISIBLE);
    }

    private void showError() {
        ll_empty_layout_error.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChatRoomClick(View view, String chatTopicId, String chatRoomName) {

    }

    @Override
    public void onInfoItemClick(View view, String peerId) {
        ProfileUtil.startPersonProfile(this, peerId);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Restarts from page 1 without checking mIsLoading, so it can start a request while another is
     * still open.
     */
    private void autoRefresh() {
        mIsLoading = true;
        mCurrentPage = 1;
        loadFollowingInfo(mPeerId, mCurrentPage);
    }

    @Override
    public void onRefresh() {
        mCurrentPage = 1;
        mIsLoading = true;
        loadFollowingInfo(mPeerId, mCurrentPage);
    }

    /**
     * Increments the page only when no request is open and more data is expected. For example,
     * after page 1 with 10 items, this requests page 2 and sets mIsLoading until it finishes.
     */
    public void loadMore() {
        if (!mIsLoading && mHasMoreData) {
            mCurrentPage++;
            mIsLoading = true;
            loadFollowingInfo(mPeerId, mCurrentPage);
        }
    }

    /**
     * startFans and startFollow differ only in the PAGETYPE value they put in the intent.
     */
    public static void startFans(Context context, String peerId) {
        Intent intent = new Intent(context, MyFollowActivity.class);
        intent.putExtra(PAGETYPE, FANS);
        intent.putExtra(PEERID_TAG, peerId);
        // Starting an activity from an Application or Service context requires
        // FLAG_ACTIVITY_NEW_TASK; Activity contexts launch into their current task.
        if (context instanceof Application || context instanceof Service) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFollow(Context context, String peerId) {
        Intent intent = new Intent(context, MyFollowActivity.class);
        intent.putExtra(PEERID_TAG, peerId);
        intent.putExtra(PAGETYPE, FOLLOW);
        if (context instanceof Application || context instanceof Service) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Clearing the composite unsubscribes the title lookup and list loads, so their callbacks do
     * not reach views after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mFollowInfoChangedReceiver != null) {
            unregisterReceiver(mFollowInfoChangedReceiver);
        }
        if (mCompositeSubscription != null) {
            mCompositeSubscription.clear();
        }
    }

    @Override
    public void onUnFollowClick(View view, final String peerId) {
        // The unfollow request is sent only after the user confirms in the dialog.
        DialogUtil.showDefaultDialogForFollow(this, "提示", "确认要取消关注吗?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUnFollow(peerId);
            }
        });
    }

    /**
     * Sends the unfollow request and, only when the returned status is 0, updates that row in the
     * adapter and reports the change through FollowManager. Any other status is ignored, and
     * errors show a toast or are logged by type.
     */
    private void doUnFollow(final String peerId) {
        VoiceActorNetworkUtil.unFollow(peerId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer followStatus) {
                if (followStatus == 0) {
                    // 成功
                    if (TextUtils.equals(mPeerId, ContactManager.getInst().getHostUserId())) {
                        // The last argument is true only when the list shown belongs to the
                        // signed-in user; the adapter receives the same peer id and status either
                        // way.
                        mAdapter.setFollowed(peerId, followStatus, true);
                    } else {
                        mAdapter.setFollowed(peerId, followStatus, false);
                    }
                    // If the adapter holds no items after the update, page 1 is requested again.
                    if (mAdapter.getItemCount() == 0) {
                        onRefresh();
                    }
                    FollowManager.getInstance().notifyFollowStatusChangeEvent(0, peerId);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof NetworkUnavailableException) {
                    ToastUtil.showMessageInCenter(MyFollowActivity.this, com.daltedex.feedsnews.R.string.network_error_msg);
                } else if (throwable instanceof RequestLogicException) {
                    ToastUtil.showMessageInCenter(MyFollowActivity.this, throwable.getMessage(), Toast.LENGTH_LONG);
                } else {
                    TLog.e(TAG, "unFollowError" + throwable.getMessage());
                }
            }
        });
    }

    @Override
    public void onFollowClick(View view, final String peerId) {
        VoiceActorNetworkUtil.followUser(peerId, "profile")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer followStatus) {
                TLog.d(TAG, "follow someOne Success");
                if (TextUtils.equals(mPeerId, ContactManager.getInst().getHostUserId())) {
                    mAdapter.setFollowed(peerId, followStatus, true);
                } else {
                    mAdapter.setFollowed(peerId, followStatus, false);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (throwable instanceof NetworkUnavailableException) {
                    ToastUtil.showMessageInCenter(MyFollowActivity.this, com.daltedex.feedsnews.R.string.network_error_msg);
                } else if (throwable instanceof RequestLogicException) {
                    ToastUtil.showMessageInCenter(MyFollowActivity.this, throwable.getMessage(), Toast.LENGTH_LONG);
                } else {
                    ToastUtil.showMessageInCenter(MyFollowActivity.this, "操作失败，请重试", Toast.LENGTH_LONG);
                    TLog.e(TAG, "unFollowError" + throwable.getMessage());
                }
            }
        });
    }
}
