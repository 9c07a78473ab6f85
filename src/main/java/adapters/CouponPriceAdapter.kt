/*
 * Shows a list of label and value price rows, each bound as plain text. setPriceDetails copies the
 * given rows into the adapter's own list, replacing what was there, and redraws every row.
 */
package adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.data.model.videostore.overview.CouponPriceDetail
import databinding.ItemCouponPriceBinding

/** The price rows of a purchase (price, discount, coupon, GST, total): a label and its value each. */
class CouponPriceAdapter : RecyclerView.Adapter<CouponPriceAdapter.Holder>() {

    class Holder(val binding: ItemCouponPriceBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * The adapter keeps its own copy, so later changes to the caller's list do not reach the rows
     * until setPriceDetails runs again.
     */
    private val rows = ArrayList<CouponPriceDetail>()

    fun setPriceDetails(details: List<CouponPriceDetail>) {
        rows.clear()
        rows.addAll(details)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ItemCouponPriceBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount() = rows.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.binding.tvLabel.text = rows[position].label
        holder.binding.tvValue.text = rows[position].value
    }
}
