package selection

import co.valmera.app.ui.base.Selectable

/** Told when the user checks or unchecks an item in a list picker row (SelectableViewHolder). */
interface OnItemSelectionListener {
    fun onSelectionChanged(selectable: Selectable, isSelected: Boolean)
}
