/*
 * Keeps a tweet's likers as a list matched by userId. Callers can check membership, add a liker at
 * the front or remove one, each with item animations instead of a full reload. Each bound avatar
 * opens that user's profile through HometownTweetManager.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.andes.tools.uitools.ContactPhotoView;
import com.daltedex.smartdialer.hometown.handler.HometownTweetManager;
import com.daltedex.smartdialer.retrofit.model.hometown.resultbean.TweetUserBean;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The avatars of a tweet's likers in a strip, latest first; an avatar opens that user's profile.
 */
public class HometownLikedAdapter extends RecyclerView.Adapter<HometownLikedAdapter.AvatarHolder> {
    private final List<TweetUserBean> mUsers = new ArrayList<>();

    /**
     * Null leaves the strip empty.
     */
    public void setData(List<TweetUserBean> users) {
        mUsers.clear();
        if (users != null) {
            mUsers.addAll(users);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by userId alone through TextUtils.equals, so two beans for the same user count as
     * one, and a null id matches another null id.
     */
    public boolean containsUserInfo(TweetUserBean user) {
        return indexOf(user) >= 0;
    }

    public void addNewLikedTweetUser(TweetUserBean user) {
        // There is no duplicate check here; containsUserInfo can be used first to avoid a second
        // avatar for the same user.
        mUsers.add(0, user);
        notifyItemInserted(0);
    }

    public void removeLikedTweetUser(TweetUserBean user) {
        // Removes only the first match and ignores unknown users, e.g. users [A, B, C] with B
        // removed give index 1, notifyItemRemoved(1), leaving [A, C].
        int index = indexOf(user);
        if (index >= 0) {
            mUsers.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Linear scan for the first index with an equal userId, or -1 when there is none.
     */
    private int indexOf(TweetUserBean user) {
        for (int i = 0; i < mUsers.size(); i++) {
            if (TextUtils.equals(mUsers.get(i).userId, user.userId)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public AvatarHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AvatarHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_liked_avatar, parent, false));
    }

    @Override
    public void onBindViewHolder(AvatarHolder holder, int position) {
        final TweetUserBean user = mUsers.get(position);
        holder.mAvatar.setImage(user.avatar);
        // A new listener on each bind captures this position's user, so a recycled holder opens
        // the right profile.
        holder.mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HometownTweetManager.getInst().enterProfile(v.getContext(), user.userId);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    static class AvatarHolder extends RecyclerView.ViewHolder {
        final ContactPhotoView mAvatar;

        AvatarHolder(View itemView) {
            super(itemView);
            mAvatar = (ContactPhotoView) itemView.findViewById(R.id.holder_liked_avatar);
        }
    }
}
