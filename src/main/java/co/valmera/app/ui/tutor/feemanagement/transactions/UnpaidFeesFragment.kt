/*
 * The unpaid tab: status 1, so it loads itself when its views are set up. It forwards selection
 * changes to its activity, when that activity implements UnpaidFeesListener.
 */
package co.valmera.app.ui.tutor.feemanagement.transactions

import android.content.Context

/** The fee dashboard's Unpaid tab. */
class UnpaidFeesFragment : FeeTransactionsFragment(1, "unpaid") {

    interface UnpaidFeesListener {
        fun onSingleOptionModeChanged(mode: Boolean)
    }

    private var listener: UnpaidFeesListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? gives null when the activity does not implement the interface, and selection changes
        // are then dropped.
        listener = context as? UnpaidFeesListener
    }

    override fun onSelectionChanged(selecting: Boolean) {
        // Passes selecting straight through: true while any row is selected, false once none is.
        listener?.onSingleOptionModeChanged(selecting)
    }

    companion object {
        @JvmStatic
        fun newInstance(canEdit: Boolean) = withArgs(UnpaidFeesFragment(), canEdit)
    }
}
