/*
 * A LinearLayoutManager whose child layout catches IndexOutOfBoundsException and logs it, so
 * RecyclerView skips that layout pass instead of letting the exception escape.
 */
package com.daltedex.smartdialer.nearby;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.daltedex.base.tplog.TLog;

/**
 * A vertical LinearLayoutManager that lets a layout pass go when the adapter's data changed under
 * it (RecyclerView's "Inconsistency detected" IndexOutOfBoundsException) instead of crashing; the
 * next pass lays the new data out.
 */
public class WrapLinearLayoutManager extends LinearLayoutManager {

    public WrapLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            TLog.e("WrapLinearLayoutManager", "onLayoutChildren : %s", e);
        }
    }
}
