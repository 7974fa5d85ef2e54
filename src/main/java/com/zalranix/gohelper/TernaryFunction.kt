package com.zalranix.gohelper

/**
 * Three-argument function type. Implementers such as ScreenTypeSelector declare invoke themselves.
 */
interface TernaryFunction<P1, P2, P3, R> : FunctionType<R>
