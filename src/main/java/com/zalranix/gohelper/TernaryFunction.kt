package com.zalranix.gohelper

/**
 * Three-argument function type. Implementers such as ScreenTypeSelector give invoke its body.
 */
interface TernaryFunction<P1, P2, P3, R> : FunctionType<R> {
    operator fun invoke(p1: P1, p2: P2, p3: P3): R
}
