package downloads

/** Told about the state and progress of offline downloads (DownloadTracker). */
interface DownloadProgressListener {
    /** [state] is an AppConstants.DownloadState state; [percent] is -1 when unknown. */
    fun onStateChanged(state: Int, url: String, percent: Float)

    fun setRemoving(removing: Boolean)
}
