/*
 * Holds the video tweets and gives each one a full-size FancyBrowserPlaceView, so a single item
 * fills the list; binding only sets up the page, and the activity moves the shared player into it.
 */
package com.daltedex.smartdialer.hometown.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.daltedex.smartdialer.hometown.views.FancyBrowserPlaceView;
import com.daltedex.smartdialer.retrofit.model.hometown.TweetModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The full-screen video items, one a page.
 */
public class FancyBrowserVideoAdapter extends RecyclerView.Adapter<FancyBrowserVideoAdapter.PlaceHolder> {
    private final List<TweetModel> mVideos = new ArrayList<>();

    /**
     * Copies the items into its own list, so later changes to the caller's list do not show; a
     * null argument would throw from addAll.
     */
    public void setData(List<TweetModel> videos) {
        mVideos.clear();
        mVideos.addAll(videos);
        notifyDataSetChanged();
    }

    public TweetModel getItem(int position) {
        return mVideos.get(position);
    }

    @Override
    public PlaceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FancyBrowserPlaceView place = new FancyBrowserPlaceView(parent.getContext());
        // MATCH_PARENT in both directions makes each item a full page, which the snap paging
        // depends on.
        place.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new PlaceHolder(place);
    }

    @Override
    public void onBindViewHolder(PlaceHolder holder, int position) {
        // Only the place is bound here; the player is attached separately by the activity's
        // playInFront.
        holder.mPlace.bindPlace(mVideos.get(position));
    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    public static class PlaceHolder extends RecyclerView.ViewHolder {
        public final FancyBrowserPlaceView mPlace;

        PlaceHolder(FancyBrowserPlaceView place) {
            super(place);
            mPlace = place;
        }
    }
}
