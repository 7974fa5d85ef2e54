/*
 * Function type taking any number of non-null arguments, returning R.
 */
package com.zalranix.gohelper

interface VarargFunction<R> : Marker3 {
    operator fun invoke(vararg args: Any): R
}
