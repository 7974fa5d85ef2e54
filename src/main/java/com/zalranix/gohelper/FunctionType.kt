/*
 * Declares no members and only carries its result type R.
 */
package com.zalranix.gohelper

interface FunctionType<R>
