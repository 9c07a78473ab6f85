/*
 * Binds each batch's name and a formatted count of its videos, files and tests. A tap hands the
 * batch to the Listener. The list only grows through updateBatches until clear() empties it.
 */
package co.valmera.app.ui.common.videostore.coursedetail

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.course.CourseDetailModel
import databinding.ItemCourseDetailBatchBinding

/** The batches (sub-courses) of a course on its detail screen: name, tutor, what each holds; a tap opens one. */
class CourseDetailAdapter(
    private val context: Context,
    private val batches: ArrayList<CourseDetailModel.CourseDetailBatchModel>,
    private val listener: Listener
) : RecyclerView.Adapter<CourseDetailAdapter.Holder>() {

    interface Listener {
        fun onBatchClick(courseDetailBatchModel: CourseDetailModel.CourseDetailBatchModel)
    }

    class Holder(val binding: ItemCourseDetailBatchBinding) : RecyclerView.ViewHolder(binding.root)

    fun clear() {
        batches.clear()
        notifyDataSetChanged()
    }

    /**
     * The list is appended to, not replaced, so a caller that wants a fresh list must call clear()
     * first.
     */
    fun updateBatches(list: ArrayList<CourseDetailModel.CourseDetailBatchModel>) {
        batches.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemCourseDetailBatchBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = batches.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val batch = batches[position]
        holder.binding.tvBatchName.text = batch.name
        val resources = batch.resources
        // A batch with no resources sets the text to null, so a recycled row does not keep the
        // last batch's counts. Otherwise the string gets videos, files and tests in that order.
        holder.binding.tvResources.text = if (resources == null) null else context.getString(
            co.valmera.app.R.string.course_batch_resources, resources.videos, resources.files, resources.tests)
        holder.binding.root.setOnClickListener { listener.onBatchClick(batch) }
    }
}
