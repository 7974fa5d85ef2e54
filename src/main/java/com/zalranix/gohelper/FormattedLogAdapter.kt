package com.zalranix.gohelper

/**
 * Hands each loggable message on to next, which formats and writes it.
 */
abstract class FormattedLogAdapter(private val next: LogFormat?) {
    open fun isLoggable(priority: Int, tag: String?) = true

    fun log(priority: Int, tag: String?, message: String) {
        next?.log(priority, tag, message)
    }
}
