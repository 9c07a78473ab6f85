/*
 * Lets EnquiryHistoryPresenter hand a fetched history, which may be null, to its screen.
 */
package co.valmera.app.ui.tutor.enquiry.details.history

import co.valmera.app.data.model.enquiry.EnquiryHistory
import mvp.BaseView

interface EnquiryHistoryView : BaseView {
    fun showHistory(history: ArrayList<EnquiryHistory>?)
}
