/*
 * Pages through a batch's or a course's students of one status and sends each page, plus a
 * completion signal, to StudentsView. The counters page, loadedCount, hasMore and loading are
 * shared by both fetches. The caller checks isLoading and hasMore before asking for the next page,
 * and calls resetPage when starting over. Removals, status changes and join-request answers share
 * one update path, which only reports success, so the view decides whether to reload.
 */
package batchstudents;

import co.valmera.app.data.model.base.BaseResponseModel;
import co.valmera.app.data.model.login_signup_otp.OrganizationDetails;
import co.valmera.app.data.model.studentlist.StudentListModel;
import co.valmera.app.data.network.retrofit.RetrofitException;
import co.valmera.app.ui.base.BasePresenter;
import data.DataManager;
import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import javax.inject.Inject;
import scheduler.SchedulerProvider;

/**
 * Presenter of a batch's (or course's) students list: pages through the students of one status,
 * filtered by the search text, and removes students, makes them (in)active and answers join
 * requests.
 */
public class StudentsPresenter<V extends StudentsView> extends BasePresenter<V> {

    /**
     * The page numbers are 1-based; the page is advanced only after a successful response that
     * contained a student list.
     */
    private int page = 1;
    /**
     * This counts the students received across pages and is compared with the server's total to
     * decide whether more remain.
     */
    private int loadedCount = 0;
    private boolean hasMore = true;
    private boolean loading = false;
    private String searchText;

    @Inject
    public StudentsPresenter(DataManager dataManager, SchedulerProvider schedulerProvider) {
        super(dataManager, schedulerProvider, new CompositeDisposable());
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * hasMore and the search text are left as they are; to start over, the caller also uses
     * setHasMore or setSearchText.
     */
    public void resetPage() {
        page = 1;
        loadedCount = 0;
    }

    /** The search text, null when not searching. */
    public String getSearchQuery() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public OrganizationDetails getOrgDetails() {
        return getOrganizationDetails();
    }

    public boolean isCurrentUser(int userId) {
        return getDataManager().getUserId() == userId;
    }

    public boolean isOwner(int ownerId) {
        // Ownership is decided purely by comparing the id with the logged-in user's id.
        return isCurrentUser(ownerId);
    }

    /** The next page of a batch's students of that status (the view tells active or inactive). */
    public void fetchBatchStudents(String batchCode, String studentsType) {
        // The active or inactive flag is read from the view at call time, and the current page and
        // search text are sent with it.
        loadPage(getDataManager().getBatchStudents(batchCode, studentsType, getMvpView().isActive(), page, searchText));
    }

    /** The next page of a course's students. */
    public void fetchCourseStudents(int courseId, String studentsType) {
        loadPage(getDataManager().getCourseStudents(courseId, studentsType, getMvpView().isActive(), page, searchText));
    }

    private void loadPage(Observable<StudentListModel> call) {
        // The flag is set before subscribing so scroll callbacks cannot start a second request for
        // the same page.
        loading = true;
        getMvpView().showLoading();
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    // The flag is cleared before the attachment check, so a detached view cannot
                    // leave paging blocked.
                    loading = false;
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    StudentListModel.StudentList list = response.getStudentsList();
                    if (list != null && list.getStudents() != null) {
                        int count = list.getStudents().size();
                        loadedCount += count;
                        // An empty page, or as many rows as the server counts, ends the list.
                        hasMore = count > 0 && (list.getStudentsCount() <= 0 || loadedCount < list.getStudentsCount());
                        page++;
                        getMvpView().onStudentsFetched(list);
                    } else {
                        // A response without a list ends paging, and the view still receives a
                        // successful completion.
                        hasMore = false;
                    }
                    // Both flags are true here because a response arrived, even when its list was
                    // empty.
                    getMvpView().onStudentsLoadComplete(true, true);
                }, error -> {
                    loading = false;
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    // Only a RetrofitException of kind NETWORK counts as offline; any other error
                    // reports the view as connected.
                    boolean connected = !(error instanceof RetrofitException)
                            || ((RetrofitException) error).getKind() != RetrofitException.ErrorKind.NETWORK;
                    if (error instanceof RetrofitException) handleApiError((RetrofitException) error, null, null);
                    getMvpView().onStudentsLoadComplete(false, connected);
                }));
    }

    /**
     * Accepts or declines a student's join request; with all, answers every pending request of
     * the batch (studentId is then -1).
     */
    public void respondToJoinRequest(String batchCode, int studentId, boolean accept, boolean all) {
        // With all set, the student id sent is null, so the passed id, for example -1, is never
        // used.
        update(getDataManager().respondToJoinRequests(batchCode, all ? null : studentId, accept, all));
    }

    /** Makes a student active (1) or inactive (0) in the batch. */
    public void updateStudentStatus(int studentId, String batchCode, int isActive) {
        update(getDataManager().updateBatchStudentStatus(batchCode, studentId, isActive));
    }

    public void removeStudent(int studentId, String batchCode) {
        update(getDataManager().removeBatchStudent(batchCode, studentId));
    }

    /**
     * On success the view is only told onStudentsUpdated. On failure, API errors go to
     * handleApiError, while any other error just hides the loader.
     */
    private void update(Observable<BaseResponseModel> call) {
        getMvpView().showLoading();
        getCompositeDisposable().add(call
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe(response -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    getMvpView().onStudentsUpdated();
                }, error -> {
                    if (!isViewAttached()) return;
                    getMvpView().hideLoading();
                    if (error instanceof RetrofitException) handleApiError((RetrofitException) error, null, null);
                }));
    }
}
