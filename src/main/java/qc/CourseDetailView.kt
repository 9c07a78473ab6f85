package qc

import co.valmera.app.data.model.videostore.course.CourseDetailModel
import mvp.BaseView

/** The course detail screen as its presenter answers it. */
interface CourseDetailView : BaseView {

    fun showCourseDetails(model: CourseDetailModel?)

    fun showError(message: String)

    /** The purchase is recorded: the screen opens again, bought. */
    fun restartAfterPurchase()
}
