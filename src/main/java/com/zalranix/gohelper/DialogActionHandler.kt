/*
 * Adapts a no-argument action into a dialog callback that ignores the dialog passed to it.
 */
package com.zalranix.gohelper

class DialogActionHandler(name: String, private val action: () -> Unit) :
    (MaterialDialog) -> Unit {

    override fun invoke(dialog: MaterialDialog) {
        action()
    }

}
