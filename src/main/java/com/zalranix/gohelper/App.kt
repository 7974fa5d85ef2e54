/*
 * Sets up the application process: initializes the SDK first, keeps the running instance in a
 * companion field, then builds a tagged pretty-log formatter and adds a filtering adapter to the
 * shared printer.
 */
package com.zalranix.gohelper

import android.app.Application

class App : Application() {

    companion object {
        /**
         * Null until onCreate runs, so readers must handle null.
         */
        var instance: App? = null
    }

    override fun onCreate() {
        super.onCreate()

        SdkInitializer.init(this, SdkKit())

        instance = this

        val builder = PrettyLogFormat.Builder(null)
        builder.tag = "BATTERY_GO"
        if (builder.logStrategy == null) {
            builder.logStrategy = DefaultLogStrategy()
        }
        val iLogger = PrettyLogFormat(builder, null)
        val filter = LogFilter(iLogger, iLogger)
        Log2.printer.adapters.add(filter)
    }

    class LogFilter(logger: PrettyLogFormat, next: LogFormat?) : FormattedLogAdapter(next) {

        /**
         * Always false, whatever the priority or tag.
         */
        override fun isLoggable(priority: Int, tag: String?): Boolean {
            return false
        }
    }
}
