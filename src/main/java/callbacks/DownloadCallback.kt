package callbacks

/** The end of a file download: [onSuccess] with the local path, or [onError] with the reason. */
interface DownloadCallback {
    fun onSuccess(filePath: String)

    fun onError(message: String)
}
