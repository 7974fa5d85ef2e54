/*
 * Single-argument function interface; as a fun interface it accepts lambdas.
 */
package com.zalranix.gohelper

fun interface UnaryFunction<P1, R> : FunctionType<R> {
    operator fun invoke(p1: P1): R
}
