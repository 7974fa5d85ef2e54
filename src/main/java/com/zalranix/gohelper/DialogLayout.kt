package com.zalranix.gohelper

import android.content.Context
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * The custom view of a MaterialDialog; its contentLayout holds a list.
 */
class DialogLayout(context: Context) : FrameLayout(context) {
    val contentLayout = DialogContentLayout(context).also { addView(it) }
}

class DialogContentLayout(context: Context) : FrameLayout(context) {
    var recyclerView: RecyclerView? = null

    /**
     * Shows adapter as a vertical list, unless another layoutManager is given, and makes this
     * layout the dialog's view. Must be called before the dialog is shown.
     */
    fun addRecyclerView(
        dialog: MaterialDialog,
        adapter: RecyclerView.Adapter<*>,
        layoutManager: RecyclerView.LayoutManager?
    ) {
        recyclerView = RecyclerView(context).also {
            it.layoutManager = layoutManager ?: LinearLayoutManager(context)
            it.adapter = adapter
            addView(it)
        }
        dialog.setView(dialog.view)
    }
}
