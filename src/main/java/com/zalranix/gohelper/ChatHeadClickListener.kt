/*
 * Click listener that asks the service to show the lock screen, marking the request as coming from
 * the chat head.
 */
package com.zalranix.gohelper

import android.view.View
import com.zalranix.gohelper.enums.LockScreenType
import com.zalranix.gohelper.service.MainListenersService

class ChatHeadClickListener(private val service: MainListenersService) : View.OnClickListener {

    override fun onClick(v: View?) {
        MainListenersService.sendShowLockScreen(service, LockScreenType.CHAT_HEAD)
    }
}
