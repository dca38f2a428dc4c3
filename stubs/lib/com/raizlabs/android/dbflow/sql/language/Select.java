package com.raizlabs.android.dbflow.sql.language;

/**
 * Stand-in for DBFlow's query builder (DBFlow is served by no registry):
 * {@code new Select().from(Model.class).where(conditions).querySingle()} asks the model's table
 * adapter (its generated {@code <Model>_Table}, found by {@link com.raizlabs.android.dbflow.config.FlowManager})
 * for the first row that meets every condition.
 */
public class Select {

    public <T> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
