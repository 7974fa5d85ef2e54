package com.zalranix.gohelper

object h0 {
    /**
     * The Java class behind a class reference; wl is the only rm, and it is also a vl.
     */
    fun a(reference: rm<*>): Class<*> = (reference as vl).a()
}
