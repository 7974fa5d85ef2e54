package com.zalranix.gohelper

interface KotlinProperty1<T, R> : KotlinProperty<R>, (T) -> R {

    /**
     * Getter joins KotlinProperty.Getter with a one-argument function, just as KotlinProperty1
     * joins KotlinProperty with one.
     */
    interface Getter<T, R> : KotlinProperty.Getter<R>, (T) -> R

}
