package feepayments

import co.valmera.app.data.model.caretaker.GetTutorsModel
import mvp.BaseView

/** What the fee dashboard (PaymentsActivity) is told: a caretaker's tutors, the tabs to (re)build, the unpaid tab to load. */
interface PaymentsView : BaseView {
    fun onTutorsLoaded(getTutorsModel: GetTutorsModel)

    fun reloadTabs()

    fun refreshPayments()

    /** The caretaker's tutors could not be had: nothing to show. */
    fun onClearData()
}
