/*
 * Adds no-op onResume, onPause and onDestroy hooks to HolderBase. They run only when the owner of
 * the holders forwards the screen's lifecycle to them.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.view.View;

/**
 * A list row that follows its screen's lifecycle.
 */
public abstract class HolderBaseRecycler<T> extends HolderBase<T> {

    public HolderBaseRecycler(View itemView) {
        super(itemView);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
