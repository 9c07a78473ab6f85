/*
 * Pages through a batch's students of a given status for AddStudentsView. The page number, a
 * running count of students received and the hasMore flag live between calls. fetchStudents
 * requests the current page, then adds the new count to the total, advances the page and tells the
 * view. isLoading and hasMore let the screen avoid overlapping requests and stop asking at the end
 * of the list.
 */
package studentlist

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Pages through a batch's students (of a status) for the add-students screen. */
class AddStudentsPresenter<V : AddStudentsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * The next page to request, starting from 1.
     */
    private var page = 1
    /**
     * True while a request is in flight, and cleared on both success and error.
     */
    private var loading = false
    private var hasMore = true
    /**
     * Students received so far; it restarts on page 1.
     */
    private var loaded = 0

    fun isLoading() = loading

    fun hasMore() = hasMore

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    /**
     * The next fetch starts from page 1 again, which also restarts the count.
     */
    fun resetPagination() {
        page = 1
        mvpView.onStudentsReset()
    }

    fun fetchStudents(batchCode: String?, status: String?) {
        loading = true
        getCompositeDisposable().add(getDataManager().getBatchStudents(batchCode, status, mvpView.isActive(), page, null)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                loading = false
                // A response without a student list clears loading but leaves the page, hasMore
                // and the view unchanged.
                val students = response.studentsList ?: return@subscribe
                val count = students.students?.size ?: 0
                // For 45 students in pages of 20, loaded goes 20, 40, 45. At 45, loaded is no
                // longer below 45, so hasMore turns false.
                loaded = if (page == 1) count else loaded + count
                // An empty page, or as many students as the server counts, ends the list.
                hasMore = count > 0 && loaded < students.studentsCount
                page++
                mvpView.onPagingStateChanged(page > 2, !hasMore)
                mvpView.onStudentListLoaded(students)
            }, { error ->
                loading = false
                // Other errors hand their message to the view.
                if (error is RetrofitException) handleApiError(error, null, null) else mvpView.onError(error.message)
            }))
    }
}
