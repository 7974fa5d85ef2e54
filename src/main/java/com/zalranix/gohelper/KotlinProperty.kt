package com.zalranix.gohelper

import kotlin.reflect.KCallable
import kotlin.reflect.KFunction

interface KotlinProperty<R> : KCallable<R> {

    interface Accessor<R>

    /**
     * Getter combines Accessor with KFunction; Accessor itself declares no members.
     */
    interface Getter<R> : Accessor<R>, KFunction<R>

}
