package com.zalranix.gohelper

class wl(private val jClass: Class<*>) : rm<Any>, vl {
    override fun a() = jClass

    /**
     * Equality and hashCode both go through h0.a, so they stay consistent.
     */
    override fun equals(other: Any?) = other is wl &&
            h0.a(this) == h0.a(other as rm<*>)

    override fun hashCode() = h0.a(this).hashCode()

    override fun toString() = "${a()} (Kotlin reflection is not available)"
}
