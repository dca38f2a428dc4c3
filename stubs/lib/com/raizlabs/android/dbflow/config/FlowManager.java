package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for DBFlow's registry of tables (DBFlow is served by no registry): a model's adapter is
 * its generated class {@code <Model>_Table} in the model's package.
 */
public class FlowManager {
    private static final Map<Class<?>, ModelAdapter<?>> sAdapters = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<?> adapter = sAdapters.get(table);
        if (adapter == null) {
            try {
                // The adapter is found by reflection on the class name, while DBFlow looks
                // adapters up in the generated holder that FlowManager.init loads.
                adapter = (ModelAdapter<?>) Class.forName(table.getName() + "_Table").newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("no table for " + table.getName(), e);
            }
            sAdapters.put(table, adapter);
        }
        return (ModelAdapter<T>) adapter;
    }
}
