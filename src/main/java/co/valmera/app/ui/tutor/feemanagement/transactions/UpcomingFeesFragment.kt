/*
 * The upcoming tab: status 2, so it has long-press selection but waits for loadData before
 * loading. It forwards selection changes to an activity implementing UpcomingFeesListener.
 */
package co.valmera.app.ui.tutor.feemanagement.transactions

import android.content.Context

/** The fee dashboard's Upcoming tab. */
class UpcomingFeesFragment : FeeTransactionsFragment(2, "upcoming") {

    interface UpcomingFeesListener {
        fun onSingleOptionModeChanged(mode: Boolean)
    }

    private var listener: UpcomingFeesListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // as? gives null when the activity does not implement the interface, and selection changes
        // are then dropped.
        listener = context as? UpcomingFeesListener
    }

    override fun onSelectionChanged(selecting: Boolean) {
        // Passes selecting straight through: true while any row is selected, false once none is.
        listener?.onSingleOptionModeChanged(selecting)
    }

    companion object {
        @JvmStatic
        fun newInstance(canEdit: Boolean) = withArgs(UpcomingFeesFragment(), canEdit)
    }
}
