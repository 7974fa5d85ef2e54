/*
 * Two-parameter function type over FunctionType; it declares no invoke method.
 */
package com.zalranix.gohelper

interface BinaryFunction<P1, P2, R> : FunctionType<R>
