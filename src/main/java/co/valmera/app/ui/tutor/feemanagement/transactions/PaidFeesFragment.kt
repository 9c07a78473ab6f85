/*
 * The paid tab: status 3, so it has no long-press selection and does not load until loadData is
 * called.
 */
package co.valmera.app.ui.tutor.feemanagement.transactions

/** The fee dashboard's Paid tab. */
class PaidFeesFragment : FeeTransactionsFragment(3, "paid") {

    companion object {
        @JvmStatic
        fun newInstance(canEdit: Boolean) = withArgs(PaidFeesFragment(), canEdit)
    }
}
