/*
 * Shows a fixed list of CreditInfoItem rows, each with its text and its amount formatted by
 * ErrorLogger's shared number format.
 */
package creditinfo

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.credit.CreditInfo
import databinding.ItemCreditInfoBinding
import utils.ErrorLogger

/** Rows of ways to earn coins: what to do and the coins it gives. */
class CreditInfoAdapter(
    private val items: ArrayList<CreditInfo.CreditInfoItem>,
    private val context: Context
) : RecyclerView.Adapter<CreditInfoAdapter.Holder>() {

    class Holder(val binding: ItemCreditInfoBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Replaces the contents of the list held by the adapter in place, so the list passed to the
     * constructor is cleared and refilled too. notifyDataSetChanged redraws every row.
     */
    fun updateItems(newItems: List<CreditInfo.CreditInfoItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemCreditInfoBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.infoText.text = items[position].text
        // The amount goes through the shared number format, so grouping and decimals follow that
        // formatter rather than a plain toString.
        holder.binding.amountText.text = ErrorLogger.getNumberFormat().format(items[position].amount)
    }
}
