package listeners

/** A file download's progress and end, as AttachmentDownloader reports them (on the main thread). */
interface DownloadListener {
    fun onProgress(index: Int, url: String, total: Long, downloaded: Long, percent: Int)

    fun onFailed(adapterPosition: Int, url: String, reason: String?)

    /** [encryption] is YesNo.YES when the file was kept encrypted (openable in the app only). */
    fun onDownloadCompleted(adapterPosition: Int, url: String, filePath: String?, encryption: Int?)
}
