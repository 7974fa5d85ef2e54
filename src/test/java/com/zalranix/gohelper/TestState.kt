package com.zalranix.gohelper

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
        // butterknife's click debounce stays off until a main-looper message that an earlier test
        // may have left unrun, and then every bound button would ignore taps.
        butterknife.internal.DebouncingOnClickListener::class.java.getDeclaredField("enabled")
            .apply { isAccessible = true }.setBoolean(null, true)
        // A fresh default EventBus, without the activities that earlier tests registered on it.
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance")
            .apply { isAccessible = true }.set(null, null)
    }
}
