/*
 * No-argument function type; get produces a value of R.
 */
package com.zalranix.gohelper

interface ValueSupplier<R> : FunctionType<R> {
    fun get(): R
}
