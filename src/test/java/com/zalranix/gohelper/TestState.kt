package com.zalranix.gohelper

import com.zalranix.gohelper.service.MainListenersService

/**
 * The app keeps singletons in companions, and Robolectric runs every test in one class loader, so
 * each test starts by clearing what an earlier test may have left in them.
 */
object TestState {
    fun reset() {
        Settings2.instance.preferences.edit().clear().commit()
        BillingManager.instance.listeners.clear()
        BillingManager.instance.billingClient = null
        BillingClientImpl.clearOwnedPurchases()
        ScreenStateReceiver.receiver = null
        MainListenersService.setLockScreenSuspended(false)
        TimerScheduler.instance.cancel()
    }
}
