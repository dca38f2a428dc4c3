/*
 * Defers building a tab's content until the tab is first visible. onCreateView hands back an empty
 * LinearLayout, and the subclass's onVisibleCreateView fills it at most once per created view.
 * That fill is reached either from onActivityCreated, when the fragment is not hidden, or from a
 * later onShown call by the tab screen.
 */
package com.daltedex.smartdialer.v6;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A tab of the tab screen. Its view is an empty root that the tab fills in onVisibleCreateView,
 * the first time the tab is shown.
 */
public abstract class TPDTabFragment extends Fragment {
    protected LinearLayout mRootView;
    private boolean mVisibleViewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = new LinearLayout(getContext());
        // Reset on every new view, so a view recreated after the old one was destroyed is filled
        // again the next time the tab shows.
        mVisibleViewCreated = false;
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // a tab that the tab screen showed before its view existed is filled now
        if (!isHidden()) {
            onShown();
        }
    }

    /**
     * Called by the tab screen each time this tab is shown.
     */
    void onShown() {
        // The null check makes an onShown that arrives before onCreateView do nothing; the flag
        // keeps repeated showings from filling the root twice.
        if (mRootView != null && !mVisibleViewCreated) {
            mVisibleViewCreated = true;
            onVisibleCreateView();
        }
    }

    public boolean isCurrentPage() {
        return getActivity() instanceof TPDTabActivity && !isHidden();
    }

    protected abstract void onVisibleCreateView();
}
