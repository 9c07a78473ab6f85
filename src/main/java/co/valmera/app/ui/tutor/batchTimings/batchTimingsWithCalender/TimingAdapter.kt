/*
 * Shows class timings in a RecyclerView, one row per Timing, with subject, faculty, a time range
 * or a no-timings message, and a marker for one-time classes. Row taps go to the listener with the
 * row's current adapter position and its Timing. The backing list may be null, in which case the
 * adapter reports zero rows. updateEvents changes that list in place and then redraws every row.
 */
package co.valmera.app.ui.tutor.batchTimings.batchTimingsWithCalender

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.R
import co.valmera.app.data.model.batch.overview.Timing

import java.util.Locale

import utils.orFalse
import utils.toVisibility

import databinding.TimingItemBinding

class TimingAdapter(
    private var timings: ArrayList<Timing>?,
    val listener: OnTimingClickListener
) : RecyclerView.Adapter<TimingAdapter.TimingViewHolder>() {

    inner class TimingViewHolder(private val binding: TimingItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(option: Timing) {
            binding.tvSubjectName.text = option.subjectName
            binding.tvFacultyName.text = binding.tvFacultyName.context.getString(R.string.by_created_name, option.facultyName)
            // The range is formatted only when both ends are present and classId is not -1; any
            // other case falls through to the no-timings text.
            if(option.start != null && option.end != null && option.classId != -1) {
                binding.tvTimings.text = String.format(
                    Locale.getDefault(),
                    itemView.context.getString(R.string.label_xs_to_xs),
                    option.start, option.end
                )
            } else {
                binding.tvTimings.text = binding.tvTimings.context.getString(R.string.no_timings)
            }

            binding.viewOneTimeClass.visibility = option.isOneTimeClass.orFalse().toVisibility()
            binding.itemContainer.setOnClickListener {
                // The position is read when the tap happens, not at bind time, so it matches the
                // row's place in the list at that moment.
                listener.onTimingSelected(absoluteAdapterPosition, option)
            }
        }
    }

    interface OnTimingClickListener {
        fun onTimingSelected(position: Int, timing: Timing)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimingViewHolder {
        val binding = TimingItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TimingViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TimingViewHolder, position: Int) {
        timings?.get(position)?.let { holder.bind(it) }
    }

    override fun getItemCount(): Int {
        return timings?.size ?: 0
    }

    fun updateEvents(events: ArrayList<Timing>, clearList: Boolean) {
        // With a null list, neither the clear nor the add runs, so the new events are dropped and
        // only the redraw happens.
        if (clearList) timings?.clear()
        timings?.addAll(events)
        notifyDataSetChanged()
    }
}
