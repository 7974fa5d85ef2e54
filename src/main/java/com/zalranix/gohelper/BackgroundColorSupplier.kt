/*
 * Resolves the floating-background theme color from the dialog's window context each time get is
 * called.
 */
package com.zalranix.gohelper

import com.zalranix.batterygohelper.R

class BackgroundColorSupplier(private val dialog: MaterialDialog) : RenderableLambda<Any>(0),
    ValueSupplier<Any> {
    override fun get(): Any {
        return DialogUtils.getColor(dialog.windowContext, null, R.attr.colorBackgroundFloating, null)
    }
}
