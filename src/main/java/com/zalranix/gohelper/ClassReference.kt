/*
 * Wraps a Java class as a ClassProvider whose equality and hash depend only on that class, never
 * on moduleName.
 */
package com.zalranix.gohelper

class ClassReference(override val javaClass: Class<*>, moduleName: String) : ClassProvider {
    override fun equals(other: Any?) = other is ClassReference && javaClass == other.javaClass
    override fun hashCode() = javaClass.hashCode()
    override fun toString() = "$javaClass (Kotlin reflection is not available)"
}
