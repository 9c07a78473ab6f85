package listener

import co.valmera.app.data.model.notices.history.Attachment

/** Hears how one file upload (utils.DatePickerDialog) went. */
interface FileUploadListener {
    fun onProgress(bytes: Long?)

    fun onSuccess(data: Attachment)

    fun onFailure(e: Exception)
}
