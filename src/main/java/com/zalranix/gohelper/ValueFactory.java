package com.zalranix.gohelper;

/**
 * Creates the value a LazyProvider caches; ContextValueFactory says how.
 */
public interface ValueFactory<T> {
}
