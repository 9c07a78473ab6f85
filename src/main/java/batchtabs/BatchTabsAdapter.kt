/*
 * Shows the tab settings as rows with a label and a switch, and edits the list it was given in
 * place. A switch change writes isActive into that tab's model, and moveItem reorders the same
 * list. getTabs therefore hands back the current order and on/off flags, ready to be saved.
 */
package batchtabs

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.batch.settings.BatchTabsOrderSettings.BatchTabsBaseModel.BatchTabsModel
import databinding.ItemBatchTabSettingBinding
import java.util.Collections

/**
 * A batch's tabs in their order: each with its label and a switch that shows or hides it; rows are
 * dragged to reorder (BatchTabsTouchCallback).
 */
class BatchTabsAdapter(private val context: Context, private val tabs: ArrayList<BatchTabsModel>) :
    RecyclerView.Adapter<BatchTabsAdapter.Holder>() {

    private var batchType: String = "ONLINE"

    fun setBatchType(batchType: String) {
        this.batchType = batchType
    }

    fun getTabs(): List<BatchTabsModel> = tabs

    /**
     * Swapping the two entries is the same as a move only when they are neighbours, e.g. from 2 to
     * 3. Rows in the list stay in step with the rows on screen as long as each call moves one row
     * by one step.
     */
    fun moveItem(from: Int, to: Int) {
        Collections.swap(tabs, from, to)
        notifyItemMoved(from, to)
    }

    override fun getItemCount() = tabs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemBatchTabSettingBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val tab = tabs[position]
        holder.binding.tvLabel.text = tab.label
        // The listener is cleared first. Otherwise setting isChecked on a recycled holder would
        // fire the listener of the tab it showed before and overwrite that tab's isActive.
        holder.binding.switchActive.setOnCheckedChangeListener(null)
        // Any non-zero isActive counts as shown; the listener below writes back only 1 or 0.
        holder.binding.switchActive.isChecked = tab.isActive != 0
        holder.binding.switchActive.setOnCheckedChangeListener { _, checked -> tab.isActive = if (checked) 1 else 0 }
    }

    class Holder(val binding: ItemBatchTabSettingBinding) : RecyclerView.ViewHolder(binding.root)
}
