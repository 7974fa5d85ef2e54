package com.zalranix.gohelper;

/**
 * Holds the value LazyProvider.get caches; null until the first get.
 */
public class CachedLazyProvider<T> extends LazyProvider<T> {
    public Object value;

    public CachedLazyProvider(LazyProvider<T> parent) {
        super(parent);
    }
}
