package co.valmera.app.ui.common.jwplayer.updatesubscriberservice

import android.app.Service
import co.valmera.app.data.db.offlinePlayer.ContentItem
import co.valmera.app.data.model.jwplayer.SubscriberData
import com.google.gson.JsonObject
import data.DataManager
import utils.AppConstants
import javax.inject.Inject

/**
 * The work of SubscriberUpdateService, on its worker thread: keeps a downloaded content's views,
 * watch time and last seek in the offline index and sends them to the server; what could not be
 * sent stays pending (is_synced NO) until syncPendingUpdates.
 */
class SubscriberUpdatePresenter @Inject constructor(private val dataManager: DataManager) {

    private var service: Service? = null

    fun attachService(service: Service) {
        this.service = service
    }

    fun onDetach() {
        service = null
    }

    /** [count] views are left. */
    fun updateContentCount(id: String?, timeStamp: String?, count: Int) = update(id, timeStamp) {
        it.videoCountAvailable = count
    }

    /** [duration] ms of watch time are left; [currentWatchDuration] ms were watched offline in all. */
    fun updateWatchDuration(id: String?, timeStamp: String?, duration: Long, lastSeek: Long, currentWatchDuration: Long) =
        update(id, timeStamp) {
            it.videoDurationAvailable = duration
            if (lastSeek >= 0) it.lastSeek = lastSeek
            it.numOfflineDuration = currentWatchDuration
        }

    fun updateLastSeek(id: String?, timeStamp: String?, lastSeek: Long) = update(id, timeStamp) {
        if (lastSeek >= 0) it.lastSeek = lastSeek
    }

    fun updateOfflineView(id: String?, offlineViews: Int) = update(id, null) {
        it.numOfflineView = offlineViews
    }

    /** Sends every content whose last change did not reach the server. */
    fun syncPendingUpdates() {
        dataManager.getOfflineContents().filter { it.isSynced == AppConstants.YesNo.NO.value }.forEach { send(it, true) }
    }

    fun updateSubscriber(data: SubscriberData?) {
        data ?: return
        try {
            dataManager.updateSubscriberActivity(data).blockingFirst()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Applies [change] to the content's row (kept as pending) and sends it. */
    private fun update(id: String?, timeStamp: String?, change: (ContentItem) -> Unit) {
        id ?: return
        val stored = dataManager.getOfflineContent(id)
        val item = stored ?: ContentItem(id)
        change(item)
        if (timeStamp != null) item.lastSyncTimeStamp = timeStamp
        item.isSynced = AppConstants.YesNo.NO.value
        if (stored != null) dataManager.saveOfflineContent(item)
        send(item, stored != null)
    }

    private fun send(item: ContentItem, stored: Boolean) {
        val body = JsonObject().apply {
            addProperty("contentId", item.id)
            addProperty("courseId", item.courseId)
            addProperty("timeStamp", item.lastSyncTimeStamp)
            addProperty("videoCountAvailable", item.videoCountAvailable)
            addProperty("videoDurationAvailable", item.videoDurationAvailable)
            addProperty("lastSeek", item.lastSeek)
            addProperty("numOfflineView", item.numOfflineView)
            addProperty("numOfflineDuration", item.numOfflineDuration)
        }
        try {
            dataManager.updateContentProgress(item.id, body).blockingFirst()
            if (stored) {
                item.isSynced = AppConstants.YesNo.YES.value
                dataManager.saveOfflineContent(item)
            }
        } catch (e: Exception) {
            // stays pending: sent again by syncPendingUpdates
            e.printStackTrace()
        }
    }
}
