/*
 * Loads a student's stats for one course test for TestStatsView. fetchTestStats shows the loading
 * state, runs the DataManager request on the io scheduler and handles the result on the ui
 * scheduler. It stops handling a result or error once the view has detached.
 */
package stats

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** The student's stats of a course test through DataManager. */
class TestStatsPresenter<V : TestStatsView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()), Presenter<V> {

    override fun fetchTestStats(courseId: Int, batchTestId: String, contentId: Int) {
        mvpView.showLoading()
        getCompositeDisposable().add(dataManager.fetchStoreTestStats(courseId, batchTestId, contentId)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                // A detached view is left alone, so its loading state is not cleared here.
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // When the response has no student stats, loading is hidden and nothing else is
                // shown.
                it.studentTestStats?.let { stats -> mvpView.showStudentTestStats(stats) }
            }, {
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                // Errors that are not RetrofitExceptions are passed on as null.
                handleApiError(it as? RetrofitException, null, "API_STORE_TEST_STATS")
            }))
    }
}
