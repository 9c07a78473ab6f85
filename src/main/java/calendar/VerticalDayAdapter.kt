/*
 * Draws each day as a weekday over a date and remembers one selected index. setSelectedPosition
 * rebinds the old row and the new row so the highlight moves. A tap selects its row first and then
 * hands the position to the listener.
 */
package calendar

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.calendarview.VerticalDayModelSelected
import databinding.ItemVerticalDayBinding

/** A strip of days (weekday name over date number); the selected one is highlighted, a tap reports its position. */
class VerticalDayAdapter(
    private val context: Context,
    val days: ArrayList<VerticalDayModelSelected>
) : RecyclerView.Adapter<VerticalDayAdapter.DayViewHolder>() {

    /**
     * -1 means nothing is selected, and no row's position matches it.
     */
    private var selectedPosition = -1
    private var onDayClick: ((Int) -> Unit)? = null

    fun setSelectedPosition(position: Int) {
        val previous = selectedPosition
        selectedPosition = position
        // The previous row is refreshed only if one was selected, so the first selection rebinds
        // just the new row.
        if (previous >= 0) notifyItemChanged(previous)
        notifyItemChanged(position)
    }

    fun setOnDayClickListener(listener: (Int) -> Unit) {
        onDayClick = listener
    }

    inner class DayViewHolder(val binding: ItemVerticalDayBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        DayViewHolder(ItemVerticalDayBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = days.size

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val day = days[position]
        holder.binding.tvDay.text = day.dayText
        holder.binding.tvDate.text = day.dateNumber.toString()
        holder.binding.root.background = if (position == selectedPosition)
            // Setting null on the other rows clears the highlight a recycled row may still carry.
            ContextCompat.getDrawable(context, R.drawable.shape_circle_filled_white_blue) else null
        holder.itemView.setOnClickListener {
            // The position is read at tap time, not taken from the bind, because rows can shift
            // after they are bound.
            val pos = holder.bindingAdapterPosition
            setSelectedPosition(pos)
            onDayClick?.invoke(pos)
        }
    }
}
