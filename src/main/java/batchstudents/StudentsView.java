package batchstudents;

import co.valmera.app.data.model.studentlist.StudentListModel;
import mvp.BaseView;

/**
 * The view of a batch's (or course's) students list (BatchStudentsFragment2), as StudentsPresenter
 * drives it.
 */
public interface StudentsView extends BaseView {

    /** A page of students arrived. */
    void onStudentsFetched(StudentListModel.StudentList students);

    /** A load ended; isConnected is false when it failed for want of a connection. */
    void onStudentsLoadComplete(boolean success, boolean isConnected);

    /** Loads the first page. */
    void fetchData();

    /** 1 for the active students' list, 0 for the inactive students (or join requests). */
    Integer isActive();

    /** A student was removed, made (in)active, or join requests were answered. */
    void onStudentsUpdated();
}
