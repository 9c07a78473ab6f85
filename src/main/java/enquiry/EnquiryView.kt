package enquiry

import co.valmera.app.data.model.enquiry.Enquiry
import mvp.BaseView

/** The edit-enquiry screen as its presenter sees it. */
interface EnquiryView : BaseView {

    /** The enquiry was saved; it goes back to the caller. */
    fun finishWithResult(enquiry: Enquiry?)
}
