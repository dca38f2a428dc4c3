/*
 * A paged list screen. retry loads page 1 behind a full-screen loading page. Reaching the footer
 * row calls loadMore, which loads mPage + 1. Every reply ends in failed or one of the changeToPage
 * methods: page 1 controls the full-screen loading, empty and error pages, while later pages only
 * change the footer row's status. mLikes collects every page in order. mPage and mHasMore move
 * only on a good reply, so a failed page is asked for again on the next scroll to the end.
 */
package com.daltedex.smartdialer.nearby;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltedex.andes.personalprofile.ProfileUtil;
import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.base.tplog.TLog;
import com.daltedex.battery.utils.FragmentUtil;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.TPBaseAppCompatActivity;
import com.daltedex.smartdialer.nearby.holder.HolderBase;
import com.daltedex.smartdialer.nearby.holder.HolderLoadMoreNearbyLike;
import com.daltedex.smartdialer.nearby.listeners.PageChangeListener;
import com.daltedex.smartdialer.pages.fragments.ErrorFragment;
import com.daltedex.smartdialer.pages.fragments.LoadingFragment;
import com.daltedex.smartdialer.pages.fragments.NoDataFragment;
import com.daltedex.smartdialer.pages.listeners.RetryListener;
import com.daltedex.smartdialer.retrofit.NetHandler;
import com.daltedex.smartdialer.retrofit.model.BaseResponse;
import com.daltedex.smartdialer.retrofit.model.nearby.ForbiddenInfo;
import com.daltedex.smartdialer.retrofit.model.nearby.LikePerson;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyLikeResult;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The users who praised a user (the signed-in user unless an id is given), from the server a page
 * at a time: the next page loads when the list's end shows, its footer tells loading, the end or a
 * failure.
 */
public class NearbyLikeNewActivity extends TPBaseAppCompatActivity implements PageChangeListener, RetryListener {
    private static final String EXTRA_USER_ID = "user_id";
    /**
     * All pages loaded so far, in order; page 1 replaces it and later pages append to it.
     */
    private final List<LikePerson> mLikes = new ArrayList<>();
    /**
     * Shows mLikes plus one footer row at the end, so its item count is always mLikes.size() + 1.
     */
    private final LikeAdapter mAdapter = new LikeAdapter();
    private RecyclerView mList;
    private TextView mCount;
    private String mUserId;
    /**
     * The last page loaded successfully; 0 until page 1 arrives.
     */
    private int mPage;
    private boolean mHasMore;
    /**
     * Shown in the footer row. LOADING also guards loadMore against starting a second request for
     * the same page.
     */
    private int mFooterStatus = HolderLoadMoreStatus.HIDDEN;
    /**
     * Only the most recent request; onDestroy cancels it.
     */
    private Subscription mSubscription;

    public static Intent getStartIntent() {
        // No user id means the list shows the signed-in user's own likers.
        return getStartIntent(null);
    }

