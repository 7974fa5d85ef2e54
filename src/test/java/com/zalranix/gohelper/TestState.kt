package com.zalranix.gohelper

import butterknife.internal.DebouncingOnClickListener
import com.zalranix.gohelper.service.MainListenersService
import com.zalranix.gohelper.ui.LaunchActivity
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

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
        PermissionManager.instance.callback = null
        // A tap on a butterknife-bound button blocks the next one until the main looper runs.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener::class.java, "enabled", true)
        // A fresh default EventBus, without the activities that earlier tests registered on it.
        ReflectionHelpers.setStaticField(EventBus::class.java, "defaultInstance", null)
        ScreenStateReceiver.receiver = null
        MainListenersService.setLockScreenSuspended(false)
        TimerScheduler.instance.cancel()
    }

    /** The app started from the launcher as a phone does: the launch screen its intent opens. */
    fun startFromLauncher(): LaunchActivity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(LaunchActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
    }
}
