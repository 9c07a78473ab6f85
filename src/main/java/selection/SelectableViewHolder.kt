package selection

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.base.Selectable

/**
 * A list-picker row (layout_multiple_selectable_item_with_image): the item's name and a check box.
 * Tapping the row or the box toggles it; the item's own flag follows and the listener is told.
 */
class SelectableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val checkBox: CheckBox = itemView.findViewById(R.id.cb_item)!!
    private val name: TextView = itemView.findViewById(R.id.tv_item_name)!!

    fun bind(item: Selectable, isSelected: Boolean, listener: OnItemSelectionListener) {
        name.text = item.itemName
        // the previous row's listener must not hear the state this row starts in
        checkBox.setOnCheckedChangeListener(null)
        checkBox.isChecked = isSelected
        checkBox.setOnCheckedChangeListener { _, checked ->
            item.setIsSelected(checked)
            listener.onSelectionChanged(item, checked)
        }
        itemView.setOnClickListener { checkBox.toggle() }
    }
}
