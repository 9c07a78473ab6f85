/*
 * Shows coupon courses from a list that the adapter changes in place through setCourses and
 * addCourses. Selection lives in a set of course ids, an allSelected flag and a running count.
 * onBindViewHolder reads these on each bind and updates them when a box is toggled, then tells the
 * listener. The minimum cart value decides, through isSelectable, which rows can be ticked and
 * which ones selectAll and addCourses may tick.
 */
package co.valmera.app.ui.tutor.couponManagement.couponCourseDetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.videostore.course.CourseBaseModel
import utils.CurrencyFormatter
import utils.ImageLoader

/**
 * The courses of the coupon course step. With selection on, each row has a tick; a course whose
 * price after discount is below the coupon's minimum order value can't be ticked (the coupon could
 * never apply to it alone). Ticks are kept by course id across pages; "select all" ticks the rows
 * loaded and those loaded later.
 */
class CouponCourseAdapter(
    private val context: Context,
    private val courses: ArrayList<CourseBaseModel>,
    private val listener: SelectionListener
) : RecyclerView.Adapter<CouponCourseAdapter.Holder>() {

    interface SelectionListener {
        fun onCourseChecked(id: String)
        fun onCourseUnchecked(id: String)
        fun onCourseClicked(courseBaseModel: CourseBaseModel)
    }

    /**
     * When off, the boxes are hidden but the selected ids are kept.
     */
    private var selectionEnabled = false
    /**
     * Null makes every course selectable.
     */
    private var minimumCartValue: Float? = null
    /**
     * Ids survive setCourses and addCourses; only clearSelection empties the set.
     */
    private val selected = HashSet<Int>()
    private var allSelected = false
    private var selectedCount = 0

    fun setSelectionEnabled(enabled: Boolean) {
        selectionEnabled = enabled
        notifyDataSetChanged()
    }

    fun setMinimumCartValue(value: Float?) {
        minimumCartValue = value
        notifyDataSetChanged()
    }

    fun setCourses(list: ArrayList<CourseBaseModel>) {
        courses.clear()
        courses.addAll(list)
        allSelected = false
        notifyDataSetChanged()
    }

    fun addCourses(list: ArrayList<CourseBaseModel>?) {
        list?.let {
            courses.addAll(it)
            // While allSelected is on, newly added courses that pass isSelectable are ticked as
            // they arrive.
            if (allSelected) it.filter(::isSelectable).forEach { course -> selected.add(course.id) }
        }
        notifyDataSetChanged()
    }

    fun selectAll() {
        allSelected = true
        courses.filter(::isSelectable).forEach { selected.add(it.id) }
        // The count is reset to the size of the set. With 3 of 5 loaded courses selectable, it
        // becomes 3.
        selectedCount = selected.size
        notifyDataSetChanged()
    }

    fun clearSelection() {
        allSelected = false
        selected.clear()
        notifyDataSetChanged()
    }

    fun setSelectedCount(count: Int) {
        selectedCount = count
    }

    private fun isSelectable(course: CourseBaseModel) =
        minimumCartValue == null || course.price - course.discount >= (minimumCartValue ?: 0f)

    override fun getItemCount() = courses.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.item_coupon_course, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courses[position]
        holder.name.text = course.name
        holder.tutor.text = course.tutorName
        holder.price.text = CurrencyFormatter.getInstance().formatAmount((course.price - course.discount).toString())
        ImageLoader.loadImage(holder.image, course.thumbnail, course.name)
        holder.check.visibility = if (selectionEnabled) View.VISIBLE else View.GONE
        // The old listener is removed before isChecked is set, so a recycled holder doesn't report
        // the previous course as toggled.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.isChecked = selected.contains(course.id)
        // A disabled box still shows a tick if its id is already in the set.
        holder.check.isEnabled = isSelectable(course)
        holder.check.setOnCheckedChangeListener { _, checked ->
            if (checked) {
                // Each user toggle updates the set and the count, then passes the id to the
                // listener as a string.
                selected.add(course.id)
                selectedCount++
                listener.onCourseChecked(course.id.toString())
            } else {
                selected.remove(course.id)
                selectedCount--
                listener.onCourseUnchecked(course.id.toString())
            }
        }
        holder.itemView.setOnClickListener { listener.onCourseClicked(course) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! throws at holder creation if item_coupon_course lacks one of these views.
         */
        val image: ImageView = view.findViewById(R.id.iv_course)!!
        val name: TextView = view.findViewById(R.id.tv_course_name)!!
        val tutor: TextView = view.findViewById(R.id.tv_course_tutor)!!
        val price: TextView = view.findViewById(R.id.tv_course_price)!!
        val check: CheckBox = view.findViewById(R.id.cb_course)!!
    }
}
