package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.Operator;

/**
 * Stand-in for DBFlow's column property (DBFlow is served by no registry): a generated
 * {@code <Model>_Table} holds one per column.
 */
public class Property<T> {
    private final String mName;

    public Property(Class<?> table, String name) {
        // The table is dropped here, while DBFlow's Property keeps it for getTable().
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /**
     * The condition "this column = value".
     */
    public Operator<T> eq(T value) {
        return new Operator<>(this, value);
    }
}
