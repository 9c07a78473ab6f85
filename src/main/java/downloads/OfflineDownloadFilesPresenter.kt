package downloads

import co.valmera.app.ui.base.BasePresenter
import co.valmera.app.ui.common.offline.player.OfflineDrmHelper
import data.DataManager
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import model.ContentItem
import scheduler.SchedulerProvider
import javax.inject.Inject

/**
 * The downloaded files of one course: reads them from the offline index (through DataManager),
 * removes one, notes when one is opened, and syncs the offline licence of a DRM video online.
 */
class OfflineDownloadFilesPresenter<V : OfflineDownloadFilesView> @Inject constructor(
    private val dataManager: DataManager,
    private val schedulerProvider: SchedulerProvider
) : BasePresenter<V>(dataManager, schedulerProvider, CompositeDisposable()) {

    private var syncedCount = 0

    /** The contents of the course named [courseName] (every content when null), off the main thread. */
    fun fetchContents(courseName: String?) {
        getCompositeDisposable().add(Observable.fromCallable {
            ArrayList(dataManager.getOfflineContents().map { ContentItem.from(it) }
                .filter { courseName == null || it.courseName == courseName })
        }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                if (!isViewAttached()) return@subscribe
                if (it.isEmpty()) mvpView.onNoData()
                mvpView.onContentsFetched(it)
            }, { it.printStackTrace() }))
    }

    fun removeContent(id: String, courseName: String?) {
        getCompositeDisposable().add(Observable.fromCallable { dataManager.removeOfflineContent(id) }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ fetchContents(courseName) }, { it.printStackTrace() }))
    }

    /** Records when the content was last opened. */
    fun onContentSelected(content: ContentItem) {
        getCompositeDisposable().add(Observable.fromCallable {
            dataManager.getOfflineContent(content.id)?.let {
                it.lastAccessStamp = System.currentTimeMillis().toString()
                dataManager.saveOfflineContent(it)
            }
            true
        }.subscribeOn(schedulerProvider.io()).subscribe({}, { it.printStackTrace() }))
    }

    /**
     * Fetches new DRM urls for the content at [path], downloads its offline licence and keeps it in
     * the index; after the [total]-th sync the list is read again.
     */
    fun syncContent(id: String, path: String, total: Int) {
        getCompositeDisposable().add(dataManager.getJwSignature(dataManager.getAccessToken(), path, id, true)
            .map { signature ->
                val urls = signature.drmUrls
                if (urls?.manifestUrl != null && urls.licenseUrl != null) {
                    OfflineDrmHelper.prepareDrmSessionManager(id, urls.manifestUrl, urls.licenseUrl, "")
                    dataManager.getOfflineContent(id)?.let {
                        it.manifestUrl = urls.manifestUrl
                        it.licenseUrl = urls.licenseUrl
                        it.assetId = OfflineDrmHelper.currentAssetId
                        dataManager.saveOfflineContent(it)
                    }
                }
                true
            }
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({ onSynced(total) }, {
                it.printStackTrace()
                onSynced(total)
            }))
    }

    private fun onSynced(total: Int) {
        if (++syncedCount < total) return
        syncedCount = 0
        if (isViewAttached()) mvpView.onRetryClicked()
    }
}
