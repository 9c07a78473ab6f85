package co.valmera.app.ui.common.videostore.editCourse

import co.valmera.app.data.model.videostore.overview.GetOverviewModel
import mvp.BaseView

/** What the course editor (EditCourseActivity) is told: the course loaded, an active instalment plan to confirm, the course saved. */
interface EditCourseView : BaseView {
    fun onCourseLoaded(overview: GetOverviewModel.OverViewModel?)

    /** The course sells in instalments: a change waits for the tutor's confirmation (ActiveInstallmentListener). */
    fun onActiveInstallmentConfirmNeeded()

    fun onCourseUpdated(message: String?)
}
