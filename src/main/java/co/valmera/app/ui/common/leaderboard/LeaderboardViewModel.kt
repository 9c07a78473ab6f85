/*
 * Runs leaderboard requests into leaderboard. load posts loading, subscribes on the io scheduler,
 * and posts success or an ApiError-wrapped error on the ui scheduler.
 */
package co.valmera.app.ui.common.leaderboard

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.valmera.app.data.model.leaderboard.LeaderboardResponse
import co.valmera.app.ui.base.Resource
import common.ApiError
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import utils.createRetrofitException
import javax.inject.Inject

/** One leaderboard page (LeaderboardFilterFragment): a test's ranks in a batch or the institute, or a course test's. */
class LeaderboardViewModel @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : ViewModel() {

    private val disposables = CompositeDisposable()
    val leaderboard = MutableLiveData<Resource<LeaderboardResponse>>()

    /** A test's ranks of [type] (BATCH or INSTITUTE); a batch page names its batch test. */
    fun fetchTestLeaderboard(testId: Int, type: String, batchTestId: Int?, limit: Int?) =
        load(dataManager.fetchTestLeaderboard(testId, type, batchTestId?.takeIf { it != -1 }, limit?.takeIf { it != -1 }))

    /**
     * The fragment's -1 becomes null for the limit here, and for both the batch test id and the
     * limit in the test call.
     */
    fun fetchCourseLeaderboard(courseId: Int, contentId: Int, limit: Int?) =
        load(dataManager.fetchCourseLeaderboard(courseId, contentId, limit?.takeIf { it != -1 }))

    private fun load(call: Observable<LeaderboardResponse>) {
        leaderboard.value = Resource.loading()
        // Earlier subscriptions are not disposed, so when two loads overlap, whichever answer
        // arrives last sets leaderboard.
        disposables.add(call.subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ leaderboard.value = Resource.success(it) },
                { leaderboard.value = Resource.error(ApiError(createRetrofitException(it, null))) }))
    }

    override fun onCleared() {
        // Disposes pending requests so no answer is posted after the view model is gone.
        disposables.clear()
    }
}
