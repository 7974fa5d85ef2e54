/*
 * Layout listener that runs callback when the view's measured width first becomes positive or
 * changes. It unregisters itself once a layout pass repeats the last reported width.
 */
package com.zalranix.gohelper

import android.view.View
import android.view.ViewTreeObserver

class WidthChangeListener(private val view: View, private val callback: (View) -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {
    private var lastWidth: Int? = null

    override fun onGlobalLayout() {
        val lw = lastWidth
        if (lw != null && lw == view.measuredWidth) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            return
        }
        // Zero-sized passes are skipped. For example, with widths 0, 300, 300 the callback runs at
        // the first 300, and the second 300 removes the listener.
        if (view.measuredWidth > 0 && view.measuredHeight > 0) {
            if (lw == null || lw != view.measuredWidth) {
                lastWidth = view.measuredWidth
                callback(view)
            }
        }
    }

}
