package co.valmera.app.ui.common.videostore.batchdetail.overview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import databinding.ItemStateBinding

/**
 * The state picker (the state of purchase decides GST; also the address's state): one radio row per
 * state; a tap selects it and tells the listener.
 */
class StatePickerAdapter(
    private val stateList: ArrayList<GetOverviewModel.States>,
    private var stateShownList: ArrayList<GetOverviewModel.States>,
    private var stateSelectedId: GetOverviewModel.States?,
    private val listener: StateSelectListener
) : RecyclerView.Adapter<StatePickerAdapter.StateViewHolder>() {

    interface StateSelectListener {
        fun onStateSelected(state: GetOverviewModel.States)
    }

    class StateViewHolder(val binding: ItemStateBinding) : RecyclerView.ViewHolder(binding.root)

    /** Shows the states whose name contains the text (all of them for an empty text). */
    fun filter(text: String?) {
        stateShownList = if (text.isNullOrBlank()) stateList
        else ArrayList(stateList.filter { it.name.contains(text.trim(), ignoreCase = true) })
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        StateViewHolder(ItemStateBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: StateViewHolder, position: Int) {
        val state = stateShownList[position]
        holder.binding.rbState.text = state.name
        holder.binding.rbState.isChecked = stateSelectedId?.key == state.key
        holder.binding.rbState.setOnClickListener {
            stateSelectedId = state
            notifyDataSetChanged()
            listener.onStateSelected(state)
        }
    }

    override fun getItemCount() = stateShownList.size
}
