package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Stand-in for DBFlow's condition (DBFlow is served by no registry): a column equal to a value.
 */
public class Operator<T> {
    private final Property<T> mProperty;
    private final T mValue;

    public Operator(Property<T> property, T value) {
        mProperty = property;
        mValue = value;
    }

    public String columnName() {
        return mProperty.getName();
    }

    public T value() {
        return mValue;
    }
}
