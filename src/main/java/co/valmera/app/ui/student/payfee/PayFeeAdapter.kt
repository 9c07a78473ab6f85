/*
 * Binds each fee transaction to a row showing its name and instalment number, its taxed amount as
 * currency, and its tutor name. The list is the activity's own ArrayList, not a copy. A tap on a
 * row's remove icon only reports the position to the listener, which decides whether to call
 * removeItem; removeItem then deletes from the shared list and notifies the RecyclerView.
 */
package co.valmera.app.ui.student.payfee

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.R
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import utils.CurrencyFormatter
import utils.DateUtils2
import databinding.ItemPayFeeBinding

class PayFeeAdapter(
    private val transactionsList: ArrayList<FeeTransaction>,
    private val payFeeListener: PayFeeListener
) : RecyclerView.Adapter<PayFeeAdapter.FeeViewHolder>() {

    override fun getItemCount() = transactionsList.size

    override fun onBindViewHolder(holder: FeeViewHolder, position: Int) {
        val item = transactionsList[position]
        holder.binding.tvNameAndInstallment.text =
            holder.itemView.context.getString(
                R.string.label_x_installment_x,
                item.transactionName,
                item.instalmentNumber
            )
        // Uses the same getAmountWithTax call as the activity's total, so the rows match the pay
        // button's sum; the Double is passed to the formatter in its string form.
        holder.binding.tvAmountDue.text = CurrencyFormatter.getInstance().formatAmount(
            DateUtils2.getAmountWithTax(
                item.discountedAmount,
                item.taxType,
                item.taxValue,
            ).toString()
        )
        // The tutor name is set when present and cleared otherwise, so a recycled holder does not
        // keep the previous row's name.
        if (item.tutor != null && !TextUtils.isEmpty(item.tutor.name))
            holder.binding.tvTutorName.text = item.tutor.name
        else
            holder.binding.tvTutorName.text = ""

        holder.binding.ivRemoveTransaction.setOnClickListener {
            // The position is read at tap time rather than captured at bind time, so it stays
            // correct after earlier rows are removed.
            payFeeListener.onTransactionRemoved(holder.adapterPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeeViewHolder {
        val binding = ItemPayFeeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return FeeViewHolder(binding)
    }

    fun removeItem(position: Int) {
        transactionsList.removeAt(position)
        notifyItemRemoved(position)
    }

    inner class FeeViewHolder(val binding: ItemPayFeeBinding) :
        RecyclerView.ViewHolder(binding.root)

    interface PayFeeListener {
        fun onTransactionRemoved(position: Int)
    }
}
