package utils

import androidx.media3.exoplayer.offline.Download
import utils.AppConstants.DownloadStatus

/** Maps a media3 download's state to the app's DownloadStatus. */
object DownloadStateUtils {
    @JvmStatic
    fun getStatus(download: Download): DownloadStatus = when (download.state) {
        Download.STATE_QUEUED, Download.STATE_RESTARTING -> DownloadStatus.DOWNLOAD_QUEUED
        Download.STATE_DOWNLOADING -> DownloadStatus.DOWNLOAD_IN_PROGRESS
        Download.STATE_STOPPED -> DownloadStatus.DOWNLOAD_PAUSE
        Download.STATE_COMPLETED -> DownloadStatus.DOWNLOAD_COMPLETED
        Download.STATE_FAILED -> DownloadStatus.DOWNLOAD_FAILED
        Download.STATE_REMOVING -> DownloadStatus.DOWNLOAD_REMOVE
        else -> DownloadStatus.DOWNLOAD_QUEUED
    }
}
