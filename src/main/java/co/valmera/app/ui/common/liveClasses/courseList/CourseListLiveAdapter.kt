/*
 * Shows courses with a checkbox each. A tick change writes isSelected (1 or 0) back into the item
 * in place. It then passes the item, its current position and the new state to the listener.
 * updateList replaces or extends items and redraws every row.
 */
package co.valmera.app.ui.common.liveClasses.courseList

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.liveClasses.courseList.LiveCourseModel
import databinding.ItemCourseLiveBinding
import utils.isTrue

/**
 * The courses of CourseListLiveActivity with a tick each. The course the live class was opened
 * for (entityId) stays ticked: it can't be taken out.
 */
class CourseListLiveAdapter(
    val items: ArrayList<LiveCourseModel>,
    private val listener: OnCourseSelectionListener,
    private val entityId: Int
) : RecyclerView.Adapter<CourseListLiveAdapter.Holder>() {

    interface OnCourseSelectionListener {
        fun onCourseCheckChanged(item: LiveCourseModel, position: Int, isChecked: Boolean)
    }

    class Holder(val binding: ItemCourseLiveBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateList(isRefresh: Boolean, list: ArrayList<LiveCourseModel>) {
        /**
         * A refresh drops the old rows first, while false appends. For example, 20 rows plus a
         * 20-row page give 40.
         */
        if (isRefresh) items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemCourseLiveBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        with(holder.binding) {
            tvCourseName.text = item.name
            // A null subscriber count shows as 0.
            tvSubscribers.text = (item.subscribers ?: 0).toString()
            // Clearing the listener first stops the isChecked write below from firing the previous
            // item's callback on a recycled row, which would overwrite that item's isSelected.
            cbCourse.setOnCheckedChangeListener(null)
            // With isSelected 0 and courseId equal to entityId, the box shows ticked. The item's
            // isSelected stays 0, because no listener is attached during this write.
            cbCourse.isChecked = item.isSelected.isTrue() || item.courseId == entityId
            cbCourse.isEnabled = item.courseId != entityId
            cbCourse.setOnCheckedChangeListener { _, isChecked ->
                item.isSelected = if (isChecked) 1 else 0
                // The position is read at click time, so it follows moves made since binding.
                listener.onCourseCheckChanged(item, holder.bindingAdapterPosition, isChecked)
            }
        }
    }

    override fun getItemCount() = items.size
}
