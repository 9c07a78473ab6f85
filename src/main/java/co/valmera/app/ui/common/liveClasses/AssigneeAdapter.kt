/*
 * Lists assignees in the live class bottom sheet with a tick on a single row and reports taps
 * through OnAssigneeClickListener. The activity picks the starting row with setSelectedPosition
 * and appends further pages with addAssignees as they arrive.
 */
package co.valmera.app.ui.common.liveClasses

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.liveClasses.AssigneeData
import databinding.ItemAssigneeBinding
import utils.toVisibility

class AssigneeAdapter(
    private var assigneeDataList: ArrayList<AssigneeData>,
    private var assigneeLiveClassListener: OnAssigneeClickListener
): RecyclerView.Adapter<AssigneeAdapter.AssigneeViewHolder>() {
    /**
     * The ticked row. It defaults to 0, so the first row shows the tick until the activity sets
     * another.
     */
    private var selectedPosition = 0

    override fun getItemCount(): Int {
        return assigneeDataList.size
    }

    // Falls back to the first position when no assignee has this user id
    fun indexOfUserId(userId: Int?): Int {
        assigneeDataList.forEachIndexed { index, assigneeData ->
            if (userId == assigneeData.userId) return index
        }
        return 0
    }

    override fun onBindViewHolder(holder: AssigneeViewHolder, position: Int) {
        holder.bind(assigneeDataList[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssigneeViewHolder {
        val binding = ItemAssigneeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return AssigneeViewHolder(binding)
    }

    inner class AssigneeViewHolder(
        private val itemAssigneeBinding: ItemAssigneeBinding
    ): RecyclerView.ViewHolder(itemAssigneeBinding.root) {
        fun bind(assignee: AssigneeData) {
            itemAssigneeBinding.tvName.text = assignee.name
            // The tick follows the adapter position, so it moves with the row rather than with the
            // assignee.
            itemAssigneeBinding.ivSelected.visibility = (absoluteAdapterPosition == selectedPosition).toVisibility()

            itemAssigneeBinding.layoutItem.setOnClickListener {
                // A tap on the ticked row is ignored. Any other tap rebinds every row so the old
                // tick disappears, then hands the assignee to the listener.
                if(selectedPosition == absoluteAdapterPosition) return@setOnClickListener
                selectedPosition = absoluteAdapterPosition
                notifyItemRangeChanged(0, assigneeDataList.size)
                assigneeLiveClassListener.onAssigneeSelected(assignee)
            }
        }
    }

    /**
     * Does not redraw anything; the rows pick up the new position the next time they are bound.
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
    }

    fun addAssignees(list: ArrayList<AssigneeData>?) {
        // A null page adds nothing.
        if (list == null) return
        assigneeDataList.addAll(list)
        // The new rows are inserted at the end of the list.
        notifyItemRangeInserted(assigneeDataList.size - list.size, list.size)
    }

    interface OnAssigneeClickListener {
        fun onAssigneeSelected(assigneeData: AssigneeData)
    }
}
