/*
 * Drives the homework detail screen: it loads one assignment, pages through its students and
 * deletes it, each request on the io scheduler with results on the ui scheduler. Student paging
 * keeps the page number, a loading flag and whether more pages may follow. A refresh resets them,
 * and each answer that has data moves the page on. Only the delete shows and hides the loading
 * state, and failures reach handleApiError only when they are a RetrofitException and a view is
 * attached.
 */
package homeworkdetail

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import scheduler.SchedulerProvider

/**
 * Presenter of the homework detail screen: loads the assignment, pages through its students (by
 * search text and status filter key) and deletes it.
 */
open class Presenter<V : HomeworkDetailView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * The next page to request; a refreshing loadStudents sets it back to 1.
     */
    private var page = 1
    private var loading = false
    private var hasMore = true

    fun isLoading(): Boolean = loading

    fun hasMorePages(): Boolean = hasMore

    fun loadAssignment(assignmentId: Int, batchCode: String?) {
        getCompositeDisposable().add(
            getDataManager().getAssignment(assignmentId, batchCode)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ response ->
                    if (!isViewAttached()) return@subscribe
                    // An answer without data shows nothing.
                    response.data?.let { mvpView.showAssignmentDetail(it) }
                }, { error ->
                    if (isViewAttached() && error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }

    /** A refresh starts again from the first page; otherwise the next page is appended. */
    fun loadStudents(isRefresh: Boolean, assignmentId: Int, search: String?, status: String?) {
        if (isRefresh) {
            page = 1
            hasMore = true
        }
        // Set before the request and cleared in both callbacks, even when the view is gone.
        loading = true
        getCompositeDisposable().add(
            getDataManager().getAssignmentStudents(assignmentId, page, search, status)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ response ->
                    loading = false
                    if (!isViewAttached()) return@subscribe
                    // An answer without data leaves page and hasMore unchanged and shows nothing.
                    val data = response.data ?: return@subscribe
                    val count = data.students?.size ?: 0
                    // E.g. a page with 20 students keeps hasMore true, while an empty or null
                    // student list sets it false.
                    hasMore = count > 0
                    page++
                    mvpView.showStudents(isRefresh, data)
                }, { error ->
                    loading = false
                    if (isViewAttached() && error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }

    fun deleteAssignment(assignmentId: Int) {
        // Only this call shows a loading state; the paging flag used by loadStudents is not
        // touched.
        mvpView.showLoading()
        getCompositeDisposable().add(
            getDataManager().deleteAssignment(assignmentId)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.onAssignmentDeleted()
                }, { error ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    if (error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }
}
