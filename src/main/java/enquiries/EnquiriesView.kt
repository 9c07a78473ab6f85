package enquiries

import co.valmera.app.data.model.caretaker.GetTutorsModel
import co.valmera.app.data.model.enquiry.EnquiryListModel
import mvp.BaseView

/** The enquiry list screen (EnquiriesActivity) as its presenter sees it. */
interface EnquiriesView : BaseView {
    /** The tutors whose enquiries the user may view (oneself included). */
    fun onTutorsFetched(model: GetTutorsModel)

    /** One more page of enquiries. */
    fun onEnquiriesLoaded(model: EnquiryListModel)
}
