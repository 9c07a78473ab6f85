package timings

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.batch.overview.Timing
import databinding.TimingItemBinding
import timetable.BatchClassesView
import utils.DateUtils
import utils.orFalse
import utils.toVisibility

/**
 * The timings of one weekday of a batch's timetable: subject, faculty and time of each. When
 * [editable], tapping a row asks the listener to show that timing's options (edit, remove).
 * [orientation] is the list's orientation; the rows are the same either way.
 */
class TimingsAdapter(
    private val context: Context,
    private val timings: ArrayList<Timing>,
    private val orientation: Int,
    private val editable: Boolean
) : RecyclerView.Adapter<TimingsAdapter.TimingViewHolder>() {

    private var listener: BatchClassesView? = null

    fun setListener(listener: BatchClassesView) {
        this.listener = listener
    }

    inner class TimingViewHolder(val binding: TimingItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        TimingViewHolder(TimingItemBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = timings.size

    override fun onBindViewHolder(holder: TimingViewHolder, position: Int) {
        val timing = timings[position]
        holder.binding.tvSubjectName.text = timing.subjectName
        holder.binding.tvFacultyName.text = context.getString(R.string.by_created_name, timing.facultyName)
        holder.binding.tvTimings.text = context.getString(R.string.label_xs_to_xs,
            DateUtils.formatTime(timing.start), DateUtils.formatTime(timing.end))
        holder.binding.viewOneTimeClass.visibility = timing.isOneTimeClass.orFalse().toVisibility()
        holder.binding.itemContainer.setOnClickListener {
            if (editable) listener?.showClassOptions(holder.bindingAdapterPosition)
        }
    }
}
