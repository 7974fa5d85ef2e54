/*
 * Lazily creates a value and caches it under each provider's own lock; a provider with a parent
 * takes the parent's value, and only the root calls the factory.
 */
package com.zalranix.gohelper;

import android.content.Context;

/**
 * Управление доступом к объекту из разных потоков, неизвестно в каком порядке
 */
public abstract class LazyProvider<T> {

    public final LazyProvider<T> parent;

    public LazyProvider(LazyProvider<T> parent) {
        this.parent = parent;
    }

    @SuppressWarnings("unchecked")
    public final T get(Context context, ValueFactory<T> factory) {
        synchronized (this) {
            // Кэшированное значение хранится в подклассе
            CachedLazyProvider holder = (CachedLazyProvider) this;
            if (holder.value == null) {
                // Without a parent, the factory must be a ContextValueFactory or the cast fails.
                T parentValue = parent != null ?
                        parent.get(context, factory) :
                        ((ContextValueFactory<T>) factory).create(context);
                // A null result throws before caching, so later calls retry creation.
                if (parentValue == null)
                    throw new NullPointerException();

                holder.value = parentValue;
            }
            return (T) holder.value;
        }
    }
}
