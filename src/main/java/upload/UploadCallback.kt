package upload

import co.valmera.app.data.model.notices.history.Attachment

/** Hears how a single-file upload (utils.ProfileImageUploadTask) went; called on the upload's worker thread. */
interface UploadCallback {
    fun onUploadSuccess(result: Attachment)

    fun onUploadFailed(e: Exception)

    fun onUploadProgress(progress: Long?)
}
