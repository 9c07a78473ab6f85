/*
 * Maps a media3 Download's state onto the app's DownloadState; queued and restarting downloads
 * both read as started, and any state not listed also falls back to started.
 */
package utils

import androidx.media3.exoplayer.offline.Download
import utils.AppConstants.DownloadState

/** Maps a media3 download's state to the app's DownloadState. */
object DownloadStateUtils {
    @JvmStatic
    fun getStatus(download: Download): DownloadState = when (download.state) {
        Download.STATE_QUEUED, Download.STATE_RESTARTING -> DownloadState.DOWNLOAD_START
        Download.STATE_DOWNLOADING -> DownloadState.DOWNLOAD_IN_PROGRESS
        // Media3 stops a download while it has a stop reason set, and it can resume, so it reads
        // as paused.
        Download.STATE_STOPPED -> DownloadState.DOWNLOAD_PAUSE
        Download.STATE_COMPLETED -> DownloadState.DOWNLOAD_SUCCESS
        Download.STATE_FAILED -> DownloadState.DOWNLOAD_FAILED
        Download.STATE_REMOVING -> DownloadState.DOWNLOAD_REMOVE
        else -> DownloadState.DOWNLOAD_START
    }
}
