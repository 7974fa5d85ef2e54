/*
 * Declares no members and only extends FunctionType with the same R.
 */
package com.zalranix.gohelper

interface ValueCallback<R : Any?> : FunctionType<R> {

}
