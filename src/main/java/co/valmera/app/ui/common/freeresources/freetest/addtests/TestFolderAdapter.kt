/*
 * Feeds a RecyclerView of test folders and tests with single selection. Rows whose type is
 * "folder" use TestFolderViewHolder, and all others use TestItemViewHolder. Both holders report a
 * tap through a lambda to setSelectedPosition, which stores one shared selectedPosition and
 * rebinds every row so that only the matching row shows as checked. addItems appends rows, and
 * clearItems empties the list and resets the selection.
 */
package co.valmera.app.ui.common.freeresources.freetest.addtests

import co.valmera.app.ui.common.freeresources.freetest.addtests.TestItemViewHolder
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.freeresources.TestFolderListItem
import databinding.ItemTestFolderBinding
import databinding.ItemTestFolderEmptyBinding

class TestFolderAdapter(private var testListItems: ArrayList<TestFolderListItem>, private var adapterListener: AdapterListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * -1 means nothing is selected; any other value is an index into testListItems.
     */
    private var selectedPosition = -1

    override fun getItemCount(): Int = testListItems.size

    // 0: folder, 1: any other item
    override fun getItemViewType(position: Int): Int =
        when (testListItems[position].type != "folder") {
            // A null type is not equal to "folder", so it also maps to 1.
            true -> 1
            else -> 0
        }

    fun addItems(items: ArrayList<TestFolderListItem>) {
        testListItems.addAll(items)
        // The new items sit at the end, e.g. 5 existing plus 3 new inserts rows 5 to 7.
        notifyItemRangeInserted(testListItems.size - items.size, items.size)
    }

    fun clearItems() {
        selectedPosition = -1
        val size = testListItems.size
        testListItems.clear()
        // The size is taken before clear, which sets it to zero; e.g. 4 items removes rows 0 to 3.
        notifyItemRangeRemoved(0, size)
    }

    fun getSelectedItem(): TestFolderListItem? {
        return if (selectedPosition != -1) {
            // Depends on selectedPosition staying inside the list; appends leave it valid, and
            // clearItems resets it to -1.
            testListItems[selectedPosition]
        } else null
    }

    private fun setSelectedPosition(position: Int) {
        if (selectedPosition != position) {
            selectedPosition = position
            // All rows are rebound so the previously checked row unchecks; tapping the row already
            // selected changes nothing.
            notifyItemRangeChanged(0, testListItems.size)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is TestItemViewHolder -> holder.bind(testListItems[position], selectedPosition)
            is TestFolderViewHolder -> holder.bind(testListItems[position], selectedPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 0 builds a folder holder that also gets adapterListener, and type 1 a test holder;
        // any other value throws.
        return when (viewType) {
            0 -> {
                TestFolderViewHolder(
                    ItemTestFolderBinding.inflate(LayoutInflater.from(parent.context), parent, false),
                    adapterListener
                ) { setSelectedPosition(it) }
            }
            1 -> {
                TestItemViewHolder(
                    ItemTestFolderEmptyBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                ) { setSelectedPosition(it) }
            }
            else -> throw Exception("Invalid ViewType")
        }
    }

    /**
     * isSelectionEnabled is asked at every folder bind, and onItemClick fires when a folder row is
     * tapped.
     */
    interface AdapterListener {
        fun isSelectionEnabled(): Boolean
        fun onItemClick(item: TestFolderListItem)
    }

    companion object
}
