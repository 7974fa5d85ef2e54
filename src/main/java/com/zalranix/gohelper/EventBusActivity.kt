/*
 * Activity base that registers itself with the default EventBus in onCreate, registers again in
 * onStart if it is no longer registered, and unregisters in onDestroy before the superclass
 * teardown.
 */
package com.zalranix.gohelper

import android.os.Bundle
import org.greenrobot.eventbus.EventBus

open class EventBusActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Remove EventBus
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // Register EventBus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
