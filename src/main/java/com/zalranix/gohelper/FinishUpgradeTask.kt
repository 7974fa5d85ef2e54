/*
 * Runnable that finishes the given upgrade activity unless finishing is already under way.
 */
package com.zalranix.gohelper

import com.zalranix.gohelper.ui.UpgradeActivity

internal class FinishUpgradeTask(private val activity: UpgradeActivity) : Runnable {
    override fun run() {
        if (!activity.isFinishing) activity.finish()
    }

}
