/*
 * Binds one test row. The chosen row lives with the caller: it passes the selected position in and
 * gets taps back through onRBClick.
 */
package co.valmera.app.ui.common.freeresources.freetest.addtests

import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.freeresources.TestFolderListItem
import databinding.ItemTestFolderEmptyBinding

/** A test's row in the library: its name and the radio that picks it. */
class TestItemViewHolder(
    private val binding: ItemTestFolderEmptyBinding,
    private val onRBClick: (Int) -> Unit
) : RecyclerView.ViewHolder(binding.root) {

    fun bind(listItem: TestFolderListItem, selectedPosition: Int) {
        binding.tvName.text = listItem.name
        // The radio is checked only when this row's position equals selectedPosition. Both the
        // radio and the whole row report that position.
        binding.rbSelect.isChecked = absoluteAdapterPosition == selectedPosition
        binding.rbSelect.setOnClickListener { onRBClick(absoluteAdapterPosition) }
        itemView.setOnClickListener { onRBClick(absoluteAdapterPosition) }
    }
}
