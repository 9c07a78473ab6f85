/*
 * Binds one folder row: its name, a summary of its folder and test counts, and either a radio
 * button or a next arrow, depending on what the adapter listener reports for selection. A radio
 * tap reports the row's position through onRBClick so the adapter can update its shared selection.
 * A tap on the row itself goes to the listener's onItemClick with that row's item.
 */
package co.valmera.app.ui.common.freeresources.freetest.addtests

import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.freeresources.TestFolderListItem
import utils.isFalse
import utils.isGreaterThan
import utils.toVisibility
import databinding.ItemTestFolderBinding

class TestFolderViewHolder(private val binding: ItemTestFolderBinding,
                           private var adapterListener: TestFolderAdapter.AdapterListener,
                           private val onRBClick: (Int) -> Unit) : RecyclerView.ViewHolder(binding.root) {

    fun bind(listItem: TestFolderListItem, selectedPosition: Int) {
        with(binding) {
            tvName.text = listItem.name
            // Counts above zero are joined, e.g. 2 folders and 5 tests give "2" plus
            // folder_holder, ", ", "5" plus test_with_space; the comma is added only when the
            // folder part came first.
            val contentBuilder = StringBuilder("")
            if (listItem.folderCount.isGreaterThan(0)) {
                contentBuilder.append(listItem.folderCount).append(itemView.context.getString(R.string.folder_holder))
            }

            if (listItem.testCount.isGreaterThan(0)) {
                if (contentBuilder.isNotEmpty()) {
                    contentBuilder.append(", ")
                }
                contentBuilder.append(listItem.testCount).append(itemView.context.getString(R.string.test_with_space))
            }

            // When neither count is above zero, the builder stays empty and the no-content text is
            // shown.
            tvContent.text = if (contentBuilder.isEmpty())
                itemView.context.getString(R.string.no_content_available)
            else
                contentBuilder.toString()

            // The radio and the arrow take opposite visibilities, so for a given listener answer
            // only one of them is shown.
            rbSelect.visibility = adapterListener.isSelectionEnabled().isFalse().toVisibility()
            ivNext.visibility = adapterListener.isSelectionEnabled().toVisibility()
            // Compares against the shared selection at bind time; the adapter rebinds every row on
            // change, so a stale check is cleared.
            rbSelect.isChecked = absoluteAdapterPosition == selectedPosition
            // The position is read when the click happens, while listItem is the item captured at
            // this bind.
            rbSelect.setOnClickListener { onRBClick(absoluteAdapterPosition) }
            itemView.setOnClickListener { adapterListener.onItemClick(listItem) }
        }
    }
}
