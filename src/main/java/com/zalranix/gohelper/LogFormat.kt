package com.zalranix.gohelper

interface LogFormat {
    fun log(priority: Int, tag: String?, message: String)
}
