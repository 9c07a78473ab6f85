/*
 * Binds Selectable items as rows with a name and a radio button and keeps the single chosen id in
 * selectedId. A tap on either the row or its button makes that item's id the selection. It then
 * rebinds every row so only the matching rows stay checked, and calls onPicked with the item.
 */
package og

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.Selectable
import databinding.ItemSelectableRowBinding

/** A one-choice list of names (a test's chapters or topics); a tap picks the row. */
class NameListAdapter<T : Selectable>(private val onPicked: (T) -> Unit) : RecyclerView.Adapter<NameListAdapter.Holder>() {

    class Holder(val row: ItemSelectableRowBinding) : RecyclerView.ViewHolder(row.root)

    private val items = ArrayList<T>()
    var selectedId: String? = null

    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSelectableRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.row.tvName.text = item.itemName
        // setItems leaves selectedId alone, so after a reload the earlier choice stays checked as
        // long as an item with that id is still in the list.
        holder.row.rbSelected.isChecked = item.itemId == selectedId
        val pick = {
            selectedId = item.itemId
            notifyDataSetChanged()
            onPicked(item)
        }
        holder.itemView.setOnClickListener { pick() }
        holder.row.rbSelected.setOnClickListener { pick() }
    }

    override fun getItemCount() = items.size
}
