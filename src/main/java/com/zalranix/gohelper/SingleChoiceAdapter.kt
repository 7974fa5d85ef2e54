/*
 * Backs a single-choice dialog list. Each row is inflated with a radio button tinted from dialog
 * theme attributes, and initialSelection holds the checked row. A tap updates only the old and new
 * rows through payload rebinds. Then it either enables the positive button and waits for
 * positiveButtonClicked, or reports the choice to selection and dismisses the dialog at once.
 */
package com.zalranix.gohelper

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import com.zalranix.batterygohelper.R

class SingleChoiceAdapter(
    private var dialog: MaterialDialog,
    var items: List<CharSequence>,
    selectedIndices: IntArray?,
    private var initialSelection: Int,
    private val waitForSelection: Boolean,
    var selection: TernaryFunction<MaterialDialog, Int, CharSequence?, UnitValue>?
) : RecyclerView.Adapter<SingleChoiceViewHolder>(), ItemListCallback<CharSequence?, TernaryFunction<MaterialDialog, Int, CharSequence?, UnitValue>?> {

    private var selectedIndices = selectedIndices ?: intArrayOf()

    override fun onBindViewHolder(holder: SingleChoiceViewHolder, position: Int) {
        // Full bind: a row is checked only when it equals initialSelection, so -1 leaves every row
        // unchecked.
        holder.radioButton.isChecked = position == initialSelection
        holder.titleView.text = items[position]
    }

    /**
     * Moves the check to the tapped row. With waitForSelection the choice waits for the positive
     * button; without it, it is reported at once and the dialog closes.
     */
    fun itemClicked(index: Int) {
        // The previous row is captured before being overwritten so that it can be unchecked.
        val previous = initialSelection
        initialSelection = index
        // Payload notifications reach the three-argument onBindViewHolder, which toggles only the
        // radio button and does not rebind the title.
        notifyItemChanged(previous, UncheckedPayload)
        notifyItemChanged(index, CheckedPayload)
        if (waitForSelection) {
            dialog.setActionButtonEnabled(ButtonType.POSITIVE, true)
        } else {
            // Reports the index together with its text, so index must lie within items.
            selection?.invoke(dialog, index, items[index])
            dialog.dismiss()
        }
    }

    /**
     * Called by the dialog's positive button: reports the checked row, if any, to selection.
     */
    fun positiveButtonClicked() {
        // -1 means no row is checked yet, so nothing is reported.
        if (initialSelection > -1) {
            selection?.invoke(dialog, initialSelection, items[initialSelection])
        }
    }

    override fun onBindViewHolder(holder: SingleChoiceViewHolder, position: Int, payloads: MutableList<Any>) {
        // Only the first payload is examined; with none or an unknown one, super performs the full
        // two-argument bind.
        val payload = if (payloads.isNotEmpty()) payloads[0] else null
        if (payload == CheckedPayload) {
            holder.radioButton.isChecked = true

        } else if (payload == UncheckedPayload) {
            holder.radioButton.isChecked = false
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SingleChoiceViewHolder {
        val layout = R.layout.md_listitem_singlechoice
        val v = LayoutInflater.from(dialog.context)
            .inflate(layout, parent, false)
        val vh = SingleChoiceViewHolder(v, this)
        DialogUtils.applyTextColors(vh.titleView, dialog.context!!, R.attr.md_color_content, null)



        val attrs = intArrayOf(R.attr.md_color_widget, R.attr.md_color_widget_unchecked)
        val ta = dialog.context!!.theme.obtainStyledAttributes(attrs)
        val colors: IntArray
        try {
            // Each attribute is read in order and yields 0 when unset; ta is recycled in finally
            // even if a read throws.
            colors = IntArray(attrs.size) { i -> ta.getColor(i, 0) }
        } finally {
            ta.recycle()
        }
        // Fall back to the theme's control colors when the dialog attributes are not set
        var checkedColor = colors[0]
        // A value of 0 counts as unset, so a theme that sets fully transparent black also falls
        // back here.
        if (checkedColor == 0) {
            checkedColor = DialogUtils.getColor(dialog.context!!, attr = R.attr.colorControlActivated)
        }
        var uncheckedColor = colors[1]
        if (uncheckedColor == 0) {
            uncheckedColor = DialogUtils.getColor(dialog.context!!, attr = R.attr.colorControlNormal)
        }
        // States are matched in order: a row that is neither checked nor focused gets
        // uncheckedColor, and a checked or focused row gets checkedColor.
        CompoundButtonCompat.setButtonTintList(
            vh.radioButton,
            ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_checked, -android.R.attr.state_focused),
                    intArrayOf(android.R.attr.state_checked),
                    intArrayOf(android.R.attr.state_focused)
                ),
                intArrayOf(
                    uncheckedColor,
                    checkedColor,
                    checkedColor
                )
            )

        )
        return vh
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
