/*
 * Pages students from the server for the homework picker and sends the approval of the chosen
 * ones, working through the DataManager on io with results on ui. Both fetch methods share one
 * page counter plus the loading and hasMore flags, which the view reads to decide whether to ask
 * for more. A refresh resets the counter to 1, each successful page moves it on by one, and an
 * empty page ends the paging. Answers that arrive after the view is detached are dropped, and only
 * RetrofitException failures reach handleApiError.
 */
package ve

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import scheduler.SchedulerProvider

/**
 * Presenter of the homework student picker: pages a batch's active students (batch mode) or a
 * homework's students (approve mode), by search text, and approves the chosen submissions.
 */
open class HomeworkStudentsPresenter<V : HomeworkStudentsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * The next page to request, starting at 1. Both modes share it, so switching mode needs a
     * refresh.
     */
    private var page = 1
    private var loading = false
    private var hasMore = true

    fun isLoading(): Boolean = loading

    fun hasMore(): Boolean = hasMore

    /**
     * Called at the start of each fetch; loading stays true until that fetch's answer or error
     * arrives.
     */
    private fun nextPage(isRefresh: Boolean) {
        if (isRefresh) {
            page = 1
            hasMore = true
        }
        loading = true
    }

    fun fetchStudents(batchCode: String, isRefresh: Boolean, query: String?) {
        nextPage(isRefresh)
        getCompositeDisposable().add(
            getDataManager().getBatchStudents(batchCode, null, 1, page, query)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ response ->
                    loading = false
                    if (!isViewAttached()) return@subscribe
                    val students = ArrayList<co.valmera.app.data.model.base.StudentBaseModel>(response.studentsList?.students ?: ArrayList())
                    // An empty page, for example page 3 returning no students, sets hasMore to
                    // false. page still becomes 4, and the next refresh sets it back to 1.
                    hasMore = students.isNotEmpty()
                    page++
                    mvpView.showStudents(isRefresh, students)
                }, { error ->
                    loading = false
                    // Any other error reaches no handler and shows nothing on the view.
                    if (isViewAttached() && error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }

    fun fetchApproveStudents(homeworkId: Int, isRefresh: Boolean, query: String?) {
        nextPage(isRefresh)
        getCompositeDisposable().add(
            getDataManager().getAssignmentStudents(homeworkId, page, query, null)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({ response ->
                    loading = false
                    if (!isViewAttached()) return@subscribe
                    // A missing data object or student list counts as an empty page.
                    hasMore = (response.data?.students?.size ?: 0) > 0
                    page++
                    mvpView.showAssignmentDetails(isRefresh, response.data)
                }, { error ->
                    loading = false
                    if (isViewAttached() && error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }

    /** Approves the submissions of the chosen students (all but unselected ones in select-all mode). */
    fun approveSelection(homeworkId: Int, selectedIds: ArrayList<Int>, unselectedIds: ArrayList<Int>, isAllSelected: Boolean, sendSms: Int) {
        val body = JsonObject()
        body.add("selectedStudents", JsonArray().apply { selectedIds.forEach { add(it) } })
        body.add("unselectedStudents", JsonArray().apply { unselectedIds.forEach { add(it) } })
        // The flag is sent as 1 or 0; with 1, unselectedStudents lists the exceptions.
        body.addProperty("isAllSelected", if (isAllSelected) 1 else 0)
        body.addProperty("sendSMS", sendSms)
        mvpView.showLoading()
        getCompositeDisposable().add(
            getDataManager().approveAssignment(homeworkId, body)
                .subscribeOn(getSchedulerProvider().io())
                .observeOn(getSchedulerProvider().ui())
                .subscribe({
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    mvpView.finishWithResult()
                }, { error ->
                    if (!isViewAttached()) return@subscribe
                    mvpView.hideLoading()
                    // While the view is attached, the loading shown at the start is hidden on both
                    // outcomes, but the screen closes only on success.
                    if (error is RetrofitException) handleApiError(error, null, null)
                })
        )
    }
}
