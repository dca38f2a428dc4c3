/*
 * Shows a static empty-result page with no buttons. The "from" argument is stored but never read
 * by this class.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvafen.matrix_battery.R;

/**
 * A page that says there is nothing to show.
 */
public class NoDataFragment extends BaseFragment {

    /**
     * @param from the page that has nothing to show
     */
    public static NoDataFragment newInstance(String from) {
        NoDataFragment fragment = new NoDataFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it; the fragment manager adds it to the
        // container.
        return inflater.inflate(R.layout.fragment_no_data, container, false);
    }
}
