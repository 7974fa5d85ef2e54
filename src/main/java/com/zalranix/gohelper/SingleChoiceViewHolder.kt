package com.zalranix.gohelper

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalranix.batterygohelper.R

/**
 * One row of a single choice list; a tap on the row is passed to the adapter.
 */
class SingleChoiceViewHolder(itemView: View, private val adapter: SingleChoiceAdapter) :
    RecyclerView.ViewHolder(itemView), View.OnClickListener {
    val radioButton: RadioButton = itemView.findViewById(R.id.md_control)
    val titleView: TextView = itemView.findViewById(R.id.md_title)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        adapter.itemClicked(adapterPosition)
    }
}
