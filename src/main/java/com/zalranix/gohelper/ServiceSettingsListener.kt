package com.zalranix.gohelper

import com.zalranix.gohelper.service.MainListenersService

class ServiceSettingsListener(@JvmField val service: MainListenersService) : DragListener {

    override fun onSettingsChanged(isDragging: Boolean, x: Int, y: Int) {
        // Saves the floating view position only once dragging ends, so one drag writes one x,y
        // pair instead of one per move.
        if (!isDragging) {
            service.settings.putInt(service.settings.floatingViewXPositionKey, x)
            service.settings.putInt(service.settings.floatingViewYPositionKey, y)
        }
    }
}
