package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

/**
 * Stand-in for DBFlow's WHERE clause (DBFlow is served by no registry).
 */
public class Where<T> {
    private final Class<T> mTable;
    private final List<Operator<?>> mConditions;

    Where(Class<T> table, List<Operator<?>> conditions) {
        mTable = table;
        mConditions = conditions;
    }

    /**
     * @return the first row that meets every condition, or null
     */
    public T querySingle() {
        return FlowManager.getModelAdapter(mTable).querySingle(mConditions);
    }
}
