/*
 * Lays RecyclerView items out in a line, in the orientation and direction given to the
 * constructor, but reports that it cannot scroll vertically, so RecyclerView never takes a
 * vertical drag for itself.
 */
package com.daltedex.smartdialer.hometown.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A linear layout manager that never scrolls vertically, so a horizontal strip inside a
 * scrolling page leaves vertical drags to the page.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
