/*
 * Turns proximity readings into lock screen requests. A value below the sensor's maximum range
 * counts as covered: it sets the shared suspended flag and shows the lock screen, either at once
 * or after a configurable delay. A reading at or beyond the maximum range clears the flag and,
 * only when resumeOnRelease is set, also hides the lock screen. The delayed show checks that flag
 * again when it fires, which lets an uncovering during the delay cancel it.
 */
package com.zalranix.gohelper

import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.Handler
import com.zalranix.gohelper.enums.LockScreenType
import com.zalranix.gohelper.service.MainListenersService

class ProximitySensorListener(
    private val service: MainListenersService,
    private val proximitySensor: Sensor,
    private val resumeOnRelease: Boolean
) : SensorEventListener {

    override fun onAccuracyChanged(sensor: Sensor, i: Int) {
    }

    override fun onSensorChanged(event: SensorEvent) {
        val sensor = event.sensor

        if (sensor.type == Sensor.TYPE_PROXIMITY) {
            if (event.values[0] < proximitySensor.maximumRange) {
                // Close
                MainListenersService.setLockScreenSuspended(true)
                // Delay in milliseconds, default 200; for example, 200 posts the show to run 200
                // ms later, while 0 or a negative value shows it immediately.
                val delay = service.settings.getInt(service.settings.proximitySensorDelayKey, 200)
                if (delay > 0) {
                    Handler().postDelayed({
                        // If a far reading cleared the flag during the delay, nothing is shown.
                        if (MainListenersService.isLockScreenSuspended()) {
                            service.showLockScreen(LockScreenType.PROXIMITY_SENSOR)
                        }
                    }, delay.toLong())
                } else {
                    service.showLockScreen(LockScreenType.PROXIMITY_SENSOR)
                }
            } else {
                // Far
                if (resumeOnRelease) {
                    MainListenersService.setLockScreenSuspended(false)
                    service.hideLockScreen(LockScreenType.PROXIMITY_SENSOR)
                } else {
                    MainListenersService.setLockScreenSuspended(false)
                }
            }
        }
    }
}
