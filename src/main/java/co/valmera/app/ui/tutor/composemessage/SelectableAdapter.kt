/*
 * Lists Selectable items as name rows, each with a remove icon when the adapter is built as
 * removable. The adapter keeps its own copy of the items, and updateItems replaces that copy
 * wholesale. Tapping an icon removes that item from the copy, tells the registered listener and
 * rebinds every row.
 */
package co.valmera.app.ui.tutor.composemessage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ui.base.Selectable
import base.BaseViewHolder
import databinding.ItemRecipientBinding

class SelectableAdapter(
    private val context: Context,
    items: ArrayList<out Selectable>,
    private val removable: Boolean,
) : RecyclerView.Adapter<SelectableAdapter.SelectableViewHolder>() {

    private var listener: OnSelectableRemovedListener? = null
    /**
     * This is a copy, so removals here leave the caller's list unchanged.
     */
    private val items = ArrayList<Selectable?>(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectableViewHolder {
        return SelectableViewHolder(
            ItemRecipientBinding.inflate(
                LayoutInflater.from(context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SelectableViewHolder, position: Int) {
        items[position]?.let { holder.bind(it) }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null argument leaves the adapter empty.
     */
    fun updateItems(items: ArrayList<Selectable>?) {
        this.items.clear()
        if (items != null) this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun setListener(listener: OnSelectableRemovedListener?) {
        this.listener = listener
    }

    inner class SelectableViewHolder internal constructor(
        private val binding: ItemRecipientBinding,
    ) :
        BaseViewHolder(context, binding.root) {

        init {
            binding.ivRemove.setOnClickListener { removeItem() }
        }

        fun bind(selectable: Selectable) {
            binding.tvName.text = selectable.itemName
            // The last remaining item can't be removed
            if (removable) {
                // The size is read at bind time, which is why removal rebinds every row: going
                // from two items to one hides the icon on the remaining row.
                if (items.size == 1) {
                    binding.ivRemove.visibility = View.GONE
                } else {
                    binding.ivRemove.visibility = View.VISIBLE
                }
            } else {
                binding.ivRemove.visibility = View.GONE
            }
        }

        fun removeItem() {
            adapterPosition.let {
                // NO_POSITION means the holder is no longer tied to an item, so the tap is
                // ignored.
                if (it != RecyclerView.NO_POSITION) {
                    val selectable = items.removeAt(it) as Selectable
                    // The listener hears of the removal after the item leaves the list and before
                    // the rebind. With no listener, the removal still happens.
                    listener?.onItemRemoved(selectable)
                    notifyDataSetChanged()
                }
            }
        }
    }

    interface OnSelectableRemovedListener {
        fun onItemRemoved(selectable: Selectable)
    }
}
