/*
 * Holds one page's rows as title/subtitle pairs. Each setRows call replaces all rows and rebinds
 * the whole list. Taps report the row's position to the owner's callback.
 */
package co.valmera.app.ui.common.freeresources

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.ItemFreeResourceBinding

/** Rows of a free-resources page (title, and a line under it); a tap reports the row's position. */
class FreeResourceRowAdapter(private val onClick: (Int) -> Unit) : RecyclerView.Adapter<FreeResourceRowAdapter.RowHolder>() {

    /**
     * Either text may be null, which leaves that line blank.
     */
    private val rows = ArrayList<Pair<String?, String?>>()

    fun setRows(items: List<Pair<String?, String?>>) {
        rows.clear()
        rows.addAll(items)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        RowHolder(ItemFreeResourceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        holder.binding.tvTitle.text = rows[position].first
        holder.binding.tvSubtitle.text = rows[position].second
        // The position is read at tap time, so it stays correct after the list changes. It is
        // RecyclerView.NO_POSITION if the holder is no longer bound.
        holder.itemView.setOnClickListener { onClick(holder.bindingAdapterPosition) }
    }

    class RowHolder(val binding: ItemFreeResourceBinding) : RecyclerView.ViewHolder(binding.root)
}
