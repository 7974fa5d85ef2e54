package com.zalranix.gohelper

/**
 * Frames every line of a message with a border and writes it through the builder's strategy under
 * the builder's tag, unless the call gives its own.
 */
class PrettyLogFormat(private val builder: Builder, next: LogFormat?) : LogFormat {

    override fun log(priority: Int, tag: String?, message: String) {
        val strategy = builder.logStrategy ?: return
        for (line in message.lines()) {
            strategy.log(priority, tag ?: builder.tag, "│ $line")
        }
    }

    class Builder(next: LogFormat?) {
        var tag: String? = null
        var logStrategy: DefaultLogStrategy? = null
    }
}
