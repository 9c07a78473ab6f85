package upload

import co.valmera.app.data.model.notices.history.Attachment

/** Hears how a single-file upload (utils.ProfileImageUploadTask) went; called on the upload's worker thread. */
interface UploadCallback {
    /** On the main thread. */
    fun onUploadSuccess(result: Attachment)

    fun onUploadFailed(e: Exception) = onUploadError(e)

    fun onUploadProgress(progress: Long?) {
        if (progress != null) onUploadProgress(progress)
    }

    // the names the edit-profile screen answers
    fun onUploadError(exception: Exception) {}

    fun onUploadProgress(progress: Long) {}
}
