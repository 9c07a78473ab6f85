/*
 * Lists user types as rows with a checkbox and tracks the checked ones in a map keyed by user type
 * id. Binding reads each row's checked state from that map. When the SelectionGate allows it, a
 * row tap flips the row's entry, reports the new state to the CheckChangeListener with the row
 * position and the adapter's groupId, and rebinds that row. setSelectedUsers swaps in an outside
 * map and redraws every row.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.chatV2.filters.UserType
import databinding.FilterItemBinding

class CheckableUserAdapter(val context: Context, val list: List<UserType>, val groupId: Int, val showAll: Boolean, val onCheckBoxChangeListener: CheckChangeListener, var onCheckBoxClicked: SelectionGate) :
    RecyclerView.Adapter<CheckableUserAdapter.CheckableViewHolder>() {


    /**
     * A row counts as checked only when its id is a key here, so two list items that share an id
     * are checked and unchecked together.
     */
    private var selectedUsers: HashMap<Int, UserType> = HashMap()

    // Shows at most five items unless all of them are requested
    override fun getItemCount(): Int {
        // Example: with showAll false, a list of 8 shows 5 rows and a list of 3 shows all 3.
        return if (showAll) list.size else list.size.coerceAtMost(5)
    }


    override fun onBindViewHolder(holder: CheckableViewHolder, position: Int) {
        holder.nameView.text = list[position].name
        holder.checkBox.isChecked = selectedUsers[list[position].id]!=null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckableViewHolder {
        val binding = FilterItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CheckableViewHolder(binding)
    }

    interface CheckChangeListener {
        fun onCheckChanged(position: Int, groupId: Int, status: Boolean)
    }

    /**
     * Stores the given map itself rather than a copy, so later row taps add to and remove from the
     * caller's map.
     */
    fun setSelectedUsers(hashMap: HashMap<Int, UserType>) {
        selectedUsers = hashMap
        notifyDataSetChanged()
    }

    inner class CheckableViewHolder(val binding: FilterItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val nameView = binding.filterName
        val checkBox = binding.filterCheckbox
        val rootLayout = binding.rootLl

        init {
           rootLayout.setOnClickListener { onRowClick(this, it) }
        }

        private fun onRowClick(holder: CheckableViewHolder, view: View) {
            if(onCheckBoxClicked.canSelect())
            {
                // The choice follows the checkbox as last bound, which mirrors selectedUsers, so a
                // tap always inverts the stored state.
                if (holder.checkBox.isChecked) {
                    selectedUsers.remove(list[holder.adapterPosition].id)
                    onCheckBoxChangeListener.onCheckChanged(holder.adapterPosition, groupId, false)
                } else {
                    selectedUsers[list[holder.adapterPosition].id] = list[holder.adapterPosition]
                    onCheckBoxChangeListener.onCheckChanged(holder.adapterPosition, groupId, true)
                }
                // Only the tapped row is rebound, which redraws its checkbox from the updated map.
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }

    fun interface SelectionGate
    {
        fun canSelect() : Boolean
    }


}
