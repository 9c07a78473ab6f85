/*
 * Backs the selection list with the full data, a filtered copy that the RecyclerView actually
 * displays, and a map of chosen items keyed by itemId. Because selection lives in the map rather
 * than on positions, checked states survive filtering and rebinding. filter rebuilds the visible
 * copy and reports its size to the count listener.
 */
package co.valmera.app.ui.common.utils.multipleselection

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.ui.base.Selectable
import selection.OnItemSelectionListener
import selection.SelectableViewHolder

class MultipleSelectionAdapter(private val data: ArrayList<Selectable>) :
    RecyclerView.Adapter<SelectableViewHolder>() {

    /**
     * One entry per itemId; two rows with the same id share one checked state.
     */
    private val selectedMap = HashMap<String,Selectable>()
    private var filteredData : ArrayList<Selectable> = arrayListOf()
    private var countListener: OnSelectionCountListener? = null


    init {
        for (selectable in data) {
            // Here the first isSelected item per itemId wins, whereas addSelectedItems later
            // overwrites by id.
            if (selectable.isSelected && !selectedMap.containsKey(selectable.itemId)) {
                selectedMap[selectable.itemId] = selectable
            }
        }
        // Runs before setCountListener can be called, so this initial fill reports no count.
        filter("")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_multiple_selectable_item_with_image, parent, false
        )
        return SelectableViewHolder(view)
    }

    fun addSelectedItems(selectedItems : ArrayList<Selectable>) {
        for (item in selectedItems) {
            selectedMap[item.itemId] = item
        }
    }

    override fun getItemCount(): Int {
        return filteredData?.size ?: 0
    }

    override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
        val item = filteredData[position]
        // The checked state is read from the map by itemId and the listener writes back to the
        // same map, so a toggle stays correct whatever position the row has after filtering.
        holder.bind(item, selectedMap?.containsKey(filteredData[position].itemId) == true, object : OnItemSelectionListener {
            override fun onSelectionChanged(selectable: Selectable, isSelected: Boolean) {
                if (isSelected) {
                    getSelectedMap().put(selectable.itemId, selectable)
                } else {
                    getSelectedMap().remove(selectable.itemId)
                }
            }
        })
    }

    fun setCountListener(listener: OnSelectionCountListener) {
        countListener = listener
    }

    fun filter(query: String) {
        // An empty query copies all of data; otherwise only items whose itemName contains the
        // query ignoring case are kept, e.g. "bat" keeps "Batch A".
        if (TextUtils.isEmpty(query)) {
            filteredData?.clear()
            filteredData?.addAll(data)
        } else {
            filteredData?.clear()
            data?.forEach { selectable ->
                val itemName = selectable.itemName
                if (itemName.contains(query, true)) {
                    filteredData?.add(selectable)
                }
            }
        }
        // Reports the number of visible rows, not the number of selected items.
        countListener?.onCountChanged(filteredData?.size ?: 0)
        notifyDataSetChanged()
    }

    fun getSelectedMap(): HashMap<String, Selectable> {
        return selectedMap
    }

    fun interface OnSelectionCountListener {
        fun onCountChanged(count: Int)
    }
}
