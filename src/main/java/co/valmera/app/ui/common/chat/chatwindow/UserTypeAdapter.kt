/*
 * Shows user types as tappable options, keeping their selection in the SelectionListener's
 * selectedUsers map keyed by user type id. Each bind picks selected or unselected text colours and
 * background from that map and attaches a click handler for the bound item. When
 * isSelectionEnabled is true, a tap adds or removes the item in the listener's map. It then
 * reports the resulting membership to onSelectionChanged and rebinds every row so the styles
 * follow the map.
 */
package co.valmera.app.ui.common.chat.chatwindow

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.chatV2.filters.UserType
import databinding.ItemOptionBinding
import utils.ImageLoader

class UserTypeAdapter(
    var context: Context,
    var list: List<UserType>,
    var onItemSelected: SelectionListener
) :
    RecyclerView.Adapter<UserTypeAdapter.UserTypeViewHolder>() {

    /**
     * The adapter keeps no selection of its own; it reads and writes selectedUsers on this
     * listener, so the implementer owns that map.
     */
    interface SelectionListener {
        fun onSelectionChanged(position: Int, isSelected: Boolean)
        val selectedUsers: HashMap<Int, UserType>
        val isSelectionEnabled: Boolean
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: UserTypeViewHolder, position: Int) {
        val item = list[position]
        holder.optionText.text = item.name
        if (onItemSelected.selectedUsers.containsKey(item.id)) {
            ImageLoader.setTextColors(holder.optionText, "#009AE0", "#009AE0")
            holder.optionLayout.background = ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_lightblue_outline_blue_r6)
        } else {
            ImageLoader.setTextColors(holder.optionText, "#999999", "#999999")
            holder.optionLayout.background = ContextCompat.getDrawable(context, R.drawable.shape_rectangle_filled_white_outline_gray_r6)
        }
        // The handler is replaced on every bind, so it captures the item and position of the
        // current binding rather than those of the holder's first use.
        holder.optionText.setOnClickListener {
            handleItemClick(item, position, it)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserTypeViewHolder {
        val binding = ItemOptionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return UserTypeViewHolder(binding)
    }

    // Toggles the item's selection when the listener currently allows selecting
    private fun handleItemClick(item: UserType, position: Int, view: View) {
        if (onItemSelected.isSelectionEnabled) {
            if (onItemSelected.selectedUsers.containsKey(item.id)) {
                onItemSelected.selectedUsers.remove(item.id)
            } else {
                onItemSelected.selectedUsers[item.id] = list[position]
            }
            // Membership is read after the toggle, so the flag is true when the item was just
            // added and false when it was just removed.
            onItemSelected.onSelectionChanged(position, onItemSelected.selectedUsers.containsKey(item.id))
            // Rebinds all rows, which restyles them and also refreshes each row's click handler
            // with its current position.
            notifyDataSetChanged()
        }
    }


    class UserTypeViewHolder(val binding: ItemOptionBinding) : RecyclerView.ViewHolder(binding.root) {
        val optionText = binding.tvOptionText
        val optionLayout = binding.llAppDownloadsOption
    }

}
