package studenthw

import co.valmera.app.data.model.homework.AssignmentStudentDetail
import mvp.BaseView

/** What one student's submission screen (StudentHwActivity) is told: the submission, and that the review was saved. */
interface StudentHwView : BaseView {
    fun showDetail(detail: AssignmentStudentDetail?)

    fun onSubmitSuccess()

    fun onStatusSaveFailed()
}
