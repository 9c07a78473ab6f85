package ve

import co.valmera.app.data.model.base.StudentBaseModel
import co.valmera.app.data.model.homework.AssignmentStudentDetailsModel
import mvp.BaseView

/**
 * What the homework student picker (SelectHomeworkStudentActivity) is told: a page of the batch's
 * students (batch mode), a page of the homework's students (approve mode), the approval done.
 */
interface HomeworkStudentsView : BaseView {
    fun showStudents(isRefresh: Boolean, studentBaseModelList: ArrayList<StudentBaseModel>)

    fun showAssignmentDetails(isRefresh: Boolean, assignmentStudentDetailsModel: AssignmentStudentDetailsModel?)

    fun finishWithResult()
}
