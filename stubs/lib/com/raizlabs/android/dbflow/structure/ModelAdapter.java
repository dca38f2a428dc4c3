package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.List;

/**
 * Stand-in for DBFlow's table adapter (DBFlow is served by no registry): the generated
 * {@code <Model>_Table} extends it and reads the rows from where the app keeps them.
 */
public abstract class ModelAdapter<T> {

    /**
     * @return the first row that meets every condition, or null
     */
    public abstract T querySingle(List<Operator<?>> conditions);
}
