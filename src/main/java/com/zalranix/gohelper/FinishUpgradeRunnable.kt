/*
 * Runnable that finishes the given upgrade activity unless it is already finishing.
 */
package com.zalranix.gohelper

import com.zalranix.gohelper.ui.UpgradeActivity

internal class FinishUpgradeRunnable(private val activity: UpgradeActivity) : Runnable {
    override fun run() {
        if (!activity.isFinishing) {
            activity.finish()
        }
    }

}
