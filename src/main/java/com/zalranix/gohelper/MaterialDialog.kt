package com.zalranix.gohelper

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

/**
 * A dialog built on AppCompat's AlertDialog: a title, a message or a list in view.contentLayout,
 * and action buttons. windowContext is the context it was built with.
 */
class MaterialDialog(val windowContext: Context) : AlertDialog(windowContext) {
    val view = DialogLayout(windowContext)

    /**
     * Kept by ButtonType code, because the buttons only exist once the dialog is shown.
     */
    val actionButtonsEnabled = booleanArrayOf(true, true, true)

    init {
        setOnShowListener {
            for (type in ButtonType.values()) {
                getActionButton(type)?.isEnabled = actionButtonsEnabled[type.code]
            }
        }
    }

    fun title(res: Int? = null, text: String? = null): MaterialDialog {
        setTitle(text ?: res?.let { windowContext.getString(it) })
        return this
    }

    fun message(res: Int? = null, text: CharSequence? = null): MaterialDialog {
        setMessage(text ?: DialogUtils.getMessageText(this, res))
        return this
    }

    /**
     * The positive button first hands the checked row of a single choice list to its selection.
     */
    fun positiveButton(res: Int? = null, click: ((MaterialDialog) -> Unit)? = null): MaterialDialog {
        setButton(BUTTON_POSITIVE, windowContext.getString(res ?: android.R.string.ok)) { _, _ ->
            (getListAdapter() as? SingleChoiceAdapter)?.positiveButtonClicked()
            click?.invoke(this)
        }
        return this
    }

    fun negativeButton(res: Int? = null, click: ((MaterialDialog) -> Unit)? = null): MaterialDialog {
        setButton(BUTTON_NEGATIVE, windowContext.getString(res ?: android.R.string.cancel)) { _, _ ->
            click?.invoke(this)
        }
        return this
    }

    fun cancelable(cancelable: Boolean): MaterialDialog {
        setCancelable(cancelable)
        return this
    }

    fun getActionButton(type: ButtonType) = getButton(
        when (type) {
            ButtonType.POSITIVE -> BUTTON_POSITIVE
            ButtonType.NEGATIVE -> BUTTON_NEGATIVE
            ButtonType.NEUTRAL -> BUTTON_NEUTRAL
        }
    )
}

/**
 * The adapter of the list that addRecyclerView put in the dialog, or null when it has none.
 */
fun MaterialDialog.getListAdapter(): RecyclerView.Adapter<*>? =
    view.contentLayout.recyclerView?.adapter

fun MaterialDialog.setActionButtonEnabled(type: ButtonType, enabled: Boolean) {
    actionButtonsEnabled[type.code] = enabled
    getActionButton(type)?.isEnabled = enabled
}
