package co.valmera.app.ui.tutor.batchdetails.students;

import co.valmera.app.data.model.batch.list.BatchCoownerSettings;

/**
 * A page of BatchStudentsFragment's tabs (its active and inactive students): the paged students
 * list of BatchStudentsFragment2, made with the same arguments.
 */
public class StudentListFragment extends BatchStudentsFragment2 {

    public static StudentListFragment newBatchInstance(String shareMessage, String batchCode, String batchName, int batchId,
                                                       int batchOwnerId, boolean isOnlineBatch, String studentsType,
                                                       BatchCoownerSettings coownerSettings, Boolean performApi,
                                                       Boolean isActive, Boolean isJoinRequest) {
        StudentListFragment fragment = new StudentListFragment();
        fragment.setArguments(BatchStudentsFragment2.newBatchInstance(shareMessage, batchCode, batchName, batchId, batchOwnerId,
                isOnlineBatch, studentsType, coownerSettings, performApi, isActive, isJoinRequest).getArguments());
        return fragment;
    }

    public static StudentListFragment newCourseInstance(boolean isOnlineCourse, int courseId, String studentsType,
                                                        BatchCoownerSettings coownerSettings, Boolean performApi,
                                                        Boolean isActive) {
        StudentListFragment fragment = new StudentListFragment();
        fragment.setArguments(BatchStudentsFragment2.newCourseInstance(isOnlineCourse, courseId, studentsType,
                coownerSettings, performApi, isActive).getArguments());
        return fragment;
    }

    /** The tab is shown: its first page loads now, or as soon as its view is made. */
    @Override
    public void onFragmentVisible() {
        if (getView() != null && !isDataFetched()) fetchData();
        else getArguments().putBoolean("PARAM_PERFORM_API", true);
    }
}
