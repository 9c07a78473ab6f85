/*
 * Pages through the options of one store filter, keeping the next page number, a loading flag,
 * whether more pages may follow and the last search text between calls. fetchItems decides whether
 * to start again at page 1, requests that page on the io scheduler and, back on the ui scheduler,
 * moves the page on only when the answer had items. isLoading and hasNextPage expose the flags to
 * the caller.
 */
package filters

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Loads the options of a store filter page by page, optionally matching a search text, through DataManager. */
class FilterPresenter<V : FilterView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * The page to request next; it starts at 1 and only goes up after a non-empty page.
     */
    private var page = 1
    private var loading = false
    private var nextPage = true
    /**
     * Null and the empty string count as the same search, because both are compared through
     * orEmpty.
     */
    private var lastQuery: String? = null

    /** A refresh, or a new search text, starts again at the first page. */
    fun fetchItems(isRefresh: Boolean, query: String?, typeId: Int) {
        // E.g. lastQuery null and query "" cause no restart, but query "phy" after "ph" starts
        // again at page 1.
        val restart = isRefresh || query.orEmpty() != lastQuery.orEmpty()
        if (restart) {
            page = 1
            nextPage = true
        }
        lastQuery = query
        loading = true
        mvpView.showLoading()
        // A blank query is sent as null, so "  " asks for the unfiltered options, while lastQuery
        // still keeps the blank text.
        getCompositeDisposable().add(dataManager.getFilterItems(dataManager.getOrgId(), typeId, query?.takeIf { it.isNotBlank() }, page)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                val items = it.data ?: ArrayList()
                // An empty page ends the paging: e.g. if page 3 comes back empty, page stays 3 and
                // hasNextPage stays false until the next restart.
                nextPage = items.isNotEmpty()
                if (nextPage) page++
                mvpView.showFilters(restart, items)
            }, {
                loading = false
                if (!isViewAttached()) return@subscribe
                mvpView.hideLoading()
                if (it is RetrofitException) handleApiError(it, null, "API_FILTER_ITEMS")
            }))
    }

    fun isLoading() = loading

    fun hasNextPage() = nextPage
}
