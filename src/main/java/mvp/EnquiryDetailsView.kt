package mvp

import co.valmera.app.data.model.base.BatchBaseModel
import co.valmera.app.data.model.enquiry.EnquiryListActivityModel
import co.valmera.app.data.model.enquiry.EnquiryStatus

/** The enquiry details screen (EnquiryDetailsActivity) as its presenter sees it. */
interface EnquiryDetailsView : BaseView {
    /** The enquiry's batch text and its activities (calls, demos, counselling). */
    fun showEnquiryActivities(data: EnquiryListActivityModel?)

    fun onStatusUpdated(status: EnquiryStatus?)

    /** The enquiry was deleted, or the screen is left after changes. */
    fun finishWithSuccess()

    fun onStudentAdded()

    /** An enquiry marked converted may be added as a student: the batches to pick from. */
    fun openBatchSelection(data: ArrayList<BatchBaseModel>?)
}
