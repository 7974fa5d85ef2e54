/*
 * Computes a value at most once, on the first get, and caches it for later calls. Initialisation
 * is guarded by double-checked locking on the given lock, or on the object itself when no lock is
 * given.
 */
package com.zalranix.gohelper

import java.io.Serializable

internal class SynchronizedLazyImpl<T>(initializer: () -> T, lock: Any? = null) :
    Lazy<T>,
    Serializable {

    private var initializer: (() -> T)? = initializer

    @Volatile
    private var value: Any? = Uninitialized

    private val lock = lock ?: this


    fun get(): T {
        val _v1 = value
        if (_v1 !== Uninitialized) {
            @Suppress("UNCHECKED_CAST")
            return _v1 as T
        }

        return synchronized(lock) {
            val _v2 = value
            if (_v2 !== Uninitialized) {
                @Suppress("UNCHECKED_CAST") (_v2 as T)
            } else {
                // If the initializer throws, value stays Uninitialized and initializer is kept, so
                // the next get retries. After success, initializer is cleared so its captured
                // references can be collected.
                val typedValue = initializer!!()
                value = typedValue
                initializer = null
                typedValue
            }
        }
    }

    override fun toString(): String =
        if (value !== Uninitialized) get().toString() else "Lazy value not initialized yet."

}
