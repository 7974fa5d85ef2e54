/*
 * Combines VarargFunction's vararg invoke with FunctionType, adding no members.
 */
package com.zalranix.gohelper

interface VarargCallable<R> : VarargFunction<R>, FunctionType<R>
