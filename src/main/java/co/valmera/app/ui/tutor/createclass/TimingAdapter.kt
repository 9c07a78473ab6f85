/*
 * Lists the time slots of one day, each showing its start and end through DateUtils.formatTime. It
 * holds the list by reference, and the shown caller passes a DayV2's timingList. It never changes
 * the list or a timing itself: start and end taps and removal taps are only reported to
 * TimingListener, whose owner edits the list and notifies. The remove control is hidden while a
 * single slot remains.
 */
package co.valmera.app.ui.tutor.createclass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.days.DayV2.Timing
import utils.DateUtils
import databinding.ItemTimingBinding

class TimingAdapter(var list: ArrayList<Timing>, var listner: TimingListener) : RecyclerView.Adapter<TimingAdapter.TimingViewHolder>() {

    interface TimingListener {
        fun onTimingUpdated(timing: Timing, position: Int, isForStartTime: Boolean)
        fun onTimingRemoved(position: Int)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: TimingViewHolder, position: Int) {
        val item = list[position]
        with(holder) {
            with(item) {
                // With one slot left no remove button shows, so this control cannot empty the
                // list.
                removeButton.visibility =
                    if (list.size == 1)
                        View.GONE
                    else View.VISIBLE
                // Both time views get the same chevron drawable at their end side and no other
                // drawables.
                fromTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_black, 0)
                toTimeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_right_black, 0)
                fromTimeView.text = DateUtils.formatTime(item.dayStartTime)
                toTimeView.text = DateUtils.formatTime(item.dayEndTime)

                fromLayout.setOnClickListener {
                    // true marks the start time; the listener gets the slot and its position at
                    // bind time and performs any change.
                    listner.onTimingUpdated(item, position, true)
                }

                toLayout.setOnClickListener {
                    // false marks the end time, otherwise the same call as for the start.
                    listner.onTimingUpdated(item, position, false)
                }
                removeButton.setOnClickListener {
                    // The position captured at bind time is passed; the owner removes the entry
                    // and must notify for the list to update.
                    listner.onTimingRemoved(position)
                }
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimingViewHolder {
        val binding = ItemTimingBinding.inflate(LayoutInflater.from(parent.context), parent, false )
        return TimingViewHolder(binding)
    }

    inner class TimingViewHolder(val view: ItemTimingBinding) : RecyclerView.ViewHolder(view.root) {
        var fromLayout = view.rlDayFrom
        var toLayout = view.rlDayTo
        var fromTimeView = view.tvDayFromTime
        var toTimeView = view.tvDayToTime
        var removeButton = view.ivCancelClass
    }
}
