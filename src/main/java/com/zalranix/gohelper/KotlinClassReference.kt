package com.zalranix.gohelper

class KotlinClassReference(private val jClass: Class<*>) : KotlinClass<Any>, ClassBasedDeclarationContainer {
    override fun getJavaClass() = jClass

    /**
     * Equality and hashCode both go through JvmClassMapping.getJavaClass, so they stay consistent.
     */
    override fun equals(other: Any?) = other is KotlinClassReference &&
            JvmClassMapping.getJavaClass(this) == JvmClassMapping.getJavaClass(other)

    override fun hashCode() = JvmClassMapping.getJavaClass(this).hashCode()

    override fun toString() = "${getJavaClass()} (Kotlin reflection is not available)"
}
