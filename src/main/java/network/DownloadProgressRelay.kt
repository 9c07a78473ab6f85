package network

import co.valmera.app.ValmeraApplication
import co.valmera.app.data.model.chatV2.events.DownloadSocketEvent
import co.valmera.app.data.model.chatV2.events.OfflineDownloadProgressSocketEvent
import com.google.gson.JsonObject
import downloads.DownloadProgressListener
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Relays offline-download progress to the screens: each change goes out on the Application's chat
 * socket bus as a DownloadSocketEvent carrying the percent downloaded (the download screens update
 * their rows from it), and each finished or failed download as an OfflineDownloadProgressSocketEvent.
 */
@Singleton
class DownloadProgressRelay @Inject constructor() : DownloadProgressListener {

    /** True while the current action removes a download. */
    private var removing = false

    override fun onStateChanged(state: Int, url: String, percent: Float) {
        ValmeraApplication.getInstance()?.chatSocketBus?.send(DownloadSocketEvent(percent.toInt(), url))
    }

    override fun setRemoving(removing: Boolean) {
        this.removing = removing
    }

    /** [completedAt] is an ISO-8601 UTC time, or "-1" for a failed download. */
    fun updateDownloadStatus(id: String, state: Int, completedAt: String, bytesDownloaded: Long) {
        val status = JsonObject().apply {
            addProperty("id", id)
            addProperty("state", state)
            addProperty("completedAt", completedAt)
            addProperty("bytesDownloaded", bytesDownloaded)
        }
        ValmeraApplication.getInstance()?.chatSocketBus?.send(OfflineDownloadProgressSocketEvent(status))
    }
}
