package com.zalranix.gohelper

class LogPrinter {
    val adapters = ArrayList<FormattedLogAdapter>()

    fun print(priority: Int, message: String) {
        for (adapter in adapters) {
            if (adapter.isLoggable(priority, null)) {
                adapter.log(priority, null, message)
            }
        }
    }
}
