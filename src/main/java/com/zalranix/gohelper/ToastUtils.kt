/*
 * Shows bottom-aligned toasts raised 50 pixels from the edge, either from a string resource or
 * from text; empty text shows nothing.
 */
package com.zalranix.gohelper

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast

object ToastUtils {
    fun showToast(context: Context, resId: Int, duration: Int = Toast.LENGTH_SHORT) {
        val toast = Toast.makeText(context, resId, duration)
        toast.setGravity(Gravity.BOTTOM, 0, 50)
        toast.show()
    }

    fun showToast(context: Context, msg: String, length: Int) {
        if (!TextUtils.isEmpty(msg)) {
            val toast = Toast.makeText(context, msg, length)
            toast.setGravity(Gravity.BOTTOM, 0, 50)
            toast.show()
        }
    }
}
