/*
 * Shows suggested slots as rows holding only each suggestion's time text. The adapter keeps the
 * caller's list and reads it by position on each bind.
 */
package co.valmera.app.ui.common.liveClasses

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.liveClasses.SlotSuggestion
import databinding.ItemSlotSuggestionBinding

/** The suggested free slots of SlotSuggestionDialog, one line each. */
class SlotSuggestionsAdapter(private val suggestions: ArrayList<SlotSuggestion>) :
    RecyclerView.Adapter<SlotSuggestionsAdapter.Holder>() {

    class Holder(val binding: ItemSlotSuggestionBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemSlotSuggestionBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        /**
         * No click handling is set here, so the rows only display text.
         */
        holder.binding.tvSlot.text = suggestions[position].timeText
    }

    override fun getItemCount() = suggestions.size
}
