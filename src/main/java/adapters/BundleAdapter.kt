/*
 * Lists the courses of a bundle model, each with its name, a formatted price and a checkbox. It
 * keeps the set of ticked course ids across rebinds. On every tick change it reports a copy of
 * that set to the context, if the context implements BundleListener. Of the listener's methods,
 * only onCoursesSelected is called here. updateBundle replaces the list but leaves the selection
 * unchanged.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.bundlerecommendation.BaseBundleModel
import co.valmera.app.data.model.bundlerecommendation.Key
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import databinding.ItemBundleCourseBinding
import utils.CurrencyFormatter

/**
 * The courses recommended with a course (RecommendBundleCourseActivity): each with its price and a
 * tick; each change of the ticks goes to the screen (a [BundleListener]).
 */
class BundleAdapter(
    private val context: Context,
    private val overviewModel: GetOverviewModel.OverViewCourseModel?
) : RecyclerView.Adapter<BundleAdapter.Holder>() {

    interface BundleListener {
        fun onCoursesSelected(selectedCourses: HashSet<Int>)

        fun onBundleSelected(bundleDataModel: BaseBundleModel)

        fun onBundleRefresh()
    }

    class Holder(val binding: ItemBundleCourseBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * This is null when the context does not implement the interface, and then tick changes are
     * not reported.
     */
    private val listener = context as? BundleListener
    private val courses = ArrayList<Key>()
    private val selected = HashSet<Int>()

    fun updateBundle(bundleModel: BaseBundleModel?) {
        courses.clear()
        // Each group of keys is added in order, and courses without an id are skipped.
        bundleModel?.data?.keys?.forEach { group -> courses.addAll(group.filter { it.id != null }) }
        notifyDataSetChanged()
    }

    /**
     * A copy is returned, so callers cannot change the adapter's selection.
     */
    fun getSelectedCourses(): HashSet<Int> = HashSet(selected)

    fun refresh() = notifyDataSetChanged()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemBundleCourseBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = courses.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val course = courses[position]
        val id = course.id ?: return
        holder.binding.tvName.text = course.name
        // The price is finalPrice if present, else price, else 0, passed to the formatter as a
        // string.
        holder.binding.tvPrice.text = CurrencyFormatter.getInstance().formatAmount((course.finalPrice ?: course.price ?: 0).toString())
        // The old listener is removed first so that setting isChecked on a recycled holder does
        // not change the selection of another course.
        holder.binding.cbCourse.setOnCheckedChangeListener(null)
        holder.binding.cbCourse.isChecked = id in selected
        holder.binding.cbCourse.setOnCheckedChangeListener { _, checked ->
            if (checked) selected.add(id) else selected.remove(id)
            listener?.onCoursesSelected(HashSet(selected))
        }
        // A tap on the row toggles the checkbox, which updates the selection through the listener
        // above.
        holder.binding.root.setOnClickListener { holder.binding.cbCourse.toggle() }
    }
}
