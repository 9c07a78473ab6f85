/*
 * Shows EMI schemes as rows. updateList copies a new list into the adapter's own list and redraws
 * every row. Binding formats each scheme through string resources: it uses the scheme's name, or
 * its scheme field when the name is null, and a dash for a missing price bound or fee.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.payments.ezcredit.EzCreditScheme
import databinding.ItemEzCreditSchemeBinding

/** Rows of the EzCredit EMI schemes: name, tenure and EMI count, down payment, price range, processing fee. */
class EzCreditSchemesAdapter : RecyclerView.Adapter<EzCreditSchemesAdapter.Holder>() {

    private val schemes = ArrayList<EzCreditScheme>()

    class Holder(val binding: ItemEzCreditSchemeBinding) : RecyclerView.ViewHolder(binding.root)

    fun updateList(list: List<EzCreditScheme>?) {
        schemes.clear()
        // A null list leaves the adapter empty instead of throwing.
        list?.let { schemes.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemEzCreditSchemeBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = schemes.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val scheme = schemes[position]
        val context = holder.itemView.context
        holder.binding.tvSchemeName.text = scheme.name ?: scheme.scheme
        // Tenure, EMI count and down payment are passed as they stand to the ez_scheme_tenure
        // format.
        holder.binding.tvTenure.text = context.getString(R.string.ez_scheme_tenure, scheme.effectiveTenure, scheme.totalEMI, scheme.downpayment)
        // Each missing bound becomes "-". A scheme with only a max price of 5000 passes "-" and
        // 5000.
        holder.binding.tvPriceRange.text = context.getString(R.string.ez_scheme_price_range, scheme.minPrice ?: "-", scheme.maxPrice ?: "-")
        holder.binding.tvProcessingFee.text = context.getString(R.string.ez_scheme_processing_fee, scheme.processingFee ?: "-")
    }
}
