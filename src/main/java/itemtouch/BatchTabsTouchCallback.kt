/*
 * Lets ItemTouchHelper drag items vertically only. Each move hands the dragged and target
 * positions to BatchTabsAdapter.moveItem.
 */
package itemtouch

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import batchtabs.BatchTabsAdapter

/** Drags a batch's tab up or down its list (no swipe). */
class BatchTabsTouchCallback(private val adapter: BatchTabsAdapter) :
    ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0) {

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        adapter.moveItem(viewHolder.bindingAdapterPosition, target.bindingAdapterPosition)
        // Returning true tells ItemTouchHelper the move was applied.
        return true
    }

    /**
     * Swipe directions are 0, so this is never called.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
}
