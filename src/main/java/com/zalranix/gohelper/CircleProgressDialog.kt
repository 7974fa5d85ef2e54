/*
 * Keeps at most one non-cancellable, title-less circular progress dialog in a shared static slot,
 * with show and dismiss synchronized on the companion. Each show first dismisses the previous
 * dialog, then builds a new one on the given activity with a transparent window background.
 */
package com.zalranix.gohelper

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.view.WindowManager
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar
import com.zalranix.batterygohelper.R

class CircleProgressDialog {

    companion object {
        private var dialog: Dialog? = null

        @Synchronized
        fun dismiss() {
            if (dialog != null && dialog!!.isShowing) {
                try {
                    dialog!!.dismiss()
                } catch (ex: IllegalArgumentException) {
                    Log2.error("Dismiss CircleProgressDialog Error: " + ex.message, ex)
                }
            }
        }

        @Synchronized
        fun show(activity: Activity) {
            show(activity, 0, 0, true)
        }

        @Synchronized
        fun show(activity: Activity, maxProgress: Int, initialProgress: Int, keepScreenOn: Boolean) {
            dismiss()
            dialog = Dialog(activity)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog!!.setContentView(R.layout.dialog_circle_progress_bar)
            dialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

            // With keepScreenOn false only the dim-behind flag is cleared; no screen-on flag is
            // set or cleared here.
            if (!keepScreenOn) {
                dialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }

            dialog!!.setCancelable(false)
            val circleProgressBar = dialog!!.findViewById<CircleProgressBar>(R.id.circleProgressBar)

            // A max of zero or less, as the one-argument show passes, leaves the bar's own max and
            // progress untouched.
            if (maxProgress > 0) {
                circleProgressBar.max = maxProgress
                circleProgressBar.progress = initialProgress
            }

            dialog!!.show()
        }
    }
}
