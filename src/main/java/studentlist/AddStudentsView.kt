package studentlist

import co.valmera.app.data.model.studentlist.StudentListModel
import mvp.BaseView

/** The view of the add-students screen's list of the batch's students, as AddStudentsPresenter drives it. */
interface AddStudentsView : BaseView {
    /** 1/0 for active or inactive students; null for both. */
    fun isActive(): Int?

    fun onStudentsReset()

    fun onPagingStateChanged(shouldAppend: Boolean, lastPage: Boolean)

    fun onStudentListLoaded(student: StudentListModel.StudentList)
}
