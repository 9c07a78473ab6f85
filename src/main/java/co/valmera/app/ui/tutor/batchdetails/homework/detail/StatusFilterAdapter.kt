/*
 * Shows status filters as a single-choice list of radio buttons, with the chosen row kept in
 * selectedPosition, which starts at 0. A tap on a row and setSelectedPosition both store the
 * position, tell the listener and rebind every row. The rebind leaves only the matching button
 * checked. getSelectedItem reads the list at the stored position.
 */
package co.valmera.app.ui.tutor.batchdetails.homework.detail

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import co.valmera.app.data.model.homework.StatusFilterModel

import databinding.StatusItemBinding

class StatusFilterAdapter(
    private var statusList: ArrayList<StatusFilterModel>,
    private var listener: OnStatusSelectedListener
) : RecyclerView.Adapter<StatusFilterAdapter.StatusViewHolder>() {

    private var selectedPosition: Int = 0

    override fun getItemCount(): Int {
        return statusList.size
    }

    fun getSelectedItem(): StatusFilterModel? {
        // An empty list returns null instead of reading index 0.
        return if (statusList.size > 0) statusList[selectedPosition] else null
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    override fun onBindViewHolder(holder: StatusViewHolder, position: Int) {
        val model = statusList[position]
        holder.getRadioButton().text = model.value
        // Checked state is set again on every bind because holders are reused; with
        // selectedPosition 2, only row 2 ends up checked.
        holder.getRadioButton().isChecked = selectedPosition == position
        holder.getRadioButton().setOnClickListener {
            selectedPosition = position
            listener.onStatusSelected(position)
            // The full refresh is what unchecks the button of the previously selected row.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StatusViewHolder {
        val binding = StatusItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return StatusViewHolder(binding)
    }

    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        // The listener fires here as well, so setting a position from code has the same effect as
        // a tap.
        listener.onStatusSelected(position)
        notifyDataSetChanged()
    }


    class StatusViewHolder(view: StatusItemBinding) : RecyclerView.ViewHolder(view.root) {
        private val radioButton: RadioButton = view.rbItem
        fun getRadioButton(): RadioButton {
            return radioButton
        }
    }

    interface OnStatusSelectedListener {
        fun onStatusSelected(position: Int)
    }
}
