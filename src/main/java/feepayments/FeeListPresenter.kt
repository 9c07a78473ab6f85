/*
 * Loads a fee dashboard tab's instalments, or its students, through DataManager. The data is for
 * the caretaker's chosen tutor, or otherwise for the user. Each call runs on the io scheduler and
 * reports on the ui scheduler, only to an attached view. A missing list or any failure becomes an
 * empty list, and RetrofitException failures also go to handleApiError.
 */
package feepayments

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The fee dashboard tabs' presenter: a caretaker sees the chosen tutor's fees, anyone else their own. */
class FeeListPresenter<V : FeeListView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /** The tutor a caretaker views; null for one's own fees (a stored -1 is the caretaker's own tutor). */
    private fun tutorId(): Int? = dataManager.getSelectedTutorId().takeIf { it != -1 && PaymentsPresenter.isCaretaker(dataManager) }

    /** [status] "unpaid", "upcoming" or "paid". */
    fun fetchTransactions(status: String) {
        // tutorId() is read on every call, so a tutor switched since the last load is used. For
        // example, a caretaker with 12 stored asks for tutor 12, while a stored -1 or a
        // non-caretaker user sends null.
        getCompositeDisposable().add(dataManager.fetchFeeTransactions(dataManager.getOrgId(), status, tutorId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (isViewAttached()) mvpView.onTransactionsLoaded(it.transactionList ?: ArrayList())
            }, {
                if (!isViewAttached()) return@subscribe
                // The empty list goes out before any error handling, so the tab is emptied even
                // when the error is not a RetrofitException.
                mvpView.onTransactionsLoaded(ArrayList())
                if (it is RetrofitException) handleApiError(it, null, "API_FEE_TRANSACTIONS")
            }))
    }

    fun fetchStudents() {
        getCompositeDisposable().add(dataManager.fetchFeeStudents(dataManager.getOrgId(), tutorId())
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (isViewAttached()) mvpView.onStudentsLoaded(it.allStudentsModel?.studentsList ?: ArrayList())
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.onStudentsLoaded(ArrayList())
                if (it is RetrofitException) handleApiError(it, null, "API_FEE_STUDENTS")
            }))
    }
}
