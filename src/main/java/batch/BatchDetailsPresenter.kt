package batch

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Presenter of a student's batch screen: the batch of a code, then its tab order; the status of a
 * video a link names (played only when the server says it is active).
 */
class BatchDetailsPresenter<V : BatchDetailsView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /** The org offers batch videos (its "resources" feature). */
    val isVideosEnabled: Boolean
        get() = getDataManager().getOrganization()?.isResourcesFeature == 1

    fun isOnline(): Boolean = mvpView.isNetworkAvailable()

    /** Only a logged-in user reads a batch. */
    fun hasAccess(): Boolean = getDataManager().isLoggedIn()

    fun fetchBatch(batchCode: String) {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().getBatchDetails(batchCode, null)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                mvpView.hideLoading()
                val batch = response.data
                if (batch != null) mvpView.onBatchDetailsLoaded(batch)
                else mvpView.onError(response.message)
            }, { onFailure(it) }))
    }

    fun loadTabsOrder(batchCode: String?) {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().getBatchTabsOrder(batchCode)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                mvpView.hideLoading()
                mvpView.onTabsOrderLoaded(it)
            }, { onFailure(it) }))
    }

    fun playVideo(videoKey: String, batchCode: String) {
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().getBatchVideoStatus(batchCode, videoKey)
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({
                mvpView.hideLoading()
                mvpView.onResourceStatus(it)
            }, { onFailure(it) }))
    }

    private fun onFailure(error: Throwable) {
        mvpView.hideLoading()
        if (error is RetrofitException) handleApiError(error, null, null)
        else mvpView.onError(error.message)
    }
}