    public static Intent getStartIntent(String userId) {
        Intent intent = new Intent(TPApplication.getAppContext(), NearbyLikeNewActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        // NEW_TASK because the intent is built on the application context and may be started from
        // outside an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nearby_like_new);
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        ((TextView) findViewById(R.id.nearby_like_title)).setText(TextUtils.isEmpty(mUserId)
                ? R.string.nearby_like_title : R.string.nearby_like_title_other);
        mCount = (TextView) findViewById(R.id.nearby_like_count);
        findViewById(R.id.nearby_like_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mList = (RecyclerView) findViewById(R.id.nearby_like_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // RecyclerView also calls onScrolled with 0, 0 after a layout that changes the
                // visible range. So when page 1 leaves the footer on screen, the next page loads
                // without any scrolling; e.g. with 20 likes the footer sits at position 20 = 21 -
                // 1.
                if (layoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    loadMore();
                }
            }
        });
        // The first page load goes through retry, the same path the error page's retry button
        // uses.
        retry();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Loads the first page again.
     */
    @Override
    public void retry() {
        // The full-screen loading page covers the list until page 1 answers.
        changeToPageLoading();
        load(1);
    }

    private void loadMore() {
        // No request once the server says there is no more, and none while one is already loading.
        // A FAILED footer passes this check, so scrolling to the end again retries that page.
        if (mHasMore && mFooterStatus != HolderLoadMoreStatus.LOADING) {
            setFooter(HolderLoadMoreStatus.LOADING);
            load(mPage + 1);
        }
    }

    /**
     * page is final because the callbacks use it to decide between the full-screen page (page 1)
     * and the footer (later pages).
     */
    private void load(final int page) {
        mSubscription = NetHandler.getInst().fetchNearbyLikers(mUserId, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<NearbyLikeResult>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TLog.e(TAG, "load : page=[%d] %s", page, e);
                        failed(page);
                    }

                    @Override
                    public void onNext(BaseResponse<NearbyLikeResult> response) {
                        // A reply without a result or a like list counts as a failure, just like a
                        // network error.
                        if (response.resultCode != NetHandler.RESULT_OK || response.result == null || response.result.likeList == null) {
                            failed(page);
                            return;
                        }
                        // mHasMore must be set before changeToPageNormal runs, because that call
                        // derives the footer status from it.
                        mPage = page;
                        mHasMore = response.result.hasMore;
                        // Only an empty first page shows the no-data page; an empty later page
                        // appends nothing and leaves the footer to mHasMore.
                        if (page == 1 && response.result.likeList.isEmpty()) {
                            changeToPageNodata();
                        } else {
                            // The count shown is praiseCount from this reply, so each page
                            // refreshes it.
                            changeToPageNormal(response.result.likeList, response.result.praiseCount, page == 1, response.result.totalCount);
                        }
                    }
                });
    }

    private void failed(int page) {
        // Page 1 has nothing to fall back on, so it gets the error page with retry. Later failures
        // keep the loaded rows and mark only the footer; mPage is unchanged, so the same page is
        // requested next time.
        if (page == 1) {
            changeToPageError();
        } else {
            setFooter(HolderLoadMoreStatus.FAILED);
        }
    }

    private void setFooter(int status) {
        mFooterStatus = status;
        // The footer is always the last position, so only that row is rebound with the new status.
        mAdapter.notifyItemChanged(mAdapter.getItemCount() - 1);
    }

    private void showPage(android.support.v4.app.Fragment page) {
        // The list and the page container are shown alternately: full-screen states hide the list,
        // and changeToPageNormal reverses this.
        mList.setVisibility(View.GONE);
        findViewById(R.id.nearby_like_page).setVisibility(View.VISIBLE);
        FragmentUtil.replaceFragment(getSupportFragmentManager(), R.id.nearby_like_page, page);
    }

    @Override
    public void changeToPageLoading() {
        showPage(LoadingFragment.newInstance(TAG));
    }

    @Override
    public void changeToPageNormal(List<LikePerson> likePersons, int likeCount, boolean isFirst, int totalCount) {
        // A first page replaces everything loaded before it, which is why retry after an error
        // starts the list over.
        if (isFirst) {
            mLikes.clear();
        }
        mLikes.addAll(likePersons);
        mCount.setText(getString(R.string.nearby_like_count, likeCount));
        findViewById(R.id.nearby_like_page).setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
        // The footer stays hidden while more pages exist and loadMore has not been triggered; the
        // last page shows NO_MORE.
        mFooterStatus = mHasMore ? HolderLoadMoreStatus.HIDDEN : HolderLoadMoreStatus.NO_MORE;
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void changeToPageNormal(boolean isFirstFetch, List<NearbyModule> nearbyPersons) {
        // NOP: this screen lists the users who praised
    }

    @Override
    public void changeToPageNodata() {
        showPage(NoDataFragment.newInstance(TAG));
    }

    @Override
    public void changeToPageError() {
        ErrorFragment fragment = ErrorFragment.newInstance(TAG);
        // The error page calls back retry on this activity, which loads page 1 again.
        fragment.setRetryListener(this);
        showPage(fragment);
    }

    @Override
    public void changeToPageLocateHint() {
        // NOP: the users who praised need no location
    }

    @Override
    public void changeToForbidden(ForbiddenInfo forbiddenInfo) {
        // NOP: the users who praised are never barred
    }

    /**
     * Rebinding replaces mPerson, so a tap opens the profile of the person currently shown in this
     * row.
     */
    private static class LikeHolder extends HolderBase<LikePerson> implements View.OnClickListener {
        private final ContactPhotoView mAvatar;
        private final TextView mNickname;
        private LikePerson mPerson;

        LikeHolder(View itemView) {
            super(itemView);
            mAvatar = (ContactPhotoView) itemView.findViewById(R.id.holder_nearby_like_avatar);
            mNickname = (TextView) itemView.findViewById(R.id.holder_nearby_like_nickname);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindHolder(LikePerson person) {
            mPerson = person;
            mAvatar.setImage(person.avatar);
            mNickname.setText(person.nickName);
        }

        @Override
        public void onClick(View v) {
            ProfileUtil.startProfileWithFrom(v.getContext(), mPerson.userId, 8);
        }
    }

    private class LikeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final int TYPE_LIKE = 0;
        private static final int TYPE_FOOTER = 1;

        @Override
        public int getItemCount() {
            return mLikes.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // With 3 likes, positions 0 to 2 are likes and position 3 is the footer.
            return position < mLikes.size() ? TYPE_LIKE : TYPE_FOOTER;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return viewType == TYPE_LIKE
                    ? new LikeHolder(inflater.inflate(R.layout.holder_nearby_like_item, parent, false))
                    : new HolderLoadMoreNearbyLike(inflater.inflate(R.layout.holder_load_more_nearby_like, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The holder's class decides the binding: likes get their person from mLikes, and the
            // footer gets the current mFooterStatus.
            if (holder instanceof LikeHolder) {
                ((LikeHolder) holder).bindHolder(mLikes.get(position));
            } else {
                ((HolderLoadMoreNearbyLike) holder).bindHolder(mFooterStatus);
            }
        }
    }
}
