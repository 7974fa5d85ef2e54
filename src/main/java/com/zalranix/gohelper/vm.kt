package com.zalranix.gohelper

interface vm<T, R> : um<R>, ql<T, R> {

    /**
     * Nested a joins um.b with ql, just as vm joins um with ql.
     */
    interface a<T, R> : um.b<R>, ql<T, R>

}
