package studenthomework

import co.valmera.app.data.model.homework.AssignmentStudentDetail
import mvp.BaseView

/** What the student's assignment screen (StudentHomeworkDetailActivity) is told: the assignment, that it was (re)submitted, that a submit ended without leaving. */
interface HomeworkDetailView : BaseView {
    fun showHomeworkDetail(homeworkDetail: AssignmentStudentDetail)

    fun onHomeworkSubmitted(isResubmission: Boolean)

    fun onSubmitDone()
}
