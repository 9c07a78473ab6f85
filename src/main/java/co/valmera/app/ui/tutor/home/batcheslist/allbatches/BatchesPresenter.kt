package co.valmera.app.ui.tutor.home.batcheslist.allbatches

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * Presenter of the all / archived batches list: pages through the tutor's batches of a type
 * (1 archived), searched by name and sorted ("createdAt", "batchName" or none).
 */
class BatchesPresenter<V : BatchesView> @Inject constructor(dataManager: DataManager, schedulerProvider: SchedulerProvider) :
    BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private var page = 1
    private var loadedCount = 0
    private var hasMore = true
    private var loading = false
    private var pageRequest: Disposable? = null

    fun isLoading() = loading

    fun hasMore() = hasMore

    /** Loads the next page, or with flush the first page again (a new search, sort or refresh). */
    fun fetchBatches(flush: Boolean, query: String?, sortBy: String?, type: Int) {
        if (flush) {
            pageRequest?.dispose()
            page = 1
            loadedCount = 0
            hasMore = true
        }
        loading = true
        mvpView.showLoading()
        getCompositeDisposable().add(getDataManager().getBatches(type, page, query?.takeIf { it.isNotEmpty() }, sortBy?.takeIf { it.isNotEmpty() })
            .subscribeOn(getSchedulerProvider().io())
            .observeOn(getSchedulerProvider().ui())
            .subscribe({ response ->
                loading = false
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                val total = response.totalBatches ?: return@subscribe
                val count = total.batchList?.size ?: 0
                loadedCount += count
                val expected = (if (type == 1) total.archivedBatchesCount else total.totalBatchesCount) ?: 0
                // An empty page, or as many batches as the server counts, ends the list.
                hasMore = count > 0 && (expected <= 0 || loadedCount < expected)
                page++
                mvpView.showBatches(total, flush)
            }, { error ->
                loading = false
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                if (error is RetrofitException) handleApiError(error, null, null)
            }).also { pageRequest = it })
    }
}
