/*
 * Pairs a dialog with its message view and a mutable shown flag that starts false.
 */
package com.zalranix.gohelper

import android.widget.TextView

class DialogMessageState(
    val dialog: MaterialDialog,
    val messageTextView: TextView
) {
    var isShown = false
}
