package com.zalranix.gohelper

object JvmClassMapping {
    /**
     * The Java class behind a class reference; KotlinClassReference is the only KotlinClass, and it
     * is also a ClassBasedDeclarationContainer.
     */
    fun getJavaClass(reference: KotlinClass<*>): Class<*> = (reference as ClassBasedDeclarationContainer).getJavaClass()
}
