package feepayments

import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.payments.transactions.FeeTransaction
import mvp.BaseView

/** What a fee dashboard tab is told: its instalments, or (students tab) its students; an empty list when none or on failure. */
interface FeeListView : BaseView {
    fun onTransactionsLoaded(transactions: ArrayList<FeeTransaction>) {}

    fun onStudentsLoaded(students: ArrayList<StudentBaseModel>) {}
}
