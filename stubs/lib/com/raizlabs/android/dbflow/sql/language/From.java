package com.raizlabs.android.dbflow.sql.language;

import java.util.Arrays;

/**
 * Stand-in for DBFlow's FROM clause (DBFlow is served by no registry).
 */
public class From<T> {
    private final Class<T> mTable;

    From(Class<T> table) {
        mTable = table;
    }

    public Where<T> where(Operator<?>... conditions) {
        return new Where<>(mTable, Arrays.asList(conditions));
    }
}
