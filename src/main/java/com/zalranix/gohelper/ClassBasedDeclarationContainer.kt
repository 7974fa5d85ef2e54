package com.zalranix.gohelper

interface ClassBasedDeclarationContainer : DeclarationContainer {

    /**
     * KotlinClassReference implements this by returning the class it was constructed with.
     */
    fun getJavaClass(): Class<*>

}
