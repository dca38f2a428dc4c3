/*
 * Shows a static loading layout. The factory only records the requesting page's name under "from",
 * which this class never reads.
 */
package com.daltedex.smartdialer.pages.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvafen.matrix_battery.R;

/**
 * A page that shows that its host is loading.
 */
public class LoadingFragment extends BaseFragment {

    public static LoadingFragment newInstance(String from) {
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Nothing is wired up, so there are no buttons or callbacks to clear when the page is
        // replaced.
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }
}
