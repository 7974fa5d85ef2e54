package com.zalranix.gohelper

interface vl : sm {

    /**
     * wl implements this by returning the class it was constructed with.
     */
    fun a(): Class<*>

}
