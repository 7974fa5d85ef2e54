package com.zalranix.gohelper

object LambdaReflection {
    val factory = ReflectionFactory()
}
