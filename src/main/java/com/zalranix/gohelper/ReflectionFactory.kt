package com.zalranix.gohelper

class ReflectionFactory {
    /**
     * The lambda's function type with its type arguments, e.g.
     * "ValueSupplier<java.lang.Object>", without this package's prefix.
     */
    fun renderLambdaToString(lambda: RenderableLambda<*>): String =
        lambda.javaClass.genericInterfaces[0].toString().removePrefix("com.zalranix.gohelper.")
}
