/*
 * Shows a filter's options as radio buttons or check boxes, chosen once for the whole adapter by
 * filterType. Which options appear checked is read from the map set through setSelectedItems,
 * keyed by option id. The adapter never edits that map: it only reports each tap to the listener
 * with its filterId, so a tap stays checked after a rebind only if the new map given here holds
 * that id.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CompoundButton
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.base.NameId
import databinding.ItemFilterCheckBinding
import databinding.ItemFilterRadioBinding
import utils.AppConstants

/**
 * The options of a store filter, as radio rows (one choice) or check rows (several); the chosen ids
 * are those of the selected-items map the screen shares with it.
 */
class FilterAdapter(
    private val filterId: Int,
    private val showRange: Boolean,
    private val filterType: AppConstants.FilterType,
    private val items: ArrayList<NameId>,
    private val listener: FilterItemListener
) : RecyclerView.Adapter<FilterAdapter.OptionHolder>() {

    /**
     * Starts empty, so every option is unchecked until setSelectedItems is called.
     */
    private var selectedItems: Map<Int, NameId> = HashMap()

    interface FilterItemListener {
        fun onItemSelected(id: Int, item: NameId, isChecked: Boolean)
        fun onRangeChanged(min: Int, max: Int, step: Int, price_initialMin: Int, price_initialMax: Int)
    }

    class OptionHolder(val button: CompoundButton) : RecyclerView.ViewHolder(button)

    fun setSelectedItems(selected: Map<Int, NameId>) {
        selectedItems = selected
        notifyDataSetChanged()
    }

    /** A refresh replaces the options; otherwise the page is appended. */
    fun updateItems(isRefresh: Boolean, list: ArrayList<NameId>) {
        // The option list is the caller's own list, cleared or extended in place.
        if (isRefresh) items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The view type is ignored. The root of both layouts must be a CompoundButton, since the
        // holder takes it as one.
        return OptionHolder(if (filterType == AppConstants.FilterType.RADIO) ItemFilterRadioBinding.inflate(inflater, parent, false).root
        else ItemFilterCheckBinding.inflate(inflater, parent, false).root)
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val item = items[position]
        // The listener is removed before isChecked is set. Otherwise, setting the state on a
        // recycled button would report a tap for the option it showed before.
        holder.button.setOnCheckedChangeListener(null)
        holder.button.text = item.name
        // An option is checked exactly when its id is a key of the selected map.
        holder.button.isChecked = selectedItems.containsKey(item.id)
        holder.button.setOnCheckedChangeListener { _, isChecked -> listener.onItemSelected(filterId, item, isChecked) }
    }

    override fun getItemCount() = items.size
}
