/*
 * Generic base for list row holders, with no-op bind overloads that take one item plus zero to
 * three untyped extras, and a no-op unbind. A subclass overrides only the overload its adapter
 * calls; calling an overload it did not override does nothing.
 */
package com.daltedex.smartdialer.nearby.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base of the app's list rows: a holder binds its item with up to three extra objects that its
 * adapter hands it, and lets go of what it holds when unbound.
 */
public abstract class HolderBase<T> extends RecyclerView.ViewHolder {
    /**
     * A log tag per instance, set to the runtime subclass's simple name.
     */
    protected String TAG = getClass().getSimpleName();

    public HolderBase(View itemView) {
        super(itemView);
    }

    public void bindHolder(T item) {
    }

    public void bindHolder(T item, Object object) {
    }

    public void bindHolder(T item, Object object, Object object2) {
    }

    public void bindHolder(T item, Object object, Object object2, Object object3) {
    }

    /**
     * NearbyPersonAdapter calls this from onViewRecycled; override it to drop whatever the holder
     * tied to its old item.
     */
    public void unbindHolder() {
    }
}
