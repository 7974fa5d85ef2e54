package com.zalranix.gohelper

import com.zalranix.gohelper.service.MainListenersService

class ServiceSettingsListener(@JvmField val service: MainListenersService) : DragListener {

    override fun onSettingsChanged(isRemoved: Boolean, x: Int, y: Int) {
        // Saves the floating view position where a drag ends, unless the view was dropped on the
        // trash and removed.
        if (!isRemoved) {
            service.settings.putInt(service.settings.floatingViewXPositionKey, x)
            service.settings.putInt(service.settings.floatingViewYPositionKey, y)
        }
    }
}
