/*
 * Maps device orientation in degrees to lock screen requests. Readings from 131 to 224 inclusive
 * ask the service to show it. With autoUnlock set, readings above 270 or below 90 hide it, and 90
 * to 130 or 225 to 270 change nothing.
 */
package com.zalranix.gohelper

import android.content.Context
import android.view.OrientationEventListener
import com.zalranix.gohelper.enums.LockScreenType
import com.zalranix.gohelper.service.MainListenersService

class RotationListener(
    private val service: MainListenersService,
    private val autoUnlock: Boolean,
    context: Context,
    rate: Int
) : OrientationEventListener(context, rate) {

    override fun onOrientationChanged(orientation: Int) {
        if (131 > orientation || 224 < orientation) {
            // ORIENTATION_UNKNOWN (-1), reported when the device lies flat, also passes the
            // below-90 test.
            if (autoUnlock && (orientation > 270 || orientation < 90)) {
                service.hideLockScreen(LockScreenType.ORIENTATION)
            }
        } else {
            // Device is turned roughly upside down
            MainListenersService.sendShowLockScreen(service, LockScreenType.ORIENTATION)
        }
    }
}
