/*
 * Binds one fee transaction to an instalment row. It sets the name, the formatted discounted
 * amount and the visibility of the inactive label and the pay-via option. It then sets a status
 * badge and a date chosen by the status code given when the holder was built. Clicks on the whole
 * row go to the optional listener along with the transaction that is currently bound.
 */
package co.valmera.app.ui.common.userprofile.paymentsfragment.paymentslisting

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.valmera.app.ValmeraApplication
import co.valmera.app.R
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import utils.AppConstants
import utils.CurrencyFormatter
import utils.DateUtils3
import utils.tint

class FeeTransactionViewHolder(itemView: View, var status: Int, var listener: FeeTransactionAdapter.ClickListener?) : RecyclerView.ViewHolder(itemView) {

    @SuppressLint("SetTextI18n")
    fun bind(feeTransaction: FeeTransaction) {

        // The click handler is replaced on every bind, so it always refers to the transaction now
        // shown and not to one from before the holder was recycled.
        itemView.setOnClickListener {
            handleItemClick(feeTransaction, it)
        }

        // Views are looked up again on every bind. The !! makes a missing id in the inflated
        // layout throw at once.
        val tvInstallmentName: TextView = itemView.findViewById<TextView>(R.id.tv_installment_name)!!
        val tvAmount: TextView = itemView.findViewById<TextView>(R.id.tv_amount)!!
        val tvDateLabel: TextView = itemView.findViewById<TextView>(R.id.tv_date_label)!!
        val tvAmountDate: TextView = itemView.findViewById<TextView>(R.id.tv_amount_date)!!
        val tvInstalmentStatus: TextView = itemView.findViewById<TextView>(R.id.tv_instalment_status)!!
        val llPayViaEzCred: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llPayViaEzCredAvailable)!!
        val tvInactive: TextView = itemView.findViewById<TextView>(R.id.tv_inactive_label)!!
        tvInstallmentName.text = feeTransaction.transactionName
        tvAmount.text = CurrencyFormatter.getInstance().format(feeTransaction.discountedAmount.toString())

        // activity status
        if (feeTransaction.isActive == AppConstants.YesNo.YES.value) {
            tvInactive.visibility = View.GONE
        } else {
            // Any isActive value other than YES, null included, shows the inactive label.
            tvInactive.visibility = View.VISIBLE
        }

        // The pay-via row is shown only when the flag equals YES; any other value, null included,
        // hides it.
        if (feeTransaction.ezEMIActive == AppConstants.YesNo.YES.value) {
            llPayViaEzCred.visibility = View.VISIBLE
        } else {
            llPayViaEzCred.visibility = View.GONE
        }

        // 1 = unpaid, 2 = upcoming, 3 = paid
        when (status) {

            // A status outside 1 to 3 matches no branch, so the label, badge and date keep
            // whatever the layout or a previous bind of this recycled holder left. Unpaid and
            // upcoming rows both show the due date and differ only in status text and badge tint.
            1 -> {
                tvDateLabel.text = ValmeraApplication.context.getString(R.string.due_date)
                tvInstalmentStatus.text = ValmeraApplication.context.getString(R.string.unpaid)
                tvInstalmentStatus.background
                tvInstalmentStatus.background.tint(Color.parseColor("#FF4058"))
                tvAmountDate.text = formatDate(itemView.context, feeTransaction.dueDate)
            }

            2 -> {
                tvDateLabel.text = ValmeraApplication.context.getString(R.string.due_date)
                tvInstalmentStatus.text = ValmeraApplication.context.getString(R.string.upcoming_caps)
                tvInstalmentStatus.background.tint(Color.parseColor("#F5A623"))
                tvAmountDate.text = formatDate(itemView.context, feeTransaction.dueDate)
            }

            3 -> {
                tvDateLabel.text = ValmeraApplication.context.getString(R.string.receipt_date)
                tvInstalmentStatus.text = ValmeraApplication.context.getString(R.string.paid_caps)
                tvInstalmentStatus.background.tint(Color.parseColor("#34C176"))
                // Paid rows show the receipt date instead of the due date.
                tvAmountDate.text = formatDate(itemView.context, feeTransaction.receiptDate)
            }
        }
    }


    /**
     * With no listener set, a click does nothing.
     */
    private fun handleItemClick(feeTransaction: FeeTransaction, view: View) {
        listener?.onItemClick(feeTransaction)
    }

    /**
     * Returns an empty string when the input is null or when DateUtils3 returns null for it.
     * Otherwise the text is parsed with the pattern that ends in a literal Z and reformatted to
     * SERVER_DATE_FORMAT.
     */
    fun formatDate(context: Context, dateString: String?): String {
        dateString?.let {
            return DateUtils3.convertDateFormat(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", DateUtils3.SERVER_DATE_FORMAT)
                    ?: ""
        }
        return ""
    }

}
