/*
 * Shows one HolderLikedAll row per liker. setData replaces the list (a null list gives an empty
 * list) and redraws all rows.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.daltedex.smartdialer.hometown.holder.HolderLikedAll;
import com.daltedex.smartdialer.retrofit.model.hometown.LikedModel;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of everyone who liked a tweet.
 */
public class TweetLikesAllAdapter extends RecyclerView.Adapter<HolderLikedAll> {
    private final List<LikedModel> mLikers = new ArrayList<>();

    public void setData(List<LikedModel> likers) {
        mLikers.clear();
        if (likers != null) {
            mLikers.addAll(likers);
        }
        notifyDataSetChanged();
    }

    @Override
    public HolderLikedAll onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HolderLikedAll(LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_liked_all, parent, false));
    }

    @Override
    public void onBindViewHolder(HolderLikedAll holder, int position) {
        // Clears what the reused holder showed for its previous liker before binding the new one.
        holder.unbindHolder();
        holder.bindHolder(mLikers.get(position));
    }

    @Override
    public void onViewRecycled(HolderLikedAll holder) {
        // Also unbinds when a row leaves the screen, so a holder in the pool keeps no liker's
        // data.
        holder.unbindHolder();
    }

    @Override
    public int getItemCount() {
        return mLikers.size();
    }
}
