package listener

import co.valmera.app.data.model.notices.history.Attachment

/** Hears how one file upload (utils.FileUploader) went. */
interface FileUploadListener {
    fun onProgress(bytes: Long?)

    fun onSuccess(data: Attachment)

    fun onFailure(e: Exception)
}
