package utils

import android.content.Context
import java.io.File

/** Files the system's DownloadManager has fetched for a screen. */
object DownloadHelper {
    /** Opens the downloaded file (its DownloadManager id [downloadId]) in an app that shows its type. */
    @JvmStatic
    fun openFile(path: String, context: Context, downloadId: Long) = FileUtils.openFile(context, File(path))
}
