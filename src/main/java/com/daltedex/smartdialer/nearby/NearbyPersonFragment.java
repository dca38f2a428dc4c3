/*
 * Hosts the nearby list. newInstance stores the module list; onCreateView inflates a RecyclerView,
 * gives it a vertical linear layout, and puts a NearbyPersonAdapter over that same list on it. The
 * fragment keeps the view so that scrollToTop can reset it from outside; before onCreateView that
 * call does nothing.
 */
package com.daltedex.smartdialer.nearby;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daltedex.smartdialer.nearby.listeners.PageChangeListener;
import com.daltedex.smartdialer.nearby.listeners.ScrollListener;
import com.daltedex.smartdialer.pages.fragments.BaseFragment;
import com.daltedex.smartdialer.retrofit.model.nearby.NearbyModule;
import com.zenvafen.matrix_battery.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby people's list page: the modules the server gave, one row each, and the nearby
 * module's people one row each.
 */
public class NearbyPersonFragment extends BaseFragment implements ScrollListener {
    /**
     * Starts empty so that a null passed to newInstance leaves an empty list, and the adapter then
     * shows only its footer.
     */
    private List<NearbyModule> mModules = new ArrayList<>();
    private PageChangeListener mPageChangeListener;
    private RecyclerView mRecyclerView;

    public static NearbyPersonFragment newInstance(List<NearbyModule> modules) {
        NearbyPersonFragment fragment = new NearbyPersonFragment();
        if (modules != null) {
            // Kept by reference, so the adapter and whoever built the list share the same module
            // objects.
            fragment.mModules = modules;
        }
        return fragment;
    }

    /**
     * The screen the page belongs to.
     */
    public void setPageChangeListener(PageChangeListener listener) {
        mPageChangeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root view must be a RecyclerView, or this cast fails.
        mRecyclerView = (RecyclerView) inflater.inflate(R.layout.frag_nearby_person, container, false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The host activity must be an AppCompatActivity for this cast.
        mRecyclerView.setAdapter(new NearbyPersonAdapter((AppCompatActivity) getActivity(), mModules));
        return mRecyclerView;
    }

    @Override
    public void scrollToTop() {
        // Null until onCreateView has run.
        if (mRecyclerView != null) {
            mRecyclerView.scrollToPosition(0);
        }
    }
}
