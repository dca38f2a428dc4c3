/*
 * Shows a list of followed users in a RecyclerView, with one trailing footer row that reports
 * load-more progress. setFollowModelList replaces the rows, addFollowInfos appends a page,
 * setFollowed updates or removes one user's row after a follow change, and setLoadMoreStatus
 * redraws the footer. getItemCount adds the footer only when there is at least one model, and
 * getItemViewType treats the last position as the footer. Row holders show the nickname, a source
 * label, a follow-state button and an avatar loaded with Glide, and pass clicks to the registered
 * listener.
 */
package com.daltedex.smartdialer.voiceavtor.follow;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvafen.matrix_battery.R;
import com.daltedex.andes.actionmanager.ContactManager;
import com.daltedex.base.tplog.TLog;
import com.daltedex.dialer.base.ui.TouchPalTypeface;
import com.daltedex.smartdialer.TPApplication;
import com.daltedex.smartdialer.viewholder.HolderLoadMoreStatus;
import com.daltedex.smartdialer.voiceavtor.model.FollowModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "FollowingAdapter";

    /**
     * May stay null; every click handler checks it first, so clicks before a listener is set do
     * nothing.
     */
    private OnFollowItemClickListener mOnFollowItemClickListener;
    /**
     * The adapter's own list, created here and only cleared or appended to afterwards, so callers'
     * lists are copied into it by element.
     */
    private List<FollowModel> mFollowModelList = new ArrayList<>();

    /**
     * A HolderLoadMoreStatus value; it is kept here so a footer bound later by recycling shows the
     * latest status too.
     */
    private int mLoadStatus;

    /**
     * Only two view types exist, and the footer is always the last position.
     */
    public static final int TYPE_FOOTER = 1;
    public static final int TYPE_NORMAL = 2;


    /**
     * Finds the first row whose user id equals userId, so userId must not be null. If followType
     * is 0 and isRemoved is set, the row is dropped; in every other case its follow value is
     * overwritten and the row is redrawn. Ids not in the list are ignored.
     */
    public void setFollowed(String userId, int followType, boolean isRemoved) {
        int position = -1;
        for (int i = 0; i<mFollowModelList.size(); i++) {
            if (userId.equals(mFollowModelList.get(i).getUserId())) {
                position = i;
                break;
            }
        }
        // No matching row, so there is nothing to change or notify.
        if (position < 0) {
            return;
        }

        if (followType == 0) {
            if (isRemoved) {
                //取消关注成功后将该条数据从列表中移除
                mFollowModelList.remove(position);
                // With one model the count is 2, a row plus the footer. Removing it drops the
                // count to 0, two fewer items than a single removal notice describes, so the whole
                // list is refreshed instead.
                if (mFollowModelList.size() != 0) {
                    notifyItemRemoved(position);
                } else {
                    //列表已空，整体刷新
                    notifyDataSetChanged();
                }
            } else {
                // Keeps the row but stores 0, which bindFollowType draws as the add-follow button.
                notifyChange(followType, position);
            }
        } else {
            notifyChange(followType, position);
        }

    }

    /**
     * 更新指定位置条目的关注状态并刷新该条目
     *
     * @param followType
     * @param position
     */
    private void notifyChange(int followType, int position) {
        // Changes the model object in place, then rebinding draws the new state and installs a
        // click listener for it.
        mFollowModelList.get(position).setFollow(followType);
        notifyItemChanged(position);
    }

    /**
     * Replaces all rows and refreshes everything, footer included.
     */
    public void setFollowModelList(List<FollowModel> followerInfos) {
        mFollowModelList.clear();
        mFollowModelList.addAll(followerInfos);
        notifyDataSetChanged();
    }

    public void setOnFollowItemClickListener(OnFollowItemClickListener listener) {
        this.mOnFollowItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        final RecyclerView.ViewHolder vh;

        // viewType comes from getItemViewType, so only the last position gets the footer layout.
        if (viewType == TYPE_NORMAL) {
            View view = inflater.inflate(R.layout.item_following_layout, parent, false);
            vh = new FollowingViewHolder(view);
        } else if (viewType == TYPE_FOOTER) {
            View view = inflater.inflate(R.layout.holder_load_more_following, parent, false);
            vh = new FooterViewHolder(view);
        } else {
            // Only the two declared types are expected here.
            throw new IllegalArgumentException("wrong viewType !!!");
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Normal rows index the model list directly, because the footer comes after every model.
        if (holder instanceof FollowingViewHolder) {
            ((FollowingViewHolder) holder).bindFollowInfo(mFollowModelList.get(position));
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind(mLoadStatus);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 models the count is 4: positions 0 to 2 are rows and position 3 is the footer.
        return position != getItemCount() - 1 ? TYPE_NORMAL : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        // An empty list shows nothing at all, not even a footer; otherwise the count is the model
        // count plus one.
        return mFollowModelList == null || mFollowModelList.size() == 0 ? 0 : mFollowModelList.size() + 1;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }


    public void addFollowInfos(List<FollowModel> newFollowInfos) {

        int curSize = mFollowModelList.size();
        // An empty page leads to a zero-length insertion notice, which changes nothing on screen.
        int addedSize = newFollowInfos.size();

        mFollowModelList.addAll(newFollowInfos);
        // New rows go in at the old size, which is where the footer was, so the footer shifts
        // down. With 10 models the footer sits at 10; adding 5 inserts positions 10 to 14 and
        // moves the footer to 15. An empty list had no footer, so it comes in with the rows.
        notifyItemRangeInserted(curSize, curSize == 0 && addedSize > 0 ? addedSize + 1 : addedSize);
    }


    /**
     * getItemCount() - 1 is the footer position, so only the footer is rebound, using the stored
     * status.
     */
    public void setLoadMoreStatus(@HolderLoadMoreStatus.HolderLoadMoreStatusSpec int status) {
        this.mLoadStatus = status;
        notifyItemChanged(getItemCount() - 1);

    }

    /**
     * Holds the footer's spinner and hint text.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {
        private final ProgressBar mProgressBar;

        private final TextView mHint;

        public FooterViewHolder(View itemView) {
            super(itemView);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.holder_load_more_progress);
            mHint = (TextView) itemView.findViewById(R.id.holder_load_more_hint);
        }

        /**
         * FAILED shows only the hint, and LOADING shows the spinner and the hint. HIDDEN, NO_MORE
         * and DONE all end with the whole footer GONE. An unlisted value leaves the views as the
         * last bind set them.
         */
        void bind(@HolderLoadMoreStatus.HolderLoadMoreStatusSpec int status) {
            switch (status) {
                case HolderLoadMoreStatus.HIDDEN:
                    itemView.setVisibility(View.GONE);
                    break;
                case HolderLoadMoreStatus.FAILED:
                    itemView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText("加载失败");
                    break;
                case HolderLoadMoreStatus.LOADING:
                    itemView.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.VISIBLE);
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText("加载中...");
                    break;
                // The hint is set up first, but the footer is then hidden, so this state shows no
                // footer.
                case HolderLoadMoreStatus.NO_MORE:
                    mProgressBar.setVisibility(View.GONE);
                    mHint.setVisibility(View.VISIBLE);
                    mHint.setText("已经全部加载完毕");
                    itemView.setVisibility(View.GONE);

                    break;
                case HolderLoadMoreStatus.DONE:
                    itemView.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Holds one user row's views; it is reused across models as the list scrolls.
     */
    private class FollowingViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView mContactPhotoView;
        private TextView mNickNameTv;
        private TextView mSourceTv;
        private View mStateWrapper;
        private TextView mStateIconTv;
        private TextView mStateContentTv;

        public FollowingViewHolder(View itemView) {
            super(itemView);
            mContactPhotoView = (CircleImageView) itemView.findViewById(R.id.avatar_photo_view);
            mNickNameTv = (TextView) itemView.findViewById(R.id.nickname_tv);
            mSourceTv = (TextView) itemView.findViewById(R.id.source_tv);
            mStateWrapper = itemView.findViewById(R.id.following_state_wrapper);
            mStateIconTv = (TextView) itemView.findViewById(R.id.following_state_icon_tv);
            mStateContentTv = (TextView) itemView.findViewById(R.id.following_state_content_tv);
        }

        /**
         * Maps the model's source string to a label. chat_room gets its own label, profile and
         * meet share one, attentiona has its own, and any value starting with
         * fellow_townsman_circle or equal to fellowtowns_man shares another. Null, empty or any
         * other value falls back to the unknown label.
         */
        public void bindFollowInfo(final FollowModel followerInfo) {

            mNickNameTv.setText(followerInfo.getNickName());

            String from = followerInfo.getFrom();

            if (TextUtils.equals("chat_room", from)) {
                mSourceTv.setText(R.string.voice_actor_follow_source_chat_room);
            } else if (TextUtils.equals("profile", from) || TextUtils.equals("meet", from)) {
                mSourceTv.setText(R.string.voice_actor_follow_source_profile);
            } else if (TextUtils.equals("attentiona", from)) {
                mSourceTv.setText(R.string.voice_actor_follow_attention);
            } else if(!TextUtils.isEmpty(from) && (from.startsWith("fellow_townsman_circle") || TextUtils.equals(from, "fellowtowns_man"))) {
                mSourceTv.setText(R.string.follow_source_hometown_milieu);
            } else {
                mSourceTv.setText(R.string.voice_actor_follow_source_unknown);
            }

            bindFollowType(followerInfo.getFollow(), followerInfo.getUserId());

            // A new listener is set on each bind, so a recycled row reports the user id of the
            // model it shows now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mOnFollowItemClickListener) {
                        mOnFollowItemClickListener.onInfoItemClick(itemView, followerInfo.getUserId());
                    }
                }
            });

            // Placeholder and error share one drawable, so a missing or failing avatar looks like
            // the default photo. dontAnimate avoids a fade when a recycled row switches images.
            if (null != mContactPhotoView && null != mContactPhotoView.getContext()) {


                Glide.with(mContactPhotoView.getContext())
                        .load(followerInfo.getHeadImageUrl())
                        .placeholder(R.drawable.me_photo)
                        .error(R.drawable.me_photo)
                        .dontAnimate()
                        .listener(new RequestListener<String, GlideDrawable>() {



                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                if (e != null) {
                                    TLog.e(TAG, "load avatar error : " + e.getMessage());
                                    TLog.printStackTrace(e);
                                } else {
                                    TLog.w(TAG, "unknown exception occur");
                                }
                                // Returning false lets Glide go on to show the error drawable
                                // itself; the listener only logs.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                TLog.d(TAG, "load avatar success isFromMemoryCache : %b ; isFirstResource %b",
                                        isFromMemoryCache, isFirstResource);
                                // Returning false lets Glide set the loaded image on the view as
                                // usual.
                                return false;
                            }
                        })
                        .into(mContactPhotoView);
            }
        }

        /**
         * Hides the state button on the signed-in user's own row, using INVISIBLE so the row keeps
         * its layout. Otherwise 2 draws the mutual-follow state, 1 draws the followed state, and
         * every other value draws the add-follow button in a different colour and background.
         */
        private void bindFollowType(final int followType, final String userId) {

            //自己的条目不显示关注状态
            if (TextUtils.equals(userId, ContactManager.getInst().getHostUserId())) {
                mStateWrapper.setVisibility(View.INVISIBLE);
            } else {
                // a recycled row may have been the host's own, which hid the state
                mStateWrapper.setVisibility(View.VISIBLE);
                // The icon text is a glyph from the icon typeface set on the line before it, so
                // font and character must change together.
                switch (followType) {
                    case 2:

                        mStateIconTv.setTypeface(TouchPalTypeface.ICON4_V6);
                        mStateIconTv.setText("t");
                        mStateContentTv.setText(R.string.voice_actor_follow_each_other);

                        mStateIconTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.battery.R.color.grey_600));
                        mStateContentTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.battery.R.color.grey_600));

                        mStateWrapper.setBackgroundResource(R.drawable.voice_actor_following_hint_bg);

                        break;
                    case 1:
                        mStateIconTv.setTypeface(TouchPalTypeface.ICON1_V6);
                        mStateIconTv.setText("H");
                        mStateContentTv.setText(R.string.voice_actor_follow_has_followed);
                        mStateIconTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.battery.R.color.grey_600));
                        mStateContentTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.battery.R.color.grey_600));

                        mStateWrapper.setBackgroundResource(R.drawable.voice_actor_following_hint_bg);
                        break;
                    default:
                        mStateIconTv.setTypeface(TouchPalTypeface.ICON1_V6);
                        mStateIconTv.setText("w");
                        mStateContentTv.setText(R.string.voice_actor_follow_add_followed);
                        mStateIconTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.battery.R.color.light_blue_500));
                        mStateContentTv.setTextColor(TPApplication.getAppContext().getResources().getColor(com.daltedex.battery.R.color.light_blue_500));

                        mStateWrapper.setBackgroundResource(R.drawable.bg_add_follow);
                        break;
                }
                // followType and userId are fixed at bind time. When the state changes,
                // setFollowed triggers a rebind that replaces this listener with one matching the
                // new value. States 1 and 2 ask to unfollow, and any other value asks to follow.
                mStateWrapper.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mOnFollowItemClickListener) {
                            switch (followType) {
                                case 2:
                                case 1:
                                    mOnFollowItemClickListener.onUnFollowClick(mStateWrapper, userId);
                                    break;
                                default:
                                    mOnFollowItemClickListener.onFollowClick(mStateWrapper, userId);
                                    break;
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * The callbacks receive the clicked view and the user id of the row: the state button for
     * follow and unfollow, and the whole row for item clicks.
     */
    public interface OnFollowItemClickListener {
        void onFollowClick(View itemView, String userId); // 关注

        void onUnFollowClick(View itemView, String userId); // 取消关注

        void onInfoItemClick(View itemView, String userId); // 点击条目

        void onChatRoomClick(View itemView, String roomId, String roomRcId);
    }
}
