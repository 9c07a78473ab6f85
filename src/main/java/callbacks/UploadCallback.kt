package callbacks

import co.valmera.app.data.model.notices.history.Attachment

/**
 * How one file's upload (utils.ProfileImageUploadTask) went, under the names the folder and
 * broadcast screens answer: a upload.UploadCallback.
 */
interface UploadCallback : upload.UploadCallback {
    fun onProgress(progress: Long)

    fun onSuccess(attachment: Attachment)

    fun onFailure(e: Exception)

    override fun onUploadSuccess(result: Attachment) = onSuccess(result)

    override fun onUploadFailed(e: Exception) = onFailure(e)

    override fun onUploadProgress(progress: Long?) = onProgress(progress ?: 0L)
}
