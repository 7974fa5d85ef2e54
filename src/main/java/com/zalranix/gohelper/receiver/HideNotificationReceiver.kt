/*
 * Acts only when a broadcast's action matches the fixed action string in the companion. It turns
 * the push notification setting off and cancels the notification posted under
 * MainListenersService.FLOAT_NOTIFICATION_ID. Intents with any other action are ignored.
 */
package com.zalranix.gohelper.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalranix.gohelper.Settings2
import com.zalranix.gohelper.service.MainListenersService

class HideNotificationReceiver : BroadcastReceiver() {
    /**
     * Settings2.instance is looked up on first use, not when the receiver is built.
     */
    private val prefs: Settings2 by lazy { Settings2.instance }

    override fun onReceive(context: Context, intent: Intent) {
        if (action == intent.action) {
            // The setting is saved as off, and then the lock screen notification is
            // cancelled.
            prefs.putBoolean(prefs.showPushNotificationKey, false)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(MainListenersService.FLOAT_NOTIFICATION_ID)
        }
    }

    companion object {
        @JvmStatic
        val action: String
            get() = "com.zalranix.gohelper.HIDE_NOTIFICATION"
    }
}
