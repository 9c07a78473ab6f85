/*
 * Shows one row per DayV2 in a class schedule, each row holding a nested TimingAdapter list of
 * that day's time slots. The nested adapter works on the day's own timingList, so slot edits,
 * additions and removals change the DayV2 objects held in list directly. Timing edits are written
 * back here and then passed to DayListener.onTimingChanged together with the day's position, while
 * the remove-day button only reports to DayListener.onDayClicked. setDays must run before rows
 * bind for days with no timings to get defaults, which it copies from the previous first day.
 */
package co.valmera.app.ui.tutor.createclass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.days.DayV2
import co.valmera.app.data.model.days.DayV2.Timing
import utils.DateUtils
import databinding.ItemDayBinding

class DayAdapter(var list: ArrayList<DayV2>, var listner: DayListener) : RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

    interface DayListener {
        fun onDayClicked(dayNumber: Int, dayText: String?)
        fun onTimingChanged(
            day: DayV2,
            timePosition: Int,
            dayPosition: Int,
            isForStartTime: Boolean
        )
    }

    /**
     * Empty until setDays first runs, so before that a day without timings stays empty when bound.
     */
    private val defaultTimings = ArrayList<Timing>()
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val item = list[position]
        with(holder) {
            with(item) {
                dayLayout.visibility = View.VISIBLE
                dayNameView.text = item.dayText

                // Inside with(item) this fills item.timingList itself, so the defaults stay in the
                // DayV2 after binding.
                if (item.timingList.size <= 0) timingList.addAll(defaultTimings)

                // A new TimingAdapter is built on every bind and given the day's list by
                // reference, so its rows reflect changes made to the DayV2.
                val timingAdapter =
                    TimingAdapter(
                        item.timingList,
                        object : TimingAdapter.TimingListener {
                            override fun onTimingUpdated(
                                day: Timing,
                                timePosition: Int,
                                isForStartTime: Boolean
                            ) {
                                // Replaces the slot in the day's list before telling the listener,
                                // so onTimingChanged receives the day with the updated entry.
                                item.timingList[timePosition] = day
                                listner.onTimingChanged(item, timePosition, position, isForStartTime)
                            }

                            override fun onTimingRemoved(position: Int) {
                                item.timingList.removeAt(position)
                                // Notifies this outer adapter, so every day row rebinds and gets a
                                // fresh TimingAdapter on its shortened list.
                                notifyDataSetChanged()
                            }
                        })
                timingRecycler.layoutManager =
                    LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
                timingRecycler.adapter = timingAdapter

                addNewButton.setOnClickListener {
                    if (item.timingList.size <= 0) {
                        item.timingList.add(Timing())
                    } else {
                        // The new slot starts where the last one ends
                        val lastTiming = item.timingList.last()
                        // For example, if the last slot ends at 10:00, the added slot runs from
                        // 10:00 to the value DateUtils.addHours gives for 10:00 and 1.
                        item.timingList.add(
                            Timing(
                                lastTiming.dayEndTime,
                                DateUtils.addHours(lastTiming.dayEndTime, 1),
                                false
                            )
                        )

                    }
                    // Only the nested adapter is notified, so the day row itself is not rebound.
                    timingAdapter.notifyDataSetChanged()
                }
                removeDayButton.setOnClickListener {
                    // The day is not removed here; the listener receives its number and text and
                    // decides what happens.
                    listner.onDayClicked(dayNumber, dayText)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {
        val binding = ItemDayBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DayViewHolder(binding)
    }

    fun setDays(list: Collection<DayV2>) {
        // Timings of the current first day become the defaults for days without timings
        if (this.list.size > 0) {

            defaultTimings.clear()

            this.list[0].timingList.forEach {
                // New Timing objects are built, so later edits to that day's slots do not change
                // the defaults.
                defaultTimings.add(Timing(it.dayStartTime, it.dayEndTime, false))
            }
        }
        else {
            defaultTimings.clear()
            // With no previous days the default is a single Timing built with no arguments.
            defaultTimings.add(Timing())
        }

        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Rebinds all rows, which rebuilds each day's nested timing list as well.
     */
    fun updateDay(day: DayV2, position: Int) {
        list[position] = day
        notifyDataSetChanged()
    }

    inner class DayViewHolder(val view: ItemDayBinding) : RecyclerView.ViewHolder(view.root) {
        val dayNameView = view.tvDayName
        val timingRecycler = view.rvTiming
        val addNewButton = view.tvAddNew
        val dayLayout = view.llDay
        val removeDayButton = view.tvRemoveDay
    }
}
