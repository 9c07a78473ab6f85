package homeworkdetail

import co.valmera.app.data.model.homework.AssignmentDetail
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel
import mvp.BaseView

/** What the homework detail screen (HomeworkDetailActivity) is told: the assignment, a page of its students, its deletion. */
interface HomeworkDetailView : BaseView {
    fun showAssignmentDetail(item: AssignmentDetail)

    fun showStudents(isRefresh: Boolean, response: AssignmentStudentDetailsModel)

    fun onAssignmentDeleted()

    fun onAssignmentUpdated(isLastPage: Boolean)

    fun onFinishRequested()
}
