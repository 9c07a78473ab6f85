/*
 * Feeds a list of fee transactions into a RecyclerView, inflating one instalment row per item.
 * Each row gets the adapter's status and click listener when it is created, and the row does its
 * own binding and click forwarding.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.payments.transactions.FeeTransaction

class FeeTransactionAdapter(var status: Int) : RecyclerView.Adapter<FeeTransactionViewHolder>() {
    interface ClickListener {
        fun onItemClick(feeTransaction: FeeTransaction)
    }

    /**
     * This class sends no change notifications, so whoever edits this list must notify the
     * adapter.
     */
    val instalments: ArrayList<FeeTransaction> = ArrayList(0)
    var listener: ClickListener? = null

    override fun getItemCount(): Int = instalments.size

    override fun onBindViewHolder(holder: FeeTransactionViewHolder, position: Int) {
        holder.bind(instalments[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeeTransactionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_user_profile_installment_item, parent, false)
        // Status and listener are passed by value when each holder is built, so changing either
        // property later does not reach rows that already exist.
        return FeeTransactionViewHolder(view, status, listener)
    }
}
