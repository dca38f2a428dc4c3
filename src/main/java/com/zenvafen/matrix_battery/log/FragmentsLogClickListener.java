/*
 * A click listener that, on each click, logs the fragments currently held by the manager it was
 * built with.
 */
package com.zenvafen.matrix_battery.log;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.daltedex.base.tplog.TLog;

/**
 * The click listener of the personal tab's optional hide button; it logs the fragments the tab's
 * manager holds.
 */
public class FragmentsLogClickListener implements View.OnClickListener {
    private final FragmentManager mFragmentManager;

    public FragmentsLogClickListener(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    @Override
    public void onClick(View v) {
        // The list is read at click time, so the log shows the manager's fragments as they are at
        // that moment.
        TLog.i("log", "fragments: %s", mFragmentManager.getFragments());
    }
}
