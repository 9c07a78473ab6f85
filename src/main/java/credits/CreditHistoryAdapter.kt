/*
 * Appends pages of CreditsHistory rows and clears them for a fresh load. Each row shows the
 * action, the date string as received, and a signed amount.
 */
package credits

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.credit.CreditsHistory
import databinding.ItemCreditHistoryBinding
import utils.ErrorLogger

/** Rows of the coin history: what the coins were for, when, and how many (+ earned, − spent). */
class CreditHistoryAdapter(
    private val items: ArrayList<CreditsHistory>,
    private val context: Context,
    private val presenter: MvpPresenter<CreditManagementView>
) : RecyclerView.Adapter<CreditHistoryAdapter.Holder>() {

    class Holder(val binding: ItemCreditHistoryBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Only the new range is announced, so rows already shown keep their state. For example, 20
     * rows plus 10 new ones inserts positions 20 to 29.
     */
    fun addItems(newItems: List<CreditsHistory>) {
        val start = items.size
        items.addAll(newItems)
        notifyItemRangeInserted(start, newItems.size)
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemCreditHistoryBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.binding.actionText.text = item.action
        holder.binding.dateText.text = item.createdAt
        // Only the type "debit" gets a minus. Any other type, null included, shows with a plus,
        // and a null amount shows as 0.
        val sign = if (item.type == "debit") "-" else "+"
        holder.binding.amountText.text = sign + ErrorLogger.getNumberFormat().format(item.amount ?: 0)
    }
}
