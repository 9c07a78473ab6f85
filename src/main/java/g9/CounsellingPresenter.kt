/*
 * Keeps the page number and paging flags for the counselling video list and requests one page at a
 * time on the io scheduler. A page with videos moves the page number on, and the whole answer is
 * shown whenever it has counsellingData. An empty page stops further paging. resetPagination puts
 * the paging back to the first page.
 */
package g9

import co.valmera.app.data.network.retrofit.RetrofitException
import co.valmera.app.ui.base.BasePresenter
import data.DataManager
import io.reactivex.disposables.CompositeDisposable
import scheduler.SchedulerProvider
import javax.inject.Inject

/** Loads the org's counselling videos page by page, through DataManager. */
class CounsellingPresenter<V : CounsellingView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    /**
     * The page to request next; it only grows after a page that had videos.
     */
    private var page = 1
    private var loading = false
    private var moreItems = true

    fun fetchCounsellingData() {
        // No loading indicator is shown here; loading is an internal flag that callers read
        // through isLoading.
        loading = true
        getCompositeDisposable().add(dataManager.getCounsellingVideos(dataManager.getOrgId(), page)
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                loading = false
                if (!isViewAttached()) return@subscribe
                // An empty page ends the paging.
                moreItems = !it.counsellingData?.videosList.isNullOrEmpty()
                // E.g. if page 2 returns videos, page becomes 3; if page 3 returns none, moreItems
                // becomes false and page stays 3.
                if (moreItems) page++
                if (it.counsellingData != null) mvpView.showCounsellingData(it)
            }, {
                loading = false
                if (!isViewAttached()) return@subscribe
                if (it is RetrofitException) handleApiError(it, null, "API_COUNSELLING_VIDEOS")
            }))
    }

    fun isLoading() = loading

    fun hasMoreItems() = moreItems

    /**
     * Only the counters are reset; the videos already on screen are left as they are.
     */
    fun resetPagination() {
        page = 1
        moreItems = true
    }
}
